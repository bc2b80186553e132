/*
 * Tests the points screen. It requests the user's points and the first page of the points journal
 * (type 0, page 1, ten per page). It shows the points as a whole number and each journal row with
 * its amount, type label and remark. From its buttons it opens the mall's order screen and the
 * rules page. The rules page is built from the very intent the points screen started, so it
 * receives the same extras.
 */
package com.example.djkg.me.integral

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.integralmall.IntegralMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My points and the points journal; the points rules page. */
@RunWith(RobolectricTestRunner::class)
class IntegralTest {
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
    fun pointsAndJournalAreShown() {
        // The two replies are handled separately, so the wait below checks both the row count and
        // the points text.
        backend.answer("djgroupon/integral/getUserIntegral.do", Backend.ok("""{"fintegral":"1234.9"}"""))
                .answer("djgroupon/integral/getUserIntegralJournal.do",
                        Backend.ok("""{"list":[{"fintegral":7,"famount":"50","ftype":1,"fremark":"扫码","fcreattimestr":"2019-01-02 10:30"}]}"""))
        val screen = Robolectric.buildActivity(IntegralActitity::class.java).setup().get()
        val sent = backend.awaitRequest("djgroupon/integral/getUserIntegralJournal.do")
        assertEquals(0, sent.getInt("type"))
        assertEquals(1, sent.getInt("pageNo"))
        assertEquals(10, sent.getInt("pageSize"))

        val list = screen.findViewById<RecyclerView>(R.id.aiRecycler)
        Backend.idleUntil { list.adapter?.itemCount == 1 && screen.findViewById<TextView>(R.id.integralCount).text.isNotEmpty() }
        // 1234.9 is shown as 1234, so the fraction is cut off rather than rounded.
        assertEquals("1234", screen.findViewById<TextView>(R.id.integralCount).text.toString())
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        // The row shows famount 50 with a plus sign, not fintegral 7, and ftype 1 maps to the
        // label for points given on a product purchase.
        assertEquals("+50", row.findViewById<TextView>(R.id.integralPrice).text.toString())
        assertEquals("购买产品送积分", row.findViewById<TextView>(R.id.integralType).text.toString())
        assertEquals("扫码", row.findViewById<TextView>(R.id.integralName).text.toString())

        screen.findViewById<View>(R.id.lookIntegralList).performClick()
        val orders = shadowOf(screen).nextStartedActivity
        assertEquals(IntegralMainActivity::class.java.name, orders.component!!.className)
        // The order screen is told which view to open through the state extra.
        assertEquals("订单", orders.getStringExtra("state"))
    }

    @Test
    fun rulesPageOpensFromThePointsScreen() {
        // Only the points reply is set here, and the test neither waits for nor checks the
        // journal.
        backend.answer("djgroupon/integral/getUserIntegral.do", Backend.ok("""{"fintegral":"0"}"""))
        val screen = Robolectric.buildActivity(IntegralActitity::class.java).setup().get()
        screen.findViewById<View>(R.id.ruleLayout).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(IntegralRuleActivity::class.java.name, next.component!!.className)
        val rules = Robolectric.buildActivity(IntegralRuleActivity::class.java, next).setup().get()
        assertEquals("积分规则", rules.findViewById<TextView>(R.id.shlTvTitle).text.toString())
    }
}
