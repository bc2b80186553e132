/*
 * Bottom-anchored dialog with two photo actions and a cancel button that reports the user's choice
 * through a listener. The init block stretches the window to full width at the bottom edge and
 * routes all three buttons to onClick. onClick forwards a tap to the listener, if one is set, and
 * then dismisses the dialog. setText relabels the two action buttons after construction, and with
 * no listener set a tap only closes the dialog.
 */
package com.example.djkg.me.userdata

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.example.djkg.R

class ButtomIOSDialog(mContext: Context) : Dialog(mContext, R.style.dialog), View.OnClickListener {

    /**
     * Null until setOnItemChooseListener is called; onClick uses safe calls, so taps still dismiss
     * without a listener.
     */
    private var onItemChooseListener: OnItemChooseListener? = null

    init {
        // 载入布局
        setContentView(R.layout.dialog_just_like_ios)
        // 位于底部，弹出效果
        getWindow().setWindowAnimations(R.style.BottomToTopAnim)
        // 填充屏幕
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT
        // Height wraps content, so the dialog takes only the space its buttons need at the bottom
        // edge.
        getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT
        getWindow().getAttributes().gravity = Gravity.BOTTOM
        // 点击可取消 & 初始化组件
        setCanceledOnTouchOutside(true)
        findViewById<Button>(R.id.djliBtnTakePhoto).setOnClickListener(this)
        findViewById<Button>(R.id.djliBtnChoosePhoto).setOnClickListener(this)
        findViewById<Button>(R.id.djliBtnCancel).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.djliBtnTakePhoto -> {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                this.onItemChooseListener?.takePhoto()
                dismiss()
            }
            R.id.djliBtnChoosePhoto -> {
                this.onItemChooseListener?.choosePhoto()
                dismiss()
            }
            // Cancel only closes; the listener is never told.
            R.id.djliBtnCancel -> dismiss()
            else -> {
            }
        }
    }

    fun setOnItemChooseListener(onItemChooseListener: OnItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener
    }

    fun getOnItemChooseListener(): OnItemChooseListener? = onItemChooseListener

    interface OnItemChooseListener {
        /**
         * 点击拍照后调用
         */
        fun takePhoto()

        /**
         * 点击从文件选取后调用
         */
        fun choosePhoto()
    }

    /**
     * 设置按钮文本
     */
     fun setText(first:String,second:String) {
        // Replaces whatever text the layout gave the two action buttons; the cancel button keeps
        // its label.
        findViewById<Button>(R.id.djliBtnTakePhoto).text = first
        findViewById<Button>(R.id.djliBtnChoosePhoto).text = second
    }
}
