/*
 * Sends order-list requests through RetrofitAPIManager and passes the parsed rows back to the
 * attached view. Each request wraps the shared httpBackListener in a ProgressSubscriber tagged
 * with request code 1 or 2. onNext switches on that code, decodes the first element of the
 * response array as MyOrderBean or ChildOrderModel rows, and calls refreshList or refreshList2.
 * attachView must run before any request, because each request casts mView to a Fragment or an
 * Activity.
 */
package com.example.djkg.order.fragment

import android.app.Activity
import android.support.v4.app.Fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class OrderSubFrgPresenterImpl : BaseContract.OrderSubFrgPresenter
{
    private var mView: BaseContract.OrderSubFrgView? = null

    override fun attachView(view: BaseView)
    {
        // The cast throws if the view does not implement OrderSubFrgView.
        mView = view as BaseContract.OrderSubFrgView
    }

    override fun detachView()
    {
        mView = null
    }

    /**
     * 订单列表接口
     */
    override fun getOrderList(orderStatus: String, pageNum: Int, pageSize: Int)
    {
        // Request code 1 sends the reply to refreshList, and the view must be a Fragment for this
        // cast to succeed.
        RetrofitAPIManager.getInstance().getOrder(ProgressSubscriber(httpBackListener, (mView as Fragment)
                .activity, 0, 1), orderStatus, pageNum, pageSize)
    }

    /**
     * 订单列表接口
     */
    override fun getOrderList2(orderStatus: String, searchStr: String, pageNum: Int, pageSize: Int)
    {
        // Request code 2 sends the reply to refreshList2; the five trailing dimension filters go
        // out as empty strings.
        RetrofitAPIManager.getInstance().getOrderChild(ProgressSubscriber(httpBackListener, (mView as Fragment)
                .activity, 0, 2), searchStr, orderStatus, pageNum, pageSize, "", "", "",
                "","" )
    }

    /**
     * 订单列表接口
     */
    override fun getOrderList2ForActivity(orderStatus: String, searchStr: String, pageNum: Int, pageSize: Int,
                                          boxlength: String, boxwidth: String, boxheight: String,
                                          materiallength:String, materialwidth:String)
    {
        // This is the same child-order request for an Activity host, with the box and material
        // dimensions passed through as filters.
        RetrofitAPIManager.getInstance().getOrderChild(ProgressSubscriber(httpBackListener, (mView as Activity)
                , 1, 2), searchStr, orderStatus, pageNum, pageSize, boxlength, boxwidth, boxheight,
                materiallength,materialwidth )
    }

    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1
    {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int)
        {
            when (requestCode)
            {
                1 ->
                {
                    var ja = baseResponse?.data as JsonArray
                    // The anonymous TypeToken keeps the generic List<MyOrderBean> type for Gson.
                    val type1: Type = object : TypeToken<List<MyOrderBean>>()
                    {

                    }.type
                    try
                    {
                        mView?.closeLoading()
                        // The rows sit in the first element of data, so data = [[{..},{..}]]
                        // yields two orders.
                        mView?.refreshList(Gson().fromJson(ja[0], type1))
                    } catch (e: Exception)
                    {
                        e.printStackTrace()
                        // If the array is empty (ja[0] throws) or parsing fails, the view still
                        // gets an empty list.
                        mView?.refreshList(Gson().fromJson(JsonArray(), type1))
                    }
                }
                2 ->
                {
                    var ja = baseResponse?.data as JsonArray
                    val type1: Type = object : TypeToken<List<ChildOrderModel>>()
                    {

                    }.type
                    try
                    {
                        mView?.closeLoading()
                        mView?.refreshList2(Gson().fromJson(ja[0], type1))
                    } catch (e: Exception)
                    {
                        e.printStackTrace()
                        mView?.refreshList2(Gson().fromJson(JsonArray(), type1))
                    }
                }
            }
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int)
        {
            try
            {
                mView?.closeLoading()
                // A null response makes !! throw; the catch absorbs it after closeLoading has
                // already run.
                mView?.showCustomToast(baseResponse!!.msg)
            } catch (e: Exception)
            {
                e.printStackTrace()
            }

        }
    }
}
