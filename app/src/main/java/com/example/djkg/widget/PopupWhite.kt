/*
 * Builds and shows a drop-down list of text rows, one per string, and reports the tapped row's
 * index through OnItemClickListener. The two showmenu overloads differ only in where the listener
 * and context come from: an activity context that must itself implement the interface, or an
 * IntegralFragment and its mContext. Each call creates a new PopupWindow and stores it in popup,
 * so dismiss closes only the most recent one.
 */
package com.example.djkg.widget

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.integralmall.integralmyintegral.IntegralFragment
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.GetResourcesUtil

import java.util.ArrayList

public class PopupWhite() {
    var popup: PopupWindow? = null
    var onItemClickListener: OnItemClickListener? = null

    fun showmenu(downView: View, contxt: Context, list: ArrayList<String>) {
        // The cast throws ClassCastException if the passed context does not implement
        // OnItemClickListener.
        onItemClickListener = contxt as OnItemClickListener
        val view = LayoutInflater.from(contxt).inflate(R.layout.activity_integral_popup, null)
        val addview:LinearLayout = view.findViewById(R.id.addview)
        val tvParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        for (i in 0 until list.size) {
            val tvName = TextView(contxt)
            tvName.setTextColor(GetResourcesUtil.getColor(contxt, R.color.text_dark))
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tvName.setLayoutParams(tvParams)
            tvName.setSingleLine(true)
            tvName.setPadding(DensityUtil.dip2px(contxt,10f),DensityUtil.dip2px(contxt,6f),DensityUtil.dip2px(contxt,10f),DensityUtil.dip2px(contxt,6f))
            tvName.setText(list[i])
            addview.addView(tvName)
            tvName.setOnClickListener(View.OnClickListener {
                onItemClickListener?.onItemClick(i)
            })
        }
        // Tapping a row only calls the listener; closing the popup is left to a dismiss call.
        popup = PopupWindow(
            view,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            false
        )
        popup?.setBackgroundDrawable(contxt.resources.getDrawable(R.drawable.integral_popup))
        popup?.setOutsideTouchable(false)
        // This overrides the false passed to the constructor before the popup is shown.
        popup?.setFocusable(true)
        popup?.showAsDropDown(downView)
    }
    fun showmenu(downView: View, inte: IntegralFragment, list: ArrayList<String>) {
        // The fragment itself becomes the listener, and its mContext supplies the inflater,
        // colors, density and background.
        onItemClickListener = inte
        val view = LayoutInflater.from(inte.mContext).inflate(R.layout.activity_integral_popup, null)
        val addview:LinearLayout = view.findViewById(R.id.addview)
        val tvParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        for (i in 0 until list.size) {
            val tvName = TextView(inte.mContext)
            tvName.setTextColor(GetResourcesUtil.getColor(inte.mContext, R.color.text_dark))
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tvName.setLayoutParams(tvParams)
            tvName.setSingleLine(true)
            tvName.setPadding(DensityUtil.dip2px(inte.mContext,10f),DensityUtil.dip2px(inte.mContext,6f),DensityUtil.dip2px(inte.mContext,10f),DensityUtil.dip2px(inte.mContext,6f))
            tvName.setText(list[i])
            addview.addView(tvName)
            tvName.setOnClickListener(View.OnClickListener {
                onItemClickListener?.onItemClick(i)
            })
        }
        popup = PopupWindow(
            view,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            false
        )
        popup?.setBackgroundDrawable(inte.mContext?.resources?.getDrawable(R.drawable.integral_popup))
        popup?.setOutsideTouchable(false)
        popup?.setFocusable(true)
        popup?.showAsDropDown(downView)
    }


    fun dismiss() {
        popup?.dismiss()
    }

    public interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
