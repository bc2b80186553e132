/*
 * Runs the order detail actions (confirming receipt, checking stock for a group product and
 * loading its detail) and reports the results to an attached view. Each call sends a request with
 * its own code (1 receipt, 2 check, 3 detail) through one shared listener, which picks the view
 * callback by that code. Failures show a toast. attachView must be called with a view that is also
 * an Activity before any request.
 */
package com.example.djkg.order.fragment

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1

class OrderDetailPresenterImpl : BaseContract.OrderDetailACPresenter {

    private var mView: BaseContract.OrderDetailACView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.OrderDetailACView
    }

    override fun detachView() {
        mView = null
    }

    override fun delivOrder(fchildorderid: String) {
        RetrofitAPIManager.getInstance()
            .delivOrder(ProgressSubscriber(mListener, mView as Activity, 1,1),fchildorderid)
    }
    override fun checkOrder(fgroupgoodid: String, fmarktingplanid: String) {
        RetrofitAPIManager.getInstance()
            .checkProduct(ProgressSubscriber(mListener, mView as Activity, 1,2),fgroupgoodid, fmarktingplanid)
    }

    override fun loadGoodDetail(order: ChildOrderModel) {
        RetrofitAPIManager.getInstance()
            .loadGoodDetail(ProgressSubscriber(mListener, mView as Activity, 1,3),order.fgroupgoodid)
    }

    private val mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1->{
                    // Code 1 on success shows a toast, then tells the view the order was received.
                    mView?.showCustomToast("签收成功")
                    mView?.delivOrder()
                }
                2->{
                    // Code 2 expects a String payload, no text counting as empty; any other type
                    // makes the cast throw.
                    mView?.toOverBook(baseResponse?.data as String? ?: "")
                }
                3->{
                  // Throws if data is null or not a GroupGoodBean, since the cast is non-null.
                  mView?.doOverBook(baseResponse?.data as GroupGoodBean)
                }
                else -> {
                }
            }
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                2->{
                    // A failed stock check always shows a fixed sold-out message and ignores the
                    // server msg.
                    mView?.showCustomToast("产品已抢光")
                }
                else -> {
                    // Shows a generic message if the response or its msg is null.
                    mView?.showCustomToast(baseResponse?.msg ?: "网络错误")
                }
            }
        }

    }

    /**
     * Exposes the shared listener, so responses handed to it go through the same code routing.
     */
    fun getMListener(): SubscriberOnNextListener1 {
        return mListener
    }




}
