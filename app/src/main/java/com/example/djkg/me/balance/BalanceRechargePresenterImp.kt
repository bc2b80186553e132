/*
 * Starts a balance top-up through the "ALI" or "WX" channel and then polls the server for the
 * payment result. Each recharge reply goes to mListener, which records orderNumber and hands the
 * payment data to the view. Later checkPayOrder calls are answered in mListener1, where code 1001
 * triggers another check one second later until more than ten seconds have passed since
 * firstCheckAt. attachView must run before either recharge call, since both cast mView to an
 * Activity.
 */
package com.example.djkg.me.balance

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.BalanceRechargeBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.tencent.mm.opensdk.modelpay.PayReq
import org.json.JSONObject

class BalanceRechargePresenterImp : BaseContract.BalanceRechargePresenter {

    private var mView: BaseContract.BalanceRechargeAcView? = null
    /**
     * Set from each recharge reply and sent by checkPayOrder, so a check before any reply sends an
     * empty string.
     */
    var orderNumber: String = ""

    /**
     * Zero means no check has run for the current order, and mListener clears it on every recharge
     * reply.
     */
    var firstCheckAt: Long = 0
    var checkedAt: Long = 0
    /**
     * Kept so the delayed retry in mListener1 repeats the last provider.
     */
    var serviceProvider1: String = ""

    override fun rechargeAli(payAmount: String) {
        RetrofitAPIManager.getInstance()
                .balanceRecharge(ProgressSubscriber(mListener, mView as Activity, 1,0),
                        SharedPreferencesManager.getInstance().getData(mView as Activity,"user","userId"),"ALI","SDK","",payAmount)
    }

    override fun rechargeWx(payAmount: String) {
        // The last ProgressSubscriber argument is 1 here and 0 in rechargeAli, matching the
        // requestCode cases handled in mListener.
        RetrofitAPIManager.getInstance()
                .balanceRecharge(ProgressSubscriber(mListener, mView as Activity, 1,1),
                        SharedPreferencesManager.getInstance().getData(mView as Activity,"user","userId"),"WX","SDK","",payAmount)
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(response: BaseResponse<*>, requestCode: Int) {
            val baseResponse = response as BaseResponse<BalanceRechargeBean>
            firstCheckAt = 0
            when (requestCode) {
                0 -> {
                    mView?.goAli(baseResponse.data.result)
                    orderNumber = baseResponse.data.payOrder?.orderNumber!!
                }
                1 -> {
                    orderNumber = baseResponse.data.payOrder?.orderNumber!!
                    val data = baseResponse.data.result
                    // The result string is read as JSON whose appid, partnerid, prepayid, package,
                    // noncestr, timestamp and sign fields are copied into a WeChat PayReq.
                    val obj = JSONObject(data)
                    val req = PayReq()
                    req.appId = obj.getString("appid")
                    req.partnerId = obj.getString("partnerid")
                    req.prepayId = obj.getString("prepayid")
                    req.packageValue = obj.getString("package")
                    req.nonceStr = obj.getString("noncestr")
                    req.timeStamp = obj.getString("timestamp")
                    req.sign = obj.getString("sign")
                    req.extData = "recharge"
                    mView?.goWx(req)
                }
            }
        }
    }

    val mListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            mView?.check()
        }

        override fun err(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            if (baseResponse?.code == 1001) {
                checkedAt = System.currentTimeMillis()
                // Poll once a second until more than 10 seconds have passed since the first check
                if ((checkedAt - firstCheckAt) / 1000 > 10) {
                    mView?.checkSuccess()
                } else {
                    // The one-second wait runs on a new thread, so the next checkPayOrder call and
                    // its request start off the main thread.
                    object : Thread() {
                        override fun run() {
                            try {
                                Thread.sleep(1000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            checkPayOrder(serviceProvider1)
                        }
                    }.start()
                }
            } else {
                // Any code other than 1001 ends the polling and shows the server message, or an
                // empty toast when the reply is null.
                mView?.showToast(baseResponse?.msg ?: "")
            }
        }
    }


    override fun attachView(view: BaseView) {
        mView = view as BaseContract.BalanceRechargeAcView
    }

    override fun detachView() {
        mView = null
    }

    override fun checkPayOrder(serviceProvider: String) {
        // Set only while still zero and never reset here, so the polling window counts from the
        // current order's first check.
        if (firstCheckAt == 0.toLong()) {
            firstCheckAt = System.currentTimeMillis()
        }
        serviceProvider1 = serviceProvider
        // Once detachView has cleared mView, this return ends the retry loop.
        val activity = mView as? Activity ?: return
        RetrofitAPIManager.getInstance()
                .checkPayOrder(ProgressSubscriber(mListener1, activity, 0, 2),
                        orderNumber, serviceProvider, "SDK")
    }


}
