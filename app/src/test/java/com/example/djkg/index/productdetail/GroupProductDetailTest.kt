/*
 * Tests the product detail screen and the checks that run when 下单 is tapped. The screen opens with
 * either a full product under "product" or just an id under "fproductid"; with an id it first
 * fetches the product and closes if none comes back. On 下单 the stored account is looked at first:
 * an uncertified account is asked to certify, and a sub-account without permission 1 is refused
 * before any check.do is sent. Otherwise check.do runs, and its answer decides between opening
 * OverbookingActivity, asking about a new price, or refusing an ended sale. setUp stores the
 * account that the certified-main-account test relies on, with area 3301 and an empty cart.
 */
package com.example.djkg.index.productdetail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The product detail page, its 下单 button with the account and product checks before ordering. */
@RunWith(RobolectricTestRunner::class)
class GroupProductDetailTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager.getInstance()

    @Before
    fun setUp() {
        backend.start()
        // orderarea goes into the detail page address as keyarea.
        prefs.putData(app, "user", "orderarea", "3301")
        prefs.putData(app, "user", "userId", "u1")
        // Tests for other kinds of account override parentId or certification after setUp.
        prefs.putData(app, "user", "parentId", "")
        prefs.putIntData(app, "user", "certification", 21)
        // The cart count is 0 by default; the open-by-id test answers 2 instead.
        backend.answer("djgroupon/shoppingCart/listCount.do", Backend.ok("""{"count":0}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun product(): GroupGoodBean {
        val now = System.currentTimeMillis()
        // The sale window is built around now, so the product is on sale whenever the test runs;
        // fmktplanchangeid is what the check sends as changeid.
        return GroupGoodBean(fid = "p1", fproductname = "BC瓦纸板", systimeLong = now, fstarttimeLong = now - 3600000,
            fendtimeLong = now + 3600000, fisExistScheme = 2, fOpenGroup = 2, fgrouptype = 1, fmaxarea = 1000,
            fSoldNum = 300.0, fgroupprice = 3.2, funitprice = 4.0, fmktplanchangeid = "m1")
    }

    private fun openWithProduct(): GroupProductDetailActivity {
        val intent = Intent(app, GroupProductDetailActivity::class.java)
            .putExtra("product", product()).putExtra("canOverBooking", true)
        return Robolectric.buildActivity(GroupProductDetailActivity::class.java, intent).setup().get()
    }

    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    /** The message dialog on screen (progress dialogs of parallel requests may come and go above it). */
    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is DefaultPopupDialog && it.isShowing }

    private fun latestDialogText(): String {
        // Idles the main looper first, so a dialog posted by the last answer is on screen.
        shadowOf(Looper.getMainLooper()).idle()
        return popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString()
    }

    private fun confirmLatestDialog() {
        // Fails with a null error if no message dialog is showing.
        popup()!!.findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // opened by product id (a home tile): the product is fetched, its page shown for the area, the cart badge filled
    @Test
    fun productOpenedByIdIsFetchedAndShown() {
        val now = System.currentTimeMillis()
        // Only fid and systimeLong come back, and that is enough for the page to load.
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok("""{"fid":"p1","systimeLong":$now}"""))
        backend.answer("djgroupon/shoppingCart/listCount.do", Backend.ok("""{"count":2}"""))
        val intent = Intent(app, GroupProductDetailActivity::class.java).putExtra("fproductid", "p1")
        val activity = Robolectric.buildActivity(GroupProductDetailActivity::class.java, intent).setup().get()

        assertEquals("p1", backend.awaitRequest("djgroupon/product/loadGoodDetails.do").getString("fid"))
        val web = activity.findViewById<WebView>(R.id.agpdWwContent)
        Backend.idleUntil { shadowOf(web).lastLoadedUrl != null }
        // The page content is a web page whose address carries the product id and the stored area
        // as keyarea.
        assertEquals("https://app.vendor.example/group/appDetails.html?fid=p1&keyarea=3301", shadowOf(web).lastLoadedUrl)
        Backend.idleUntil { activity.findViewById<TextView>(R.id.agpdTvShopCartCount).text == "2" }
    }

    // a product the server no longer has is reported and the page closes
    @Test
    fun productGoneIsReportedAndThePageCloses() {
        // A body of null stands for a product the server no longer has.
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok("null"))
        val intent = Intent(app, GroupProductDetailActivity::class.java).putExtra("fproductid", "p9")
        val activity = Robolectric.buildActivity(GroupProductDetailActivity::class.java, intent).setup().get()
        Backend.idleUntil { activity.isFinishing }
        assertEquals("该产品已下架", customToast())
    }

    // a certified main account orders: the product is checked, then the order screen opens with it
    @Test
    fun certifiedMainAccountGoesOnToTheOrderScreen() {
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"\""))
        val activity = openWithProduct()
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()

        val sent = backend.awaitRequest("djgroupon/placeOrder/check.do")
        assertEquals("p1", sent.getString("fid"))
        // changeid is taken from the product's fmktplanchangeid.
        assertEquals("m1", sent.getString("changeid"))
        // peekNextStartedActivity leaves the start in place, so nextStartedActivity below still
        // returns it.
        Backend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(OverbookingActivity::class.java.name, open.component!!.className)
        // The order screen gets a ChildOrderModel made from the product, with its id as
        // fgroupgoodid and its group price of 3.2 as the unit price.
        val order = open.getSerializableExtra("product") as ChildOrderModel
        assertEquals("p1", order.fgroupgoodid)
        assertEquals(3.2, order.funitprice, 0.0)
    }

    // a check answering with no text at all also goes on to the order screen
    @Test
    fun checkWithoutATextGoesOnToTheOrderScreen() {
        // Backend.ok() with no argument gives a check answer that has no text.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok())
        val activity = openWithProduct()
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()
        backend.awaitRequest("djgroupon/placeOrder/check.do")
        Backend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(OverbookingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // an account not yet certified is sent to certification instead
    @Test
    fun uncertifiedAccountIsAskedToCertify() {
        // Stored certification 0 makes this account the uncertified case.
        prefs.putIntData(app, "user", "certification", 0)
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","fcertification":12}"""))
        val activity = openWithProduct()
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()

        Backend.idleUntil { popup() != null }
        assertEquals("您的账号未认证，是否认证", latestDialogText())
        confirmLatestDialog()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, open.component!!.className)
        // Confirming the dialog opens AuthenticationActivity with num 2 and from 10000.
        assertEquals(2, open.getIntExtra("num", 0))
        assertEquals(10000, open.getIntExtra("from", 0))
    }

    // a sub-account without the order permission (id 1) is refused
    @Test
    fun subAccountWithoutOrderPermissionIsRefused() {
        // A non-empty parentId makes the stored user a sub-account, and the permission list it
        // gets back lacks 1.
        prefs.putData(app, "user", "parentId", "main1")
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","permissionIds":[2,3]}"""))
        val activity = openWithProduct()
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()

        Backend.idleUntil { popup() != null }
        assertEquals("该子帐号没有下单权限\n请在主账号设置", latestDialogText())
        // The refusal comes before check.do, so no such request is ever recorded.
        assertTrue(backend.requests.none { it.path!!.contains("placeOrder/check.do") })
    }

    // the check reports a new price: asked first, 继续下单 re-fetches the product and the next 下单
    // orders at the new price; the end of the sale is refused
    @Test
    fun changedPriceIsAskedAndEndedSaleIsRefused() {
        // The check answer packs a text and the new price, split by &; the dialog shows the
        // product's 3.2 as 原价 and 3.5 as 现价.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"营销方案发生变更&3.5\""))
        val now = System.currentTimeMillis()
        backend.answer("djgroupon/product/loadGoodDetails.do", Backend.ok("""{"fid":"p1","systimeLong":$now,
            "fstarttimeLong":${now - 3600000},"fendtimeLong":${now + 3600000},"fisExistScheme":2,"fOpenGroup":2,
            "fgrouptype":1,"fmaxarea":1000,"fSoldNum":300.0,"fgroupprice":3.5,"funitprice":4.0}"""))
        val activity = openWithProduct()
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()
        Backend.idleUntil { popup() != null }
        val text = latestDialogText()
        assertTrue(text, text.contains("原价：3.2") && text.contains("现价：3.5"))
        // Confirming 继续下单 fetches the product again by its id.
        confirmLatestDialog()
        assertEquals("p1", backend.awaitRequest("djgroupon/product/loadGoodDetails.do").getString("fid"))
        // Waits until the screen's product holds the fetched price of 3.5 before tapping again.
        Backend.idleUntil { activity.product?.fgroupprice == 3.5 }
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()
        Backend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The second 下单 opens the order screen with a unit price of 3.5, taken from the fetched
        // product.
        val order = shadowOf(activity).nextStartedActivity.getSerializableExtra("product") as ChildOrderModel
        assertEquals(3.5, order.funitprice, 0.0)

        // 营销方案结束 from the check ends in a 该产品已抢光 toast and no new screen.
        backend.answer("djgroupon/placeOrder/check.do", Backend.ok("\"营销方案结束\""))
        activity.findViewById<View>(R.id.agpdTvOverbook).performClick()
        Backend.idleUntil { customToast() == "该产品已抢光" }
        // The earlier start was already taken by nextStartedActivity, so null means this tap
        // opened nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
