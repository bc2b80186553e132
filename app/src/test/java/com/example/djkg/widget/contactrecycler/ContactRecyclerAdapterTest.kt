/*
 * Opens AreaCheckActivity with 温州市 as the chosen city while the Backend answers the served-city
 * list with 杭州市 and 温州市. It then waits for that request and for the list to lay out its rows. Row
 * 0 is the located city and row 1 the recent cities from the "history" entry of the "area" store.
 * Clicking a city outside the served list shows a refusal dialog and leaves the screen open; a
 * served city finishes it with result code 1 and the city's name and code.
 */
package com.example.djkg.widget.contactrecycler

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.index.area.AreaCheckActivity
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

/**
 * The city list's first two rows in AreaCheckActivity: the located city and the recent cities; a pick outside the
 * served cities is refused. (Picking a listed city: index/area/AreaCheckTest.)
 */
@RunWith(RobolectricTestRunner::class)
class ContactRecyclerAdapterTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // Registered before any test opens the screen, so the listProvinceAndCity request the
        // activity sends finds this answer.
        backend.answer("djgroupon/address/listProvinceAndCity.do",
            Backend.ok("""[{"fcityname":"杭州市","fcitycode":3301},{"fcityname":"温州市","fcitycode":3303}]"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun recentAndLocatedCitiesOutsideTheServedOnesAreRefused() {
        // Two recent cities: 北京市 is not served and 杭州市 is. They fill the first and second boxes of
        // row 1.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "area", "history",
            """[{"name":"北京市","code":"1101"},{"name":"杭州市","code":"3301"}]""")
        val area = open()
        val recent = box(area, 1, R.id.cri_cb_choosen1)
        assertEquals("北京市", recent.text.toString())
        // With two recent cities the unused third box is INVISIBLE; with none, the second test
        // shows even the first box is GONE.
        assertEquals(View.INVISIBLE, box(area, 1, R.id.cri_cb_choosen3).visibility)
        recent.performClick()
        assertEquals("选择城市不在服务范围", dialogText())
        // A refused pick leaves the box unchecked and the activity running.
        assertFalse(recent.isChecked)
        assertFalse(area.isFinishing)

        // A fix with errorCode 0 goes straight to onLocationChanged, so no location service is
        // involved; its city then fills row 0.
        val beijing = AMapLocation("")
        beijing.errorCode = 0
        beijing.city = "北京市"
        beijing.adCode = "110105"
        area.onLocationChanged(beijing)
        val located = box(area, 0, R.id.cri_cb_choosen1)
        assertEquals("北京市", located.text.toString())
        located.performClick()
        // The located-city refusal has its own message, different from the one for a recent city.
        assertEquals("当前定位城市不在服务范围", dialogText())
        assertFalse(area.isFinishing)

        // The second recent box holds 杭州市, which the backend serves, so this click ends the screen
        // with code 3301.
        box(area, 1, R.id.cri_cb_choosen2).performClick()
        assertPicked(area, "杭州市", "3301")
    }

    @Test
    fun theLocatedCityIsPickedWhenServed() {
        val area = open()
        // nothing visited yet: the recent row is empty; the located city defaults to 温州市
        assertEquals(View.GONE, box(area, 1, R.id.cri_cb_choosen1).visibility)
        val located = box(area, 0, R.id.cri_cb_choosen1)
        assertEquals("温州市", located.text.toString())
        located.performClick()
        assertPicked(area, "温州市", "3303")
    }

    private fun open(): AreaCheckActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AreaCheckActivity::class.java).putExtra("choosed", "温州市")
        val area = Robolectric.buildActivity(AreaCheckActivity::class.java, intent).setup().get()
        // Waits for the served-city request to reach the backend. It then lets the main thread run
        // until row 3, the second served city (rows 0 and 1 are fixed), has a holder, so both
        // cities are bound before any check.
        backend.awaitRequest("djgroupon/address/listProvinceAndCity.do")
        Backend.idleUntil { row(area, 3) != null }
        return area
    }

    /** The holder of an adapter position, after laying the list out (rows 0, 1 fixed; cities from 2). */
    private fun row(area: AreaCheckActivity, position: Int): View? {
        val list = area.findViewById<RecyclerView>(R.id.aacRvArealist)
        // Measured unspecified and laid out by hand into a tall 480×4000 box, so every row can get
        // a holder; findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(0, 0)
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun box(area: AreaCheckActivity, position: Int, id: Int): CheckBox {
        // Lets the main thread run until the row has a holder, which the !! below relies on.
        Backend.idleUntil { row(area, position) != null }
        return row(area, position)!!.findViewById(id)
    }

    private fun dialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.popup_msg).text.toString()

    private fun assertPicked(area: AreaCheckActivity, name: String, code: String) {
        assertTrue(area.isFinishing)
        // A picked city ends the screen with result code 1 and hands back its name and code as
        // string extras.
        assertEquals(1, shadowOf(area).resultCode)
        assertEquals(name, shadowOf(area).resultIntent.getStringExtra("name"))
        assertEquals(code, shadowOf(area).resultIntent.getStringExtra("code"))
    }
}
