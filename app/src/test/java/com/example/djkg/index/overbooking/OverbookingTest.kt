/*
 * Exercises the order screen OverbookingActivity, opened with either a new order built from a
 * product under the "product" extra or a cart item under the "order" extra. setUp stores the user
 * and the area and answers the two requests the screen makes on start: the burrs, meaning glue tab
 * and trim per box model, and the device limits. Each test waits for those answers to reach the
 * form, types box sizes and an amount, submits, and then checks the request sent and the dialog,
 * toast or result that follows. A test that needs a different answer for a path registers it
 * before opening the screen.
 */
package com.example.djkg.index.overbooking

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.main.MainActivity
import com.example.djkg.util.ProductToOrder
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

/** The order screen (OverbookingActivity): configure a box order, add it to the cart or save a cart edit. */
@RunWith(RobolectricTestRunner::class)
class OverbookingTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        // keyarea is sent back as the number 3301 in fkeyArea when the order is saved.
        SharedPreferencesManager.getInstance().putData(app, "user", "keyarea", "3301")
        // default burrs of 普通 boxes (glue tab 30, trim 5) and device limits in cm that fit
        backend.answer("djgroupon/placeOrder/loadBurrs.do", Backend.ok("""[{"fboxmodel":"1","fhformula":30.0,"fvformula":5.0}]"""))
        // These limits come in cm: length 50 to 250 and width 30 to 180. The sheet check compares
        // in mm, so the length range becomes 500 to 2500.
        backend.answer("djgroupon/placeOrder/loadParameters.do",
            Backend.ok("""[{"fminlength":50,"fmaxlength":250,"fminwidth":30,"fmaxwidth":180}]"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * The extra name sets the mode: "product" adds to the cart through save.do, while "order"
     * edits a cart item and saves through modify.do. The overbook extra is added only when it is
     * non-zero.
     */
    private fun open(extra: String, order: ChildOrderModel, overbook: Int = 0): OverbookingActivity {
        val intent = Intent(app, OverbookingActivity::class.java).putExtra(extra, order)
        if (overbook != 0) intent.putExtra("overbook", overbook)
        return Robolectric.buildActivity(OverbookingActivity::class.java, intent).setup().get()
    }

    /** The message dialog on screen (progress dialogs of parallel requests may come and go above it). */
    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is DefaultPopupDialog && it.isShowing }

    /**
     * setText fires the field's text watchers, so the area and price can be checked right after
     * each call, as after a user's typing.
     */
    private fun type(activity: OverbookingActivity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun boxOrderIsWorkedOutAndAddedToTheCart() {
        backend.answer("djgroupon/shoppingCart/save.do", Backend.ok("\"\""))
        val order = ProductToOrder.initOrder(GroupGoodBean(fid = "p1", fproductname = "BC瓦纸板", fgroupprice = 3.2, flayer = 5))
        val activity = open("product", order)
        // The burr request carries the product's layer count, 5.
        assertEquals("5", backend.awaitRequest("djgroupon/placeOrder/loadBurrs.do").getString("flayer"))
        // Waiting until the glue tab reads 30 makes sure the burr answer is applied before sizes
        // are typed; 30.0 is shown as 30.
        Backend.idleUntil { activity.findViewById<EditText>(R.id.aobEtHFormula).text.toString() == "30" }

        type(activity, R.id.aobEtBoxLength, "300")
        type(activity, R.id.aobEtBoxWidth, "200")
        type(activity, R.id.aobEtBoxHeight, "150")
        type(activity, R.id.aobEtAmount, "100")
        // sheet 300+200+300+200+30 by 100+150+100+5 mm, 100 of them at 3.2 元/m²
        assertEquals("36.57 m²", activity.findViewById<TextView>(R.id.aobTvArea).text.toString())
        // The sheet is 1030 × 355 mm, which is 0.36565 m² per sheet and 36.565 m² for 100, shown
        // as 36.57. The price 117.02 is 36.57 × 3.2 = 117.024; the unrounded 36.565 × 3.2 would
        // give 117.008.
        assertEquals("¥117.02", activity.findViewById<TextView>(R.id.aobTvAmountPrice).text.toString())
        activity.findViewById<View>(R.id.aobTvSubmit).performClick()

        val sent = backend.awaitRequest("djgroupon/shoppingCart/save.do")
        assertEquals("p1", sent.getString("fgroupGoodId"))
        // The sent sheet size is the sum of the formula parts in mm: 1030 long and 355 wide.
        assertEquals(1030.0, sent.getDouble("fmaterialLength"), 0.0)
        assertEquals(355.0, sent.getDouble("fmaterialWidth"), 0.0)
        assertEquals("300+200+300+200+30", sent.getString("fhLine"))
        assertEquals(100, sent.getInt("famount"))
        assertEquals(117.02, sent.getDouble("famountPrice"), 0.0)
        assertEquals(3301, sent.getInt("fkeyArea"))
        Backend.idleUntil { popup() != null }
        val dialog = popup()!!
        assertEquals("您的订单已成功加入购物车", dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        // 返回列表 goes back to the group-buy list through the main screen
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        // Confirming the dialog opens MainActivity with a goTo of 1.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("goTo", 0))
    }

    @Test
    fun deviceLimitsAreTakenInCentimetresAndCheckedInMillimetres() {
        val activity = open("product", ProductToOrder.initOrder(GroupGoodBean(fid = "p1", fgroupprice = 3.2, flayer = 5)))
        Backend.idleUntil { activity.findViewById<EditText>(R.id.aobEtHFormula).text.toString() == "30" }
        // fmaxlength 250 from loadParameters is shown as it is, in cm.
        assertEquals("250", activity.findViewById<EditText>(R.id.aobEtLengthMax).text.toString())
        // the panel takes values as the settings screen does
        type(activity, R.id.aobEtLengthMax, "2500")
        // 2500 is over the field's limit of 500, so the field is cleared and a toast names that
        // limit.
        assertEquals("", activity.findViewById<EditText>(R.id.aobEtLengthMax).text.toString())
        assertEquals("印刷设备参数不能大于500", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())

        // a sheet of 800+500+800+500+30 = 2630 mm is longer than 250 cm
        type(activity, R.id.aobEtBoxLength, "800")
        type(activity, R.id.aobEtBoxWidth, "500")
        type(activity, R.id.aobEtBoxHeight, "150")
        type(activity, R.id.aobEtAmount, "10")
        activity.findViewById<View>(R.id.aobTvSubmit).performClick()
        // The message gives the range in mm, ten times the stored 50 and 250 cm; the 2630 mm sheet
        // is over 2500.
        assertEquals("纸板长度超出设备参数范围（500~2500mm）", popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString())
    }

    @Test
    fun storedBurrWithAZeroAfterThePointIsShownAsItIs() {
        // Answers the burr request with a glue tab of 30.05 for this test.
        backend.answer("djgroupon/placeOrder/loadBurrs.do", Backend.ok("""[{"fboxmodel":"1","fhformula":30.05,"fvformula":5.0}]"""))
        val activity = open("product", ProductToOrder.initOrder(GroupGoodBean(fid = "p1", fgroupprice = 3.2, flayer = 5)))
        // Waiting on the trim field shows that the burr answer has arrived.
        Backend.idleUntil { activity.findViewById<EditText>(R.id.aobEtVFormula).text.toString() == "5" }
        // The value keeps its zero after the point and is not shortened to 30.5.
        assertEquals("30.05", activity.findViewById<EditText>(R.id.aobEtHFormula).text.toString())
    }

    @Test
    fun cartItemEditIsSavedAndReported() {
        backend.answer("djgroupon/shoppingCart/modify.do", Backend.ok("\"\""))
        val order = ChildOrderModel()
        order.fid = "c1"
        order.funitprice = 3.2
        order.fboxlength = 300.0; order.fboxwidth = 200.0; order.fboxheight = 150.0
        order.fhformula = 30.0; order.fvformula = 5.0; order.famount = 100
        val activity = open("order", order)
        // An item passed under "order" turns the submit button into 保存修改.
        assertEquals("保存修改", activity.findViewById<TextView>(R.id.aobTvSubmit).text.toString())

        type(activity, R.id.aobEtAmount, "200")
        activity.findViewById<View>(R.id.aobTvSubmit).performClick()
        val sent = backend.awaitRequest("djgroupon/shoppingCart/modify.do")
        assertEquals("c1", sent.getString("fid"))
        assertEquals(200, sent.getInt("famount"))
        // After the modify answer, the screen finishes with result code 10010 and a 保存成功 toast.
        Backend.idleUntil { activity.isFinishing }
        assertEquals(10010, shadowOf(activity).resultCode)
        assertEquals("保存成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())
    }

    @Test
    fun withoutBurrsTheScreenCannotGoOn() {
        // An error answer to the burr request leaves the form with no glue tab or trim.
        backend.answer("djgroupon/placeOrder/loadBurrs.do", Backend.fail(1, "error"))
        val activity = open("product", ProductToOrder.initOrder(GroupGoodBean(fid = "p1")))
        Backend.idleUntil { popup() != null }
        val dialog = popup()!!
        assertEquals("没有获取到毛边接舌，请手动确认或刷新", dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        // Confirming the dialog closes the screen; the looper is idled so that the finish is
        // processed.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
