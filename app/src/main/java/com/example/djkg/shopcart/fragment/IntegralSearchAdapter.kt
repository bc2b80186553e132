/*
 * Builds a category browser in which each row shows a category name and a flow of buttons, one per
 * child category. Binding clears the row's FlowLayout and adds a new Button for each child, and
 * all of them share one LayoutParams with a 35dp height and 5dp side margins. Tapping a button
 * starts IntegralListActitity with that child's catId and catName.
 */
package com.example.djkg.shopcart.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.ClassifyBeans
import com.example.djkg.integralmall.integralindex.IntegralListActitity
import com.example.djkg.util.DensityUtil
import com.example.djkg.widget.FlowLayout

class IntegralSearchAdapter(data: List<ClassifyBeans.ClassifyBean>,mContext: Activity) : RecyclerView.Adapter<IntegralSearchAdapter.ViewHolder>() {
    var data = data
    var mContext = mContext

    /**
     * ViewHolder继承RecyclerView.ViewHolder
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var flowlayout = itemView.findViewById(R.id.flowlayout) as FlowLayout
        var catName = itemView.findViewById(R.id.catName) as TextView
    }

    /**
     * onCreateViewHolder(ViewGroup parent, int viewType) ：

    创建一个新的view，即inflate一个新的布局，然后用这个新的布局来实例化一个ViewHolder，并返回
    */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_integral_search_item, parent, false)
        return ViewHolder(v)
    }

    /**
     * onBindViewHolder (VH holder, int position) ：

    给viewholder提供特定位置position上的数据，填入item布局中对应的控件内。

    :param holder:当前item的ViewHolder
     :param position:当前position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.catName?.setText(data?.get(position)?.catName)
        // A recycled holder still has the previous row's buttons, so they are removed before this
        // row's buttons are added.
        holder.flowlayout.removeAllViews()
        // One params object is reused for every button in the row, since each button needs the
        // same size and margins.
        var layoutp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext,35f))
        layoutp.setMargins(DensityUtil.dip2px(mContext,5f),0,DensityUtil.dip2px(mContext,5f),0)
        // The range runs from 0 to size minus 1, so an empty children list adds no buttons. A null
        // list throws at the !! before any button is added.
        for (index in 0..data!![position].children?.size!! - 1) {
            var addtag = Button(mContext)
            addtag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            addtag.setTextColor(mContext.getResources().getColor(R.color.text_gray6))
            addtag.setText(data!![position].children?.get(index)?.catName)
            addtag.setBackgroundResource(R.drawable.login_btn_bg2)  //灰色可点击背景
            addtag.setPadding(DensityUtil.dip2px(mContext,10f), 0, DensityUtil.dip2px(mContext,10f), 0)
            addtag.setLines(1)  //设置显示的文字行数
            // The listener reads data again at click time, using the position and index captured
            // for this button.
            addtag.setOnClickListener {
                val intent = Intent(mContext, IntegralListActitity::class.java)
                // The "type" extra carries the literal string "type", alongside the child's catId
                // and catName.
                intent.putExtra("type", "type")
                intent.putExtra("goodTypeThree", data!![position].children?.get(index)?.catId)
                intent.putExtra("name", data!![position].children?.get(index)?.catName)
                mContext.startActivity(intent)
            }
            holder?.flowlayout?.addView(addtag, layoutp)
        }
    }


    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    override fun getItemCount():Int {
        return data.size
    }
}
