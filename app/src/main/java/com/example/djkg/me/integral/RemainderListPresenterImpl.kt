/*
 * Requests a paged detail list from RetrofitAPIManager and passes the JSON result to the attached
 * RemainderView, either as a fresh list or as an extra page. Both request methods share mListener,
 * which routes each result by its request code. attachView must come before any request, and
 * results that arrive after detachView are dropped.
 */
package com.example.djkg.me.integral

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.google.gson.JsonObject

class RemainderListPresenterImpl : BaseContract.RemainderListPresenter {

    private var mView: BaseContract.RemainderView? = null

    /**
     * Code 0 matches the final 0 that getRemainderList passes, and any other code is treated as a
     * further page. data must be a JsonObject, or the cast throws.
     */
    val mListener : SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {

            if(requestCode==0){
                mView?.setRemainderList(baseResponse.data as JsonObject)
            }else{
                mView?.setRemainderListMore(baseResponse.data as JsonObject)
            }

        }

    }


    override fun getRemainderListMore(type: Int, pageNo: Int, isPage: Boolean) {
        // Throws if no view is attached or if the attached view is not an Activity.
        RetrofitAPIManager.getInstance()
            .getDetailInfo(ProgressSubscriber(mListener ,mView as Activity,1,1),type,pageNo,isPage)
    }

    override fun getRemainderList(type: Int , pageNo: Int , isPage: Boolean) {
        RetrofitAPIManager.getInstance()
            .getDetailInfo(ProgressSubscriber(mListener ,mView as Activity,1,0),type,pageNo,isPage)
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.RemainderView
    }

    override fun detachView() {
        mView = null
    }
}
