/*
 * Drives the registration screens under Robolectric against a primed Backend. RegisterActivity
 * checks the phone with isUser, sends an SMS code and verifies it with checkCode, then passes the
 * phone and key to RegisterActivity2, which checks the password rules and registers the account.
 * Failures from isUser show a message with a link that leads to login or to CancelActivity.
 * RegisterSuccess leads home or to certification. The companion object holds helpers that the
 * other lifecycle tests share: the list of screens with countdown timers, which tearDown cancels
 * and clears, a wait for the next started screen, a link tapper and a search for views by text.
 */
package com.example.djkg.lifecycle

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Registration: RegisterActivity (phone + SMS code), RegisterActivity2 (password), RegisterSuccess, the agreement, CancelActivity. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * A new backend per test method, since JUnit makes a new instance for each one.
     */
    private val backend = Backend()
    private val phone = "13812345678"

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        // counting is static, so it must be cleared after every test or the next test would try to
        // cancel this test's timers again.
        stopCountdowns()
        backend.shutdown()
    }

    @Test
    fun phoneVerifiedBySmsCodeOpensThePasswordStep() {
        // isUser succeeding means the phone is free, which lets the screen go on to send a code.
        backend.answer("djgroupon/outerUser/isUser.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/checkCode.do", Backend.ok("\"k1\""))
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        counting += register
        val next = register.findViewById<Button>(R.id.register_btn)
        register.findViewById<EditText>(R.id.ar_phone).setText(phone)
        // The next button is not clickable until a code has been entered.
        assertFalse(next.isClickable)
        // One tap on the code view sends isUser first and then sendCode, which the awaits below
        // check in that order.
        register.findViewById<View>(R.id.code).performClick()

        assertEquals(phone, backend.awaitRequest("djgroupon/outerUser/isUser.do").getString("phone"))
        assertEquals("register", backend.awaitRequest("djgroupon/outerUser/sendCode.do").getString("type"))
        Backend.idleUntil { register.findViewById<TextView>(R.id.code).text.startsWith("重新发送") }
        register.findViewById<EditText>(R.id.lr_code).setText("1234")
        // Typing the code is enough to make the next button clickable.
        assertTrue(next.isClickable)
        next.performClick()

        val check = backend.awaitRequest("djgroupon/outerUser/checkCode.do")
        assertEquals("1234", check.getString("phoneCode"))
        assertEquals("register", check.getString("type"))
        val started = awaitStarted(register)
        assertEquals(RegisterActivity2::class.java.name, started.component!!.className)
        assertEquals(phone, started.getStringExtra("phone"))
        // The key from checkCode is forwarded with the phone to the password step.
        assertEquals("k1", started.getStringExtra("key"))
    }

    @Test
    fun aNumberStarting166IsTakenForTheCode() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        counting += register
        // A 166 prefix passes the screen's phone check and reaches isUser.
        register.findViewById<EditText>(R.id.ar_phone).setText("16612345678")
        register.findViewById<View>(R.id.code).performClick()
        assertEquals("16612345678", backend.awaitRequest("djgroupon/outerUser/isUser.do").getString("phone"))
    }

    @Test
    fun aTakenPhoneShowsWhyWithALinkToLoginOrToDeregistering() {
        // Code 310006 makes the screen show an already-registered message whose link leads to
        // login.
        backend.answer("djgroupon/outerUser/isUser.do", Backend.fail(310006, "已注册"))
        val registered = askForCode()
        val msg = registered.findViewById<TextView>(R.id.msgTv)
        assertEquals("该手机号已被注册,马上登录", msg.text.toString())
        clickLink(msg)
        // The login link just finishes the register screen.
        assertTrue(registered.isFinishing)

        // Written out in full so the failure also carries data, which the screen passes on as the
        // name extra to CancelActivity.
        backend.answer("djgroupon/outerUser/isUser.do",
            """{"success":false,"code":310007,"msg":"子账户","data":"张三"}""")
        val sub = askForCode()
        val msg2 = sub.findViewById<TextView>(R.id.msgTv)
        assertEquals("该手机号已被添加为子账户,请先注销后在进行注册", msg2.text.toString())
        clickLink(msg2)
        val started = shadowOf(sub).nextStartedActivity
        assertEquals(CancelActivity::class.java.name, started.component!!.className)
        assertEquals("张三", started.getStringExtra("name"))
        assertEquals(phone, started.getStringExtra("phone"))
    }

    @Test
    fun passwordStepRegistersTheAccountAndOpensSuccess() {
        // The fid in this answer is expected to be stored as userId after registering.
        backend.answer("djgroupon/outerUser/mainUserRegister.do",
            Backend.ok("""{"fid":"u2","fphone":"$phone","fparentId":""}"""))
        val step2 = passwordStep()
        step2.findViewById<EditText>(R.id.lr_pwd).setText("abc12345")
        step2.findViewById<EditText>(R.id.lr_repwd).setText("abc12345")
        step2.findViewById<View>(R.id.register_btn2).performClick()

        val sent = backend.awaitRequest("djgroupon/outerUser/mainUserRegister.do")
        assertEquals("k1", sent.getString("key"))
        assertEquals("APP", sent.getString("registerType"))
        // The user fields go in a nested JSON object, beside key and registerType.
        val user = sent.getJSONObject("outerUserJson")
        assertEquals(phone, user.getString("fphone"))
        assertEquals(MD5helper.MD5("abc12345"), user.getString("fpassword"))
        // fkeyarea is sent as 1000 in this flow.
        assertEquals(1000, user.getInt("fkeyarea"))
        val started = awaitStarted(step2)
        assertEquals(RegisterSuccess::class.java.name, started.component!!.className)
        // The success screen opens on a cleared task, and the password step also finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals("u2", SharedPreferencesManager.getInstance().getData(step2, "user", "userId"))
        assertTrue(step2.isFinishing)
    }

    @Test
    fun passwordRulesStopTheRequest() {
        val step2 = passwordStep()
        // Submits both fields and returns the latest toast, where each rule reports its failure.
        fun submit(pwd: String, again: String): String {
            step2.findViewById<EditText>(R.id.lr_pwd).setText(pwd)
            step2.findViewById<EditText>(R.id.lr_repwd).setText(again)
            step2.findViewById<View>(R.id.register_btn2).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // Seven characters, below the 8 to 16 range the first field needs.
        assertEquals("密码需要8~16位不能为空", submit("abc1234", "abc12345"))
        // The confirmation field's length is checked on its own, with its own message.
        assertEquals("确认密码需要8~16位不能为空", submit("abc12345", "abc1234"))
        // Letters only fail the format check even at eight characters.
        assertEquals("密码格式错误", submit("abcdefgh", "abcdefgh"))
        // Digits only in the confirmation fail its format check after the first field has passed.
        assertEquals("确认密码格式错误", submit("abc12345", "12345678"))
        // Both values pass their own checks but differ, so the match check is the one that fires.
        assertEquals("两次密码需要统一", submit("abc12345", "abc123456"))
        // Allows 300 ms for any stray request to arrive before the backend's list is checked to be
        // empty.
        Thread.sleep(300)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun successScreenGoesHomeOrToCertification() {
        val home = Robolectric.buildActivity(RegisterSuccess::class.java).setup().get()
        // arsToMain opens MainActivity and finishes the success screen.
        home.findViewById<View>(R.id.arsToMain).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)

        val certify = Robolectric.buildActivity(RegisterSuccess::class.java).setup().get()
        withText(certify.window.decorView, "去认证").performClick()
        val started = shadowOf(certify).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, started.component!!.className)
        // Certification is opened with num 2 and register 1; getIntExtra's 0 default would show up
        // if either extra were missing.
        assertEquals(2, started.getIntExtra("num", 0))
        assertEquals(1, started.getIntExtra("register", 0))
        assertTrue(certify.isFinishing)
    }

    @Test
    fun agreementLinkOpensTheAgreementPage() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val config = register.findViewById<TextView>(R.id.config)
        assertEquals("点击下一步即视为同意用户协议", config.text.toString())
        // The agreement text carries a ClickableSpan, tapped through clickLink.
        clickLink(config)
        val started = shadowOf(register).nextStartedActivity
        assertEquals(UserAgreementActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(UserAgreementActivity::class.java, started).setup().get()
        val web = page.findViewById<WebView>(R.id.agpd_ww_content)
        // The agreement page loads its fixed address into the WebView.
        assertEquals("https://app.mall.example/cn.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        val wheel = page.findViewById<View>(R.id.agpd_pw_load)
        // Robolectric loads no page, so onPageFinished is called by hand to check that it hides
        // the loading wheel.
        shadowOf(web).webViewClient.onPageFinished(web, "https://app.mall.example/cn.html")
        assertEquals(View.INVISIBLE, wheel.visibility)
    }

    @Test
    fun subAccountIsDeregisteredWithAnSmsCode() {
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/cancelSubUser.do", Backend.fail(310010, "验证码错误"))
        val intent = Intent(RuntimeEnvironment.getApplication(), CancelActivity::class.java)
            .putExtra("name", "张三").putExtra("phone", phone)
        val cancel = Robolectric.buildActivity(CancelActivity::class.java, intent).setup().get()
        counting += cancel
        // The greeting is the fixed prefix followed by the phone extra.
        assertEquals("您好！$phone", cancel.findViewById<TextView>(R.id.ac_phone).text.toString())
        cancel.findViewById<View>(R.id.code).performClick()
        val code = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals(phone, code.getString("phone"))
        assertEquals("subUser", code.getString("type"))

        // The empty-code check runs only after the dialog is confirmed, so the dialog appears even
        // without a code.
        confirmDeregistering(cancel)
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<EditText>(R.id.lr_code).setText("1234")
        confirmDeregistering(cancel)
        val sent = backend.awaitRequest("djgroupon/outerUser/cancelSubUser.do")
        assertEquals(phone, sent.getString("phone"))
        assertEquals("1234", sent.getString("phoneCode"))
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A failed deregistration leaves the screen open for another try.
        assertFalse(cancel.isFinishing)

        // Priming the same path again makes the next cancelSubUser request get a success answer.
        backend.answer("djgroupon/outerUser/cancelSubUser.do", Backend.ok("\"\""))
        confirmDeregistering(cancel)
        Backend.idleUntil { cancel.isFinishing }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
    }

    /** Taps CancelActivity's button and confirms its dialog. */
    private fun confirmDeregistering(cancel: CancelActivity) {
        cancel.findViewById<View>(R.id.register_btn1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("你确定要注销此子账号嘛", dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    private fun askForCode(): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.ar_phone).setText(phone)
        register.findViewById<View>(R.id.code).performClick()
        backend.awaitRequest("djgroupon/outerUser/isUser.do")
        // msg_layout1 is the area that shows isUser failures, so its becoming visible means the
        // answer has been handled.
        Backend.idleUntil { register.findViewById<View>(R.id.msg_layout1).visibility == View.VISIBLE }
        return register
    }

    private fun passwordStep(): RegisterActivity2 {
        val intent = Intent(RuntimeEnvironment.getApplication(), RegisterActivity2::class.java)
            .putExtra("phone", phone).putExtra("key", "k1")
        return Robolectric.buildActivity(RegisterActivity2::class.java, intent).setup().get()
    }

    companion object {
        /** SMS screens whose 60 s countdown Timer runs on past the test (into the next one): tearDown stops them. */
        val counting = ArrayList<android.app.Activity>()

        /**
         * Uses reflection on a field named "timer" declared in each screen's own class;
         * getDeclaredField throws if a registered screen lacks it. A null timer, meaning no
         * countdown was started, is skipped.
         */
        fun stopCountdowns() {
            for (screen in counting) {
                val timer = screen.javaClass.getDeclaredField("timer")
                timer.isAccessible = true
                (timer.get(screen) as java.util.Timer?)?.cancel()
            }
            counting.clear()
        }

        /** The next screen the activity opens (skipping the system's permission requests, which name no component). */
        fun awaitStarted(activity: android.app.Activity): Intent {
            var started: Intent? = null
            Backend.idleUntil {
                started = shadowOf(activity).nextStartedActivity
                // Drains every queued intent without a component within one check, so a permission
                // request queued ahead of the real start cannot end the wait.
                while (started != null && started!!.component == null) started = shadowOf(activity).nextStartedActivity
                started != null
            }
            // Backend.idleUntil returns here only once the predicate above has held, with started
            // set to that intent.
            return started!!
        }

        /** Taps the (first) link span of a TextView, as LinkMovementMethod does. */
        fun clickLink(view: TextView) {
            // The cast fails if the text is not Spanned, and only the first span is clicked.
            val text = view.text as Spanned
            text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(view)
        }

        /**
         * Depth-first search in child order that returns the first view whose whole text equals
         * the given text. A child's miss throws NoSuchElementException, which is caught so the
         * next sibling is tried. If nothing under root matches, root throws as well.
         */
        fun withText(root: View, text: String): View {
            if (root is TextView && root.text.toString() == text) return root
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    try {
                        return withText(root.getChildAt(i), text)
                    } catch (e: NoSuchElementException) {
                    }
                }
            }
            throw NoSuchElementException(text)
        }
    }
}
