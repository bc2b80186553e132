package com.example.djkg.bean

/**
 * 基础规格类型：价格，积分以及图片
 */
class BaseSkuModel(
    var proPrice: Double, //价格
    var usedIntegral: Double, //使用多少积分兑换
    var url: String, //规格封面图片
)
