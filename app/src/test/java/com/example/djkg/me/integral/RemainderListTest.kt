/*
 * Tests the balance journal screen. The first request asks for type 0, page 1, with paging on. A
 * full page of ten rows makes the list ask for page 2 once its last row is laid out. Picking a
 * type from the title bar's popup starts again at page 1 with that type and replaces the list.
 * Each row shows a signed amount, a type label and the time without seconds.
 */
package com.example.djkg.me.integral

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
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

/** The balance journal, its type filter and its paging. */
@RunWith(RobolectricTestRunner::class)
class RemainderListTest {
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
     * Builds a JSON array of n rows of type 1, where the first has amount 100.5 and the rest -3.
     * For n = 2 this gives one row of 100.5 and one of -3.
     */
    private fun rows(n: Int) = (1..n).joinToString(",", "[", "]") {
        """{"ftype":1,"famount":"${if (it == 1) "100.5" else "-3"}","fcreateTime":"2019-01-02 10:30:00"}"""
    }

    @Test
    fun journalShowsEntriesFiltersByTypeAndLoadsTheNextPage() {
        backend.answer("djgroupon/balance/list.do", Backend.ok("""{"balanceJournal":${rows(10)}}"""))
        val screen = Robolectric.buildActivity(RemainderListActitity::class.java).setup().get()
        val first = backend.awaitRequest("djgroupon/balance/list.do")
        assertEquals(0, first.getInt("ftype"))
        assertEquals(1, first.getInt("pageNo"))
        assertEquals(true, first.getBoolean("isPage"))

        val list = screen.findViewById<RecyclerView>(R.id.arRecycler)
        Backend.idleUntil { list.adapter?.itemCount == 10 }
        // The 5000-pixel height leaves room for all ten rows, so the last one comes into view and
        // triggers the next-page request checked below.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val row = list.getChildAt(0)
        // A positive amount gets a plus sign, and the time 2019-01-02 10:30:00 is shown without
        // its seconds.
        assertEquals("+100.5", row.findViewById<TextView>(R.id.remaindPrice).text.toString())
        assertEquals("余额充值", row.findViewById<TextView>(R.id.remaindName).text.toString())
        assertEquals("2019-01-02 10:30", row.findViewById<TextView>(R.id.remaindTime).text.toString())
        // the last of 10 rows is in view: the next page is asked for
        assertEquals(2, backend.awaitRequest("djgroupon/balance/list.do").getInt("pageNo"))
        // The second page gets the same ten-row reply, so the list grows from 10 to 20.
        Backend.idleUntil { list.adapter?.itemCount == 20 }

        screen.findViewById<View>(R.id.shlBtnAdd).performClick()
        (screen.popup!!.popup!!.contentView.findViewById<ViewGroup>(R.id.addview)).getChildAt(8).performClick()
        val filtered = backend.awaitRequest("djgroupon/balance/list.do")
        assertEquals(8, filtered.getInt("ftype"))
        assertEquals(1, filtered.getInt("pageNo"))
        // A filtered first page replaces the rows instead of appending them, so 20 become 10.
        Backend.idleUntil { list.adapter?.itemCount == 10 }
    }
}
