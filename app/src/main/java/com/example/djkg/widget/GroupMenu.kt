/*
 * Shows a drop-down menu of four entries that open MainActivity, passing an int under the key
 * "state". The constructor inflates the layout and configures the window, so show can be called
 * right after construction. A single click listener serves all four entries and dismisses the
 * popup after every navigation.
 */
package com.example.djkg.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.main.MainActivity
import com.example.djkg.util.SharedPreferencesManager

class GroupMenu(val context: BaseActivity<*>) : PopupWindow(context) {

    init {
        initWindow()
    }

    private fun initWindow() {
        val localView: View = LayoutInflater.from(context).inflate(R.layout.group_menu_layout, null)
        val ol1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                // An empty stored userId counts as logged out. In that case gml_ll_order and
                // gml_ll_me open LoginAcitvity instead and return early, so MainActivity is not
                // opened for them. The other two entries are not gated.
                if("" == SharedPreferencesManager.getInstance().getData(context,"user","userId")){
                    when(v.id){
                        R.id.gml_ll_order -> {
                            context.openActivity(LoginAcitvity::class.java)
                            dismiss()
                            return
                        }
                        R.id.gml_ll_me ->{
                            context.openActivity(LoginAcitvity::class.java)
                            dismiss()
                            return
                        }
                    }
                 }
                val bundle = Bundle()
                // gml_ll_home and gml_ll_message both send state 0, gml_ll_order sends 1 and
                // gml_ll_me sends 3.
                when(v.id){
                    R.id.gml_ll_home ->{
                        bundle.putInt("state",0)
                    }
                    R.id.gml_ll_order ->{
                        bundle.putInt("state",1)
                    }
                    R.id.gml_ll_message ->{
                        bundle.putInt("state",0)
                    }
                    R.id.gml_ll_me ->{
                        bundle.putInt("state",3)
                    }
                }
                context.openActivity(MainActivity::class.java,bundle)
                dismiss()
            }

        }
        localView.findViewById<LinearLayout>(R.id.gml_ll_home).setOnClickListener(ol1)
        localView.findViewById<LinearLayout>(R.id.gml_ll_order).setOnClickListener(ol1)
        localView.findViewById<LinearLayout>(R.id.gml_ll_message).setOnClickListener(ol1)
        localView.findViewById<LinearLayout>(R.id.gml_ll_me).setOnClickListener(ol1)
        // The window has a transparent background and wrap-content size. It is also
        // outside-touchable and focusable.
        setBackgroundDrawable(ColorDrawable(0))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        contentView = localView
        isFocusable = true

    }

    fun show(view: View) {
        // Anchors the popup directly below the given view with no x or y offset.
        this.showAsDropDown(view, 0, 0)
    }

}
