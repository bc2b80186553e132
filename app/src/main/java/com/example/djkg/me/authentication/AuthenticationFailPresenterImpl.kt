/*
 * Requests the certification detail for a failed-certification screen and hands the whole reply
 * object to the view, leaving parsing to setCerDetail. The view must be attached first because the
 * request casts it to an Activity; after detachView, replies are dropped.
 */
package com.example.djkg.me.authentication

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.google.gson.JsonObject

class AuthenticationFailPresenterImpl : BaseContract.AuthenticationFailPresenter {

    private var mView: BaseContract.AuthenticationFailAcView? = null

    override fun attachView(view: BaseView) {
        // Throws ClassCastException unless the view implements AuthenticationFailAcView.
        this.mView = view as BaseContract.AuthenticationFailAcView
    }

    override fun detachView() {
        this.mView = null
    }

    override fun getCerDetail() {
        RetrofitAPIManager.getInstance().getCerDetail(
                ProgressSubscriber(mListener,mView as Activity, 1, 0))}

    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode == 0) {
                // Acts only on request code 0; data that is not a JSON object throws on the cast.
                mView?.setCerDetail(baseResponse.data as JsonObject)
            }
        }
    }
}
