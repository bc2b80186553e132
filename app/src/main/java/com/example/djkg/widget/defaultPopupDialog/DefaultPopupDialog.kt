/*
 * Builds a centred dialog from one layout, with the cancel and OK buttons using this class as
 * their click listener. The init block sets the window size, gravity and animation. The setters
 * change views inside the layout, and the two listener setters store the callbacks that onClick
 * runs after dismissing.
 */
package com.example.djkg.widget.defaultPopupDialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.example.djkg.R

/**
 * 通用提示框：图标（可选）、文案、取消与确定按钮。任一按钮先关闭对话框，再通知对应的监听。
 */
class DefaultPopupDialog(private val mContext: Context) : Dialog(mContext, R.style.buttom_menu_dialog), View.OnClickListener {

    private var onCancelListener: OnCancelListener? = null
    private var onConfirmListener: OnConfirmListener? = null

    init {
        setContentView(R.layout.dialog_default_popup)
        window!!.setWindowAnimations(R.style.LeftToRight)
        val lp = window!!.attributes
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Two thirds of the display width, computed in integer math with the division first. 1080
        // gives 360 × 2 = 720, and 1000 gives 333 × 2 = 666.
        lp.width = wm.defaultDisplay.width / 3 * 2
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        // Only touches outside the dialog are blocked from closing it; cancelability itself is not
        // changed here.
        setCanceledOnTouchOutside(false)
        (findViewById<View>(R.id.btn_cancel) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btn_ok) as Button).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> {
                dismiss()
                // Both listeners are optional, and when one is null the click only dismisses the
                // dialog.
                onCancelListener?.cancel()
            }
            R.id.btn_ok -> {
                dismiss()
                onConfirmListener?.confirm()
            }
        }
    }

    fun setMsg(msg: CharSequence) {
        (findViewById<View>(R.id.popup_msg) as TextView).text = msg
    }

    /**
     * 设置图标
     */
    fun setImage(r: Int) {
        val iv = findViewById<View>(R.id.popup_iv) as ImageView
        iv.setImageResource(r)
        // The icon is made visible only here, so a dialog that never calls setImage keeps the
        // layout's own visibility for it.
        iv.visibility = View.VISIBLE
    }

    fun setBtnCancelText(text: String) {
        (findViewById<View>(R.id.btn_cancel) as Button).text = text
    }

    fun setBtnOkText(text: String) {
        (findViewById<View>(R.id.btn_ok) as Button).text = text
    }

    fun setBtnCancelVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden cancel button takes up no space.
        findViewById<View>(R.id.btn_cancel).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnCancelListener(onCancelListener: OnCancelListener?) {
        this.onCancelListener = onCancelListener
    }

    fun setOnConfirmListener(onConfirmListener: OnConfirmListener?) {
        this.onConfirmListener = onConfirmListener
    }
}
