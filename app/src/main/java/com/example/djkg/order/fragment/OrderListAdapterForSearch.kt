/*
 * Shows order search results, where each row wraps one ChildOrderModel and embeds a nested
 * ChildOrderAdapter that renders that child order with search and size matches highlighted. The
 * row buttons either confirm receipt or place the order again. Both send a RetrofitAPIManager
 * request through a ProgressSubscriber that reports to the shared mListener under a request code.
 * Re-ordering is a chain: the click stores position and oldPrice, checkProduct answers with code
 * 2, overbooking() loads the product detail, and code 3 opens OverbookingActivity. Because
 * position and oldPrice are single adapter-wide fields, each reply acts on the most recently
 * clicked row.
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
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.base.BaseActivity
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.order.orderdetail.OrderDetailActivity
import com.example.djkg.util.ProductToOrder
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.example.djkg.widget.LinearLayoutForListView

import java.math.BigDecimal

/**
 * searchStr and the five size strings are only handed on to each ChildOrderAdapter, which compares
 * them against order fields for highlighting. orderChildList is read by index again when a reply
 * arrives, so its contents should not change between a click and that reply.
 */
class OrderListAdapterForSearch(val context: Context,val orderChildList:MutableList<ChildOrderModel>,val searchStr:String,
                                val boxlength:String, val boxwidth:String, val boxheight:String,
                                val materiallength:String, val materialwidth:String): BaseAdapter(){

    /**
     * Written by the sign and re-order click listeners before their request starts. overbooking()
     * and the code 3 branch read orderChildList[position] later, so a second click before the
     * first reply redirects that reply to the newer row.
     */
    var position: Int = 0      //记录点击的item position

    /**
     * Example: fgroupprice 0.0 and funitprice 2.5 give oldPrice 2.5. A check reply ending in
     * "&2.50" then compares equal, because BigDecimal compareTo ignores scale, and no price dialog
     * appears.
     */
    var oldPrice: Double = 0.0   //记录下单时该商品的单价，为了之后验证用

    /**
     * One listener serves every request in this adapter, and the last ProgressSubscriber argument
     * picks the branch: 1 is receipt confirmed, 2 is the product check, and 3 is the product
     * detail loaded.
     */
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when(requestCode){
                // After a confirmed receipt the host reloads its list, so this adapter must be
                // hosted by an OrderSearchActivity for this cast to hold.
                1 ->{
                    (context as OrderSearchActivity).refresh()
                }
                2 ->{       //检查商品
                    // Request code 2 answers checkProduct. A reply containing the marketing-change
                    // text carries the current price after "&". A reply that contains the marker
                    // but has no "&" falls through and places no order. No text counts as empty.
                    val status =(baseResponse?.data as String? ?: "")
                    if(status.contains("营销方案发生变更")){
                        // Example: a reply of the changed-plan text followed by "&3.2" splits into
                        // two parts, and strs[1] "3.2" is the current price. That part must parse
                        // as a decimal for the BigDecimal below.
                        val strs = status.split("&")
                        if(strs.size>1) {
                            //如果商品的价格和最初的有段，重新确认一次，价格有变化则弹窗白框框提示，否则直接下单
                            if(BigDecimal(strs[1]).compareTo(BigDecimal(oldPrice.toString())) != 0){
                                //白框框提示
                                ((context as BaseActivity<*>)).showDialog(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    // The flags overload of Html.fromHtml exists from API 24 (N)
                                    // on. Older devices use the single-argument form below, which
                                    // renders the same markup.
                                    Html.fromHtml("该商品价格发生变化<br />原价："+oldPrice+" 元/m²    <font color=\"#E25948\">" +
                                            "现价："+strs[1]+" 元/m²"+"</font>",Html.FROM_HTML_MODE_LEGACY)
                                }else{
                                    Html.fromHtml("该商品价格发生变化<br />原价："+oldPrice+" 元/m²    <font color=\"#E25948\">" +
                                            "现价："+strs[1]+" 元/m²"+"</font>")
                                },"取消","继续下单",null,object : OnConfirmListener {
                                    override fun confirm() {
                                        overbooking()
                                    }
                                })

                            }else{
                                overbooking()
                            }
                        }
                    }else if("营销方案结束" == status){
                        CustomToast().showToast(context, "该产品已抢光")
                    }else{
                        // Any other reply, including a missing one that became "", is treated as
                        // the product still available on unchanged terms, so the detail is loaded
                        // straight away.
                        overbooking()
                    }

                }
                3 ->{
                    //跳转直接下单页面
                    val intent = Intent(context,OverbookingActivity::class.java)
                    intent.putExtra("overbook",10010)
                    // The new order is built from the clicked row plus the freshly loaded
                    // GroupGoodBean. Its group price is then overwritten with the bean's current
                    // fgroupprice, so the new order uses today's price rather than the historic
                    // one.
                    val order = ProductToOrder.getOrder(orderChildList[position],baseResponse?.data as GroupGoodBean)
                    order.fgrouprice = (baseResponse?.data as GroupGoodBean).fgroupprice
                    intent.putExtra("order",order)
                    (context as Activity).startActivity(intent)
                }
            }
        }

        // For the product check, any failure shows the sold-out toast whatever the server said.
        // Every other request shows the server message, or an empty toast when there is none.
        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when(requestCode){
                2 ->{
                    CustomToast().showToast(context, "该产品已抢光")
                }
                else ->{
                    CustomToast().showToast(context, baseResponse?.msg ?: "")
                }
            }
        }
    }

    /**
     * Views are recycled through the ViewHolder tag, so every bind resets texts, visibility and
     * listeners. A reused view would otherwise keep the previous row's button state and click
     * targets.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val view: View
        if(convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_order_layout,null)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val childorder = orderChildList[position]
        val childOrder = viewHolder.childOrder
        var payType = ""
        // Codes not listed here, such as 4, leave the pay-way text empty.
        when(childorder.fpaytype){
            0 ->{
                payType="余额支付"
            }
            1 ->{
                payType="微信支付"
            }
            2 ->{
                payType="支付宝支付"
            }
            3 ->{
                payType="银行卡支付"
            }
            10 ->{
                payType="微信+余额支付"
            }
            20 ->{
                payType="支付宝+余额支付"
            }
            30 ->{
                payType="银行卡+余额支付"
            }
        }
        // The single-element list feeds a new nested adapter on every bind. The same list is also
        // passed as "orders" to ConfirmOrderActivity.
        val orderModels = ArrayList<ChildOrderModel>()
        orderModels.add(childorder)
        val adapter = ChildOrderAdapter(context,orderModels, searchStr, boxlength, boxwidth, boxheight, materiallength, materialwidth)
        childOrder.setAdapter(adapter)      //加载子订单列表

        viewHolder.iolOrderNo.setText(childorder.forderId)     //订单编号
        viewHolder.iolPayWay.setText(payType)              //支付方式
        // The count is fixed at 1 because each row carries exactly one child order.
        viewHolder.iolOrderCount.setText("共1件商品")    //订单商品数量
        // Going through BigDecimal of the string form avoids exponent notation: a string form of
        // "1.0E7" displays as ¥10000000.
        viewHolder.iolOrderPrice.setText("¥"+BigDecimal(childorder.famountprice.toString()).toPlainString())     //订单总价
        viewHolder.iolCreateTime.setText(childorder.fordertimeString)         //订单创建时间
        // Hidden first so a recycled view from a shipping row does not keep the button; the status
        // check below shows it again where it applies.
        viewHolder.iolOrderSign.setVisibility(View.GONE)        //设置签收功能隐藏
        viewHolder.iolOrderSign.setOnClickListener(object :View.OnClickListener{
            // The listener captures this bind's position and childorder. On confirm, delivOrder is
            // sent with the child order id, and its code 1 reply refreshes the list.
            override fun onClick(p0: View?) {   //确认收货
                this@OrderListAdapterForSearch.position = position
                val dialog = DefaultPopupDialog(context)
                dialog.setMsg("是否确认收货？")
                dialog.setOnConfirmListener(object :OnConfirmListener{
                    override fun confirm() {
                        RetrofitAPIManager.getInstance().delivOrder(ProgressSubscriber(mListener,context as Activity,1,1),childorder.fchildorderid)
                    }
                })
                dialog.show()
            }

        })

        // Statuses 3, 4 and 5 are the ones the nested adapter labels as in production or in
        // delivery.
        if(childorder.fstatus == 3||childorder.fstatus == 4||childorder.fstatus == 5){    //订单状态是生产中、配送中的显示签收功能
            viewHolder.iolOrderSign.setVisibility(View.VISIBLE)
        }
        // Status 1 is awaiting payment. The button is given the pay text and a
        // ConfirmOrderActivity intent but stays hidden, and the pay-way text is cleared.
        if(childorder.fstatus == 1){        //到支付页面
            viewHolder.iolOrderAgain.setVisibility(View.GONE)       //隐藏该按钮
            viewHolder.iolOrderAgain.setText("去支付")
            viewHolder.iolOrderAgain.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    val intent = Intent(context, ConfirmOrderActivity::class.java)
                    intent.putExtra("orders",orderModels)
                    intent.putExtra("from",10086)
                    intent.putExtra("orderkeyarea",childorder.fkeyarea)   //区域
                    intent.putExtra("forderid",childorder.forderId)
                    intent.putExtra("balance",childorder.fbalance)   //用户余额
                    (context as Activity).startActivity(intent)
                }
            })
            viewHolder.iolPayWay.setText("")     //支付方式设置为空白
        }else{                              //再来一单
            viewHolder.iolOrderAgain.setVisibility(View.VISIBLE)
            viewHolder.iolOrderAgain.setText("再下一单")
            viewHolder.iolOrderAgain.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    this@OrderListAdapterForSearch.position = position       //记录点击的item position
                    //记录下单时该商品的单价，为了之后验证用
                    oldPrice =
                        if(childorder.fgroupprice == 0.0){  //如果是单取商品，则单价等于funitprice
                            childorder.funitprice
                        }else{
                            childorder.fgroupprice
                        }
                    // Request code 2 sends the reply to the check branch of mListener, which
                    // decides whether overbooking() runs.
                    RetrofitAPIManager.getInstance().checkProduct(ProgressSubscriber(mListener,context as Activity,1,2),childorder.fgroupgoodid,childorder.fmarktingplanid)      //先校验该商品是否已经下线,然后判断商品价格是否与之前的价格一样，价格一样的话，激活直接下单
                }
            })
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return orderChildList[position]!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderChildList.size
    }


    class ViewHolder(view:View){
        var childOrder = view.findViewById<LinearLayoutForListView>(R.id.iol_child_order)
        var iolOrderNo = view.findViewById<TextView>(R.id.iol_order_no)
        var iolPayWay = view.findViewById<TextView>(R.id.iol_pay_way)
        var iolOrderCount = view.findViewById<TextView>(R.id.iol_order_count)
        var iolOrderPrice = view.findViewById<TextView>(R.id.iol_order_price)
        var iolCreateTime = view.findViewById<TextView>(R.id.iol_create_time)
        var iolOrderSign = view.findViewById<Button>(R.id.iol_order_sign)
        var iolOrderAgain = view.findViewById<Button>(R.id.iol_order_again)
    }


    /**
     * 获取所点商品的详情，之后跳转直接下单页面
     */
    fun overbooking(){
        // There is no parameter; the row comes from the stored position, so this must only run
        // after a re-order click has set it. The reply arrives as code 3 in mListener.
        RetrofitAPIManager.getInstance().loadGoodDetail(ProgressSubscriber(mListener,context as Activity,1,3),orderChildList[position].fgroupgoodid)   //获取商品详情
    }

    /**
     * Renders the child orders handed to it. In this file it always receives a one-element list,
     * so its getView runs with position 0.
     */
    class ChildOrderAdapter(val context:Context,val orderList:MutableList<ChildOrderModel>, val searchStr:String,
                            val boxlength:String, val boxwidth:String, val boxheight:String,
                            val materiallength:String, val materialwidth:String): BaseAdapter(){

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val order = orderList[position]
            val view: View
            val viewHolder: ViewHolder
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.item_order_child_layout,null)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            }else{
                view = convertView
                viewHolder = view.tag as ViewHolder
            }
            // Nothing sets the divider visible again, so a view that has been bound at position 0
            // keeps it hidden.
            if(position==0){           //订单中的第一个商品隐藏顶部的切割线
                viewHolder.cutLine.setVisibility(View.GONE)
            }
            //生产状态
            var status = "状态有误"
            // Statuses 3 and 4 share one label. Any unlisted code keeps the fallback "status
            // error" text.
            when(order.fstatus){
                1 -> {
                    status = "待付款"
                }
                2 -> {
                    status = "已付款"
                }
                3,4 -> {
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
            // Only text containing the search string goes through HTML markup; other names are set
            // as plain text.
            if(order.fgroupgoodname.contains(searchStr)){
                viewHolder.ioclTvPname.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Html.fromHtml(getColorString(order.fgroupgoodname),Html.FROM_HTML_MODE_LEGACY)
                }else{
                    Html.fromHtml(getColorString(order.fgroupgoodname))
                })
            }else{
                viewHolder.ioclTvPname.setText(order.fgroupgoodname)     //产品名
            }
            viewHolder.ioclTvStatus.setText(status)   //状态
            // fboxmodel is converted through BigDecimal to an Int, dropping any fraction, and used
            // as an index into boxTypes. Example: 3 gives the fourth label. Values outside 0 to 6
            // throw an index exception.
            viewHolder.ioclTvFeatures.setText(boxTypes[BigDecimal(order.fboxmodel).toInt()]+"-"+order.fseries+"-"+order.fstavetype) //箱型+系列+纸质
            viewHolder.ioclTvAmount.setText(order.famount.toString()+ "只" +order.famountpiece+"片")       //数量+件数
            //如果后台传来的箱型尺寸为0，则隐藏箱型尺寸这一行
            if(order.fboxlength == 0.0){
                viewHolder.ioclLLBoxsize.setVisibility(View.GONE)
            }else{
                viewHolder.ioclLLBoxsize.setVisibility(View.VISIBLE)
                val boxSizeStr = getBoxGuiRedString(order)     //箱型尺寸
                viewHolder.ioclTvBoxsize.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Html.fromHtml(boxSizeStr,Html.FROM_HTML_MODE_LEGACY)
                }else{
                    Html.fromHtml(boxSizeStr)
                })
            }
            val materialSizeStr = getMaterialGuiRedString(order)   //纸板尺寸
            viewHolder.ioclTvMaterialSize.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Html.fromHtml(materialSizeStr,Html.FROM_HTML_MODE_LEGACY)
            }else{
                Html.fromHtml(materialSizeStr)
            })
            if(order.fchildorderid.contains(searchStr)){
                viewHolder.ioclTvNo.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Html.fromHtml(getColorString(order.fchildorderid),Html.FROM_HTML_MODE_LEGACY)
                }else{
                    Html.fromHtml(getColorString(order.fchildorderid))
                })     //订单编号
            }else{
                viewHolder.ioclTvNo.setText(order.fchildorderid)     //订单编号
            }
            viewHolder.ioclTvMaterialPrice.setText("¥"+BigDecimal(order.famountprice.toString()).toPlainString())  //子订单总价
            // Each bind replaces the click listener, so a recycled view opens the detail of the
            // order it currently shows.
            viewHolder.ioclContent.setOnClickListener {    //进入子订单详情
                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("order",order)
                context.startActivity(intent)
            }
            return view
        }

        override fun getCount(): Int {
            return orderList.size
        }

        override fun getItem(position: Int): ChildOrderModel {
            return orderList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        private val boxTypes = arrayOf("其他","普通","全包","半包","有底无盖","有盖无底","天地盖")

        /**
         * Builds "L*W*H" from the order's Double values, wrapping each one that equals the
         * searched value in a font tag. Example: boxlength "300" with dimensions 300.0, 200.0 and
         * 100.0 yields the highlighted 300.0 followed by *200.0*100.0. An empty search field
         * parses to 0.0, so a zero dimension is highlighted.
         */
        private fun getBoxGuiRedString(order:ChildOrderModel):String{
            var finalStr = ""
            finalStr = finalStr + if(order.fboxlength == changeStringToDouble(boxlength)){
                 "<font color=\"#E25948\">" +order.fboxlength.toString() + "</font>"
            }else{
                order.fboxlength.toString()
            }
            finalStr = finalStr + "*"
            finalStr = finalStr + if(order.fboxwidth == changeStringToDouble(boxwidth)){
                "<font color=\"#E25948\">" +order.fboxwidth.toString() + "</font>"
            }else{
                order.fboxwidth.toString()
            }
            finalStr = finalStr + "*"
            finalStr = finalStr + if(order.fboxheight == changeStringToDouble(boxheight)){
                "<font color=\"#E25948\">" +order.fboxheight.toString() + "</font>"
            }else{
                order.fboxheight.toString()
            }
            return finalStr
        }

        /**
         * Same matching as the box size, but with two material dimensions. It is always shown,
         * even when both are zero.
         */
        private fun getMaterialGuiRedString(order:ChildOrderModel):String{
            var finalStr = ""
            finalStr = finalStr + if(order.fmateriallength == changeStringToDouble(materiallength)){
                "<font color=\"#E25948\">" +order.fmateriallength.toString() + "</font>"
            }else{
                order.fmateriallength.toString()
            }
            finalStr = finalStr + "*"
            finalStr = finalStr + if(order.fmaterialwidth == changeStringToDouble(materialwidth)){
                "<font color=\"#E25948\">" +order.fmaterialwidth.toString() + "</font>"
            }else{
                order.fmaterialwidth.toString()
            }
            return finalStr
        }

        /**
         * Every occurrence of searchStr is wrapped in a font tag. Example: "AB12AB" with "AB"
         * splits into "", "12" and "", which rebuilds as tag AB tag, then 12, then tag AB tag. The
         * text around the matches is not escaped.
         */
        private fun getColorString(str:String):String{
            val strs = str.split(searchStr)
            var finalStr = ""
            for(i in 0 until strs.size){
                finalStr = finalStr + if(i<strs.size-1){
                       strs[i] + "<font color=\"#E25948\">" + searchStr + "</font>"
                }else{
                    strs[i]
                }
            }
            return finalStr
        }

        private fun changeStringToDouble(str:String?):Double{
            return if(str == null || str == ""){
                0.0
            }else{
                str.toDouble()
            }
        }

        /**
         * Caches the item's child views once per inflated view, so later binds skip findViewById.
         */
        private class ViewHolder(viewItem:View){
            var cutLine: View = viewItem.findViewById(R.id.iocl_cutline)
            var ioclTvPname = viewItem.findViewById<TextView>(R.id.iocl_tv_pname)
            var ioclTvStatus = viewItem.findViewById<TextView>(R.id.iocl_tv_status)
            var ioclTvFeatures = viewItem.findViewById<TextView>(R.id.iocl_tv_features)
            var ioclTvAmount = viewItem.findViewById<TextView>(R.id.iocl_tv_amount)
            var ioclTvBoxsize = viewItem.findViewById<TextView>(R.id.iocl_tv_boxsize)
            var ioclLLBoxsize = viewItem.findViewById<LinearLayout>(R.id.iocl_ll_boxsize)
            var ioclTvMaterialSize = viewItem.findViewById<TextView>(R.id.iocl_tv_material_size)
            var ioclTvNo = viewItem.findViewById<TextView>(R.id.iocl_tv_no)
            var ioclTvMaterialPrice = viewItem.findViewById<TextView>(R.id.iocl_tv_material_price)
            var ioclContent = viewItem.findViewById<LinearLayout>(R.id.iocl_content)
        }

    }

}
