/*
 * Binds a list of child orders to order rows, each row nesting a one-item ChildOrderAdapter that
 * shows product details with the search text highlighted. Row buttons start work: confirming
 * receipt calls delivOrder and removes the row on success, an unpaid order opens
 * ConfirmOrderActivity, and any other order starts a reorder chain. That chain stores the tapped
 * position and old price in fields and runs checkProduct with request code 2. It may then ask the
 * user about a price change before overbooking loads goods detail with code 3, and mListener
 * finally opens OverbookingActivity. Because position and oldPrice are shared fields, each reorder
 * step reads whichever row was tapped last.
 */
package com.example.djkg.order.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.order.orderdetail.OrderDetailActivity
import com.example.djkg.util.ProductToOrder
import com.example.djkg.widget.LinearLayoutForListView
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import java.math.BigDecimal

class OrderListAdapter2(val context: Context, val orderChildList: MutableList<ChildOrderModel>, val searchStr: String) : BaseAdapter() {
    /**
     * Row index of the last tapped button; overbooking and the request-3 handler read it after
     * their network calls return, so it must be set before checkProduct starts.
     */
    var position: Int = 0
    /**
     * Price the reorder chain compares with the server's current price; set on each reorder tap
     * from the group price, or from the unit price when the group price is 0.0.
     */
    var oldPrice: Double = 0.0
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // Recycles convertView through the ViewHolder kept in its tag, so every view state set
        // below must be set on every call, or a reused row would show old data.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_layout, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val childorder = orderChildList[position]

        var payType = ""
        // Codes not listed leave payType empty, so the pay-way label shows blank text.
        when (childorder.fpaytype) {
            0 -> {
                payType = "余额支付"
            }
            1 -> {
                payType = "微信支付"
            }
            2 -> {
                payType = "支付宝支付"
            }
            3 -> {
                payType = "银行卡支付"
            }
            10 -> {
                payType = "微信+余额支付"
            }
            20 -> {
                payType = "支付宝+余额支付"
            }
            30 -> {
                payType = "银行卡+余额支付"
            }
        }

        // ChildOrderAdapter and ConfirmOrderActivity both get this one-element list, so each row
        // lists only its own child order.
        val orderModels = arrayListOf<ChildOrderModel>()
        orderModels.add(childorder)

        holder.childOrder.adapter = ChildOrderAdapter(context, orderModels, searchStr)

        holder.iolOrderNo.text = childorder.forderId
        holder.iolPayWay.text = payType
        holder.iolOrderCount.text = "共1件商品"
        // Going through BigDecimal of the string keeps the price out of scientific form: a value
        // whose string is 1.0E7 shows as ¥10000000.
        holder.iolOrderPrice.text = "¥" + BigDecimal(childorder.famountprice.toString()).toPlainString()
        holder.iolCreateTime.text = childorder.fordertimeString
        // Hidden first so a recycled row never keeps a visible button; the status check below
        // shows it again.
        holder.iolOrderSign.visibility = View.GONE

        // The listener captures this call's childorder, so a successful delivOrder removes exactly
        // that object; failures go to mListener.err, which toasts the server message.
        holder.iolOrderSign.setOnClickListener {
            this.position = position
            val popupDialog = DefaultPopupDialog(context)
            popupDialog.setMsg("是否确认收货？")
            popupDialog.setOnConfirmListener(object : OnConfirmListener {
                override fun confirm() {
                    // context must be an Activity here, since the ProgressSubscriber is built with
                    // context cast to Activity.
                    RetrofitAPIManager.getInstance().delivOrder(
                        ProgressSubscriber(object : SubscriberOnNextListener1 {
                            override fun onNext(t: BaseResponse<Any>?, requestCode: Int) {
                                orderChildList.remove(childorder)
                                notifyDataSetChanged()
                            }

                            override fun err(t: BaseResponse<Any>?, requestCode: Int) {
                                mListener.err(t, requestCode)
                            }
                        }, context as Activity, 1, 1),
                        childorder.fchildorderid)
                }

            })
            popupDialog.show()
        }
        // Statuses 3, 4 and 5 allow confirming receipt. Success drops this row from the list.
        if (childorder.fstatus == 3 || childorder.fstatus == 4 || childorder.fstatus == 5) {
            holder.iolOrderSign.visibility = View.VISIBLE
        }
        // Status 1 turns the second button into a pay button and clears the pay-way label; every
        // other status makes it a reorder button.
        if (childorder.fstatus == 1) {
            holder.iolOrderAgain.text = "去支付"
            holder.iolOrderAgain.setOnClickListener {
                val intent = Intent(context, ConfirmOrderActivity::class.java)
                intent.putExtra("orders", orderModels)
                intent.putExtra("from", 10086)
                intent.putExtra("orderkeyarea", childorder.fkeyarea)
                intent.putExtra("forderid", childorder.forderId)
                intent.putExtra("balance", childorder.fbalance)
                (context as Activity).startActivity(intent)
            }
            holder.iolPayWay.text = ""
        } else {
            holder.iolOrderAgain.text = "再下一单"
            holder.iolOrderAgain.setOnClickListener {
                this.position = position
                // Example: a group price of 0.0 and a unit price of 2.5 give oldPrice 2.5, which
                // the request-2 handler compares with the server price.
                oldPrice = if (childorder.fgroupprice == 0.0) { childorder.funitprice } else { childorder.fgroupprice }
                // Request code 2 routes the result to the first branch of mListener.onNext, which
                // decides whether overbooking runs.
                RetrofitAPIManager.getInstance().checkProduct(
                    ProgressSubscriber(mListener, context as Activity, 1, 2),
                    childorder.fgroupgoodid,
                    childorder.fmarktingplanid
                )
            }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return orderChildList[position]
    }

