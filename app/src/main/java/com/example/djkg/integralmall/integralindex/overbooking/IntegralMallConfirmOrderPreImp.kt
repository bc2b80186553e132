/*
 * Presenter for the points-mall confirm-order screen: it loads points, balance, addresses and the
 * user's account details through RetrofitAPIManager, then places the order and polls its status.
 * Each request is wrapped in a ProgressSubscriber, and its trailing number matches a requestCode
 * branch in mListener, mListener2 or mListener3, which then drive the attached view or open
 * dialogs and other screens. attachView must run before any request, because every request casts
 * mView to Activity. getUserAuthMsgClick stores the password before request 5 reads it, and the
 * place-order reply stores the order id for polling. detachView stops pending polls and nulls
 * mView, so late replies are dropped.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import cn.finalteam.toolsfinal.StringUtils
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.User
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralProductDownActivity
import com.example.djkg.lifecycle.GetCodeAcitivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.google.gson.JsonObject

/**
 * Holds no Android context of its own; every dialog, toast and intent borrows the attached view by
 * casting it to Activity, so the view passed to attachView has to be an Activity.
 */
class IntegralMallConfirmOrderPreImp() : BaseContract.IntegralMallConfirmOrderPresenter {

    /**
     * Set by attachView and cleared by detachView; each listener returns early when it is null so
     * replies arriving after detach do nothing.
     */
    private var mView: BaseContract.IntegralMallConfirmOrderACView? = null

