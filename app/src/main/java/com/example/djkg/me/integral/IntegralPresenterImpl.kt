/*
 * Fetches the user's points total and points journal and hands each result to the attached
 * IntegralView. Each request wraps the shared mListener in a ProgressSubscriber whose last
 * argument is a request code: 0 for the total, 1 for the first journal page and 2 for further
 * pages. onNext routes on that code to setIntegral, setIntegralList or setIntegralListMore.
 * attachView must be called before any request, because isType reads mView to find the Activity.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.support.v4.app.Fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.google.gson.JsonObject

class IntegralPresenterImpl : BaseContract.IntegralPresenter {
    private var mView: BaseContract.IntegralView? = null

    override fun getIntegralListMore(type: Int, pageNo: Int, pageSize: Int) {
        RetrofitAPIManager.getInstance().getUserIntegralJournal(ProgressSubscriber(mListener,isType(),
                1,2),type,pageNo,pageSize)
    }

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.IntegralView
    }

    override fun detachView() {
        this.mView = null
    }
    override fun getIntegral() {
        RetrofitAPIManager.getInstance().getUserIntegral(ProgressSubscriber(mListener, isType(), 1, 0))
    }

    /**
     * Uses the view itself when it is an Activity; otherwise it treats the view as a Fragment and
     * takes its host activity, and a null result makes the !! throw.
     */
    fun isType(): Activity{
        var type: Activity?=null
        type = if (mView is Activity){
            mView as Activity
        }else{
            (mView as Fragment).activity
        }
        return type!!
    }

    override fun getIntegralList(type: Int, pageNo: Int, pageSize: Int) {
        RetrofitAPIManager.getInstance().getUserIntegralJournal(ProgressSubscriber(mListener,isType(),
                1,1),type,pageNo,pageSize)
    }
    val mListener = object : SubscriberOnNextListener {

        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode==0){
                mView?.setIntegral(baseResponse.data as User)
            }else if(requestCode ==1) {
                mView?.setIntegralList(baseResponse.data as JsonObject)
            }else{
                mView?.setIntegralListMore(baseResponse.data as JsonObject)
            }
        }
    }
}
