/*
 * Drives LoginAcitvity under Robolectric against a local Backend that each test primes with canned
 * answers per endpoint path. Each test then checks the request bodies the screen sends, the
 * activity it starts, the toasts it shows and what it stores through SharedPreferencesManager.
 * setUp starts the backend before each test. tearDown cancels the SMS countdown timers registered
 * in RegisterTest.counting and then shuts the backend down, so no timer from one test runs on into
 * the next. Answers come back asynchronously, so tests wait with awaitRequest or Backend.idleUntil
 * rather than asserting right after a click.
 */
package com.example.djkg.lifecycle

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit builds a new LoginTest for every test method, so each test gets its own backend and
     * answers primed in one test never reach another.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        // The shared list lives in RegisterTest's companion object, so it has to be emptied here
        // as well as in RegisterTest.
        RegisterTest.stopCountdowns()
        backend.shutdown()
    }

    @Test
    fun userNameAndPasswordLogInAndOpenMain() {
        // The fid in this answer is what the screen is expected to store as userId, checked at the
        // end of the test.
        backend.answer("djgroupon/outerUser/usernameLogin.do",
            Backend.ok("""{"fid":"u1","fname":"buyer","fphone":"13812345678","fcustName":"甲公司","fparentId":"","fcertification":20}"""))
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        val login = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ll_uname).setText("buyer")
        login.findViewById<EditText>(R.id.ll_pwd).setText("secret")
        login.findViewById<android.view.View>(R.id.login_btn).performClick()

        val sent = backend.awaitRequest("djgroupon/outerUser/usernameLogin.do")
        assertEquals("buyer", sent.getString("username"))
        // the password goes out as its MD5, in lowercase hex
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", sent.getString("password"))
        // The start comes only after the answer is handled, so the looper is driven until an
        // intent is queued; peek leaves it in place for the next assertion to take.
        Backend.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("u1", SharedPreferencesManager.getInstance().getData(login, "user", "userId"))
    }

    @Test
    @Config(fontScale = 1.5f)
    fun textKeepsItsSizeUnderALargerSystemFont() {
        val login = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        // Expected size is 22 dp converted with density alone: with fontScale 1.5 a title sized in
        // sp would come out at 33 × density instead, and this assertion would fail.
        assertEquals(22 * login.resources.displayMetrics.density, login.findViewById<TextView>(R.id.ll_title).textSize, 0.01f)
    }

    @Test
    fun phoneAndSmsCodeLogInAfterSwitchingMode() {
        // sendCode succeeds with an empty JSON string as its data; only phoneLogin returns a user
        // record.
        backend.answer("djgroupon/outerUser/sendCode.do", Backend.ok("\"\""))
            .answer("djgroupon/outerUser/phoneLogin.do", Backend.ok("""{"fid":"u1","fphone":"13812345678","fparentId":""}"""))
        val login = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        // Registered so tearDown can cancel this screen's countdown timer, which starts once the
        // code is sent.
        RegisterTest.counting += login
        // ll_check switches to phone and SMS-code mode; the get-code view is checked to be visible
        // only after this tap.
        login.findViewById<View>(R.id.ll_check).performClick()
        val getCode = login.findViewById<TextView>(R.id.llGetCode)
        assertEquals(View.VISIBLE, getCode.visibility)
        login.findViewById<EditText>(R.id.ll_uname).setText("13812345678")
        getCode.performClick()

        val sms = backend.awaitRequest("djgroupon/outerUser/sendCode.do")
        assertEquals("13812345678", sms.getString("phone"))
        assertEquals("login", sms.getString("type"))
        // Waits until the countdown has begun: the label now starts with the resend text and the
        // view is disabled, so a second tap cannot send another code.
        Backend.idleUntil { getCode.text.startsWith("重新发送") && !getCode.isEnabled }
        // In phone mode the ll_pwd field holds the SMS code, which goes out as phoneCode.
        login.findViewById<EditText>(R.id.ll_pwd).setText("123456")
        login.findViewById<View>(R.id.login_btn).performClick()

        val sent = backend.awaitRequest("djgroupon/outerUser/phoneLogin.do")
        assertEquals("13812345678", sent.getString("phone"))
        assertEquals("123456", sent.getString("phoneCode"))
        Backend.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The flags must equal exactly this pair, so the back stack is cleared and no other flag
        // is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        // The typed phone number is kept under "lastName"/"name".
        assertEquals("13812345678", SharedPreferencesManager.getInstance().getData(login, "lastName", "name"))
    }

    @Test
    fun eachModeChecksItsFieldsBeforeAnyRequest() {
        val login = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        val name = login.findViewById<EditText>(R.id.ll_uname)
        // Clicks a view and returns the latest toast, which is where every validation message in
        // this test is expected.
        fun tap(id: Int): String {
            login.findViewById<View>(id).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("用户名不能为空", tap(R.id.login_btn))
        name.setText("buyer")
        assertEquals("密码不能为空", tap(R.id.login_btn))

        login.findViewById<View>(R.id.ll_check).performClick()
        // Ten digits, one short of a full mobile number.
        name.setText("1381234567")
        // The same short number gets one message from the get-code view and another from the login
        // button, so the two checks are separate.
        assertEquals("请输入正确手机号", tap(R.id.llGetCode))
        assertEquals("手机格式不正确", tap(R.id.login_btn))
        name.setText("13812345678")
        assertEquals("验证码不能为空", tap(R.id.login_btn))
        // Gives any request that was wrongly sent 300 ms to reach the backend before its request
        // list is checked to be empty.
        Thread.sleep(300)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun closingAfterASessionExpiryGoesHomeOtherwiseJustCloses() {
        // A stored userId is needed so the assertion below can see the screen clear it.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        // The "outlogin" tag marks the screen as opened after a session expiry.
        val expired = Robolectric.buildActivity(LoginAcitvity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginAcitvity::class.java).putExtra("tag", "outlogin")).setup().get()
        // Creating the screen with that tag leaves userId as an empty string.
        assertEquals("", SharedPreferencesManager.getInstance().getData(expired, "user", "userId"))
        expired.findViewById<View>(R.id.llClose).performClick()
        // With the tag, closing starts MainActivity on a cleared task instead of just finishing.
        val home = shadowOf(expired).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)

        // Without the tag, closing only finishes the screen and starts nothing.
        val plain = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        plain.findViewById<View>(R.id.llClose).performClick()
        assertTrue(plain.isFinishing)
    }
}
