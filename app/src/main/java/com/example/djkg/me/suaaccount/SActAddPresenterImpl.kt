/*
 * Drives the add-sub-account screen through a chain of server calls. isUser checks the typed phone
 * locally and then with the server, and a successful check triggers getCode to request a
 * verification code, after which the view starts its timer. save posts the new account and closes
 * the screen with RESULT_OK. Every request replies to mListener, which branches on the number each
 * ProgressSubscriber was built with. attachView must run first, because each request casts mView
 * to Activity.
 */
package com.example.djkg.me.suaaccount

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import org.json.JSONArray
import org.json.JSONObject

class SActAddPresenterImpl : BaseContract.SubAccountAddPresenter {
    override fun save(code: String, jsonarry: JSONArray, str: JSONObject) {
        RetrofitAPIManager.getInstance().subUserAdd(ProgressSubscriber(mListener, mView as Activity, 1, 2), code, str, jsonarry)
    }

    override fun getCode() {
        RetrofitAPIManager.getInstance().getCode(ProgressSubscriber(mListener, mView as Activity, 1, 1), mView?.getPhone(), "addSubUser")
    }

    override fun isUser() {
        val mobile = mView!!.getPhone()
        // matches needs the whole string to fit: 11 digits, a leading 1, then 3–9. For example,
        // 13812345678 passes and 12812345678 fails.
        if (!mobile.matches(Regex("1[3-9][0-9]{9}\$"))) {
            mView!!.showToast("请输入正确手机号")
        } else {
            RetrofitAPIManager.getInstance().checkPhone(ProgressSubscriber(mListener, mView as Activity, 1, 0), mView?.getPhone())
        }
    }

    private var mView: BaseContract.SubAccountAddView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.SubAccountAddView
    }

    override fun detachView() {
        mView = null
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // Drops replies that arrive after detachView, when there is no screen to update.
            if (mView == null) return
            // 0: phone checked, 1: code sent, 2: sub account saved
            if (requestCode == 0) {
                getCode()
            } else if (requestCode == 1) {
                mView?.setTimer()
            } else {
                mView?.showToast("保存成功")
                (mView as Activity)?.setResult(Activity.RESULT_OK)
                (mView as Activity)?.finish()

            }
        }

    }

}
