/*
 * Mutable holder for one flash entry's URLs, ids and types; the ints default to -1.
 */
package com.example.djkg.index.fragment

class FlashShowEntry   (
    var  furl:String = "",
    var  fimgpath:String = "",
    var  fid:String = "",
    var  fjumpposition:Int = -1,
    var  ffunctiontype:Int = -1,
    var  fproductid:String = ""
)
{}
