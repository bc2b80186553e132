/*
 * Wraps one page of product search results, reusing IntegralIndexBean for each item, alongside a
 * totalSize integer.
 */
package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 商品搜索
 */
class GoodsSearchs : Serializable {
    var mallGoodsPage: GoodsSearch? = null

    class GoodsSearch : Serializable {
        var content: ArrayList<IntegralIndexBeans.IntegralIndexBean>? = null
        var totalSize: Int = 0
    }

}
