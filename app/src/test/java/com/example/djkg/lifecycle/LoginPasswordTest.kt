/*
 * Follows the login-password flows across several activities. Each step captures the Intent a
 * screen starts and builds the next activity from it. Forgetting a password goes ForgetAcitivity,
 * GetCodeAcitivity, RegisterActivity2, then back to login. A logged-in user can reset either
 * through an SMS code chosen on EditPwdChoose or by first proving the old password on
 * CheckLoginPwd. Screens that start another one after a backend reply are awaited with
 * RegisterTest's awaitStarted. Code screens are added to its counting collection so that tearDown
 * can stop their countdowns. Both the old and new passwords are expected in requests as MD5
 * hashes.
 */
package com.example.djkg.lifecycle

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.RegisterTest.Companion.awaitStarted
import com.example.djkg.lifecycle.RegisterTest.Companion.counting
import com.example.djkg.lifecycle.RegisterTest.Companion.stopCountdowns
import com.example.djkg.lifecycle.RegisterTest.Companion.withText
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login password: forgotten (ForgetAcitivity), reset by SMS code or by the old password (EditPwdChoose, CheckLoginPwd). */
@RunWith(RobolectricTestRunner::class)
class LoginPasswordTest {
    private val backend = Backend()
    private val phone = "13812345678"
    /**
     * This is a getter, so the application is read at each use rather than fixed when the test
     * instance is created.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        // Countdowns of the code screens added in enterCode are stopped before the backend is shut
        // down.
        stopCountdowns()
        backend.shutdown()
    }

    @Test
    fun forgottenPasswordIsResetBySmsCode() {
        // In the forget flow, isUser failing with 310006 (already registered) is the reply that
        // lets the user continue. A success reply means unknown phone, and 310007 means a
        // sub-account, as the next test shows.
        backend.answer("djgroupon/outerUser/isUser.do", Backend.fail(310006, "已注册"))
            .answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"k2\""))
            .answer("djgroupon/outerUser/resetPassword.do", Backend.ok("\"\""))
        val forget = Robolectric.buildActivity(ForgetAcitivity::class.java).setup().get()
        forget.findViewById<EditText>(R.id.af_phone).setText(phone)
        forget.findViewById<View>(R.id.af_btn).performClick()
        assertEquals(phone, backend.awaitRequest("djgroupon/outerUser/isUser.do").getString("phone"))
        // The code screen is opened only after the isUser reply arrives, so the test waits for the
        // start instead of reading it at once.
        val toCode = awaitStarted(forget)
        assertEquals(GetCodeAcitivity::class.java.name, toCode.component!!.className)
        assertEquals("forget", toCode.getStringExtra("tag"))

        // The captured Intent carries the "forget" tag and phone into the code screen, which sends
        // the SMS as soon as it starts.
        val code = Robolectric.buildActivity(GetCodeAcitivity::class.java, toCode).setup().get()
        assertEquals("安全验证", code.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        val sms = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals(phone, sms.getString("phone"))
        assertEquals("lgPassword", sms.getString("type"))
        val toPassword = enterCode(code, "lgPassword")
        assertEquals(RegisterActivity2::class.java.name, toPassword.component!!.className)
        // The key returned by checkCode is handed to the reset screen. submitNewPassword checks
        // that it comes back in the resetPassword request.
        assertEquals("k2", toPassword.getStringExtra("key"))

        val reset = Robolectric.buildActivity(RegisterActivity2::class.java, toPassword).setup().get()
        assertEquals("重置密码", reset.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        assertEquals("提交", reset.findViewById<Button>(R.id.register_btn2).text.toString())
        val sent = submitNewPassword(reset)
        assertEquals(phone, sent.getString("phone"))
        val toLogin = awaitStarted(reset)
        assertEquals(LoginAcitvity::class.java.name, toLogin.component!!.className)
        // The forget flow returns to login with CLEAR_TOP only, while the logged-in reset uses
        // NEW_TASK plus CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toLogin.flags)
        assertEquals("忘记密码重置成功", ShadowToast.getTextOfLatestToast())
        assertTrue(reset.isFinishing)
    }

    @Test
    fun forgetRefusesBadNumbersUnknownPhonesAndSubAccounts() {
        val forget = Robolectric.buildActivity(ForgetAcitivity::class.java).setup().get()
        // Ten digits fail the local phone check, and the toast appears without a backend call.
        forget.findViewById<EditText>(R.id.af_phone).setText("1381234567")
        forget.findViewById<View>(R.id.af_btn).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        forget.findViewById<EditText>(R.id.af_phone).setText(phone)
        backend.answer("djgroupon/outerUser/isUser.do", Backend.ok("\"\""))
        forget.findViewById<View>(R.id.af_btn).performClick()
        // A success reply from isUser here means the phone is not registered.
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "您还未注册，请前去注册" }

        backend.answer("djgroupon/outerUser/isUser.do", Backend.fail(310007, "子账户"))
        forget.findViewById<View>(R.id.af_btn).performClick()
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "子账号不能修改密码" }
        // None of the three attempts opened another screen.
        assertNull(shadowOf(forget).nextStartedActivity)
    }

    @Test
    fun loggedInUserResetsTheLoginPasswordBySmsCode() {
        logIn()
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"k3\""))
            .answer("djgroupon/outerUser/resetPassword.do", Backend.ok("\"\""))
        val choose = choose("登录")
        assertEquals("重置登录密码", choose.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        // noChoose picks the SMS-code route, and the "记得" button in the other test picks the
        // old-password route.
        choose.findViewById<View>(R.id.noChoose).performClick()
        val toCode = shadowOf(choose).nextStartedActivity
        assertEquals(GetCodeAcitivity::class.java.name, toCode.component!!.className)
        assertEquals("rePwd", toCode.getStringExtra("tag"))

        val code = Robolectric.buildActivity(GetCodeAcitivity::class.java, toCode).setup().get()
        assertEquals("lgPassword", backend.awaitRequest("djgroupon/outerUser/sendCode.do").getString("type"))
        val toPassword = enterCode(code, "lgPassword")
        // The "rePwd" tag travels from EditPwdChoose through the code screen to the reset screen,
        // which shows the logged-in title instead of the forget one.
        assertEquals("rePwd", toPassword.getStringExtra("tag"))
        assertEquals("k3", toPassword.getStringExtra("key"))

        val reset = Robolectric.buildActivity(RegisterActivity2::class.java, toPassword).setup().get()
        assertEquals("重置登录密码", reset.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        assertEquals(phone, submitNewPassword(reset).getString("phone"))
        val toLogin = awaitStarted(reset)
        assertEquals(LoginAcitvity::class.java.name, toLogin.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.flags)
        assertEquals("密码重置成功,请重新登录", ShadowToast.getTextOfLatestToast())
        // After a logged-in reset the stored userId is blanked, forcing a new login.
        assertEquals("", SharedPreferencesManager.getInstance().getData(reset, "user", "userId"))
    }

    @Test
    fun rememberedLoginPasswordIsCheckedBeforeANewOneIsSet() {
        logIn()
        backend.answer("djgroupon/outerUser/checkPassword.do", Backend.ok("\"k4\""))
        val choose = choose("登录")
        withText(choose.window.decorView, "记得").performClick()
        val toCheck = shadowOf(choose).nextStartedActivity
        assertEquals(CheckLoginPwd::class.java.name, toCheck.component!!.className)

        val check = Robolectric.buildActivity(CheckLoginPwd::class.java, toCheck).setup().get()
        check.findViewById<View>(R.id.rlp_btn).performClick()
        // An empty password is refused locally before any request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        check.findViewById<EditText>(R.id.rlp_pwd).setText("old12345")
        check.findViewById<View>(R.id.rlp_btn).performClick()
        val sent = backend.awaitRequest("djgroupon/outerUser/checkPassword.do")
        assertEquals("u1", sent.getString("userId"))
        // checkPassword receives the stored userId and the MD5 of the typed old password.
        assertEquals(MD5helper.MD5("old12345"), sent.getString("oldPassword"))
        val toPassword = awaitStarted(check)
        assertEquals(RegisterActivity2::class.java.name, toPassword.component!!.className)
        // The tag "rePwd1" marks a reset reached through the old password, unlike "rePwd" from the
        // SMS route.
        assertEquals("rePwd1", toPassword.getStringExtra("tag"))
        assertEquals("k4", toPassword.getStringExtra("key"))
        assertTrue(check.isFinishing)
    }

    /**
     * Seeds the "user" preferences that the screens read for a logged-in account. userId is also
     * the value that the checkPassword test expects in its request.
     */
    private fun logIn() {
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        SharedPreferencesManager.getInstance().putData(app, "user", "phone", phone)
        SharedPreferencesManager.getInstance().putData(app, "user", "phoneEpt", "138****5678")
        SharedPreferencesManager.getInstance().putData(app, "user", "keyarea", "3303")
    }

