/*
 * Presenter that loads one integral order by id and passes its nested detailOrder to the attached
 * view through setView. getOrderDetail casts mView to Activity for the progress subscriber, so
 * attachView must run first.
 */
package com.example.djkg.integralmall.integralorder.detail

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralDetailBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class IntegralMallOrderDetailPreImp : BaseContract.IntegralMallOrderDetailPresenter {

    override fun getOrderDetail(orderId: String) {
        RetrofitAPIManager.getInstance().getOrderDetail(
                ProgressSubscriber(httpBackListener, mView as Activity, 1, 1), orderId
        )
    }

    /**
     * Request code 1 matches the one given in getOrderDetail. The reply data is cast to
     * IntegralDetail and unwrapped before setView is called.
     */
    var httpBackListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                1 -> {
                    val bean = baseResponse.data as IntegralDetailBean.IntegralDetail
                    mView?.setView(bean.detailOrder)
                }
            }
        }
    }

    private var mView: BaseContract.IntegralMallOrderDetailACView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralMallOrderDetailACView
    }

    /**
     * After detach, late replies find mView null and are dropped.
     */
    override fun detachView() {
        mView = null
    }
}
