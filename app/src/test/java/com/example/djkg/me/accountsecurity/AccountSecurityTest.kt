/*
 * Opens AccountSecurityActivity for a logged-in user, u1 with phone 13812345678 and its masked
 * form, and checks where each row leads. The login row opens EditPwdChoose. The pay row opens
 * either GetCodeAcitivity or EditPwdChoose, depending on whether isPay is stored. A from extra
 * jumps straight to setting the pay password and closes the screen on its result. The
 * certification row refetches the user and routes by the returned state, through a helper that
 * resets the stored state, answers one state, taps and reads the started intent.
 */
package com.example.djkg.me.accountsecurity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.EditPwdChoose
import com.example.djkg.lifecycle.GetCodeAcitivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.me.authentication.AuthenticationEnterpriseSuccessActivity
import com.example.djkg.me.authentication.AuthenticationFailStateActivity
import com.example.djkg.me.authentication.AuthenticationIngStateActivity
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

@RunWith(RobolectricTestRunner::class)
class AccountSecurityTest {
    private val backend = Backend()
    private val spm = SharedPreferencesManager.getInstance()
    private val ctx = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        // phone is the raw number passed on to the code screen, and phoneEpt is the masked form
        // the screen shows.
        spm.putData(ctx, "user", "userId", "u1")
        spm.putData(ctx, "user", "phone", "13812345678")
        spm.putData(ctx, "user", "phoneEpt", "138****5678")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * The default intent opens the screen plainly; the order test passes one carrying from.
     */
    private fun open(intent: Intent = Intent(ctx, AccountSecurityActivity::class.java)) =
        Robolectric.buildActivity(AccountSecurityActivity::class.java, intent).setup().get()

    @Test
    fun showsPhoneAndOpensLoginPasswordChange() {
        val screen = open()
        assertEquals("138****5678", screen.findViewById<TextView>(R.id.acsUserPhone).text.toString())
        screen.findViewById<View>(R.id.editLoginpwd).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(EditPwdChoose::class.java.name, next.component!!.className)
        // EditPwdChoose gets name 登录 (login) from this row and 支付 (pay) from the pay row below.
        assertEquals("登录", next.getStringExtra("name"))
    }

    @Test
    fun payPasswordIsSetByCodeWhenMissingAndChangedOtherwise() {
        val screen = open()
        // With no isPay stored, the pay row starts the code screen with tag setPay and the raw
        // phone.
        screen.findViewById<View>(R.id.editPaypwd).performClick()
        val set = shadowOf(screen).nextStartedActivity
        assertEquals(GetCodeAcitivity::class.java.name, set.component!!.className)
        assertEquals("setPay", set.getStringExtra("tag"))
        assertEquals("13812345678", set.getStringExtra("phone"))

        // isPay "1" switches the same row to changing the password.
        spm.putData(ctx, "user", "isPay", "1")
        screen.findViewById<View>(R.id.editPaypwd).performClick()
        val change = shadowOf(screen).nextStartedActivity
        assertEquals(EditPwdChoose::class.java.name, change.component!!.className)
        assertEquals("支付", change.getStringExtra("name"))
    }

    @Test
    fun fromAnOrderGoesStraightToSettingThePayPasswordAndClosesAfter() {
        // The from extra makes setup start GetCodeAcitivity for a result at once, passing from on
        // and also storing it as payChangePwd.
        val screen = open(Intent(ctx, AccountSecurityActivity::class.java).putExtra("from", 10086))
        val forResult = shadowOf(screen).nextStartedActivityForResult
        assertEquals(GetCodeAcitivity::class.java.name, forResult.intent.component!!.className)
        assertEquals(10086, forResult.intent.getIntExtra("from", 0))
        assertEquals(10086, spm.getIntData(ctx, "user", "payChangePwd"))

        // Answering that request with result code 10086 finishes the screen.
        shadowOf(screen).receiveResult(forResult.intent, 10086, null)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun certificationRowOpensTheScreenOfTheCurrentState() {
        val screen = open()
        fun route(state: Int): Intent? {
            // Resetting to -1 first means the idleUntil below can only pass once the new answer
            // has been stored.
            spm.putIntData(ctx, "user", "certification", -1)
            backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do",
                Backend.ok("""{"fid":"u1","fphone":"13812345678","fcertification":$state}"""))
            screen.findViewById<View>(R.id.llAuthentication).performClick()
            backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
            // the answer is stored as the user's state, as the log-in stores it
            Backend.idleUntil { spm.getIntData(ctx, "user", "certification") == state }
            // Returns null when the tap started nothing.
            return shadowOf(screen).nextStartedActivity
        }
        // Observed routes: 0 opens AuthenticationActivity, 13 the in-progress screen, 22 the
        // failure screen and 21 the enterprise success screen, while 24 starts nothing. Each route
        // carries the extra value asserted beneath it.
        var next = route(0)!!
        assertEquals(AuthenticationActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("num", 0))
        next = route(13)!!
        assertEquals(AuthenticationIngStateActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("tag", 0))
        next = route(22)!!
        assertEquals(AuthenticationFailStateActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("hehe", 0))
        assertEquals(AuthenticationEnterpriseSuccessActivity::class.java.name, route(21)!!.component!!.className)
        assertNull(route(24))
    }
}
