/*
 * Checks the approved-personal screen. After the detail reply it shows the masked name and ID and
 * the approval day. Its apply button starts the form with num 1 for the upgrade. Its again button
 * starts the form with an empty perName, but only once the confirm dialog is accepted.
 */
package com.example.djkg.me.authentication

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthenticationPersonalSuccessTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun approvedPersonalCertificationOffersUpgradeAndRedo() {
        backend.answer("djgroupon/certification/getDetailInfo.do", Backend.ok("""{
            "personCertification":{"fname":"张三","fidNumber":"33030219900101123X","fcensorTime":"2020-05-06 10:00:00","fuserId":"u1","fid":"p9"}}"""))
        val screen = Robolectric.buildActivity(AuthenticationPersonalSuccessActivity::class.java).setup().get()
        backend.awaitRequest("djgroupon/certification/getDetailInfo.do")
        // Idled until the reply is drawn. The name and the 18-character ID are masked the same way
        // as on the other result screens.
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvSuccessName).text.toString() == "姓名：张**" }
        assertEquals("身份证：3****************X", screen.findViewById<TextView>(R.id.tvSuccessIDNumber).text.toString())
        assertEquals("认证通过时间：2020-05-06", screen.findViewById<TextView>(R.id.tvSuccessPerDate).text.toString())

        screen.findViewById<View>(R.id.llImmediateApply).performClick()
        val upgrade = shadowOf(screen).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, upgrade.component!!.className)
        // num is 1 here, whereas the settings screens open the form with num 2.
        assertEquals(1, upgrade.getIntExtra("num", 0))

        screen.findViewById<View>(R.id.llImmediateAgain).performClick()
        // The redo path asks for confirmation first; the next activity is read only after btn_ok
        // is tapped.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        val redo = shadowOf(screen).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, redo.component!!.className)
        // perName is sent as an empty string rather than left out.
        assertEquals("", redo.getStringExtra("perName"))
    }
}
