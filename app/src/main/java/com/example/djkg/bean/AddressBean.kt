/*
 * Serializable record for one address, with region names paired with integer codes for province,
 * city, area and town.
 */
package com.example.djkg.bean

import java.io.Serializable

/**
 * Every field has an empty or zero default, so the class can be built with no arguments; fdefault
 * is an Int, not a Boolean.
 */
class AddressBean(
    var fid:String = "",
    var fuserid: String = "",
    var fcontactway: String = "",
    var cdid: String = "",
    var fdefault: Int = 0,
    var fconsignee: String = "",
    var faddressdetail: String = "",
    var flnglat: String = "",
    var fprovincename: String = "",
    var fcodeprovince: Int = 0,
    var fcityname: String = "",
    var fcodecity: Int = 0,
    var fareaname: String = "",
    var fcodearea: Int = 0,
    var ftownname: String = "",
    var fcodetown: Int = 0,
    var faddressremark: String = "",
    var feffect: String = "",
    var fcreatetime: String = "",
    var fupdatetime: String = "",
    var fkeyarea: Int = 0,
) : Serializable
