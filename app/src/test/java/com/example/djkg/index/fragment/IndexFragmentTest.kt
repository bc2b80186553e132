/*
 * Checks the home tab of MainActivity, opened with state 0, against stubbed answers. It covers the
 * area choice, the banner and its timing, the ad and sale tiles, the points-mall hot goods, the
 * guess-you-like list and the shortcuts. slides builds the slideshow answer and openHome builds
 * the activity. next idles the main looper before taking the started intent. Answers arrive in no
 * fixed order, so each check waits with Backend.idleUntil on its own view condition.
 */
package com.example.djkg.index.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.index.groupbuy.SearchProductActivity
import com.example.djkg.index.productdetail.GroupProductDetailActivity
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.IntegralListActitity
import com.example.djkg.main.MainActivity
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

/** The home tab (IndexFragment in MainActivity, state 0): the feed, the banner and ad tiles, the shortcuts. */
@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** n slides (the first jumps by jump1), then the trailing timing element the server appends. */
    private fun slides(n: Int, jump1: Int = 4) = (1..n).joinToString(",", "[", ",[{\"fdwelltime\":2.5,\"fsliptime\":0.5}]]") {
        """{"fid":"s$it","fimgpath":"img$it.png","furl":"https://ad.example/a$it.html","fjumpposition":${if (it == 1) jump1 else 4},"ffunctiontype":1,"fproductid":"p$it"}"""
    }

    private fun openHome(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("state", 0)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun next(main: MainActivity): Intent {
        // Click handlers may post to the main looper, so it is idled first. nextStartedActivity
        // also removes the intent, so each call returns the next start.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    // guest: default area 3303, banner with its timing, the ad block and the points-mall hot goods
    @Test
    fun guestHomeShowsBannerAdsAndMallHotGoods() {
        backend.answer("djgroupon/picture/getSlideshow.do", Backend.ok(slides(6)))
        // Both minProPrice and maxUsedIntegral are 1.5, and the first hot tile reads (150积分),
        // which is 1.5 scaled by 100. Four goods are answered, but only three hot views are built.
        val goods = (1..4).joinToString(",") { """{"goodId":"g$it","goodName":"商品$it","url":"u$it.png","minProPrice":1.5,"maxUsedIntegral":1.5,"actualAmount":$it}""" }
        backend.answer("djintegralMall/product/goodsSearch.do", Backend.ok("""{"mallGoodsPage":{"content":[$goods],"totalSize":4}}"""))
        // no limited-time sale running: its tile goes
        backend.answer("djgroupon/product/loadGrouponList.do", Backend.ok("[]"))
        val main = openHome()
        val banner = main.findViewById<SlideView>(R.id.imageView1)

        Backend.idleUntil { banner.adapter!!.count == 6 }
        // A guest with no userId gets 3303 stored as orderarea.
        assertEquals("3303", SharedPreferencesManager.getInstance().getData(main, "user", "orderarea"))
        // The dwell time of 2.5 seconds is stored as 2500 milliseconds under slideTime/fdwelltime.
        assertEquals(2500, SharedPreferencesManager.getInstance().getIntData(main, "slideTime", "fdwelltime"))
        Backend.idleUntil { main.findViewById<LinearLayout>(R.id.fiHotLaout).childCount == 3 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fiLlMallHot).visibility)
        // the ad tiles come in their own answer, in any order with the others
        Backend.idleUntil { main.findViewById<View>(R.id.fiAdProduct).visibility == View.VISIBLE }
        // An empty loadGrouponList answer hides the limited-time sale tile.
        Backend.idleUntil { main.findViewById<View>(R.id.fiIBLimitedIn).visibility == View.GONE }
        val firstHot = main.findViewById<LinearLayout>(R.id.fiHotLaout).getChildAt(0)
        assertEquals("(150积分)", firstHot.findViewById<TextView>(R.id.il_hot_points).text.toString())
    }

    // logged in: the last order area from the server becomes the area, and 猜你喜欢 shows 3 goods
    @Test
    fun loggedInHomeTakesLastOrderAreaAndShowsThreeGuesses() {
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        // Both a browse area and an order area are present. The order area, 杭州市 / 3301, wins for
        // the label and for the stored orderarea.
        backend.answer("djgroupon/address/getUserBrowseAddress.do",
            Backend.ok("""[{"flastbrowsarea":"温州市","flastbrowsareacode":"3303","flastorderarea":"杭州市","flastorderareacode":"3301"}]"""))
        val now = System.currentTimeMillis()
        // Every product carries the current time as systimeLong. Four are answered and three rows
        // are built in fiLikeList.
        val goods = (1..4).joinToString(",") { """{"fid":"p$it","fproductname":"瓦楞纸板$it","systimeLong":$now}""" }
        backend.answer("djgroupon/product/statisticalGroup.do", Backend.ok("[$goods]"))
        val main = openHome()

        val likeList = main.findViewById<LinearLayout>(R.id.fiLikeList)
        Backend.idleUntil { likeList.childCount == 3 && main.findViewById<TextView>(R.id.text).text == "杭州市" }
        assertEquals("3301", SharedPreferencesManager.getInstance().getData(main, "user", "orderarea"))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fiLlWhatYouLike).visibility)
    }

    // a banner page follows its fjumpposition (1: the ad page), an ad tile opens its product
    @Test
    fun bannerAndAdTilesOpenTheirTargets() {
        backend.answer("djgroupon/picture/getSlideshow.do", Backend.ok(slides(6, jump1 = 1)))
        val main = openHome()
        val banner = main.findViewById<SlideView>(R.id.imageView1)
        // childCount > 0 waits until a page view exists, so child 0 can be clicked.
        Backend.idleUntil { banner.adapter!!.count == 6 && banner.childCount > 0 }

        banner.getChildAt(0).performClick()
        val ad = next(main)
        assertEquals(SlideAdActivity::class.java.name, ad.component!!.className)
        // With jump1 = 1 the first slide opens SlideAdActivity with its own furl.
        assertEquals("https://ad.example/a1.html", ad.getStringExtra("url"))

        Backend.idleUntil { main.findViewById<View>(R.id.fiAdProduct).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.fiIBGroupGoodIn1).performClick()
        val detail = next(main)
        assertEquals(GroupProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("p4", detail.getStringExtra("fproductid"))

        main.findViewById<View>(R.id.fiIBBoomIn).performClick()
        val boom = next(main)
        assertEquals(GroupPurchaseActivity::class.java.name, boom.component!!.className)
        assertEquals(2, boom.getIntExtra("pType", -1))
    }

    // the other shortcuts of the home page
    @Test
    fun shortcutsOpenTheirScreens() {
        // No answers are registered and nothing is awaited, because the shortcuts respond as soon
        // as the activity is set up.
        val main = openHome()
        main.findViewById<View>(R.id.auxiliary).performClick()
        val aux = next(main)
        assertEquals(IntegralListActitity::class.java.name, aux.component!!.className)
        assertEquals("10263339231506739219777", aux.getStringExtra("goodTypeOne"))
        assertEquals("包装辅料", aux.getStringExtra("name"))

        main.findViewById<View>(R.id.rlShowMore).performClick()
        val more = next(main)
        assertEquals(IntegralMainActivity::class.java.name, more.component!!.className)
        // The points mall receives state as the string 首页, while MainActivity reads state as an
        // int extra.
        assertEquals("首页", more.getStringExtra("state"))

        main.findViewById<View>(R.id.as_seach_layout).performClick()
        assertEquals(SearchProductActivity::class.java.name, next(main).component!!.className)
        main.findViewById<View>(R.id.paperboard).performClick()
        assertEquals(GroupPurchaseActivity::class.java.name, next(main).component!!.className)
    }
}
