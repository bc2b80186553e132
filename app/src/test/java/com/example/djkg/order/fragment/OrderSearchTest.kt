/*
 * Follows a search from the orders tab through OrderSearchCriteriaActivity to OrderSearchActivity.
 * It checks the fields of the list request and the red marks on the result row. Robolectric
 * records started intents without launching them, so the test builds each next activity itself
 * from the intent the previous one started. red() collects the text under every foreground-color
 * span of the one red used to show a match.
 */
package com.example.djkg.order.fragment

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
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

/** Search child orders by keyword and sizes; the matches are marked in red. */
@RunWith(RobolectricTestRunner::class)
class OrderSearchTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Only spans of exactly 0xFFE25948 count; spans of any other color in the same text are
     * ignored.
     */
    private fun red(view: TextView): List<String> {
        val text = view.text as Spanned
        return text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .filter { it.foregroundColor == 0xFFE25948.toInt() }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
    }

    @Test
    fun keywordAndBoxWidthSearchMarksTheMatches() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        backend.answer("djgroupon/order/childOrderList.do", Backend.ok(
            """[[{"forderId":"D1","fchildorderid":"C1","fgroupgoodname":"BC瓦纸板","fstatus":6,
                 "fboxlength":300.0,"fboxwidth":200.0,"fboxheight":150.0,"fmateriallength":900.0,"fmaterialwidth":500.0}]]"""))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("state", 1)).setup().get()
        main.findViewById<View>(R.id.fo_tv_search).performClick()
        val criteriaIntent = shadowOf(main).nextStartedActivity
        assertEquals(OrderSearchCriteriaActivity::class.java.name, criteriaIntent.component!!.className)

        val criteria = Robolectric.buildActivity(OrderSearchCriteriaActivity::class.java, criteriaIntent).setup().get()
        criteria.findViewById<EditText>(R.id.aoscEtKey).setText("BC")
        criteria.findViewById<EditText>(R.id.aoscEtBoxWidth).setText("200")
        criteria.findViewById<View>(R.id.aoscTvSearch).performClick()
        val search = Robolectric.buildActivity(OrderSearchActivity::class.java, shadowOf(criteria).nextStartedActivity).setup().get()

        // Fields left blank, such as the box length, are sent as empty strings rather than left
        // out. The search asks for orderStatus "0".
        val sent = backend.awaitRequest("djgroupon/order/childOrderList.do")
        assertEquals("BC", sent.getString("goodsName"))
        assertEquals("200", sent.getString("boxwidth"))
        assertEquals("", sent.getString("boxlength"))
        assertEquals("0", sent.getString("orderStatus"))
        // The result row appears only after the list answer has been drawn, hence the wait for
        // iocl_tv_pname to be shown.
        Backend.idleUntil { search.findViewById<TextView>(R.id.iocl_tv_pname)?.isShown == true }
        assertEquals(listOf("BC"), red(search.findViewById(R.id.iocl_tv_pname)))
        // fboxwidth 200.0 matches the entered 200 and is marked as "200.0". The material sizes
        // 900.0 and 500.0 match nothing, so the material line has no red.
        assertEquals(listOf("200.0"), red(search.findViewById(R.id.iocl_tv_boxsize)))
        assertEquals(emptyList<String>(), red(search.findViewById(R.id.iocl_tv_material_size)))
    }
}
