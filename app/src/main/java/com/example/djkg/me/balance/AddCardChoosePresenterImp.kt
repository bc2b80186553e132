/*
 * Loads the list of bank card types for a BankCardView: getBank sends allCardType tagged with
 * request code 0, and the listener passes the response data, cast to a list of BankCardBean, to
 * setBankCard. attachView must run before getBank, because the view is cast to Activity to build
 * the progress subscriber.
 */
package com.example.djkg.me.balance

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.BankCardBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import android.app.Activity

class AddCardChoosePresenterImp : BaseContract.AddCardChoosePresenter {
    private var mView: BaseContract.BankCardView? = null
    private val mListener = object : SubscriberOnNextListener {
        override fun onNext(o: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                0 ->{
                    // mView is null after detachView, so a reply that arrives late is dropped
                    // here.
                    mView?.setBankCard(o.data as ArrayList<BankCardBean>)
                }
            }
        }

    }

    override fun getBank() {
        RetrofitAPIManager.getInstance().allCardType(ProgressSubscriber(mListener,mView as Activity,1,0))
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.BankCardView
    }

    override fun detachView() {
        mView = null
    }

}
