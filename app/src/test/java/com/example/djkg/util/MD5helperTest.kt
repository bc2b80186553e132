package com.example.djkg.util

import org.junit.Assert.assertEquals
import org.junit.Test

class MD5helperTest {

    @Test
    fun md5IsLowercaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5helper.MD5("123456"))
    }
}
