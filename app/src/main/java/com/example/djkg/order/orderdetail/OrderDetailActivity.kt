/*
 * Shows one child order passed in the "order" intent extra and offers actions that depend on its
 * status. initEventAndData sets up the wave view, stores the order in the order field and calls
 * initView. initView fills every row from that field and wires the bottom buttons: confirm receipt
 * for producing or delivering orders, pay for unpaid orders, or reorder for the rest. delivOrder,
 * toOverBook and doOverBook are view callbacks that read and update the same order field. The wave
 * animation starts in onResume and is cancelled in onPause.
 */
package com.example.djkg.order.orderdetail

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.finalteam.toolsfinal.StringUtils
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.order.fragment.OrderDetailPresenterImpl
import com.example.djkg.util.ProductToOrder
import com.example.djkg.util.WaveHelper
import com.example.djkg.widget.WaveView
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import java.math.BigDecimal
import java.util.ArrayList

class OrderDetailActivity : BaseActivity<OrderDetailPresenterImpl>(), BaseContract.OrderDetailACView {
    /**
     * Sets the stored status to 6 so the field matches the "received" text, and hides the confirm
     * button so it cannot be tapped again. initView is not rerun, so the other rows keep their
     * earlier binding.
     */
    override fun delivOrder() {
        order.fstatus = 6
        findViewById<TextView>(R.id.aodTvStatus).setText("已收货")
        findViewById<TextView>(R.id.aocTvSign).setVisibility(View.GONE)
    }

    /**
     * Indexed by fboxmodel parsed as a number, so "3" picks the fourth entry. Any value outside
     * 0..6 throws at the lookup in initView.
     */
    private val boxTypes = arrayOf("其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖")

    override fun toOverBook(s: String) {
        // Expected form is the marker text, then "&", then the new price. With no "&", nothing
        // happens: no dialog and no load.
        if (s.contains("营销方案发生变更")) {
            val split = s.split("&")
            if (split.size > 1) {
                // The reference price is the group price, falling back to the unit price only when
                // the group price is exactly 0.0.
                var orPrice = order!!.fgroupprice
                if (order!!.fgroupprice == 0.0) {
                    orPrice = order!!.funitprice
                }
                // compareTo ignores scale, so "12.50" against 12.5 counts as equal and skips the
                // dialog. A non-numeric price part throws NumberFormatException.
                if (BigDecimal(split[1]).compareTo(BigDecimal(orPrice.toString())) != 0) {
                    // On N and later the flags overload is used with 0, the legacy mode; older
                    // versions use the single-argument call. Both show the old price and the new
                    // price in red, and the continue button goes on to load the good.
                    showDialog(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("该商品价格发生变化<br />原价：$orPrice 元/m²" + "    <font color=\"#E25948\">现价：" + split[1] + " 元/m²</font>", 0) else Html.fromHtml(
                            "该商品价格发生变化<br />原价：$orPrice 元/m²" + "    <font color=\"#E25948\">现价：" + split[1] + " 元/m²</font>"), "取消", "继续下单", null, object : OnConfirmListener {
                        override fun confirm() {
                            mPresenter?.loadGoodDetail(order)
                        }
                    })
                } else {
                    mPresenter?.loadGoodDetail(order)
                }
            }
        } else if ("营销方案结束" == s) {
            showCustomToast("该产品已抢光")
        } else {
            // Any other result string, including one with no marker, loads the good directly.
            mPresenter?.loadGoodDetail(order)
        }
    }

    /**
     * The local order shadows the field; this.order is the source order combined with the product.
     */
    override fun doOverBook(product: GroupGoodBean) {
        val bundle = Bundle()
        bundle.putSerializable("overbook", 10010)
        val order = ProductToOrder.getOrder(this.order, product)
        // Overrides the new order's fgrouprice with the product's current group price.
        order.fgrouprice = product.fgroupprice
        bundle.putSerializable("order", order)
        openActivity(OverbookingActivity::class.java, bundle)
    }

    override fun getLayout(): Int {
        return R.layout.activity_order_detail
    }

