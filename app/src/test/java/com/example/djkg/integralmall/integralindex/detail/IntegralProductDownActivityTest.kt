/*
 * Checks the off-shelf notice, which counts down three seconds on tvSecond and then returns to the
 * mall's 首页 tab with FLAG_ACTIVITY_CLEAR_TOP and finishes. The tests advance the main looper clock
 * in one-second steps. Two of them leave early, one through the go-to-list button and one through
 * back followed by destroy, and then check that nothing is started later.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.integralmall.IntegralMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntegralProductDownActivityTest {

    /**
     * The check shared by every way out: the mall activity, its 首页 state extra, and the CLEAR_TOP
     * flag.
     */
    private fun assertBackAtMallHome(started: Intent) {
        assertEquals(IntegralMainActivity::class.java.name, started.component!!.className)
        assertEquals("首页", started.getStringExtra("state"))
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun countsDownThreeSecondsThenReturnsToTheMallHome() {
        val down = Robolectric.buildActivity(IntegralProductDownActivity::class.java).setup().get()
        // One second in, the display has counted down from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("2", down.findViewById<TextView>(R.id.tvSecond).text.toString())
        // Two seconds in, nothing has started yet; the return happens only on the third tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(down).nextStartedActivity)
        assertFalse(down.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertBackAtMallHome(shadowOf(down).nextStartedActivity)
        assertTrue(down.isFinishing)
    }

    @Test
    fun goToListLeavesAtOnceAndStopsTheCountdown() {
        val down = Robolectric.buildActivity(IntegralProductDownActivity::class.java).setup().get()
        down.findViewById<View>(R.id.agpdGoToList).performClick()
        assertBackAtMallHome(shadowOf(down).nextStartedActivity)
        assertTrue(down.isFinishing)
        // Five more seconds pass without a second start, so the button must have stopped the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(down).nextStartedActivity)
    }

    @Test
    fun leavingWithBackDuringTheCountdownDoesNotReturnToTheMallHomeLater() {
        val controller = Robolectric.buildActivity(IntegralProductDownActivity::class.java).setup()
        val down = controller.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        down.onBackPressed()
        // The activity is driven all the way to destroy; the following 5 seconds must start
        // nothing.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(down).nextStartedActivity)
    }
}
