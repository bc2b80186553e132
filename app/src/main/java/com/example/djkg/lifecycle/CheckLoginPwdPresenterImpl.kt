/*
 * Checks the typed login password. An empty value shows a toast; otherwise checkPassword is sent
 * with the stored userId and the password. On success the listener opens RegisterActivity2 with
 * tag "rePwd1" and the response data as "key", then finishes the calling screen. The view must be
 * attached before login and must be an Activity, since it is cast to one for the subscriber, the
 * preferences lookup and finish.
 */
package com.example.djkg.lifecycle

import android.app.Activity
import android.os.Bundle
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager

class CheckLoginPwdPresenterImpl : BaseContract.checkLoginPwdPresenter {
    override fun login() {
        if (mView!!.getCode().equals("")) {
            mView!!.showToast("密码不能为空")
        } else {
            RetrofitAPIManager.getInstance().checkPassword(
                ProgressSubscriber<BaseResponse<String>>(
                    mListener,
                    mView as Activity, 1, 0
                ),

                SharedPreferencesManager.getInstance()
                    .getData(mView as Activity, "user", "userId"),
                mView?.getCode()
            )
        }

    }

    private var mView: BaseContract.checkLoginPwdView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.checkLoginPwdView
    }

    override fun detachView() {
        mView = null
    }

    val mListener =
        object : SubscriberOnNextListener {
            override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
                // A response that arrives after detachView is dropped instead of opening a screen.
                if (mView == null) return
                var bundle = Bundle()
                bundle.putString("tag", "rePwd1")
                bundle.putString("key", baseResponse.data.toString())

                mView!!.openActivity(RegisterActivity2::class.java, bundle)

                (mView as Activity).finish()
            }
        }
}
