/*
 * Holds the details of one child order in a single mutable object: the product and its prices, box
 * and material sizes, area and length limits, quantities, points, delivery address, payment and
 * status. Every property has a default, so an instance can be built with no arguments and filled
 * in field by field. The class is Serializable, so it can be passed as one object through Java
 * serialization.
 */
package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Defaults are empty strings and zeros, except fboxmodel, which starts as "1", and ladderPrices,
 * which gets a fresh empty list for each instance. This is a plain class rather than a data class,
 * so equals and hashCode compare identity, not field values. Serializing an instance also
 * serializes every LadderPrice in the list, so a non-empty list needs LadderPrice to be
 * Serializable too.
 */
class ChildOrderModel(
        var fid: String = "",
        var forderId: String = "",
        var fchildorderid: String = "",
        var fpusername: String = "",
        var fcusername: String = "",
        var fgroupgoodid: String = "",
        var fgroupgoodname: String = "",
        var foriginalprice: Double = 0.0,
        var funitprice: Double = 0.0,
        var fsmallprice: Double = 0.0,//最小单价
        var fgrouprice: Double = 0.0,
        var fgroupprice: Double = 0.0,
        var fminarea: Int = 0,//最小下单面积
        var fnormalarea: Int = 0,//面积模数
        var famountprice: Double = 0.0,
        var flayer: Int = 0,
        var fmanufacturer: String = "",
        var fmateriafid: String = "",
        var fboxmodel: String = "1",
        var fboxlength: Double = 0.0,
        var fboxwidth: Double = 0.0,
        var fboxheight: Double = 0.0,
        var fmateriallength: Double = 0.0,
        var fmaterialwidth: Double = 0.0,
        var fmaterialname: String = "",
        var fstavetype: String = "",
        var fseries: String = "",
        var fhline: String = "",
        var fvline: String = "",
        var fhlineformula: String = "",
        var fvlineformula: String = "",
        var famount: Int = 0,
        var famountpiece: Int = 0,
        var fhformula: Double = 0.0,
        var fvformula: Double = 0.0,
        var fproductarea: Double = 0.0,
        var fgiveintegral: Int = 0,
        var fmarktingplanid: String = "",
        var fordertype: Int = 0,
        var fkeyarea: Int = 0,
        var fgrouparea: String = "",
        var fgroupareaid: Int = 0,
        var fintegral: Int = 0,
        var fpaymentsl1: Int = 0,
        var fmaxorderlength: Double = 0.0,
        var fminorderlength: Double = 0.0,
        var fmaxorderwidth: Double = 0.0,
        var fminorderwidth: Double = 0.0,
        var fmateriallengthplus:Double = 0.0,
        var fmaterialwidthplus:Double = 0.0,
        var fconsignee: String = "",//收货人
        var fcontactway: String = "",
        var fcodeprovince: String = "",
        var faddressdetail: String = "",
        var faddressremark: String = "",
        var fordertimeString:String = "",
        var fpaytype: Int = 0,
        var fbalance: String = "",
        var integral: Int = 0,
        var fstatus:Int = 0,
        var fflutetype:Int = 0,
        var fpuserid: String = "",
        var flogistics: String = "",
        var fdeliveryday: Int = 0,
        var fdeliverytime: String = "",
        var fstartFigureUrl:  String = "",
        var fshoppingcarttime: String = "",
        var ladderPrices: ArrayList<LadderPrice> = ArrayList()
) : Serializable
