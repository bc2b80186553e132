/*
 * Tests the cart tab of MainActivity against a shoppingCart list answer built from item(), which
 * derives each good id and plan id from the fid (c3 gives gc3 and mc3). openCart must run first.
 * It sets the list answer, builds main and waits until the expected number of rows are laid out.
 * Rows follow item order, and the first row of an area carries that area's header and group
 * checkbox. Deletes and edits confirm through a DefaultPopupDialog that popup() locates.
 */
package com.example.djkg.shopcart.fragment

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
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

/** The cart tab (ShopCartFragment in MainActivity, state 2): select, delete, edit, check out. */
@RunWith(RobolectricTestRunner::class)
class ShopCartTest {
    private val backend = Backend()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Every item has famount 10 and famountPiece 10; only the price, area, box model and
     * horizontal line vary.
     */
    private fun item(fid: String, price: Double, area: Double, boxModel: String = "", hLine: String = "") =
        """{"fid":"$fid","fgroupGoodId":"g$fid","fmarketingPlanId":"m$fid","fgroupGoodName":"纸板$fid","famountPrice":$price,"fproductArea":$area,"famount":10,"famountPiece":10,"fhFormula":"30.0","fvFormula":"5.0","fboxModel":"$boxModel","fhLine":"$hLine"}"""

    /** Two area groups: 杭州市 with c1 and c2, 温州市 with c3. */
    private val cart = Backend.ok("""[{"fareaName":"杭州市","fareaCode":"3301","fgoods":[${item("c1", 100.0, 30.0)},${item("c2", 50.5, 10.25)}]},
        {"fareaName":"温州市","fareaCode":"3303","fgoods":[${item("c3", 20.0, 5.0)}]}]""")

