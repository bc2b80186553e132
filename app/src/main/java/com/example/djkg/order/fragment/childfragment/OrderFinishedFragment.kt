/*
 * Shows a paged order list, fetching pages through mPresenter.getOrderList2 with the fixed first
 * argument "5". initEventAndData binds the adapter over orderChildData, registers the listener,
 * and calls lazyLoad. lazyLoad, onRefresh and onLoadMore set pageNum and isRefresh before each
 * request. refreshList2 takes the rows that come back, and closeLoading stops the refresh and
 * load-more indicators and dismisses the progress dialog.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View

import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter2
import com.example.djkg.widget.xlistview.XListView

class OrderFinishedFragment: LazyFragment(), XListView.IXListViewListener {
    override fun refresh() {
    }

    private var isPrepared = false
    var isRefresh = false
    override fun lazyLoad() {
        // lazyLoad runs only when the view is visible and initEventAndData has already run.
        // Resetting isViewVisible keeps later calls from fetching page 1 again.
        if (!isViewVisible || !isPrepared){
            return
        }
        isViewVisible = false
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("5","",pageNum,pageSize)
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
        // When isRefresh is true, the old rows are dropped and a new adapter is set at position 0.
        // Otherwise the rows are appended and the existing adapter is notified.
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
        // The list is hidden while it has no rows and shown again once any arrive.
        if (orderChildData.size<=0){
            orderList?.visibility = View.GONE
        }else{
            orderList?.visibility = View.VISIBLE
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_all
    }
    var orderList:XListView? = null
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
        mPresenter?.getOrderList2("5","",pageNum,pageSize)
    }

    override fun onLoadMore() {
        // The page number is incremented first, so each load-more asks for the next page of 10 and
        // appends it.
        pageNum ++
        mPresenter?.getOrderList2("5","",pageNum,pageSize)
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
