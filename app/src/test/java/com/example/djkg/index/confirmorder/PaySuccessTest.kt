/*
 * Follows a paid order from the WeChat success callback to PaySuccessActivity and back.
 * ConfirmOrderActivity is resumed for order O1 with 30 already paid. A true success intent makes
 * it poll getGrouponPayOrder, and the poll's paid answer carries the amounts the result page
 * shows. The result page is built from the captured intent. Its order-detail button opens
 * MainActivity state 1. Its back button finishes with OverbookingActivity.REQUEST, which the test
 * passes to the confirm screen by hand, so that screen finishes with the same code.
 */
package com.example.djkg.index.confirmorder

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.main.MainActivity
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

/** A confirmed payment opens PaySuccessActivity; its back closes the confirm screen too. */
@RunWith(RobolectricTestRunner::class)
class PaySuccessTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun paidOrderShowsItsResultAndBackClosesTheConfirmScreen() {
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"0"}"""))
        backend.answer("djgroupon/bankCard/list.do", Backend.ok("[]"))
        // the poll reports a paid order through a failure carrying the pay result
        backend.answer("djgroupon/grouponpay/getGrouponPayOrder.do",
            """{"success":false,"code":1,"msg":"该订单已支付","data":{"fpayType":20,"fbalance":30.0,"fthirdPay":70.0,"ftotalPrice":100.0,"totalIntegral":5}}""")
        // The result page takes the name and the joined address, fcodeprovince followed by
        // faddressdetail, from this order row.
        val order = ChildOrderModel(famountprice = 100.0, fconsignee = "张三", fcontactway = "13800000000",
            fcodeprovince = "浙江省温州市", faddressdetail = "学院路1号")
        val controller = Robolectric.buildActivity(ConfirmOrderActivity::class.java, Intent()
            .putExtra("orders", arrayListOf(order)).putExtra("from", 10086)
            .putExtra("orderkeyarea", 3303).putExtra("forderid", "O1").putExtra("balance", "30")).setup()
        val confirm = controller.get()
        // WeChat reports success (WXPayEntryActivity -> onNewIntent): the app polls the server
        controller.newIntent(Intent().putExtra("success", true))
        assertEquals("O1", backend.awaitRequest("djgroupon/grouponpay/getGrouponPayOrder.do").getString("forderId"))
        // The result page is started for a result, so its back code can come back to the confirm
        // screen.
        Backend.idleUntil { shadowOf(confirm).peekNextStartedActivityForResult() != null }
        val started = shadowOf(confirm).nextStartedActivityForResult
        assertEquals(PaySuccessActivity::class.java.name, started.intent.component!!.className)

        val success = Robolectric.buildActivity(PaySuccessActivity::class.java, started.intent).setup().get()
        fun text(id: Int) = success.findViewById<TextView>(id).text.toString()
        assertEquals("5", text(R.id.apsTvIntegral))
        assertEquals("张三", text(R.id.apsTvPersion))
        assertEquals("浙江省温州市学院路1号", text(R.id.apsTvAddress))
        assertEquals("支付宝支付", text(R.id.apsTvThirdPayWay))
        assertEquals("¥30.0", text(R.id.apsTvBalencePay))
        assertEquals("¥70.0", text(R.id.apsTvThirdPayMoney))
        assertEquals("¥100.0", text(R.id.apsTvTotalMoney))

        success.findViewById<View>(R.id.apsTvOrderDetail).performClick()
        val orders = shadowOf(success).nextStartedActivity
        assertEquals(MainActivity::class.java.name, orders.component!!.className)
        // The order-detail button leads to the same MainActivity state 1 as a failed payment does.
        assertEquals(1, orders.getIntExtra("state", -1))

        success.findViewById<View>(R.id.shlBtnBack).performClick()
        assertTrue(success.isFinishing)
        assertEquals(OverbookingActivity.REQUEST, shadowOf(success).resultCode)
        // Delivers the result page's code to the confirm screen with no data intent.
        shadowOf(confirm).receiveResult(started.intent, OverbookingActivity.REQUEST, null)
        // The confirm screen finishes and passes REQUEST on as its own result code.
        assertTrue(confirm.isFinishing)
        assertEquals(OverbookingActivity.REQUEST, shadowOf(confirm).resultCode)
    }
}
