/*
 * Loads the signed-in user's profile for the "me" fragment and hands the results to the attached
 * view. loadUserInfo chooses one of two requests based on the stored "parentId" value. Both
 * requests report to the one shared httpBackListener, and the last ProgressSubscriber argument (1
 * or 2) tells it which branch to take. attachView must run before loadUserInfo, because the view
 * is cast to Fragment to reach its activity.
 */
package com.example.djkg.me.fragment

import android.support.v4.app.Fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.google.gson.JsonObject

class MePresenterImpl : BaseContract.MeFrgPresenter {

    private var mView: BaseContract.MeFrgView? = null;

    override fun attachView(view: BaseView) {
        mView=view as BaseContract.MeFrgView
    }

    override fun detachView() {
        mView=null
    }

    override fun loadUserInfo() {
        // With no view attached, the Fragment cast throws. Index 1 routes the profile response to
        // putInfo.
        if ("" == SharedPreferencesManager.getInstance().getData((mView as Fragment).activity, "user", "parentId")) {
            RetrofitAPIManager.getInstance().loadProfile(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 1))
        } else {
            //请求个人信息
            RetrofitAPIManager.getInstance().getIntegralUserInfo(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 2))
        }
    }

    /**
     * Receives the index given to each ProgressSubscriber, so index 1 means the profile response
     * and index 2 means the integral user info.
     */
    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(obj: BaseResponse<*>?, index: Int) {
            when (index) {
                // A response with null data is ignored instead of being passed to putInfo.
                1 -> if (obj?.data != null) {
                    mView?.putInfo(obj.data as UserInfoBean)
                }
                2 ->
                    try {
                        // A null or non-JsonObject payload makes the cast throw, and the catch
                        // only prints it, so the view is left unchanged.
                        mView?.putHeadImage(obj?.data as JsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                else -> {
                }
            }
        }

        override fun err(obj: BaseResponse<*>?, index: Int) {
            when (index) {
                // Only profile errors are shown to the user, and obj!! throws if the error carries
                // no response.
                1 -> mView?.showCustomToast(obj!!.msg)

                else -> {
                }
            }
        }
    }

}
