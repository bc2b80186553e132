/*
 * Drives the add-card screen through three requests. getCardType looks up the bank for a card
 * number. binding submits the card and holder details. checkCard confirms the card with a verify
 * code and the bindPayerId that binding returned. Replies come back on one of two listeners, and
 * the request code decides what happens. Every request casts mView to Activity, so attachView must
 * come first.
 */
package com.example.djkg.me.balance

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.BankCardBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.net.SubscriberOnNextListener1
import android.app.Activity

class AddCardPresenterImp : BaseContract.AddCardPresenter {

    private var mView: BaseContract.AddCardAcView? = null
    private val mListener = object : SubscriberOnNextListener {
        override fun onNext(o: BaseResponse<Any>, requestCode: Int) {
            // The else branch casts mView to Activity, so a reply that arrives after detachView
            // must stop here.
            if (mView == null) return
            // Code 1 is the last ProgressSubscriber argument in binding, and the bindPayerId shown
            // here is what checkCard later needs. Code 2 comes from checkCard and closes the
            // screen with RESULT_OK.
            if (requestCode == 1) {
                mView?.show((o.data as BankCardBean).bindPayerId)
            }else{
                (mView as Activity).setResult(Activity.RESULT_OK)
                (mView as Activity).finish()
            }
        }

    }
    private val mListener1 = object : SubscriberOnNextListener1 {
        // Only a failed card-type lookup, request code 0, reaches showErr; failures of other
        // requests do nothing here.
        override fun err(o: BaseResponse<Any>?, requestCode: Int) {
            when (requestCode) {
                0 -> {
                    mView?.showErr()
                }
            }
        }

        override fun onNext(o: BaseResponse<Any>?, requestCode: Int) {
            when (requestCode) {
                0 -> {
                    // The bank name and bank code from a single card-type lookup are handed to the
                    // view together.
                    mView?.setType((o?.data as BankCardBean).fbankName, (o.data as BankCardBean).fcmBankCode)
                }
            }
        }

    }

    override fun getCardType(cardNumber: String) {
        RetrofitAPIManager.getInstance().getCardType(ProgressSubscriber(mListener1, mView as Activity, 1, 0), cardNumber)
    }

    override fun checkCard(bindPayerId: String, bankCardNumber: String, verifyCode: String) {
        RetrofitAPIManager.getInstance().checkCard(ProgressSubscriber(mListener, mView as Activity, 1, 2), bindPayerId, bankCardNumber, verifyCode)
    }

    override fun binding(bankID: String, bankCardType: String, bankCardNumber: String, reservedMobileNumber: String, bankCardUserName: String, bankCardUserIDCard: String) {
        RetrofitAPIManager.getInstance().binding(ProgressSubscriber(mListener, mView as Activity, 1, 1), bankID, bankCardType, bankCardNumber, reservedMobileNumber, bankCardUserName, bankCardUserIDCard)
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AddCardAcView
    }

    override fun detachView() {
        mView = null
    }

}