    var mWaveHelper: WaveHelper? = null
    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).setText("订单详情")
        // Created here because onResume and onPause dereference it with !!.
        mWaveHelper = WaveHelper(findViewById<WaveView>(R.id.aodWave), 4000)
        findViewById<WaveView>(R.id.aodWave).shapeType = WaveView.ShapeType.SQUARE
        findViewById<WaveView>(R.id.aodWave).setWaveColor(
                Color.parseColor("#775EAAEA"), Color.parseColor("#776DB3ED"), Color.parseColor("#77ffffff"))
        findViewById<WaveView>(R.id.aodWave).setBorder(0, Color.WHITE)
        // The cast throws if the extra is missing or of another type. It must run before initView,
        // which reads every field of order.
        order = intent.getSerializableExtra("order") as ChildOrderModel
        initView()
    }

    fun initView() {
        // Hidden by default; only status 1 makes it visible again.
        findViewById<TextView>(R.id.aodTvPriceHead).setVisibility(View.GONE)
        // Shown for any status outside 1..7.
        var status = "状态有误"
        when (order.fstatus) {
            1 -> {
                status = "待付款"
                findViewById<LinearLayout>(R.id.aodLlPayAndSendWay).setVisibility(View.GONE)
                findViewById<TextView>(R.id.aodTvPriceHead).setVisibility(View.VISIBLE)
                // Converting through toString keeps the short decimal form, and toPlainString
                // avoids exponents, e.g. 1.0E7 shows as 10000000.
                findViewById<TextView>(R.id.aodTvPriceHead).setText("需付款：¥" + BigDecimal(order.famountprice.toString()).toPlainString())
                if (intent.getIntExtra("orderSize", -1) != 1) { // the pay bar is only kept when exactly one order was opened
                    findViewById<LinearLayout>(R.id.aodLlToPay).setVisibility(View.GONE)
                }
            }
            2 -> status = "已付款"
            3, 4 -> status = "生产中"
            5 -> status = "配送中"
            6 -> status = "已收货"
            7 -> status = "已取消"
        }
        findViewById<TextView>(R.id.aodTvStatus).setText(status)
        findViewById<TextView>(R.id.aodTvContactMen).setText(order.fconsignee + " " + order.fcontactway)
        findViewById<TextView>(R.id.aodTvAddress).setText(order.fcodeprovince.toString() + order.faddressdetail +
                if (order.faddressremark != "") "(" + order.faddressremark + ")" else "")
        findViewById<TextView>(R.id.aodTvProdName).setText(order.fgroupgoodname)
        // E.g. fboxmodel "3" gives the fourth box type, then the series and stave type joined by
        // "-".
        findViewById<TextView>(R.id.aodTvProdFeatures).setText(boxTypes[BigDecimal(order.fboxmodel).toInt()] + "-" + order.fseries + "-" + order.fstavetype)
        findViewById<TextView>(R.id.aodTvCount).setText(order.famount.toString() + "只" + order.famountpiece + "片")
        findViewById<TextView>(R.id.aodTvArea).setText(order.fproductarea.toString() + "m²")
        // A length of exactly 0.0 hides the whole box-spec row instead of showing zeros.
        if (order.fboxlength == 0.0) {
            findViewById<LinearLayout>(R.id.aodLlBoxSpec).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.aodTvBoxSpec).text = order.fboxlength.toString() + "*" + order.fboxwidth + "*" + order.fboxheight
        }

        findViewById<TextView>(R.id.aodTvMaterialSpec).text = order.fmateriallength.toString() + "*" + order.fmaterialwidth
        // without crease lines all line rows are hidden
        if ("不压线" == order.fstavetype) {
            findViewById<LinearLayout>(R.id.aodLlHLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.aodLlVLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.aodLlMLength).visibility = View.GONE
            findViewById<LinearLayout>(R.id.aodLlMWidth).visibility = View.GONE
        } else if ("0" == order.fboxmodel) {
            findViewById<LinearLayout>(R.id.aodLlHLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.aodLlVLine).visibility = View.GONE
            findViewById<TextView>(R.id.aodTvMLength).text = order.fhline ?: ""
            findViewById<TextView>(R.id.aodTvMWidth).text = order.fvline ?: ""
        } else {
            // formulas are shown without brackets and with l/w/h as readable labels
            findViewById<TextView>(R.id.aodTvHLine).text = order.fhlineformula?.replace("[", "")?.replace("]", "")?.replace("l", "长")?.replace("w", "宽")?.replace("h", "高") ?: ""
            // "+[0]" is removed before the brackets, otherwise "+0" would remain. E.g.
            // "[l]+[w]+[0]" becomes "长+宽".
            findViewById<TextView>(R.id.aodTvVLine).text = order.fvlineformula?.replace("+[0]", "")?.replace("[", "")?.replace("]", "")?.replace("l", "长")?.replace("w", "宽")?.replace("h", "高") ?: ""
            findViewById<TextView>(R.id.aodTvMLength).text = order.fhline
            findViewById<TextView>(R.id.aodTvMWidth).text = order.fvline
        }
        findViewById<TextView>(R.id.aodTvUnitPrice).text = order.funitprice.toString() + " 元/m²"
        findViewById<TextView>(R.id.aodTvChildNo).setText(order.fchildorderid)
        // Type 2 and type 3 get their own labels; every other value shows the normal label.
        findViewById<TextView>(R.id.aodTvOrderType).setText(if (order.fordertype == 2) "小单" else if (order.fordertype == 3) "大单" else "正常")
        // Falls back to fpusername when fcusername is empty according to StringUtils.isEmpty.
        findViewById<TextView>(R.id.aodTvAccount).setText(if (StringUtils.isEmpty(order.fcusername)) order.fpusername else order.fcusername)
        findViewById<TextView>(R.id.aodTvTime).setText(order.fordertimeString)
        findViewById<TextView>(R.id.aodTvIntegral).setText(order.fgiveintegral.toString())
        var payType = ""
        // Two-digit codes 10, 20 and 30 are the single methods combined with balance; unknown
        // codes leave the row blank.
        when (order.fpaytype) {
            0 -> payType = "余额支付"
            1 -> payType = "微信支付"
            2 -> payType = "支付宝支付"
            3 -> payType = "银行卡支付"
            20 -> payType = "支付宝+余额支付"
            10 -> payType = "微信+余额支付"
            30 -> payType = "银行卡+余额支付"
            else -> payType = ""
        }
        findViewById<TextView>(R.id.aodTvPayWay).setText(payType)
        findViewById<TextView>(R.id.aodTvTransportWay).setText(order.flogistics)

        // Scale 2 with rounding mode 4 (ROUND_HALF_UP): 12.345 shows as 12.35 and 12.3 as 12.30.
        findViewById<TextView>(R.id.aocTvPrice).text = "¥" + BigDecimal(order.famountprice.toString()).setScale(2, 4).toPlainString()
        // The listener is set for every status, but the button is made visible only for statuses 3
        // to 5.
        findViewById<TextView>(R.id.aocTvSign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDialog("是否确认收货？", object : OnConfirmListener {
                    override fun confirm() {
                        // The id is read from the field when the dialog is confirmed, not when the
                        // listener was created.
                        mPresenter?.delivOrder(order.fchildorderid)
                    }
                })
            }
        })
        if (order.fstatus == 3 || order.fstatus == 4 || order.fstatus == 5) {
            findViewById<TextView>(R.id.aocTvSign).setVisibility(View.VISIBLE)
        }
        if (order.fstatus == 1) {
            findViewById<TextView>(R.id.aocTvToDo).text = "去支付"
            findViewById<TextView>(R.id.aocTvToDo).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val bundle = Bundle()
                    // The single order is passed as a one-element list, together with its key
                    // area, parent order id and balance.
                    val odrders = ArrayList<ChildOrderModel>()
                    odrders.add(order)
                    bundle.putSerializable("orders", odrders)
                    bundle.putInt("from", 10086)
                    bundle.putInt("orderkeyarea", order.fkeyarea)
                    bundle.putString("forderid", order.forderId)
                    bundle.putString("balance", order.fbalance)
                    openActivity(ConfirmOrderActivity::class.java, bundle)
                }
            })
        } else {
            findViewById<TextView>(R.id.aocTvToDo).text = "再下一单"
            findViewById<TextView>(R.id.aocTvToDo).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The good id and the marketing-plan id are what the presenter checks before a
                    // reorder.
                    mPresenter?.checkOrder(order.fgroupgoodid, order.fmarktingplanid)
                }
            })
        }
    }

    /**
     * A default empty model keeps the field non-null until initEventAndData replaces it. Listeners
     * and callbacks read whatever it holds at that moment.
     */
    var order: ChildOrderModel = ChildOrderModel()
    override fun createPresenter() {
        mPresenter = OrderDetailPresenterImpl()
    }

    override fun onPause() {
        super.onPause()
        // Throws if initEventAndData has not set mWaveHelper.
        mWaveHelper!!.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the wave cancelled in onPause; this also needs mWaveHelper to be set already.
        mWaveHelper!!.start()
    }
}
