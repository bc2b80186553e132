/*
 * Drives the buttons of an order row on MainActivity's orders tab against a Backend that has a
 * canned answer per path. Each test checks both the request sent and what the screen shows
 * afterwards. Before each test the backend is started and user id u1 is stored. ordersTab then
 * builds the tab with one order D100, whose single child C100 takes the test's status fields.
 * Buttons are found by the exact text of a visible TextView, and any confirm dialog is accepted
 * before the request it triggers is read.
 */
package com.example.djkg.order.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.main.MainActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The buttons of an order row in the orders tab (全部, OrderListAdapter): cancel an unpaid order,
 * confirm receipt and reorder.
 */
@RunWith(RobolectricTestRunner::class)
class OrderListActionsTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** The orders tab showing one order D100 with one child C100 of the given child fields. */
    private fun ordersTab(child: String): MainActivity {
        // The child fields are spliced into the JSON, so fstatus decides which button the row
        // shows. In these tests 1 gives 取消订单, 5 gives 签收 and 6 gives 再下一单.
        backend.answer("djgroupon/order/grouponOrderList.do", Backend.ok(
            """[[{"forderId":"D100","ftotalPrice":10.0,"productTotalCount":1,
                 "orderModels":[{"fchildorderid":"C100","fgroupgoodname":"BC瓦纸板",$child}]}]]"""))
        // Extra state 1 is what these tests pass to open MainActivity on the orders tab. setup()
        // takes the activity through create, start, resume and visible.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("state", 1)).setup().get()
        Backend.idleUntil { shown(main, "D100") != null }
        return main
    }

    private fun shown(main: MainActivity, text: String): TextView? = find(main.window.decorView, text)

    /**
     * A view that isn't shown returns null, and so does its whole subtree, so rows in hidden pages
     * never match. The first match in child order wins.
     */
    private fun find(v: View, text: String): TextView? = when {
        !v.isShown -> null
        v is TextView -> if (v.text.toString() == text) v else null
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun confirmDialog(msg: String) {
        // Runs the pending main-looper tasks first, so a dialog opened by the click is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(msg, dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    /**
     * Reads the text from the custom toast view's toast_msg, not from the toast's own text.
     */
    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    @Test
    fun cancellingAnUnpaidOrderRemovesItsRow() {
        backend.answer("djgroupon/order/cancelOrder.do", Backend.ok("\"ok\""))
        val main = ordersTab(""""fstatus":1""")
        shown(main, "取消订单")!!.performClick()
        confirmDialog("您确认取消订单？")
        // The cancel request carries the order id D100 under the key childOrderId, not the child
        // id C100.
        assertEquals("D100", backend.awaitRequest("djgroupon/order/cancelOrder.do").getString("childOrderId"))
        Backend.idleUntil { customToast() == "取消成功" }
        Backend.idleUntil { shown(main, "D100") == null }
    }

    @Test
    fun aRefusedCancelReloadsTheTabAndShowsTheServerMessage() {
        backend.answer("djgroupon/order/cancelOrder.do", Backend.fail(110001, "订单已支付，无法取消"))
        val main = ordersTab(""""fstatus":1""")
        // Clears the initial list request. The awaitRequest for grouponOrderList below can then
        // only match the reload that follows the refusal.
        backend.requests.clear()
        shown(main, "取消订单")!!.performClick()
        confirmDialog("您确认取消订单？")
        backend.awaitRequest("djgroupon/order/cancelOrder.do")
        Backend.idleUntil { customToast() == "订单已支付，无法取消" }
        assertEquals("0", backend.awaitRequest("djgroupon/order/grouponOrderList.do").getString("orderStatus"))
    }

    @Test
    fun signingADeliveredOrderMarksItReceived() {
        backend.answer("djgroupon/order/deliveryOrder.do", Backend.ok("[]"))
        val main = ordersTab(""""fstatus":5""")
        shown(main, "签收")!!.performClick()
        confirmDialog("是否确认收货？")
        // Signing sends the child id C100, unlike cancelling, which sends the order id.
        assertEquals("C100", backend.awaitRequest("djgroupon/order/deliveryOrder.do").getString("childOrderId"))
        Backend.idleUntil { main.findViewById<TextView>(R.id.iocl_tv_status).text.toString() == "已收货" }
        assertEquals(null, shown(main, "签收"))
    }

    @Test
    fun reorderingAfterAPriceChangeOpensTheOrderFormWithTheNewPrice() {
        // The check answer is text, then &, then the current price. Here 3.5 differs from the
        // row's fgroupprice 3.2, so a price-change dialog comes before anything opens.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"营销方案发生变更&3.5\""))
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok(
            """{"fid":"G1","fproductname":"BC瓦纸板","fgroupprice":3.5,"fmktplanchangeid":"M2"}"""))
        val main = ordersTab(""""fstatus":6,"fgroupgoodid":"G1","fmarktingplanid":"M1","fgroupprice":3.2""")
        shown(main, "再下一单")!!.performClick()
        val check = backend.awaitRequest("djgroupon/placeOrder/check.do")
        assertEquals("G1", check.getString("fid"))
        // changeid is the row's fmarktingplanid, M1.
        assertEquals("M1", check.getString("changeid"))
        Backend.idleUntil { ShadowDialog.getLatestDialog() is DefaultPopupDialog }
        val msg = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_msg).text.toString()
        // The old price 3.2 comes from the row and the new price 3.5 from the check answer.
        assertEquals("该商品价格发生变化\n原价：3.2 元/m² 现价：3.5 元/m²", msg)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()

        assertEquals("G1", backend.awaitRequest("djgroupon/product/loadGoodDetails.do").getString("fid"))
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line can still take it.
        Backend.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OverbookingActivity::class.java.name, next.component!!.className)
        assertEquals(10010, next.getIntExtra("overbook", 0))
        val order = next.getSerializableExtra("order") as ChildOrderModel
        // The order handed on carries the values from loadGoodDetails. fgroupprice 3.5 and
        // fmktplanchangeid M2 replace the row's 3.2 and M1.
        assertEquals(3.5, order.fgrouprice, 0.0)
        assertEquals("M2", order.fmarktingplanid)
    }

    @Test
    fun reorderingWithACheckWithoutTextOpensTheOrderForm() {
        // A check answer with no data shows no dialog and goes straight to the good details.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok())
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok("""{"fid":"G1","fproductname":"BC瓦纸板","fgroupprice":3.2}"""))
        val main = ordersTab(""""fstatus":6,"fgroupgoodid":"G1","fmarktingplanid":"M1","fgroupprice":3.2""")
        shown(main, "再下一单")!!.performClick()
        backend.awaitRequest("djgroupon/placeOrder/check.do")
        assertEquals("G1", backend.awaitRequest("djgroupon/product/loadGoodDetails.do").getString("fid"))
        Backend.idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(OverbookingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun reorderingAnEndedOfferSaysSoldOut() {
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"营销方案结束\""))
        val main = ordersTab(""""fstatus":6,"fgroupgoodid":"G1","fmarktingplanid":"M1"""")
        shown(main, "再下一单")!!.performClick()
        backend.awaitRequest("djgroupon/placeOrder/check.do")
        Backend.idleUntil { customToast() == "该产品已抢光" }
        // The ended-offer answer stops at the toast, so no good-details request may appear.
        assertFalse(backend.requests.any { it.path.contains("loadGoodDetails") })
    }
}
