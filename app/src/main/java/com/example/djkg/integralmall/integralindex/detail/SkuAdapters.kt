/*
 * Shows one row per attribute group, each with a title and a flow of buttons, one button per
 * member, styled by the member's status. A click changes statuses in the shared data list,
 * rebuilds mUiData.selectedEntities and reports the chosen names to the listener. Once every group
 * has a selection, it builds a key from the member ids ordered by group id, looks it up in
 * mUiData.result and reports that entry's url, price and points. It then marks each member
 * unavailable when pairing it with the current selection gives a key missing from mUiData.result,
 * and redraws every row.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.ProductModel
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.UiData
import com.example.djkg.widget.FlowLayout

class SkuAdapters(
    var data: MutableList<ProductModel.AttributesEntity>,
    var mContext: Activity, var mUiData: UiData
) : RecyclerView.Adapter<SkuAdapters.ViewHolder>() {
    /**
     * Overwritten for each member during the availability pass; the lookup after a full selection
     * uses its own local buffer.
     */
    var buffer: StringBuffer? = null
    /**
     * The Activity passed in must implement OnItemClickListener, or this cast throws when the
     * adapter is built.
     */
    private var onItemClickListener: SkuAdapters.OnItemClickListener? = mContext as OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuAdapters.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bottom_sheet_group, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Buttons are rebuilt from scratch on each bind, so the member statuses in data are the only
     * selection state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_title.text = data[position].name
        holder.flowlayout.removeAllViews()
        // Every button is 35dp tall with 5dp of space on each side.
        val layoutp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 35f))
        layoutp.setMargins(DensityUtil.dip2px(mContext, 5f), 0, DensityUtil.dip2px(mContext, 5f), 0)
        for (i in 0..data[position].attributeMembers.size - 1) {
            val button = Button(mContext)
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            button.setBackgroundResource(R.drawable.integral_choose)
            button.setTextColor(mContext.resources.getColor(R.color.text_gray6))
            button.isAllCaps = false
            // Status 0 is normal, 1 is highlighted with white text, and 2 is dimmed to 40%
            // opacity.
            when (data[position].attributeMembers[i].status) {
                0  -> { //未被选中
                    button.alpha = 1f
                    button.setBackgroundResource(R.drawable.integral_choose)
                }
                1 -> { //已经被选中
                    button.alpha = 1f
                    button.setTextColor(mContext.resources.getColor(R.color.white))
                    button.setBackgroundResource(R.drawable.login_btn_bg)
                }
                2 -> { //不可被选中
                    button.alpha = 0.4f
                    button.setBackgroundResource(R.drawable.integral_choose)
                }

            }
            button.setPadding(DensityUtil.dip2px(mContext, 10f), 0, DensityUtil.dip2px(mContext, 10f), 0)
            button.text = data[position].attributeMembers[i].name
            button.setLines(1)
            // Copies the loop index so each click listener keeps its own member index.
            val buttonIndex = i
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    if (data[position].attributeMembers[buttonIndex].status == 2) {
                        //不可被选中的项不响应点击
                    } else {
                        // Toggles the clicked member between 1 and 0, so a second click deselects
                        // it, and resets its siblings in the same group.
                        data[position].attributeMembers.forEach {
                            if (it == data[position].attributeMembers[buttonIndex]) {//选定的商品
                                if (it.status == 1) {
                                    it.status = 0;
                                } else
                                {
                                    it.status = 1;
                                }
                            } else {
                                // Unavailable siblings stay at 2 here; the availability pass below
                                // sets their final status.
                                it.status = if (it.status == 2) 2 else 0
                                //判断余下的项 要不要变成灰色
                            }
                        }
                        // Rebuilds the selection from all groups, in group order then member
                        // order.
                        mUiData?.selectedEntities?.clear()
                        var str = ""
                        for (i in 0..data.size - 1) {
                            for (j in 0..data[i].attributeMembers.size - 1) {
                                if (data[i].attributeMembers[j].status == 1) {
                                    //配置的字符串
                                    mUiData?.selectedEntities?.add(data[i].attributeMembers[j])
                                    // Names are each quoted and followed by a space, e.g. "'Red'
                                    // 'L' ".
                                    str += "'" + data[i].attributeMembers[j].name + "' "
                                }
                            }
                        }
                        if (onItemClickListener != null) {
                            // Passes the number of chosen members and the number of groups, so the
                            // listener can tell whether the choice is complete.
                            onItemClickListener!!.onItemConfig(str, mUiData.selectedEntities.size, data.size)
                        }

                        //选定的商品   前提是必须选满才会走这面代码
                        if (mUiData.selectedEntities.size == data.size) {
                            // Bubble sort by attributeGroupId, so the key does not depend on the
                            // order of clicks.
                            for (i in 0..mUiData.selectedEntities.size - 2) {
                                for (j in 0..mUiData.selectedEntities.size - (i + 2)) {
                                    if (mUiData.selectedEntities[j].attributeGroupId > (mUiData.selectedEntities[j + 1].attributeGroupId)) {//交换元素 保证Id是从小到大
                                        val cacheEntity = mUiData.selectedEntities[j]
                                        mUiData.selectedEntities[j] = mUiData.selectedEntities[j + 1]
                                        mUiData.selectedEntities[j + 1] = cacheEntity
                                    }
                                }
                            }
                            var buffer: StringBuffer = StringBuffer()
                            for (selectedEntity in mUiData.selectedEntities) {
                                buffer.append(selectedEntity.attributeMemberId.toString() + ";")
                            }
                            // Drops the trailing semicolon, e.g. ids 3 and 7 give "3;7;" and then
                            // "3;7".
                            var key = buffer.substring(0, buffer.length - 1)
                            var sku = mUiData.result[key]!!
                            onItemClickListener?.onItemUpdata(sku.url, sku.proPrice, sku.usedIntegral)
                        }
                        // Availability pass: tests each member against the selection as it would
                        // look if that member were picked.
                        for (i in 0..data.size - 1) {
                            for (j in 0..data[i].attributeMembers.size - 1) {
                                val selected = ArrayList<ProductModel.AttributesEntity.AttributeMembersEntity>()
                                // The candidate goes first, so after the stable sort it comes
                                // before any selected member of its own group.
                                selected.add(data[i].attributeMembers[j])
                                if (mUiData.selectedEntities == null) throw NullPointerException() else selected.addAll(mUiData.selectedEntities!!)
                                if (selected.size > 1) {
                                    // The swap happens only on a strictly greater id, so members
                                    // with equal group ids keep their order.
                                    for (i in 0..(selected.size - 2)) {
                                        for (j in 0..(selected.size - (i + 2))) {
                                            if (selected[j].attributeGroupId > (selected[j + 1].attributeGroupId)) {
                                                val cacheEntity = selected[j]
                                                selected[j] = selected[j + 1]
                                                selected[j + 1] = cacheEntity
                                            }
                                        }
                                    }
                                    //去重
                                    for (k in 0..(selected.size - 2)) {
                                        for (l in 0..(selected.size - (k + 2))) {
                                            if (l + 1 < selected.size)
                                                // Removes the later of two same-group neighbours,
                                                // which is the selected member, so the candidate
                                                // takes its group's place in the key.
                                                if (selected[l].attributeGroupId == selected[l + 1].attributeGroupId) {
                                                    selected.removeAt(l + 1)
                                                }
                                        }
                                    }
                                }

                                buffer = StringBuffer()
                                for (selectedEntity in selected) {
                                    buffer?.append(selectedEntity.attributeMemberId.toString() + ";")
                                }
                                // With nothing selected, the key is just the candidate's own id,
                                // so a member stays available only if the key "id" alone is in
                                // result.
                                if (mUiData.result?.get(buffer?.substring(0, buffer!!.length - 1)) != null) {
                                    // A found key keeps a selected member at 1 and sets any other
                                    // member to 0.
                                    data[i].attributeMembers[j].status = if (data[i].attributeMembers[j].status == 1) 1 else 0
                                } else
                                {
                                    data[i].attributeMembers[j].status = 2
                                }
                            }
                        }
                        // Redraws all rows, because a click can change the availability of members
                        // in other groups.
                        notifyDataSetChanged()
                    }
                }

            })

            holder.flowlayout.addView(button, layoutp)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var flowlayout: FlowLayout = itemView.findViewById(R.id.flowlayout)
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
    }

    /**
     * onItemConfig receives the quoted names, the selected count and the group count; onItemUpdata
     * runs only when every group has a selection.
     */
    interface OnItemClickListener {
        fun onItemConfig(config: String, size: Int, old: Int)
        fun onItemUpdata(url :String, price :Double, integral :Double )
    }
}
