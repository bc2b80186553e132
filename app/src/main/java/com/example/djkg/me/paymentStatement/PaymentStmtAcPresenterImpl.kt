/*
 * Requests payment or consumption Excel exports for a time range and passes the returned "furl"
 * string to the attached PaymentStmtACView for download. excel and consumeExcel share
 * httpBackListener and are told apart by request codes 1 and 2. attachView must come before either
 * call, because the view is cast to Activity for the progress subscriber.
 */
package com.example.djkg.me.paymentStatement

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class PaymentStmtAcPresenterImpl : BaseContract.PaymentStmtAcPresenter{

    private var mView: BaseContract.PaymentStmtACView? = null


    override fun excel(orderStartTime: String , orderEndTime: String) {

        RetrofitAPIManager.getInstance()
            .excel(ProgressSubscriber(httpBackListener ,mView as Activity,1,1),orderStartTime,orderEndTime)

    }

    /**
     * Differs from excel by the extra 0 argument and the final subscriber value 2.
     */
    override fun consumeExcel(orderStartTime: String , orderEndTime: String) {

        RetrofitAPIManager.getInstance()
            .consumeExcel(ProgressSubscriber(httpBackListener ,mView as Activity,1,2),0,orderStartTime,orderEndTime)

    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.PaymentStmtACView
    }

    override fun detachView() {
        mView = null
    }


    var httpBackListener : SubscriberOnNextListener = object : SubscriberOnNextListener {



        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {

            // Both codes read the "furl" field of a JsonObject response, and a missing field
            // throws at !!. Other codes are ignored, and nothing is done once the view is
            // detached.
            when(requestCode){

                1 -> {

                    mView?.let {

                        val jsonObject: JsonElement? =  (baseResponse.data as JsonObject).get("furl")

                        it.downloadExcel(jsonObject!!.asString)

                    }

                }

                2 -> {

                    mView?.let {

                        val jsonObject: JsonElement? =  (baseResponse.data as JsonObject).get("furl")

                        it.downloadExcel(jsonObject!!.asString)

                    }

                }
            }

        }



    }
}
