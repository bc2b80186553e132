package com.example.djkg.bean

import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor also exists.
 */
class LadderPrice(
    var fladderid: String = "",// 阶梯id;
    var fladdername: String = "",// 阶梯名称;
    var fmarketingplanid: String = "",// 营销方案id;
    var fminareadata: Int = 0,// 阶梯最小值;
    var fmaxareadata: Int = 0,// 阶梯最大值;
    var fladderprice: Double = 0.0,// 阶梯售价;
    var fkeyarea: Int = 0// 阶梯标记
): Serializable
