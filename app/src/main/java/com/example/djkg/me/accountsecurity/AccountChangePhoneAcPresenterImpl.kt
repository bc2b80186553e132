/*
 * Sends the phone-change requests through RetrofitAPIManager and passes each reply back to the
 * attached view. Every request wraps the one shared mListener in a ProgressSubscriber, tagged with
 * a number from 1 to 5 that mListener switches on. attachView must run before any request, and
 * after detachView late replies reach no view.
 */
package com.example.djkg.me.accountsecurity

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1

class AccountChangePhoneAcPresenterImpl : BaseContract.AccountChangePhoneAcPresenter {

    /**
     * Each request casts this to Activity, so a request made before attachView, or with a view
     * that is not an Activity, throws.
     */
    private var mView: BaseContract.AccountChangePhoneAcView? = null

    override fun getCode(phone: String?, type: String) {
        RetrofitAPIManager.getInstance().getCode(ProgressSubscriber(mListener, mView as Activity, 1, 1), phone, type)
    }

    override fun checkCode(phone: String?, code: String, type: String) {
        RetrofitAPIManager.getInstance().checkPhoneCode(ProgressSubscriber(mListener, mView as Activity, 1, 2), phone, code, type)
    }

    override fun isUser(phone: String) {
        RetrofitAPIManager.getInstance().isUser(ProgressSubscriber(mListener, mView as Activity, 1, 3), phone)
    }

    override fun checkNewPhoneCode(phone: String?, code: String, type: String) {
        RetrofitAPIManager.getInstance().checkPhoneCode(ProgressSubscriber(mListener, mView as Activity, 1, 4), phone, code, type)
    }

    override fun changePhone(fphone: String, fkey: String, foldKey: String) {
        RetrofitAPIManager.getInstance().changePhone(ProgressSubscriber(mListener, mView as Activity, 1, 5), fphone, fkey, foldKey)
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AccountChangePhoneAcView
    }

    override fun detachView() {
        mView = null
    }

    /**
     * Success paths: tag 1 goes to codeSend, 2 to checkCodeSuccess, 3 to the view's getCode, 4 to
     * changePhone and 5 to changePhoneSuccess. Tags 2 and 4 pass the response data, which must be
     * a String or the cast throws.
     */
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> mView?.codeSend()
                2 -> mView?.checkCodeSuccess(baseResponse?.data as String)
                3 -> mView?.getCode()
                4 -> mView?.changePhone(baseResponse?.data as String)
                5 -> mView?.changePhoneSuccess()
            }
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            val errCode = baseResponse?.code
            when (requestCode) {
                // && binds tighter than ||, so this means code 310006 or code 310007; either shows
                // the fixed message, and any other code shows the server's msg.
                3 -> if (errCode != null && errCode == 310006 || errCode != null && errCode == 310007) {
                    mView?.showCustomToast("该手机号码已注册，请确认")
                } else { mView?.showCustomToast(baseResponse!!.msg) }
                // Here only 310006 gets the fixed message; 310007 falls through to the server's
                // msg.
                5 -> if (errCode != null && errCode == 310006) {
                    mView?.showCustomToast("该手机号码已注册，请确认")
                } else { mView?.showCustomToast(baseResponse!!.msg) }
                else -> mView?.showCustomToast(baseResponse!!.msg)
            }
        }
    }

}
