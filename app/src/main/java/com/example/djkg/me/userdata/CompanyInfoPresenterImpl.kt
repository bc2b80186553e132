/*
 * Sends the profile screen's four server requests and routes every reply through one listener.
 * Each request passes its own number as the last ProgressSubscriber argument, the same number the
 * onNext branch for that reply switches on: 1 save, 2 profile, 3 address list, 4 auth details.
 * Replies are dropped once detachView has cleared the view.
 */
package com.example.djkg.me.userdata

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.User
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class CompanyInfoPresenterImpl : BaseContract.CompanyInfoAcPresenter {

    private var mView: BaseContract.CompanyInfoAcView? = null
    override fun attachView(view: BaseView) {
        // The view must also be an Activity, since every request and the save reply cast it to
        // one.
        mView = view as BaseContract.CompanyInfoAcView?
    }

    override fun detachView() {
        mView = null
    }

    var httpBackListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            // Each branch casts data to the type its request returns; any other number is ignored.
            when (requestCode.toInt()) {
                1 -> {
                    // A successful save closes the screen right away.
                    mView?.showCustomToast("保存成功！")
                    (mView as Activity).finish()
                }
                2 -> {
                    mView?.putInfo(baseResponse.data as UserInfoBean)
                }
                3 -> {
                    mView?.setDefault(baseResponse.data as MutableList<AddressBean>)
                }
                4 -> {
                    mView?.setAuthInfo(baseResponse.data as User)
                }
            }
        }

    }

    override fun saveUserInfo(userInfo: UserInfoBean) {
        RetrofitAPIManager.getInstance().saveProfile(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity, 1, 1
            ), userInfo
        )
    }

    override fun loadUserInfo() {
        RetrofitAPIManager.getInstance().loadProfile(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity, 1, 2
            )
        )
    }

    override fun getAddress() {
        RetrofitAPIManager.getInstance().loadUserAddress(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity, 1, 3
            )
        )
    }

    /**
     * Answered in branch 4, which hands the returned User to setAuthInfo.
     */
    override fun loadUserInfoFromMySql() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity, 1, 4
            )
        )
    }
}
