package com.example.djkg.bean

/**
 * SKU model of a points-mall product: its specs (attributes), each with its values, and the stock
 * of each value combination, keyed "valueId;valueId" in spec order.
 */
class ProductModel {
    var attributes: MutableList<AttributesEntity> = ArrayList()
    var productStocks: MutableMap<String, BaseSkuModel> = HashMap()

    /** A spec (e.g. 颜色) and its values. */
    class AttributesEntity {
        var name: String = ""
        var attributeMembers: MutableList<AttributeMembersEntity> = ArrayList()

        /**
         * A spec value: attributeGroupId is the spec's id, attributeMemberId the value's id.
         * status: 0 free, 1 selected, 2 not available. Compared by identity (no data class).
         */
        class AttributeMembersEntity(var attributeGroupId: Int, var attributeMemberId: Int, var name: String) {
            var status: Int = 0
        }
    }
}
