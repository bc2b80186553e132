/*
 * Tests the screen that holds four printing-device limits (minimum and maximum length and width).
 * The values are loaded from loadParameters.do and saved with setParameters.do, both keyed by the
 * fkeyarea value stored in the preferences. The open helper registers the load reply, builds the
 * screen and checks the key it sent. The first test traces numbers from the reply into the fields
 * and back out in the save request. The second walks the input rules and the save checks in order,
 * ending on the unsaved-changes dialog.
 */
package com.example.djkg.me.deviceparam

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Setting the printing device's size limits. */
@RunWith(RobolectricTestRunner::class)
class DeviceParamTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // Both requests must carry k1 as fkeyarea, so it is stored before the screen is built.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "keyarea", "k1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * The messages on this screen are read from the toast_msg view inside the toast's own layout.
     */
    private fun customToast() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.toast_msg).text.toString()

    private fun open(params: String): DeviceParamActivity {
        backend.answer("djgroupon/placeOrder/loadParameters.do", Backend.ok(params))
        val screen = Robolectric.buildActivity(DeviceParamActivity::class.java).setup().get()
        assertEquals("k1", backend.awaitRequest("djgroupon/placeOrder/loadParameters.do").getString("fkeyarea"))
        return screen
    }

    private fun field(screen: DeviceParamActivity, id: Int) = screen.findViewById<EditText>(id)

    @Test
    fun storedLimitsAreShownAndChangedOnesSaved() {
        backend.answer("djgroupon/placeOrder/setParameters.do", Backend.ok())
        // Stored values are shown without trailing zeros: 100.0 becomes 100 and 300.00 becomes
        // 300, while 50.5 keeps its one decimal.
        val screen = open("""[{"fminlength":"100.0","fmaxlength":"500","fminwidth":"50.5","fmaxwidth":"300.00"}]""")
        Backend.idleUntil { field(screen, R.id.adpEtLengthMin).text.toString() == "100" }
        assertEquals("50.5", field(screen, R.id.adpEtWidthMin).text.toString())
        assertEquals("300", field(screen, R.id.adpEtWidthMax).text.toString())

        // Only the minimum length is changed, and the other three fields are sent as they were
        // shown.
        field(screen, R.id.adpEtLengthMin).setText("120")
        screen.findViewById<View>(R.id.adpLlSave).performClick()
        val sent = backend.awaitRequest("djgroupon/placeOrder/setParameters.do")
        assertEquals("120", sent.getString("fminlength"))
        assertEquals("500", sent.getString("fmaxlength"))
        assertEquals("50.5", sent.getString("fminwidth"))
        assertEquals("300", sent.getString("fmaxwidth"))
        assertEquals("k1", sent.getString("fkeyarea"))
        Backend.idleUntil { screen.isFinishing }
        assertEquals("设置成功！！", customToast())
    }

    @Test
    fun inputIsLimitedAndCheckedAndUnsavedEditsAreAskedAbout() {
        val screen = open("[]")
        val lengthMin = field(screen, R.id.adpEtLengthMin)
        // 500.1 is above the 500 limit, so a toast reports it and the field is cleared.
        lengthMin.setText("500.1")
        assertEquals("印刷设备参数不能大于500", customToast())
        assertEquals("", lengthMin.text.toString())
        // 12.34 has two decimals and is not kept either, leaving the field empty. The 50.5 in the
        // first test shows that one decimal is accepted.
        lengthMin.setText("12.34")
        assertEquals("", lengthMin.text.toString())

        val save = screen.findViewById<View>(R.id.adpLlSave)
        lengthMin.setText("200")
        // With only one field filled in, saving stops at the incomplete-parameters message.
        save.performClick()
        assertEquals("参数未填写完整！", customToast())
        field(screen, R.id.adpEtLengthMax).setText("100")
        field(screen, R.id.adpEtWidthMin).setText("10")
        field(screen, R.id.adpEtWidthMax).setText("20")
        // A minimum length of 200 against a maximum of 100 is caught before the width pair is
        // compared.
        save.performClick()
        assertEquals("最小长度不能大于最大长度", customToast())
        field(screen, R.id.adpEtLengthMax).setText("200")
        field(screen, R.id.adpEtWidthMin).setText("30")
        save.performClick()
        assertEquals("最小宽度不能大于最大宽度", customToast())
        // A lone dot counts as not filled in, so the completeness check fires again.
        field(screen, R.id.adpEtWidthMax).setText(".")
        save.performClick()
        assertEquals("参数未填写完整！", customToast())

        // With unsaved edits, back does not finish the screen but opens a dialog asking whether to
        // save.
        screen.findViewById<View>(R.id.shlBtnBack).performClick()
        assertFalse(screen.isFinishing)
        assertEquals("是否保存修改信息？", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_msg).text.toString())
    }
}
