/*
 * Tests OrderDetailActivity, both when opened from a child row in MainActivity's orders tab and
 * when built directly through detail() with a ChildOrderModel extra. The status decides the action
 * button. Status 1 shows 去支付, leading to ConfirmOrderActivity. Status 5 shows the sign button.
 * Status 6 shows 再下一单, which goes through the check and good-details requests to
 * OverbookingActivity. The backend gets canned answers per path, and user id u1 is stored before
 * each test.
 */
package com.example.djkg.order.orderdetail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.main.MainActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A child order's detail page, opened from its row, and its actions (sign, reorder). */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Builds the page straight from an order object, skipping the list, for tests that only need
     * the actions.
     */
    private fun detail(order: ChildOrderModel) = Robolectric.buildActivity(OrderDetailActivity::class.java,
        Intent(app, OrderDetailActivity::class.java).putExtra("order", order)).setup().get()

    private fun text(a: OrderDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun childRowOpensItsDetailAndAnUnpaidOrderGoesToPay() {
        backend.answer("djgroupon/order/grouponOrderList.do", Backend.ok(
            """[[{"forderId":"D100","orderModels":[{"forderId":"D100","fchildorderid":"C100","fgroupgoodname":"BC瓦纸板",
                 "fstatus":1,"famountprice":12.5,"fboxmodel":"2","fseries":"A","fstavetype":"压线",
                 "fhlineformula":"[l]+[w]","fvlineformula":"[w]+[h]+[0]","fhline":"100","fvline":"200",
                 "fordertype":3,"fcusername":"","fpusername":"buyer","fconsignee":"张三","fcontactway":"138","fkeyarea":3303}]}]]"""))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("state", 1)).setup().get()
        // iocl_content is the child-row view the test clicks; it becomes visible once the list
        // answer has been drawn.
        Backend.idleUntil { main.findViewById<View>(R.id.iocl_content)?.isShown == true }
        main.findViewById<View>(R.id.iocl_content).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, opened.component!!.className)

        // The started intent is only recorded, so the detail page is built from it here.
        val a = Robolectric.buildActivity(OrderDetailActivity::class.java, opened).setup().get()
        assertEquals("待付款", text(a, R.id.aodTvStatus))
        assertEquals("需付款：¥12.5", text(a, R.id.aodTvPriceHead))
        // fboxmodel "2", fseries A and fstavetype 压线 are joined with dashes, with the box model
        // shown as 全包.
        assertEquals("全包-A-压线", text(a, R.id.aodTvProdFeatures))
        // Formula tokens become words: [l]+[w] shows 长+宽. In [w]+[h]+[0] the [0] term is dropped,
        // giving 宽+高.
        assertEquals("长+宽", text(a, R.id.aodTvHLine))
        assertEquals("宽+高", text(a, R.id.aodTvVLine))
        assertEquals("大单", text(a, R.id.aodTvOrderType))
        // fcusername is empty, so the account shown is fpusername "buyer".
        assertEquals("buyer", text(a, R.id.aodTvAccount))
        assertTrue(a.findViewById<View>(R.id.aodLlToPay).isShown)

        assertEquals("去支付", text(a, R.id.aocTvToDo))
        a.findViewById<View>(R.id.aocTvToDo).performClick()
        val pay = shadowOf(a).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, pay.component!!.className)
        // The pay page gets from 10086, the order id D100 and fkeyarea 3303 as an int extra.
        assertEquals(10086, pay.getIntExtra("from", 0))
        assertEquals("D100", pay.getStringExtra("forderid"))
        assertEquals(3303, pay.getIntExtra("orderkeyarea", 0))
    }

    @Test
    fun signingFromTheDetailMarksItReceived() {
        backend.answer("djgroupon/order/deliveryOrder.do", Backend.ok("[]"))
        val a = detail(ChildOrderModel(fchildorderid = "C100", fstatus = 5))
        a.findViewById<View>(R.id.aocTvSign).performClick()
        // Runs the main looper so the confirm dialog opened by the click is showing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("是否确认收货？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_msg).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("C100", backend.awaitRequest("djgroupon/order/deliveryOrder.do").getString("childOrderId"))
        Backend.idleUntil { text(a, R.id.aodTvStatus) == "已收货" }
        assertFalse(a.findViewById<View>(R.id.aocTvSign).isShown)
        // The success toast uses the custom view, so its text is read from toast_msg.
        assertEquals("签收成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())
    }

    @Test
    fun reorderingFromTheDetailAtAnUnchangedPriceOpensTheOrderForm() {
        // The check answer's price 3.20 equals the order's fgroupprice 3.2 as a number. No price
        // dialog appears, and the flow goes straight to loadGoodDetails.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"营销方案发生变更&3.20\""))
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok("""{"fid":"G1","fgroupprice":3.2}"""))
        val a = detail(ChildOrderModel(fchildorderid = "C100", fstatus = 6, fgroupgoodid = "G1", fmarktingplanid = "M1", fgroupprice = 3.2))
        assertEquals("再下一单", text(a, R.id.aocTvToDo))
        a.findViewById<View>(R.id.aocTvToDo).performClick()
        backend.awaitRequest("djgroupon/placeOrder/check.do")
        assertEquals("G1", backend.awaitRequest("djgroupon/product/loadGoodDetails.do").getString("fid"))
        // Peeks first so the intent stays queued for nextStartedActivity below.
        Backend.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OverbookingActivity::class.java.name, next.component!!.className)
        assertEquals(10010, next.getIntExtra("overbook", 0))
    }
}
