/*
 * Fetches the user's balance and bound bank card count over the network and passes both strings to
 * the attached balance view. attachView must run before getBalance, because the subscriber is
 * built with the hosting Activity that isType derives from the view. Replies reach nextListener,
 * which reads the JSON object and calls setBalance only while a view is still attached.
 */
package com.example.djkg.me.balance

import android.app.Activity
import android.support.v4.app.Fragment
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.google.gson.JsonObject

class MyBalancePresenterImp : BaseContract.MyBalancePresenter {

    private var mView: BaseContract.MyBalanceAcView? = null

    override fun getBalance() {
        RetrofitAPIManager.getInstance().getBalance(ProgressSubscriber(nextListener, isType(), 1, 0))
    }

    // 网络请求回调
    private val nextListener = object : SubscriberOnNextListener {
        override fun onNext(result: BaseResponse<*>, subscriberCount: Int) {
            // Only tag 0, the value getBalance passes as its last subscriber argument, is handled;
            // any other tag is ignored.
            when (subscriberCount) {
                0 -> {
                    val jsonObject = result.data as JsonObject
                    val famount = jsonObject.get("famount").asString
                    // 获取用户绑定银行卡张数
                    val bankCardCount = jsonObject.get("bankCardCount").asString
                    mView?.setBalance(famount, bankCardCount)
                }
            }
        }
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.MyBalanceAcView
    }

    override fun detachView() {
        mView = null
    }

    /**
     * Resolves the hosting Activity: the view itself when it is one, otherwise the activity of the
     * Fragment it is cast to.
     */
    fun isType(): Activity {
        var activity: Activity
        activity = if (mView is Activity) {
            mView as Activity
        } else {
            (mView as Fragment).activity
        }
        return activity
    }

}
