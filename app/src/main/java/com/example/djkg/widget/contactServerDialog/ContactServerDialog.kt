/*
 * Shows a centred dialog with a phone number and cancel and OK buttons, and passes the OK tap to
 * an OnCallListener set through setOnCallListener. Its width is four fifths of the screen width.
 * Outside touches do not close it, and only the cancel button dismisses it.
 */
package com.example.djkg.widget.contactServerDialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.example.djkg.R

class ContactServerDialog(private val mContext: Context) : Dialog(mContext, R.style.dialog),
    View.OnClickListener {

    private var onCallListener: OnCallListener? = null

    init {
        setContentView(R.layout.dialog_contact_server)

        window.setWindowAnimations(R.style.LeftToRight)
        val window = window

        // The width divides before it multiplies, so 1080 becomes 1080/5*4 = 864, and 1079
        // truncates to 215*4 = 860.
        val lp = window.attributes
            //设置窗口宽度
        //MATCH_PATENT:充满整个屏幕的背景
        //WRAP_CONTENT:跟随组件宽高而自适应
            lp.width = getPhoneWidthAndHeight()[0] / 5 * 4
            //设置窗口高度为包裹内容
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT

            //设置居中
        lp.gravity = Gravity.CENTER

            //设置是否可以取消,默认可以取消
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_cancel3).setOnClickListener(this)
        findViewById<Button>(R.id.btn_ok3).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel3 -> dismiss()
            // OK does not dismiss the dialog; with no listener set, the tap does nothing.
            R.id.btn_ok3 -> onCallListener?.call()
        }
    }

    /**
     * 获取屏幕宽高
     */
    private fun getPhoneWidthAndHeight(): IntArray {
        // Returns the width and height of the default display, in that order; only the width at
        // index 0 is used.
        val wm = (mContext
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        val width = wm.defaultDisplay.width
        val height = wm.defaultDisplay.height
        return intArrayOf(width, height)
    }

    /**
     * The content view is set in init, so this can be called any time after construction, before
     * or after show().
     */
    fun setPhoneNumber(number: String) {
        val phoneNumber = findViewById<TextView>(R.id.tv_number)
        phoneNumber.text = number
    }

    fun setOnCallListener(onCallListener: OnCallListener) {
        this.onCallListener = onCallListener
    }

    fun getOnCallListener(): OnCallListener? {
        return onCallListener
    }
}
