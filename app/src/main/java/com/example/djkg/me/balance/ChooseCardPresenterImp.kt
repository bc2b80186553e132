/*
 * Drives a card recharge for the choose-card screen by loading the user's cards, creating a
 * recharge order, confirming it with a verification code and polling the order's status. recharge
 * must run before payBankDeductions and checkPayOrder. The order number and verifyCheckCode only
 * arrive in the recharge response, while bankCardBindId and payAmount are kept from the recharge
 * call itself. mListener handles the list, recharge and deduction responses by request code, and
 * mListener1 handles the status poll, rescheduling it while the order is pending.
 */
package com.example.djkg.me.balance

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.BalanceRechargeBean
import com.example.djkg.bean.BankCardBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager

class ChooseCardPresenterImp : BaseContract.ChooseCardPresenter {
    private var mView: BaseContract.ChooseCardAcView? = null
    /**
     * Filled from the recharge response, then sent by payBankDeductions and by every status poll.
     */
    var orderNumber = ""
    /**
     * Wall-clock start of the current order's polling, where 0 means no poll has run yet for that
     * order.
     */
    var firstCheckAt: Long = 0
    var checkedAt: Long = 0
    /**
     * Kept so a delayed retry can repeat the poll with the same provider.
     */
    var serviceProvider1 = ""
    var bankCardBindId = ""
    var payAmount = ""
    var verifyCheckCode = ""

    override fun getlist() {
        // Tagged 0, which mListener's onNext treats as the card list.
        RetrofitAPIManager.getInstance().userCardList(ProgressSubscriber(mListener, mView as Activity, 1, 0))
    }

    override fun recharge(payerId: String, serviceProvider: String, serviceProviderType: String, bankCardBindId1: String, payAmount1: String) {
        // Stored for the later payBankDeductions call, which sends the same card and amount.
        this.bankCardBindId = bankCardBindId1
        this.payAmount = payAmount1
        RetrofitAPIManager.getInstance().balanceRecharge(ProgressSubscriber(mListener, mView as Activity, 1, 1),
                payerId, serviceProvider, serviceProviderType, bankCardBindId, payAmount)
    }

    override fun checkPayOrder(serviceProvider: String) {
        // Set only on the first poll of each order, so the time limit counts from that order's
        // first check rather than from each retry.
        if (firstCheckAt == 0L) {
            firstCheckAt = System.currentTimeMillis()
        }
        serviceProvider1 = serviceProvider
        // When mView is not an Activity, for example after detachView, no request is sent and
        // polling ends here.
        val activity = mView as? Activity ?: return
        RetrofitAPIManager.getInstance().checkPayOrder(ProgressSubscriber(mListener1, activity, 0, 2),
                orderNumber, serviceProvider, "CMB")
    }

    override fun payBankDeductions(verifyCode: String) {
        RetrofitAPIManager.getInstance().payBankDeductions(ProgressSubscriber(mListener, mView as Activity, 1, 3),
                orderNumber, SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "userId"),
                bankCardBindId, payAmount, verifyCheckCode, verifyCode)
    }

    val mListener = object : SubscriberOnNextListener {


        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode==0){
                mView?.run {
                    setBankCard(baseResponse.data as ArrayList<BankCardBean>)
                }
            }else if (requestCode==1){
                // A new order restarts the 10-second window that checkPayOrder measures from.
                firstCheckAt = 0
                verifyCheckCode=(baseResponse.data as BalanceRechargeBean).result
                orderNumber=(baseResponse.data as BalanceRechargeBean).payOrder?.orderNumber!!
                mView?.show()
            }else if (requestCode==3){
                mView?.check()
            }
        }
    }

    val mListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            mView?.showToast("充值成功")
            mView?.checkSuccess()
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            if (baseResponse?.code == 1001) {
                // Order still pending: poll again after a second, stop waiting after 10 seconds
                checkedAt = System.currentTimeMillis()
                // Whole seconds, truncated, so 10999 ms gives 10 and retries while 11000 ms gives
                // 11 and stops.
                if ((checkedAt - firstCheckAt) / 1000 > 10) {
                    // Ends the wait the same way a successful poll does, but without the toast.
                    mView?.checkSuccess()
                } else {
                    object : Thread() {
                        override fun run() {
                            try {
                                sleep(1000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            // Runs on this background thread, so the next poll request is issued
                            // from there.
                            checkPayOrder(serviceProvider1)
                        }
                    }.start()
                }
            }else{
                // Any other error code stops polling and shows the server's message.
                mView?.showToast(baseResponse?.msg ?: "")
            }
        }
    }

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.ChooseCardAcView
    }

    override fun detachView() {
        this.mView = null
    }
}
