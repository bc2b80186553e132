/*
 * Exercises AddressManageActivity's list. Two answered addresses appear, with the default a2 first
 * and labelled. The swipe menu's set-default and delete items post the row's fid, and the list
 * reloads after their toast. The add button starts AddressNewActivity for a result with request
 * code 1. A helper finds menu items by their title text in a freshly built row.
 */
package com.example.djkg.me.address

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddressManageTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.application, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** The swipe-menu item with this title in the row at position. */
    private fun menuItem(list: ListView, position: Int, title: String): View {
        // Depth-first: a TextView with the exact title matches; otherwise children are searched in
        // order and the first hit is returned.
        fun find(v: View): View? = if (v is TextView && v.text == title) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! fails the test when the row has no item with that title.
        return find(list.adapter.getView(position, null, list))!!
    }

    @Test
    fun addressesAreListedDefaultFirstAndCanBeMadeDefaultOrDeleted() {
        backend.answer("djgroupon/address/loadUserAddress.do", Backend.ok("""[
                {"fid":"a1","fdefault":0,"fconsignee":"张三","fcontactway":"13812345678","fprovincename":"浙江省","fcityname":"杭州市"},
                {"fid":"a2","fdefault":1,"fconsignee":"李四","fcontactway":"13987654321","fprovincename":"浙江省","fcityname":"温州市"}]"""))
            .answer("djgroupon/address/delUserAddress.do", Backend.ok("\"OPS_SUCCESS\""))
            .answer("djgroupon/address/setDefaultAddress.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = Robolectric.buildActivity(AddressManageActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.aamSmlvAddress)
        Backend.idleUntil { list.adapter.count == 2 }
        // a2 has fdefault 1, so it is placed ahead of a1 although it comes second in the answer.
        assertEquals("a2", (list.adapter.getItem(0) as AddressBean).fid)
        assertEquals("[默认]", list.adapter.getView(0, null, list).findViewById<TextView>(R.id.aamiTvFdefault).text.toString())

        // After that ordering, row 1 is a1, so a1's fid is posted.
        menuItem(list, 1, "设为默认").performClick()
        assertEquals("a1", backend.awaitRequest("djgroupon/address/setDefaultAddress.do").getString("fid"))
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "设置成功" }
        // Each successful action reloads the list, which shows up as a fresh loadUserAddress.do
        // request.
        backend.awaitRequest("djgroupon/address/loadUserAddress.do")

        menuItem(list, 1, "删除").performClick()
        assertEquals("a1", backend.awaitRequest("djgroupon/address/delUserAddress.do").getString("fid"))
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        backend.awaitRequest("djgroupon/address/loadUserAddress.do")

        screen.findViewById<View>(R.id.shlBtnAdd).performClick()
        val add = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AddressNewActivity::class.java.name, add.intent.component!!.className)
        assertEquals(1, add.requestCode)
    }
}
