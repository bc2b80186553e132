package com.example.djkg.index.productdetail

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.bean.User
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.google.gson.JsonObject

/**
 * Serves the group-buy product detail screen. Request codes: 1 product detail, 2 product check,
 * 3 sub-account permissions, 4 cart count, 5 certification state.
 */
class GroupProductDetailPresenterImpl : BaseContract.GroupProductDetailACPresenter {

    var mView: BaseContract.GroupProductDetailACView? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.GroupProductDetailACView
    }

    override fun detachView() {
        mView = null
    }

    override fun getProduct(proID: String) {
        RetrofitAPIManager.getInstance().loadGoodDetail(ProgressSubscriber(httpBackListener, mView as Activity, 1, 1), proID)
    }

    override fun checkProduct(id: String?, changeId: String?) {
        RetrofitAPIManager.getInstance().checkProduct(ProgressSubscriber(httpBackListener, mView as Activity, 1, 2), id, changeId)
    }

    override fun checkChildPression() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(httpBackListener, mView as Activity, 1, 3))
    }

    override fun getShopCartCount() {
        RetrofitAPIManager.getInstance().getShopCartCount(ProgressSubscriber(httpBackListener, mView as Activity, 1, 4))
    }

    override fun checkCert() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(httpBackListener, mView as Activity, 1, 5))
    }

    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                // A product that no longer comes back is treated as taken off the shelf.
                1 -> {
                    val product = baseResponse?.data as GroupGoodBean?
                    if (product == null) mView?.noProduct() else mView?.putProduct(product)
                }
                // The check answers with a text: a marketing change with the new price after "&",
                // the end of the marketing plan, or anything else to go on ordering.
                2 -> mView?.checkProductResult(baseResponse?.data as String? ?: "")
                3 -> mView?.checkChildPression(baseResponse?.data as User)
                4 -> mView?.setShopCartCount((baseResponse?.data as JsonObject).get("count").asInt)
                5 -> mView?.checkCertResult(baseResponse?.data as User)
            }
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> mView?.noProduct()
                else -> baseResponse?.let { mView?.showCustomToast(it.msg) }
            }
        }
    }
}
