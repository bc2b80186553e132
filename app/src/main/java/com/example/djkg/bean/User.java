package com.example.djkg.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户（也用于子账户列表），由 Gson 按服务器字段填充
 */
public class User implements Serializable {
    public String fid;
    public String fname;            //用户名
    public String fphone;
    public String fcustName;        //认证的客户名称
    public int fcertification;      //认证状态 10/20 认证中，21 已认证
    public String fparentId;        //子账户的主账户Id，主账户为空
    public String fpayPassword;     //为空表示未设置支付密码
    public int foldAccount;         //1 为折叠（老）账户
    public String fkeyarea;         //所在地区
    public String fintegral;        //积分
    public List<Integer> permissionIds; //子账户权限

    public List<Integer> getPermissionIds() {
        return permissionIds;
    }
}
