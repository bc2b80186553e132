/*
 * Fetches the enterprise certification detail and fills a success screen with it. getPerCerDetail
 * sends the request through a ProgressSubscriber tied to the attached view. mListener takes the
 * companyCertification object from the reply and passes its fields to the view's setters.
 * attachView must run before the request, and after detachView later replies do nothing.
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

class AuthenticationEnterpriseSuccessImpl() : BaseContract.AuthenticationEnterpriseSuccessPresenter{

    private var mView: BaseContract.AuthenticationEnterpriseSuccessAcView? = null

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.AuthenticationEnterpriseSuccessAcView
    }

    override fun detachView() {
        this.mView = null
    }

    /**
     * Casting mView to Activity throws if no view is attached, so this needs attachView first and
     * a view that is itself an Activity.
     */
    override fun getPerCerDetail() {
        RetrofitAPIManager.getInstance().getCerDetail(
                ProgressSubscriber(mListener,mView as Activity, 1, 0))
    }

    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
         override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // Replies with any other request code are ignored.
            if (requestCode == 0) {
                // Both casts are unchecked: data or companyCertification that is not a JSON object
                // throws ClassCastException.
                val data = baseResponse.data as JsonObject
                val comBean = data.get("companyCertification") as JsonObject
                // A detached view skips this. Each field must be present, since get()
                // returns null for a missing key. A 21-character time keeps its first 19.
                mView?.run {
                    // the last two characters of the censor time are cut off
                    setSuccessComTime(comBean.get("fcensorTime").asString.substring(0,
                            comBean.get("fcensorTime").asString.length - 2))
                    setSuccessComName(comBean.get("fcompanyName").asString)
                    setSuccessComRegistration(comBean.get("fregistrationNumber").asString)
                    setSuccessComRepresenter(comBean.get("frepresentative").asString)
                    // ftype is the only field read as an int; the rest are read as strings.
                    setType(comBean.get("ftype").asInt)
                    setUserId(comBean.get("fuserId").asString)
                    setId(comBean.get("fid").asString)
                }
            }
        }
    }
}
