/*
 * Mutable statement totals keyed by userId and month; money fields are Doubles defaulting to 0.0,
 * and Serializable lets an instance be written whole.
 */
package com.example.djkg.bean

import java.io.Serializable

class StatementBean : Serializable {

    var abnormalMoney: Double =0.0
    var alipay: Double = 0.0
    var balance: Double = 0.0
    var bankCard: Double = 0.0

    var cancelMoney: Double = 0.0
    var totalMoney: Double = 0.0
    var totalPayMoney: Double = 0.0
    var userId: String = ""
    var month: String = ""
    var wxpay: Double = 0.0

}
