/*
 * Drives the points-mall home fragment inside IntegralMainActivity under Robolectric, against a
 * stubbed Backend whose answers are registered per request path in setUp. Each test opens the "首页"
 * tab through openHome, which waits until the banner, the label tabs and the goods list have all
 * been filled from those answers. The tests then use row to lay out the RecyclerView so that its
 * view holders exist. Each click is checked by the intent the mall activity starts next. Where a
 * click first asks the backend for the good's detail, the test either awaits that request or idles
 * until an activity has been started.
 */
package com.example.djkg.integralmall.integralindex

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.index.fragment.SlideAdActivity
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralProductDownActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.slideview.SlideView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralIndexFragmentTest {
    /**
     * JUnit creates a fresh test instance for each test, so each test gets its own stub; setUp
     * starts it and tearDown shuts it down.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
        // Builds the JSON for one good in which only the id and name vary, so the hot list holds
        // only g1 and the liked list holds only g2.
        val good = { id: String, name: String -> """{"goodId":"$id","goodName":"$name","minProPrice":12.5,"maxUsedIntegral":5,"actualAmount":3,"url":"a.jpg"}""" }
        // The slideshow answer has two banner entries and a trailing nested array with the timing
        // values. The first entry carries a product id and the second a url, which
        // bannerOpensTheGoodOrTheAdPage relies on. An fdwelltime of 3 here is what later reads
        // back as 3000.
        backend.answer("djintegralMall/product/getSlideshow.do", Backend.ok(
            """[{"fimgpath":"b1.jpg","fjumpposition":5,"fproductid":"g9"},{"fimgpath":"b2.jpg","fjumpposition":1,"furl":"https://ad.example/x"},
               [{"fdwelltime":3,"fsliptime":0.5}]]"""))
            .answer("djintegralMall/product/recommendGoods.do", Backend.ok("""{"recommendGoodsList":[${good("g1", "纸箱")}]}"""))
            .answer("djintegralMall/product/goodsWhatYouWant.do", Backend.ok("""{"whatYouWantList":[${good("g2", "胶带")}]}"""))
            .answer("djintegralMall/product/label.do", Backend.ok("""{"labelList":[{"id":"L1","labelName":"热卖"}]}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun openHome(): Pair<IntegralMainActivity, View> {
        // The "state" extra picks which tab the mall shows, and the same string is the fragment
        // tag looked up on the next line.
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralMainActivity::class.java).putExtra("state", "首页")
        val mall = Robolectric.buildActivity(IntegralMainActivity::class.java, intent).setup().get()
        val root = mall.supportFragmentManager.findFragmentByTag("首页")!!.view!!
        val rows = root.findViewById<RecyclerView>(R.id.hot_recycler)
        val tabs = root.findViewById<LinearLayout>(R.id.iiHorlayout)
        // Waits for all three loads, since each may finish at a different time. The 2 rows are 1
        // hot plus 1 liked good, the 2 tabs are the fixed first tab plus the single label L1, and
        // the 2 banner pages match the two slideshow entries.
        Backend.idleUntil { rows.adapter?.itemCount == 2 && tabs.childCount == 2 && root.findViewById<SlideView>(R.id.imageView1).adapter!!.count == 2 }
        return mall to root
    }

    private fun row(root: View, position: Int): RecyclerView.ViewHolder {
        val rows = root.findViewById<RecyclerView>(R.id.hot_recycler)
        // Until a measure and layout pass has run, the RecyclerView has bound no holders and
        // findViewHolderForAdapterPosition returns null. The 4000 AT_MOST height leaves room for
        // both rows to be laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        return rows.findViewHolderForAdapterPosition(position)!!
    }

    @Test
    fun homeShowsBannerTabsHotAndLikedGoodsAndRowOpensTheCheckedGood() {
        val (mall, root) = openHome()
        val ctx = RuntimeEnvironment.getApplication()
        // The dwell time of 3 from the slideshow answer is stored as 3000 under slideTime /
        // fdwelltime.
        assertEquals(3000, SharedPreferencesManager.getInstance().getIntData(ctx, "slideTime", "fdwelltime"))
        val tabs = root.findViewById<LinearLayout>(R.id.iiHorlayout)
        assertEquals(listOf("全部", "热卖"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // hot first, then liked; the first liked row carries the "guess you want" header
        assertEquals("纸箱", row(root, 0).itemView.findViewById<TextView>(R.id.iiiIntegralName).text.toString())
        assertEquals(View.GONE, row(root, 0).itemView.findViewById<View>(R.id.head).visibility)
        assertEquals(View.VISIBLE, row(root, 1).itemView.findViewById<View>(R.id.head).visibility)

        // Tab index 1 is the label 热卖, because index 0 is the fixed first tab; its click opens the
        // list by labelId with the label's id and name.
        tabs.getChildAt(1).performClick()
        val list = shadowOf(mall).nextStartedActivity
        assertEquals(IntegralListActitity::class.java.name, list.component!!.className)
        assertEquals("labelId", list.getStringExtra("type"))
        assertEquals("L1", list.getStringExtra("labelId"))
        assertEquals("热卖", list.getStringExtra("name"))

        // Registered before the tap because the row asks for the good's detail before opening it;
        // an empty ok answer is enough for the detail screen to be started.
        backend.answer("djintegralMall/product/goodsDetail.do", Backend.ok("{}"))
        row(root, 1).itemView.findViewById<View>(R.id.iiiGoodLayout).performClick()
        assertEquals("g2", backend.awaitRequest("djintegralMall/product/goodsDetail.do").getString("goodId"))
        // The detail screen is started only after the backend has answered, so the test idles the
        // main looper until an intent is queued.
        Backend.idleUntil { shadowOf(mall).peekNextStartedActivity() != null }
        val detail = shadowOf(mall).nextStartedActivity
        assertEquals(IntegralMallGoodDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g2", detail.getStringExtra("goodId"))
    }

    @Test
    fun twoQuickTapsOpenEachTappedGood() {
        val (mall, root) = openHome()
        backend.answer("djintegralMall/product/goodsDetail.do", Backend.ok("{}"))
        row(root, 0).itemView.findViewById<View>(R.id.iiiGoodLayout).performClick()
        row(root, 1).itemView.findViewById<View>(R.id.iiiGoodLayout).performClick()
        val opened = mutableListOf<String>()
        // Drains every started intent while idling, since the two detail requests may finish in
        // either order; the list is sorted before the assertion so the order does not matter.
        Backend.idleUntil {
            shadowOf(mall).nextStartedActivity?.let { opened.add(it.getStringExtra("goodId")) }
            opened.size == 2
        }
        assertEquals(listOf("g1", "g2"), opened.sorted())
    }

    @Test
    fun aPriceWithCentsShowsItsCents() {
        // Replaces the answer from setUp for this path, so the only hot good costs 2.01 and both
        // cent digits must survive into the row's price text.
        backend.answer("djintegralMall/product/recommendGoods.do", Backend.ok(
            """{"recommendGoodsList":[{"goodId":"g1","goodName":"纸箱","minProPrice":2.01,"maxUsedIntegral":5,"actualAmount":3,"url":"a.jpg"}]}"""))
        val (_, root) = openHome()
        assertEquals("¥2.01", row(root, 0).itemView.findViewById<TextView>(R.id.iiiPrice).text.toString())
    }

    @Test
    fun rowOfAGoodTakenOffTheShelfOpensTheNotice() {
        val (mall, root) = openHome()
        // A failed detail answer with this code makes the row open the off-shelf notice instead of
        // the detail page.
        backend.answer("djintegralMall/product/goodsDetail.do", Backend.fail(310060, "下架"))
        row(root, 0).itemView.findViewById<View>(R.id.iiiGoodLayout).performClick()
        Backend.idleUntil { shadowOf(mall).peekNextStartedActivity() != null }
        assertEquals(IntegralProductDownActivity::class.java.name, shadowOf(mall).nextStartedActivity.component!!.className)
    }

    @Test
    fun bannerOpensTheGoodOrTheAdPage() {
        val (mall, root) = openHome()
        val banner = root.findViewById<SlideView>(R.id.imageView1)
        // The banner pages exist as clickable children only after the banner is measured and laid
        // out and the main looper has run.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(576, View.MeasureSpec.EXACTLY))
        banner.layout(0, 0, 1080, 576)
        shadowOf(Looper.getMainLooper()).idle()

        // Page 0 carries a product id, so it opens the good detail with g9; page 1 carries a url,
        // so it opens the ad page with that url.
        banner.getChildAt(0).performClick()
        val detail = shadowOf(mall).nextStartedActivity
        assertEquals(IntegralMallGoodDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g9", detail.getStringExtra("goodId"))

        banner.getChildAt(1).performClick()
        val ad = shadowOf(mall).nextStartedActivity
        assertEquals(SlideAdActivity::class.java.name, ad.component!!.className)
        assertEquals("https://ad.example/x", ad.getStringExtra("url"))
    }
}
