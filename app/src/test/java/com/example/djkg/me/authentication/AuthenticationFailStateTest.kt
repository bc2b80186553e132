/*
 * Covers the rejected personal certification screen and its way back into the form. The screen,
 * opened with hehe 1, fetches the detail and shows the reject reason and the masked name. Tapping
 * apply again starts AuthenticationActivity carrying the previous name and the record fid.
 * Building the form from that intent then shows the earlier ID number and makes the form request
 * the photos of record p9.
 */
package com.example.djkg.me.authentication

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationFailStateTest {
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
    fun failedPersonalCertificationShowsTheReasonAndReopensTheFormPrefilled() {
        // The reply holds a personal record only; companyCertification is null.
        backend.answer("djgroupon/certification/getDetailInfo.do", Backend.ok("""{
            "personCertification":{"fname":"张三","fidNumber":"33030219900101123X","frejectReason":"照片不清晰","fuserId":"u1","fid":"p9"},
            "companyCertification":null}"""))
        val intent = Intent(RuntimeEnvironment.application, AuthenticationFailStateActivity::class.java).putExtra("hehe", 1)
        val screen = Robolectric.buildActivity(AuthenticationFailStateActivity::class.java, intent).setup().get()
        backend.awaitRequest("djgroupon/certification/getDetailInfo.do")
        // frejectReason is shown as given. Idling waits for it before the name is read.
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvFailMsg).text.toString() == "照片不清晰" }
        // 张三 shows as 张**: the first character is kept, then two stars follow.
        assertEquals("姓名：张**", screen.findViewById<TextView>(R.id.tvFailName).text.toString())

        screen.findViewById<View>(R.id.llImmediateApply).performClick()
        val again = shadowOf(screen).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, again.component!!.className)
        assertEquals("张三", again.getStringExtra("perName"))
        // id carries the record's fid p9, which the form later sends as relativeId.
        assertEquals("p9", again.getStringExtra("id"))

        // the form opens on the personal tab, filled, and asks for the photos sent before
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java, again).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fields = form.supportFragmentManager.findFragmentById(R.id.content)!!.view!!
        assertEquals("33030219900101123X", fields.findViewById<EditText>(R.id.etIDCardNum).text.toString())
        val pics = backend.awaitRequest("djgroupon/certification/getUrlByRelativeId.do")
        // Both personal photo types, 10 and 11, are asked for in one request.
        assertEquals("[10,11]", pics.getJSONArray("types").toString())
        assertEquals("p9", pics.getString("relativeId"))
    }
}
