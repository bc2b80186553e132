/*
 * Guards access to the sub-account screen by checking either a phone verification code or the
 * account password before opening SubAccountActivity. Both checks and the code request share
 * mListener, which tells them apart by the request code given to each ProgressSubscriber. The
 * attached LoginView must also be an Activity, since each request casts it.
 */
package com.example.djkg.lifecycle

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.me.suaaccount.SubAccountActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager

class SubAccountCheckImpl : BaseContract.LoginPresenter {
    /**
     * mListener is declared before mView, but the lambda reads mView only when a response arrives.
     */
    val mListener: SubscriberOnNextListener = SubscriberOnNextListener { _, requestCode ->
        if (mView == null) return@SubscriberOnNextListener
        // Code 2 comes only from getCode; codes 0 (password) and 1 (phone code) both count as a
        // passed check.
        if (requestCode == 2) {
            mView!!.showLoginProgress(true)
        } else {
            mView!!.openActivity(SubAccountActivity::class.java)
            (mView as Activity).finish()
        }
    }

    private var mView: BaseContract.LoginView? = null

    override fun login1() {
        // Reports a failure with an empty message and sends no request.
        mView?.showFailedError("")
    }

    override fun getCode() {
        // Uses the view's userName, while checkPhoneCode below takes the phone from preferences.
        RetrofitAPIManager.getInstance().getCode(ProgressSubscriber<BaseResponse<String>>(mListener, mView as Activity, 1, 2), mView?.userName, "subUserList")
    }

    override fun login(type: Boolean) {
        // The view's password field holds the code when type is true and the password otherwise. A
        // value of "" is the only input rejected here, and mView!! throws if no view is attached.
        if (mView!!.password == "") {
            if (type) {
                mView!!.showToast("验证码不能为空")
            } else {
                mView!!.showToast("密码不能为空")
            }
        } else {
            if (type) {
                //验证码校验
                RetrofitAPIManager.getInstance().checkPhoneCode(
                        ProgressSubscriber<BaseResponse<String>>(mListener, mView as Activity, 1, 1),
                        SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"),
                        mView?.password, "subUserList"
                )
            } else {
                //密码校验
                RetrofitAPIManager.getInstance().checkPassword(
                        ProgressSubscriber<BaseResponse<String>>(mListener, mView as Activity, 1, 0),
                        SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "userId"),
                        mView?.password
                )
            }
        }
    }

    override fun attachView(view: BaseView) {
        // The cast throws if the view is not a LoginView.
        mView = view as BaseContract.LoginView
    }

    override fun detachView() {
        mView = null
    }
}
