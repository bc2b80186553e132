/*
 * Loads the personal certification details for an Activity view and hands each field to it. After
 * attachView, getPerCerDetail starts a request through RetrofitAPIManager with a
 * ProgressSubscriber bound to mListener. The response arrives in mListener.onNext, which reads the
 * nested personCertification object and pushes its values into the view.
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

class AuthenticationPersonalSuccessImpl : BaseContract.AuthenticationPersonalSuccessPresenter {

    private var mView: BaseContract.AuthenticationPersonalSuccessAcView? = null
    /**
     * Holds the latest response data and is replaced on each request-code-0 response.
     */
    private var jsonObject = JsonObject()

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AuthenticationPersonalSuccessAcView
    }

    override fun detachView() {
        mView = null
    }

    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                0 -> {
                    // The data is cast straight to JsonObject and personCertification is read
                    // without a null check, so the response must contain that object and all five
                    // fields read below.
                    jsonObject = baseResponse.data as JsonObject
                    val personCertification = jsonObject.get("personCertification") as JsonObject
                    val fcensorTime = personCertification.get("fcensorTime")
                    mView?.setPerDate(fcensorTime.asString)
                    val fname = personCertification.get("fname")
                    mView?.setPerName(fname.asString)
                    val fidNumber = personCertification.get("fidNumber")
                    mView?.setIDNumber(fidNumber.asString)
                    val fuserId = personCertification.get("fuserId")
                    mView?.getKeyArea(fuserId.asString)
                    val fid = personCertification.get("fid")
                    mView?.getRelativeId(fid.asString)
                }
            }
        }
    }

    override fun getPerCerDetail() {
        // The view is cast to Activity for the progress subscriber, so the attached view must be
        // an Activity or this call throws ClassCastException.
        RetrofitAPIManager.getInstance().getCerDetail(ProgressSubscriber(mListener, mView as Activity, 1, 0))
    }

}
