/*
 * Checks AddressChooseActivity as the order confirmation opens it, with the order's keyarea 330300
 * and the current address a1. setUp answers two addresses: a1 in city 330300 and the default a2 in
 * 330100. The list shows the default first, marks addresses outside the order's city as
 * unavailable, and starts with the current choice checked. Choosing returns the AddressBean with
 * result code 1. A sub-account gets no add button, a refusal dialog on edit, and result 10000 on
 * back.
 */
package com.example.djkg.me.address

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressChooseTest {
    private val backend = Backend()
    private val ctx = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
        backend.answer("djgroupon/address/loadUserAddress.do", Backend.ok("""[
                {"fid":"a1","fdefault":0,"fconsignee":"张三","fcodecity":330300,"fcityname":"温州市"},
                {"fid":"a2","fdefault":1,"fconsignee":"李四","fcodecity":330100,"fcityname":"杭州市"}]"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** As the order confirmation opens it: the order's city and the address chosen so far. */
    private fun open(): AddressChooseActivity {
        // As the tests show, only rows whose fcodecity equals keyarea can be chosen, and addressId
        // selects the row that starts checked.
        val intent = Intent(ctx, AddressChooseActivity::class.java).putExtra("keyarea", 330300).putExtra("addressId", "a1")
        val screen = Robolectric.buildActivity(AddressChooseActivity::class.java, intent).setup().get()
        // Waits for both answered addresses to reach the adapter before rows are built.
        Backend.idleUntil { screen.findViewById<ListView>(R.id.aamlvAddress).adapter.count == 2 }
        return screen
    }

    private fun row(screen: AddressChooseActivity, position: Int): View {
        val list = screen.findViewById<ListView>(R.id.aamlvAddress)
        // Builds a fresh row view from the adapter, so clicks on it reach the adapter's listeners.
        return list.adapter.getView(position, null, list)
    }

    @Test
    fun onlyAnAddressInTheOrdersCityCanBeChosen() {
        val screen = open()
        val other = row(screen, 0)   // the default address comes first, in another city
        assertEquals("李四", other.findViewById<TextView>(R.id.aaci_tv_flinkman).text.toString())
        // a2 is in 330100, so its can_not marker shows and tapping it does not finish the screen.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.aaci_ll_can_not).visibility)
        other.findViewById<View>(R.id.aaci_ll_all).performClick()
        assertFalse(screen.isFinishing)

        val here = row(screen, 1)
        // a1 is the address passed as addressId, so its row starts checked.
        assertTrue(here.findViewById<CheckBox>(R.id.aaciCbCheck).isChecked)
        here.findViewById<View>(R.id.aaci_ll_all).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(1, shadowOf(screen).resultCode)
        assertEquals("a1", (shadowOf(screen).resultIntent.getSerializableExtra("address") as AddressBean).fid)
    }

    @Test
    fun subAccountCannotAddOrEditAndBackReturnsNoChoice() {
        // A stored parentId makes this user a sub-account.
        SharedPreferencesManager.getInstance().putData(ctx, "user", "parentId", "p1")
        val screen = open()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.shlBtnAdd).visibility)
        row(screen, 1).findViewById<View>(R.id.aaci_iv_edit).performClick()
        assertEquals("没有权限，请到主账号修改", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_msg).text.toString())
        // The dialog is shown instead of the editor being opened.
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        // backbtn is called directly with the back view, as a click on it would.
        screen.backbtn(screen.findViewById(R.id.shlBtnBack))
        assertEquals(10000, shadowOf(screen).resultCode)
    }
}
