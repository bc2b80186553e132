/*
 * Drives the points tab of IntegralMainActivity against a local Backend that answers the
 * user-points and points-journal requests. Before each screen is built, a userId is written to the
 * "user" preferences. Each test opens the mall with state "积分" and finds the tab's fragment by
 * that same tag. It then checks the request parameters the journal sends (type, pageNo) and what
 * the screen shows once the replies are applied. The tests cover the filter popup, paging on
 * scroll, and the buttons that switch tabs or open group buying.
 */
package com.example.djkg.integralmall.integralmyintegral

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.integralmall.IntegralMainActivity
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

@RunWith(RobolectricTestRunner::class)
class IntegralFragmentTest {
    private val backend = Backend()
    /**
     * Every journal request goes to this path. The tests tell requests apart only by their type
     * and pageNo parameters.
     */
    private val journal = "djgroupon/integral/getUserIntegralJournal.do"

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        // answer returns the Backend, so the calls can be chained. The default journal reply holds
        // one row of ftype 3, matching the filter that the popup test picks.
        backend.answer("djgroupon/integral/getUserIntegral.do", Backend.ok("""{"fintegral":"5000"}"""))
            .answer(journal, Backend.ok("""{"list":[{"fintegral":7,"famount":"50","ftype":3,"fremark":"商城消费","fcreattimestr":"2019-01-02 10:30"}]}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun openPointsTab(): Pair<IntegralMainActivity, View> {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralMainActivity::class.java).putExtra("state", "积分")
        val mall = Robolectric.buildActivity(IntegralMainActivity::class.java, intent).setup().get()
        // The fragment tag equals the state extra. The `!!` fails the test if the tab wasn't added
        // under that tag or has no view yet.
        val root = mall.supportFragmentManager.findFragmentByTag("积分")!!.view!!
        // The first journal load is unfiltered (type 0).
        assertEquals(0, backend.awaitRequest(journal).getInt("type"))
        // Wait until both replies are applied: the balance reads 5000 and the list holds the one
        // journal row.
        Backend.idleUntil { root.findViewById<TextView>(R.id.integralCount).text.toString() == "5000" &&
            root.findViewById<RecyclerView>(R.id.aiRecycler).adapter?.itemCount == 1 }
        return mall to root
    }

    @Test
    fun pointsTabShowsPointsAndFiltersTheJournal() {
        val (_, root) = openPointsTab()
        root.findViewById<View>(R.id.aiPopupShowLayout).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val items = menu.contentView.findViewById<LinearLayout>(R.id.addview)
        // The filter menu holds 17 entries, and the one at index 3 is the mall-consumption filter.
        assertEquals(17, items.childCount)
        items.getChildAt(3).performClick()                 // 商城消费
        val sent = backend.awaitRequest(journal)
        // Choosing a filter reloads from the first page with that filter's type.
        assertEquals(3, sent.getInt("type"))
        assertEquals(1, sent.getInt("pageNo"))
        Backend.idleUntil { root.findViewById<TextView>(R.id.aiPopupShow).text.toString() == "商城消费" }
        assertTrue(!menu.isShowing)
    }

    @Test
    fun scrollingToTheEndOfAFullPageLoadsTheNextPage() {
        val row = { i: Int -> """{"fintegral":$i,"famount":"$i","ftype":1,"fremark":"r$i","fcreattimestr":"2019-01-02 10:30"}""" }
        // Ten rows fill the first page. The next reply returns only three, so the list stops at
        // 13.
        backend.answer(journal, Backend.ok("""{"list":[${(1..10).joinToString(",") { row(it) }}]}"""))
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralMainActivity::class.java).putExtra("state", "积分")
        val mall = Robolectric.buildActivity(IntegralMainActivity::class.java, intent).setup().get()
        val rows = mall.supportFragmentManager.findFragmentByTag("积分")!!.view!!.findViewById<RecyclerView>(R.id.aiRecycler)
        Backend.idleUntil { rows.adapter?.itemCount == 10 }

        backend.answer(journal, Backend.ok("""{"list":[${(11..13).joinToString(",") { row(it) }}]}"""))
        // Recorded requests are cleared so that the awaited journal request is the one triggered
        // by scrolling.
        backend.requests.clear()
        // Under Robolectric the RecyclerView needs an explicit measure and layout before scrollBy
        // can move it. A 100000 px scroll is far past the content, so it reaches the last row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1500)
        rows.scrollBy(0, 100000)
        assertEquals(2, backend.awaitRequest(journal).getInt("pageNo"))
        // the loading row added while waiting is replaced by the page
        Backend.idleUntil { rows.adapter?.itemCount == 13 }
    }

    @Test
    fun buttonsSwitchToHomeOrOrdersAndComingBackReloads() {
        val (mall, root) = openPointsTab()
        // iConsum switches to the home tab. Idling the main looper lets the fragment transaction
        // commit before the hidden states are read.
        root.findViewById<View>(R.id.iConsum).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mall.supportFragmentManager.findFragmentByTag("积分")!!.isHidden)
        assertTrue(!mall.supportFragmentManager.findFragmentByTag("首页")!!.isHidden)

        backend.requests.clear()
        // Going back to the points tab sends a fresh journal request, so the tab reloads each time
        // it is shown again.
        mall.findViewById<View>(R.id.btn_integral).performClick()
        backend.awaitRequest(journal)
        root.findViewById<View>(R.id.lookIntegralList).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!mall.supportFragmentManager.findFragmentByTag("订单")!!.isHidden)

        mall.findViewById<View>(R.id.btn_integral).performClick()
        // aiGetIntegral leaves the mall for GroupPurchaseActivity instead of switching tabs.
        root.findViewById<View>(R.id.aiGetIntegral).performClick()
        assertEquals(GroupPurchaseActivity::class.java.name, shadowOf(mall).nextStartedActivity.component!!.className)
    }
}
