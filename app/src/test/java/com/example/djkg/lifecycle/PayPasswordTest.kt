/*
 * Walks the pay-password screens under Robolectric. GetCodeAcitivity sends and checks an SMS code
 * and hands the returned key to SetPayPwd. SetPayPwd takes six digits twice and posts their MD5
 * with that key. EditPwdChoose branches between the SMS route and checking the old password first.
 * The "tag" extra (setPay, setPay2, rePay, rePay1) selects among the cases checked here: title,
 * first prompt and how the flow ends. setUp starts the backend and stores userId, phone and a
 * masked phone in the "user" preferences; tearDown cancels the registered countdowns and then
 * stops the backend.
 */
package com.example.djkg.lifecycle

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.RegisterTest.Companion.awaitStarted
import com.example.djkg.lifecycle.RegisterTest.Companion.counting
import com.example.djkg.lifecycle.RegisterTest.Companion.stopCountdowns
import com.example.djkg.lifecycle.RegisterTest.Companion.withText
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The pay password: set the first time (GetCodeAcitivity + SetPayPwd), reset by SMS code or by the old one (EditPwdChoose). */
@RunWith(RobolectricTestRunner::class)
class PayPasswordTest {
    /**
     * A fresh backend per test method, since JUnit makes a new instance for each one.
     */
    private val backend = Backend()
    private val phone = "13812345678"
    /**
     * A getter, so every use reads the application of the test that is running rather than one
     * captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
        // The screens read these values instead of needing a login; the stored phone is expected
        // in the sendCode and setPayPassword bodies.
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        SharedPreferencesManager.getInstance().putData(app, "user", "phone", phone)
        SharedPreferencesManager.getInstance().putData(app, "user", "phoneEpt", "138****5678")
    }

    @After
    fun tearDown() {
        stopCountdowns()
        backend.shutdown()
    }

    @Test
    fun firstPayPasswordIsSetAfterAnSmsCode() {
        // checkCode answers with "k5" as its data, the key that must travel through SetPayPwd's
        // intent and come back in setPayPassword.
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"k5\""))
            .answer("djgroupon/outerUser/setPayPassword.do", Backend.ok("\"\""))
        // as AccountSecurityActivity opens it when no pay password is set
        val code = codeScreen("setPay")
        assertEquals("设置支付密码", code.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        // enterCode types and submits the code, then returns the intent the code screen starts
        // once the code is accepted.
        val toPay = enterCode(code)
        assertEquals(SetPayPwd::class.java.name, toPay.component!!.className)
        assertEquals("setPay", toPay.getStringExtra("tag"))
        assertEquals("k5", toPay.getStringExtra("key"))

        // Built from the very intent the code screen started, so the tag and key reach SetPayPwd
        // as the code screen set them.
        val pay = Robolectric.buildActivity(SetPayPwd::class.java, toPay).setup().get()
        // Filling the field with six digits submits the entry, with no button; the first entry
        // switches the prompt to ask for the password again.
        type(pay, "258147")
        assertEquals("再次输入支付密码", pay.findViewById<TextView>(R.id.spp_text_content).text.toString())
        // A matching second entry is what sends setPayPassword.
        type(pay, "258147")
        val sent = backend.awaitRequest("djgroupon/outerUser/setPayPassword.do")
        assertEquals("k5", sent.getString("key"))
        assertEquals(phone, sent.getString("phone"))
        // Compared with the app's own MD5helper rather than a literal hash.
        assertEquals(MD5helper.MD5("258147"), sent.getString("newPayPassword"))
        val back = awaitStarted(pay)
        assertEquals(AccountSecurityActivity::class.java.name, back.component!!.className)
        // Only CLEAR_TOP is set, so the flow returns to the AccountSecurityActivity already on the
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags)
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast())
        // After a first pay password is set, isPay in the "user" preferences holds "uuid".
        assertEquals("uuid", SharedPreferencesManager.getInstance().getData(pay, "user", "isPay"))
    }

    @Test
    fun weakOrMismatchedPayPasswordsAreRefusedWithoutARequest() {
        // No answers are primed; none of these entries may reach the backend.
        val pay = payScreen("setPay")
        // Ascending, descending and repeated digits are all rejected on the first entry.
        for (weak in listOf("123456", "654321", "111111")) {
            type(pay, weak)
            // The digits are the assertion message, so a failure names the case that got through.
            assertEquals(weak, "密码不能是相同数字或连续数字", ShadowToast.getTextOfLatestToast())
        }
        // A valid first entry, then a second that differs only in its last digit.
        type(pay, "258147")
        type(pay, "258148")
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast())
        // After a mismatch the prompt goes back to the first-entry text, so both entries start
        // over.
        assertEquals("请设置新支付密码", pay.findViewById<TextView>(R.id.spp_text_content).text.toString())
        Thread.sleep(300)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun theSamePasswordAsBeforeSendsBackToTheFirstEntry() {
        // Backend.fail answers with an error code and message; the screen is expected to show that
        // message in its custom toast view.
        backend.answer("djgroupon/outerUser/setPayPassword.do", Backend.fail(310030, "支付密码与之前相同,请重新输入"))
        val pay = payScreen("rePay1")
        type(pay, "258147")
        type(pay, "258147")
        backend.awaitRequest("djgroupon/outerUser/setPayPassword.do")
        // Read through customToast, because this message appears in the toast's own layout.
        Backend.idleUntil { customToast() == "支付密码与之前相同,请重新输入" }
        // On this error the prompt returns to the first entry and the screen stays open.
        assertEquals("请设置新支付密码", pay.findViewById<TextView>(R.id.spp_text_content).text.toString())
        assertFalse(pay.isFinishing)
    }

    @Test
    fun payPasswordSetDuringCheckoutClosesTheCodeAndPasswordScreens() {
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/setPayPassword.do", Backend.ok("\"\""))
        // as IntegralMallConfirmOrderPreImp opens it
        val code = codeScreen("setPay2")
        // The setPay2 tag also sends its code with the "payPassword" type.
        assertEquals("payPassword", backend.awaitRequest("djgroupon/outerUser/sendCode.do").getString("type"))
        // The pay screen is built on its own, not from the code screen's intent, so no checkCode
        // is primed or sent.
        val pay = payScreen("setPay2")
        type(pay, "258147")
        type(pay, "258147")
        backend.awaitRequest("djgroupon/outerUser/setPayPassword.do")
        // A success under setPay2 must finish the code screen too, although the two were built
        // separately.
        Backend.idleUntil { pay.isFinishing && code.isFinishing }
        // Nothing is started: the flow ends by closing both screens.
        assertNull(shadowOf(pay).nextStartedActivity)
    }

    @Test
    fun forgottenPayPasswordIsResetAfterAnSmsCode() {
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"k7\""))
        val choose = choose()
        // noChoose takes the SMS route.
        choose.findViewById<View>(R.id.noChoose).performClick()
        val toCode = shadowOf(choose).nextStartedActivity
        // The SMS route uses the rePay1 tag and carries the stored phone on.
        assertEquals("rePay1", toCode.getStringExtra("tag"))
        assertEquals(phone, toCode.getStringExtra("phone"))

        val code = Robolectric.buildActivity(GetCodeAcitivity::class.java, toCode).setup().get()
        // Registered so tearDown can cancel its countdown timer.
        counting += code
        assertEquals("重置支付密码", code.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        val toPay = enterCode(code)
        assertEquals(SetPayPwd::class.java.name, toPay.component!!.className)
        assertEquals("rePay1", toPay.getStringExtra("tag"))
        assertEquals("k7", toPay.getStringExtra("key"))
    }

    @Test
    fun rememberedPayPasswordIsCheckedThenReplaced() {
        // checkPayPassword answers with an object whose key is later sent with setPayPassword.
        backend.answer("djgroupon/outerUser/checkPayPassword.do", Backend.ok("""{"key":"k6"}"""))
            .answer("djgroupon/outerUser/setPayPassword.do", Backend.ok("\"\""))
        val choose = choose()
        assertEquals("重置支付密码", choose.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        // The option is found by its label through withText and tapped.
        withText(choose.window.decorView, "记得").performClick()
        val toPay = shadowOf(choose).nextStartedActivity
        assertEquals("rePay", toPay.getStringExtra("tag"))

        val pay = Robolectric.buildActivity(SetPayPwd::class.java, toPay).setup().get()
        // The rePay tag opens by asking for the old password.
        assertEquals("输入支付密码,完成验证", pay.findViewById<TextView>(R.id.spp_text_content).text.toString())
        // One entry of six digits sends the check at once, without a second entry.
        type(pay, "147258")
        val check = backend.awaitRequest("djgroupon/outerUser/checkPayPassword.do")
        assertEquals("u1", check.getString("userId"))
        assertEquals(MD5helper.MD5("147258"), check.getString("oldPayPassword"))
        // Once the check passes, the prompt switches to setting the new password.
        Backend.idleUntil { pay.findViewById<TextView>(R.id.spp_text_content).text.toString() == "请设置新支付密码" }
        type(pay, "258147")
        type(pay, "258147")
        val sent = backend.awaitRequest("djgroupon/outerUser/setPayPassword.do")
        // The key here is the one from checkPayPassword's answer, not one from the intent.
        assertEquals("k6", sent.getString("key"))
        assertEquals(MD5helper.MD5("258147"), sent.getString("newPayPassword"))
        assertEquals(AccountSecurityActivity::class.java.name, awaitStarted(pay).component!!.className)
        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongOldPayPasswordClosesTheScreen() {
        // A failed check finishes the screen and shows the server message in the custom toast.
        backend.answer("djgroupon/outerUser/checkPayPassword.do", Backend.fail(310031, "原支付密码错误"))
        val pay = payScreen("rePay")
        type(pay, "147258")
        Backend.idleUntil { pay.isFinishing }
        assertEquals("原支付密码错误", customToast())
    }

    private fun codeScreen(tag: String): GetCodeAcitivity {
        val intent = Intent(app, GetCodeAcitivity::class.java).putExtra("tag", tag).putExtra("phone", phone)
        // Each code screen is registered in counting because it may start a countdown that
        // tearDown must cancel.
        return Robolectric.buildActivity(GetCodeAcitivity::class.java, intent).setup().get().also { counting += it }
    }

    private fun payScreen(tag: String): SetPayPwd {
        // The key is fixed at "k5" whatever the tag, matching what setPay's checkCode answer would
        // hand over.
        val intent = Intent(app, SetPayPwd::class.java).putExtra("tag", tag).putExtra("key", "k5")
        return Robolectric.buildActivity(SetPayPwd::class.java, intent).setup().get()
    }

    /** EditPwdChoose as AccountSecurityActivity opens it once a pay password exists. */
    private fun choose(): EditPwdChoose {
        val intent = Intent(app, EditPwdChoose::class.java).putExtra("name", "支付")
        return Robolectric.buildActivity(EditPwdChoose::class.java, intent).setup().get()
    }

    private fun enterCode(code: GetCodeAcitivity): Intent {
        // No tap is needed to send the code: GetCodeAcitivity sends it on its own once created,
        // and this only waits for that request.
        val sms = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals(phone, sms.getString("phone"))
        assertEquals("payPassword", sms.getString("type"))
        // Any code is accepted, since checkCode's outcome comes from the primed answer.
        code.findViewById<EditText>(R.id.lr_code).setText("1234")
        code.findViewById<View>(R.id.register_btn1).performClick()
        assertEquals("payPassword", backend.awaitRequest("djgroupon/outerUser/checkCode.do").getString("type"))
        // Returns the next intent that names a component, skipping the permission requests.
        return awaitStarted(code)
    }

    private fun type(pay: SetPayPwd, digits: String) {
        // Setting the text alone triggers the screen's handling; no key events are sent.
        pay.findViewById<EditText>(R.id.pwd_input).setText(digits)
    }

    /**
     * Returns null if there is no toast, or if the latest toast has no toast_msg view, as is the
     * case for plain text toasts.
     */
    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()
}
