/*
 * Drives the balance recharge screen, opened with tvMoney 12.00, against the local Backend with u1
 * stored as the user id. Choosing Alipay makes the screen send a save.do order for the typed
 * amount; the reply is a failure here, so the test checks only the request. The amount, the pay
 * type and whether WeChat is installed are checked before anything is sent. A new intent, as on
 * return from WeChat Pay, makes the screen check the order and finish with RESULT_OK on success.
 */
package com.example.djkg.me.balance

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.example.djkg.Backend
import com.example.djkg.R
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
import org.robolectric.shadows.ShadowToast

/** Recharging the balance by Alipay / WeChat Pay (up to the hand-over to the pay SDK, and the order check after it). */
@RunWith(RobolectricTestRunner::class)
class BalanceRechargeTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Returns the controller, not the activity, so a test can deliver a new intent later.
     */
    private fun open() = Robolectric.buildActivity(BalanceRechargeActivity::class.java,
            Intent().putExtra("tvMoney", "12.00")).setup()

    @Test
    fun alipayRechargeAsksTheServerForAnOrderOfTheAmount() {
        // The reply fails, so only the order request sent is checked.
        backend.answer("djgroupon/balance/save.do", Backend.fail(1, "下单失败"))
        val screen = open().get()
        screen.findViewById<EditText>(R.id.rechargePirce).setText("100")
        screen.findViewById<View>(R.id.llAliPay).performClick()
        screen.findViewById<View>(R.id.abrNext).performClick()

        val sent = backend.awaitRequest("djgroupon/balance/save.do")
        assertEquals("u1", sent.getString("payerId"))
        assertEquals("ALI", sent.getString("serviceProvider"))
        assertEquals("SDK", sent.getString("serviceProviderType"))
        // The amount is sent as the typed text 100, not reformatted.
        assertEquals("100", sent.getString("payAmount"))
    }

    @Test
    fun amountAndPayTypeAreCheckedBeforeAnyRequest() {
        val screen = open().get()
        val amount = screen.findViewById<EditText>(R.id.rechargePirce)
        val next = screen.findViewById<View>(R.id.abrNext)
        next.performClick()
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast())
        // Values below 10, above 50000 and the decimal 10.5 all get the range message. The bad
        // value labels a failing assertion.
        for (bad in listOf("9", "50001", "10.5")) {
            amount.setText(bad)
            next.performClick()
            assertEquals(bad, "充值金额10-50000", ShadowToast.getTextOfLatestToast())
        }
        // 50000 is inside the range, so the next check, the pay type, is reached.
        amount.setText("50000")
        next.performClick()
        assertEquals("请选择支付类型", ShadowToast.getTextOfLatestToast())
        // no WeChat on this device
        screen.findViewById<View>(R.id.llWinxinPay).performClick()
        next.performClick()
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast())
        // None of these refusals queued a request.
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun returnFromWeChatPayChecksTheOrderAndReportsSuccess() {
        backend.answer("djgroupon/balance/checkPayOrder.do", Backend.ok())
        val controller = open()
        // Delivering a new intent, as when WeChat Pay returns to the app, makes the screen send
        // checkPayOrder for WX.
        controller.newIntent(Intent())

        val sent = backend.awaitRequest("djgroupon/balance/checkPayOrder.do")
        assertEquals("WX", sent.getString("serviceProvider"))
        val screen = controller.get()
        // The order check is answered asynchronously, so the looper is idled until the screen
        // finishes before the toast and result are read.
        Backend.idleUntil { screen.isFinishing }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
