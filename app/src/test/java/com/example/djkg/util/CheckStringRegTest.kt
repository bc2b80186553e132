/*
 * Checks CheckStringReg's phone and ID-number validation with passing and failing samples. A phone
 * fails on a wrong second digit, a short length, a leading space or a stray character; an ID fails
 * on a wrong check character or an unknown province code.
 */
package com.example.djkg.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckStringRegTest {

    @Test
    fun phoneAndIdCardChecks() {
        assertTrue(CheckStringReg.checkPhone("13812345678"))
        assertFalse(CheckStringReg.checkPhone("12812345678"))
        assertFalse(CheckStringReg.checkPhone("1381234567"))
        assertFalse(CheckStringReg.checkPhone(" 13812345678"))
        assertFalse(CheckStringReg.checkPhone("1|123456789"))

        // 校验位按加权和计算，余数 2 对应 X（大小写均可）
        assertTrue(CheckStringReg.checkId("330302199001011235"))
        assertTrue(CheckStringReg.checkId("33030219900101011x"))
        // Differs from the first valid ID only in its last character, so the check-character
        // calculation alone has to refuse it.
        assertFalse(CheckStringReg.checkId("330302199001011236"))
        // 省份代码不在表内
        assertFalse(CheckStringReg.checkId("990302199001011235"))
    }
}
