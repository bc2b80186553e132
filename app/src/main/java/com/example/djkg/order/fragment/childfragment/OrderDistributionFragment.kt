/*
 * Shows a paged order list, fetching pages through mPresenter.getOrderList2 with the fixed first
 * argument "3". initEventAndData binds the adapter over orderChildData, registers this fragment as
 * the list listener, and then calls lazyLoad. lazyLoad, onRefresh and onLoadMore each set pageNum
 * and isRefresh before they send a request. refreshList2 receives the rows, and closeLoading stops
 * the list's refresh and load-more indicators.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View

import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter2
import com.example.djkg.widget.xlistview.XListView

class OrderDistributionFragment: LazyFragment(), XListView.IXListViewListener {
    override fun refresh() {
    }

    private var isPrepared = false
    var isRefresh = false
    override fun lazyLoad() {
        // Nothing is fetched until the view is visible and initEventAndData has set isPrepared.
        // Clearing isViewVisible afterwards stops a repeat call from reloading page 1 until that
        // flag is set again.
        if (!isViewVisible || !isPrepared){
            return
        }
        isViewVisible = false
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("3","",pageNum,pageSize)
    }
    override fun refreshList(mutableList: MutableList<MyOrderBean>) {
        if(isRefresh){
            orderData.clear()
            isRefresh = false
            orderData.addAll(mutableList)
            adapter = OrderListAdapter2(activity, orderChildData,"")
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            orderData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        if (orderData.size<=0){
            orderList?.visibility = View.GONE
        }
    }

    override fun refreshList2(mutableList: MutableList<ChildOrderModel>) {
        // isRefresh chooses replace or append. After lazyLoad or onRefresh, the first result
        // clears the rows, rebuilds the adapter and scrolls to the top. After onLoadMore, the new
        // rows are appended and the adapter is only notified.
        if(isRefresh){
            orderChildData.clear()
            isRefresh = false
            orderChildData.addAll(mutableList)
            adapter = OrderListAdapter2(activity, orderChildData,"")
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            orderChildData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        // An empty result hides the list, and any rows show it again.
        if (orderChildData.size<=0){
            orderList?.visibility = View.GONE
        }else{
            orderList?.visibility = View.VISIBLE
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_all
    }
    var orderList: XListView? = null
    var adapter: OrderListAdapter2? = null
    override fun initEventAndData() {
        isPrepared = true
        orderList = rootView?.findViewById<XListView>(R.id.fo_lv_order)
        adapter = OrderListAdapter2(activity, orderChildData,"")
        orderList?.adapter = adapter
        orderList?.setXListViewListener(this)
        lazyLoad()
    }


    override fun onRefresh() {
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("3","",pageNum,pageSize)
    }

    override fun onLoadMore() {
        // pageNum advances before the request, so the first load-more asks for page 2 of size 10.
        // isRefresh stays false, so the result is appended.
        pageNum ++
        mPresenter?.getOrderList2("3","",pageNum,pageSize)
    }

    override fun closeLoading() {
        orderList?.stopRefresh()
        orderList?.stopLoadMore()
        dismissProgressDialog()
    }
    var orderData = mutableListOf<MyOrderBean>()
    var orderChildData = mutableListOf<ChildOrderModel>()

    var pageNum = 1
    var pageSize = 10


}
