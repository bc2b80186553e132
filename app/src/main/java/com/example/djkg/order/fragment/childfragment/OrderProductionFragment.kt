/*
 * Shows one tab of orders as a list the user can pull down to refresh and scroll up to load more.
 * lazyLoad, onRefresh and onLoadMore ask mPresenter for a page through getOrderList2. The
 * presenter answers through refreshList2 (or refreshList), which either replaces the rows the
 * adapter holds or appends to them. The isRefresh flag is set before a reload and cleared by the
 * reply, and it decides which of the two happens. pageNum tracks the page, and closeLoading stops
 * the list's spinners.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View
import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter2
import com.example.djkg.widget.xlistview.XListView

/**
 * 我的订单的一个子fragment
 */
class OrderProductionFragment : LazyFragment(), XListView.IXListViewListener {
    var adapter: OrderListAdapter2? = null
    /**
     * Set in initEventAndData once the views exist. Until then lazyLoad does nothing.
     */
    private var isPrepared: Boolean = false
    var orderList : XListView ?= null
    var isRefresh:Boolean = false//是否刷新
    var orderData: MutableList<MyOrderBean> = ArrayList()
    /**
     * This same list object is handed to every OrderListAdapter2 built here, so appending to it
     * and calling notifyDataSetChanged is enough to show a new page.
     */
    var orderChildData: MutableList<ChildOrderModel> = ArrayList()
    /**
     * The page index sent to the presenter starts at 1. A refresh resets it to 1, and each
     * load-more adds one.
     */
    var pageNum: Int = 1
    var pageSize: Int = 10

    override fun refresh() {}
    override fun lazyLoad() {
        if (!isViewVisible || !isPrepared) {
            return
        }
        // Clearing the visibility flag makes later lazyLoad calls return early until the flag is
        // set again, so each time it is set the first page is fetched only once.
        isViewVisible = false

        // Marks the coming reply as a full reload rather than an appended page.
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("2","",pageNum,pageSize)
    }

    override fun refreshList(mutableList: MutableList<MyOrderBean>) {
        if (isRefresh) {//刷新
            orderData.clear()
            isRefresh = false
            orderData.addAll(mutableList)
            adapter = OrderListAdapter2(activity!!,orderChildData,"")
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            orderData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        if(orderData.size<=0){
            orderList?.visibility = View.GONE
        }
    }


    override fun refreshList2(mutableList: MutableList<ChildOrderModel>) {
        if (isRefresh) {//刷新
            // On a refresh the old rows are dropped, a new adapter is bound and the list scrolls
            // to the top. The flag is then cleared, so the next reply, from load-more, appends.
            orderChildData.clear()
            isRefresh = false
            orderChildData.addAll(mutableList)
            adapter = OrderListAdapter2(activity!!,orderChildData,"")
            orderList?.adapter = adapter
            orderList?.setSelection(0)
        }else{
            // For load-more the rows are appended. For example, after pages 1 and 2 with pageSize
            // 10 the list holds up to 20 rows.
            orderChildData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        // Hides the list while it holds no rows and shows it again once a reply brings some.
        if(orderChildData.size<=0){
            orderList?.visibility = View.GONE
        }else{
            orderList?.visibility = View.VISIBLE
        }

    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_all
    }

    override fun initEventAndData() {
        // Marked ready before the lazyLoad call below, because its guard needs this flag.
        isPrepared  = true
        orderList = rootView?.findViewById(R.id.fo_lv_order)
        adapter = OrderListAdapter2(activity!!, orderChildData, "")
        orderList?.adapter = adapter
        orderList?.setXListViewListener(this)
        lazyLoad()
    }

    override fun onRefresh() {
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("2","",pageNum,pageSize)
    }

    override fun onLoadMore() {
        // Moves to the next page before asking for it: for example, 1 becomes 2 and page 2 of size
        // 10 is requested. isRefresh stays false, so the reply appends.
        pageNum+=1
        mPresenter?.getOrderList2("2", "", pageNum, pageSize)
    }

    override fun closeLoading() {
        // Ends both the pull-down and the load-more indicators, since either kind of request may
        // have been running.
        orderList?.stopRefresh()
        orderList?.stopLoadMore()
        dismissProgressDialog()
    }
}
