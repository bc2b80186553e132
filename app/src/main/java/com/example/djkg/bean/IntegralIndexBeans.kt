/*
 * Serializable holder for two optional lists of goods entries shown on an index page. Both lists
 * stay null until they are assigned, so every reader must handle null as well as an empty list.
 */
package com.example.djkg.bean

import java.io.Serializable

class IntegralIndexBeans: Serializable {
    //精彩活动类
    var whatYouWantList: java.util.ArrayList<IntegralIndexBean>? = null

    //推荐商品
    var recommendGoodsList: java.util.ArrayList<IntegralIndexBean>? = null

    class IntegralIndexBean:Serializable {
        var actualAmount: Int = 0
        var goodId: String=""
        var goodName: String=""
        var isHead: Int =0
        var maxMarketPrice: Double =0.0
        var maxProPrice:  Double=0.0
        var maxUsedIntegral:  Double=0.0
        var minMarketPrice:  Double=0.0
        var minProPrice:  Double=0.0
        var minUsedIntegral: Double=0.0
        var picId: String=""
        var url: String=""
    }
}
