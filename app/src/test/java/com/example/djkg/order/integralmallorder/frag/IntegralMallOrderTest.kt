/*
 * Exercises the orders tab of IntegralMainActivity, opened with state "订单". A single listApp
 * answer, set in setUp, holds the one order I1 in status 3. Lookups go through find(), which skips
 * views that aren't shown, so each id resolves to the row in the visible tab. The tests cover
 * paging and status per tab, the row's fields and detail link, signing as a main account or a
 * sub-account, and buying again.
 */
package com.example.djkg.order.integralmallorder.frag

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.integralmall.integralorder.detail.IntegralMallOrderDetailActivity
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The points-mall orders tab: browse by status, sign, buy again. */
@RunWith(RobolectricTestRunner::class)
class IntegralMallOrderTest {
    private val backend = Backend()
    /**
     * The row for status 3 shows 待签收 with the sign button visible. goodId GD1 is what buy-again
     * passes on.
     */
    private val order = """{"orderId":"I1","goodId":"GD1","goodName":"纸箱","specValue":"红,L","goodPrice":20.0,"amount":2,
        "balance":15.0,"integral":500,"orderDate":"2020-01-01","status":3}"""

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        backend.answer("djintegralMall/order/listApp.do", Backend.ok("""{"appOrder":{"content":[$order]}}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun ordersTab(): IntegralMainActivity {
        val mall = Robolectric.buildActivity(IntegralMainActivity::class.java,
            Intent().putExtra("state", "订单")).setup().get()
        // Waits until the row's introduction text is visible, which means the first list answer
        // has been drawn.
        Backend.idleUntil { shown(mall, R.id.tvIntroduction) != null }
        return mall
    }

    /** The first shown view of that id (the visible tab's row). */
    private fun shown(root: IntegralMainActivity, id: Int): View? = find(root.window.decorView, id)

    private fun find(v: View, id: Int): View? = when {
        !v.isShown -> null
        v.id == id -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), id) }.firstOrNull()
        else -> null
    }

    /**
     * Casts to TextView, so the id must name a shown TextView or the cast fails.
     */
    private fun text(mall: IntegralMainActivity, id: Int) = (shown(mall, id) as TextView).text.toString()

    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    @Test
    fun allTabListsOrdersOtherTabsLoadTheirStatusAndARowOpensItsDetail() {
        val mall = ordersTab()
        val first = backend.awaitRequest("djintegralMall/order/listApp.do")
        assertEquals(0, first.getInt("status"))
        assertEquals(10, first.getInt("pageSize"))
        assertEquals("纸箱", text(mall, R.id.tvIntroduction))
        assertEquals("待签收", text(mall, R.id.tvStatus))
        // specValue "红,L" is split at the comma and each part is quoted, after 已选择 and two spaces.
        assertEquals("已选择  '红' 'L'", text(mall, R.id.tvChoosedFormats))
        assertEquals("（积分已抵扣¥5）", text(mall, R.id.tvPoints))

        // Climbs from the introduction text to the view whose parent is the ListView. That view is
        // the row itself, which performItemClick needs along with its position.
        val row = generateSequence(shown(mall, R.id.tvIntroduction)) { it.parent as? View }
            .first { it.parent is ListView }
        val list = row.parent as ListView
        list.performItemClick(row, list.getPositionForView(row), 0)
        val detail = shadowOf(mall).nextStartedActivity
        assertEquals(IntegralMallOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("I1", detail.getStringExtra("orderId"))

        // tab 待签收 (index 2) asks for status 3
        mall.findViewById<ViewPager>(R.id.tlContent).currentItem = 2
        assertEquals(3, backend.awaitRequest("djintegralMall/order/listApp.do").getInt("status"))
    }

    @Test
    fun mainAccountSignsAnOrderWhichThenShowsCompleted() {
        // User info with an empty fparentId is this test's main-account case.
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","fparentId":""}"""))
        backend.answer("djintegralMall/order/signAppOrder.do", Backend.ok("\"ok\""))
        val mall = ordersTab()
        shown(mall, R.id.tvSign)!!.performClick()
        assertEquals("I1", backend.awaitRequest("djintegralMall/order/signAppOrder.do").getString("orderId"))
        Backend.idleUntil { customToast() == "签收成功" }
        Backend.idleUntil { text(mall, R.id.tvStatus) == "已完成" }
        assertEquals(null, shown(mall, R.id.tvSign))
    }

    @Test
    fun subAccountWithoutSignPermissionIsRefused() {
        // A non-empty fparentId with permissionIds [1] is the sub-account case, which must be
        // refused before any sign request.
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do",
            Backend.ok("""{"fid":"u2","fparentId":"u1","permissionIds":[1]}"""))
        val mall = ordersTab()
        shown(mall, R.id.tvSign)!!.performClick()
        // The user info is requested first, and the refusal toast comes only after that answer.
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        Backend.idleUntil { customToast() == "您没有权限" }
        assertFalse(backend.requests.any { it.path.contains("signAppOrder") })
    }

    @Test
    fun buyAgainOpensTheGood() {
        val mall = ordersTab()
        // Buy again starts the good detail page at once, so the intent is read without waiting for
        // any backend answer.
        shown(mall, R.id.tvOrderAgain)!!.performClick()
        val next = shadowOf(mall).nextStartedActivity
        assertEquals(IntegralMallGoodDetailActivity::class.java.name, next.component!!.className)
        assertEquals("GD1", next.getStringExtra("goodId"))
    }
}
