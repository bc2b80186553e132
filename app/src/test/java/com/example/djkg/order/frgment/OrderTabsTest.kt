/*
 * Checks that MainActivity's orders tab loads whole orders on its first page and child orders once
 * the pager moves to index 2, each from its own list path. The backend gets canned answers for
 * both paths up front. texts() gathers the text of every shown TextView, so the checks can find
 * values anywhere on screen.
 */
package com.example.djkg.order.frgment

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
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

/** The orders tab lists whole orders under 全部 and child orders under 已付款. */
@RunWith(RobolectricTestRunner::class)
class OrderTabsTest {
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
    fun allTabListsOrdersAndPaidTabListsChildOrders() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        backend.answer("djgroupon/order/grouponOrderList.do", Backend.ok(
            """[[{"forderId":"D100","ftotalPrice":12.345,"productTotalCount":1,
                 "orderModels":[{"fchildorderid":"C100","fgroupgoodname":"BC瓦纸板","fstatus":2,"fboxmodel":"2"}]}]]"""))
        backend.answer("djgroupon/order/childOrderList.do", Backend.ok(
            """[[{"forderId":"D200","fchildorderid":"C200","fgroupgoodname":"E瓦纸板","fstatus":2,"famountprice":8.5}]]"""))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("state", 1)).setup().get()

        assertEquals("0", backend.awaitRequest("djgroupon/order/grouponOrderList.do").getString("orderStatus"))
        // ftotalPrice 12.345 must show as ¥12.35, rounded to two decimals.
        Backend.idleUntil { texts(main.window.decorView).containsAll(listOf("D100", "C100", "BC瓦纸板", "¥12.35")) }

        main.findViewById<ViewPager>(R.id.fo_tab_content).currentItem = 2
        // Moving to page index 2 sends the child-order request with orderStatus "2", starting at
        // pageNum 1.
        val sent = backend.awaitRequest("djgroupon/order/childOrderList.do")
        assertEquals("2", sent.getString("orderStatus"))
        assertEquals(1, sent.getInt("pageNum"))
        // famountprice 8.5 shows as ¥8.5, with no padding to two decimals.
        Backend.idleUntil { texts(main.window.decorView).containsAll(listOf("C200", "¥8.5")) }
    }

    /**
     * Only TextViews test isShown. That is enough, because isShown already accounts for hidden
     * ancestors, so text in hidden pages is left out.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