    /** EditPwdChoose as AccountSecurityActivity opens it. */
    private fun choose(name: String): EditPwdChoose {
        val intent = Intent(app, EditPwdChoose::class.java).putExtra("name", name)
        return Robolectric.buildActivity(EditPwdChoose::class.java, intent).setup().get()
    }

    /** Types the SMS code on GetCodeAcitivity, checks the request, returns the screen it opens. */
    private fun enterCode(code: GetCodeAcitivity, type: String): Intent {
        // The code screen is registered so that tearDown stops its countdown.
        counting += code
        code.findViewById<EditText>(R.id.lr_code).setText("1234")
        // After a valid code the screen sends checkCode with the phone, code and the type used for
        // the SMS, then opens the next screen on reply.
        code.findViewById<View>(R.id.register_btn1).performClick()
        val check = backend.awaitRequest("djgroupon/outerUser/checkCode.do")
        assertEquals(phone, check.getString("phone"))
        assertEquals("1234", check.getString("phoneCode"))
        assertEquals(type, check.getString("type"))
        return awaitStarted(code)
    }

    /**
     * Types the same password twice, so the screen's match check passes, then returns the
     * resetPassword request for the caller's own asserts.
     */
    private fun submitNewPassword(reset: RegisterActivity2): org.json.JSONObject {
        reset.findViewById<EditText>(R.id.lr_pwd).setText("abc12345")
        reset.findViewById<EditText>(R.id.lr_repwd).setText("abc12345")
        reset.findViewById<View>(R.id.register_btn2).performClick()
        val sent = backend.awaitRequest("djgroupon/outerUser/resetPassword.do")
        // The new password is sent hashed, together with the key the screen was opened with.
        assertEquals(MD5helper.MD5("abc12345"), sent.getString("newPassword"))
        assertEquals(reset.intent.getStringExtra("key"), sent.getString("key"))
        return sent
    }
}
