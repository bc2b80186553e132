/*
 * Shows the screen for a successful points payment. It reads the recipient, points paid,
 * third-party amount and total from the launching intent's extras and fills the labels with them,
 * hiding the recipient block when its data is incomplete. Two buttons reopen IntegralMainActivity
 * with a different "state" extra and close this screen.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.integralmall.IntegralMainActivity
import kotlinx.android.synthetic.main.activity_pay_success_integral.*

/**
 * 積分支付成功頁面
 */
class IntegralPaySuccessActivity : BaseActivity<IntegralPaySuccessPreImp>(),
    BaseContract.IntegralPaySuccessAcView{
    override fun getLayout():Int = R.layout.activity_pay_success_integral

    override fun createPresenter() {
        mPresenter = IntegralPaySuccessPreImp()
    }

    override fun initEventAndData() {

        //標題
        shlTvTitle.text="支付成功"

        val intent = intent
        // The cast throws if the activity was started without extras, so every caller must pass a
        // Bundle.
        val bundle = intent.extras as Bundle

        // Recipient details appear only when all three keys are present; if any one is missing,
        // both the contact row and the address are hidden.
        if (bundle.containsKey("person")&&bundle.containsKey("phone")&&bundle.containsKey("address")){
            apsTvPersion.text=bundle.getString("person")
            apsTvPhone.text=bundle.getString("phone")
            apsTvAddress.text=bundle.getString("address")
            llCon.visibility= View.VISIBLE
            apsTvAddress.visibility=View.VISIBLE
        }else{
            llCon.visibility= View.GONE
            apsTvAddress.visibility=View.GONE
        }
        if (bundle.containsKey("integral")){
            // Extras are shown unchanged, so they are expected to be display-ready strings like
            // the fallbacks below.
            apsTvIntegralPay.text=bundle.getString("integral")
        }else{
            apsTvIntegralPay.text="0积分"
        }
        if (bundle.containsKey("balance")){
            apsTvThirdPayMoney.text=bundle.getString("balance")
        }else{
            apsTvThirdPayMoney.text="¥0.00"
        }
        // "total" has no fallback; when the key is absent, getString returns null and the label is
        // left empty.
        apsTvTotalMoney.text=bundle.getString("total")

        apsTvOrderDetail.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //傳遞字段
                val bundle = Bundle()
                bundle.putString("state","订单")
                val intent = Intent(this@IntegralPaySuccessActivity,IntegralMainActivity::class.java)
                // CLEAR_TOP removes any activities above an existing IntegralMainActivity in the
                // task, and finish() drops this screen as well.
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        })

        apsTvToOrigin.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                //傳遞字段
                val bundle = Bundle()
                // This button works the same way as the order-detail one and differs only in the
                // "state" value.
                bundle.putString("state","首页")
                val intent = Intent(this@IntegralPaySuccessActivity,IntegralMainActivity::class.java)
                intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        })
    }
}
