/*
 * Sends the address requests through RetrofitAPIManager, each wrapped in a ProgressSubscriber that
 * receives the shared httpBackListener, the view cast to Activity, and a distinct last number that
 * onNext later receives as requestCode to route the response. attachView must run before any
 * request, because every request casts mView to Activity and a null view would make that cast
 * fail. Responses to set default and delete trigger a fresh getAddressList so the displayed list
 * follows the server.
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
import com.example.djkg.net.SubscriberOnNextListener

class AddressManagePresenterImpl : BaseContract.AddressManageAcPresenter {

    /**
     * Set by attachView and cleared by detachView; onNext ignores responses once it is null.
     */
    private var mView: BaseContract.AddressManageAcView? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AddressManageAcView
    }

    override fun detachView() {
        mView = null
    }

    override fun getAddressList() {
        RetrofitAPIManager.getInstance().loadUserAddress(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity,
                1,
                1
            )
        )
    }

    override fun setDefalut(id: String) {
        RetrofitAPIManager.getInstance().setDefaultAddress(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity,
                1,
                2
            ), id
        )
    }

    override fun delAddress(id: String) {
        RetrofitAPIManager.getInstance().delUserAddress(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity,
                1,
                3
            ), id
        )
    }

    override fun getIntegralAddressList() {
        RetrofitAPIManager.getInstance().loadIntegralUserAddress(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity,
                1,
                4
            )
        )
    }

    // request codes: 1 address list, 2 set default, 3 delete, 4 integral address list
    var httpBackListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        // Responses that arrive after detachView are dropped here.
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            when (requestCode) {
                // The payload is cast unchecked to a list of AddressBean and handed to the view,
                // which sorts and shows it.
                1 ->
                    mView!!.refreshList(baseResponse.data as MutableList<AddressBean>)
                // A toast and a reload happen only when the payload equals "OPS_SUCCESS"; any
                // other reply leaves the list unchanged.
                2 -> {
                    if ("OPS_SUCCESS" == baseResponse.data) {
                        (mView as BaseActivity<*>).showToast("设置成功")
                        getAddressList()
                    }
                }
                // Only the toast depends on success; the reload sits outside the if, so the list
                // is fetched again after any delete response.
                3 -> {
                    if ("OPS_SUCCESS" == baseResponse.data)
                        (mView as BaseActivity<*>).showToast("删除成功")
                    getAddressList()
                }
                // The integral list is shown through the same refreshList, so it replaces whatever
                // the view was displaying.
                4 ->
                    mView!!.refreshList(baseResponse.data as MutableList<AddressBean>)

            }
        }

    }

}
