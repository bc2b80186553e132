/*
 * Covers ConfirmOrderActivity when it is opened with cart orders: totals, choosing the address,
 * saving the order, and paying from the balance with the keypad password. Each test starts the
 * Backend, stores user u1 with an empty parentId, and answers the bank card list and a zero
 * balance. Tests then add their own address, save and pay answers. open builds the activity from
 * two ChildOrderModel rows. savedOrderPaidByBalance goes on to raise the balance to 200 and submit
 * until forderid is set, so the pay tests start from a saved order. Replies arrive asynchronously,
 * so checks wait through Backend.idleUntil or awaitRequest.
 */
package com.example.djkg.index.confirmorder

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.PayResultBean
import com.example.djkg.me.address.AddressChooseActivity
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.PwdInputView
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** ConfirmOrderActivity opened from the cart: address and submit, paying the saved order with the balance. */
@RunWith(RobolectricTestRunner::class)
class ConfirmOrderSubmitTest {
    private val backend = Backend()
    /**
     * The application is fetched once per test instance and used for preferences and intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        SharedPreferencesManager.getInstance().putData(app, "user", "parentId", "")
        backend.answer("djgroupon/bankCard/list.do", Backend.ok("[]"))
        // The balance defaults to 0, which never covers a total. savedOrderPaidByBalance answers
        // the same path again with 200.
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"0"}"""))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** Two cart items of the 杭州 (3301) area, as the cart's checkout sends them. */
    private fun open(): ConfirmOrderActivity {
        // The totals come from these rows: 100.0 + 50.5 = 150.5, shown as ¥150.5. Points are 10 +
        // 5 = 15, and fgoodnumber is the row count, 2. Both rows share area 3301, which becomes
        // the order's area and the keyarea given to the address chooser.
        val orders = arrayListOf(
            ChildOrderModel(fid = "c1", fgroupgoodname = "BC瓦纸板", famountprice = 100.0, fgiveintegral = 10, fgroupareaid = 3301),
            ChildOrderModel(fid = "c2", fgroupgoodname = "BE瓦纸板", famountprice = 50.5, fgiveintegral = 5, fgroupareaid = 3301))
        val intent = Intent(app, ConfirmOrderActivity::class.java).putExtra("orders", orders)
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup().get()
    }

    /**
     * Builds one address object. city decides whether the address belongs to the order's area, and
     * default picks among those. In the first test a0 is a default but lies in 3303, so a2
     * (default, 3301) is chosen over a1.
     */
    private fun address(fid: String, city: Int, default: Int) =
        """{"fid":"$fid","fconsignee":"收货$fid","fcontactway":"13800000000","fprovincename":"浙江省","fcityname":"杭州市","faddressdetail":"路$fid","fcodecity":$city,"fdefault":$default}"""

