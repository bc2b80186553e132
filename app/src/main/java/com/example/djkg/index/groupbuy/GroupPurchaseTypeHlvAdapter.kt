/*
 * Shows a row of type labels in which at most one label is drawn in the highlight color. The label
 * text comes from `list`, and the checked state comes from the parallel array `checkList`, which
 * the adapter changes in place. setCheckItem and setAllUnCheck change that array and then redraw
 * the row.
 */
package com.example.djkg.index.groupbuy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.util.GetResourcesUtil

/**
 * checkList is read by the same index as list, so it must be at least list.size long.
 */
class GroupPurchaseTypeHlvAdapter(val mContext: Context, val list: Array<String>, val checkList: Array<Boolean>) : BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        // Returns the index, not the label string.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        lateinit var view: View
        lateinit var holder: ViewHolder
        // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs only
        // once for each inflated row.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_purchase_type, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.gType?.let{
            it.text=list[position]
        }
        // A checked entry gets R.color.appBg, and every other entry gets R.color.text_dark. Both
        // branches set a color so that recycled rows don't keep a stale highlight.
        if (checkList[position]) {
            holder.gType?.setTextColor(GetResourcesUtil.getColor(mContext,R.color.appBg))
        } else {
            holder.gType?.setTextColor(GetResourcesUtil.getColor(mContext,R.color.text_dark))
        }
        return view
    }

    private class ViewHolder(viewItem: View) {
        var gType: TextView? = viewItem.findViewById(R.id.igpt_cb_gg_type)
    }

    /**
     * Single selection: clears every flag, then sets one. For example, checkList [T,F,F] with
     * position 2 becomes [F,F,T]. A position outside 0 until checkList.size throws.
     */
    fun setCheckItem(position: Int) {
        for (i in 0..(checkList.size - 1)) {
            checkList[i] = false
        }
        checkList[position] = true
        notifyDataSetChanged()
    }

    fun setAllUnCheck() {
        for (i in 0..(checkList.size - 1)) {
            checkList[i] =false
        }
        notifyDataSetChanged()
    }
}
