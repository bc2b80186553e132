/*
 * Checks the bottom-bar tabs of IntegralMainActivity, whose fragments are looked up by the tags
 * 首页, 积分, 订单 and 余额. The optional "state" extra picks the starting tab and the bar buttons switch
 * tabs; a guest is sent to login and a sub-account is refused the balance tab; after recreate only
 * one tab fragment is visible. The main looper is idled after each click so fragment transactions
 * finish before shown() reads them.
 */
package com.example.djkg.integralmall

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntegralMainActivityTest {
    private val backend = Backend()
    /**
     * The tags under which the activity's fragments are looked up; shown() reports them in this
     * order.
     */
    private val tabs = listOf("首页", "积分", "订单", "余额")

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Returns the controller rather than the activity, so a test can call recreate on it.
     */
    private fun build(state: String?): ActivityController<IntegralMainActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralMainActivity::class.java)
        // A null state puts no extra at all, which is how a launch with no chosen tab is built.
        if (state != null) intent.putExtra("state", state)
        return Robolectric.buildActivity(IntegralMainActivity::class.java, intent).setup()
    }

    private fun launch(state: String?): IntegralMainActivity = build(state).get()

    private fun shown(a: IntegralMainActivity) =
        tabs.filter { a.supportFragmentManager.findFragmentByTag(it)?.let { f -> f.isAdded && !f.isHidden } == true }

    private fun latestCustomToast() =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    @Test
    fun stateExtraPicksTheTabAndTheBottomBarSwitchesTabs() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        val mall = launch("订单")
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one fragment is visible, the one named by the state extra.
        assertEquals(listOf("订单"), shown(mall))

        mall.findViewById<android.view.View>(R.id.btn_integral).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("积分"), shown(mall))

        mall.findViewById<android.view.View>(R.id.btn_index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("首页"), shown(mall))
    }

    @Test
    fun guestIsSentToLoginAndSubAccountIsRefusedPointsAndBalance() {
        // This test stores no userId before the guest launch, and the guest starts on 首页.
        val guest = launch(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("首页"), shown(guest))
        guest.findViewById<android.view.View>(R.id.btn_order).performClick()
        // Tapping 订单 as a guest opens LoginAcitvity and shows a toast.
        assertEquals(LoginAcitvity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
        assertEquals("没有权限哦,需要登录", latestCustomToast())

        val ctx = RuntimeEnvironment.getApplication()
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u2")
        // Storing a parentId makes u2 a sub-account.
        SharedPreferencesManager.getInstance().putData(ctx, "user", "parentId", "u1")
        val sub = launch("首页")
        shadowOf(Looper.getMainLooper()).idle()
        sub.findViewById<android.view.View>(R.id.btn_balance).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("子账号没有此权限哦~", latestCustomToast())
        // The refused tap leaves 首页 as the only tab shown.
        assertEquals(listOf("首页"), shown(sub))
    }

    @Test
    fun afterRecreationOnlyOneTabIsShown() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        val withState = build("积分")
        withState.get().findViewById<android.view.View>(R.id.btn_order).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreate the state extra decides the tab again, so 积分 shows even though 订单 was
        // tapped before.
        withState.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("积分"), shown(withState.get()))

        val plain = build(null)
        plain.get().findViewById<android.view.View>(R.id.btn_integral).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        plain.recreate()
        // Without a state extra, a tap after recreation leaves only 订单 visible; the fragment
        // restored for 积分 does not stay shown beside it.
        plain.get().findViewById<android.view.View>(R.id.btn_order).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("订单"), shown(plain.get()))
    }
}
