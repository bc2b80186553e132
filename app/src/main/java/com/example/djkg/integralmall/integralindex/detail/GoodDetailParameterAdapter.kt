/*
 * Feeds a ListView with rows built from "name:value" strings, placing the name in one TextView and
 * the value in another. Recycled row views reuse a ViewHolder kept in the view's tag.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.example.djkg.R

class GoodDetailParameterAdapter(val context: Context, val listIn: List<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_integral_good_detail_parameter, null)
            holder = ViewHolder(view)
            // Storing the holder lets recycled views skip repeated findViewById lookups.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val s = listIn[position]
        // Each entry needs a colon, or split[1] is out of range; text after a second colon is
        // dropped. For example, "Weight:2kg" gives "Weight：" and "2kg".
        val split = s.split(":")
        holder.title1.text = split[0] + "："
        holder.content1.text = split[1]
        return view
    }

    override fun getItem(position: Int): Any {
        return listIn[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return listIn.size
    }

    class ViewHolder(view: View) {
        var title1 = view.findViewById<TextView>(R.id.tv1)
        var content1 = view.findViewById<TextView>(R.id.tv2)
    }
}
