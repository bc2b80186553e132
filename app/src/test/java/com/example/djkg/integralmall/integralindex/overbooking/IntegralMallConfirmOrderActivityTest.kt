/*
 * Tests the points-mall confirm-order screen: loading points, balance and addresses, splitting the
 * price between points and balance, and the payment flow from the pay button through the password
 * keypad to the order and status requests. setUp stores a user id and phone and stubs every path
 * the screen reads on start. open then waits until the balance, the points field and, unless no
 * address is expected, the contact row have all been filled. payUpToPassword and typePassword
 * bring a test to the point where the order request is sent, and popup finds a shown
 * DefaultPopupDialog by its message. The tests rely on a later answer for a path replacing an
 * earlier one, which lets a test change the balance or the user between steps.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralProductDownActivity
import com.example.djkg.lifecycle.GetCodeAcitivity
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.me.address.AddressChooseActivity
import com.example.djkg.me.balance.BalanceRechargeActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import org.junit.After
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntegralMallConfirmOrderActivityTest {
    private val backend = Backend()
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val userPath = "djgroupon/outerUser/getUserInfoFromMySQL.do"
    private val orderPath = "djintegralMall/order/saveOrder.do"
    private val statusPath = "djintegralMall/order/findStatus.do"

    @Before
    fun setUp() {
        backend.start()
        // The phone stored here is the one the set-password screen later receives.
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
        SharedPreferencesManager.getInstance().putData(ctx, "user", "phone", "13812345678")
        // 5000 points held is more than the 1600 cap for two units, so the cap, not the amount
        // held, sets the points used.
        backend.answer("djintegralMall/product/integral.do", Backend.ok("""{"fintegral":5000}"""))
        balance("100.00")
        // The address with fdefault 1 (a1) is the one shown and sent. The other address is listed
        // first, so list order is not what picks the shown address.
        backend.answer("djintegralMall/address/loadUserAddress.do", Backend.ok("""[
            {"fid":"a0","fdefault":0,"fconsignee":"李四","fcontactway":"1","fprovincename":"江苏省","fcityname":"","fareaname":"","faddressdetail":"x","faddressremark":""},
            {"fid":"a1","fdefault":1,"fconsignee":"张三","fcontactway":"13812345678","fprovincename":"浙江省","fcityname":"杭州市","fareaname":"西湖区","faddressdetail":"文三路1号","faddressremark":""}]"""))
        user()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Re-answers the balance path, changing what the next balance read returns.
     */
    private fun balance(b: String) = backend.answer("djintegralMall/product/balance.do", Backend.ok("""{"fbalance":"$b"}"""))
    /**
     * With the defaults every pay check passes; tests change the parent id, pay password or
     * permission list to reach the other branches.
     */
    private fun user(parentId: String = "", payPassword: String = "x", permissions: String = "[]") = backend.answer(userPath, Backend.ok(
        """{"fid":"u1","fparentId":"$parentId","fcustName":"甲公司","fcertification":21,"foldAccount":0,"fpayPassword":"$payPassword","permissionIds":$permissions}"""))

    /** Two units at 20.00, each worth at most 8.00 in points (800 points): points cap 1600 of the 5000 held. */
    private fun open(shipType: Int = 1, balance: String = "100.00", address: Boolean = shipType != 3): IntegralMallConfirmOrderActivity {
        val intent = Intent(ctx, IntegralMallConfirmOrderActivity::class.java)
            .putExtra("amount", 2).putExtra("goodId", "g1").putExtra("goodName", "纸箱").putExtra("goodType", "t1")
            .putExtra("goodTypeName", "包装").putExtra("goodPrice", 20.0).putExtra("integral", 8.0).putExtra("shipType", shipType)
            .putExtra("specName", arrayOf("颜色", "尺寸")).putExtra("specValue", arrayOf("蓝", "S")).putExtra("url", "m1.jpg")
        val a = Robolectric.buildActivity(IntegralMallConfirmOrderActivity::class.java, intent).setup().get()
        // 1600 is 2 units × 8.00 × 100 points per yuan. The wait on llContact is skipped when no
        // address is expected, as with shipType 3 or an empty address list.
        Backend.idleUntil { text(a, R.id.tvAvaliableBalance) == balance && text(a, R.id.etIntegralNum) == "1600" &&
            (!address || a.findViewById<View>(R.id.llContact).visibility == View.VISIBLE) }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun customToast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()
    private fun popup(msg: String): DefaultPopupDialog {
        // Dialogs stay in the shown list, so the wait looks for one with this message that is
        // still showing, and the return takes the last dialog with that message.
        Backend.idleUntil { ShadowDialog.getShownDialogs().any { it is DefaultPopupDialog && it.isShowing && it.findViewById<TextView>(R.id.popup_msg).text.toString() == msg } }
        return ShadowDialog.getShownDialogs().last { it is DefaultPopupDialog && it.findViewById<TextView>(R.id.popup_msg).text.toString() == msg } as DefaultPopupDialog
    }

    /** Ticks balance (points are ticked once the user has points) and pays: returns once the keypad shows. */
    private fun payUpToPassword(a: IntegralMallConfirmOrderActivity) {
        click(a, R.id.aimcoLlBalancePay)
        click(a, R.id.btnPay)
        // The keypad appears only after the pay checks pass, which may need backend answers, so
        // the test idles until the keypad is visible.
        Backend.idleUntil { a.findViewById<View>(R.id.acoLLPasswordLayout).visibility == View.VISIBLE }
    }

    private fun typePassword(a: IntegralMallConfirmOrderActivity) {
        // Six keys. The order request carries the MD5 of 123450, so key_10 is the one that enters
        // 0.
        for (key in listOf(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_10)) click(a, key)
    }

    @Test
    fun loadsPointsBalanceAndDefaultAddressAndSplitsThePrice() {
        val a = open()
        assertEquals("5000", text(a, R.id.tvAvaliablePoints))
        assertEquals("张三", text(a, R.id.tvPersonName))
        assertEquals("浙江省杭州市西湖区文三路1号", text(a, R.id.tvAddress))
        // The subtotal is 2 × 20.00 = 40.00.
        assertEquals("¥40.00", text(a, R.id.tvSubtotal))
        assertEquals("¥24.00", text(a, R.id.tvTotalMoney))      // 40 - 1600 points / 100

        // The minus button lowers the points by 1000, from 1600 to 600, and the total becomes 40 −
        // 6 = 34.
        click(a, R.id.ivJianhao)
        assertEquals("600", text(a, R.id.etIntegralNum))
        assertEquals("¥34.00", text(a, R.id.tvTotalMoney))
        // Points typed above the cap are clamped back to 1600 once the main looper runs.
        a.findViewById<EditText>(R.id.etIntegralNum).setText("99999")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1600", text(a, R.id.etIntegralNum))

        click(a, R.id.llChooseAddress)
        val choose = shadowOf(a).nextStartedActivityForResult
        assertEquals(AddressChooseActivity::class.java.name, choose.intent.component!!.className)
        // The chooser is started for a result with the integral extra. The returned address
        // replaces the shown one, and its remark is appended in brackets.
        assertEquals("integral", choose.intent.getStringExtra("integral"))
        val picked = AddressBean(fid = "a2", fconsignee = "王五", fcontactway = "139", fprovincename = "上海市", fcityname = "上海市",
            fareaname = "徐汇区", faddressdetail = "漕溪路2号", faddressremark = "门卫")
        shadowOf(a).receiveResult(choose.intent, 1, Intent().putExtra("address", picked))
        assertEquals("王五", text(a, R.id.tvPersonName))
        assertEquals("上海市上海市徐汇区漕溪路2号(门卫)", text(a, R.id.tvAddress))

        // A pick-up order (shipType 3) hides the address chooser.
        assertEquals(View.GONE, open(shipType = 3).findViewById<View>(R.id.llChooseAddress).visibility)
    }

    @Test
    fun payingWithPointsAndBalanceSendsTheOrderAndShowsSuccess() {
        backend.answer(orderPath, Backend.ok("""{"orderId":"o1"}""")).answer(statusPath, Backend.ok("""{"status":1}"""))
        val a = open()
        payUpToPassword(a)
        typePassword(a)

        val order = backend.awaitRequest(orderPath)
        // The password is sent as its MD5 hash, not as the typed digits.
        assertEquals(MD5helper.MD5("123450"), order.getString("payPassword"))
        // Points plus balance gives payType 2: 1600 points, plus the remaining 24.00 from the
        // balance.
        assertEquals(2, order.getInt("payType"))
        assertEquals(1600, order.getInt("integral"))
        assertEquals(24.0, order.getDouble("balance"), 0.0)
        assertEquals(2, order.getInt("amount"))
        assertEquals(1, order.getInt("status"))
        // The array extras are joined with commas in the request.
        assertEquals("颜色,尺寸", order.getString("specName"))
        assertEquals("蓝,S", order.getString("specValue"))
        assertEquals("张三", order.getString("consignee"))
        assertEquals("a1", order.getString("addressId"))
        // The status poll uses the orderId from the order answer, and status 1 leads to the
        // success screen.
        assertEquals("o1", backend.awaitRequest(statusPath).getString("orderId"))
        Backend.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val done = shadowOf(a).nextStartedActivity
        assertEquals(IntegralPaySuccessActivity::class.java.name, done.component!!.className)
        assertEquals("张三", done.getStringExtra("person"))
        // The success screen receives preformatted strings: the points with the 积分 suffix and the
        // yuan amounts with two decimals.
        assertEquals("1600积分", done.getStringExtra("integral"))
        assertEquals("¥24.00", done.getStringExtra("balance"))
        assertEquals("¥40.00", done.getStringExtra("total"))
    }

    @Test
    fun pickUpOrderPaidWithPointsOnlySendsNoAddress() {
        backend.answer(orderPath, Backend.ok("""{"orderId":"o1"}""")).answer(statusPath, Backend.ok("""{"status":1}"""))
        val intent = Intent(ctx, IntegralMallConfirmOrderActivity::class.java)
            .putExtra("amount", 1).putExtra("goodId", "g1").putExtra("goodName", "纸箱").putExtra("goodType", "t1")
            .putExtra("goodTypeName", "包装").putExtra("goodPrice", 20.0).putExtra("integral", 20.0).putExtra("shipType", 3)
            .putExtra("specName", arrayOf("")).putExtra("specValue", arrayOf("")).putExtra("url", "m1.jpg")
        val a = Robolectric.buildActivity(IntegralMallConfirmOrderActivity::class.java, intent).setup().get()
        Backend.idleUntil { text(a, R.id.tvAvaliableBalance) == "100.00" && text(a, R.id.etIntegralNum) == "2000" }
        // The balance is not ticked, because points alone cover the total.
        click(a, R.id.btnPay)
        Backend.idleUntil { a.findViewById<View>(R.id.acoLLPasswordLayout).visibility == View.VISIBLE }
        typePassword(a)

        val order = backend.awaitRequest(orderPath)
        // Paying with points only gives payType 0; this pick-up order sends status 2 and no
        // address keys.
        assertEquals(0, order.getInt("payType"))
        assertEquals(2000, order.getInt("integral"))
        assertEquals(2, order.getInt("status"))
        assertFalse(order.has("consignee") || order.has("addressId"))
    }

    @Test
    fun payIsRefusedWithoutAMethodOnAChangedBalanceOrWithoutAnAddress() {
        val a = open()
        click(a, R.id.aimcoLlIntPay)           // points off, balance not ticked
        click(a, R.id.btnPay)
        // With neither payment method ticked, the pay tap only shows a toast.
        assertEquals("请选择支付方式", customToast())

        click(a, R.id.aimcoLlBalancePay)
        // The balance answer changes to 90.00 while the screen still shows 100.00, and the next
        // pay tap stops with a popup.
        balance("90.00")
        click(a, R.id.btnPay)
        popup("您的余额发生变化")

        balance("100.00")
        backend.answer("djintegralMall/address/loadUserAddress.do", Backend.ok("[]"))
        // With an empty address list the screen opens without an address, and pay stops with a
        // toast before the keypad shows.
        val noAddress = open(address = false)
        click(noAddress, R.id.aimcoLlBalancePay)
        click(noAddress, R.id.btnPay)
        Backend.idleUntil { customToast() == "请选择收货地址" }
        assertEquals(View.GONE, noAddress.findViewById<View>(R.id.acoLLPasswordLayout).visibility)
    }

    @Test
    fun orderStillUnpaidAfterTenPollsOffersTheOrderList() {
        backend.answer(orderPath, Backend.ok("""{"orderId":"o1"}""")).answer(statusPath, Backend.ok("""{"status":0}"""))
        val a = open()
        payUpToPassword(a)
        typePassword(a)
        // The first status poll follows the order right away. Each following step advances the
        // clock one second at a time until the next poll is recorded.
        backend.awaitRequest(statusPath)
        // Nine more polls make ten in all, each answered with status 0. After the tenth, the
        // failure popup offers the order list.
        for (i in 1..9) {
            Backend.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); backend.requests.any { it.path!!.contains(statusPath) } }
            backend.awaitRequest(statusPath)
        }
        // Confirming opens the mall's 订单 tab and finishes this screen.
        popup("支付失败").findViewById<View>(R.id.btn_ok).performClick()
        val orders = shadowOf(a).nextStartedActivity
        assertEquals(IntegralMainActivity::class.java.name, orders.component!!.className)
        assertEquals("订单", orders.getStringExtra("state"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun orderOfAGoodTakenOffTheShelfOpensTheNotice() {
        // This failure code on the order request leads to the off-shelf notice, the same notice
        // the detail screen uses.
        backend.answer(orderPath, Backend.fail(610003, "已下架"))
        val a = open()
        payUpToPassword(a)
        typePassword(a)
        Backend.idleUntil { a.isFinishing }
        assertEquals(IntegralProductDownActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun shortBalanceOffersTheMainAccountARecharge() {
        // 10.00 is below the 24.00 left after points, so pay offers a recharge.
        balance("10.00")
        val a = open(balance = "10.00")
        click(a, R.id.aimcoLlBalancePay)
        click(a, R.id.btnPay)
        popup("账户余额不足，是否立即前往充值？").findViewById<View>(R.id.btn_ok).performClick()
        val recharge = shadowOf(a).nextStartedActivity
        assertEquals(BalanceRechargeActivity::class.java.name, recharge.component!!.className)
        // The recharge screen receives the current balance as tvMoney, together with the order
        // extra "1".
        assertEquals("10.00", recharge.getStringExtra("tvMoney"))
        assertEquals("1", recharge.getStringExtra("order"))
    }

    @Test
    fun shortBalanceTellsASubAccountToAskTheMainAccount() {
        balance("10.00")
        // A sub-account with permission list [2] gets a popup telling it to ask the main account,
        // and the password reset link stays hidden.
        user(parentId = "p1", permissions = "[2]")
        val a = open(balance = "10.00")
        click(a, R.id.aimcoLlBalancePay)
        click(a, R.id.btnPay)
        popup("余额不足，请让主账号前去充值哦!")
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.acoTvPwdReset).visibility)
    }

    @Test
    fun missingPayPasswordLeadsToSettingItAndResetOpensAccountSecurity() {
        // An empty pay password stops the payment with a popup. Confirming it opens the code
        // screen tagged setPay2 with the stored phone.
        user(payPassword = "")
        val a = open()
        click(a, R.id.aimcoLlBalancePay)
        click(a, R.id.btnPay)
        popup("您还未设置支付密码").findViewById<View>(R.id.btn_ok).performClick()
        val setPay = shadowOf(a).nextStartedActivity
        assertEquals(GetCodeAcitivity::class.java.name, setPay.component!!.className)
        assertEquals("setPay2", setPay.getStringExtra("tag"))
        assertEquals("13812345678", setPay.getStringExtra("phone"))

        // The reset link opens AccountSecurityActivity for a result, with request code 1 and the
        // from extra 10086.
        click(a, R.id.acoTvPwdReset)
        val reset = shadowOf(a).nextStartedActivityForResult
        assertEquals(AccountSecurityActivity::class.java.name, reset.intent.component!!.className)
        assertEquals(10086, reset.intent.getIntExtra("from", 0))
        assertEquals(1, reset.requestCode)
    }
}
