/*
 * Fragment form of the balance screen, built on the same layout as MyBalanceActivity. It looks up
 * its views by id, swaps the simple header for the integral one and wires the three rows to the
 * card list, balance detail and recharge screens. Values come from getBalance through setBalance.
 * The fragment reloads them at start, whenever it becomes visible again and after any activity
 * result.
 */
package com.example.djkg.me.balance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.me.integral.BankCardActivity
import com.example.djkg.me.integral.RemainderListActitity
import com.example.djkg.util.GetBigDecimal

class MyBalanceFragment : BaseFragment<MyBalancePresenterImp>(), BaseContract.MyBalanceAcView {
    /**
     * These view fields stay null until initEventAndData binds them, which is why every use goes
     * through ?. calls.
     */
    var tvBalance: TextView? = null
    var simpleHead: RelativeLayout? = null
    var llBalanceCard: LinearLayout? = null
    var llBalanceDetail: LinearLayout? = null
    var llBalanceRecharge: LinearLayout? = null
    var inintegralHead: RelativeLayout? = null
    var tvCardNum: TextView? = null
    private var shlTvTitle: TextView? = null
    override fun setBalance(s: String, bankCardCount: String) {

        tvBalance?.text = GetBigDecimal.getBigDecimal(s.toDouble())
        // Same conversion as in the activity, so "3.0" becomes "3".
        tvCardNum?.text = bankCardCount.toDouble().toInt().toString()
    }

    override fun getLayout(): Int = R.layout.activity_my_balance

    override fun initEventAndData() {
        tvBalance = rootView?.findViewById(R.id.tvBalance)
        tvCardNum = rootView?.findViewById(R.id.tvCardNum)
        simpleHead = rootView?.findViewById(R.id.simple_head)
        llBalanceCard = rootView?.findViewById(R.id.llBalanceCard)
        llBalanceDetail = rootView?.findViewById(R.id.llBalanceDetail)
        llBalanceRecharge = rootView?.findViewById(R.id.llBalanceRecharge)
        inintegralHead = rootView?.findViewById(R.id.inintegral_head)
        shlTvTitle = rootView?.findViewById(R.id.shlTvTitle)
        // Shows the integral header and hides the simple one that the shared layout also contains.
        inintegralHead?.visibility = View.VISIBLE
        simpleHead?.visibility = View.GONE

        shlTvTitle?.text = "我的余额"
        // The views are bound just above, so setBalance has its TextViews when the response
        // arrives.
        mPresenter!!.getBalance()
        llBalanceCard?.setOnClickListener {
            openActivity(BankCardActivity::class.java, Bundle(), 10002)
        }
        llBalanceDetail?.setOnClickListener {
            openActivity(RemainderListActitity::class.java)
        }
        llBalanceRecharge?.setOnClickListener {

            var bundle = Bundle()
            bundle.putString("tvMoney", tvBalance?.text.toString())
            // Adds a tag extra of "integral", which the activity version does not send.
            bundle.putString("tag", "integral")
            openActivity(BalanceRechargeActivity::class.java, bundle, 10001)

        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only on becoming visible again, not on being hidden.
        if (!hidden) {
            mPresenter!!.getBalance()
        }
    }

    override fun createPresenter() {

        mPresenter = MyBalancePresenterImp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for every request and result code, including a cancelled recharge, unlike the
        // activity's check.
        mPresenter!!.getBalance()

    }
}
