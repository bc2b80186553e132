/*
 * Loads and saves the device limits for an attached DeviceParamAcView, which must also be an
 * Activity because each request casts it for the progress subscriber. Both requests share
 * httpBackListener and are tagged 2 for loading and 3 for saving, the values the listener switches
 * on.
 */
package com.example.djkg.me.deviceparam

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.google.gson.JsonArray

class DeviceParamPresenterImpl : BaseContract.DeviceParamAcPresenter {

    private var mView: BaseContract.DeviceParamAcView? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.DeviceParamAcView
    }

    override fun detachView() {
        mView = null
    }

    override fun loadDeviceParams() {
        RetrofitAPIManager.getInstance().loadDeviceParams(ProgressSubscriber(httpBackListener, mView as Activity, 1, 2))
    }

    override fun saveDeviceParams(fminlength: String, fmaxlength: String, fminwidth: String, fmaxwidth: String) {
        RetrofitAPIManager.getInstance().setDeviceParams(ProgressSubscriber(httpBackListener, mView as Activity, 1, 3), fminlength
                , fmaxlength, fminwidth, fmaxwidth)
    }

    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun err(result: BaseResponse<*>?, subscriberCount: Int) {
            when (subscriberCount) {
                // A failed load still calls setDeviceParams with null, which leaves the fields
                // unchanged but clears isEdit. A failed save shows the message from the response.
                2 -> mView?.setDeviceParams(null)
                else -> result?.run {
                    mView?.showCustomToast(msg)
                }
            }
        }

        override fun onNext(result: BaseResponse<*>?, subscriberCount: Int) {
            if (mView == null) return
            if (result == null)
                return
            when (subscriberCount) {
                2 -> mView?.setDeviceParams(result.data as JsonArray)
                // A successful save shows a toast and closes the screen; this is the only path on
                // which saving finishes it.
                3 -> {
                    mView?.showCustomToast("设置成功！！")
                    (mView as Activity).finish()
                }
            }

        }
    }
}
