/*
 * Presenter for the point-mall goods detail screen: it fetches goods details and the user's
 * authentication record through RetrofitAPIManager and pushes the results into the attached view.
 * Every request is wrapped in a ProgressSubscriber that reports back to the single mListener with
 * a request code, and onNext branches on that code. Code 1 fills the screen, code 2 re-checks the
 * goods and then starts the code 3 user check, and code 3 decides whether mView.order() is called.
 * Any failed request goes to err, which leaves the screen.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.finalteam.toolsfinal.StringUtils

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralGoodDetailBean
import com.example.djkg.bean.User
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.google.gson.Gson

class IntegralMallGoodDetailPreImp: BaseContract.IntegralMallGoodDetailPresenter {

    /**
     * Set only by attachView and cleared by detachView; every request method casts it to Activity,
     * so a view that is also an Activity must be attached first.
     */
    private var mView: BaseContract.IntegralMallGoodDetailACView?=null

    override fun getGoodDetail(goodId: String) {
        // The last ProgressSubscriber argument is the request code handed back to mListener; 1
        // selects the branch that fills the detail screen.
        RetrofitAPIManager.getInstance().getGoodDetail(ProgressSubscriber(mListener, mView as Activity, 1, 1), goodId)
    }

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.IntegralMallGoodDetailACView
    }

    override fun detachView() {
        this.mView = null
    }

    var mListener = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>, requestCode: Int) {
            // Responses that arrive after detachView are dropped here, so later casts of mView to
            // Activity do not run on null.
            if (mView == null) return
            if (requestCode == 1) {
                var bean = baseResponse.data as IntegralGoodDetailBean
                val goodsAttrList = bean.goodsAttrList
                // Only a non-empty attribute list is passed on, so an empty list leaves the view's
                // current attributes unchanged.
                if (goodsAttrList.size != 0) {
                    mView?.setGoodsAttrList(goodsAttrList)
                }
                val goodsMainPicList = bean.goodsMainPicList
                if (goodsMainPicList != null) {
                    mView?.setGoodsMainPicList(goodsMainPicList)
                }
                val goodsDetail = bean.goodsDetail
                if (goodsDetail != null) {

                    mView?.setShipType(goodsDetail.shipType)
                    mView?.setNum(goodsDetail.actualAmount)
                    mView?.setGoodId2(goodsDetail.goodTypeId)
                    mView?.setGoodsName(goodsDetail.goodName)
                    mView?.setGoodTypeName(goodsDetail.goodTypeName)
                    // Each min/max pair is turned into strings; for example, minProPrice 10 and
                    // maxProPrice 20 reach the view as "10" and "20".
                    mView?.setTvMoney("" + goodsDetail.minProPrice, "" + goodsDetail.maxProPrice)
                    mView?.setTvPrice("" + goodsDetail.minMarketPrice, "" + goodsDetail.maxMarketPrice)
                    mView?.setTvPoints("" + goodsDetail.minUsedIntegral, "" + goodsDetail.maxUsedIntegral)

                    val specMapList = goodsDetail.specMapList
                    if (specMapList != null) {
                        mView?.setSpecMapList(specMapList)
                    }

                    val specChache = goodsDetail.specCache
                    if (specChache != null) {
                        // specCache is re-serialised with Gson into a tree, and asJsonObject
                        // requires that tree to be a JSON object.
                        mView?.setSpecChache(Gson().toJsonTree(specChache).asJsonObject)
                    }

                    val specPriceChacheList = goodsDetail.specPriceChacheList
                    if (specPriceChacheList != null) {
                        mView?.setSpecPriceChacheList(specPriceChacheList)
                    }
                }
                val goodsDetailPicList = bean.goodsDetailPicList
                if (goodsDetailPicList != null) {
                    mView?.setGoodsDetailPicList(goodsDetailPicList)
                }
            } else if (requestCode == 2) {
                // The code 2 response body is not read; a successful detail check only chains into
                // the code 3 user check, while a failing one goes to err like code 1.
                getUserAuthMsgClick2()
            } else if (requestCode == 3) {
                val user = baseResponse.data as User
                // A blank fparentId takes the top-level account checks; otherwise the permission
                // list decides.
                if (StringUtils.isBlank(user.fparentId)) {
                    // The certification check runs only when foldAccount is 0 and fcustName is
                    // blank; for example, a user with foldAccount 0 and a non-blank fcustName goes
                    // straight to order().
                    if (user.foldAccount==0) {
                        if (StringUtils.isBlank(user.fcustName)) {

                            //没有进行实名认证，请前往去认证
                            if (user.fcertification == 10
                                    || user.fcertification == 20) {
                                // With fcertification 10 or 20 only a toast is shown and order()
                                // is not called.
                                val toast = CustomToast()
                                toast.showToast(mView as Activity, "您的信息正在认证中，无法下单")

                            } else {
                                var dialog = DefaultPopupDialog(mView as Activity)
                                dialog.setMsg("请先去认证")
                                dialog.setBtnCancelText("取消")
                                dialog.setBtnOkText("去认证")
                                dialog.setImage(R.mipmap.certification_icon_attention)
                                dialog.setOnCancelListener(object : OnCancelListener{
                                    override fun cancel() {

                                    }
                                })
                                dialog.setOnConfirmListener(object : OnConfirmListener {
                                    override fun confirm() {
                                        val bundle = Bundle()
                                        bundle.putInt("num", 2)
                                        // The bundle sends num = 2 to AuthenticationActivity
                                        // before this screen is finished.
                                        openActivity(AuthenticationActivity::class.java, bundle)
                                        (mView as Activity).finish()
                                    }
                                })
                                // Not cancelable, so the dialog can only be left through its two
                                // buttons; the cancel handler adds no action of its own.
                                dialog.setCancelable(false)
                                dialog.show()
                            }
                        } else {
                            mView?.order()
                        }
                    } else {
                        mView?.order()
                    }
                } else {
                    val permissionIds = user.getPermissionIds()
                    // order() needs permission id 2; for example, a user with parent and
                    // permissions [1, 3] only sees the no-permission toast.
                    if (permissionIds.contains(2)) {
                        mView?.order()
                    } else {
                        val toast = CustomToast()
                        toast.showToast(mView as Activity, "您没有权限")
                    }
                }
            }
        }

        override fun err(baseResponse: BaseResponse<*>, requestCode: Int) {
            if (mView == null) return
            // These two codes open IntegralProductDownActivity; every other error shows a toast
            // and returns to IntegralMainActivity.
            if (baseResponse.code == 310060 || baseResponse.code == 310061){
                val bundle = Bundle()
                openActivity(IntegralProductDownActivity::class.java, bundle)
                (mView as Activity).finish()
            } else {
                val toast = CustomToast()
                toast.showToast(mView as Activity, "商品信息错误")
                val bundle = Bundle()
                bundle.putString("state", "首页")
                val intent = Intent(mView as Activity, IntegralMainActivity::class.java)
                // CLEAR_TOP with state "首页" matches the intent built by
                // IntegralProductDownActivity.goToIndex.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtras(bundle)
                (mView as Activity).startActivity(intent)
                (mView as Activity).finish()
            }
        }

    }

    /**
     * Uses request code 2, so a successful fetch leads to getUserAuthMsgClick2 and then to the
     * code 3 ordering checks.
     */
    fun getGoodDetail2(goodId: String) {
        RetrofitAPIManager.getInstance().getGoodDetail(ProgressSubscriber(mListener, mView as Activity, 1, 2), goodId)
    }

    /**
     * Request code 3 sends the returned User to the permission and certification branch in onNext.
     */
    fun getUserAuthMsgClick2() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(mListener, mView as Activity, 1, 3))
    }

    /**
     * Starts goToClass from the attached Activity with the given extras; callers finish the
     * current screen themselves.
     */
    fun openActivity(goToClass : Class<*>, bundle: Bundle) {
        var intent = Intent(mView as Activity, goToClass)
        intent.putExtras(bundle)
        (mView as Activity).startActivity(intent)
    }


}
