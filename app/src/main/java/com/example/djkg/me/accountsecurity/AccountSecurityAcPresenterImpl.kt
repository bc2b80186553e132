/*
 * Routes the user from the account-security screen to the authentication screen that matches their
 * certification state. getUserAuthMsgClick starts an auth-detail request through
 * RetrofitAPIManager, wrapped in a ProgressSubscriber that reports back to mListener. When a
 * response comes back with request code 1, mListener reads the User's fcertification value, picks
 * a target Activity and its Bundle extras, and then stores the user through
 * SharedPreferencesManager. Every navigation goes through openActivity, which launches from the
 * attached view. attachView must run before any click, and detachView stops later navigation.
 */
package com.example.djkg.me.accountsecurity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.me.authentication.AuthenticationEnterpriseSuccessActivity
import com.example.djkg.me.authentication.AuthenticationFailStateActivity
import com.example.djkg.me.authentication.AuthenticationIngStateActivity
import com.example.djkg.me.authentication.AuthenticationPersonalSuccessActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager

/**
 * Fetches the user's auth detail and opens a screen chosen by fcertification.
 */
class AccountSecurityAcPresenterImpl : BaseContract.AccountSecurityAcPresenter {

    /**
     * Set by attachView and cleared by detachView. getUserAuthMsgClick and openActivity both treat
     * this view as an Activity, so the attached view must also be an Activity.
     */
    private var mView: BaseContract.AccountSecurityAcView? = null
    /**
     * Replaced on every response; this is the object that is saved locally afterwards.
     */
    private var user: User? = null

    /**
     * attachView must already have supplied an Activity, because the cast to Activity here is
     * unchecked and happens before the request is sent.
     */
    override fun getUserAuthMsgClick() {
        // Request code 1 is the only case onNext handles.
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(mListener, mView as Activity, 1, 1))
    }

    override fun attachView(view: BaseView) {
        // Throws ClassCastException if the view does not implement AccountSecurityAcView.
        mView = view as BaseContract.AccountSecurityAcView
    }

    override fun detachView() {
        // A response that arrives after this still saves the user, but openActivity returns early,
        // so no screen opens.
        mView = null
    }

    /**
     * Public and mutable. Each click passes the current value into a new ProgressSubscriber, so
     * replacing it only affects requests started afterwards.
     */
    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            when (requestCode) {
                1 -> {
                    // data must be a User, and baseResponse must be non-null, or this throws.
                    user = baseResponse!!.data as User
                    // The user is saved after this when block whatever branch ran, including when
                    // no branch matched.
                    val state = user!!.fcertification
                    // A new Bundle is made for each response. States 11 and 21 pass it on empty,
                    // with no extras.
                    val bundle = Bundle()
                    // Review states open AuthenticationIngStateActivity with "tag" and failures
                    // open AuthenticationFailStateActivity with "hehe". Pairs share a number:
                    // 10/12→1, 20/22→2, 23/25→3, 26/27→4, 13/14→5. Any unlisted state, such as 24,
                    // opens nothing.
                    when (state) {
                        0 -> {
                            // For example, fcertification 0 opens AuthenticationActivity with
                            // extras {num=2}.
                            bundle.putInt("num", 2)
                            openActivity(AuthenticationActivity::class.java, bundle)
                        }
                        //审核
                        10 -> {
                            bundle.putInt("tag", 1)
                            openActivity(AuthenticationIngStateActivity::class.java, bundle)
                        }
                        //个人认证通过
                        11 -> openActivity(AuthenticationPersonalSuccessActivity::class.java, bundle)
                        12 -> {
                            bundle.putInt("hehe", 1)
                            openActivity(AuthenticationFailStateActivity::class.java, bundle)
                        }
                        13 -> {
                            bundle.putInt("tag", 5)
                            openActivity(AuthenticationIngStateActivity::class.java, bundle)
                        }
                        14 -> {
                            bundle.putInt("hehe", 5)
                            openActivity(AuthenticationFailStateActivity::class.java, bundle)
                        }
                        //企业审核
                        20 -> {
                            bundle.putInt("tag", 2)
                            openActivity(AuthenticationIngStateActivity::class.java, bundle)
                        }
                        //企业认证通过
                        21 -> openActivity(AuthenticationEnterpriseSuccessActivity::class.java, bundle)
                        22 -> {
                            bundle.putInt("hehe", 2)
                            openActivity(AuthenticationFailStateActivity::class.java, bundle)
                        }
                        23 -> {
                            bundle.putInt("tag", 3)
                            openActivity(AuthenticationIngStateActivity::class.java, bundle)
                        }
                        25 -> {
                            bundle.putInt("hehe", 3)
                            openActivity(AuthenticationFailStateActivity::class.java, bundle)
                        }
                        26 -> {
                            bundle.putInt("tag", 4)
                            openActivity(AuthenticationIngStateActivity::class.java, bundle)
                        }
                        27 -> {
                            bundle.putInt("hehe", 4)
                            openActivity(AuthenticationFailStateActivity::class.java, bundle)
                        }
                    }

                    //存用户的认证状态到本地
                    SharedPreferencesManager.getInstance().savaUser(CRMApplication.getInstance() as Context, user)

                }
            }
        }
    }

    /**
     * Does nothing unless an Activity view is attached.
     */
    fun openActivity(goToClass: Class<*>, bundle: Bundle) {
        // The safe cast returns early both when no view is attached and when the view is not an
        // Activity.
        val activity = mView as? Activity ?: return
        // The Intent names goToClass explicitly, and putExtras copies every key from the bundle
        // into it.
        val intent = Intent(activity, goToClass)
        intent.putExtras(bundle)
        // Launching from an existing Activity context means no new-task flag is needed.
        activity.startActivity(intent)
    }

}
