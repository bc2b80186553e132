/*
 * Holds one order's data as a mutable Serializable object: material sizes and limits, product and
 * box details, prices with a ladder price list, delivery and points values; every field has a
 * default, so an order is usable right after the no-argument constructor.
 */
package com.example.djkg.bean

import java.io.Serializable

/**
 * Java serialization of an order only succeeds if every field's type is serializable, including
 * LadderPrice inside ladderPrices.
 */
class OrderBean : Serializable {
    var forderType = 1
    var fid :String = ""//订单id
    var fpuserId :String = ""
    var fpuserName :String = ""
    var tag = 0
    /**
     * Several string fields start as the text "0" rather than empty, so an emptiness check will
     * not treat them as unset.
     */
    var fmanufacturer :String = "0"//制造商
    var fmateriafId :String = "0"//材料id
    var fmaterialName :String = "0"//材料名称
    var fmaterialWidth = 0.0 //尺寸w
    var fmaterialWidthPlus = 0.0 //增加
    var fmaterialLength = 0.0 //尺寸l
    var fminOrderLength = 0.0 //最小长
    var fmaxOrderLength = 0.0 //最大长
    var fminOrderWidth = 0.0 //最小宽
    var fmaxOrderWidth = 0.0 //最大宽
    var fminArea = 0 //最小面积
    var fmaterialLengthPlus = 0.0 //增加
    var ffluteType :String = "0"//ffluteType楞型
    /**
     * flayer starts at 3 and forderType at 1, unlike the other numbers, which start at zero.
     */
    var flayer = 3//层数
    var fproductArea = 0.0
    var fgroupAreaId = 0 //区域id
    var fkeyArea = 0
    var fmanufacturerKeyArea = 0
    var fnormalArea = 0
    var fgroupGoodId :String = "" //产品id
    var fgroupGoodName :String = "" //产品name
    var fgoodFeature :String = ""
    var fboxModel :String = ""
    var fstaveType :String = ""
    var fseries :String = ""//系列
    var fbox :String = ""//盒子
    var fmaterial :String = "" //材料
    var fhLine :String = "" //h线
    var fvLine :String = ""
    var fhLineFormula :String = ""
    var fvLineFormula :String = ""
    var fhFormula :String = "" //公式
    var fvFormula :String = ""

    /**
     * The getters of isClick, isCheck and isShow keep the is prefix, so Java callers use isClick()
     * and setClick().
     */
    var isClick = true
    var name :String = ""
    var fsmallPrice = 0.0 //散件价格
    var status :String = "0" //状态
    var fstartFigureUrl  = ""
    var isCheck = false
    var fmarketingPlanId = ""
    var fupdateTime = ""

    var fgroupPrice = 0.0 //集团单价
    var fcuserId = ""// 企业id
    var fcuserName = ""// 企业
    var fdeliveryDay = 0 //交货时间
    var isShow = false
    var funitPrice = 0.0
    var foriginalPrice = 0.0

    var fboxLength = 0.0
    var fboxHeight = 0.0
    var fboxWidth = 0.0

    /**
     * Each order gets its own list, so orders never share ladder prices.
     */
    var ladderPrices = ArrayList<LadderPrice>() //阶梯价表
    var famountPiece = 0


    var flogistics = ""
    var fdeliveryTime = ""

    var fpayments = 0

    var fgiveIntegral  =0
    var fintegral = 0//积分
    var famount = 0
    var famountPrice = 0.0 //金额
}
