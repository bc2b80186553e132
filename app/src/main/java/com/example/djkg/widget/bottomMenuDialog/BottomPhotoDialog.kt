/*
 * Shows a bottom sheet offering take-photo, choose-photo and cancel. Each choice is passed to a
 * listener set through setOnItemChooseListener, and then the dialog dismisses itself. The window
 * is set up the same way as the logout menu: full width, content height, bottom gravity, slide-up
 * animation, and it closes on an outside touch.
 */
package com.example.djkg.widget.bottomMenuDialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import com.example.djkg.R

class BottomPhotoDialog(mContext: Context) : Dialog(mContext, R.style.buttom_menu_dialog),
    View.OnClickListener {

    interface OnItemChooseListener {
        fun takePhoto()
        fun choosePhoto()
    }

    /**
     * Stays null until setOnItemChooseListener is called. While it is null, the two photo buttons
     * only dismiss the dialog.
     */
    private var onItemChooseListener: OnItemChooseListener? = null

    init {
        setContentView(R.layout.dialog_buttom_photo)

        //设置显示动画
        window.setWindowAnimations(R.style.BottomToTopAnim)
        val window: Window = window
        val wl: WindowManager.LayoutParams = window.attributes
        wl.width = FrameLayout.LayoutParams.MATCH_PARENT
        //设置窗口高度为包裹内容
        wl.height = FrameLayout.LayoutParams.WRAP_CONTENT
        wl.gravity = Gravity.BOTTOM
        setCanceledOnTouchOutside(true)

        findViewById<Button>(R.id.mBtnTakePhoto).setOnClickListener(this)
        findViewById<Button>(R.id.mBtnChoosePhoto).setOnClickListener(this)
        findViewById<Button>(R.id.mBtnCancel).setOnClickListener(this)
    }

    /**
     * For both photo actions the listener is called before dismiss(), so the callback runs while
     * the dialog is still showing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.mBtnTakePhoto -> {
                onItemChooseListener?.takePhoto()
                dismiss()
            }

            R.id.mBtnChoosePhoto -> {
                onItemChooseListener?.choosePhoto()
                dismiss()
            }

            R.id.mBtnCancel -> {
                dismiss()
            }
        }
    }

    fun setOnItemChooseListener(onItemChooseListener: OnItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener
    }

    fun getOnItemChooseListener(): OnItemChooseListener? {
        return onItemChooseListener
    }
}
