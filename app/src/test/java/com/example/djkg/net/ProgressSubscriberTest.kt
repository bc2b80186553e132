/*
 * Checks how ProgressSubscriber handles replies, using CheckLoginPwd's single password check as
 * the host. Error code 100003 clears the user and restarts at login, and any other error code
 * shows the server's message. An unreachable server shows a connection toast, and cancelling the
 * progress dialog drops a reply that arrives later. Two tests use their own MockWebServer, own, in
 * place of Backend; pointAppAt switches the app's base url to it. tearDown shuts down both
 * servers.
 */
package com.example.djkg.net

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.CheckLoginPwd
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.util.SharedPreferencesManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * ProgressSubscriber, which every presenter's request goes through; hosted here by CheckLoginPwd (one request,
 * a plain listener, the progress dialog).
 */
@RunWith(RobolectricTestRunner::class)
class ProgressSubscriberTest {
    private val backend = Backend()
    /**
     * own is only started by the tests that need it, but tearDown shuts it down after every test.
     */
    private val own = MockWebServer()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
        own.shutdown()
    }

    @Test
    fun anExpiredSessionClearsTheUserAndRestartsAtLogin() {
        backend.answer("djgroupon/outerUser/checkPassword.do", Backend.fail(100003, "登录已过期"))
        val screen = checkPassword()
        backend.awaitRequest("djgroupon/outerUser/checkPassword.do")
        Backend.idleUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val login = shadowOf(screen).nextStartedActivity
        assertEquals(LoginAcitvity::class.java.name, login.component!!.className)
        assertEquals("outlogin", login.getStringExtra("tag"))
        // Unlike the mask in SettingTest, this compares the flags exactly, so no other flag may be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(screen.isFinishing)
        // The stored userId is cleared to an empty string, while the failed check in the next test
        // keeps u1.
        assertEquals("", SharedPreferencesManager.getInstance().getData(screen, "user", "userId"))
        // The toast text differs from the message the server sent, so this error is shown with the
        // app's own wording.
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anotherRefusalShowsTheServersMessageAndClosesTheProgress() {
        backend.answer("djgroupon/outerUser/checkPassword.do", Backend.fail(310001, "密码错误"))
        val screen = checkPassword()
        backend.awaitRequest("djgroupon/outerUser/checkPassword.do")
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // The progress dialog has been dismissed by the time the server's message is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
        // Any other error code leaves the user signed in and on the same screen.
        assertEquals("u1", SharedPreferencesManager.getInstance().getData(screen, "user", "userId"))
    }

    @Test
    fun anUnreachableServerSaysSo() {
        // Starting the server and shutting it down again leaves a url with nothing listening, so
        // the request fails to connect.
        own.start()
        val url = own.url("/").toString()
        own.shutdown()
        pointAppAt(url)
        checkPassword()
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "无法连接到服务器，请检查网络！" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cancellingTheProgressDropsTheAnswer() {
        // The body is delayed by one second, so the cancel below happens before the reply arrives.
        own.enqueue(MockResponse().setBody(Backend.ok("\"k4\"")).setBodyDelay(1, TimeUnit.SECONDS))
        own.start()
        pointAppAt(own.url("/").toString())
        val screen = checkPassword()
        // Running the main looper shows the progress dialog that the click queued.
        shadowOf(Looper.getMainLooper()).idle()
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        progress.cancel()
        // The request still reaches the server; cancelling only affects what happens with its
        // reply.
        assertEquals("/djgroupon/outerUser/checkPassword.do", own.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // For 2.5 s, well past the one-second delay, the main looper runs every 50 ms, so a late
        // reply would have been handled if the cancel had not dropped it.
        val end = System.currentTimeMillis() + 2500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // the answer (a key) would have opened the next screen
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    /** CheckLoginPwd with a password typed and sent. */
    private fun checkPassword(): CheckLoginPwd {
        val screen = Robolectric.buildActivity(CheckLoginPwd::class.java).setup().get()
        // The password is typed before the click, so the check sends a request instead of being
        // refused for being empty.
        screen.findViewById<EditText>(R.id.rlp_pwd).setText("old12345")
        screen.findViewById<View>(R.id.rlp_btn).performClick()
        return screen
    }

    /** Points the app at another server than the shared Backend, as Backend.start() does. */
    private fun pointAppAt(url: String) {
        // The base url is read from this system property.
        System.setProperty("djkg.baseUrl", url)
        val field = RetrofitAPIManager::class.java.getDeclaredField("mInstance")
        field.isAccessible = true
        // mInstance is a static field, so setting it to null clears RetrofitAPIManager's cached
        // instance. The next request then builds a client with the new url.
        field.set(null, null)
    }
}
