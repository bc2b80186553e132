/*
 * Checks the under-review screen opened with tag 5. It shows the heading for a personal
 * re-certification under review and shows the personal panel only. That panel is filled from the
 * previously approved record rather than from the pending one.
 */
package com.example.djkg.me.authentication

import android.content.Intent
import android.view.View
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
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthenticationIngStateTest {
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
    fun personalRecertificationUnderReviewShowsTheApprovedRecordMasked() {
        backend.answer("djgroupon/certification/getDetailInfo.do", Backend.ok("""{
            "personCertification":{"fname":"王五","fidNumber":"330302199001011234","fcensorTime":"2021-01-01 00:00:00"},
            "personCertificationSuccess":{"fname":"张三丰","fidNumber":"33030219900101123X","fcensorTime":"2020-05-06 10:00:00"},
            "companyCertificationSuccess":null}"""))
        val intent = Intent(RuntimeEnvironment.application, AuthenticationIngStateActivity::class.java).putExtra("tag", 5)
        val screen = Robolectric.buildActivity(AuthenticationIngStateActivity::class.java, intent).setup().get()
        backend.awaitRequest("djgroupon/certification/getDetailInfo.do")
        // The masked name comes from personCertificationSuccess, 张三丰 to 张**, not from the pending
        // record's 王五.
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvIngName).text.toString() == "姓名：张**" }

        assertEquals("个人重新认证审核中", screen.findViewById<TextView>(R.id.tvTag).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlPersonMsg).visibility)
        // The enterprise panel stays hidden when companyCertificationSuccess is null.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlEnterpriseMsg).visibility)
        // The 18-character ID keeps its first and last character with sixteen stars between them.
        assertEquals("身份证：3****************X", screen.findViewById<TextView>(R.id.tvIngIDNumber).text.toString())
        // The date comes from the approved record's censor time, not from the pending record's.
        assertEquals("认证通过时间：2020-05-06", screen.findViewById<TextView>(R.id.tvIngPerTime).text.toString())
    }
}
