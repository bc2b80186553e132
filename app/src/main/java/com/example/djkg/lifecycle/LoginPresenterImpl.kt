/*
 * Checks the login input held by the attached view, sends either a password login or a phone and
 * code login through RetrofitAPIManager, and on success stores the returned User and opens
 * MainActivity. attachView must run before login, because login reads mView with !! and each
 * request casts the view to Activity. All requests report back through the shared mListener, which
 * tells them apart by requestCode and still saves the user after detachView, skipping only the
 * navigation.
 */
package com.example.djkg.lifecycle

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.main.MainActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager

/**
 * Presenter for the login screen. The attached view is cast to Activity throughout, so it must be
 * an Activity. Only the calls the view itself makes need it still attached.
 */
class LoginPresenterImpl : BaseContract.LoginPresenter {
    /**
     * Set by attachView and cleared by detachView; mListener reads it when a response arrives, so
     * it may already be null by then.
     */
    private var mView: BaseContract.LoginView? = null

    override fun getCode() {
        RetrofitAPIManager.getInstance().getCode(
            ProgressSubscriber(
                mListener,
                mView as Activity,
                1,
                2
            ), mView?.userName, "login"
        )
    }

    override fun login1() {
        mView?.showFailedError("")

    }

    /**
     * type true means phone and code: the name must be 1, then a digit 3–9, then nine digits, so
     * 13912345678 passes and 12912345678 fails. type false means name and password, where only
     * emptiness is checked. Each failed check shows one toast and returns, so only the first
     * failure is reported.
     */
    override fun login(type: Boolean) {
        if (mView!!.userName == "" && !type) {
            mView!!.showToast("用户名不能为空")
            return
        } else if (type && !mView!!.userName.matches(Regex("1[3-9][0-9]{9}$"))) {
            mView!!.showToast("手机格式不正确")
            return
        } else if (mView!!.password == "") {
            if (type) {
                mView!!.showToast("验证码不能为空")
            } else {
                mView!!.showToast("密码不能为空")
            }
            return
        } else {
            // The name is stored before the request is sent, so it is kept even when the login
            // then fails.
            SharedPreferencesManager.getInstance().saveLoginName(
                mView as Activity,
                mView!!.userName
            )
            if (type) {
                RetrofitAPIManager.getInstance().Login1(
                    ProgressSubscriber(
                        mListener,
                        mView as Activity,
                        1,
                        1
                    ), mView?.userName
                    , mView?.password?:null
                    , "APP"
                )
            } else {
                RetrofitAPIManager.getInstance().Login(
                    ProgressSubscriber(
                        mListener,
                        mView as Activity,
                        1,
                        0
                    ), mView?.userName
                    , mView?.password?:null
                    , "APP"
                )
            }
        }
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // requestCode 2 only turns on the view's login progress and does not log in.
            if (requestCode == 2) {
                mView?.showLoginProgress(true)
            } else {
                // Any other requestCode is treated as a login result whose data must be a User, or
                // the cast throws. Saving uses the application context, so it still works after
                // detachView.
                var user :User= baseResponse.data as User
                SharedPreferencesManager.getInstance().savaUser(CRMApplication.getInstance() as Context,user)
                if (mView == null) return

                val intent = Intent(mView as Activity, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the current task, so Back from
                // MainActivity cannot return to the login screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                (mView as Activity).startActivity(intent)
            }
        }


    }

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.LoginView
    }

    override fun detachView() {
        mView = null
    }


}
