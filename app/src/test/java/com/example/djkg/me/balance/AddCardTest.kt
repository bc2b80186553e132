/*
 * Follows the bank card binding screen against the local Backend. Leaving the card number field
 * triggers a card-type lookup whose bank name and code fill the type field. The next button
 * validates the holder fields and sends binding.do; on success it reveals the SMS keypad with the
 * masked phone. The code typed there goes to check.do with the bindPayerId from the binding reply,
 * and success finishes with RESULT_OK. The second test checks the validation order and the manual
 * bank choice used when the lookup fails.
 */
package com.example.djkg.me.balance

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Binding a new bank card (card type lookup, binding, SMS check). */
@RunWith(RobolectricTestRunner::class)
class AddCardTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * The lookup hangs on the focus listener rather than on text changes, so the test calls it
     * with hasFocus false, as if the user left the field.
     */
    private fun leaveCardNumber(screen: AddCardActivity, number: String) {
        val field = screen.findViewById<EditText>(R.id.etAddCardNum)
        field.setText(number)
        field.onFocusChangeListener.onFocusChange(field, false)
    }

    @Test
    fun bindACardAndConfirmItWithTheSmsCode() {
        // answer returns the Backend, so all three replies are registered before the screen
        // starts.
        backend.answer("djgroupon/bankCard/getCardType.do", Backend.ok("""{"fbankName":"招商银行","fcmBankCode":"CMB"}"""))
                .answer("djgroupon/bankCard/binding.do", Backend.ok("""{"bindPayerId":"p9"}"""))
                .answer("djgroupon/bankCard/check.do", Backend.ok())
        val screen = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        leaveCardNumber(screen, "6225880112345678")
        assertEquals("6225880112345678", backend.awaitRequest("djgroupon/bankCard/getCardType.do").getString("cardNumber"))
        Backend.idleUntil { screen.findViewById<TextView>(R.id.adcType).text.toString() == "招商银行" }

        screen.findViewById<EditText>(R.id.etAddCardName).setText("张三")
        screen.findViewById<EditText>(R.id.etAddCardID).setText("330302199001011235")
        screen.findViewById<EditText>(R.id.etAddCardPhone).setText("13812345678")
        screen.findViewById<View>(R.id.bccNext).performClick()
        val bind = backend.awaitRequest("djgroupon/bankCard/binding.do")
        // bankID is the fcmBankCode CMB from the type lookup, not the bank name.
        assertEquals("CMB", bind.getString("bankID"))
        assertEquals("6225880112345678", bind.getString("bankCardNumber"))
        assertEquals("13812345678", bind.getString("reservedMobileNumber"))
        assertEquals("330302199001011235", bind.getString("bankCardUserIDCard"))
        Backend.idleUntil { screen.findViewById<View>(R.id.acoLLBankCodeLayout).visibility == View.VISIBLE }
        // The phone keeps its first three and last four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678", screen.findViewById<TextView>(R.id.bccPhone).text.toString())

        // Six keypad taps build the code digit by digit; check.do receives them as 123456.
        for (key in listOf(R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6)) screen.findViewById<View>(key).performClick()
        screen.findViewById<View>(R.id.bcc_next).performClick()
        val check = backend.awaitRequest("djgroupon/bankCard/check.do")
        // The bindPayerId from the binding reply ties the SMS check to that binding.
        assertEquals("p9", check.getString("bindPayerId"))
        assertEquals("123456", check.getString("verifyCode"))
        Backend.idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun unknownCardTypeIsChosenByHandAndFieldsAreCheckedInOrder() {
        backend.answer("djgroupon/bankCard/getCardType.do", Backend.fail(500, "未知卡"))
        val screen = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        val next = screen.findViewById<View>(R.id.bccNext)
        // Checks run in field order, so an empty holder name is reported first.
        next.performClick()
        assertEquals("持卡人姓名不能为空", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etAddCardName).setText("张三")
        // This number differs from the accepted one only in its last digit and is refused as
        // invalid.
        screen.findViewById<EditText>(R.id.etAddCardID).setText("330302199001011236")
        next.performClick()
        assertEquals("身份证号码不合法", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etAddCardID).setText("330302199001011235")
        leaveCardNumber(screen, "6225880112345678")
        // A failed lookup only prompts for a manual choice; the type stays unset.
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "获取银行卡类型失败，请手动选择" }
        next.performClick()
        // With no type chosen, next stops at the type check before the phone is judged.
        assertEquals("银行卡类型不正确", ShadowToast.getTextOfLatestToast())

        val type = screen.findViewById<TextView>(R.id.adcType)
        type.performClick()
        val choose = shadowOf(screen).nextStartedActivity
        assertEquals(AddCardChooseActivity::class.java.name, choose.component!!.className)
        // The chooser's result carries both the code and the name, and the name is written into
        // the type field.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK,
                Intent().putExtra("fcmBankCode", "CMB").putExtra("fbankName", "招商银行"))
        assertEquals("招商银行", type.text.toString())
        screen.findViewById<EditText>(R.id.etAddCardPhone).setText("1381234567")
        next.performClick()
        // A 10-digit phone number fails the format check.
        assertEquals("预留手机号格式不正确", ShadowToast.getTextOfLatestToast())
    }
}
