/*
 * A list adapter that shows each child order on the order confirmation screen as a card whose
 * detail section can be opened or closed. The open state of each row is kept in ischeckList, and
 * getView reads it on every bind. A tap on a row's toggle calls showOneMore, which flips that
 * row's flag and redraws the list. It then tells the hosting ConfirmOrderActivity when no rows or
 * every row is open, and showAllMore sets every flag at once.
 */
package com.example.djkg.index.confirmorder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import java.math.BigDecimal
import java.util.Calendar

class ConfirmOrderAdapter(val context: Context, val orderList: List<ChildOrderModel>) : BaseAdapter() {
    /**
     * One flag per row, where true means the details are open. init fills it with false so every
     * row starts closed, and it is indexed by position, so it must stay as long as orderList.
     */
    val ischeckList = mutableListOf<Boolean>()
    /**
     * 箱型名称，下标为 fboxmodel
     * 0其他，1普通，2全包，3半包，4有底无盖，5有盖无底，6天地盖
     */
    private val boxTypes = arrayOf("其他","普通","全包","半包","有底无盖","有盖无底","天地盖")

    init {
        for (i in 0 until orderList.size) {
            ischeckList.add(false)
        }
    }

    //自定义的tag封装了一组控件，减少资源消耗，优化 因复用view的一系列性能问题
    private class ViewHolder(viewItem: View) {
        var cutLine = viewItem.findViewById<View>(R.id.coa_tv_cutline) as View
        var pName = viewItem.findViewById<TextView>(R.id.coa_tv_name) as TextView
        //展开后显示详情的LL
        var more = viewItem.findViewById<LinearLayout>(R.id.ico_ll_more) as LinearLayout
        //点击展开/收起详情的LL
        var showMore = viewItem.findViewById<LinearLayout>(R.id.ico_ll_show_more) as LinearLayout
        //标记线
        var hLine = viewItem.findViewById<LinearLayout>(R.id.coa_ll_hline) as LinearLayout
        var vLine = viewItem.findViewById<LinearLayout>(R.id.coa_ll_vline) as LinearLayout
        var llBox = viewItem.findViewById<LinearLayout>(R.id.coa_ll_box) as LinearLayout

        var iconMore = viewItem.findViewById<ImageView>(R.id.ico_iv_show_nore) as ImageView

        var pAmount = viewItem.findViewById<TextView>(R.id.coa_tv_amount) as TextView
        var pPrice = viewItem.findViewById<TextView>(R.id.coa_tv_price) as TextView
        var pFeatures = viewItem.findViewById<TextView>(R.id.coa_tv_features) as TextView
        var pBox = viewItem.findViewById<TextView>(R.id.coa_tv_box) as TextView
        var pMaterial = viewItem.findViewById<TextView>(R.id.coa_tv_material) as TextView
        var pHLine = viewItem.findViewById<TextView>(R.id.coa_tv_hline) as TextView
        var pVLine = viewItem.findViewById<TextView>(R.id.coa_tv_vline) as TextView
        var pArea = viewItem.findViewById<TextView>(R.id.coa_tv_area) as TextView
        var pDelivery = viewItem.findViewById<TextView>(R.id.coa_tv_delivery) as TextView

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val childOrder = orderList[position]
        val viewItem:View
        val viewHolder: ViewHolder

