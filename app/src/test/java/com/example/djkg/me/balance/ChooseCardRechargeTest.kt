/*
 * Drives the card recharge screen against a stubbed backend that answers each endpoint path with a
 * canned body. The flow is: the card list loads, a card is picked, the order is created, the SMS
 * code is typed on the on-screen keypad, and the deduction and the order check follow before the
 * screen closes back to the balance. Each step waits on a request or a UI state first, because
 * replies are handled asynchronously. The second test shows that pressing Next with no card picked
 * sends no order and only shows a toast.
 */
package com.example.djkg.me.balance

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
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
import org.robolectric.shadows.ShadowToast

/** Recharging the balance by a bound bank card (quick pay with an SMS code). */
@RunWith(RobolectricTestRunner::class)
class ChooseCardRechargeTest {
    /**
     * Each test instance gets its own backend: setUp starts it and tearDown shuts it down, so one
     * test's canned replies don't reach the next.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // The screens read the user id from the shared preferences, so it is stored before any
        // activity is built.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun pickACardConfirmTheSmsCodeAndReturnToTheBalance() {
        // Replies are registered before the activity is built because the card list is requested
        // as soon as the screen starts. save.do returns check code vc1 and order o1, and the
        // deduction request must echo both back.
        backend.answer("djgroupon/bankCard/list.do",
                Backend.ok("""[{"fbindId":"b1","fphone":"13812345678","fbankName":"招商银行","ftailCardId":"1234"}]"""))
                .answer("djgroupon/balance/save.do", Backend.ok("""{"result":"vc1","payOrder":{"orderNumber":"o1"}}"""))
                .answer("djgroupon/bankCard/payBankDeductions.do", Backend.ok())
                .answer("djgroupon/balance/checkPayOrder.do", Backend.ok())
        val screen = Robolectric.buildActivity(ChooseCardActivity::class.java,
                Intent().putExtra("payAmount", "100")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.accRecycler)
        // The adapter fills only after the reply arrives. Measure and layout are then needed so
        // the RecyclerView creates the child rows clicked below.
        Backend.idleUntil { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("招商银行(1234)", list.getChildAt(0).findViewById<TextView>(R.id.ccliName).text.toString())
        list.getChildAt(0).findViewById<View>(R.id.ccliIsClick).performClick()
        screen.findViewById<View>(R.id.accNext).performClick()

        val order = backend.awaitRequest("djgroupon/balance/save.do")
        assertEquals("BANK", order.getString("serviceProvider"))
        assertEquals("b1", order.getString("bankCardBindId"))
        assertEquals("100", order.getString("payAmount"))
        Backend.idleUntil { screen.findViewById<View>(R.id.acoLLBankCodeLayout).visibility == View.VISIBLE }
        // The card's phone 13812345678 is shown with its middle four digits masked.
        assertEquals("138****5678", screen.findViewById<TextView>(R.id.bccPhone).text.toString())

        screen.findViewById<View>(R.id.key_1).performClick()
        screen.findViewById<View>(R.id.acoBankCodeFinished).performClick()
        // A single digit is not a complete code, so confirming is refused with a toast and no
        // deduction is sent.
        assertEquals("请输入完整的验证码", ShadowToast.getTextOfLatestToast())
        // With key_1 already pressed, this adds 2 through 5 and then key_10. The 123450 asserted
        // below shows that key_10 types 0.
        for (key in listOf(R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_10)) screen.findViewById<View>(key).performClick()
        screen.findViewById<View>(R.id.acoBankCodeFinished).performClick()

        val pay = backend.awaitRequest("djgroupon/bankCard/payBankDeductions.do")
        assertEquals("o1", pay.getString("orderNumber"))
        assertEquals("vc1", pay.getString("verifyCheckCode"))
        assertEquals("123450", pay.getString("verifyCode"))
        assertEquals("o1", backend.awaitRequest("djgroupon/balance/checkPayOrder.do").getString("orderNumber"))
        // The success toast and the return to the balance come after the order check, so the test
        // waits for the screen to finish first.
        Backend.idleUntil { screen.isFinishing }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MyBalanceActivity::class.java.name, next.component!!.className)
        // Only the CLEAR_TOP bit is compared, so other flags on the intent don't affect the
        // result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    @Test
    fun noCardChosenSendsNothing() {
        backend.answer("djgroupon/bankCard/list.do", Backend.ok("[]"))
        val screen = Robolectric.buildActivity(ChooseCardActivity::class.java,
                Intent().putExtra("payAmount", "100")).setup().get()
        // Waiting for the list request makes sure the empty list was asked for before Next is
        // pressed.
        backend.awaitRequest("djgroupon/bankCard/list.do")
        screen.findViewById<View>(R.id.accNext).performClick()
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast())
    }
}
