package com.example.djkg.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.example.djkg.Backend
import com.example.djkg.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashCountsDownIntoMainActivityShowingTheStateTab() {
        val splash = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val next = waitForNextActivity(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // the tab that "state" names (here the cart, 2) is the one shown
        next.putExtra("state", 2)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val shown = (0..3).filter { main.supportFragmentManager.findFragmentByTag(it.toString())?.isHidden == false }
        assertEquals(listOf(2), shown)
        assertTrue(main.findViewById<android.view.View>(com.example.djkg.R.id.amTvShopCart).isSelected)
        assertFalse(main.findViewById<android.view.View>(com.example.djkg.R.id.amTvIndex).isSelected)
    }

    @Test
    fun leavingTheSplashDuringItsCountdownOpensNothingLater() {
        val controller = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val splash = controller.get()
        Backend.idleUntil { splash.findViewById<Button>(R.id.aiBtnGo).text.startsWith("跳过(") }
        splash.onBackPressed()
        controller.pause().stop().destroy()
        // the countdown would have ended after about two seconds
        val started = runCatching { waitForNextActivity(splash, 4000) }.getOrNull()
        assertNull(started)
    }

    companion object {
        /**
         * Runs the main looper until the activity starts another one: the splash's answer comes from
         * a network thread and its countdown from a timer thread, both posting to the main thread.
         */
        fun waitForNextActivity(activity: Activity, timeoutMs: Long = 20000): Intent {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                val started = shadowOf(activity).nextStartedActivity
                if (started != null) return started
                Thread.sleep(50)
            }
            throw AssertionError("nothing started within $timeoutMs ms")
        }
    }
}
