/*
 * Holds one integral order's detail (goods, spec, address and payment fields), each defaulting to
 * zero or an empty string, so a bean can be built with no arguments.
 */
package com.example.djkg.bean

import java.io.Serializable

class IntegralDetailBean(
    var addressDetail: String = "",
    var addressRemark: String = "",
    var amount: Int = 0,
    var balance: Double = 0.0,
    var consignee: String = "",
    var contactWay: String = "",
    var dealStatus: Int = 0,
    var goodId: String = "",
    var goodName: String = "",
    var integral: Int = 0,
    private var isDelete: Int = 0,
    var keyArea: Int = 0,
    var orderDate: String = "",
    var orderId: String = "",
    var payType: Int = 0,
    var receiptType: Int = 0,
    var shipType: Int = 0,
    var status: Int = 0,
    var url: String = "",
    var specName: String = "",
    var specValue: String = "",
    var goodPrice: Double = 0.0,
    var codeProvince: String = "",
) : Serializable {
    /**
     * The private isDelete flag is read and written only through this getter and setDelete, as a
     * plain Int.
     */
    fun isDelete(): Int {
        return isDelete
    }

    fun setDelete(delete: Int) {
        isDelete = delete
    }

    /**
     * Wraps exactly one detail bean as detailOrder; it has no default, so it must always be set.
     */
    class IntegralDetail(
        var detailOrder: IntegralDetailBean
    ):Serializable
}