    private fun text(a: ConfirmOrderActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The app shows its toasts with a custom view, so the text is read from that view's toast_msg
     * TextView. The result is null when no toast has been shown.
     */
    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    /**
     * Returns the last DefaultPopupDialog still showing, skipping popups already dismissed. It
     * returns null when none is showing.
     */
    private fun popup() = ShadowDialog.getShownDialogs().lastOrNull { it is DefaultPopupDialog && it.isShowing }

    // totals, the default address of the order's city, submit saves the order and slides up the pay panel
    @Test
    fun defaultAddressOfTheCityIsTakenAndTheOrderSaved() {
        backend.answer("djgroupon/address/loadUserAddress.do",
            Backend.ok("[${address("a0", 3303, 1)},${address("a1", 3301, 0)},${address("a2", 3301, 1)}]"))
        backend.answer("djgroupon/order/saveOrder.do", Backend.ok("""{"forderid":"o1","fkeyarea":3301}"""))
        val a = open()
        assertEquals("¥150.5", text(a, R.id.acoTvTotalCount))
        assertEquals("15积分", text(a, R.id.acoTvTotalIntegral))
        // Waiting for the consignee name ensures the address answer has been applied before submit
        // is clicked.
        Backend.idleUntil { text(a, R.id.acoTvName) == "收货a2" }

        a.findViewById<View>(R.id.alpTvConfirm).performClick()
        // awaitRequest returns the request body as JSON, so each sent field can be read back.
        val sent = backend.awaitRequest("djgroupon/order/saveOrder.do")
        assertEquals("a2", sent.getString("faddressId"))
        assertEquals("150.5", sent.getString("ftotalPrice"))
        assertEquals("2", sent.getString("fgoodnumber"))
        assertEquals("15", sent.getString("credits"))
        // area is read as a number, while price, count and credits are compared as strings.
        assertEquals(3301, sent.getInt("area"))
        assertEquals(2, sent.getJSONArray("childOrder").length())
        // forderid is set from the save answer o1. The pay layout check follows only after that.
        Backend.idleUntil { a.forderid == "o1" }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.acoLLPayLayoutBg).visibility)
    }

    // no address of the city stops the submit; a chosen address is used; the server's refusals are told apart
    @Test
    fun submitNeedsAnAddressAndReportsRefusals() {
        backend.answer("djgroupon/address/loadUserAddress.do", Backend.ok("[${address("a0", 3303, 1)}]"))
        val a = open()
        // Waits for the address request, then idles the main looper so the lone out-of-area
        // address has been handled before submit is tried.
        backend.awaitRequest("djgroupon/address/loadUserAddress.do")
        shadowOf(Looper.getMainLooper()).idle()
        a.findViewById<View>(R.id.alpTvConfirm).performClick()
        // a0 lies in 3303, not the order's 3301, so no address is chosen and submit stops with
        // this toast.
        assertEquals("未选择地址", customToast())

        a.findViewById<View>(R.id.acoLLChooseAddr).performClick()
        val choose = shadowOf(a).nextStartedActivityForResult
        assertEquals(AddressChooseActivity::class.java.name, choose.intent.component!!.className)
        assertEquals(3301, choose.intent.getIntExtra("keyarea", 0))
        // Result code 1 with an AddressBean replaces the shown address, and a5 becomes the
        // faddressId of the next save.
        shadowOf(a).receiveResult(choose.intent, 1, Intent().putExtra("address", AddressBean(fid = "a5", fconsignee = "李四", fcodecity = 3301)))
        assertEquals("李四", text(a, R.id.acoTvName))

        // A failure with code 100007 is shown as a popup with the app's own permission text, not
        // as a toast.
        backend.answer("djgroupon/order/saveOrder.do", Backend.fail(100007, "no"))
        a.findViewById<View>(R.id.alpTvConfirm).performClick()
        assertEquals("a5", backend.awaitRequest("djgroupon/order/saveOrder.do").getString("faddressId"))
        Backend.idleUntil { popup() != null }
        assertEquals("没有权限，请到主账号修改", popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString())

        // Code 1 here leads to the app's sold-out wording. The server's message is not what is
        // shown.
        backend.answer("djgroupon/order/saveOrder.do", Backend.fail(1, "sold out"))
        a.findViewById<View>(R.id.alpTvConfirm).performClick()
        Backend.idleUntil { customToast() == "您购买的商品中存在已抢光的商品，请重新选购" }
    }

    // a balance covering the total is pre-checked; six keyed digits pay with the MD5 of the password;
    // "being paid" polls the order until the server reports it paid, then the result page opens
    @Test
    fun balancePaysWithTheKeyedPasswordAndPollsUntilPaid() {
        // A non-empty fpayPassword means a pay password exists, so the pay tap opens the password
        // keypad instead of the set-password popup.
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","fpayPassword":"set"}"""))
        // The failure message 正在支付中 is what makes the app start polling getGrouponPayOrder for
        // order o1.
        backend.answer("djgroupon/grouponpay/paymentOfBlance.do", Backend.fail(1, "正在支付中"))
        // The poll reports a paid order as a failure whose msg is 该订单已支付. Its data is the pay
        // result handed to PaySuccessActivity.
        backend.answer("djgroupon/grouponpay/getGrouponPayOrder.do",
            """{"success":false,"code":1,"msg":"该订单已支付","data":{"forderId":"o1","ftotalPrice":150.5,"fbalance":150.5,"totalIntegral":15}}""")
        val a = savedOrderPaidByBalance()
        // The balance of 200 covers the 150.5 total, so the balance option starts checked and the
        // button reads 立即支付.
        assertTrue(a.findViewById<CompoundButton>(R.id.aoRbSeriesNo).isChecked)
        assertEquals("立即支付", text(a, R.id.acoTvToPay))
        a.findViewById<View>(R.id.acoTvToPay).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.acoLLPasswordLayout).visibility)
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        // The sixth digit completes the password and sends the payment, with no further tap before
        // the request is awaited.
        key(a, "123456")
        val pay = backend.awaitRequest("djgroupon/grouponpay/paymentOfBlance.do")
        assertEquals("o1", pay.getString("forderId"))
        // The password is sent as an MD5 hash, checked here with the app's own MD5helper on the
        // same digits.
        assertEquals(MD5helper.MD5("123456"), pay.getString("fpaypassword"))
        assertEquals(150.5, pay.getDouble("famount"), 0.0)
        assertEquals(3301, pay.getInt("forderarea"))

        // Waits up to 15000 ms for the poll request, which carries the saved order id o1.
        assertEquals("o1", backend.awaitRequest("djgroupon/grouponpay/getGrouponPayOrder.do", 15000).getString("forderId"))
        Backend.idleUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val result = shadowOf(a).nextStartedActivityForResult
        assertEquals(PaySuccessActivity::class.java.name, result.intent.component!!.className)
        assertEquals(150.5, (result.intent.getSerializableExtra("payResult") as PayResultBean).fbalance, 0.0)
        // The consignee of the chosen address goes to the result page as the name extra.
        assertEquals("收货a2", result.intent.getStringExtra("name"))
    }

    // a main account without a pay password is sent to set one; a wrong password clears the pad
    @Test
    fun missingPayPasswordIsAskedForAndAWrongOneClearsThePad() {
        // With fpayPassword empty and parentId empty, the pay tap shows the set-password popup
        // instead of the keypad.
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","fpayPassword":""}"""))
        backend.answer("djgroupon/grouponpay/paymentOfBlance.do", Backend.fail(1, "余额支付密码不匹配"))
        val a = savedOrderPaidByBalance()
        a.findViewById<View>(R.id.acoTvToPay).performClick()
        Backend.idleUntil { popup() != null }
        assertEquals("未设置支付密码哦", popup()!!.findViewById<TextView>(R.id.popup_msg).text.toString())
        popup()!!.findViewById<View>(R.id.btn_ok).performClick()
        val security = shadowOf(a).nextStartedActivityForResult
        assertEquals(AccountSecurityActivity::class.java.name, security.intent.component!!.className)
        // The security screen is started for a result, with this from value in its intent.
        assertEquals(10086, security.intent.getIntExtra("from", 0))

        // The keypad is still usable after the popup. The mismatch answer 余额支付密码不匹配 then clears
        // all six digits from the pad.
        key(a, "654321")
        backend.awaitRequest("djgroupon/grouponpay/paymentOfBlance.do")
        Backend.idleUntil { a.findViewById<PwdInputView>(R.id.acoBalPwdInput).getText().toString() == "" }
    }

    // a refusal that comes without a message is shown as an empty toast on the same screen
    @Test
    fun balanceRefusalWithoutAMessageKeepsTheScreen() {
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok("""{"fid":"u1","fpayPassword":"set"}"""))
        // Raw JSON is used because the refusal has no msg. The app then shows an empty custom
        // toast and stays on this screen.
        backend.answer("djgroupon/grouponpay/paymentOfBlance.do", """{"success":false,"code":1,"data":null}""")
        val a = savedOrderPaidByBalance()
        a.findViewById<View>(R.id.acoTvToPay).performClick()
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        key(a, "123456")
        backend.awaitRequest("djgroupon/grouponpay/paymentOfBlance.do")
        Backend.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("", customToast())
        assertFalse(a.isFinishing)
        // nextStartedActivity being null shows that no further screen was started.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** The order saved with the default address, a balance of 200 covering its 150.5. */
    private fun savedOrderPaidByBalance(): ConfirmOrderActivity {
        // These answers replace setUp's zero balance and give the order a default address in its
        // own area 3301.
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"200"}"""))
        backend.answer("djgroupon/address/loadUserAddress.do", Backend.ok("[${address("a2", 3301, 1)}]"))
        backend.answer("djgroupon/order/saveOrder.do", Backend.ok("""{"forderid":"o1","fkeyarea":3301}"""))
        val a = open()
        // Both the name and ¥200 must show before submit, so the later pay checks run against a
        // balance that covers the total.
        Backend.idleUntil { text(a, R.id.acoTvName) == "收货a2" && text(a, R.id.acoTvBalance) == "¥200" }
        a.findViewById<View>(R.id.alpTvConfirm).performClick()
        Backend.idleUntil { a.forderid == "o1" }
        return a
    }

    /** Keys digits on the on-screen keypad. */
    private fun key(a: ConfirmOrderActivity, digits: String) {
        // The array index equals the keyed digit, so d - '0' picks the key. For example '3' - '0'
        // = 3 clicks key_3, and '0' clicks key_10 at index 0.
        val keys = intArrayOf(R.id.key_10, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9)
        for (d in digits) a.findViewById<View>(keys[d - '0']).performClick()
    }
}