    private fun openCart(list: String = cart, count: Int = 3) {
        backend.answer("djgroupon/shoppingCart/list.do", list)
        main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("state", 2)).setup().get()
        // Waits on the laid-out row count, so no step reads the list before its rows exist.
        Backend.idleUntil { rows().size == count }
    }

    /** The laid-out rows of the cart list, in order. */
    private fun rows(): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.my_recycler_view)
        // A RecyclerView binds view holders only during layout, so the list is measured and laid
        // out by hand at 480 by 8000 pixels. The tall height lets every row of these small carts
        // be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 8000)
        // Positions without a bound holder are dropped, so the result size is the number of rows
        // actually laid out.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Takes the last DefaultPopupDialog still showing, skipping dialogs already dismissed by
     * earlier deletes.
     */
    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is DefaultPopupDialog && it.isShowing }

    // a group's checkbox checks its items and locks the other group; checkout takes the checked items
    @Test
    fun checkedGroupIsTotalledAndCheckedOut() {
        openCart()
        main.findViewById<View>(R.id.fsBtn).performClick()
        // Running the main looper lets the empty-selection toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择一条记录", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())

        assertEquals("杭州市", rows()[0].findViewById<TextView>(R.id.fareaName).text.toString())
        // Checking the 杭州市 group checks c1 and c2. That gives 100.0 + 50.5 = ¥150.50 and 30.0 +
        // 10.25 = 40.25㎡, and the button counts 2.
        rows()[0].findViewById<View>(R.id.sihCheckbox).performClick()
        assertEquals("合计:¥150.50", text(R.id.fsPrices))
        assertEquals("面积:40.25㎡", text(R.id.fsAreas))
        assertEquals("去结算（2）", text(R.id.fsBtn))
        // the 温州市 item can't join a selection in another area
        assertFalse(rows()[2].findViewById<View>(R.id.siCheckbox).isClickable)
        // unchecking one item takes it out of the totals
        rows()[1].findViewById<View>(R.id.siCheckbox).performClick()
        // With c2 unchecked only c1 remains, giving a count of 1 and ¥100.00.
        assertEquals("去结算（1）", text(R.id.fsBtn))
        assertEquals("合计:¥100.00", text(R.id.fsPrices))

        main.findViewById<View>(R.id.fsBtn).performClick()
        val open = shadowOf(main).nextStartedActivityForResult
        assertEquals(ConfirmOrderActivity::class.java.name, open.intent.component!!.className)
        val orders = open.intent.getSerializableExtra("orders") as ArrayList<*>
        assertEquals(listOf("c1"), orders.map { (it as ChildOrderModel).fid })
        // The cart's fgroupGoodId gc1 ends up in the order model's fgroupgoodid.
        assertEquals("gc1", (orders[0] as ChildOrderModel).fgroupgoodid)
    }

    // delete asks first, sends the id, and the last row leaves the empty cart with its 去逛逛 button
    @Test
    fun deletedItemsLeaveTheCartAndAnEmptyCartShowsTheEmptyView() {
        backend.answer("djgroupon/shoppingCart/delete.do", Backend.ok())
        openCart()
        // Row 1 is c2, so its id is the first entry of the fids array sent to delete.do.
        rows()[1].findViewById<View>(R.id.tv_delete).performClick()
        assertEquals("是否删除", popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString())
        popup()!!.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("c2", backend.awaitRequest("djgroupon/shoppingCart/delete.do").getJSONArray("fids").getString(0))
        Backend.idleUntil { rows().size == 2 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("纸板c1", "纸板c3"), rows().map { it.findViewById<TextView>(R.id.productName).text.toString() })

        // Each round deletes the last remaining row, c3 and then c1. It waits for the count to
        // drop to n before the next click, so each popup found is the new one.
        for (n in 1 downTo 0) {
            rows()[n].findViewById<View>(R.id.tv_delete).performClick()
            popup()!!.findViewById<View>(R.id.btn_ok).performClick()
            Backend.idleUntil { rows().size == n }
        }
        // With no rows left, the empty view fsLl shows and the cart body fsRl is gone.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fsLl).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fsRl).visibility)
        main.findViewById<View>(R.id.fsBtnOverbook).performClick()
        assertEquals(GroupPurchaseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // rows that move up into a deleted row of another box model show their own crease lines when expanded
    @Test
    fun rowsMovedUpByADeleteShowTheirCreaseLinesWhenExpanded() {
        backend.answer("djgroupon/shoppingCart/delete.do", Backend.ok())
        openCart(Backend.ok("""[{"fareaName":"杭州市","fareaCode":"3301","fgoods":[${item("c1", 100.0, 30.0)},
            ${item("c2", 50.5, 10.25, "0", "300+200")},${item("c3", 20.0, 5.0, "1", "400+250")}]}]"""))
        // Deleting c1 moves c2 (box model "0") and c3 (box model "1") up into rows 0 and 1.
        rows()[0].findViewById<View>(R.id.tv_delete).performClick()
        popup()!!.findViewById<View>(R.id.btn_ok).performClick()
        Backend.idleUntil { rows().size == 2 }
        // After shlBtnAdd expands the rows, each row's horizontal text must show its own fhLine.
        main.findViewById<View>(R.id.shlBtnAdd).performClick()
        val lines = rows().map { it.findViewById<TextView>(R.id.horizontal) }
        // A hidden view maps to a marker, so a hidden line fails the comparison instead of being
        // dropped.
        assertEquals(listOf("300+200", "400+250"), lines.map { if (it.isShown) it.text.toString() else "(hidden)" })
    }

    // editing an item checks the product first; a product still on sale opens the order screen on the item
    @Test
    fun editedItemIsCheckedThenOpenedInTheOrderScreen() {
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"\""))
        openCart()
        rows()[2].findViewById<View>(R.id.tv_updata).performClick()
        val sent = backend.awaitRequest("djgroupon/placeOrder/check.do")
        assertEquals("gc3", sent.getString("fid"))
        assertEquals("mc3", sent.getString("changeid"))
        // The order screen opens only after the check answer, so the test waits, peeking to keep
        // the request for the next line.
        Backend.idleUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val open = shadowOf(main).nextStartedActivityForResult
        assertEquals(OverbookingActivity::class.java.name, open.intent.component!!.className)
        assertEquals("c3", (open.intent.getSerializableExtra("order") as ChildOrderModel).fid)
    }

    // a product no longer on sale offers to delete the item, and deletes nothing unless confirmed
    @Test
    fun editOfAnEndedProductOffersToDeleteIt() {
        // A failed check carrying 营销方案结束 is the ended-product case, which offers deletion.
        backend.answer("djgroupon/placeOrder/check.do", Backend.fail(1, "营销方案结束"))
        openCart()
        rows()[0].findViewById<View>(R.id.tv_updata).performClick()
        Backend.idleUntil { popup() != null }
        assertEquals("是否删除", popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString())
        // Runs pending tasks without pressing ok, so a delete request sent without confirmation
        // would be caught by the check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(backend.requests.any { it.path!!.contains("shoppingCart/delete.do") })
    }
}
