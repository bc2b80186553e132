/*
 * Loads the classification data for the points search view and passes it to setView. The attached
 * view must be an Activity, because getSearchList casts mView to one for the ProgressSubscriber.
 * Responses with any request code other than 0 are ignored.
 */
package com.example.djkg.me.integral

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ClassifyBeans
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class IntegralSearchPresenterImpl: BaseContract.IntegralIndexSearchFrgPresenter{
    override fun getSearchList() {
        RetrofitAPIManager.getInstance().initClassify(ProgressSubscriber(mListener,mView as Activity,1,0))
    }
    private var mView: BaseContract.IntegralIndexSearchFrgView? = null

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.IntegralIndexSearchFrgView
    }

    override fun detachView() {
        this.mView = null
    }
    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode==0){
                mView?.setView(baseResponse.data as ClassifyBeans)
            }
        }
    }
}
