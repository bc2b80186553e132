/*
 * Tests the points-mall good detail screen: how it shows the good, where detail errors send the
 * user, and the spec popup that leads to the confirm-order screen. open starts the activity for
 * good g1 and checks that the detail request was sent. buy stores a user id, taps buy, and waits
 * for the popup once the detail and user-info requests have both gone out. spec lays out the
 * popup's spec list and returns one value button by group and index, so the tests can tap
 * selections and read their alpha.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.overbooking.IntegralMallConfirmOrderActivity
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.FlowLayout
import com.example.djkg.widget.LinearLayoutForListView
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.slideview.SlideView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class IntegralMallGoodDetailActivityTest {
    private val backend = Backend()
    private val detailPath = "djintegralMall/product/goodsDetail.do"
    private val userPath = "djgroupon/outerUser/getUserInfoFromMySQL.do"
    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    /** 颜色 红(1)/蓝(2) × 尺寸 S(12)/M(13); 蓝+M is not sold. firstPrice 0 means "choose specs". */
    private fun detail(firstPrice: Double) = Backend.ok("""{
        "goodsAttrList":[{"attributeName":"材质","attributeValue":"牛皮纸"}],
        "goodsMainPicList":[{"url":"m1.jpg"}], "goodsDetailPicList":[{"url":"d1.jpg"}],
        "goodsDetail":{"shipType":1,"actualAmount":25678,"goodName":"纸箱","goodTypeName":"包装","goodTypeId":"t1",
          "minProPrice":10.5,"maxProPrice":20,"minMarketPrice":30,"maxMarketPrice":30,"minUsedIntegral":5,"maxUsedIntegral":8,
          "specMapList":[{"specName":"颜色","specId":1,"specValueList":[{"valueName":"红","valueId":1},{"valueName":"蓝","valueId":2}]},
                         {"specName":"尺寸","specId":2,"specValueList":[{"valueName":"S","valueId":12},{"valueName":"M","valueId":13}]}],
          "specPriceChacheList":[{"proPrice":$firstPrice,"usedIntegral":6}],
          "specCache":{"1;12":{"proPrice":10.5,"usedIntegral":5,"url":"r12.jpg"},"1;13":{"proPrice":11,"usedIntegral":5,"url":"r13.jpg"},
                       "2;12":{"proPrice":20,"usedIntegral":8,"url":""}}}}""")

    /**
     * Builds the user-info answer. With the defaults (no parent id, a company name, certification
     * 21, an empty permission list) the buying tests reach the popup;
     * buyingNeedsLoginCertificationAndPermission changes one or two fields at a time.
     */
    private fun user(parentId: String = "", custName: String = "甲公司", cert: Int = 21, permissions: String = "[]") = Backend.ok(
        """{"fid":"u1","fparentId":"$parentId","fcustName":"$custName","fcertification":$cert,"foldAccount":0,"fpayPassword":"x","permissionIds":$permissions}""")

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun open(): IntegralMallGoodDetailActivity {
        val intent = Intent(ctx, IntegralMallGoodDetailActivity::class.java).putExtra("goodId", "g1")
        val a = Robolectric.buildActivity(IntegralMallGoodDetailActivity::class.java, intent).setup().get()
        // Consumes the detail request sent on start, so that the awaitRequest in buy matches the
        // request made by the buy tap.
        assertEquals("g1", backend.awaitRequest(detailPath).getString("goodId"))
        return a
    }

    private fun text(a: IntegralMallGoodDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps buy, answers the user check, and returns the popup's content once it shows. */
    private fun buy(a: IntegralMallGoodDetailActivity): View {
        // Without a stored userId the buy tap goes to login instead of the popup.
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
        a.findViewById<View>(R.id.llImmediateBuy).performClick()
        backend.awaitRequest(detailPath)
        backend.awaitRequest(userPath)
        // The popup appears only after the user-info answer has been checked, so the test idles
        // until the latest popup window is showing.
        Backend.idleUntil { shadowOf(ctx).latestPopupWindow?.isShowing == true }
        return shadowOf(ctx).latestPopupWindow.contentView
    }

    private fun spec(popup: View, group: Int, value: Int): View {
        val rows = popup.findViewById<RecyclerView>(R.id.dimcfRecyler)
        // The spec list must be laid out before any holders exist. group picks the row (0 for 颜色,
        // 1 for 尺寸, in specMapList order), and value picks the button in that row's FlowLayout.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        return rows.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<FlowLayout>(R.id.flowlayout).getChildAt(value)
    }

    @Test
    fun detailShowsTheGood() {
        backend.answer(detailPath, detail(0.0))
        val a = open()
        Backend.idleUntil { text(a, R.id.tvGoodTitle) == "纸箱" }
        // 25678 buyers divided by 10000 gives 2.5678. It shows as 2.5, so one digit is kept
        // without rounding up to 2.6.
        assertEquals("2.5万人购买", text(a, R.id.tvNum))
        // The price range uses min and max proPrice with two decimals. The points line uses min
        // and max usedIntegral with one decimal.
        assertEquals("¥10.50-¥20.00", text(a, R.id.tvMoney))
        assertEquals("积分可抵扣¥5.0-8.0", text(a, R.id.tvPoints))
        // The market price is drawn with a strike-through. Min and max are both 30, so a single
        // value is shown.
        assertEquals("¥30.0", text(a, R.id.tvPrice))
        assertTrue(a.findViewById<TextView>(R.id.tvPrice).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        val attrs = a.findViewById<LinearLayoutForListView>(R.id.lvGoodParameter)
        // The label text and the value text of the first parameter row together read 材质：牛皮纸;
        // goodsAttrList has one entry.
        assertEquals("材质：牛皮纸", attrs.getChildAt(0).findViewById<TextView>(R.id.tv1).text.toString() +
            attrs.getChildAt(0).findViewById<TextView>(R.id.tv2).text.toString())
        // One main picture gives one banner page, and one detail picture gives one detail row.
        assertEquals(1, a.findViewById<SlideView>(R.id.sv).adapter!!.count)
        assertEquals(1, a.findViewById<LinearLayoutForListView>(R.id.lvGoodDetail).childCount)
    }

    @Test
    fun detailErrorsLeadToTheShelfNoticeOrBackToTheMall() {
        // A failed detail answer with this code starts the off-shelf notice and finishes the
        // detail activity.
        backend.answer(detailPath, Backend.fail(310061, "下架"))
        val down = open()
        Backend.idleUntil { down.isFinishing }
        assertEquals(IntegralProductDownActivity::class.java.name, shadowOf(down).nextStartedActivity.component!!.className)

        // Re-answering the path lets the second open see a different failure. This one shows the
        // custom toast, returns to the mall's 首页 tab and finishes.
        backend.answer(detailPath, Backend.fail(500, "err"))
        val broken = open()
        Backend.idleUntil { broken.isFinishing }
        assertEquals("商品信息错误", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())
        val home = shadowOf(broken).nextStartedActivity
        assertEquals(IntegralMainActivity::class.java.name, home.component!!.className)
        assertEquals("首页", home.getStringExtra("state"))
    }

    @Test
    fun choosingAFullSpecCombinationStartsTheOrderWithItsPrice() {
        backend.answer(detailPath, detail(0.0)).answer(userPath, user())
        val a = open()
        val popup = buy(a)
        val confirm = popup.findViewById<View>(R.id.rlConfirm)
        // With only one group chosen the confirm button stays unclickable; choosing a value in
        // every group makes it clickable.
        spec(popup, 0, 1).performClick()      // 蓝
        assertFalse(confirm.isClickable)
        spec(popup, 1, 0).performClick()      // S
        assertTrue(confirm.isClickable)
        // The price and points come from the specCache entry 2;12 (蓝 with S), which has proPrice
        // 20 and usedIntegral 8.
        assertEquals("¥20.00", popup.findViewById<TextView>(R.id.dimcfMoney).text.toString())
        assertEquals("积分可兑换8.0", popup.findViewById<TextView>(R.id.dimcfPoints).text.toString())
        // The plus button raises the amount from 1 to 2, which the order intent then carries.
        popup.findViewById<View>(R.id.ivJiaHao).performClick()
        confirm.performClick()

        val order = shadowOf(a).nextStartedActivity
        assertEquals(IntegralMallConfirmOrderActivity::class.java.name, order.component!!.className)
        assertEquals(2, order.getIntExtra("amount", 0))
        assertEquals("g1", order.getStringExtra("goodId"))
        assertEquals("纸箱", order.getStringExtra("goodName"))
        assertEquals("t1", order.getStringExtra("goodType"))
        assertEquals("包装", order.getStringExtra("goodTypeName"))
        // goodPrice and integral are per unit, not multiplied by the amount of 2.
        assertEquals(20.0, order.getDoubleExtra("goodPrice", 0.0), 0.0)
        assertEquals(8.0, order.getDoubleExtra("integral", 0.0), 0.0)
        assertEquals(1, order.getIntExtra("shipType", 0))
        // Spec names and the chosen value names are passed as parallel arrays in group order.
        assertArrayEquals(arrayOf("颜色", "尺寸"), order.getStringArrayExtra("specName"))
        assertArrayEquals(arrayOf("蓝", "S"), order.getStringArrayExtra("specValue"))
        // this SKU has no picture of its own: the first main picture stands in
        assertEquals("m1.jpg", order.getStringExtra("url"))
    }

    @Test
    fun onlyCombinationsOnSaleCanBeChosenAndAChoiceCanBeUndone() {
        backend.answer(detailPath, detail(0.0)).answer(userPath, user())
        val popup = buy(open())
        val choice = popup.findViewById<TextView>(R.id.dimcfChooseText)

        spec(popup, 0, 1).performClick()      // 蓝: 蓝+M is not sold
        // Choosing 蓝 dims M to alpha 0.4, because no specCache key 2;13 exists. Values in the
        // chosen value's own group keep full alpha.
        assertEquals(0.4f, spec(popup, 1, 1).alpha, 0f)
        assertEquals(1f, spec(popup, 0, 0).alpha, 0f)   // 红 can still replace 蓝
        spec(popup, 1, 1).performClick()      // M ignored
        // The tap on the dimmed M changes nothing, and the choice text lists only 蓝, followed by a
        // trailing space.
        assertEquals("已选择'蓝' ", choice.text.toString())

        spec(popup, 0, 1).performClick()      // 蓝 again: undone, M back on
        assertEquals("请选择", choice.text.toString())
        assertEquals(1f, spec(popup, 1, 1).alpha, 0f)
        // Choosing M alone now dims 蓝; this is the same missing 2;13 entry, seen from the other
        // group.
        spec(popup, 1, 1).performClick()      // M: 蓝 now off
        assertEquals(0.4f, spec(popup, 0, 1).alpha, 0f)
    }

    @Test
    fun goodWithoutSpecsOrdersAtItsPriceAndKeepsTheAmountWithin1To999() {
        // A non-zero first price marks a good without specs, so confirm works without any spec tap
        // and the price and points come from that first entry.
        backend.answer(detailPath, detail(15.0)).answer(userPath, user())
        val a = open()
        val popup = buy(a)
        val amount = popup.findViewById<EditText>(R.id.tvAmount)
        // The amount is clamped once the main looper runs: 5000 becomes 999 and 0 becomes 1.
        amount.setText("5000")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("999", amount.text.toString())
        amount.setText("0")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", amount.text.toString())
        popup.findViewById<View>(R.id.ivJiaHao).performClick()
        popup.findViewById<View>(R.id.rlConfirm).performClick()

        val order = shadowOf(a).nextStartedActivity
        assertEquals(IntegralMallConfirmOrderActivity::class.java.name, order.component!!.className)
        assertEquals(2, order.getIntExtra("amount", 0))
        assertEquals(15.0, order.getDoubleExtra("goodPrice", 0.0), 0.0)
        // The unit points come from specPriceChacheList's usedIntegral of 6, and the unit price
        // from its proPrice of 15.
        assertEquals(6.0, order.getDoubleExtra("integral", 0.0), 0.0)
        // With no spec chosen, the value array holds one empty string.
        assertArrayEquals(arrayOf(""), order.getStringArrayExtra("specValue"))
        assertEquals("m1.jpg", order.getStringExtra("url"))
    }

    @Test
    fun buyingNeedsLoginCertificationAndPermission() {
        backend.answer(detailPath, detail(0.0))
        val a = open()
        // The choose-spec row runs the same checks as buy; with no stored userId it opens login.
        a.findViewById<View>(R.id.llChoose).performClick()
        assertEquals(LoginAcitvity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
        val toast = { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString() }
        // An empty company name with certification 10 stops the purchase with a toast.
        backend.answer(userPath, user(custName = "", cert = 10))
        a.findViewById<View>(R.id.llChoose).performClick()
        Backend.idleUntil { toast() == "您的信息正在认证中，无法下单" }

        // A sub-account (one with a non-empty parent id) whose permission list is [1] is refused
        // with a permission toast.
        backend.answer(userPath, user(parentId = "p1", permissions = "[1]"))
        a.findViewById<View>(R.id.llChoose).performClick()
        Backend.idleUntil { toast() == "您没有权限" }

        // An empty company name with certification 0 shows a DefaultPopupDialog asking for
        // certification. Confirming it opens AuthenticationActivity with num 2, finishes the
        // detail screen, and leaves no popup window showing.
        backend.answer(userPath, user(custName = "", cert = 0))
        a.findViewById<View>(R.id.llChoose).performClick()
        Backend.idleUntil { ShadowDialog.getLatestDialog() is DefaultPopupDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("请先去认证", dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        val auth = shadowOf(a).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, auth.component!!.className)
        assertEquals(2, auth.getIntExtra("num", 0))
        assertTrue(a.isFinishing)
        assertFalse(shadowOf(ctx).latestPopupWindow?.isShowing == true)
    }
}