    /**
     * Handles the replies for read requests, dispatching on requestCode: 1 and 8 carry fintegral,
     * 2 and 9 carry fbalance, 3 an address list, and 5, 6 and 7 a User used to decide whether the
     * user may pay.
     */
    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            if (requestCode == 1) {
                val jsonObject = baseResponse.data as JsonObject
                mView?.setAvaliablePoints(jsonObject["fintegral"].asDouble)
            } else if (requestCode == 2) {

                val jsonObject = baseResponse.data as JsonObject
                mView?.setAvaliableBalance(jsonObject["fbalance"].asString)
            } else if (requestCode == 3) {
                // Calls setDefaultAddress once per entry whose fdefault is 1, in list order; with
                // no marked entry the view receives nothing.
                val list = baseResponse.data as MutableList<AddressBean>
                for (i in list) {
                    if (i.fdefault == 1) {
                        mView?.setDefaultAddress(i)
                    }
                }
            } else if (requestCode == 5) {
                // Request 5 runs when the user submits a password: a main account (blank
                // fparentId) needs a pay password, and a non-old account (foldAccount 0) also
                // needs fcustName, before placeOrder is called with the stored password.
                val user = baseResponse.data as User
                if (StringUtils.isBlank(user.fparentId)) {
                    // 账号是主账号
                    if (StringUtils.isBlank(user.fpayPassword)) {
                        // 如果没有支付密码
                        val dialog4 = DefaultPopupDialog(mView as Activity)
                        dialog4.setMsg("您还未设置支付密码")
                        dialog4.setBtnCancelText("取消支付")
                        dialog4.setBtnOkText("去设置")
                        dialog4.setImage(R.mipmap.certification_icon_pass)
                        dialog4.setOnCancelListener(object : OnCancelListener {
                            override fun cancel() {
                                (mView as Activity).finish()
                            }
                        })
                        dialog4.setOnConfirmListener(object : OnConfirmListener {
                            override fun confirm() {
                                val bundle = Bundle()
                                bundle.putString("tag", "setPay")
                                bundle.putString("phone", SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"))
                                bundle.putString("status", "paying")
                                val intent = Intent(mView as Activity, GetCodeAcitivity::class.java)
                                intent.putExtras(bundle)
                                (mView as Activity).startActivity(intent)
                            }
                        })
                        // Not cancelable, so the user must pick one of the two buttons rather than
                        // dismiss it by tapping outside or pressing back.
                        dialog4.setCancelable(false)
                        dialog4.show()
                    } else {
                        // 账号密码已经设置
                        if (user.foldAccount == 0) {
                            // 非老账号
                            if (StringUtils.isBlank(user.fcustName)) {
                                // 没有认证
                                val dialog = DefaultPopupDialog(mView as Activity)
                                dialog.setMsg("请先去认证")
                                dialog.setBtnCancelText("取消")
                                dialog.setBtnOkText("去认证")
                                dialog.setImage(R.mipmap.certification_icon_attention)
                                dialog.setOnCancelListener(object : OnCancelListener {
                                    override fun cancel() {
                                        (mView as Activity).finish()
                                    }
                                })
                                dialog.setOnConfirmListener(object : OnConfirmListener {
                                    override fun confirm() {
                                        val bundle = Bundle()
                                        bundle.putInt("num", 2)
                                        openActivity(AuthenticationActivity::class.java, bundle)
                                        (mView as Activity).finish()
                                    }
                                })
                                dialog.setCancelable(false)
                                dialog.show()
                            } else {
                                // password here is the value saved by getUserAuthMsgClick just
                                // before request 5 was sent.
                                mView?.placeOrder(password)
                            }
                        } else {
                            // 老账号
                            mView?.placeOrder(password)
                        }
                    }
                } else {
                    // 账号是子账号
                    val ids = user.permissionIds
                    // A sub-account may pay only if its permissionIds contains 2; it then hides
                    // the P view and places the order, otherwise it gets a toast and nothing is
                    // sent.
                    if (ids.contains(2)) {
                        mView?.setPVisible(false)
                        mView?.placeOrder(password)
                    } else {
                        CustomToast().showToast(mView as Activity, "您没有权限")
                    }
                }
            } else if (requestCode == 6) {
                // Request 6 repeats the request 5 checks but ends in showPwd instead of placing
                // the order, so the password is collected only after the account passes, and it
                // closes the loading view on each path that stops.
                val user = baseResponse.data as User
                if (StringUtils.isBlank(user.fparentId)) {
                    // 账号是主账号
                    if (StringUtils.isBlank(user.fpayPassword)) {
                        // 如果没有支付密码
                        mView?.closeLoadingView()
                        val dialog4 = DefaultPopupDialog(mView as Activity)
                        dialog4.setMsg("您还未设置支付密码")
                        dialog4.setBtnCancelText("取消支付")
                        dialog4.setBtnOkText("去设置")
                        dialog4.setImage(R.mipmap.certification_icon_attention)
                        dialog4.setOnCancelListener(object : OnCancelListener {
                            override fun cancel() {
                                (mView as Activity).finish()
                            }
                        })
                        dialog4.setOnConfirmListener(object : OnConfirmListener {
                            override fun confirm() {
                                val bundle = Bundle()
                                // Uses tag setPay2 and sends no status extra, unlike the request 5
                                // dialog.
                                bundle.putString("tag", "setPay2")
                                bundle.putString("phone", SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"))
                                val intent = Intent(mView as Activity, GetCodeAcitivity::class.java)
                                intent.putExtras(bundle)
                                (mView as Activity).startActivity(intent)
                            }
                        })
                        dialog4.setCancelable(false)
                        dialog4.show()
                    } else {
                        // 账号密码已经设置
                        if (user.foldAccount == 0) {
                            // 非老账号
                            if (StringUtils.isBlank(user.fcustName)) {
                                // 没有认证
                                mView?.closeLoadingView()
                                // An fcertification of 10 or 20 only shows a toast; any other
                                // value shows the certification dialog, whose confirm opens
                                // AuthenticationActivity with num 2 and finishes this screen.
                                if (user.fcertification == 10 || user.fcertification == 20) {
                                    CustomToast().showToast(mView as Activity, "您的信息正在认证中，无法下单")
                                } else {
                                    val dialog = DefaultPopupDialog(mView as Activity)
                                    dialog.setMsg("请先去认证")
                                    dialog.setBtnCancelText("取消")
                                    dialog.setBtnOkText("去认证")
                                    dialog.setImage(R.mipmap.certification_icon_attention)
                                    dialog.setOnCancelListener(object : OnCancelListener {
                                        override fun cancel() {
                                            (mView as Activity).finish()
                                        }
                                    })
                                    dialog.setOnConfirmListener(object : OnConfirmListener {
                                        override fun confirm() {
                                            val bundle = Bundle()
                                            bundle.putInt("num", 2)
                                            openActivity(AuthenticationActivity::class.java, bundle)
                                            (mView as Activity).finish()
                                        }
                                    })
                                    dialog.setCancelable(false)
                                    dialog.show()
                                }

                            } else {
                                mView?.showPwd()
                            }
                        } else {
                            // 老账号
                            mView?.showPwd()
                        }
                    }
                } else {
                    // 账号是子账号
                    val ids = user.permissionIds
                    if (ids.contains(2)) {
                        mView?.setPVisible(false)
                        mView?.showPwd()
                    } else {
                        mView?.closeLoadingView()
                        CustomToast().showToast(mView as Activity, "您没有权限")
                    }
                }
            } else if (requestCode == 7) {
                // Request 7: a main account gets the recharge dialog from the view, while a
                // sub-account only gets a message dialog with a single OK button.
                mView?.closeLoadingView()
                val user = baseResponse.data as User
                if (StringUtils.isBlank(user.fparentId)) {
                    //账号是主账号
                    mView?.showRechargeDialog()
                } else {
                    //账号是子账号
                    val dialog = DefaultPopupDialog(mView as Activity)
                    dialog.setMsg("余额不足，请让主账号前去充值哦!")
                    dialog.setBtnCancelVisibility(false)
                    dialog.setBtnOkText("确定")
                    dialog.setImage(R.mipmap.certification_icon_attention)
                    dialog.setOnConfirmListener(object : OnConfirmListener {
                        // Confirm has an empty body, so pressing OK leaves the screen as it is.
                        override fun confirm() {
                        }
                    })
                    dialog.setCancelable(false)
                    dialog.show()
                }
            } else if (requestCode == 8) {
                val jsonObject = baseResponse.data as JsonObject
                // Requests 8 and 9 pass the fresh value to the view's compare methods instead of
                // the set methods used by requests 1 and 2.
                mView?.compareIntegral(jsonObject["fintegral"].asDouble)
            } else if (requestCode == 9) {
                val jsonObject = baseResponse.data as JsonObject
                mView?.compareBalance(jsonObject["fbalance"].asString)
            }
        }

    }