        // A new view is inflated only when no recycled view is given. The holder is stored in the
        // tag so reused views skip the findViewById lookups.
        if (convertView == null) {
            viewItem = LayoutInflater.from(context).inflate(R.layout.item_comfirm_order, null)
            viewHolder = ViewHolder(viewItem)
            viewItem.tag = viewHolder
        } else {
            viewItem = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // The divider is hidden only above the first card.
        if (position == 0) {
            viewHolder.cutLine.visibility = View.GONE
        } else {
            viewHolder.cutLine.visibility = View.VISIBLE
        }

        // Both branches set visibility and the icon, because a recycled view still shows whatever
        // state it had for an earlier row.
        if (ischeckList[position]) {
            viewHolder.more.visibility = View.VISIBLE
            viewHolder.iconMore.setImageResource(R.mipmap.common_baobiao_qitabaobiao_s)
        } else {
            viewHolder.more.visibility = View.GONE
            viewHolder.iconMore.setImageResource(R.mipmap.common_baobiao_qitabaobiao_n)
        }

        // The listener is set again on every bind so it uses this row's position, not the position
        // of the row the view was recycled from.
        viewHolder.showMore.setOnClickListener {
            showOneMore(position)
        }

        viewHolder.pName.text = childOrder.fgroupgoodname
        viewHolder.pAmount.text = "${childOrder.famount}只${childOrder.famountpiece}片"
        // Going through BigDecimal avoids exponent notation: a price whose string form is "1.0E-4"
        // is shown as ¥0.00010.
        viewHolder.pPrice.text = "¥"+BigDecimal(childOrder.famountprice.toString()).toPlainString()
        // fboxmodel is parsed and used as an index into boxTypes, so "3" gives 半包. A value that is
        // not a number, or is outside 0..6, throws.
        viewHolder.pFeatures.text = "${boxTypes[childOrder.fboxmodel.toInt()]}-${childOrder.fseries}-${childOrder.fstavetype}"
        viewHolder.pBox.text = "${childOrder.fboxlength} * ${childOrder.fboxwidth} * ${childOrder.fboxheight}"
        viewHolder.pMaterial.text = "${childOrder.fmateriallength} * ${childOrder.fmaterialwidth}"
        viewHolder.pHLine.text = childOrder.fhline
        viewHolder.pVLine.text = childOrder.fvline
        // The crease-line row is shown only when the value is not "0", "0.0" or empty.
        if (childOrder.fhline != "0" && childOrder.fhline != "0.0" && childOrder.fhline != "") {
            viewHolder.hLine.visibility = View.VISIBLE
        } else {
            viewHolder.hLine.visibility = View.GONE
        }
        if (childOrder.fvline != "0" && childOrder.fvline != "0.0" && childOrder.fvline != "") {
            viewHolder.vLine.visibility = View.VISIBLE
        } else {
            viewHolder.vLine.visibility = View.GONE
        }
        viewHolder.pArea.text = "${childOrder.fproductarea} ㎡"
        // The box size row is hidden when the stave type is 不压线 or the box model is "0".
        if (childOrder.fstavetype != "不压线" && childOrder.fboxmodel != "0") {
            viewHolder.llBox.visibility = View.VISIBLE
        } else {
            viewHolder.llBox.visibility = View.GONE
        }
        // The date is today plus fdeliveryday days, and MONTH is zero-based, hence the +1. For
        // example, Jan 30 plus 3 days gives 2月2日. The hour is the part of fdeliverytime before the
        // first colon, so "18:00" gives 18点.
        val date = Calendar.getInstance()
        date.add(Calendar.DAY_OF_YEAR, childOrder.fdeliveryday)
        viewHolder.pDelivery.text = "预计${date.get(Calendar.MONTH) + 1}月${date.get(Calendar.DAY_OF_MONTH)}日${childOrder.fdeliverytime.split(":")[0]}点前到达"

        return viewItem
    }

    /**
     * Counts the open rows after the toggle. It calls showOpen(false) when none are open and
     * showOpen(true) when all are, and makes no call otherwise. The cast throws if context is not
     * a ConfirmOrderActivity.
     */
    fun showOneMore(position: Int) {
        ischeckList[position] = !ischeckList[position]
        notifyDataSetChanged()
        var i = 0
        for (boolean in ischeckList) {
            if (boolean) {
                i += 1
            }
        }
        if (i == 0) {
            (context as ConfirmOrderActivity).showOpen(false)
        } else if (i == ischeckList.size){
            (context as ConfirmOrderActivity).showOpen(true)
        }
    }

    /**
     * Every flag becomes !isShow, so showAllMore(true) closes all rows and showAllMore(false)
     * opens them.
     */
    fun showAllMore(isShow: Boolean) {
        for (i in 0 until ischeckList.size) {
            ischeckList[i] = !isShow
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): ChildOrderModel {
        return orderList[position]
    }

    /**
     * The item id is simply the position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderList.size
    }
}
