/*
 * Backs a single-choice list of payment methods: list supplies the labels and checkList the
 * parallel checked flags, which getView copies into recycled rows. checkItem, clearItem and
 * getChecked edit or read checkList in place, and the first two then refresh the list, so
 * checkList must have at least as many entries as list.
 */
package com.example.djkg.index.confirmorder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.example.djkg.R

class PayWayAdapter(val context: Context, val list: List<String>, val checkList: MutableList<Boolean>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // Rows are inflated once and their views cached in a ViewHolder on the tag; recycled rows
        // reuse it instead of calling findViewById again.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_pay_way, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.payName.text = list[position]

        holder.isCheck.isChecked = checkList[position]
        return view
    }

    override fun getItem(position: Int): String {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * 选中单个CheckBox其余反选
     */
    fun checkItem(position: Int) {
        for (i in 0 until checkList.size) {
            checkList[i] = false
        }
        // -1 leaves every box unchecked; any other index outside checkList throws.
        if (position != -1)
            checkList[position] = true
        notifyDataSetChanged()
    }

    /**
     * 重置checkBox
     */
    fun clearItem() {
        for (i in 0 until checkList.size) {
            checkList[i] = false
        }
        notifyDataSetChanged()
    }
    /**
     * 获取选择的CheckBox
     */
    fun getChecked(): Int {

        // Returns the first checked index, so flags [false, true, true] give 1; if none is checked
        // the result is -1.
        return (0 until checkList.size)
                .firstOrNull { checkList[it] } ?: -1
    }

    private class ViewHolder(viewItem: View) {
        var payName: TextView
        var isCheck: CheckBox

        init {
            payName = viewItem.findViewById(R.id.ipw_pay)
            isCheck = viewItem.findViewById(R.id.ipw_isCheck)
        }
    }
}
