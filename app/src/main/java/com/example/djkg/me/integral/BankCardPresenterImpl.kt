/*
 * Loads and unbinds the user's bank cards through RetrofitAPIManager, and both responses go to one
 * shared listener that tells them apart by request code. attachView must run before either
 * request, because mView is cast to Activity for the progress subscriber.
 */
package com.example.djkg.me.integral

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.BankCardBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class BankCardPresenterImpl: BaseContract.BankCardPresenter {
    private var mView: BaseContract.BankCardView? = null

    override fun getBankCard() {
        // Request code 0 (the last argument) tells mListener that this response holds the card
        // list.
        RetrofitAPIManager.getInstance().userCardList(ProgressSubscriber(mListener, mView as Activity, 1, 0))

    }

    override fun deleteBankCard(bindId: String, bindPayerId: String, bank: String) {
        // Request code 1 marks an unbind response, and mListener answers it by fetching the list
        // again.
        RetrofitAPIManager.getInstance().unbinding(ProgressSubscriber(mListener, mView as Activity,1,1),bindId,bindPayerId,bank)

    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.BankCardView
    }

    override fun detachView() {
        mView = null
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // Drops responses that arrive after detachView, so nothing is pushed to a released
            // view.
            if (mView == null) return
            if (requestCode == 0){
                mView?.setBankCard(baseResponse.data as ArrayList<BankCardBean>)
            }else{
               // after unbinding, reload the card list
               getBankCard()
            }
        }
    }
}
