/*
 * Fetches the payment total for a month range and passes the returned StatementBean to the
 * attached view. getData must run between attachView and detachView, because it casts mView to a
 * Fragment to get the activity for the progress subscriber.
 */
package com.example.djkg.shopcart.fragment

import android.support.v4.app.Fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.StatementBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class PaymentStmtPresenterImpl : BaseContract.PaymentStmtPresenter {
    private var mView: BaseContract.PaymentStmtView? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.PaymentStmtView
    }

    override fun detachView() {
        mView = null
    }


    //获取支付总金额
    val mListener = object : SubscriberOnNextListener {
        override fun onNext(value: BaseResponse<*>?, requestCode: Int) {
            // The safe call drops results that arrive after detachView; value must be non-null and
            // must hold a StatementBean.
            mView?.setData(value!!.data as StatementBean)
        }
    }
    override fun getData(month:String,endMonth:String) {
        RetrofitAPIManager.getInstance()?.getSum(ProgressSubscriber(mListener, (mView as Fragment).activity,1,0),month,endMonth)
    }


}
