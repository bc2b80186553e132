/*
 * Shows a list of orders in a ListView-style adapter. Each row also gets a nested
 * ChildOrderAdapter that draws the child orders inside it. A row's buttons depend on the status of
 * its first child order: "reorder" for most states, "cancel" and "pay" while unpaid, and "sign"
 * while in production or delivery. Network results come back through ProgressSubscriber callbacks
 * tagged with a request code. The reorder chain runs in order: the click records position and
 * oldPrice, checkProduct (code 1) may lead to overbooking, loadGoodDetail (code 2) follows, and
 * then OverbookingActivity starts. Because both callbacks read the row through the shared position
 * field, a tap on another row before they return changes which order they use.
 */
package com.example.djkg.order.fragment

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
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.order.fragment.childfragment.LazyFragment
import com.example.djkg.order.orderdetail.OrderDetailActivity
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.ProductToOrder
import com.example.djkg.widget.LinearLayoutForListView
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

import java.math.BigDecimal

// A primary constructor, so context and orderList are set before mListener's object is built.
class OrderListAdapter(val context: LazyFragment, val orderList: MutableList<MyOrderBean>) : BaseAdapter() {
    /**
     * Index of the row whose button was tapped last. It is written by every click handler, and
     * mListener's codes 1 and 2 and overbooking read it. It starts at 0, so a code 1 or 2 callback
     * that arrives before any tap reads row 0.
     */
    var position: Int = 0
    /**
     * Unit price recorded at the reorder tap, so code 1 can compare it with the price the server
     * returns.
     */
    var oldPrice: Double = 0.toDouble()


    override fun getItem(position: Int): Any {
        return orderList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderList.size
    }

