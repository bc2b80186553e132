/*
 * Group-buy screens ask this presenter for data, and it fetches the group-buy product list and the
 * shopping-cart count. Every request goes through one shared listener. A response code attached to
 * each request tells that listener which view callback to call. The view must be attached through
 * attachView before any request, because each request casts the current view to an Activity.
 */
package com.example.djkg.index.groupbuy

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class GroupPurchasePresenterImpl:BaseContract.CroupPurchaseACPresenter {

    /**
     * Null until attachView and after detachView, so responses that arrive after detaching are
     * dropped by the safe calls.
     */
    var mView:BaseContract.CroupPurchaseACView?=null
    override fun attachView(view: BaseView) {
        // Throws ClassCastException if the view does not implement the group-purchase view
        // contract.
        this.mView=view as BaseContract.CroupPurchaseACView
    }

    override fun detachView() {
        this.mView=null
    }

    override fun getShopCartCount() {
        // The last argument, 2, is the `what` code that sends the reply to the cart-count branch
        // of httpBackListener.
        RetrofitAPIManager.getInstance().getShopCartCount(ProgressSubscriber(httpBackListener, mView as Activity,1, 2))
    }

    override fun getGroupList(searchKey: String,ffluteType: String,fisLimit:Int) {
        // The last argument, 1, is the `what` code that sends the reply to the list branch, which
        // then calls refreshGroupList.
        RetrofitAPIManager.getInstance().loadGroupList(ProgressSubscriber(httpBackListener, mView as Activity,1, 1),searchKey,ffluteType,fisLimit)
    }

    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {

        // Branches on the request code given to ProgressSubscriber; any other code is ignored.
        override fun onNext(response: BaseResponse<*>?, what: Int) {
            when(what){
                1->{
                    // A null data payload skips the refresh entirely, so the view keeps its old
                    // list.
                    response?.data?.let {
                        val datas = response?.data as MutableList<GroupGoodBean>
                        mView?.refreshGroupList(datas)
                    }
                }
                2->{
                    // Expects a JSON object whose "count" member holds an integer, for example
                    // {"count":3} gives 3.
                    val `object` = response?.data as JsonObject
                    val countElement: JsonElement = `object`.get("count")
                    val count = countElement.asInt
                    mView?.setShopCartCount(count)
                }
            }
        }

        // Only cart-count failures show a toast, using an empty string when msg is null; list
        // failures (code 1) fall through with no action here.
        override fun err(response: BaseResponse<*>?, what: Int) {
            when(what){
                2->{
                    mView?.showCustomToast(response?.msg ?: "")
                }
            }
        }
    }
}
