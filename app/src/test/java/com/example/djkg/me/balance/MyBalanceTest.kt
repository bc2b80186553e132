/*
 * Checks that the balance screen shows the amount and card count from getBalance.do. It also
 * checks that the screen opens the card and recharge screens for a result, and fetches the balance
 * again when the recharge screen returns RESULT_OK. The reply 1234.5 is shown with two decimals as
 * 1234.50, and that same text is passed to the recharge screen as the tvMoney extra.
 */
package com.example.djkg.me.balance

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.me.integral.BankCardActivity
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

@RunWith(RobolectricTestRunner::class)
class MyBalanceTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // The balance request depends on the stored user id, so it is written before the activity
        // is built.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun balanceAndCardCountAreShownAndReloadAfterARecharge() {
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"1234.5","bankCardCount":"2"}"""))
        val screen = Robolectric.buildActivity(MyBalanceActivity::class.java).setup().get()
        backend.awaitRequest("djgroupon/balance/getBalance.do")
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvBalance).text.toString() == "1234.50" }
        assertEquals("2", screen.findViewById<TextView>(R.id.tvCardNum).text.toString())

        screen.findViewById<View>(R.id.llBalanceCard).performClick()
        // Both rows start their screens for a result, and each nextStartedActivityForResult call
        // takes the next started intent in turn.
        assertEquals(BankCardActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)
        screen.findViewById<View>(R.id.llBalanceRecharge).performClick()
        val recharge = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BalanceRechargeActivity::class.java.name, recharge.intent.component!!.className)
        assertEquals("1234.50", recharge.intent.getStringExtra("tvMoney"))

        // The new reply is registered before the result is delivered, so the reload triggered by
        // RESULT_OK receives 1334.5.
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"1334.5","bankCardCount":"2"}"""))
        shadowOf(screen).receiveResult(recharge.intent, Activity.RESULT_OK, null)
        backend.awaitRequest("djgroupon/balance/getBalance.do")
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvBalance).text.toString() == "1334.50" }
    }
}
