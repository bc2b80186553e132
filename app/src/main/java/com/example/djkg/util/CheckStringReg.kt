/*
 * Validates phone numbers, email addresses and ID card numbers. Each method returns true only on a
 * full match. checkPhone and checkEmail are a single regex test each. checkId runs in three
 * stages: it checks the layout with a regex, then looks up the first two digits in the table from
 * initCityMap, then recomputes the weighted check character from the first seventeen digits. The
 * object holds no state, so the methods can be called in any order.
 */
package com.example.djkg.util

import java.util.HashMap
import java.util.regex.Pattern

object CheckStringReg {
    //验证手机号码
    fun checkPhone(phoneNumber: String): Boolean {
        // Eleven digits in all: a leading 1, a second digit from 3 to 9, then nine more.
        // Pattern.matches recompiles the pattern on every call.
        val phoneReg = "^1[3456789]\\d{9}$"
        return Pattern.matches(phoneReg, phoneNumber)
    }

    //验证电子邮箱
    fun checkEmail(email: String): Boolean {
        // Letters, digits, CJK characters and . _ + - may come before @, and the domain needs at
        // least one dot.
        val emailReg = "^[A-Za-z0-9._+\\-\\u4e00-\\u9fa5]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\$"

        return Pattern.matches(emailReg, email)
    }
    //验证身份证
    fun checkId(idCard: String): Boolean {
        // The trailing group is optional, so 17 characters also match. In that case substring(17)
        // yields an empty string that equals neither x nor any Vi digit, so the method returns
        // false.
        val regularExpression = "^(\\d{6})(19|20)(\\d{2})(1[0-2]|0[1-9])(0[1-9]|[1-2][0-9]|3[0-1])(\\d{3})(\\d|X|x)?\$"

        //假设18位身份证号码:41000119910101123X  410001 19910101 123X
        //^开头
        //(\\d{6})前6位,地区:410001
        //(19|20)(\\d{2})(1[0-2]|0[1-9])(0[1-9]|[1-2][0-9]|3[0-1])出生年月日:19910101
        //(\\d{3})顺序码:123
        //(\\d|X|x)?校验位,可能有X

        // ===============是否符合身份证号码的规则===================
        var iDNumFlag = false
        val p1 = Pattern.compile(regularExpression)
        val m1 = p1.matcher(idCard)
        iDNumFlag = m1.matches()

        // ===============身份证合法结果===================
        var retFlag = false

        if (!iDNumFlag) {
        } else {
            // 加权因子
            val Wi = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
            // 校验位
            val Vi = intArrayOf(1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2)
            // 省份
            val cityMap = initCityMap()
            // Input whose first two digits are not a key in the map is rejected, with retFlag
            // still false.
            if (null == cityMap[idCard.substring(0, 2)]) {
            } else {
                var add = 0
                // The regex guarantees the first 17 characters are digits, so each parses. Each
                // digit is multiplied by the Wi weight at the same index.
                for (i in 0..16) {
                    add = add + Integer.valueOf(idCard.substring(i, i + 1)).toInt() * Wi[i]
                }
                val lv_wi_sum = add
                val remainder = lv_wi_sum % 11
                val idCard_last = idCard.substring(17)
                // Remainder 2 requires the letter X in either case; any other remainder requires
                // the digit at Vi[remainder]. For example, a weighted sum of 190 gives 190 % 11 =
                // 3, so the last character must be "9".
                if (remainder == 2) {
                    retFlag = idCard_last.equals("x", ignoreCase = true)
                } else {
                    retFlag = idCard_last == "" + Vi[remainder]
                }
            }
        }

        return retFlag
    }

    /**
     * Builds a fresh map on each checkId call. Only its keys are used, as the set of accepted
     * two-digit prefixes.
     */
    private fun initCityMap(): Map<String, String> {
        val cityMap = HashMap<String, String>()
        cityMap.put("11", "北京");
        cityMap.put("12", "天津");
        cityMap.put("13", "河北");
        cityMap.put("14", "山西");
        cityMap.put("15", "内蒙古");

        cityMap.put("21", "辽宁");
        cityMap.put("22", "吉林");
        cityMap.put("23", "黑龙江");
        cityMap.put("31", "上海");
        cityMap.put("32", "江苏");
        cityMap.put("33", "浙江");
        cityMap.put("34", "安徽");
        cityMap.put("35", "福建");
        cityMap.put("36", "江西");
        cityMap.put("37", "山东");
        cityMap.put("41", "河南");
        cityMap.put("42", "湖北");
        cityMap.put("43", "湖南");
        cityMap.put("44", "广东");
        cityMap.put("45", "广西");
        cityMap.put("46", "海南");

        cityMap.put("50", "重庆");
        cityMap.put("51", "四川");
        cityMap.put("52", "贵州");
        cityMap.put("53", "云南");
        cityMap.put("54", "西藏");

        cityMap.put("61", "陕西");
        cityMap.put("62", "甘肃");
        cityMap.put("63", "青海");
        cityMap.put("64", "宁夏");
        cityMap.put("65", "新疆");

        return cityMap
    }
}
