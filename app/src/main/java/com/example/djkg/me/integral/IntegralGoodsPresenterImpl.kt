/*
 * Runs goods searches for an integral goods list view and hands the results back to it. Both
 * request methods pass the same query arguments to goodsSearch through a ProgressSubscriber built
 * from mListener and the attached view. They differ only in the two numbers passed to that
 * subscriber. mListener then routes each response by requestCode to setList or getSearchListMore.
 * attachView must run before either request, with a view that is also an Activity.
 */
package com.example.djkg.me.integral

import android.app.Activity

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.GoodsSearchs
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class IntegralGoodsPresenterImpl : BaseContract.IntegralGoodsListFrgPresenter {


    private var mView: BaseContract.IntegralGoodsListFrgView? = null

    override fun getIntegralListMore(goodName: String, goodTypeThree: String, current: Int, defaultSort: Int,
                                     saleSort: Int, priceSort: Int, labelId: String, goodTypeOne: String) {
        RetrofitAPIManager.getInstance().goodsSearch(ProgressSubscriber(mListener, mView as Activity, 0, 1),
                goodName, goodTypeThree, current, defaultSort, saleSort, priceSort, labelId, goodTypeOne)
    }

    override fun getSearchList(goodName: String, goodTypeThree: String, current: Int, defaultSort: Int,
                               saleSort: Int, priceSort: Int, labelId: String, goodTypeOne: String) {
        RetrofitAPIManager.getInstance().goodsSearch(ProgressSubscriber(mListener, mView as Activity, 1, 0),
                goodName, goodTypeThree, current, defaultSort, saleSort, priceSort, labelId, goodTypeOne)
    }

    /**
     * Casts to the list view contract, so a view of any other type throws ClassCastException.
     */
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralGoodsListFrgView
    }

    override fun detachView() {
        mView = null
    }

    val mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {

        // requestCode 0 goes to setList and any other code to getSearchListMore, each with the
        // page content and totalSize; after detachView the response is dropped.
        override fun onNext(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            when (requestCode) {
                0 -> mView?.let {
                    it.setList((baseResponse?.data as GoodsSearchs).mallGoodsPage?.content!!, (baseResponse.data as GoodsSearchs).mallGoodsPage?.totalSize!!)
                }
                else -> mView?.let { it.getSearchListMore((baseResponse?.data as GoodsSearchs).mallGoodsPage?.content!!, (baseResponse.data as GoodsSearchs).mallGoodsPage?.totalSize!!) }
            }
        }
    }
}
