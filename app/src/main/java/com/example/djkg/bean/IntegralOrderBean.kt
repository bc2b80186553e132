/*
 * Serializable order record that can be built with no arguments, because every field has a
 * default.
 */
package com.example.djkg.bean

import java.io.Serializable

/**
 * Status-like Int fields such as status, dealStatus and shipType default to -100, while amount,
 * payType and integral default to 0.
 */
class IntegralOrderBean(
        var amount: Int = 0,
        var receiptType: Int = -100,
        var orderId: String = "",
        var isDelete: Int = -100,
        var specValue: String = "",
        var dealStatus: Int = -100,
        var goodId: String = "",
        var url: String = "",
        var keyArea: Int = -100,
        var payType: Int = 0,
        var balance: Double = 0.0,
        var goodPrice: Double = 0.0,
        var goodName: String = "",
        var specName: String = "",
        var integral: Int = 0,
        var shipType: Int = -100,
        var orderDate: String = "",
        var status: Int = -100
): Serializable
