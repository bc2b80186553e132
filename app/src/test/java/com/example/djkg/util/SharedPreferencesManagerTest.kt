/*
 * Runs under Robolectric so SharedPreferencesManager writes to a real preferences store. savaUser
 * stores a User's fields under fixed keys of the "user" store, and out empties that store again.
 */
package com.example.djkg.util

import android.content.Context
import com.example.djkg.bean.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesManagerTest {

    @Test
    fun savaUserWritesTheUserKeysAndOutClearsThem() {
        val context: Context = RuntimeEnvironment.getApplication()
        val spm = SharedPreferencesManager.getInstance()
        val user = User()
        user.fid = "u1"
        user.fname = "zhangsan"
        user.fphone = "13812345678"
        user.fkeyarea = "3303"
        user.fcustName = "某纸箱厂"
        user.fcertification = 21
        user.foldAccount = 1
        spm.savaUser(context, user)

        assertEquals("u1", spm.getData(context, "user", "userId"))
        assertEquals("13812345678", spm.getData(context, "user", "phone"))
        // The masked phone keeps the first three and the last four digits: 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", spm.getData(context, "user", "phoneEpt"))
        assertEquals("3303", spm.getData(context, "user", "keyarea"))
        assertEquals("zhangsan", spm.getData(context, "user", "userName"))
        assertEquals("某纸箱厂", spm.getData(context, "user", "fcustName"))
        // 主账户（无 parentId）、未设置支付密码：读到的都是 ""
        assertEquals("", spm.getData(context, "user", "parentId"))
        assertEquals("", spm.getData(context, "user", "isPay"))
        // Certification and the old-account flag are stored as ints, so they are read back with
        // getIntData, not getData.
        assertEquals(21, spm.getIntData(context, "user", "certification"))
        assertEquals(1, spm.getIntData(context, "user", "foldAccount"))

        // After out, userId reads back as the empty string.
        spm.out(context, "user")
        assertEquals("", spm.getData(context, "user", "userId"))
    }
}
