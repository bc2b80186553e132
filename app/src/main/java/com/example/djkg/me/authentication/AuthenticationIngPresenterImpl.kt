/*
 * Requests the certification detail and passes the JSON object to the attached view. attachView
 * must run before getPerCerDetail, because the request casts mView to Activity. detachView clears
 * the view, and the safe call then drops any later result.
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

class AuthenticationIngPresenterImpl : BaseContract.AuthenticationIngPresenter {
    override fun getPerCerDetail() {
        RetrofitAPIManager.getInstance().getCerDetail(ProgressSubscriber(mListener, mView as Activity, 1, 0))
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AuthenticationIngAcView
    }

    override fun detachView() {
        mView = null
    }
    private var mView: BaseContract.AuthenticationIngAcView? = null

    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(result: BaseResponse<Any>, mCode: Int) {
            // Only code 0 is forwarded, and its data must be a JsonObject or the cast throws.
            if (mCode == 0) {
                mView?.showCerDetail(result.data as JsonObject)
            }
        }
    }
}