    /**
     * Ids are list positions, so they shift when a row is removed after confirming receipt.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderChildList.size
    }

    /**
     * Holds the row views found once per inflated layout, so recycled rows skip findViewById.
     */
    class ViewHolder(view: View) {
        var childOrder: LinearLayoutForListView = view.findViewById(R.id.iol_child_order)
        var iolOrderNo: TextView = view.findViewById(R.id.iol_order_no)
        var iolPayWay: TextView = view.findViewById(R.id.iol_pay_way)
        var iolOrderCount: TextView = view.findViewById(R.id.iol_order_count)
        var iolOrderPrice: TextView = view.findViewById(R.id.iol_order_price)
        var iolCreateTime: TextView = view.findViewById(R.id.iol_create_time)
        var iolOrderSign: Button = view.findViewById(R.id.iol_order_sign)
        var iolOrderAgain: Button = view.findViewById(R.id.iol_order_again)
    }

    /**
     * Shows product details for its list; the outer adapter only ever gives it a single order, so
     * position is 0 in practice.
     */
    class ChildOrderAdapter(val context: Context, val orderList: List<ChildOrderModel>, val searchStr: String) : BaseAdapter() {
        /**
         * Indexed by the integer part of fboxmodel, so that value must be 0 to 6.
         */
        private val boxTypes = arrayOf("其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            val order = orderList[position]
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_order_child_layout, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            // The divider is hidden above the first item.
            if (position == 0) {
                holder.cutLine.visibility = View.GONE
            }

            var status = "状态有误"
            // Statuses 3 and 4 share one label; any code outside 1 to 7 keeps the default label.
            when (order.fstatus) {
                1 -> {
                    status = "待付款"
                }
                2 -> {
                    status = "已付款"
                }
                3 -> {
                    status = "生产中"
                }
                4 -> {
                    status = "生产中"
                }
                5 -> {
                    status = "配送中"
                }
                6 -> {
                    status = "已收货"
                }
                7 -> {
                    status = "已取消"
                }
            }
            // contains is case-sensitive, so only exact matches of searchStr are highlighted
            // through getColorString.
            if (order.fgroupgoodname.contains(searchStr)) {
                holder.ioclTvPname.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(getColorString(order.fgroupgoodname), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(getColorString(order.fgroupgoodname))
            } else {
                holder.ioclTvPname.text = order.fgroupgoodname
            }
            holder.ioclTvStatus.text = status
            // BigDecimal(...).toInt() drops any fraction, so a box model value of 2.0 picks index
            // 2.
            holder.ioclTvFeatures.text = boxTypes[BigDecimal(order.fboxmodel).toInt()] + "-" + order.fseries + "-" + order.fstavetype
            holder.ioclTvAmount.text = order.famount.toString() + "只" + order.famountpiece + "片"
            // A box length of 0.0 means no box size, so the whole size row is hidden; otherwise it
            // shows length * width * height.
            if (order.fboxlength == 0.0) {
                holder.ioclLLBoxsize.visibility = View.GONE
            } else {
                holder.ioclLLBoxsize.visibility = View.VISIBLE
                holder.ioclTvBoxsize .text =  order.fboxlength.toString() + " * " + order.fboxwidth.toString() + " * " + order.fboxheight.toString()
            }
            holder.ioclTvMaterialSize.text = order.fmateriallength.toString() + " * " + order.fmaterialwidth.toString()
            if (order.fchildorderid.contains(searchStr)) {
                holder.ioclTvNo.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(getColorString(order.fchildorderid), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(getColorString(order.fchildorderid))
            } else {
                holder.ioclTvNo.text = order.fchildorderid
            }
            holder.ioclTvMaterialPrice.text = "¥" + BigDecimal(order.famountprice.toString()).toPlainString()

            // Tapping the content opens OrderDetailActivity with this child order under the extra
            // key order.
            holder.ioclContent.setOnClickListener {
                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("order", order)
                context.startActivity(intent)
            }

            return view
        }

        override fun getItem(position: Int): ChildOrderModel {
            return orderList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return orderList.size
        }

        private class ViewHolder(viewItem: View) {
            var cutLine: View = viewItem.findViewById(R.id.iocl_cutline)
            var ioclTvPname: TextView = viewItem.findViewById(R.id.iocl_tv_pname)
            var ioclTvStatus: TextView = viewItem.findViewById(R.id.iocl_tv_status)
            var ioclTvFeatures: TextView = viewItem.findViewById(R.id.iocl_tv_features)
            var ioclTvAmount: TextView = viewItem.findViewById(R.id.iocl_tv_amount)
            var ioclTvBoxsize: TextView = viewItem.findViewById(R.id.iocl_tv_boxsize)
            var ioclLLBoxsize: LinearLayout = viewItem.findViewById(R.id.iocl_ll_boxsize)
            var ioclTvMaterialSize: TextView = viewItem.findViewById(R.id.iocl_tv_material_size)
            var ioclTvNo: TextView = viewItem.findViewById(R.id.iocl_tv_no)
            var ioclTvMaterialPrice: TextView = viewItem.findViewById(R.id.iocl_tv_material_price)
            var ioclContent: LinearLayout = viewItem.findViewById(R.id.iocl_content)
        }

        // Wraps every occurrence of searchStr in a highlight font tag.
        private fun getColorString(str: String): String {
            // Example: for str AB-AB and searchStr AB, split gives an empty string, -, and an
            // empty string, and the loop adds the tagged AB after each piece but the last, so both
            // AB are wrapped.
            val strs = str.split(searchStr)
            var finalStr = ""
            for (i in 0.until(strs.size)) {
                finalStr += if (i < strs.size - 1) {
                    strs[i] + "<font color=\"#E25948\">" + searchStr + "</font>"
                } else {
                    strs[i]
                }
            }
            return finalStr
        }
    }


    // Request codes: 1 = delivery confirmed (failures only), 2 = product check, 3 = goods detail
    // loaded
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(t: BaseResponse<Any>?, requestCode: Int) {
            when(requestCode) {
                2 -> {
                    // For request 2 the response data is cast to String, no text counting as empty,
                    // so a non-String payload throws here.
                    val msg = t?.data as String? ?: ""
                    // The marker message carries the current price after an ampersand; split on &
                    // puts it in strs[1], and a marker message with no & does nothing.
                    if (msg.contains("营销方案发生变更")) {
                        val strs = msg.split("&")
                        if (strs.size > 1) {
                            // compareTo ignores scale, so a server price of 2.50 against oldPrice
                            // 2.5 counts as equal and goes straight to overbooking; a different
                            // price first asks the user in a dialog, and confirming calls
                            // overbooking.
                            if (BigDecimal(strs[1]).compareTo(BigDecimal(oldPrice.toString())) != 0) {
                                (context as BaseActivity<*>).showDialog(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Html.fromHtml("该商品价格发生变化<br />原价：" + oldPrice + " 元/m²    <font color=\"#E25948\">现价：" + strs[1] + " 元/m²</font>", Html.FROM_HTML_MODE_LEGACY)
                                } else {
                                        Html.fromHtml("该商品价格发生变化<br />原价：" + oldPrice + " 元/m²    <font color=\"#E25948\">现价：" + strs[1] + " 元/m²</font>")
                                }
                                    , "取消", "继续下单", null
                                    , object: OnConfirmListener {
                                        override fun confirm() {
                                            overbooking()
                                        }
                                })
                            } else {
                                overbooking()
                            }
                        }
                    } else if ("营销方案结束" == msg) {
                        CustomToast().showToast(context, "该产品已抢光")
                    } else {
                        overbooking()
                    }
                }
                3 -> {
                    val intent = Intent(context, OverbookingActivity::class.java)
                    intent.putExtra("overbook", 10010)
                    // Builds the order from the row stored in position and the loaded
                    // GroupGoodBean, then copies the bean's group price onto fgrouprice.
                    val order = ProductToOrder.getOrder(orderChildList[position], t?.data as GroupGoodBean)
                    order.fgrouprice = (t?.data as GroupGoodBean).fgroupprice
                    intent.putExtra("order", order)
                    (context as Activity).startActivity(intent)
                }
            }
        }

        // Any failure of the product check shows the fixed sold-out toast instead of the server
        // message; other codes show t.msg, or an empty toast when it is null.
        override fun err(t: BaseResponse<Any>?, requestCode: Int) {
            when(requestCode) {
                2 -> {
                    CustomToast().showToast(context, "该产品已抢光")
                }
                else -> CustomToast().showToast(context, t?.msg ?: "")
            }
        }

    }

    /**
     * Second step of the reorder chain: loads goods detail for the row in position with request
     * code 3, so the result lands in the third branch of mListener.onNext.
     */
    fun overbooking() {
        RetrofitAPIManager.getInstance().loadGoodDetail(
        ProgressSubscriber(mListener, context as Activity, 1, 3),
        orderChildList[position].fgroupgoodid)
    }
}
