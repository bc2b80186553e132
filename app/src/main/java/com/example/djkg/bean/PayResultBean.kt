/*
 * Holds one payment result as mutable properties, each defaulting to zero or an empty string, so
 * an instance can be built with no arguments and filled field by field; implementing Serializable
 * lets it be written whole to a byte stream.
 */
package com.example.djkg.bean

import java.io.Serializable

/**
 * No property is nullable, so a value that is never set reads as 0, 0.0 or an empty string rather
 * than null.
 */
class PayResultBean(
    var frowid: Int = 0,
    var forderId: String = "",
    var fpuserId: String = "",
    var fcuserId: String = "",
    var faddressId: String = "",
    var ftotalPrice: Double = 0.0,
    var fpayorderid: String = "",
    var fpayType: Int = 0,
    var fbalance: Double = 0.0,
    var fthirdPay: Double = 0.0,
    var fpaymentTime: String = "",
    var fpaymentTimeString: String = "",
    var fdeletestatus: Int = 0,
    var forderTime: String = "",
    var forderTimeString: String = "",
    var foperatetime: String = "",              // 订单操作时间
    var foperatetimeString: String = "",              // 订单操作时间
    var fkeyarea: Int = 0,
    var fid: String = "",
    var orderStartTime: String = "",
    var orderEndTime: String = "",
    var childName: String = "",
    var productTotalCount: Int = 0,
    // 对账单
    var cancelMoney: Double = 0.0,
    var abnormalMoney: Double = 0.0,
    var totalIntegral: Int = 0  // 积分
) : Serializable
