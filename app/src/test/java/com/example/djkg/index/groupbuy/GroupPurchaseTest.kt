/*
 * Drives the group-buy list screen and the name search screen under Robolectric against a local
 * Backend. Each test registers a canned answer per request path, builds the activity, waits with
 * awaitRequest to read the fields that were sent, then polls with Backend.idleUntil until the
 * views show the answer. Both screens draw products with the same row layout, so rows() serves
 * both lists. setUp must run before any activity is built, because the area it stores is what the
 * first list request carries as fkeyarea.
 */
package com.example.djkg.index.groupbuy

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.index.productdetail.GroupProductDetailActivity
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
import org.robolectric.shadows.ShadowToast

/** The group-buy list with its filters, the search by name (same presenter and rows). */
@RunWith(RobolectricTestRunner::class)
class GroupPurchaseTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server; it is started
     * in setUp and shut down in tearDown, so answers do not carry over between tests.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // The list request reads this area back, and the first test asserts it arrives as fkeyarea
        // "3301".
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "orderarea", "3301")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** A limited-time product on sale now (started an hour ago, ends in an hour), 300 of 1000 m² sold. */
    private fun liveProduct(): String {
        // The sale window is built around the current clock, so the product is on sale whenever
        // the test runs: it starts 3,600,000 ms before now and ends 3,600,000 ms after.
        val now = System.currentTimeMillis()
        return """{"fid":"p1","fproductname":"BC瓦纸板","systimeLong":$now,"fstarttimeLong":${now - 3600000},
            "fendtimeLong":${now + 3600000},"fisExistScheme":2,"fOpenGroup":2,"fgrouptype":1,"fmaxarea":1000,
            "fSoldNum":300.0,"fgroupprice":3.2,"funitprice":4.0}"""
    }

    /** The product rows the list shows (the XListView adds a header and a footer). */
    private fun rows(list: ListView): List<View> {
        // The list is measured and laid out by hand at 480 by 4000 px so that the adapter creates
        // child views; the tall height leaves room for every row of a short answer to become a
        // child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Keeps only the children that hold the buy button, which drops the header and footer
        // views.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.igpp_btn_tobuy) != null }
    }

    /**
     * The message is read from the custom toast view; with no toast or no custom view the test
     * fails with a null error.
     */
    private fun customToastText(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    // the list loads for the area, a live product can be bought, filters reload, an empty answer shows the empty view
    @Test
    fun listLoadsForTheAreaFiltersAndOpensAProduct() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        backend.answer("djgroupon/product/loadGrouponList.do", Backend.ok("[${liveProduct()}]"))
        backend.answer("djgroupon/shoppingCart/listCount.do", Backend.ok("""{"count":3}"""))
        val activity = Robolectric.buildActivity(GroupPurchaseActivity::class.java).setup().get()

        val first = backend.awaitRequest("djgroupon/product/loadGrouponList.do")
        assertEquals("3301", first.getString("fkeyarea"))
        // Before any filter is chosen, the request carries no fgrouptype at all.
        assertFalse(first.has("fgrouptype"))
        val list = activity.findViewById<ListView>(R.id.agpLvProduct)
        Backend.idleUntil { rows(list).isNotEmpty() }
        val row = rows(list)[0]
        assertEquals("马上抢", row.findViewById<TextView>(R.id.igpp_btn_tobuy).text.toString())
        // fSoldNum 300.0 is shown as 已抢300m², without its decimal part.
        assertEquals("已抢300m²", row.findViewById<TextView>(R.id.igpp_tv_fendAreaDecimal).text.toString())
        // The cart badge is filled from the listCount answer, a count of 3.
        Backend.idleUntil { activity.findViewById<TextView>(R.id.agpTvShopCartCountHead).text == "3" }

        row.findViewById<View>(R.id.igpp_btn_tobuy).performClick()
        val open = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GroupProductDetailActivity::class.java.name, open.intent.component!!.className)
        assertEquals("p1", (open.intent.getSerializableExtra("product") as GroupGoodBean).fid)
        // A product inside its sale window opens the detail page with canOverBooking set to true.
        assertTrue(open.intent.getBooleanExtra("canOverBooking", false))

        // 限时购 and the third flute (单C瓦) narrow the request; nothing found shows the empty view
        backend.answer("djgroupon/product/loadGrouponList.do", Backend.ok("[]"))
        activity.findViewById<View>(R.id.agpRbLimit).performClick()
        // Tapping 限时购 reloads the list straight away with fgrouptype 1.
        assertEquals(1, backend.awaitRequest("djgroupon/product/loadGrouponList.do").getInt("fgrouptype"))
        ((activity.findViewById<ViewGroup>(R.id.agpHlvGroup)).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        val flute = backend.awaitRequest("djgroupon/product/loadGrouponList.do")
        assertEquals("3", flute.getString("fflutetype"))
        // The filters combine: the flute reload still carries the fgrouptype 1 from the earlier
        // tap.
        assertEquals(1, flute.getInt("fgrouptype"))
        Backend.idleUntil { activity.findViewById<View>(R.id.agpLlNoProduct).visibility == View.VISIBLE }
        // An empty answer swaps the list for the no-product view.
        assertEquals(View.GONE, list.visibility)
    }

    // a keyword sent from the keyboard searches by name; no hit hides the list with a toast
    @Test
    fun searchSendsTheKeywordAndReportsNoHits() {
        backend.answer("djgroupon/product/loadGrouponList.do", Backend.ok("[${liveProduct()}]"))
        val activity: Activity = Robolectric.buildActivity(SearchProductActivity::class.java).setup().get()
        val search = activity.findViewById<EditText>(R.id.apsrEtSearch)
        search.setText("BC瓦")
        // Sending IME_ACTION_SEND is what starts the search in this test.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND)

        val sent = backend.awaitRequest("djgroupon/product/loadGrouponList.do")
        assertEquals("BC瓦", sent.getString("fproductname"))
        // With no flute chosen, the search still sends fflutetype as "0".
        assertEquals("0", sent.getString("fflutetype"))
        val list = activity.findViewById<ListView>(R.id.apsrLvSearch)
        Backend.idleUntil { rows(list).isNotEmpty() }
        assertEquals("BC瓦纸板", rows(list)[0].findViewById<TextView>(R.id.igpp_tv_name).text.toString())

        backend.answer("djgroupon/product/loadGrouponList.do", Backend.ok("[]"))
        search.setText("没有")
        search.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // A search with no hits hides the result list.
        Backend.idleUntil { list.visibility == View.GONE }
        // Idling the main looper lets the toast queued with the empty result appear before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未搜索到产品", customToastText())
    }
}
