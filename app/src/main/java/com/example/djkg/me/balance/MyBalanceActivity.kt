/*
 * Shows the account balance and bank card count, and opens the card list, the balance detail list
 * or the recharge screen. The presenter's getBalance fills both values through setBalance. It is
 * called at start, on a new intent and after returning from the card or recharge screens, so the
 * figures are reloaded each time.
 */
package com.example.djkg.me.balance

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.me.integral.BankCardActivity
import com.example.djkg.me.integral.RemainderListActitity
import com.example.djkg.util.GetBigDecimal
import kotlinx.android.synthetic.main.activity_my_balance.*

class MyBalanceActivity : BaseActivity<MyBalancePresenterImp>(), BaseContract.MyBalanceAcView {
    override fun setBalance(s: String,bankCardCount: String) {
        tvBalance.text= GetBigDecimal.getBigDecimal(s.toDouble())
        // The count arrives as a decimal string, so "2.0" becomes 2.0, then 2, then "2".
        tvCardNum.text=bankCardCount.toDouble().toInt().toString()
    }

    override fun getLayout(): Int = R.layout.activity_my_balance

    override fun initEventAndData() {
        shlTvTitle.text = "我的余额"
        mPresenter!!.getBalance()
    }

    override fun createPresenter() {
        mPresenter = MyBalancePresenterImp()
    }

    fun onClick(view: View){
        when (view.id) {
            R.id.llBalanceCard -> openActivity(BankCardActivity::class.java,Bundle(),10002)
            R.id.llBalanceDetail -> openActivity(RemainderListActitity::class.java)
            R.id.llBalanceRecharge -> {
                var bundle = Bundle()
                // Passes the displayed balance text to the recharge screen under the tvMoney key.
                bundle.putString("tvMoney", tvBalance.text.toString())
                val intent = Intent(this, BalanceRechargeActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 10001)

            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mPresenter!!.getBalance()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so a cancelled recharge skips the refresh, while returning
        // from the card list (10002) refreshes for any result.
        if (requestCode==10001&&resultCode==-1){
            mPresenter!!.getBalance()
        }else if (requestCode==10002){
            mPresenter!!.getBalance()
        }
    }
}
