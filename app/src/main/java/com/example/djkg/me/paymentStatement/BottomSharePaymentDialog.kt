/*
 * Shows a full-width share sheet at the bottom of the screen with email, WeChat, QQ and cancel
 * entries, and forwards the chosen entry to an OnItemClickListener. The layout and click wiring
 * are set up once in init, so the listener can be set any time before a tap. Every tap, cancel
 * included, closes the dialog.
 */
package com.example.djkg.me.paymentStatement

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import com.example.djkg.R

/**
 *   Description: 底部弹出的dialog
 */

class BottomSharePaymentDialog(mContext: Context) : Dialog(mContext, R.style.buttom_menu_dialog), View.OnClickListener {
    private var onItemClickListener: OnItemClickListener? = null

    init {
        setContentView(R.layout.dialog_buttom_share_payment)


        val window = this.window
        window!!.setWindowAnimations(R.style.BottomToTopAnim)//添加动画
        val lp = window!!.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        // Tapping outside the sheet cancels it without calling the listener.
        setCanceledOnTouchOutside(true)

        findViewById<Button>(R.id.dbspBtnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbspLlEmail).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbspLlWeChat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbspLlQQ).setOnClickListener(this)

    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Cancel matches no branch, so it only dismisses the dialog. If no listener is set, the share
     * entries also just dismiss it.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.dbspLlEmail -> onItemClickListener?.emailShare()
            R.id.dbspLlWeChat -> onItemClickListener?.weChatShare()
            R.id.dbspLlQQ -> onItemClickListener?.qqShare()
        }
        dismiss()
    }


    interface OnItemClickListener {

        /**
         * 邮箱分享
         */
        fun emailShare()

        /**
         * 微信分享
         */
        fun weChatShare()

        /**
         * qq分享
         */
        fun qqShare()

    }


}
