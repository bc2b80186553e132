/*
 * Tests AddressNewActivity, where an address is entered and saved. A place chosen on
 * MapSearchAddressActivity fills the area and the location fields sent with the save. Consignee
 * and phone are validated before any request is made. A failed save keeps the screen open with a
 * toast. An address passed in with the integral extra opens for editing and is updated through
 * djintegralMall rather than djgroupon.
 */
package com.example.djkg.me.address

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddressNewTest {
    private val backend = Backend()
    private val ctx = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
        // Stored as a string; the new-address save sends it unchanged as fkeyarea.
        SharedPreferencesManager.getInstance().putData(ctx, "user", "keyarea", "330300")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    @Test
    fun newAddressWithAMapPlaceIsSavedAndReturned() {
        backend.answer("djgroupon/address/addressSave.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = Robolectric.buildActivity(AddressNewActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.aanLlMapChoose).performClick()
        val map = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MapSearchAddressActivity::class.java.name, map.intent.component!!.className)
        // The place returns in the address extra, and its province, city and area are joined
        // without separators for display.
        val place = AddressBean(fprovincename = "浙江省", fcityname = "温州市", fareaname = "鹿城区",
            faddressdetail = "人民路2号", flnglat = "120.65,28.01")
        // Delivers result code 1 with the place, as the map screen would after a choice.
        shadowOf(screen).receiveResult(map.intent, 1, Intent().putExtra("address", place))
        assertEquals("浙江省温州市鹿城区", screen.findViewById<TextView>(R.id.aanTvArea).text.toString())

        screen.findViewById<EditText>(R.id.aanEtName).setText("张三")
        screen.findViewById<EditText>(R.id.aanEtPhone).setText("13812345678")
        // Checking the switch sends fdefault 1.
        screen.findViewById<Switch>(R.id.aanSwDefault).isChecked = true
        screen.findViewById<View>(R.id.aanBtnSave).performClick()
        val sent = backend.awaitRequest("djgroupon/address/addressSave.do")
        assertEquals("张三", sent.getString("fconsignee"))
        assertEquals("人民路2号", sent.getString("faddressdetail"))
        assertEquals("120.65,28.01", sent.getString("flnglat"))
        assertEquals(1, sent.getInt("fdefault"))
        assertEquals("330300", sent.getString("fkeyarea"))
        Backend.idleUntil { screen.isFinishing }
        // A successful save closes the screen with result 1.
        assertEquals(1, shadowOf(screen).resultCode)
        assertEquals("保存成功", latestCustomToast())
    }

    @Test
    fun consigneeAndPhoneAreCheckedAndAFullListIsReported() {
        backend.answer("djgroupon/address/addressSave.do", Backend.fail(500, "full"))
        val screen = Robolectric.buildActivity(AddressNewActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.aanEtName)
        val phone = screen.findViewById<EditText>(R.id.aanEtPhone)
        val save = screen.findViewById<View>(R.id.aanBtnSave)
        // A space is not a Chinese character, letter or digit, so typing it clears the field with
        // a toast.
        name.setText("张 三")
        assertEquals("只能输入汉字,英文，数字", latestCustomToast())
        assertEquals("", name.text.toString())
        // Save checks in order: empty consignee, empty phone, then phone format. Ten digits fail
        // the format check.
        save.performClick()
        assertEquals("请填写收货人", latestCustomToast())
        name.setText("张三")
        save.performClick()
        assertEquals("请填写手机号", latestCustomToast())
        phone.setText("1381234567")
        save.performClick()
        assertEquals("输入手机号格式错误", latestCustomToast())

        // Eleven digits pass, so the save is sent, and the failure answer yields the "failed or
        // over 20 addresses" toast.
        phone.setText("13812345678")
        save.performClick()
        backend.awaitRequest("djgroupon/address/addressSave.do")
        Backend.idleUntil { latestCustomToast() == "保存失败或地址超过20条" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun editingAMallAddressUpdatesItThroughTheMall() {
        backend.answer("djintegralMall/address/addressUpdate.do", Backend.ok("\"OPS_SUCCESS\""))
        val old = AddressBean(fid = "a1", fconsignee = "张三", fcontactway = "13812345678", fdefault = 1,
            fprovincename = "浙江省", fcityname = "温州市", fareaname = "鹿城区", faddressdetail = "人民路2号")
        // The address extra opens the screen for editing with its fields filled, and the integral
        // extra sends the update to the mall endpoint.
        val intent = Intent(ctx, AddressNewActivity::class.java).putExtra("address", old).putExtra("integral", "integral")
        val screen = Robolectric.buildActivity(AddressNewActivity::class.java, intent).setup().get()
        assertEquals("修改地址", screen.findViewById<TextView>(R.id.shlTvTitle).text.toString())
        assertTrue(screen.findViewById<Switch>(R.id.aanSwDefault).isChecked)

        screen.findViewById<EditText>(R.id.aanEtPhone).setText("13987654321")
        screen.findViewById<View>(R.id.aanBtnSave).performClick()
        val sent = backend.awaitRequest("djintegralMall/address/addressUpdate.do")
        // The update carries the existing fid, the edited phone and unchanged fields such as
        // faddressdetail.
        assertEquals("a1", sent.getString("fid"))
        assertEquals("13987654321", sent.getString("fcontactway"))
        assertEquals("人民路2号", sent.getString("faddressdetail"))
        Backend.idleUntil { screen.isFinishing }
        assertEquals(1, shadowOf(screen).resultCode)
    }
}
