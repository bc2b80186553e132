/*
 * Fetches one page of points-mall orders and passes the rows to the attached tab fragment.
 * getOrderList hands the filter, status and paging values to RetrofitAPIManager with a
 * ProgressSubscriber built on the view's activity and message type 1. httpBackListener acts only
 * on that type: it casts the data to IntegralMallAppOrderBean and forwards appOrder.content to
 * setOrderList. attachView must run before getOrderList, because the view is cast to Fragment
 * there and a null view would throw.
 */
package com.example.djkg.order.integralmallorder.frag

import android.support.v4.app.Fragment
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralMallAppOrderBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class IntegralMallOrderSubPreImpl : BaseContract.IntegralMallOrderSubPresenter {
    private var mView: BaseContract.IntegralMallOrderSubFrgView ?= null
    override fun getOrderList(goodName: String?, status: Int, pageNo: Int, pageSize: Int) {
        RetrofitAPIManager.getInstance().getIntegralOrderList(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 1), goodName, status, pageNo, pageSize)
    }

    var httpBackListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, msxType: Int) {
            if (msxType == 1) {
                val newBean = baseResponse.data as IntegralMallAppOrderBean
                mView?.setOrderList(newBean.appOrder.content)

            }
        }
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralMallOrderSubFrgView?
    }

    /**
     * After detaching, responses that arrive later are dropped because onNext calls the view
     * through a null-safe call.
     */
    override fun detachView() {
        mView = null
    }


}
