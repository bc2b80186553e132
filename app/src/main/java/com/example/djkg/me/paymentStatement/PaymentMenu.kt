/*
 * Builds a drop-down popup menu with payment and consume entries and reports the chosen entry
 * through OnMenuItemClickListener. initWindow creates the content view and click handler once,
 * from init. The handler reads onItemClickListener only when a tap happens, so a listener set
 * after construction is still used.
 */
package com.example.djkg.me.paymentStatement

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView

/**
 * 绘制Popupwindow菜单样式设置和调用
 */
class PaymentMenu (val context: BaseActivity<BasePresenter<BaseView>>) : PopupWindow(context) {

    init {
        initWindow()
    }
    var onItemClickListener : OnMenuItemClickListener? = null
    private fun initWindow() {
        val localView = LayoutInflater.from(context).inflate(R.layout.payment_menu_layout, null)

        // Dismisses the menu first, then dispatches by view id. If the listener is null, the tap
        // only closes the menu.
        val ol1 =  View.OnClickListener {
            dismiss()
            when (it.id) {
                R.id.pml_ll_payment  -> onItemClickListener?.paymentClick()
                R.id.pml_ll_consume  -> onItemClickListener?.consumeClick()
            }
        }


        localView.findViewById<LinearLayout>(R.id.pml_ll_payment).setOnClickListener(ol1)
        localView.findViewById<LinearLayout>(R.id.pml_ll_consume).setOnClickListener(ol1)

        setBackgroundDrawable(ColorDrawable(0x00000000))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with isFocusable, this lets a touch outside the popup close it.
        isOutsideTouchable = true
        contentView = localView
        isFocusable = true
    }

    fun show(view: View) {
        // Places the menu under the anchor view, shifted 10 pixels down.
        this.showAsDropDown(view, 0, 10)
    }

    fun setOnMenuItemClickListener(onItemClickListener: OnMenuItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * 代表监听过程中，产生的不同结果
     */
    interface OnMenuItemClickListener {
        /**
         * 回款报表
         */
        fun paymentClick()
        /**
         * 消费报表
         */
        fun consumeClick()
    }
}
