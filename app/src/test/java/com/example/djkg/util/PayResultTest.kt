/*
 * Shows how PayResult splits an Alipay answer made of key={value} fields joined by semicolons.
 */
package com.example.djkg.util

import org.junit.Assert.assertEquals
import org.junit.Test

class PayResultTest {

    @Test
    fun parsesAlipayAnswer() {
        val paid = PayResult("resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":" +
                "{\"code\":\"10000\",\"msg\":\"Success\"},\"sign\":\"abc\",\"sign_type\":\"RSA2\"}}")
        assertEquals("9000", paid.resultStatus)
        // Only the outermost braces are stripped, so the nested JSON in result keeps all of its
        // own braces; an empty {} value reads back as an empty string.
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}," +
                "\"sign\":\"abc\",\"sign_type\":\"RSA2\"}", paid.result)

        val cancelled = PayResult("resultStatus={6001};memo={用户取消};result={}")
        assertEquals("6001", cancelled.resultStatus)
        assertEquals("", cancelled.result)
    }
}
