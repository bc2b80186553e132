/*
 * Exercises the goods list screen opened for label L1, against a stubbed Backend that answers the
 * goods search path with pages built by page. The tests read the parameters of each search request
 * to check sorting and paging, then wait for the adapter to reach the expected count. layOut gives
 * the RecyclerView a fixed 1080 by 1500 box, so that holders can be found and the list can be
 * scrolled.
 */
package com.example.djkg.integralmall.integralindex

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralListActitityTest {
    private val backend = Backend()
    private val search = "djintegralMall/product/goodsSearch.do"

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Builds one search page whose totalSize equals the number of ids. With no ids the content
     * list is empty, which is what emptyResultShowsNoProduct uses.
     */
    private fun page(vararg ids: String) = Backend.ok("""{"mallGoodsPage":{"totalSize":${ids.size},"content":[${
        ids.joinToString(",") { """{"goodId":"$it","goodName":"纸箱$it","minProPrice":10,"url":"a.jpg"}""" }}]}}""")

    /**
     * The type extra "labelId" makes the list search by the labelId extra, and name carries the
     * label's title.
     */
    private fun open(): IntegralListActitity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralListActitity::class.java)
            .putExtra("type", "labelId").putExtra("labelId", "L1").putExtra("name", "热卖")
        return Robolectric.buildActivity(IntegralListActitity::class.java, intent).setup().get()
    }

    private fun layOut(rows: RecyclerView) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1500)
    }

    @Test
    fun labelListLoadsSortsAndOpensAGood() {
        backend.answer(search, page("g1", "g2"))
        val list = open()
        // The first search uses the default sort: defaultSort 0, page 1, page size 20, and no
        // sales or price key at all.
        val first = backend.awaitRequest(search)
        assertEquals("L1", first.getString("labelId"))
        assertEquals(0, first.getInt("defaultSort"))
        assertEquals(1, first.getInt("current"))
        assertEquals(20, first.getInt("size"))
        assertFalse(first.has("saleSort") || first.has("priceSort"))
        val rows = list.findViewById<RecyclerView>(R.id.ailRecycler)
        Backend.idleUntil { rows.adapter?.itemCount == 2 }
        assertEquals(View.GONE, list.findViewById<View>(R.id.ailLlNoProduct).visibility)

        // sales sort: descending first; listing-time sort goes out as priceSort
        list.findViewById<View>(R.id.ailSaleSort).performClick()
        // After the sales sort tap the request carries saleSort 1, and the defaultSort key from
        // the previous request is gone.
        val bySales = backend.awaitRequest(search)
        assertEquals(1, bySales.getInt("saleSort"))
        assertFalse(bySales.has("defaultSort") || bySales.has("priceSort"))
        list.findViewById<View>(R.id.ailGroundSort).performClick()
        val byTime = backend.awaitRequest(search)
        assertEquals(0, byTime.getInt("priceSort"))
        assertFalse(byTime.has("saleSort"))

        layOut(rows)
        // Holder 1 is the second good on the page, so the detail screen must receive g2.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iciLayout).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(IntegralMallGoodDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g2", detail.getStringExtra("goodId"))
    }

    @Test
    fun emptyResultShowsNoProduct() {
        backend.answer(search, page())
        val list = open()
        Backend.idleUntil { list.findViewById<View>(R.id.ailLlNoProduct).visibility == View.VISIBLE }
    }

    @Test
    fun scrollingToTheEndOfAFullPageLoadsTheNextPageInTheSameOrder() {
        // Exactly 20 goods fill the page size of 20, which is what lets the list ask for another
        // page.
        backend.answer(search, page(*Array(20) { "g$it" }))
        val list = open()
        backend.awaitRequest(search)
        val rows = list.findViewById<RecyclerView>(R.id.ailRecycler)
        Backend.idleUntil { rows.adapter?.itemCount == 20 }

        backend.answer(search, page("g20", "g21"))
        layOut(rows)
        // Scrolls far past the end, so the last row comes into view and the next page is
        // requested.
        rows.scrollBy(0, 100000)
        val more = backend.awaitRequest(search)
        // Page 2 keeps the same sort and label as page 1. The adapter then holds 20 + 2 = 22 rows,
        // so the new page is appended rather than replacing the first.
        assertEquals(2, more.getInt("current"))
        assertEquals(0, more.getInt("defaultSort"))
        assertEquals("L1", more.getString("labelId"))
        Backend.idleUntil { rows.adapter?.itemCount == 22 }
    }

    @Test
    fun aPriceWithCentsShowsItsCents() {
        // A price of 2.01 must show as ¥2.01 in the list row, with both cent digits kept.
        backend.answer(search, Backend.ok("""{"mallGoodsPage":{"totalSize":1,"content":[{"goodId":"g1","goodName":"纸箱","minProPrice":2.01,"url":"a.jpg"}]}}"""))
        val rows = open().findViewById<RecyclerView>(R.id.ailRecycler)
        Backend.idleUntil { rows.adapter?.itemCount == 1 }
        layOut(rows)
        assertEquals("¥2.01", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.iciPrice).text.toString())
    }
}
