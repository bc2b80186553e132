/*
 * Checks the integral-mall order detail screen, which loads an order by the orderId extra and
 * shows it. The first test signs for an order awaiting receipt and opens the good again. The
 * second test uses a sub-account whose permission list blocks signing. Backend replies are
 * registered per path before the screen opens. open() waits for the detail request and for the
 * good name to appear, so the asserts that follow see a filled screen.
 */
package com.example.djkg.integralmall.integralorder.detail

import android.content.Intent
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntegralMallOrderDetailActivityTest {
    private val backend = Backend()
    private val detailPath = "djintegralMall/order/getOrderInfo.do"
    private val userPath = "djgroupon/outerUser/getUserInfoFromMySQL.do"
    private val signPath = "djintegralMall/order/signAppOrder.do"

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * Builds the detail reply, varying only status and shipType. Two goods at 20.0 make 40.0, of
     * which balance covers 24.0 and integral 1600. The screen is expected to show a ￥16 deduction.
     */
    private fun order(status: Int, shipType: Int) = Backend.ok("""{"detailOrder":{"orderId":"o1","status":$status,"shipType":$shipType,
        "consignee":"张三","contactWay":"13812345678","codeProvince":"浙江省杭州市西湖区","addressDetail":"文三路1号","addressRemark":"",
        "goodId":"g1","goodName":"纸箱","specValue":"蓝,S","goodPrice":20.0,"amount":2,"balance":24.0,"integral":1600,"orderDate":"2019-01-02","url":"m1.jpg"}}""")

    private fun open(): IntegralMallOrderDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntegralMallOrderDetailActivity::class.java).putExtra("orderId", "o1")
        val a = Robolectric.buildActivity(IntegralMallOrderDetailActivity::class.java, intent).setup().get()
        assertEquals("o1", backend.awaitRequest(detailPath).getString("orderId"))
        // The good name is the last thing to wait for before the screen counts as loaded.
        Backend.idleUntil { text(a, R.id.tvIntroduction) == "纸箱" }
        return a
    }

    private fun text(a: IntegralMallOrderDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * The toast uses a custom layout, so its text is read from the toast_msg view. The result is
     * null if no toast was shown or the toast has no view.
     */
    private fun customToast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text?.toString()

    @Test
    fun orderAwaitingReceiptIsShownSignedAndOrderedAgain() {
        // Status 3 is the awaiting-receipt state, and the user reply makes the user a main account
        // (empty fparentId).
        backend.answer(detailPath, order(3, 1))
            .answer(userPath, Backend.ok("""{"fid":"u1","fparentId":"","permissionIds":[]}"""))
            .answer(signPath, Backend.ok())
        val a = open()
        assertEquals("待签收", text(a, R.id.tvStatus))
        assertEquals("浙江省杭州市西湖区文三路1号", text(a, R.id.tvAddress))
        // The spec value "蓝,S" is split at the comma, and each part is shown quoted.
        assertEquals("已选择  '蓝' 'S'", text(a, R.id.tvChoosedFormats))
        assertEquals("x2", text(a, R.id.tvAmount))
        // This text matches the order() reply, where 2 goods at 20.0 with 24.0 paid from balance
        // leave ￥16 covered by points.
        assertEquals("（积分已抵扣￥16）", text(a, R.id.tvPoints))

        a.findViewById<View>(R.id.tvSign).performClick()
        assertEquals("o1", backend.awaitRequest(signPath).getString("orderId"))
        Backend.idleUntil { customToast() == "签收成功" }
        // After a successful sign the button is hidden, so the order can't be signed twice.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvSign).visibility)

        a.findViewById<View>(R.id.tvOrderAgain).performClick()
        val again = shadowOf(a).nextStartedActivity
        assertEquals(IntegralMallGoodDetailActivity::class.java.name, again.component!!.className)
        assertEquals("g1", again.getStringExtra("goodId"))
    }

    @Test
    fun subAccountWithoutOrderPermissionCannotSign() {
        // shipType 3 hides the address-and-person block. A non-empty fparentId with permissionIds
        // [1] marks a sub-account without order permission.
        backend.answer(detailPath, order(3, 3))
            .answer(userPath, Backend.ok("""{"fid":"u2","fparentId":"u1","permissionIds":[1]}"""))
        val a = open()
        assertEquals(View.GONE, a.findViewById<View>(R.id.llAddressAndPerson).visibility)
        a.findViewById<View>(R.id.tvSign).performClick()
        Backend.idleUntil { customToast() == "您没有权限" }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvSign).visibility)
        // The refusal happens on the screen itself: no sign request reaches the backend.
        assertFalse(backend.requests.any { it.path!!.contains(signPath) })
    }
}
