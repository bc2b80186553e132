package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

/**
 *@describe:订单数据对象
 */

class MyOrderBean(
    var forderId: String = "",//订单编号
    var fpuserId: String = "",//订单发起人编号
    var fcuserId: String = "",//剪头发人编号
    var faddressId: String = "",//地址id
    var ftotalPrice: Double = 0.00,//总金额
    var fpayType: Int = 0, //付款方式
    var fbalance: Double = 0.0,//余额支付金额

    var fthirdPay: String = "",//第三方支付金额
    var fpaymentTime: String = "",//付款时间字符串

    var forderTimeString: String = "",//下单时间字符串
    var fkeyarea: Int = 0,//区域
    var fid: String = "",//id
    var orderStartTime: String = "",//给孩子剪头的开始时间
    var orderEndTime: String = "",//给孩子剪头的结束时间

    var childName: String = "",//剪头的孩子的名字

    var productTotalCount: Int = 0,//商品总数量
    var orderModels: ArrayList<ChildOrderModel> = ArrayList()//订单的详情列表
) : Serializable
