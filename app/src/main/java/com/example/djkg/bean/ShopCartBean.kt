package com.example.djkg.bean

import java.util.ArrayList

class ShopCartBean {         // 购物车分组

    var fareaName: String = ""            // 区域名称
    var fareaCode: String = ""            // 区域 code
    var isCheck = false                   // 是否选中
    var isClick = true                    // 是否展开
    /**
     * Stays null until assigned, so check it before iterating the goods.
     */
    var fgoods: ArrayList<OrderBean>? = null  // 商品详情


}
