/*
 * Checks the approved-enterprise screen. It fetches the certification detail from the Backend and
 * shows the company record with the registration number and representative masked and the approval
 * time cut to the day. Its reset button opens the certification form for editing. The second half
 * builds that form from the started intent and checks that it hides the personal tab, shows the
 * registration number and requests the photo of record c7.
 */
package com.example.djkg.me.authentication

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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationEnterpriseSuccessTest {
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
    fun approvedEnterpriseCertificationShowsMaskedAndReopensForEditingOnly() {
        backend.answer("djgroupon/certification/getDetailInfo.do", Backend.ok("""{"companyCertification":{
            "fcompanyName":"甲公司","fregistrationNumber":"330300000012345","frepresentative":"李四","ftype":1,
            "fuserId":"u1","fid":"c7","fcensorTime":"2020-05-06 10:00:00.0"}}"""))
        val screen = Robolectric.buildActivity(AuthenticationEnterpriseSuccessActivity::class.java).setup().get()
        backend.awaitRequest("djgroupon/certification/getDetailInfo.do")
        // The detail arrives asynchronously, so the looper is idled until the name is drawn before
        // the other fields are read.
        Backend.idleUntil { screen.findViewById<TextView>(R.id.tvSuccessEnterpriseName).text.toString() == "企业名称：甲公司" }
        // Masking keeps the first and last character: the 15-character number becomes 3, thirteen
        // stars, 5.
        assertEquals("注册号/社会统一信用代码：3*************5", screen.findViewById<TextView>(R.id.tvSuccessRegistration).text.toString())
        // The name keeps its first character followed by two stars: 李四 becomes 李**.
        assertEquals("法人代表：李**", screen.findViewById<TextView>(R.id.tvSuccessRepresenter).text.toString())
        // Only the date part of fcensorTime is shown; the time of day and the trailing .0 are
        // dropped.
        assertEquals("认证通过时间：2020-05-06", screen.findViewById<TextView>(R.id.tvSuccessTime).text.toString())

        screen.findViewById<View>(R.id.btnResetUp).performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, edit.component!!.className)

        // the form opens on the enterprise tab only, filled, and asks for the licence photo
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java, edit).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, form.findViewById<View>(R.id.btnPersonal).visibility)
        val fields = form.supportFragmentManager.findFragmentById(R.id.content)!!.view!!
        assertEquals("330300000012345", fields.findViewById<EditText>(R.id.etRegistrationNumber).text.toString())
        val pics = backend.awaitRequest("djgroupon/certification/getUrlByRelativeId.do")
        // One photo type, 12, is requested for relativeId c7, the fid from the detail reply.
        assertEquals("[12]", pics.getJSONArray("types").toString())
        assertEquals("c7", pics.getString("relativeId"))
    }
}
