/*
 * Serializable data holders for the detail of a points-redeemable good, covering its attributes,
 * main and detail pictures, and a detail record with price and points ranges plus spec groups.
 * Every nested type is Serializable as well, so the whole tree can be written as one object.
 * specCache holds untyped values, so it serializes only if every value it holds is itself
 * Serializable at runtime.
 */
package com.example.djkg.bean

import java.io.Serializable

class IntegralGoodDetailBean(
    var goodsAttrList: ArrayList<GoodAttr>,
    var goodsMainPicList: ArrayList<GoodMainPic>,
    var goodsDetailPicList: ArrayList<GoodMainPic>,
    var goodsDetail: GoodDeatail

) : Serializable {
    /**
     * The defaults (shipType -1, zeros and empty strings) apply only when an argument is omitted,
     * while the three collections have no default and must always be passed.
     */
    class GoodDeatail(
        var shipType: Int = -1,
        //已兑换数
        var actualAmount: Int = 0,
        var goodName: String = "",
        var goodTypel1Name: String = "",
        var goodTypel2Name: String = "",
        var goodTypeName: String = "",
        var goodTypeId: String = "",
        var maxMarketPrice: Double = 0.0,
        var maxProPrice: Double = 0.0,
        var maxUsedIntegral: Double = 0.0,
        var minMarketPrice: Double = 0.0,
        var minProPrice: Double = 0.0,
        var minUsedIntegral: Double = 0.0,
        var specMapList: ArrayList<SpecMap>,
        var specPriceChacheList: ArrayList<Value>,
        var specCache: HashMap<String, Any>
    ) : Serializable {
        class Value : Serializable {
            var proPrice: Double = 0.0
            var usedIntegral: Double = 0.0
        }

        class SpecMap(
            var specName: String = "",
            var specId: Int = 0,
            var specValueList: ArrayList<SpecValue>
        ) : Serializable {
            /**
             * select is a mutable flag that starts false and can be changed in place on the shared
             * list entry.
             */
            class SpecValue(
                var valueName: String = "",
                var valueId: Int = 0,
                var valueTitle: String = "",
                var select: Boolean = false) : Serializable
        }
    }

    class GoodAttr(
        var attributeId: String = "",
        var attributeName: String = "",
        var attributeValue: String = ""
    ): Serializable

    /**
     * displayOrder is a String, so sorting on it compares text: "10" comes before "9".
     */
    class GoodMainPic(
        var displayOrder: String = "",
        var id: String = "",
        var picId: String = "",
        var type: Int = 0,
        var url: String = ""
    ) : Serializable
}
