/*
 * Tests the bank card list and unbinding. The list from bankCard/list.do shows each card's type
 * and tail number. The title-bar button toggles a manage mode in which a card can be selected and
 * unbound through unbunding.do, after which the list is fetched again. Deleting in manage mode
 * needs a selected card, and entering manage mode needs at least one card.
 */
package com.example.djkg.me.integral

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Listing and unbinding bank cards. */
@RunWith(RobolectricTestRunner::class)
class BankCardTest {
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
    fun selectACardInManageModeAndUnbindIt() {
        // fcardType 1 is expected to show as the savings-card label, and the bind and payer ids
        // return in the unbind request.
        backend.answer("djgroupon/bankCard/list.do",
                Backend.ok("""[{"fbindId":"b1","fbindPayerId":"p1","fcardType":"1","ftailCardId":"1234"}]"""))
                .answer("djgroupon/bankCard/unbunding.do", Backend.ok())
        val screen = Robolectric.buildActivity(BankCardActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.abcRecycler)
        Backend.idleUntil { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("储蓄卡", list.getChildAt(0).findViewById<TextView>(R.id.abcType).text.toString())
        assertEquals("1234", list.getChildAt(0).findViewById<TextView>(R.id.abcNum).text.toString())

        val manage = screen.findViewById<Button>(R.id.shlBtnAdd)
        // Entering manage mode turns the button text to the cancel label.
        manage.performClick()
        assertEquals("取消", manage.text.toString())
        screen.findViewById<View>(R.id.abcDelete).performClick()
        // Delete with nothing selected is refused with a toast and sends nothing.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast())
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).findViewById<View>(R.id.bankCardBg).performClick()
        // The reload that follows the unbind gets an empty list. The reply is registered before
        // the delete click that triggers it.
        backend.answer("djgroupon/bankCard/list.do", Backend.ok("[]"))
        screen.findViewById<View>(R.id.abcDelete).performClick()

        val sent = backend.awaitRequest("djgroupon/bankCard/unbunding.do")
        assertEquals("b1", sent.getString("bindId"))
        assertEquals("p1", sent.getString("bindPayerId"))
        // The bank code CMB is sent, although the list reply carried no bank field.
        assertEquals("CMB", sent.getString("bank"))
        // reloaded without the card: back to the normal state, and managing needs a card again
        Backend.idleUntil { list.adapter?.itemCount == 0 }
        // After the reload, manage mode is left: the button reads manage again and the delete
        // control is hidden.
        assertEquals("管理", manage.text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.abcDelete).visibility)
        manage.performClick()
        assertEquals("请先添加银行卡", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.toast_msg).text.toString())
    }
}