    /**
     * Order id from the place-order reply; queryOrder reads it again on each delayed retry.
     */
    private var order = ""
    /**
     * Pay password captured by getUserAuthMsgClick for use in the request 5 branch.
     */
    private var password = ""
    /**
     * Handler tied to the thread that creates the presenter; a message with what 0 triggers the
     * next status query for order.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                queryOrder(order)
            }

        }
    }
    /**
     * Remaining status polls; it is decremented on each pending reply and never reset here.
     */
    private var count = 10
    /**
     * Handles place-order (1) and order-status (2) replies, both sent with this listener, so its
     * request codes are separate from mListener's.
     */
    private var mListener2 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>, requestCode: Int) {
            if (mView == null) return
            if (requestCode == 1) {
                val jsonObject = baseResponse.data as JsonObject
                // The order id is saved so the handler can query it again, and the first status
                // query starts at once.
                order = jsonObject["orderId"].asString
                queryOrder(order)
            } else if (requestCode == 2) {
                val jsonObject = baseResponse.data as JsonObject
                val status = jsonObject["status"].asInt
                // A status of 0 counts as still pending and any other value as paid. Starting from
                // count 10, the first pending reply leaves 9 and schedules a retry after 1000 ms;
                // the tenth pending reply brings it to 0 and shows the failure dialog, so there
                // are at most ten queries with nine one-second gaps.
                if (status == 0) {
                    count--
                    if (count == 0) {
                        mView?.closeLoadingView()
                        val dialog = DefaultPopupDialog(mView as Activity)
                        dialog.setMsg("支付失败")
                        dialog.setBtnCancelText("取消")
                        dialog.setBtnOkText("查看订单列表")
                        dialog.setImage(R.mipmap.certification_icon_attention)
                        dialog.setOnCancelListener(object : OnCancelListener {
                            override fun cancel() {
                                (mView as Activity).finish()
                            }
                        })
                        dialog.setOnConfirmListener(object : OnConfirmListener {
                            override fun confirm() {
                                val bundle = Bundle()
                                bundle.putString("state", "订单")
                                val intent = Intent(mView as Activity, IntegralMainActivity::class.java)
                                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                                // IntegralMainActivity in the task and brings it forward, with
                                // state set to 订单.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                intent.putExtras(bundle)
                                (mView as Activity).startActivity(intent)
                                (mView as Activity).finish()
                            }
                        })
                        dialog.setCancelable(false)
                        dialog.show()
                    } else {
                        // Message what 0 is the only value the handler acts on.
                        val msg = Message()
                        msg.what = 0
                        handler.sendMessageDelayed(msg, 1000)
                    }
                } else {
                    mView?.closeLoadingView()
                    mView?.paySuccess()
                }
            }
        }

        // Error replies: a place-order failure with code 610003 opens the product-down screen and
        // finishes this one, and other failures only show the server message.
        override fun err(baseResponse: BaseResponse<*>, requestCode: Int) {
            if (mView == null) return
            if (requestCode == 1) {
                if (baseResponse.code == 610003) {
                    val bundle = Bundle()
                    openActivity(IntegralProductDownActivity::class.java,bundle)
                    (mView as Activity).finish()
                }else if (baseResponse.data != null) {
                    CustomToast().showToast(mView as Activity, baseResponse.msg)
                } else {
                    CustomToast().showToast(mView as Activity, baseResponse.msg)
                }
            } else if (requestCode == 2) {
                // A failed status query closes the loading view and sends no new message, which
                // ends the polling.
                mView?.closeLoadingView()
                CustomToast().showToast(mView as Activity, baseResponse.msg)
            }
        }
    }

    /**
     * The list reply goes to mListener's requestCode 3 branch, which picks the entry marked
     * fdefault 1.
     */
    override fun getIntegralAddressList() {
        RetrofitAPIManager.getInstance().loadIntegralUserAddress(ProgressSubscriber(mListener, mView as Activity, 1, 3))
    }

    /**
     * All arguments go straight to the API; the reply reaches mListener2 with code 1, which starts
     * the status polling.
     */
    override fun integralPlaceOrder(payPassword: String, amount: Long, goodId: String, goodName: String, goodType: String, goodTypeName: String, goodPrice: Double, payType: Int, integral: Long, balance: Double, shipType: Int, specName: String, specValue: String, consignee: String?, contactWay: String?, addressDetail: String?, codeProvince: String?, addressRemark: String?, addressId: String?, url: String, status: Int) {
        RetrofitAPIManager.getInstance().integralPlaceOrder(ProgressSubscriber(mListener2, mView as Activity, 1, 1), payPassword
                , amount, goodId, goodName, goodType, goodTypeName, goodPrice, payType, integral, balance, shipType, specName, specValue, consignee, contactWay, addressDetail, codeProvince, addressRemark, addressId, url, status)
    }

    /**
     * Handles the single-address lookup from loadAddress and always passes the first list entry,
     * without checking fdefault.
     */
    var mListener3: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            if (mView != null) {
                val list = baseResponse?.data as MutableList<AddressBean>

                mView?.setDefaultAddress(list[0])
            }
        }
    }

    override fun loadAddress(addressId: String) {
        RetrofitAPIManager.getInstance().loadUserOneAddress(ProgressSubscriber(mListener3, mView as Activity, 0, 1), addressId)
    }

    /**
     * Balance reply goes to requestCode 2, which calls setAvaliableBalance.
     */
    override fun getBalance() {
        RetrofitAPIManager.getInstance().getIntegralBalance(ProgressSubscriber(mListener, mView as Activity, 1, 2))
    }

    /**
     * The cast requires the view to implement IntegralMallConfirmOrderACView; every later request
     * also needs it to be an Activity.
     */
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralMallConfirmOrderACView
    }

    override fun detachView() {
        // Drops any pending retry so no status query is sent after the screen leaves.
        handler.removeMessages(0)
        mView = null
    }

    /**
     * The password must be stored before the request, because the request 5 reply places the order
     * with it.
     */
    override fun getUserAuthMsgClick(s: String) {
        password = s
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(
                mListener, mView as Activity, 1, 5))
    }

    /**
     * Same user-detail request as getUserAuthMsgClick but tagged 6, leading to showPwd rather than
     * an immediate order.
     */
    override fun getUserAuthMsgClick2() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(
                mListener, mView as Activity, 0, 6))
    }

     /**
      * Tagged 7, so the reply chooses between the recharge dialog and the sub-account message.
      */
     override fun getUserAuthMsgClick3() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(
                mListener, mView as Activity, 0, 7))
    }

    /**
     * Points reply goes to requestCode 8, which compares instead of displaying.
     */
    fun getIntegral2() {
        RetrofitAPIManager.getInstance().getIntegral(ProgressSubscriber(mListener, mView as Activity, 1, 8))
    }

    fun getBalance2() {
        // The loading view shown here is left to the view; the requestCode 9 branch only calls
        // compareBalance.
        mView?.showLoadingView()
        RetrofitAPIManager.getInstance().getIntegralBalance(ProgressSubscriber(mListener, mView as Activity, 0, 9))
    }

    /**
     * Reply goes to requestCode 1, which sets the available points.
     */
    override fun getIntegral() {
        RetrofitAPIManager.getInstance().getIntegral(ProgressSubscriber(mListener, mView as Activity, 1, 1))
    }

    /**
     * Called for the first status check and for each handler retry; each call shows the loading
     * view again before asking the server.
     */
    fun queryOrder(orderId: String) {
        mView?.showLoadingView()
        RetrofitAPIManager.getInstance().queryOrder(ProgressSubscriber(mListener2, mView as Activity, 0, 2), orderId)
    }

    /**
     * Starts the target screen from the attached view with the given extras; callers that want to
     * leave the screen call finish themselves.
     */
    fun openActivity(goToClass: Class<*>, bundle: Bundle) {
        val intent = Intent(mView as Activity, goToClass)
        intent.putExtras(bundle)
        (mView as Activity).startActivity(intent)
    }
}
