/*
 * Drives the pay-password screen: check sends the old pay password for verification and set sends
 * the new one, reading the user id or phone from the "user" preferences and the new password from
 * the view. Each call wraps one of the two listeners in a ProgressSubscriber, and the listener
 * branches on the request code given there. Results return through the attached view, which must
 * also be an Activity, because every call casts it. The bundle stored by check or set is what the
 * listener later reads or fills, so set must run before its success callback.
 */
package com.example.djkg.lifecycle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.customToast.CustomToast
import com.google.gson.JsonObject

/**
 * 设置支付密码
 */
class SetPayPwdPresenterImpl : BaseContract.setPayPwdPresenter {

    /**
     * Holds the bundle that receives the server "key" and is passed to show; check replaces it
     * with the caller's bundle, so the key ends up in the caller's own bundle.
     */
    var pwdBundle = Bundle()
    /**
     * Kept from the last set call so the success branch can pick its toast by the "tag" value.
     */
    var toastBundle = Bundle()
    private var mView: BaseContract.setPayPwdView? = null
    /**
     * 设置支付密码
     */
    val subscriberOnNextListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        // Code 1 returns the random key, code 0 is a set or reset from a setPay, rePay1 or unknown
        // tag, and code 2 is a setPay2 request.
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode == 1) {
                //支付密码随机字符串
                val jsonObject: JsonObject = baseResponse.data as JsonObject
                pwdBundle.putString("key", jsonObject.get("key").asString)
                mView?.show(pwdBundle)
            } else if (requestCode == 0) {
                //支付密码设置成功
                SharedPreferencesManager.getInstance().putData(CRMApplication.getInstance() as Context, "user", "isPay", "uuid")
                if (mView == null) return
                val intent = Intent(mView as Activity, AccountSecurityActivity::class.java)
                // CLEAR_TOP finishes any activities stacked above an existing
                // AccountSecurityActivity instead of opening a second copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Only the "setPay" tag gets the set message; "rePay1" and any other tag get the
                // reset message.
                if (toastBundle.getString("tag") == "setPay") {
                    mView?.showToast("支付密码设置成功")
                } else {
                    mView?.showToast("支付密码重置成功")
                }
                (mView as Activity).startActivity(intent)
            } else if (requestCode == 2) {
                // Does not open a screen or show a toast; setPay2 success just hands off to the
                // application's finishActivity.
                CRMApplication.getInstance()?.finishActivity()
            }
        }

        override fun err(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            // Both branches show the server message, but only this one calls sameBack, which lets
            // the view react to a password that matches the old one.
            if (baseResponse.msg.contains("支付密码与之前相同,请重新输入")) {
                CustomToast().showToast(mView as Activity, baseResponse.msg)
                mView?.sameBack()
            } else {
                CustomToast().showToast(mView as Activity, baseResponse.msg)
            }
        }
    }

    /**
     * 验证原支付密码
     */
    val subscriberOnNextListener1: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        // Only code 1 is handled, which is the code check passes; any other code is silently
        // ignored.
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode == 1) {
                //支付密码随机字符串
                val jsonObject: JsonObject = baseResponse.data as JsonObject
                pwdBundle.putString("key", jsonObject.get("key").asString)
                mView?.show(pwdBundle)
            }
        }

        // Any failure in checking the old password closes the screen after the message is shown.
        override fun err(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            CustomToast().showToast(mView as Activity, baseResponse.msg)
            (mView as Activity).finish()
        }
    }


    /**
     * Calling this before attachView or after detachView fails at the Activity cast; the final
     * ProgressSubscriber argument 1 matches the key branch of subscriberOnNextListener1.
     */
    override fun check(bundle: Bundle) {
        pwdBundle = bundle
        RetrofitAPIManager.getInstance().checkPayPassword(
                ProgressSubscriber<BaseResponse<String>>(
                        subscriberOnNextListener1, mView as Activity, 1, 1),
                SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "userId"), bundle.getString("paypwd")
        )
    }

    override fun set(bundle: Bundle) {
        toastBundle = bundle
        when {
            // A tag that is absent makes getString return null, which falls through to the else
            // branch. That branch sends the same request with code 0 as setPay and rePay1.
            bundle.getString("tag") == "setPay" || bundle.getString("tag") == "rePay1" ->
                RetrofitAPIManager.getInstance().setPayPassword(
                        ProgressSubscriber<BaseResponse<String>>(
                                subscriberOnNextListener, mView as Activity, 1, 0),
                        bundle.getString("key"), SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"), mView?.pwd
                )
            // Code 2 sends the same data as the other branches; only the success handling differs.
            bundle.getString("tag") == "setPay2" -> //成功后关闭当前页面
                RetrofitAPIManager.getInstance().setPayPassword(
                        ProgressSubscriber<BaseResponse<String>>(
                                subscriberOnNextListener, mView as Activity, 1, 2),
                        bundle.getString("key"), SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"), mView?.pwd
                )
            else ->
                RetrofitAPIManager.getInstance().setPayPassword(
                        ProgressSubscriber<BaseResponse<String>>(
                                subscriberOnNextListener, mView as Activity, 1, 0),
                        bundle.getString("key"), SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"), mView?.pwd
                )
        }
    }

    /**
     * The cast throws if the view does not implement setPayPwdView; callbacks need it to be an
     * Activity too.
     */
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.setPayPwdView
    }

    /**
     * Listeners check for null and stop, but check and set will fail until a view is attached
     * again.
     */
    override fun detachView() {
        mView = null
    }
}