    /**
     * Reuses convertView and its cached ViewHolder when one is given, otherwise inflates a new
     * row. Every state-dependent widget is reset or rebound here, because a recycled row still
     * carries the last order's text, visibility and listeners.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context.context).inflate(R.layout.item_order_layout, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val order = orderList[position]
        // 填充数据
        var pay: String? = ""
        // Codes without a case here, such as 4, leave pay as "" and the pay-way label blank.
        when (order.fpayType) {
            0 -> pay = "余额支付"
            1 -> pay = "微信支付"
            2 -> pay = "支付宝支付"
            3 -> pay = "银行卡支付"
            10 -> pay = "微信+余额支付"
            20 -> pay = "支付宝+余额支付"
            30 -> pay = "银行卡+余额支付"
        }

        // Builds a new ChildOrderAdapter on each bind, so the nested list always matches this
        // order's orderModels.
        holder.childOrder.adapter = ChildOrderAdapter(context.context, order.orderModels)
        holder.iolOrderNo.text = order.forderId
        holder.iolOrderCount.text = "共" + order.productTotalCount + "件商品"
        // The Double goes through its String form so BigDecimal keeps the decimal digits as
        // printed. For example, 12.345 becomes "12.345" and HALF_UP at scale 2 shows ¥12.35.
        holder.iolOrderPrice.text = "¥" + BigDecimal(order.ftotalPrice.toString()).setScale(
            2,
            BigDecimal.ROUND_HALF_UP
        ).toPlainString()
        holder.iolCreateTime.text = order.forderTimeString
        // Hidden by default and shown again only in the unpaid and signable branches below, so a
        // recycled row never keeps a stale cancel or sign button.
        holder.iolOrderSign.visibility = View.GONE
        // An order with no child models falls back to an empty ChildOrderModel, so the status
        // checks below still have a value to read.
        val firstModel = if (order.orderModels.size > 0) order.orderModels[0] else ChildOrderModel()

        // Every status except 1 (awaiting payment) gets the reorder button. Status 1 rebinds the
        // same button to "去支付" below, so each bind sets the button's listener exactly once.
        if (firstModel.fstatus != 1) {//未支付不再下单
            holder.iolOrderAgain.text = "再下一单"
            holder.iolOrderAgain.setTextColor(GetResourcesUtil.getColor(context.context, R.color.text_dark))
            holder.iolOrderAgain.setOnClickListener {
                // Stored because the network callbacks only get a request code and have to look
                // the row up again through this field.
                this@OrderListAdapter.position = position
                val childModels = orderList[position].orderModels
                // An order with more than one child model is treated as a group purchase and goes
                // to GroupPurchaseActivity without any price check.
                if (childModels.size > 1) {
                    val intent = Intent(context.context, GroupPurchaseActivity::class.java)
                    context.startActivity(intent)//拼团的再下一单
                } else {
                    //查询营销方案是否结束
                    val childModel = childModels.firstOrNull() ?: return@setOnClickListener
                    // A group price of exactly 0.0 means none was set, so the unit price is used
                    // instead. For example, a group price of 0.0 with a unit price of 3.2 gives an
                    // oldPrice of 3.2.
                    oldPrice =
                        if (childModel.fgroupprice == 0.0) childModel.funitprice else childModel.fgroupprice
                    // Request code 1 (the last argument) sends the answer to mListener's case 1,
                    // which decides whether to reorder, warn about a price change or report the
                    // product sold out.
                    RetrofitAPIManager.getInstance().checkProduct(
                        ProgressSubscriber(
                            mListener,
                            context.activity,
                            1,
                            1
                        ),
                        childModel.fgroupgoodid,
                        childModel.fmarktingplanid
                    )
                }
            }

            //0余额支付1微信支付2支付宝支付3银行卡支付
            holder.iolPayWay.text = pay
        }

        // Status 1 means awaiting payment. The row offers cancellation and a jump to payment, and
        // shows no pay method.
        if (firstModel.fstatus == 1) {//待付款
            holder.iolOrderSign.visibility = View.VISIBLE
            holder.iolOrderSign.text = "取消订单"
            holder.iolOrderAgain.setTextColor(GetResourcesUtil.getColor(context.context, R.color.text_gray6))
            // After the user confirms, cancelOrder runs with request code 3. On success only this
            // order is removed from the list. A failure is forwarded to mListener, whose case 3
            // refreshes the fragment.
            holder.iolOrderSign.setOnClickListener {//取消订单
                this@OrderListAdapter.position = position
                (context as BaseView).showDialog("您确认取消订单？",
                    object : OnConfirmListener {
                        override fun confirm() {
                            RetrofitAPIManager.getInstance().cancelOrder(
                                ProgressSubscriber(
                                    object : SubscriberOnNextListener1 {
                                        override fun onNext(t: BaseResponse<*>?, requestCode: Int) {
                                            (context as BaseView).showCustomToast("取消成功")
                                            // Removes by object rather than by position, so the
                                            // captured order is still found if the list shifted
                                            // while the request was running.
                                            orderList.remove(order)
                                            notifyDataSetChanged()
                                        }

                                        override fun err(t: BaseResponse<*>?, requestCode: Int) {
                                            // Forwarding keeps the request code 3, so the shared
                                            // error handling refreshes the list and shows the
                                            // server message.
                                            mListener.err(t, requestCode)
                                        }
                                    },
                                    context.activity,
                                    1,
                                    3
                                ), order.forderId
                            )
                        }
                    }
                )
            }

            // Replaces the reorder text and listener that an earlier bind may have left on this
            // recycled row.
            holder.iolOrderAgain.text = "去支付"
            holder.iolOrderAgain.setTextColor(
                GetResourcesUtil.getColor(
                    context.context,
                    R.color.appBg
                )
            )
            // Passes the whole order, so ConfirmOrderActivity can pay for the existing order ID
            // instead of creating a new one; 10086 is the "from" value it receives.
            holder.iolOrderAgain.setOnClickListener {
                val intent = Intent(context.context, ConfirmOrderActivity::class.java)
                intent.putExtra("orders", order.orderModels)
                intent.putExtra("from", 10086)
                intent.putExtra("orderkeyarea", order.fkeyarea)
                intent.putExtra("forderid", order.forderId)
                intent.putExtra("balance", order.fbalance.toString())
                context.activity.startActivity(intent)
            }

            // Cleared explicitly, because a recycled row may still show a pay method from a paid
            // order.
            holder.iolPayWay.text = ""        //未支付不显示
        } else if ((firstModel.fstatus == 3 || firstModel.fstatus == 4 || firstModel.fstatus == 5)
            && order.orderModels.size <= 1
        ) {
            // Signing is offered only for statuses 3, 4 and 5, and only for orders with at most
            // one child, since it acts on firstModel alone.
            holder.iolOrderSign.visibility = View.VISIBLE
            holder.iolOrderSign.text = "签收"
            // After confirmation, delivOrder runs with request code 4 for firstModel's child order
            // ID. Request code 4 has no case of its own, so a failure ends in the generic toast.
            holder.iolOrderSign.setOnClickListener {
                this@OrderListAdapter.position = position

                val popupDialog = DefaultPopupDialog(context.context)
                popupDialog.setMsg("是否确认收货？")
                popupDialog.setOnConfirmListener(object : OnConfirmListener {
                    override fun confirm() {
                        // On success the status is changed locally instead of reloading. This
                        // mutates the ChildOrderModel held in orderList, so both this row and the
                        // nested adapter pick up status 6 on rebind.
                        RetrofitAPIManager.getInstance().delivOrder(
                            ProgressSubscriber(
                                object : SubscriberOnNextListener1 {
                                    override fun onNext(t: BaseResponse<*>?, requestCode: Int) {
                                        // The next bind shows "已收货" and no sign button.
                                        firstModel.fstatus = 6//状态改为已收货
                                        notifyDataSetChanged()
                                    }

                                    override fun err(t: BaseResponse<*>?, requestCode: Int) {
                                        // Code 4 lands in mListener's else branch, which only
                                        // shows the server message.
                                        mListener.err(t, requestCode)
                                    }
                                },
                                context.activity,
                                1,
                                4
                            ),
                            firstModel.fchildorderid
                        )
                    }
                })
                popupDialog.show()
            }
        }

        return view
    }

    /**
     * Loads the product detail for the first child of the row at position, and the result arrives
     * in mListener's case 2. That row must still exist and have at least one child model.
     */
    fun overbooking() {
        //查询子商品详情 再下对应商品的单
        RetrofitAPIManager.getInstance().loadGoodDetail(
            ProgressSubscriber(
                mListener,
                context.activity,
                1,
                2
            ),
            orderList[position].orderModels[0].fgroupgoodid
        )
    }

