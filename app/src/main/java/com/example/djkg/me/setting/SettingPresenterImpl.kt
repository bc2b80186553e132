/*
 * Drives the settings screen's account actions: logout, and a sub-account entry check that may
 * lead into a certification check. Each public request method starts a RetrofitAPIManager call
 * wrapped in a ProgressSubscriber. Every response comes back to the single mListener, which picks
 * its branch from the request code passed in. Branches first write to the "user" SharedPreferences
 * store, then navigate or show dialogs through mView. Code 1 can chain into code 2 through
 * getUserAuthMsgClick, so one getUser call may issue two requests in sequence.
 */
package com.example.djkg.me.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.me.authentication.AuthenticationIngStateActivity
import com.example.djkg.me.suaaccount.SubAccountCheckAcitvity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

/**
 * The attached view must also be an Activity: every request and navigation below casts mView to
 * Activity. A response that arrives after detachView still updates the stored user data, but
 * opens nothing.
 */
class SettingPresenterImpl : BaseContract.SettingAcPresenter {
    /**
     * Set by attachView and cleared by detachView; the request methods cast it to Activity, so
     * they must run only while a view is attached.
     */
    private var mView: BaseContract.SettingAcView? = null

    // requestCode: 0 logout, 1 sub-account check, 2 certification check
    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                0 -> {
                    // Clears the stored "user" data before the null check, so logout takes effect
                    // locally even when the screen is already gone.
                    SharedPreferencesManager.getInstance().out(CRMApplication.getInstance() as Context, "user")
                    if (mView == null) return
                    // CLEAR_TASK with NEW_TASK empties the current task, so the login screen
                    // becomes the only activity and back cannot return to settings.
                    val intent = Intent(mView as Activity, LoginAcitvity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("tag", "")
                    mView?.showToast("退出成功")
                    (mView as Activity).startActivity(intent)
                    (mView as Activity).finish()
                }
                1 -> {
                    SharedPreferencesManager.getInstance().savaUser(CRMApplication.getInstance() as Context,
                            baseResponse.data as User)
                    if (mView == null) return
                    // An empty fcustName routes to the certification check instead of opening the
                    // sub-account screen; the null check above matters because getUserAuthMsgClick
                    // casts mView to Activity.
                    if ((baseResponse.data as User).fcustName.isEmpty()) {
                        getUserAuthMsgClick()
                    } else {
                        mView?.openActivity(SubAccountCheckAcitvity::class.java)
                    }
                }
                2 -> {
                    // The certification value is stored and then read back, and the value read
                    // back decides the branch below.
                    SharedPreferencesManager.getInstance().putIntData(CRMApplication.getInstance() as Context,
                            "user", "certification", (baseResponse?.data as User).fcertification)
                    val certification = SharedPreferencesManager.getInstance().getIntData(CRMApplication.getInstance() as Context,
                            "user", "certification")
                    when (certification) {
                        // These codes prompt the user to authenticate; confirming opens
                        // AuthenticationActivity with num 2 and from 10000.
                        0,12,22->{
                            mView?.showDialog("您的账号未认证，是否认证", object : OnConfirmListener {
                                override fun confirm() {
                                    val bundle = Bundle()
                                    bundle.putInt("num", 2)
                                    bundle.putInt("from", 10000)
                                    mView?.openActivity(AuthenticationActivity::class.java, bundle)

                                }

                            })
                        }
                        10, 20 -> {
                            mView?.showDialog("您的账号认证中", object : OnConfirmListener {
                                override fun confirm() {
                                    val bundle = Bundle()
                                    // Integer division maps 10 to tag 1 and 20 to tag 2.
                                    bundle.putInt("tag", certification / 10)
                                    mView?.openActivity(AuthenticationIngStateActivity::class.java, bundle)
                                }
                            })
                        }
                        else->{
                            // Any other certification value opens the sub-account screen directly,
                            // as a non-empty fcustName does in code 1.
                            mView?.openActivity(SubAccountCheckAcitvity::class.java)
                        }
                    }
                }
            }
        }
    }

    override fun outLogin() {
        RetrofitAPIManager.getInstance().logout(ProgressSubscriber(mListener, mView as Activity, 1, 0))
    }

    override fun getUser() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(
                ProgressSubscriber(mListener, mView as Activity, 1, 1))
    }

    override fun attachView(view: BaseView) {
        // A view that is not a SettingAcView throws ClassCastException here.
        mView = view as BaseContract.SettingAcView?
    }

    /**
     * Request code 2; also called from the code 1 branch when the user has no fcustName.
     */
    fun getUserAuthMsgClick() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(
                ProgressSubscriber(mListener, mView as Activity, 1, 2))
    }


    override fun detachView() {
        mView = null
    }
}
