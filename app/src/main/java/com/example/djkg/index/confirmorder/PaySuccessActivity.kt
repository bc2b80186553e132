/*
 * Shows a payment-result screen: it reads a PayResultBean and the recipient's name, phone and
 * address from the launching Intent, fills the summary views, and wires three links that reopen
 * MainActivity with different bundle flags. The toolbar back button and the hardware back key both
 * set OverbookingActivity.REQUEST as the result before finishing, so the caller gets the same code
 * either way.
 */
package com.example.djkg.index.confirmorder

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.PayResultBean
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.main.MainActivity
import kotlinx.android.synthetic.main.activity_pay_success.*

import java.math.BigDecimal

class PaySuccessActivity : BaseActivity<BasePresenter<BaseView>>() {
    override fun getLayout(): Int = R.layout.activity_pay_success

    override fun createPresenter() {

    }

    var address = AddressBean()

    override fun initEventAndData() {

        shlTvTitle.text = "支付成功"
        // The "payResult" extra must be present and be a PayResultBean; a missing extra is null,
        // and the cast to a non-null type throws.
        var payResultBean = intent.getSerializableExtra("payResult") as PayResultBean
        apsLLToIntegralMall.setOnClickListener {
            var bundle = Bundle()
            bundle.putSerializable("state", 0)
            bundle.putSerializable("goTo", 2)
            openActivity(MainActivity::class.java, bundle)
        }
        apsTvIntegral.text = payResultBean.totalIntegral.toString()
        apsTvPersion.text = intent.getStringExtra("name")
        apsTvPhone.text = intent.getStringExtra("phone")
        apsTvAddress.text = intent.getStringExtra("address")

        // Passing the value's string through BigDecimal keeps toPlainString from printing exponent
        // form: a string such as 1.0E7 shows as ¥10000000.
        apsTvBalencePay.text = "¥" + BigDecimal(payResultBean.fbalance.toString()).toPlainString()
        // fpayType decides the label and which rows stay: 0 hides apsLLBalencePay; 1, 2 and 3 set
        // the method label and hide apsLlBalencePay; 10, 20 and 30 set the label and leave that
        // row shown; any other value changes nothing here.
        if (payResultBean.fpayType == 0) {
            apsLLBalencePay.visibility = View.GONE
        } else if (payResultBean.fpayType == 1) {
            apsTvThirdPayWay.text = "微信支付"
            apsLlBalencePay.visibility = View.GONE
        } else if (payResultBean.fpayType == 2) {
            apsTvThirdPayWay.text = "支付宝支付"
            apsLlBalencePay.visibility = View.GONE
        } else if (payResultBean.fpayType == 3) {
            apsTvThirdPayWay.text = "银行卡支付"
            apsLlBalencePay.visibility = View.GONE
        } else if (payResultBean.fpayType == 10) {
            apsTvThirdPayWay.text = "微信支付"
        } else if (payResultBean.fpayType == 20) {
            apsTvThirdPayWay.text = "支付宝支付"
        } else if (payResultBean.fpayType == 30) {
            apsTvThirdPayWay.text = "银行卡支付"
        }

        apsTvThirdPayMoney.text = "¥" + BigDecimal(payResultBean.fthirdPay.toString()).toPlainString()

        apsTvTotalMoney.text = "¥" + BigDecimal(payResultBean.ftotalPrice.toString()).toPlainString()

        apsTvOrderDetail.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("state", 1)
            openActivity(MainActivity::class.java, bundle)
        }

        apsTvOrderMore.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("goTo", 1)
            openActivity(MainActivity::class.java, bundle)
        }
    }

    override fun backbtn(v: View) {
        setResult(OverbookingActivity.REQUEST)
        finish()
    }

    /**
     * Only the key-down of the back key is consumed, so the result is set once per press; every
     * other key and action goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            setResult(OverbookingActivity.REQUEST)
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
