/*
 * Bottom-anchored dialog with year, month and day wheels that reports the picked date as a
 * "year-month-day" string. The init block fills a 100-entry year table ending at the current year,
 * binds the year and month wheels, and registers the dialog as change listener on both. Each year
 * or month change re-runs updateDays, which uses the shared Calendar to find the selected month's
 * length and swaps in the matching day list. Save reads all three wheel positions against the same
 * arrays the adapters were built from, so those arrays and the wheel contents must stay in step.
 */
package com.example.djkg.me.userdata

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.example.djkg.R
import com.example.djkg.widget.wheelview.ArrayWheelAdapter
import com.example.djkg.widget.wheelview.OnWheelChangedListener
import com.example.djkg.widget.wheelview.WheelView

import java.util.Calendar

class ChooseDateButtomDialog(mContext: Context) : Dialog(mContext, R.style.dialog), View.OnClickListener, OnWheelChangedListener {
    /**
     * Appends the suffix to each value, e.g. 2 with "月" gives "2月"; a null entry would print as
     * "null" plus the suffix.
     */
    fun getList(strs: Array<Int?>, suffix: String): ArrayList<String> {
        val list = ArrayList<String>()
        for (item in strs) {
            list.add(item.toString() + suffix)
        }
        return list
    }

    /**
     * Same formatting for the non-null IntArray of day numbers.
     */
    fun getDayList(strs: IntArray, suffix: String): ArrayList<String> {
        val list = ArrayList<String>()
        for (item in strs) {
            list.add(item.toString() + suffix)
        }
        return list
    }

    private var onClickChooseListener: OnClickChooseListener? = null
    /**
     * Wheel index i shows month i+1; updateDays subtracts 1 to match Calendar's zero-based MONTH.
     */
    private val monthArray = arrayOf<Int?>(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
    /**
     * Day lists for months of 28, 29, 30 and 31 days; updateDays picks one by the month's last
     * day.
     */
    private val dayArray1 = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28)
    private val dayArray2 = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29)
    private val dayArray3 = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30)
    private val dayArray4 = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31)
    /**
     * The day list the day wheel currently shows; it is empty until updateDays first runs.
     */
    private var dayArray = intArrayOf()
    /**
     * If the current year is Y, index 0 holds Y-99 and index 99 holds Y.
     */
    private var years = arrayOfNulls<Int>(100)

    /**
     * Shared scratch Calendar; updateDays overwrites its year, month and day each time.
     */
    var date = Calendar.getInstance()

    init {
        // 载入布局
        setContentView(R.layout.dialog_choose_date)
        // 位于底部，弹出效果
        getWindow().setWindowAnimations(R.style.BottomToTopAnim)
        // 填充屏幕
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT
        getWindow().getAttributes().gravity = Gravity.BOTTOM
        // 点击可取消 & 初始化组件
        setCanceledOnTouchOutside(true)
        findViewById<Button>(R.id.dcdBtnCancel).setOnClickListener(this)
        findViewById<Button>(R.id.dcdBtnSave).setOnClickListener(this)

        date = Calendar.getInstance()
        val yearStart = date.get(Calendar.YEAR)
        // 往前推99年，加上一年共100年
        date.add(Calendar.YEAR, -99)
        val yearEnd = date.get(Calendar.YEAR)
        // After stepping back 99 years this holds, so the loop fills all 100 slots with i -
        // yearEnd running from 0 to 99.
        if (yearEnd <= yearStart) {
            for (i in yearEnd..yearStart) {
                years[i - yearEnd] = i
            }
        }
        findViewById<WheelView>(R.id.dcdWvYear).addChangingListener(this)
        findViewById<WheelView>(R.id.dcdWvMonth).addChangingListener(this)
        findViewById<WheelView>(R.id.dcdWvYear).viewAdapter = ArrayWheelAdapter(getContext(), getList(years,"年"))
        // Starts the year wheel on the last entry, the current year.
        findViewById<WheelView>(R.id.dcdWvYear).currentItem = years.size - 1
        findViewById<WheelView>(R.id.dcdWvMonth).viewAdapter = ArrayWheelAdapter(getContext(), getList(monthArray,"月"))
        findViewById<WheelView>(R.id.dcdWvMonth).currentItem = 0
    }

    /**
     * Only year and month changes can alter the month length; day changes need no work.
     */
    override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
        when (wheel?.id) {
            R.id.dcdWvYear -> updateDays()
            R.id.dcdWvMonth -> updateDays()
            R.id.dcdWvDay -> {
            }
            else -> {
            }
        }
    }

    // 更新日历
    fun updateDays() {
        date.set(Calendar.YEAR, years[findViewById<WheelView>(R.id.dcdWvYear).currentItem]!!)
        // Day is set to 1 before the month so a day such as the 31st cannot spill a short month,
        // like February, into the next one.
        date.set(Calendar.DATE, 1)
        date.set(Calendar.MONTH, monthArray[findViewById<WheelView>(R.id.dcdWvMonth).currentItem]!! - 1)
        // Moving forward a month and back a day lands on the selected month's last day, e.g.
        // February of a leap year becomes March 1 and then February 29, giving maxDay 29.
        date.add(Calendar.MONTH, 1)
        date.add(Calendar.DATE, -1)

        val maxDay = date.get(Calendar.DAY_OF_MONTH)
        when (maxDay) {
            28 -> dayArray = dayArray1
            29 -> dayArray = dayArray2
            30 -> dayArray = dayArray3
            31 -> dayArray = dayArray4
            else -> {
            }
        }

        findViewById<WheelView>(R.id.dcdWvDay).viewAdapter = ArrayWheelAdapter(context, getDayList(dayArray,"日"))
        // Clamps the selection when the new month is shorter, e.g. index 30 (day 31) becomes index
        // 29 when April's 30 days load.
        if (findViewById<WheelView>(R.id.dcdWvDay).currentItem > dayArray.size - 1) {
            findViewById<WheelView>(R.id.dcdWvDay).currentItem = dayArray.size - 1
        }
    }

    interface OnClickChooseListener {
        fun save(date: String)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.dcdBtnCancel -> dismiss()
            R.id.dcdBtnSave -> {
                // No zero padding: year Y, month 3 and day 5 give "Y-3-5".
                val dateStr = "${years[findViewById<WheelView>(R.id.dcdWvYear).currentItem]}-${monthArray[findViewById<WheelView>(R.id.dcdWvMonth).currentItem]}-${dayArray[findViewById<WheelView>(R.id.dcdWvDay).currentItem]}"
                // The listener is called before dismiss; with none set, save only closes the
                // dialog.
                this.onClickChooseListener?.save(dateStr)
                dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnClickChooseListener(onItemChooseListener: OnClickChooseListener) {
        onClickChooseListener = onItemChooseListener
    }

    fun getOnClickChooseListener(): OnClickChooseListener? = onClickChooseListener

}
