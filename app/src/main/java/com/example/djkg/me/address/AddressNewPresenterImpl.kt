/*
 * Sends the address form's save and update requests and turns their outcomes into toasts and
 * closing the screen. Each request wraps the shared httpBackListener in a ProgressSubscriber built
 * from the attached view cast to Activity. That cast means attachView must run before any request
 * and the view must be an Activity. saveAddress passes 1 as the last argument where the other
 * three calls pass 2, and the listener branches on a request code of 1 or 2.
 */
package com.example.djkg.me.address

import android.app.Activity
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1

class AddressNewPresenterImpl : BaseContract.AddressNewAcPresenter {

    /**
     * Cleared by detachView. onNext returns early while it is null, and err reaches it only
     * through safe calls.
     */
    private var mView: BaseContract.AddressNewAcView? = null

    override fun updateIntegralAddress(address: AddressBean) {
        RetrofitAPIManager.getInstance()
                .updateIntegralUserAddress(ProgressSubscriber(httpBackListener, mView as Activity, 1, 2), address)
    }

    override fun saveIntegralAddress(address: AddressBean) {
        RetrofitAPIManager.getInstance()
                .saveIntegralAddress(ProgressSubscriber(httpBackListener, mView as Activity, 1, 2), address)
    }

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.AddressNewAcView
    }

    override fun detachView() {
        this.mView = null
    }

    override fun saveAddress(address: AddressBean) {
        RetrofitAPIManager.getInstance()
                .saveAddress(ProgressSubscriber(httpBackListener, mView as Activity, 1, 1), address)
    }

    override fun updateAddress(address: AddressBean) {
        RetrofitAPIManager.getInstance()
                .updateAddress(ProgressSubscriber(httpBackListener, mView as Activity, 1, 2), address)
    }


    var httpBackListener = object : SubscriberOnNextListener1 {
        override fun onNext(t: BaseResponse<*>?, RequestCode: Int) {
            if (mView == null) return
            // Both codes end the same way: a toast, setResult(1), then finish, so the screen that
            // opened this form receives result code 1.
            when(RequestCode) {
                1 -> {
                    (mView as BaseActivity<*>).showCustomToast("保存成功")
                    (mView as BaseActivity<*>).setResult(1)
                    (mView as BaseActivity<*>).finish()
                }
                2 -> {
                    (mView as BaseActivity<*>).showCustomToast("保存成功")
                    (mView as BaseActivity<*>).setResult(1)
                    (mView as BaseActivity<*>).finish()
                }
            }
        }

        override fun err(t: BaseResponse<*>?, RequestCode: Int) {
            // Only code 1's failure message mentions the 20-address limit, and codes other than 1
            // and 2 show no toast at all.
            when(RequestCode) {
                1 -> {
                    mView?.showCustomToast("保存失败或地址超过20条")
                }
                2 -> {
                    mView?.showCustomToast("保存失败")
                }
            }
        }

    }
}
