/*
 * Tests the monthly payment statement, a pager whose pages are PaymentStmtFragment instances
 * filled from statement/getSum.do. thisMonth builds the current month's start and end time strings
 * in the format the requests carry them, so a test can find the request for the shown month. The
 * tests check the per-way amounts, the total line and the pie chart for a normal month, an empty
 * month and one below one yuan. The last test covers the Excel export: its request, the file name,
 * and sharing the file by mail as a content URI.
 */
package com.example.djkg.me.paymentStatement

import android.content.Intent
import android.os.Environment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.me.fragment.PaymentStmtFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

/** The monthly payment statement; exporting it as Excel and sharing the file. */
@RunWith(RobolectricTestRunner::class)
class PaymentStmtTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** This month's bounds as the app sends them. */
    private fun thisMonth(): Pair<String, String> {
        val c = Calendar.getInstance()
        c.set(Calendar.DATE, 1)
        val day = SimpleDateFormat("yyyy-MM-dd")
        // The start is midnight on the 1st, and the end below is 23:59:59 on the last day.
        val start = day.format(c.time) + " 00:00:00"
        // Moving one month on and then one day back from the 1st lands on the month's last day.
        // For example, 2020-02-01 becomes 2020-03-01 and then 2020-02-29.
        c.add(Calendar.MONTH, 1); c.add(Calendar.DAY_OF_YEAR, -1)
        return Pair(start, day.format(c.time) + " 23:59:59")
    }

    private fun open() = Robolectric.buildActivity(PaymentStmtActitity::class.java).setup().get()

    /**
     * Gets page i's fragment through the pager's adapter, and the tests read page 0.
     */
    private fun page(screen: PaymentStmtActitity, i: Int) =
            (screen.findViewById<ViewPager>(R.id.viewPager).adapter as PaymentStmtAdapter).getItem(i) as PaymentStmtFragment

    @Test
    fun thisMonthsTotalsAreShownByPayWay() {
        backend.answer("djgroupon/statement/getSum.do", Backend.ok(
                """{"alipay":100.5,"balance":20,"bankCard":0,"wxpay":0,"cancelMoney":3,"abnormalMoney":0,"totalMoney":120.5,"totalPayMoney":120.5}"""))
        val screen = open()
        // the shown month and the one beside it are loaded
        val asked = listOf(backend.awaitRequest("djgroupon/statement/getSum.do"), backend.awaitRequest("djgroupon/statement/getSum.do"))
                .map { Pair(it.getString("orderStartTime"), it.getString("orderEndTime")) }
        // The two requests may come in either order, so only membership is checked, with the asked
        // pairs as the failure message.
        assertTrue(asked.toString(), asked.contains(thisMonth()))

        val view = page(screen, 0).view!!
        Backend.idleUntil { view.findViewById<TextView>(R.id.psiAlipay).text.isNotEmpty() }
        // Per-way amounts get two decimals and the 元 suffix: 100.5 becomes 100.50元 and 20 becomes
        // 20.00元.
        assertEquals("100.50元", view.findViewById<TextView>(R.id.psiAlipay).text.toString())
        assertEquals("20.00元", view.findViewById<TextView>(R.id.psiBalance).text.toString())
        assertEquals("总计：120.50元", view.findViewById<TextView>(R.id.totalMoney).text.toString())
        // The tost text keeps the number as the reply gave it (120.5, not 120.50) after a line
        // break.
        assertEquals("合计：\n120.5元", view.findViewById<TextView>(R.id.tost).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.psPieView).visibility)
    }

    @Test
    fun aMonthWithoutPaymentsSaysSo() {
        backend.answer("djgroupon/statement/getSum.do", Backend.ok("""{"totalMoney":0,"totalPayMoney":0}"""))
        val view = page(open(), 0).view!!
        Backend.idleUntil { view.findViewById<TextView>(R.id.tost).text.isNotEmpty() }
        // A total of 0 shows the no-records message and hides the pie chart.
        assertEquals("您当前无消费记录", view.findViewById<TextView>(R.id.tost).text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.psPieView).visibility)
    }

    @Test
    fun aMonthPayingLessThanOneYuanStillShowsItsTotalAndChart() {
        backend.answer("djgroupon/statement/getSum.do", Backend.ok(
                """{"alipay":0.5,"balance":0,"bankCard":0,"wxpay":0,"totalMoney":0.5,"totalPayMoney":0.5}"""))
        val view = page(open(), 0).view!!
        Backend.idleUntil { view.findViewById<TextView>(R.id.tost).text.isNotEmpty() }
        // A total of 0.5 is below one but not zero, so the total is still shown and the chart
        // stays visible.
        assertEquals("合计：\n0.5元", view.findViewById<TextView>(R.id.tost).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.psPieView).visibility)
    }

    @Test
    fun exportAsksForThisMonthsExcelAndTheFileCanBeMailed() {
        backend.answer("djgroupon/statement/excel.do", Backend.ok("""{"furl":"excel/a.xlsx"}"""))
        val screen = open()
        screen.findViewById<View>(R.id.shareLlExcel).performClick()
        // The export button opens a menu, and its payment item sends the Excel request for the
        // current month.
        screen.menu!!.contentView.findViewById<View>(R.id.pml_ll_payment).performClick()
        val sent = backend.awaitRequest("djgroupon/statement/excel.do")
        assertEquals(thisMonth(), Pair(sent.getString("orderStartTime"), sent.getString("orderEndTime")))
        val month = SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().time)
        // The file name is 对账单 followed by the current year and month and .xlsx, for example
        // 对账单2020-02.xlsx.
        assertEquals("对账单$month.xlsx", screen.fileName)

        // once downloaded (from the file server the answer names), the file is offered for sharing
        val file = File(Environment.getExternalStorageDirectory(), "cps/excel/${screen.fileName}")
        screen.showShare(file.absolutePath)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbspLlEmail).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        // The email item starts a chooser, and the send intent it wraps is read from EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(screen.fileName, mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The attachment is passed as a content URI, with the file name as the subject.
        assertEquals("content", mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }
}
