/*
 * Holds one user's profile as mutable properties whose defaults are empty strings or zero, so an
 * instance can be built with no arguments. Being Serializable, it can be put into an Intent or
 * Bundle.
 */
package com.example.djkg.bean

import java.io.Serializable

class UserInfoBean(
        var fname: String = "",            //用户名
        var faddress: String = "",         // 用户详细地址
        var fbirthday: String? = "",        //生日
        var ftel: String = "",             //电话
        var fkeyarea: String = "",          //所在地区
        var femail: String = "",           //邮箱
        var fuserId: String = "",          //用户Id
        var fsex: Int = 0,                 //性别
        var fcompanyName: String = "",      //公司名称
        var ffax: String = "",             //传真
        var furl: String = "",             //个人网址
        var fcity: String = "",            //所在城市码
        var fprovince: String = "",         //所在省份码
        var ffileId: String = ""          //用户图像附件Id
) : Serializable
