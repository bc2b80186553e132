/*
 * Holds one product record of names, ids, prices, areas, size limits, image URLs, time values and
 * ladder prices as mutable properties that all have defaults, so Kotlin also generates a
 * no-argument constructor and fields can be filled after construction. Because it is Serializable,
 * an instance can pass through Java serialization, which succeeds only if every nested value,
 * including each LadderPrice in ladderPrices, is serializable too.
 */
package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * A plain class rather than a data class, so equals and hashCode compare identity and there is no
 * generated copy or toString; fnumber, fflutetype and fgrouptype default to 1 rather than 0.
 */
class GroupGoodBean (
    var fid: String = "",
    var fproductname: String = "",
    var fmarketproductname: String = "",
    var fsuppliername: String = "",
    var systimeLong: Long = 0L,
    var fstarttimeLong: Long = 0L,
    var flimitedtimeLong: Long = 0L,
    var fendtimeLong: Long = 0L,
    var fcutdowntime: Double = 0.0,
    var fcutdowntimeLong: Long = 0L,
    var faheadtime: Double = 0.0,
    var faheadtimeLong: Long = 0L,
    var fmaxarea: Int = 0,
    var fSoldNum: Double = 0.0,
    var funitprice: Double = 0.0,
    var fsmallprice: Double = 0.0,
    var fminarea: Int = 0,
    var fnormalarea: Int = 0,
    var fgroupprice: Double = 0.0,
    var fnumber: Int = 1,
    var fflutetype: Int = 1,
    var fgrouptype: Int = 1,
    var fmktplanchangeid: String = "",
    var figureUrl: String = "",
    var startFigureUrl: String = "",
    var endFigureUrl: String = "",
    var detailsFigureUrl: MutableList<String> = mutableListOf(),
    var fintegral: Int = 0,
    var fpaymentsl1: Int = 0,
    var fgroupareaid: Int = 0,
    var fgrouparea: String = "",
    var fsupplierid: String = "",
    var flayer: Int = 0,
    var fmaterialname: String = "",
    var fmaterialid: String = "",
    var fmaxorderlength: Double = 0.0,
    var fminorderlength: Double = 0.0,
    var fmaxorderwidth: Double = 0.0,
    var fminorderwidth: Double = 0.0,
    var fmateriallengthplus: Double = 0.0,
    var fmaterialwidthplus: Double = 0.0,
    var fOpenGroup: Int = 0,
    var fisExistScheme: Int = 0,
    var flogistics: String = "",
    var fisdiplaysn: String = "",
    var fdeliveryday: Int = 0,
    var fdeliverytime: String = "23:59:59",//限时团的发货时间，格式：时分秒，默认为23点59分59秒
    var ladderPrices: ArrayList<LadderPrice> = ArrayList(),//阶梯价
    var fkeyarea: Int = 0 //阶梯价重要面积标识
) : Serializable
