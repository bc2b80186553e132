/*
 * Walks the two-step phone change. AcountChangePhoneActivity sends a checkUser code to the stored
 * phone. After a six-digit code is verified, it starts AccountChangeNewPhoneActivity with the key
 * returned by checkCode as foldKey. The new-phone screen checks the number with isUser.do, sends a
 * changeUserPhone code, and binds by posting the new phone with both keys. If isUser.do refuses,
 * the flow stops before any code is sent.
 */
package com.example.djkg.me.accountsecurity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest {
    private val backend = Backend()
    private val spm = SharedPreferencesManager.getInstance()
    private val ctx = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        spm.putData(ctx, "user", "userId", "u1")
        spm.putData(ctx, "user", "phone", "13812345678")
        spm.putData(ctx, "user", "phoneEpt", "138****5678")
        // sendCode.do answers OPS_SUCCESS in every test, so each test adds only the answers
        // specific to it.
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"OPS_SUCCESS\""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Reads the app's custom toast layout, whose message sits in toast_msg rather than the
     * standard toast text.
     */
    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    @Test
    fun oldPhoneIsCheckedByCodeBeforeTheNewOneIsAsked() {
        // The string checkCode returns is the key handed to the next screen as foldKey.
        backend.answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"old-key\""))
        val screen = Robolectric.buildActivity(AcountChangePhoneActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.aacpTvGetCode).performClick()
        val code = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals("13812345678", code.getString("phone"))
        assertEquals("checkUser", code.getString("type"))

        // Five digits are rejected with a toast without waiting on the server; six digits are sent
        // as phoneCode.
        screen.findViewById<EditText>(R.id.aacpEtCode).setText("12345")
        screen.findViewById<View>(R.id.aacpBtnCheckCode).performClick()
        assertEquals("验证码输入有误", latestCustomToast())
        screen.findViewById<EditText>(R.id.aacpEtCode).setText("123456")
        screen.findViewById<View>(R.id.aacpBtnCheckCode).performClick()
        assertEquals("123456", backend.awaitRequest("djgroupon/outerUser/checkCode.do").getString("phoneCode"))
        // peek leaves the intent in place so the next line can take it.
        Backend.idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(AccountChangeNewPhoneActivity::class.java.name, next.component!!.className)
        assertEquals("old-key", next.getStringExtra("foldKey"))
    }

    @Test
    fun newPhoneIsBoundAndStored() {
        // isUser.do answering OPS_SUCCESS lets the number pass, and checkCode here yields new-key.
        backend.answer("djgroupon/outerUser/isUser.do", Backend.ok("\"OPS_SUCCESS\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"new-key\""))
            .answer("djgroupon/outerUser/changePhone.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = Robolectric.buildActivity(AccountChangeNewPhoneActivity::class.java,
            Intent(ctx, AccountChangeNewPhoneActivity::class.java).putExtra("foldKey", "old-key")).setup().get()
        screen.findViewById<EditText>(R.id.aacpnEtPhone).setText("13987654321")
        screen.findViewById<View>(R.id.aacpnGetCode).performClick()
        assertEquals("13987654321", backend.awaitRequest("djgroupon/outerUser/isUser.do").getString("phone"))
        // Requests are awaited in the order sent: the isUser check first, then the code.
        assertEquals("changeUserPhone", backend.awaitRequest("djgroupon/outerUser/sendCode.do").getString("type"))

        screen.findViewById<EditText>(R.id.aacpnEtCode).setText("654321")
        screen.findViewById<View>(R.id.aacpnBtnBind).performClick()
        // Binding posts fphone with the new key as fkey and the old key as foldKey.
        val change = backend.awaitRequest("djgroupon/outerUser/changePhone.do")
        assertEquals("13987654321", change.getString("fphone"))
        assertEquals("new-key", change.getString("fkey"))
        assertEquals("old-key", change.getString("foldKey"))
        Backend.idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(AccountChangePhoneSuccessActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("13987654321", spm.getData(ctx, "user", "phone"))
        // On success the stored phone is replaced and masked again, so 13987654321 becomes
        // 139****4321.
        assertEquals("139****4321", spm.getData(ctx, "user", "phoneEpt"))
    }

    @Test
    fun aRegisteredNewPhoneIsRefused() {
        backend.answer("djgroupon/outerUser/isUser.do", Backend.fail(310007, "exists"))
        val screen = Robolectric.buildActivity(AccountChangeNewPhoneActivity::class.java,
            Intent(ctx, AccountChangeNewPhoneActivity::class.java).putExtra("foldKey", "old-key")).setup().get()
        screen.findViewById<EditText>(R.id.aacpnEtPhone).setText("13987654321")
        screen.findViewById<View>(R.id.aacpnGetCode).performClick()
        backend.awaitRequest("djgroupon/outerUser/isUser.do")
        Backend.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("该手机号码已注册，请确认", latestCustomToast())
        // requests records every request received, so none may target sendCode.do after the
        // refusal.
        assertTrue(backend.requests.none { it.path.contains("sendCode.do") })
    }
}
