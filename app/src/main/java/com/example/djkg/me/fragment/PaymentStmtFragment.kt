/*
 * Shows one month's payment statement: amounts per payment method, cancelled and abnormal totals,
 * and a pie chart of how the payment methods split. mType holds "10086" once setData has filled
 * statementBean, and initEventAndData then draws the held data instead of asking the presenter
 * again. onSaveInstanceState and onCreate carry mType and statementBean across recreation. Any
 * other mType makes initEventAndData request the month held in date, which setmType can set
 * beforehand.
 */
package com.example.djkg.me.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.StatementBean
import com.example.djkg.shopcart.fragment.PaymentStmtPresenterImpl
import com.example.djkg.widget.PieView

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

@SuppressLint("ValidFragment")
/**
 * 描述:交易报表fragment
 */

class PaymentStmtFragment : BaseFragment<PaymentStmtPresenterImpl>(),BaseContract.PaymentStmtView{
    var psPieView: PieView? =null                   //饼图
    var psiAlipay: TextView? = null                 //支付宝
    var psiBalance: TextView? = null                //余额支付
    var psiBank: TextView? = null                 //银行卡支付
    var psiWechat: TextView? = null                 //微信
    var cancelOrder: TextView? = null
    var totalMoney: TextView? = null               //合计
    var refund: TextView? = null
    var tost:TextView? = null
    var width:Int = 0                      // 屏幕宽度
    var statementBean:StatementBean = StatementBean()
    var mType = ""
    var mContext: Context? = null
    var date = Calendar.getInstance()

    override fun getLayout(): Int {
        // The width is in raw pixels, not dp. A 540-pixel-wide screen gets
        // payment_statement_item1, and 1080 gets payment_statement_item.
        width = context!!.resources.displayMetrics.widthPixels
        return if(width < 600){
            R.layout.payment_statement_item1
        }else{
            R.layout.payment_statement_item
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the pair written in onSaveInstanceState, so a recreated fragment can redraw
            // without a new request.
            mType= savedInstanceState.getString("mType");
            statementBean = savedInstanceState.getSerializable("statement") as StatementBean
        }

    }

    override fun initEventAndData() {
        // The views must be bound before the branch below, because setData writes straight into
        // them.
        psPieView = rootView?.findViewById(R.id.psPieView) as PieView?
        psiAlipay = rootView?.findViewById(R.id.psiAlipay) as TextView?
        psiBalance = rootView?.findViewById(R.id.psiBalance) as TextView?
        psiBank = rootView?.findViewById(R.id.psiBank) as TextView?
        psiWechat = rootView?.findViewById(R.id.psiWechat) as TextView?
        cancelOrder = rootView?.findViewById(R.id.cancelOrder) as TextView?
        totalMoney = rootView?.findViewById(R.id.totalMoney) as TextView?
        refund = rootView?.findViewById(R.id.refund) as TextView?
        tost = rootView?.findViewById(R.id.tost) as TextView?

        if(mType == "10086"){
            setData(statementBean)
        }else {
             val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
             // These steps change the shared date field itself. For any day in a 30-day month, the
             // start becomes day 1, adding a month gives day 1 of the next month, and stepping
             // back one day gives day 30.
             date.set(Calendar.DATE, 1)//当前月第一天
             val orderTimeStampStart = simpleDateFormat.format(date.time) + " 00:00:00"
             date.add(Calendar.MONTH, 1)//加一个月
             date.add(Calendar.DAY_OF_YEAR, -1)//减一天，实现当前月的最后一天
             // The end bound is the end of the last day, as in the Excel export.
             val orderTimeStampEnd = simpleDateFormat.format(date.time) + " 23:59:59"

             println("$orderTimeStampStart  $orderTimeStampEnd")
             mPresenter?.getData(orderTimeStampStart,orderTimeStampEnd)
        }
    }

    /**
     * BigDecimal(Double) takes the double's exact binary value before rounding half-up to two
     * places. For example, 2.0 gives "2.00" and 3.14159 gives "3.14".
     */
    fun getBigDecimal(d:Double):String{
        val bigDecimal = BigDecimal(d);
        return bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
    }

    override fun setData(stat: StatementBean) {
        statementBean = stat
        // Marks the bean as loaded, so a later initEventAndData or a restored instance draws it
        // again without a request.
        mType = "10086"
        psiAlipay?.text = getBigDecimal(statementBean!!.alipay) + "元"
        psiBalance?.text = getBigDecimal(statementBean!!.balance) + "元"
        psiBank?.text = getBigDecimal(statementBean!!.bankCard) + "元"
        psiWechat?.text = getBigDecimal(statementBean!!.wxpay) + "元"

        cancelOrder?.text = getBigDecimal(statementBean!!.cancelMoney) + "元"
        totalMoney?.text = "总计："+ getBigDecimal(statementBean!!.totalMoney) + "元"
        refund?.text = getBigDecimal(statementBean!!.abnormalMoney)+ "元"

        // Only a total of exactly zero hides the chart. The slices are given in fen, in the
        // order alipay, balance, bank card, wechat.
        if( statementBean!!.totalPayMoney == 0.0 ){
            psPieView?.setVisibility(View.GONE)
            tost?.text = "您当前无消费记录"
        }else{
            // Building from toString() keeps the double's short decimal form with no fixed scale,
            // so 12.5 shows as "12.5元" and not "12.50元".
            tost?.text = "合计：\n"+BigDecimal(statementBean!!.totalPayMoney.toString()).toPlainString() + "元"
            val info = ArrayList<Int>()
            // Yuan are multiplied by 100 and rounded to whole units, so 12.5 becomes 1250.
            info.add(Math.round(statementBean!!.alipay * 100).toInt())
            info.add(Math.round(statementBean!!.balance * 100).toInt())
            info.add(Math.round(statementBean!!.bankCard * 100).toInt())
            info.add(Math.round(statementBean!!.wxpay * 100).toInt())
            psPieView?.setDataList(info)
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }


    override fun createPresenter() {
        mPresenter= PaymentStmtPresenterImpl()
    }

    /**
     * mType becomes the month number from 1 to 12 (a Calendar set to March gives "3"), which is
     * never the marker, so the next initEventAndData requests that month. This only takes effect
     * if it is called before initEventAndData.
     */
    fun setmType(date:Calendar){
        mType = ((date.get(Calendar.MONTH))+1).toString()
        // Only the year, month and day are copied, so the caller's Calendar is not shared.
        this.date.set(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DATE))
    }

    /**
     * Saves the marker and the bean together, because onCreate casts "statement" back whenever a
     * saved state exists.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("mType",mType);
        outState?.putSerializable("statement", statementBean)
    }

}
