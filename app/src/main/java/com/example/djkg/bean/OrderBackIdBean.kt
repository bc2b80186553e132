/*
 * Serializable holder pairing an order id string with an integer fkeyarea, both defaulting to
 * empty or zero.
 */
package com.example.djkg.bean

import java.io.Serializable

/**
 *@describe: 充值返回订单id
 */


class OrderBackIdBean : Serializable {
    var forderid: String = ""
    var fkeyarea = 0
}
