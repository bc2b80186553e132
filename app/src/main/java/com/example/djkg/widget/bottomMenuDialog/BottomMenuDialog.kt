/*
 * Shows a bottom sheet with a cancel button and a logout button, and forwards the logout tap to
 * the context that created it. The constructor casts that context to OnItemChooseListener, so the
 * host must implement it. The window is set to full width, content height, bottom gravity and a
 * bottom-to-top animation, and it closes on an outside touch.
 */
package com.example.djkg.widget.bottomMenuDialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.example.djkg.R

class BottomMenuDialog(mContext: Context)
    : Dialog(mContext, R.style.buttom_menu_dialog), View.OnClickListener {

    interface OnItemChooseListener {
        fun onClick()
    }

    private var onItemChooseListener: OnItemChooseListener? = null

    init {
        setContentView(R.layout.dialog_buttom_menu)
        // If the context does not implement OnItemChooseListener, this cast throws
        // ClassCastException while the dialog is being built.
        onItemChooseListener = mContext as OnItemChooseListener

        window.setWindowAnimations(R.style.BottomToTopAnim)
        val window = window
        val lp = window.attributes
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        //设置窗口高度为包裹内容
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
        //设置在底部显示
        lp.gravity = Gravity.BOTTOM
        //设置可取消
        setCanceledOnTouchOutside(true)

        findViewById<Button>(R.id.dbmBtnCancel).setOnClickListener(this)
        findViewById<Button>(R.id.dbmBtnLogout).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.dbmBtnCancel -> {
                dismiss()
            }

            R.id.dbmBtnLogout -> {
                // The dialog does not dismiss itself here, so it stays open unless the listener
                // closes it.
                onItemChooseListener?.onClick()
            }
        }
    }




}
