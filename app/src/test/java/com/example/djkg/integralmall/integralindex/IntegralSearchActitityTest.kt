/*
 * Covers the search screen's keyword box and its category browser, each of which starts the goods
 * list with its own type extra. The keyword test needs no backend answer. The category test stubs
 * the category tree, waits for the first column to load, and then lays out the RecyclerView so its
 * first holder can be inspected.
 */
package com.example.djkg.integralmall.integralindex

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.widget.FlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntegralSearchActitityTest {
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
    fun keywordOpensTheListAndBlankKeywordIsRefused() {
        val search = Robolectric.buildActivity(IntegralSearchActitity::class.java).setup().get()
        val box = search.findViewById<EditText>(R.id.as_tv_seach)

        // A keyword of only spaces counts as empty, so a toast is shown and no activity is
        // started.
        box.setText("   ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("还没有输入哦~", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).nextStartedActivity)

        // Surrounding spaces are trimmed, so the list receives 纸箱 as goodName.
        box.setText(" 纸箱 ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEND)
        val list = shadowOf(search).nextStartedActivity
        assertEquals(IntegralListActitity::class.java.name, list.component!!.className)
        assertEquals("search", list.getStringExtra("type"))
        assertEquals("纸箱", list.getStringExtra("goodName"))
    }

    @Test
    fun categoryColumnShowsItsChildrenWhoseButtonsOpenTheList() {
        val leaf = { id: String, name: String -> """{"catId":"$id","catName":"$name","children":[]}""" }
        // Two top-level categories, each with one child that holds one leaf. The rows show the
        // children of the chosen top level, and the buttons inside a row are that child's leaves.
        backend.answer("djintegralMall/product/classify.do", Backend.ok("""{"classifyList":[
            {"catId":"c1","catName":"纸品","children":[{"catId":"c11","catName":"瓦楞纸","children":[${leaf("c111", "三层")}]}]},
            {"catId":"c2","catName":"胶带","children":[{"catId":"c21","catName":"封箱","children":[${leaf("c211", "透明")}]}]}]}"""))
        val search = Robolectric.buildActivity(IntegralSearchActitity::class.java).setup().get()
        val rows = search.findViewById<RecyclerView>(R.id.aisRecycler)
        // One row at first: the single child of the first category.
        Backend.idleUntil { rows.adapter?.itemCount == 1 }

        // After the click on view 501, row 0 must show 封箱, the child of the second category.
        search.findViewById<TextView>(501).performClick()
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 800, 1500)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("封箱", row.findViewById<TextView>(R.id.catName).text.toString())
        // The first button in the row is the leaf c211. The list opens with type "type", the leaf
        // id as goodTypeThree, and the leaf's name.
        row.findViewById<FlowLayout>(R.id.flowlayout).getChildAt(0).performClick()
        val list = shadowOf(search).nextStartedActivity
        assertEquals(IntegralListActitity::class.java.name, list.component!!.className)
        assertEquals("type", list.getStringExtra("type"))
        assertEquals("c211", list.getStringExtra("goodTypeThree"))
        assertEquals("透明", list.getStringExtra("name"))
    }
}
