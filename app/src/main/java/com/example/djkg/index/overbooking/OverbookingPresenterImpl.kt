/*
 * Sends the order-entry screen's requests and routes each reply back to the attached view. Each
 * request method wraps the shared httpBackListener in a ProgressSubscriber tagged with a request
 * code and passes it to RetrofitAPIManager. The listener then branches on that code. Adding to the
 * cart and editing a cart item both first convert the ChildOrderModel into an OrderBean through
 * getSOrder. attachView must run before any request, because every request casts mView to
 * Activity.
 */
package com.example.djkg.index.overbooking

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.OrderBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.main.MainActivity
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.google.gson.JsonArray

class OverbookingPresenterImpl : BaseContract.OverbookingAcPresenter {

    var mView: BaseContract.OverbookingAcView? = null
    /**
     * Set by saveDeviceParams and read when its code 3 reply arrives; true skips the success
     * toast, so the device panel closes without one.
     */
    var isFirst = false

    // Request codes: 1 add to cart, 2 load device params, 3 save device params, 5 set burrs, 6 modify cart, 10086 load burrs
    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            // Both guards drop the reply with no toast or dialog: one covers a detached view, the
            // other a null body.
            if (mView == null) return
            if (baseResponse == null) {
                return
            }
            when (requestCode) {
                1 -> {
                    // Cancel stays on this screen through orderAgain; confirm opens MainActivity
                    // with the extra goTo=1.
                    mView?.showDialog(R.mipmap.signin_icon_success, "您的订单已成功加入购物车", "继续下单", "返回列表", object : OnCancelListener {
                        override fun cancel() {
                            mView?.orderAgain()
                        }
                    }, object : OnConfirmListener {
                        override fun confirm() {
                            // The attached view must be an Activity: this and the other `mView as
                            // Activity` or `as Context` casts throw if it is not, or if they run
                            // after detachView has cleared it; onNext returns early then.
                            val intent = Intent(mView as Context, MainActivity::class.java)
                            intent.putExtra("goTo", 1)
                            (mView as Activity).startActivity(intent)
                        }
                    })
                }
                2 -> {
                    // data is cast to JsonArray without a check, so a null payload or one of
                    // another type throws here; the same holds for the 10086 branch.
                    mView?.setDeviceParams(baseResponse.data as JsonArray)
                }
                3 -> {
                    if (!isFirst) {
                        mView?.showCustomToast("设置成功！！")
                    }
                    mView?.closeDeviceParams()
                }
                6 -> {
                    // After the toast, result code 10010 goes to the activity that started this
                    // one for a result, and this screen closes.
                    mView?.showCustomToast("保存成功")
                    (mView as Activity).setResult(10010)
                    (mView as Activity).finish()
                }
                10086 -> mView?.setHBurrs(baseResponse.data as JsonArray)
            }
        }

        // Unlike onNext, err has no early return for a detached view; its ?. calls then do
        // nothing. Codes without their own branch toast the server message, and only when the
        // response is non-null.
        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                // A failed device-params load passes null to setDeviceParams instead of showing
                // the message.
                2 -> mView?.setDeviceParams(null)
                // A failed burr load shows a dialog with only a confirm button, and confirming
                // finishes the activity.
                10086 -> mView?.showDialog("没有获取到毛边接舌，请手动确认或刷新", "", "确定", null, object : OnConfirmListener {
                    override fun confirm() {
                        (mView as Activity).finish()
                    }
                })
                else -> baseResponse?.let { mView?.showCustomToast(it.msg) }
            }
        }
    }

    override fun saveDeviceParams(fminlength: String, fmaxlength: String, fminwidth: String, fmaxwidth: String, first: Boolean) {
        // Stored before the request so that the code 3 reply reads the value for this save.
        this.isFirst = first
        RetrofitAPIManager.getInstance().setDeviceParams(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 3), fminlength, fmaxlength, fminwidth, fmaxwidth)
    }

    override fun loadBurrs(flayer: String) {
        // The last ProgressSubscriber argument matches the code httpBackListener branches on; here
        // 10086 sends a successful reply to setHBurrs.
        RetrofitAPIManager.getInstance().loadBurrs(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 10086), flayer)
    }

    override fun setBurrs(fboxmodel: String, flayer: String, fhformula: String, fvformula: String) {
        RetrofitAPIManager.getInstance().setBurrs(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 5), fboxmodel, flayer, fhformula, fvformula)
    }

    override fun loadDeviceParams() {
        RetrofitAPIManager.getInstance().loadDeviceParams(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 2))
    }

    override fun saveShopCart(order: ChildOrderModel) {
        // The add and edit calls send the same OrderBean. Only the API method and request code
        // differ, and the code picks the reply: the continue-or-return dialog for 1, or finish
        // with a result for 6.
        RetrofitAPIManager.getInstance().saveShopCart(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 1), getSOrder(order))
    }


    override fun modifyShopCart(order: ChildOrderModel) {
        RetrofitAPIManager.getInstance().modifyShopCart(ProgressSubscriber(httpBackListener, (mView as Activity), 1, 6), getSOrder(order))
    }


    /**
     * Copies each ChildOrderModel field into the OrderBean the cart API takes, under camel-case
     * names. The formula, status and flute type values are turned into strings with toString.
     */
    fun getSOrder(order: ChildOrderModel): OrderBean {
        val sOrder = OrderBean()
        sOrder.fid = order.fid
        sOrder.fpuserId = order.fpuserid
        sOrder.fgroupGoodId = order.fgroupgoodid
        sOrder.fmarketingPlanId = order.fmarktingplanid
        sOrder.flayer = order.flayer
        sOrder.fgroupGoodName = order.fgroupgoodname
        sOrder.fboxModel = order.fboxmodel
        sOrder.fstaveType = order.fstavetype
        sOrder.fseries = order.fseries
        sOrder.fboxLength = order.fboxlength
        sOrder.fboxWidth = order.fboxwidth
        sOrder.fboxHeight = order.fboxheight
        sOrder.fmaterialLength = order.fmateriallength
        sOrder.fmaterialWidth = order.fmaterialwidth
        sOrder.fmaterialLengthPlus = order.fmateriallengthplus
        sOrder.fmaterialWidthPlus = order.fmaterialwidthplus
        sOrder.fhLine = order.fhline
        sOrder.fvLine = order.fvline
        sOrder.famount = order.famount
        sOrder.famountPiece = order.famountpiece
        sOrder.fproductArea = order.fproductarea
        sOrder.famountPrice = order.famountprice
        sOrder.foriginalPrice = order.foriginalprice
        sOrder.funitPrice = order.funitprice
        sOrder.fgroupPrice = order.fgrouprice
        sOrder.fhFormula = order.fhformula.toString()
        sOrder.fvFormula = order.fvformula.toString()
        sOrder.forderType = order.fordertype
        sOrder.status = order.fstatus.toString()
        sOrder.fmanufacturer = order.fmanufacturer
        sOrder.fmateriafId = order.fmateriafid
        sOrder.fmaterialName = order.fmaterialname
        sOrder.ffluteType = order.fflutetype.toString()
        sOrder.fintegral = order.fintegral
        // Takes the signed-in user's key area from the "user" preferences, parsed with toInt,
        // which needs mView to be a Context. The order's own fkeyarea goes to fmanufacturerKeyArea
        // further down.
        sOrder.fkeyArea = SharedPreferencesManager.getInstance().getData(mView as Context, "user", "keyarea").toInt()
        sOrder.fsmallPrice = order.fsmallprice
        sOrder.fgiveIntegral = order.fgiveintegral
        sOrder.fpayments = order.fpaymentsl1
        sOrder.fnormalArea = order.fnormalarea
        sOrder.fminArea = order.fminarea
        sOrder.flogistics = order.flogistics
        sOrder.fmaxOrderLength = order.fmaxorderlength
        sOrder.fminOrderLength = order.fminorderlength
        sOrder.fmaxOrderWidth = order.fmaxorderwidth
        sOrder.fminOrderWidth = order.fminorderwidth
        sOrder.fgroupAreaId = order.fgroupareaid
        sOrder.fdeliveryDay = order.fdeliveryday
        sOrder.fdeliveryTime = order.fdeliverytime
        sOrder.fmanufacturerKeyArea = order.fkeyarea

        sOrder.fstartFigureUrl = order.fstartFigureUrl
        // A null ladderPrices becomes an empty list, so the bean never holds null there.
        sOrder.ladderPrices = order.ladderPrices ?: arrayListOf()

        return sOrder
    }

    /**
     * Sends no request; it only shows a toast.
     */
    override fun saveOrder(order: ChildOrderModel) {
        mView?.showCustomToast("下单")
    }

    override fun attachView(view: BaseView) {
        // The cast throws ClassCastException if the view is not an OverbookingAcView.
        mView = view as BaseContract.OverbookingAcView
    }

    override fun detachView() {
        // After this, `?.` calls do nothing and onNext drops late responses; a new request would
        // still throw on its cast.
        mView = null
    }
}
