/*
 * Opens the main screen with state extra 3 and checks the me fragment for two kinds of user, set
 * up through the stored preferences. A main account fetches its profile from myprofile/info.do and
 * shows its phone, and its profile and balance rows open their screens. An account with a parentId
 * and foldAccount 1 instead fetches its head picture from the mall's compoundInfo.do and shows its
 * user name. For that account, the balance, points and statement rows are hidden and the profile
 * row starts nothing.
 */
package com.example.djkg.me.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
import com.example.djkg.me.balance.MyBalanceActivity
import com.example.djkg.me.userdata.UserDataActivity
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {
    private val backend = Backend()
    /**
     * Each test writes the preference keys it needs through this instance before opening the
     * screen.
     */
    private val spm = SharedPreferencesManager.getInstance()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun openMeTab(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.application, MainActivity::class.java).putExtra("state", 3)).setup().get()

    @Test
    fun mainAccountSeesProfileAndOpensItsRows() {
        val ctx = RuntimeEnvironment.application
        spm.putData(ctx, "user", "userId", "u1")
        spm.putData(ctx, "user", "phone", "13812345678")
        backend.answer("djgroupon/myprofile/info.do", Backend.ok("""{"fuserId":"u1","furl":"head/u1.jpg"}"""))

        val main = openMeTab()
        backend.awaitRequest("djgroupon/myprofile/info.do")
        // The head picture path from the reply ends up in the preferences under headPic, and
        // waiting on it shows the reply was handled.
        Backend.idleUntil { spm.getData(ctx, "user", "headPic") == "head/u1.jpg" }
        // The fragment is found under tag 3, the same value as the state extra passed by
        // openMeTab.
        val me = main.supportFragmentManager.findFragmentByTag("3")!!.view!!
        assertEquals("13812345678", me.findViewById<TextView>(R.id.f_mphone).text.toString())

        me.findViewById<View>(R.id.fm_ll_me).performClick()
        assertEquals(UserDataActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        me.findViewById<View>(R.id.fm_ll_balance).performClick()
        assertEquals(MyBalanceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun subAccountLosesMoneyRowsAndProfileAndLoadsHeadFromMall() {
        val ctx = RuntimeEnvironment.application
        spm.putData(ctx, "user", "userId", "s1")
        spm.putData(ctx, "user", "parentId", "u1")
        spm.putData(ctx, "user", "userName", "clerk")
        // parentId together with foldAccount 1 sets up the sub-account case, which sends the head
        // picture request to the mall path instead of the profile path.
        spm.putIntData(ctx, "user", "foldAccount", 1)
        backend.answer("djintegralMall/product/compoundInfo.do", Backend.ok("""{"furl":"head/s1.jpg"}"""))

        val main = openMeTab()
        backend.awaitRequest("djintegralMall/product/compoundInfo.do")
        Backend.idleUntil { spm.getData(ctx, "user", "headPic") == "head/s1.jpg" }
        val me = main.supportFragmentManager.findFragmentByTag("3")!!.view!!
        // For this account the f_mphone field shows the user name, not a phone number.
        assertEquals("clerk", me.findViewById<TextView>(R.id.f_mphone).text.toString())
        for (id in listOf(R.id.fm_ll_balance, R.id.fm_ll_integral, R.id.fm_ll_statement)) {
            assertEquals(View.GONE, me.findViewById<View>(id).visibility)
        }
        me.findViewById<View>(R.id.fm_ll_me).performClick()
        // A null next intent shows that the profile row starts no screen in this case.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
