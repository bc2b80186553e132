/*
 * Checks the payment-success screen, which is fed only by Intent extras and makes no backend
 * calls. The first test passes every extra, the second leaves out the person, phone, address and
 * balance extras. Both tests then press a button and check the screen it opens. Each button leads
 * to IntegralMainActivity, and a "state" extra picks the tab to show.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.integralmall.IntegralMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralPaySuccessActivityTest {

    /**
     * The lambda runs with the new Intent as receiver, so each test only adds its own extras.
     * setup() takes the activity through create, start and resume so its views are filled before
     * the asserts.
     */
    private fun open(extras: Intent.() -> Unit): IntegralPaySuccessActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralPaySuccessActivity::class.java).apply(extras)
        return Robolectric.buildActivity(IntegralPaySuccessActivity::class.java, intent).setup().get()
    }

    private fun text(a: IntegralPaySuccessActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsWhatWasPaidAndLeadsToTheOrderTab() {
        val paid = open {
            putExtra("person", "张三"); putExtra("phone", "13812345678"); putExtra("address", "浙江省杭州市文三路1号")
            putExtra("integral", "1600积分"); putExtra("balance", "¥24.00"); putExtra("total", "¥40.00")
        }
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.llCon).visibility)
        assertEquals("张三", text(paid, R.id.apsTvPersion))
        assertEquals("浙江省杭州市文三路1号", text(paid, R.id.apsTvAddress))
        assertEquals("1600积分", text(paid, R.id.apsTvIntegralPay))
        assertEquals("¥24.00", text(paid, R.id.apsTvThirdPayMoney))
        assertEquals("¥40.00", text(paid, R.id.apsTvTotalMoney))

        // The order-detail button opens the mall's orders tab and finishes this screen, so Back
        // doesn't return here.
        paid.findViewById<View>(R.id.apsTvOrderDetail).performClick()
        val orders = shadowOf(paid).nextStartedActivity
        assertEquals(IntegralMainActivity::class.java.name, orders.component!!.className)
        assertEquals("订单", orders.getStringExtra("state"))
        assertTrue(paid.isFinishing)
    }

    @Test
    fun pickUpOrderPaidByPointsHidesTheAddressAndLeadsHome() {
        // Only points and total are passed here, with no person, phone, address or balance.
        val paid = open { putExtra("integral", "4000积分"); putExtra("total", "¥40.00") }
        // With no address extra the address block llCon is gone.
        assertEquals(View.GONE, paid.findViewById<View>(R.id.llCon).visibility)
        // The third-party amount shows ¥0.00 even though no balance extra was given.
        assertEquals("¥0.00", text(paid, R.id.apsTvThirdPayMoney))

        // The back-to-home button opens the same main activity with the home tab selected.
        paid.findViewById<View>(R.id.apsTvToOrigin).performClick()
        val home = shadowOf(paid).nextStartedActivity
        assertEquals(IntegralMainActivity::class.java.name, home.component!!.className)
        assertEquals("首页", home.getStringExtra("state"))
    }
}
