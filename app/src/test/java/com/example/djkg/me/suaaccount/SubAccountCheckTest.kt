/*
 * Covers the identity check that comes before managing sub-accounts. From SettingActivity, the
 * sub-account row fetches the user from getUserInfoFromMySQL.do. A certified user is sent on to
 * SubAccountCheckAcitvity, and an uncertified one gets a popup that leads to
 * AuthenticationActivity. The check screen either verifies a password, sent MD5-hashed with the
 * userId, or, after switching modes, sends and checks an SMS code for the stored phone. On success
 * it finishes and starts SubAccountActivity. setUp stores userId u1 and the phone number, and
 * tearDown calls RegisterTest.stopCountdowns() before shutting the backend down.
 */
package com.example.djkg.me.suaaccount

import android.view.View
import android.widget.EditText
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.me.setting.SettingActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.lifecycle.RegisterTest
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Proving who one is (password or SMS code) before managing sub-accounts. */
@RunWith(RobolectricTestRunner::class)
class SubAccountCheckTest {
    private val backend = Backend()
    /**
     * This is one shared preferences helper; the values it writes in setUp are what the screens
     * read back.
     */
    private val prefs = SharedPreferencesManager.getInstance()

    @Before
    fun setUp() {
        backend.start()
        prefs.putData(RuntimeEnvironment.application, "user", "userId", "u1")
        prefs.putData(RuntimeEnvironment.application, "user", "phone", "13812345678")
    }

    @After
    fun tearDown() {
        RegisterTest.stopCountdowns()
        backend.shutdown()
    }

    /**
     * Registers the user answer before the screen is built and the row is clicked, then waits for
     * that request. It returns the settings screen so callers can read what it starts.
     */
    private fun fromSettings(user: String): SettingActivity {
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok(user))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.as_layout_subaccount).performClick()
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        return settings
    }

    @Test
    fun aCertifiedUserChecksThePasswordAndReachesTheSubAccounts() {
        val settings = fromSettings("""{"fid":"u1","fphone":"13812345678","fcustName":"甲公司","fcertification":21}""")
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line still receives it.
        Backend.idleUntil { shadowOf(settings).peekNextStartedActivity() != null }
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(SubAccountCheckAcitvity::class.java.name, next.component!!.className)

        backend.answer("djgroupon/outerUser/checkPassword.do", Backend.ok())
        // Building the check screen from the intent that settings started gives it whatever extras
        // settings put there.
        val check = Robolectric.buildActivity(SubAccountCheckAcitvity::class.java, next).setup().get()
        check.findViewById<View>(R.id.ascBtn).performClick()
        // An empty password is refused with a toast, and no request is sent.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        check.findViewById<EditText>(R.id.ascPwd).setText("secret12")
        check.findViewById<View>(R.id.ascBtn).performClick()
        val sent = backend.awaitRequest("djgroupon/outerUser/checkPassword.do")
        assertEquals("u1", sent.getString("userId"))
        // The password travels as its MD5 hash under the key oldPassword, next to the userId
        // stored in setUp.
        assertEquals(MD5helper.MD5("secret12"), sent.getString("oldPassword"))
        Backend.idleUntil { check.isFinishing }
        assertEquals(SubAccountActivity::class.java.name, shadowOf(check).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUncertifiedUserIsSentToCertification() {
        val settings = fromSettings("""{"fid":"u1","fphone":"13812345678","fcustName":"","fcertification":0}""")
        // an empty company name makes the app ask for the certification state again
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        // Polls until the newest dialog is a DefaultPopupDialog, so an earlier dialog of another
        // type cannot satisfy the wait.
        Backend.idleUntil { ShadowDialog.getLatestDialog() is DefaultPopupDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("您的账号未认证，是否认证", dialog.findViewById<android.widget.TextView>(R.id.popup_msg).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, next.component!!.className)
        // The num and from extras are checked only as the exact values the popup's OK button puts
        // on the intent.
        assertEquals(2, next.getIntExtra("num", 0))
        assertEquals(10000, next.getIntExtra("from", 0))
    }

    @Test
    fun smsCodeModeSendsAndChecksACodeForThePhone() {
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok())
                .answer("djgroupon/outerUser/checkCode.do", Backend.ok())
        // The screen is built with no intent, so the phone number it sends can only come from the
        // preferences set in setUp.
        val check = Robolectric.buildActivity(SubAccountCheckAcitvity::class.java).setup().get()
        // ascChange switches to SMS-code mode. From then on the ascPwd field is read as the code,
        // and the refusal toast names the code instead of the password.
        check.findViewById<View>(R.id.ascChange).performClick()
        check.findViewById<View>(R.id.ascGetCode).performClick()
        val code = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals("13812345678", code.getString("phone"))
        // Code requests from this screen use the type subUserList. The add screen in
        // SubAccountManageTest uses addSubUser instead.
        assertEquals("subUserList", code.getString("type"))
        // The get-code button is disabled once the send succeeds; waiting for that makes sure the
        // reply has been handled before the code is checked.
        Backend.idleUntil { !check.findViewById<View>(R.id.ascGetCode).isEnabled }

        check.findViewById<View>(R.id.ascBtn).performClick()
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        check.findViewById<EditText>(R.id.ascPwd).setText("123456")
        check.findViewById<View>(R.id.ascBtn).performClick()
        val sent = backend.awaitRequest("djgroupon/outerUser/checkCode.do")
        // The code is checked with the same subUserList type it was sent with.
        assertEquals("123456", sent.getString("phoneCode"))
        assertEquals("subUserList", sent.getString("type"))
        Backend.idleUntil { check.isFinishing }
        assertEquals(SubAccountActivity::class.java.name, shadowOf(check).nextStartedActivity.component!!.className)
    }
}
