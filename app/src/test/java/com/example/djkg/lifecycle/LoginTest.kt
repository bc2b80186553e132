package com.example.djkg.lifecycle

import android.widget.EditText
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun userNameAndPasswordLogInAndOpenMain() {
        backend.answer("djgroupon/outerUser/usernameLogin.do",
            Backend.ok("""{"fid":"u1","fname":"buyer","fphone":"13812345678","fcustName":"甲公司","fparentId":"","fcertification":20}"""))
        val login = Robolectric.buildActivity(LoginAcitvity::class.java).setup().get()
        login.findViewById<EditText>(R.id.ll_uname).setText("buyer")
        login.findViewById<EditText>(R.id.ll_pwd).setText("secret")
        login.findViewById<android.view.View>(R.id.login_btn).performClick()

        val sent = backend.awaitRequest("djgroupon/outerUser/usernameLogin.do")
        assertEquals("buyer", sent.getString("username"))
        assertEquals(MD5helper.MD5("secret"), sent.getString("password"))
        Backend.idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("u1", SharedPreferencesManager.getInstance().getData(login, "user", "userId"))
    }
}
