/*
 * Runs the area picker end to end under Robolectric. A logged-in user with no browse area on the
 * stubbed backend opens the home tab and taps the area text. The test then builds the
 * AreaCheckActivity that was started, from the captured intent. Picking the first city row
 * finishes the picker with result code 1. The test delivers that result to MainActivity by hand
 * with receiveResult, because activities built separately are not linked. It then checks the
 * label, the stored order area, the request sent to the backend and the saved pick history.
 */
package com.example.djkg.index.area

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
import com.example.djkg.util.SharedPreferencesManager
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home page's area text opens the city list; the city picked there becomes the browsing area. */
@RunWith(RobolectricTestRunner::class)
class AreaCheckTest {
    /**
     * A new Backend exists for each test instance: setUp starts it and tearDown shuts it down, so
     * each test registers its own answers.
     */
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
    fun pickedCityBecomesTheBrowsingAreaAndIsSentAndRemembered() {
        val app = RuntimeEnvironment.getApplication()
        // Saving a userId first makes the home treat the user as logged in and ask
        // getUserBrowseAddress, which is answered below with an empty array.
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        backend.answer("djgroupon/address/getUserBrowseAddress.do", Backend.ok("[]"))
        // The cities are answered in 杭州市, 北京市 order, so the pinyin sort puts 北京市 first among the
        // cities, at adapter position 2 after the two fixed rows.
        backend.answer("djgroupon/address/listProvinceAndCity.do",
            Backend.ok("""[{"fcityname":"杭州市","fcitycode":3301},{"fcityname":"北京市","fcitycode":1101}]"""))
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("state", 0)).setup().get()
        // no browse area on the server: the home falls back to 温州市
        Backend.idleUntil { main.findViewById<TextView>(R.id.text).text == "温州市" }

        main.findViewById<android.view.View>(R.id.fiLlArea).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent the click started. The same intent builds the
        // picker and is later the request key for receiveResult.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(AreaCheckActivity::class.java.name, open.component!!.className)
        val area = Robolectric.buildActivity(AreaCheckActivity::class.java, open).setup().get()
        // The title shows the area the home settled on, so the fallback city reached the picker.
        assertEquals("当前地区-温州市", area.findViewById<TextView>(R.id.shlTvTitle).text.toString())

        // rows 0 and 1 are the located city and the history; the cities follow sorted by pinyin
        val list = area.findViewById<RecyclerView>(R.id.aacRvArealist)
        Backend.idleUntil {
            // The RecyclerView gets no layout pass of its own here, so each poll measures it and
            // lays it out in a tall 480x4000 box. Without this, findViewHolderForAdapterPosition
            // keeps returning null.
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            list.findViewHolderForAdapterPosition(2) != null
        }
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("北京市", row.findViewById<TextView>(R.id.item_name).text.toString())
        row.performClick()
        assertTrue(area.isFinishing)
        // A city pick sets result code 1. The test checks it before forwarding it.
        assertEquals(1, shadowOf(area).resultCode)

        shadowOf(main).receiveResult(open, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals("北京市", main.findViewById<TextView>(R.id.text).text.toString())
        // The picked city's code 1101 from the list answer becomes both the stored orderarea and
        // the flastbrowsareacode sent to setUserBrowseAddress.
        assertEquals("1101", SharedPreferencesManager.getInstance().getData(main, "user", "orderarea"))
        val sent = backend.awaitRequest("djgroupon/address/setUserBrowseAddress.do")
        assertEquals("1101", sent.getString("flastbrowsareacode"))
        // The history is kept under area/history as a JSON array string. Its first entry holds the
        // city just picked.
        val history = JSONArray(SharedPreferencesManager.getInstance().getData(main, "area", "history"))
        assertEquals("北京市", history.getJSONObject(0).getString("name"))
    }
}
