/*
 * Serializable result whose nested PayOrder carries an order number; payOrder starts null.
 */
package com.example.djkg.bean

import java.io.Serializable

class BalanceRechargeBean : Serializable {

    var payOrder: PayOrder? = null
    var result: String = ""
    class PayOrder : Serializable {
        var orderNumber: String = ""
    }
}
