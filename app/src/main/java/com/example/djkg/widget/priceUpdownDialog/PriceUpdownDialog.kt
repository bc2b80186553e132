/*
 * A centered dialog shows a message, an icon and a before and after price, and is sized to
 * two-thirds of the screen width. Cancel dismisses it. OK only calls onConfirmListener. The
 * setters write straight into the inflated views, so they work any time after construction.
 */
package com.example.djkg.widget.priceUpdownDialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.example.djkg.R

class PriceUpdownDialog(private val mContext: Context) : Dialog(mContext, R.style.buttom_menu_dialog), View.OnClickListener {

    /**
     * Must be set before OK is tapped; if it is null, the !! on tap throws.
     */
    var onConfirmListener: OnConfirmListener2? = null

    init {
        setContentView(R.layout.dialog_price_updown)
        window!!.setWindowAnimations(R.style.LeftToRight)
        val window = window
        val lp = window!!.attributes
        val width = phoneWidthAndHeight[0]
        // The division happens first, in integers: a width of 1000 gives 333 * 2 = 666, not 667.
        lp.width = width / 3 * 2
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        setCanceledOnTouchOutside(false)
        (findViewById<View>(R.id.btn_cancel2) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btn_ok2) as Button).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {

            R.id.btn_cancel2 -> // 取消按钮
                dismiss()
            // OK leaves the dialog open, so the listener has to dismiss it if needed.
            R.id.btn_ok2 ->
                //确定按钮
                onConfirmListener!!.confirm()
            else -> {
            }
        }
    }

    /**
     * Read again from the default display on every access, in pixels.
     */
    val phoneWidthAndHeight: IntArray
        get() {
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return intArrayOf(wm.defaultDisplay.width, wm.defaultDisplay.height)
        }

    fun setMsg(msg: String) {
        (findViewById<View>(R.id.popup_msg2) as TextView).text = msg
    }


    /**
     * 设置图标
     */
    fun setImage(r: Int) {
        (findViewById<View>(R.id.popup_iv2) as ImageView).setImageResource(r)
    }

    /**
     * 设置修改前价格
     */
    fun setBeforePrice(beforePrice: String) {
        (findViewById<View>(R.id.tv_before_price) as TextView).text = beforePrice
    }

    /**
     * 设置修改后价格
     */
    fun setAfterPrice(afterPrice: String) {
        (findViewById<View>(R.id.tv_after_price) as TextView).text = afterPrice
    }

}
