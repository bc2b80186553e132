/*
 * Shows a paged order list fetched through mPresenter.getOrderList with the fixed first argument
 * "1", backed by orderData and an OrderListAdapter built with this fragment. initEventAndData
 * binds the adapter and listener, then calls lazyLoad. lazyLoad, refresh, onRefresh and onLoadMore
 * set pageNum and isRefresh before each request. refreshList receives the rows, and closeLoading
 * stops the list indicators and dismisses the progress dialog.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View

import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter
import com.example.djkg.widget.xlistview.XListView

class OrderNoPayFragment: LazyFragment(), XListView.IXListViewListener {
    override fun refresh() {
        // This is the same page-1 reload as onRefresh, but it also shows a progress dialog, which
        // closeLoading later dismisses.
        isRefresh = true
        pageNum = 1
        showProgressDialog()
        mPresenter?.getOrderList("1",pageNum,pageSize)
    }

    private var isPrepared = false
    var isRefresh = false
    override fun lazyLoad() {
        // Loading waits until the view is visible and initEventAndData has marked the fragment
        // prepared. Clearing isViewVisible prevents a second page-1 fetch.
        if (!isViewVisible || !isPrepared){
            return
        }
        isViewVisible = false
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList("1",pageNum,pageSize)
    }
    override fun refreshList(mutableList: MutableList<MyOrderBean>) {
        // A reload, flagged by isRefresh, replaces orderData, rebinds a new adapter and scrolls to
        // the top. A load-more appends the rows and notifies the current adapter instead.
        if(isRefresh){
            orderData.clear()
            isRefresh = false
            orderData.addAll(mutableList)
            adapter = OrderListAdapter(this, orderData)
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            orderData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        // An empty result hides the list, and any rows make it visible.
        if (orderData.size<=0){
            orderList?.visibility = View.GONE
        }else{
            orderList?.visibility = View.VISIBLE
        }
    }

    override fun refreshList2(mutableList: MutableList<ChildOrderModel>) {
        if(isRefresh){
            orderChildData.clear()
            isRefresh = false
            orderChildData.addAll(mutableList)
            adapter = OrderListAdapter(this, orderData)
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            orderChildData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        if (orderChildData.size<=0){
            orderList?.visibility = View.GONE
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_all
    }
    var orderList: XListView? = null
    var adapter: OrderListAdapter? = null
    override fun initEventAndData() {
        isPrepared = true
        orderList = rootView?.findViewById<XListView>(R.id.fo_lv_order)
        adapter = OrderListAdapter(this, orderData)
        orderList?.adapter = adapter
        orderList?.setXListViewListener(this)
        lazyLoad()
    }


    override fun onRefresh() {
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList("1",pageNum,pageSize)
    }

    override fun onLoadMore() {
        // pageNum is incremented before the request, so the first load-more fetches page 2 of size
        // 10.
        pageNum ++
        mPresenter?.getOrderList("1",pageNum,pageSize)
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
