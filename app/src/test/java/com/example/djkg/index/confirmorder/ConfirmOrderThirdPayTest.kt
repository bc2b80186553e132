/*
 * Exercises the third-party payment paths of ConfirmOrderActivity for an order that already
 * exists. resume opens the activity with from=10086, order O1, area 3303 and the part already paid
 * by balance. It waits until the stubbed balance shows, then returns the controller so a test can
 * send onNewIntent. choose clicks a row of the payment list and taps pay: rows 0 and 1 are the two
 * app payments, and bank cards follow. Each test checks the JSON the app sent and what it then
 * shows: a toast with a jump to MainActivity state 1, a popup, or the bank-code panel.
 */
package com.example.djkg.index.confirmorder

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.main.MainActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Paying an unpaid order from ConfirmOrderActivity ("去支付" of an order row: from 10086) with
 * Alipay, WeChat or a bank card and SMS code, and resuming an order whose balance part is already
 * paid. Tests stop where the app hands over to the Alipay / WeChat SDKs.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmOrderThirdPayTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        SharedPreferencesManager.getInstance().putData(app, "user", "parentId", "")
        backend.answer("djgroupon/bankCard/list.do", Backend.ok("[]"))
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * total is the order price, balancePaid is the part already paid by balance, and balance is
     * the account balance. The wait on acoTvBalance ensures the getBalance answer has been shown
     * before a method is chosen.
     */
    private fun resume(total: Double, balancePaid: String, balance: String): ActivityController<ConfirmOrderActivity> {
        backend.answer("djgroupon/balance/getBalance.do", Backend.ok("""{"famount":"$balance"}"""))
        val order = ChildOrderModel(fgroupgoodname = "BC瓦纸板", famountprice = total, fconsignee = "张三",
            fcontactway = "13800000000", fcodeprovince = "浙江省温州市", faddressdetail = "学院路1号", fgroupareaid = 3303)
        val intent = Intent(app, ConfirmOrderActivity::class.java)
            .putExtra("orders", arrayListOf(order)).putExtra("from", 10086)
            .putExtra("orderkeyarea", 3303).putExtra("forderid", "O1").putExtra("balance", balancePaid)
        val controller = Robolectric.buildActivity(ConfirmOrderActivity::class.java, intent).setup()
        val a = controller.get()
        Backend.idleUntil { a.findViewById<TextView>(R.id.acoTvBalance).text == "¥$balance" }
        return controller
    }

    private fun choose(a: ConfirmOrderActivity, position: Int) {
        // Selects the row through the ListView's item click, then taps the pay button.
        shadowOf(a.findViewById<ListView>(R.id.acoLvPay)).performItemClick(position)
        a.findViewById<View>(R.id.acoTvToPay).performClick()
    }

    private fun customToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    private fun assertOpensOrders(a: ConfirmOrderActivity) {
        // Waits for the start, then requires MainActivity with state 1, the screen the tests
        // expect after a failed or cancelled payment.
        Backend.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("state", -1))
    }

    @Test
    fun alipayWithBalanceSendsTheMixedPaymentAndAnEmptySignFails() {
        // An empty result string is the empty sign that makes the Alipay step fail, giving the
        // 支付失败 toast and the orders screen.
        backend.answer("djgroupon/grouponpay/mixPayment.do", Backend.ok("""{"result":""}"""))
        val a = resume(100.0, "0.0", "30").get()
        // a positive balance below the total is pre-checked and asks for a second method
        assertEquals("还差¥70.0,请继续选择支付方式", a.findViewById<TextView>(R.id.acoTvToPay).text.toString())

        choose(a, 0) // 支付宝
        val sent = backend.awaitRequest("djgroupon/grouponpay/mixPayment.do")
        assertEquals("ALI", sent.getString("serviceProvider"))
        // fpaytype 20 is sent when balance and Alipay are mixed. The other tests check 2 for
        // Alipay alone, 1 for WeChat and 3 for a bank card.
        assertEquals(20, sent.getInt("fpaytype"))
        assertEquals(70.0, sent.getDouble("payAmount"), 0.001)
        // famount carries the balance part of 30, and payAmount carries the third-party part of
        // 70.
        assertEquals(30.0, sent.getDouble("famount"), 0.001)
        assertEquals("O1", sent.getString("orderNumber"))
        assertOpensOrders(a)
        assertEquals("支付失败", customToast())
    }

    @Test
    fun thirdPartyPartOverOneHundredThousandIsRefused() {
        // A total of 150000 with no balance would send all 150000 to a third party, above the
        // 100000 limit.
        val a = resume(150000.0, "0.0", "0").get()
        choose(a, 0)
        // Idles the main looper so the popup is shown before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as DefaultPopupDialog
        assertEquals("超过10万限额，无法支付", dialog.findViewById<TextView>(R.id.popup_msg).text.toString())
        // requests records every request received, so no path containing grouponpay shows the
        // limit stopped the payment before the server was asked.
        assertTrue(backend.requests.none { it.path.contains("grouponpay") })
    }

    @Test
    fun resumedOrderOverOneHundredThousandPaysARestWithinTheLimit() {
        backend.answer("djgroupon/grouponpay/payorder.do", Backend.ok("""{"result":""}"""))
        // 60000 of 150000 is already paid, leaving 150000 - 60000 = 90000, which is under the
        // limit. With no balance part left to add, the request goes to payorder.
        val a = resume(150000.0, "60000", "0").get()
        choose(a, 0)
        val sent = backend.awaitRequest("djgroupon/grouponpay/payorder.do")
        assertEquals(90000.0, sent.getDouble("payAmount"), 0.001)
        assertEquals("ALI", sent.getString("serviceProvider"))
    }

    @Test
    fun weChatAloneSendsThePaymentNeedsTheAppAndACancelledResultOpensOrders() {
        backend.answer("djgroupon/grouponpay/payorder.do", Backend.ok(
            """{"result":"{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}"}"""))
        val controller = resume(100.0, "0.0", "0")
        val a = controller.get()
        choose(a, 1) // 微信
        val sent = backend.awaitRequest("djgroupon/grouponpay/payorder.do")
        assertEquals("WX", sent.getString("serviceProvider"))
        assertEquals(1, sent.getInt("fpaytype"))
        assertEquals(100.0, sent.getDouble("payAmount"), 0.001)
        Backend.idleUntil { customToast() == "未安装微信" }

        // the WeChat result comes back through onNewIntent
        controller.newIntent(Intent().putExtra("success", false).putExtra("msg", "支付取消"))
        // A false success shows the msg extra as the toast text before the orders screen opens.
        assertEquals("支付取消", customToast())
        assertOpensOrders(a)
    }

    @Test
    fun bankCardSendsForACodeThenPaysWithTheKeyedCodeAndPolls() {
        // One bound card makes the list grow to three rows. The card comes after the two app rows,
        // labeled with the bank name and its tail digits in brackets.
        backend.answer("djgroupon/bankCard/list.do", Backend.ok(
            """[{"fbindId":"B1","fphone":"13812345678","ftailCardId":"8888","fbankName":"招商银行"}]"""))
        // result CHK is sent back as verifyCheckCode, and payOrder.orderNumber P1 as orderNumber,
        // together with the keyed SMS code.
        backend.answer("djgroupon/grouponpay/payorder.do", Backend.ok("""{"result":"CHK","payOrder":{"orderNumber":"P1"}}"""))
        backend.answer("djgroupon/grouponpay/payBankDeductions.do", Backend.ok("\"ok\""))
        val a = resume(100.0, "0.0", "0").get()
        Backend.idleUntil { a.findViewById<ListView>(R.id.acoLvPay).adapter.count == 3 }
        assertEquals("招商银行(8888)", a.findViewById<ListView>(R.id.acoLvPay).adapter.getItem(2))

        choose(a, 2)
        val code = backend.awaitRequest("djgroupon/grouponpay/payorder.do")
        assertEquals("BANK", code.getString("serviceProvider"))
        assertEquals("B1", code.getString("bankCardBindId"))
        assertEquals(3, code.getInt("fpaytype"))
        Backend.idleUntil { customToast() == "验证码已发送" }
        // The card's phone is shown masked, keeping its first three and last four digits.
        assertEquals("138****5678", a.findViewById<TextView>(R.id.acoTvBankPhone).text.toString())
        assertTrue(a.findViewById<View>(R.id.acoLLBankCodeLayout).isShown)
        // The get-code button is disabled once the code has been sent.
        assertFalse(a.findViewById<View>(R.id.acoTvBankGetCode).isEnabled)

        a.findViewById<View>(R.id.acoTvBankPay).performClick()
        assertEquals("请输入验证码", customToast())
        // While the bank-code panel is shown, the keypad fills acoBankCodeInput, as the next check
        // confirms.
        for (key in listOf(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6)) {
            a.findViewById<View>(key).performClick()
        }
        assertEquals("123456", a.findViewById<PwdInputView>(R.id.acoBankCodeInput).getText().toString())
        a.findViewById<View>(R.id.acoTvBankPay).performClick()
        val pay = backend.awaitRequest("djgroupon/grouponpay/payBankDeductions.do")
        assertEquals("P1", pay.getString("orderNumber"))
        assertEquals("CHK", pay.getString("verifyCheckCode"))
        assertEquals("123456", pay.getString("verifyCode"))
        // payerId is the userId stored in setUp.
        assertEquals("u1", pay.getString("payerId"))
        // paid: the app now asks the server whether the order is paid
        assertEquals("O1", backend.awaitRequest("djgroupon/grouponpay/getGrouponPayOrder.do").getString("forderId"))
    }

    @Test
    fun resumingAnOrderWithBalanceAlreadyPaidLeavesOnlyTheRestToAThirdParty() {
        backend.answer("djgroupon/grouponpay/payorder.do", Backend.ok("""{"result":""}"""))
        // 40 of 100 was already paid by balance, so 60 is left for a third party and the balance
        // option is disabled. Name and address come from the order row, with fcodeprovince and
        // faddressdetail joined.
        val a = resume(100.0, "40", "50").get()
        assertEquals("张三", a.findViewById<TextView>(R.id.acoTvName).text.toString())
        assertEquals("浙江省温州市学院路1号", a.findViewById<TextView>(R.id.acoTvAddress).text.toString())
        assertTrue(a.findViewById<View>(R.id.acoLLPayLayout).isShown)
        assertFalse(a.findViewById<View>(R.id.aoRbSeriesNo).isEnabled)
        assertEquals("还差¥60.0,请选择第三方支付方式", a.findViewById<TextView>(R.id.acoTvToPay).text.toString())

        choose(a, 0)
        val sent = backend.awaitRequest("djgroupon/grouponpay/payorder.do")
        assertEquals("O1", sent.getString("orderNumber"))
        assertEquals(3303, sent.getInt("fkeyarea"))
        assertEquals(60.0, sent.getDouble("payAmount"), 0.001)
        // The resumed order sends its id O1, the orderkeyarea 3303 and fpaytype 2.
        assertEquals(2, sent.getInt("fpaytype"))
    }
}