    /**
     * Handles every request this adapter starts, routed by request code. The product check and the
     * reorder act on the row at position; a cancel or a sign acts on its own order when it succeeds.
     */
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        // Cases 1 and 2 are the two reorder steps. Any other code is ignored on success, because
        // cancel and sign handle their own successes.
        override fun onNext(t: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> {//查询营销方案是否结束
                    // Expects either a plain status string, or a "message&price" string when the
                    // marketing plan has changed.
                    val data = t?.data as String?
                    if (data != null && data.contains("营销方案发生变更")) {
                        // Splits off the new price. For example, "...营销方案发生变更&3.5" gives
                        // strings[1] = "3.5". Without a "&" the split has one part and nothing
                        // happens.
                        val strings = data.split("&")
                        if (strings.size > 1) {
                            val newPrice = BigDecimal(strings[1])
                            val oldPriceBig = BigDecimal(oldPrice.toString())
                            // compareTo ignores scale, so 3.5 and 3.50 count as equal and the
                            // reorder goes ahead without a dialog.
                            if (newPrice.compareTo(oldPriceBig) == 0) {
                                overbooking()
                            } else {
                                (context.activity as BaseActivity<BasePresenter<BaseView>>).showDialog(
                                    if (Build.VERSION.SDK_INT >= 24)
                                        Html.fromHtml(
                                            "该商品价格发生变化" +
                                                    "<br />原价：$oldPrice 元/m²" +
                                                    "    <font color=\"#E25948\">现价：" + strings[1] + " 元/m²</font>",
                                            Html.FROM_HTML_MODE_LEGACY
                                        )
                                    else
                                        Html.fromHtml(
                                            "该商品价格发生变化" +
                                                    "<br />原价：$oldPrice 元/m²" +
                                                    "    <font color=\"#E25948\">现价：" + strings[1] + " 元/m²</font>"
                                        ),
                                    "取消", "继续下单", null,
                                    object : OnConfirmListener {
                                        // Confirming means the user accepts the new price, and the
                                        // reorder continues the same way as when the prices match.
                                        override fun confirm() {
                                            overbooking()
                                        }
                                    }
                                )
                            }
                        }
                    } else if ("营销方案结束" == data) {
                        // This string means the plan has ended, so the reorder stops here.
                        val customToast = CustomToast()
                        customToast.showToast(context.context, "该产品已抢光")
                    } else {
                        // Any other reply, including a null data value, counts as the plan being
                        // unchanged and goes straight to the reorder.
                        overbooking()
                    }
                }

                // Builds the order from the row's first child model and the fetched GroupGoodBean,
                // copies the group price over, and opens OverbookingActivity with the marker
                // 10010.
                2 -> {//子商品详情
                    val intent = Intent(context.context, OverbookingActivity::class.java)
                    intent.putExtra("overbook", 10010)
                    val model = orderList[position].orderModels[0]
                    // The cast requires code 2 data to be a GroupGoodBean. A null body makes the
                    // cast fail.
                    val order = ProductToOrder.getOrder(model, t?.data as GroupGoodBean)
                    order.fgrouprice = (t?.data as GroupGoodBean).fgroupprice
                    intent.putExtra("order", order)
                    context.startActivity(intent)
                }

            }
        }

        // Each failure ends in a toast. When the server gives no message, the toast text is "".
        override fun err(t: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> {//查询营销方案是否结束
                    val customToast = CustomToast()
                    customToast.showToast(context.context, "该产品已抢光")
                }

                // A failed cancel reloads the fragment's list, so the row shows the order's state
                // on the server again.
                3 -> {//取消订单的失败
                    context.refresh()
                    val customToast = CustomToast()
                    customToast.showToast(context.context, t?.msg ?: "")
                }

                else -> {
                    val customToast = CustomToast()
                    customToast.showToast(context.context, t?.msg ?: "")
                }
            }
        }
    }

    /**
     * Caches the row's views once per inflated row, so rebinding does no findViewById lookups.
     */
    class ViewHolder(view: View) {
        var childOrder: LinearLayoutForListView
        var iolOrderNo: TextView
        var iolPayWay: TextView
        var iolOrderCount: TextView
        var iolOrderPrice: TextView
        var iolCreateTime: TextView
        var iolOrderSign: Button
        var iolOrderAgain: Button


        init {
            childOrder = view.findViewById<View>(R.id.iol_child_order) as LinearLayoutForListView
            iolOrderNo = view.findViewById<View>(R.id.iol_order_no) as TextView
            iolPayWay = view.findViewById<View>(R.id.iol_pay_way) as TextView
            iolOrderCount = view.findViewById<View>(R.id.iol_order_count) as TextView
            iolOrderPrice = view.findViewById<View>(R.id.iol_order_price) as TextView
            iolCreateTime = view.findViewById<View>(R.id.iol_create_time) as TextView
            iolOrderSign = view.findViewById<View>(R.id.iol_order_sign) as Button
            iolOrderAgain = view.findViewById<View>(R.id.iol_order_again) as Button
        }
    }


    /**
     * Draws the child orders of one order inside the nested list. Tapping a child opens its detail
     * screen.
     */
    class ChildOrderAdapter(val context: Context, val orderList: List<ChildOrderModel>) : BaseAdapter() {
        /**
         * Indexed by fboxmodel, so fboxmodel must convert to 0 through 6. For example, "2" shows
         * "全包".
         */
        private val boxTypes = arrayOf("其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖")


        override fun getItem(position: Int): ChildOrderModel {
            return orderList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return orderList.size
        }

        /**
         * Inflates or reuses a child row and fills in the status, specs, quantities, sizes and
         * price. The status color is reset on each bind before status 7 may override it.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            val holder: ViewHolder
            val orderModel = orderList[position]
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_order_child_layout, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // Hides the divider above the first child, so the list does not start with a separator
            // line.
            if (position == 0) {
                holder.cutLine.visibility = View.GONE
            }
            // Set on every bind, because a recycled row may still carry the dark color of a
            // cancelled child.
            holder.ioclTvStatus.setTextColor(
                GetResourcesUtil.getColor(
                    context,
                    R.color.appBg
                )
            )

            var status = "状态有误"
            // Statuses 3 and 4 both read "生产中". Any value outside 1 through 7 keeps "状态有误".
            when (orderModel.fstatus) {
                1 -> status = "待付款"
                2 -> status = "已付款"
                3 -> status = "生产中"
                4 -> status = "生产中"
                5 -> status = "配送中"
                6 -> status = "已收货"
                7 -> {
                    status = "已取消"
                    holder.ioclTvStatus.setTextColor(
                        GetResourcesUtil.getColor(
                            context,
                            R.color.text_dark
                        )
                    )
                }
            }

            holder.ioclTvPname.text = orderModel.fgroupgoodname


            holder.ioclTvStatus.text = status

            // BigDecimal.toInt drops any fraction, so "3.0" also selects index 3 ("半包").
            holder.ioclTvFeatures.text = boxTypes[BigDecimal(orderModel.fboxmodel).toInt()] + "-" +
                    orderModel.fseries + "-" + orderModel.fstavetype

            holder.ioclTvAmount.text = orderModel.famount.toString() + "只" + orderModel.famountpiece + "片"
            // A box length of exactly 0.0 means no box size, and the whole size row is hidden.
            if (orderModel.fboxlength == 0.0) {
                holder.ioclLLBoxsize.visibility = View.GONE
            } else {
                holder.ioclLLBoxsize.visibility = View.VISIBLE
                holder.ioclTvBoxsize.text = orderModel.fboxlength.toString() + " * " +
                        orderModel.fboxwidth + " * " + orderModel.fboxheight
            }
            holder.ioclTvMaterialSize.text = orderModel.fmateriallength.toString() + " * " + orderModel.fmaterialwidth
            holder.ioclTvNo.text = orderModel.fchildorderid
            // Same scale-2 HALF_UP formatting as the order total. For example, 7.005 shows ¥7.01.
            holder.ioclTvMaterialPrice.text = "¥" + BigDecimal(orderModel.famountprice.toString()).setScale(
                2,
                BigDecimal.ROUND_HALF_UP
            ).toPlainString()

            // Passes the child model and the number of sibling children, so the detail screen
            // knows whether the child belongs to a multi-part order.
            holder.ioclContent.setOnClickListener {
                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("order", orderModel)
                intent.putExtra("orderSize", orderList.size)
                context.startActivity(intent)
            }

            return view
        }


        /**
         * Holds the child row's views, found once when the row is inflated.
         */
        private class ViewHolder constructor(viewItem: View) {
            var ioclTvPname: TextView
            var ioclTvStatus: TextView
            var ioclTvFeatures: TextView
            var ioclTvAmount: TextView
            var ioclTvBoxsize: TextView
            var ioclLLBoxsize: LinearLayout
            var ioclTvMaterialSize: TextView
            var ioclTvNo: TextView
            var ioclTvMaterialPrice: TextView
            var ioclContent: LinearLayout
            var cutLine: View


            init {
                cutLine = viewItem.findViewById<View>(R.id.iocl_cutline) as View
                ioclTvPname = viewItem.findViewById<View>(R.id.iocl_tv_pname) as TextView
                ioclTvStatus = viewItem.findViewById<View>(R.id.iocl_tv_status) as TextView
                ioclTvFeatures = viewItem.findViewById<View>(R.id.iocl_tv_features) as TextView
                ioclTvAmount = viewItem.findViewById<View>(R.id.iocl_tv_amount) as TextView
                ioclTvBoxsize = viewItem.findViewById<View>(R.id.iocl_tv_boxsize) as TextView
                ioclLLBoxsize = viewItem.findViewById<View>(R.id.iocl_ll_boxsize) as LinearLayout
                ioclTvMaterialSize = viewItem.findViewById<View>(R.id.iocl_tv_material_size) as TextView
                ioclTvNo = viewItem.findViewById<View>(R.id.iocl_tv_no) as TextView
                ioclTvMaterialPrice = viewItem.findViewById<View>(R.id.iocl_tv_material_price) as TextView
                ioclContent = viewItem.findViewById<View>(R.id.iocl_content) as LinearLayout
            }
        }
    }
}
