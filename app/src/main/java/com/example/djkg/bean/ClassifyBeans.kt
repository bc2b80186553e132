/*
 * Describes a product category tree, where classifyList holds ClassifyBean nodes and each node may
 * hold more nodes in children.
 */
package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 商品分类
 */
class ClassifyBeans : Serializable{
    var classifyList:ArrayList<ClassifyBean>?= null
    class ClassifyBean : Serializable{
        var catId: String = ""
        var catName: String = ""
        var catLevel: Int = 0
        var pCatId: String = ""
        var ispCat: Int = 0
        var order: Int = 0
        /**
         * Defaults to null rather than an empty list, so check for null before walking it.
         */
        var children:ArrayList<ClassifyBean>?= null
    }
}
