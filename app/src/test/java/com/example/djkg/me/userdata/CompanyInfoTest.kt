/*
 * Tests CompanyInfoActivity, which builds one form from three replies and sends it to
 * myprofile/save.do. The replies are the profile from myprofile/info.do, the user's addresses from
 * loadUserAddress.do, and the certified user from getUserInfoFromMySQL.do. setUp registers all
 * three answers for every test; a test can register info.do again before building the screen to
 * serve a different profile. openFilled waits until both the address and the phone fields hold
 * their values from the replies, so the assertions that follow do not depend on reply timing.
 */
package com.example.djkg.me.userdata

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CompanyInfoTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // The screens read this userId from preferences when they make their requests.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "userId", "u1")
        // a profile without company, contact, phone or address: the default address and the certification fill them
        backend.answer("djgroupon/myprofile/info.do",
            Backend.ok("""{"fuserId":"u1","fsex":2,"fbirthday":"1990-01-01 00:00:00","faddress":"","fprovince":"浙江省","fcity":"温州市"}"""))
            .answer("djgroupon/address/loadUserAddress.do", Backend.ok("""[
                {"fid":"a1","fdefault":0,"fprovincename":"浙江省","fcityname":"杭州市","fareaname":"西湖区","faddressdetail":"文三路1号"},
                {"fid":"a2","fdefault":1,"fprovincename":"浙江省","fcityname":"温州市","fareaname":"鹿城区","faddressdetail":"人民路2号"}]"""))
            .answer("djgroupon/outerUser/getUserInfoFromMySQL.do",
                Backend.ok("""{"fid":"u1","fcertification":21,"fcustName":"甲公司","fphone":"13812345678"}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun openFilled(): CompanyInfoActivity {
        val screen = Robolectric.buildActivity(CompanyInfoActivity::class.java).setup().get()
        // The address field is expected to hold the entry with fdefault 1 (a2), with province,
        // city, area and detail joined and no separator. Entry a1, with fdefault 0, is not used.
        Backend.idleUntil {
            screen.findViewById<EditText>(R.id.aciEtCompAddress).text.toString() == "浙江省温州市鹿城区人民路2号" &&
                screen.findViewById<EditText>(R.id.aciEtCompPhone).text.toString() == "13812345678"
        }
        return screen
    }

    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    @Test
    fun companyInfoIsFilledFromProfileAddressAndCertificationThenSaved() {
        // The save answer's data is the JSON string OPS_SUCCESS, which leads to the success toast
        // checked below.
        backend.answer("djgroupon/myprofile/save.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = openFilled()
        // The profile has no company, so the name is taken from the certified user's fcustName.
        assertEquals("甲公司", screen.findViewById<EditText>(R.id.aciEtCompName).text.toString())
        assertEquals("女", screen.findViewById<TextView>(R.id.aciTvSex).text.toString())
        // Only the date is shown: the served 1990-01-01 00:00:00 loses its time part.
        assertEquals("1990-01-01", screen.findViewById<TextView>(R.id.aciTvBirth).text.toString())

        screen.findViewById<EditText>(R.id.aciEtCompEmail).setText("sales.dept@example.com")
        screen.findViewById<View>(R.id.adpLlSave).performClick()
        val sent = backend.awaitRequest("djgroupon/myprofile/save.do")
        assertEquals("甲公司", sent.getString("fcompanyName"))
        assertEquals("sales.dept@example.com", sent.getString("femail"))
        // The address sent is the one assembled from the default address, not the empty faddress
        // from the profile.
        assertEquals("浙江省温州市鹿城区人民路2号", sent.getString("faddress"))
        // Sex is sent as the raw number from the profile, 2, not as the label shown on screen.
        assertEquals(2, sent.getInt("fsex"))
        assertEquals("温州市", sent.getString("fcity"))
        Backend.idleUntil { screen.isFinishing }
        assertEquals("保存成功！", latestCustomToast())
    }

    @Test
    fun anUnsetSexIsShownBlankAndSavedUnset() {
        backend.answer("djgroupon/myprofile/info.do", Backend.ok("""{"fuserId":"u1","fsex":0,"faddress":"","fprovince":"浙江省","fcity":"温州市"}"""))
            .answer("djgroupon/myprofile/save.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = openFilled()
        // fsex 0 is shown as an empty label and is sent back as 0 unchanged.
        assertEquals("", screen.findViewById<TextView>(R.id.aciTvSex).text.toString())
        screen.findViewById<View>(R.id.adpLlSave).performClick()
        assertEquals(0, backend.awaitRequest("djgroupon/myprofile/save.do").getInt("fsex"))
    }

    @Test
    fun badEmailIsRefusedAndUnsavedEditsAskBeforeLeaving() {
        val screen = openFilled()
        screen.findViewById<EditText>(R.id.aciEtCompEmail).setText("not-an-email")
        screen.findViewById<View>(R.id.adpLlSave).performClick()
        // A malformed email is refused with the app's own toast, so no save request goes out.
        assertEquals("请输入正确的邮箱地址", latestCustomToast())

        // Calls the back handler directly. Because the form has unsaved edits, it opens a dialog
        // instead of finishing the screen.
        screen.backbtn(screen.findViewById(R.id.shlBtnBack))
        assertFalse(screen.isFinishing)
        // The cancel button leaves without saving, and the screen finishes.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel).performClick()   // 直接退出
        assertTrue(screen.isFinishing)
        // No save request was recorded, neither from the refused attempt nor from leaving the
        // screen.
        assertTrue(backend.requests.none { it.path.contains("myprofile/save.do") })
    }

    @Test
    fun areaIsChosenProvinceThenCityAndSaved() {
        backend.answer("djgroupon/myprofile/save.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = openFilled()
        screen.findViewById<View>(R.id.aciLlHome).performClick()
        // The area row starts a UserChooseAreaActivity for result, and choosing a province starts
        // a second chooser for cities.
        val toProvinces = shadowOf(screen).nextStartedActivityForResult
        val provinces = Robolectric.buildActivity(UserChooseAreaActivity::class.java, toProvinces.intent).setup().get()
        pick(provinces, "浙江省")
        val toCities = shadowOf(provinces).nextStartedActivityForResult
        val cities = Robolectric.buildActivity(UserChooseAreaActivity::class.java, toCities.intent).setup().get()
        pick(cities, "宁波市")
        // each level hands the pick back to the one that opened it
        shadowOf(provinces).receiveResult(toCities.intent, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
        // The province chooser receives the city pick first, so the result read from it here is
        // what reaches the form.
        shadowOf(screen).receiveResult(toProvinces.intent, shadowOf(provinces).resultCode, shadowOf(provinces).resultIntent)
        // The area label joins the province and the city with no separator.
        assertEquals("浙江省宁波市", screen.findViewById<TextView>(R.id.aciTvHome).text.toString())

        screen.findViewById<View>(R.id.adpLlSave).performClick()
        val sent = backend.awaitRequest("djgroupon/myprofile/save.do")
        // The chosen province and city replace the fprovince and fcity the profile served.
        assertEquals("浙江省", sent.getString("fprovince"))
        assertEquals("宁波市", sent.getString("fcity"))
    }

    private fun pick(chooser: UserChooseAreaActivity, name: String) {
        val list = chooser.findViewById<ListView>(R.id.aucaLvArea)
        // Finds the first adapter row whose name entry equals the given name. If no row matches,
        // first throws NoSuchElementException.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Map<*, *>)["name"] == name }
        // Passes a null view with the position as the id; the click is only routed to the list's
        // item click listener.
        list.performItemClick(null, position, position.toLong())
    }
}
