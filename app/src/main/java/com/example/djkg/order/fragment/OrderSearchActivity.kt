/*
 * Shows the paged results of an order search. Criteria arrive as intent extras and go both to the
 * adapter and to the presenter on each load. refresh and onLoadMore set pageNum and isRefresh
 * before calling load. The presenter's answer in refreshList2 then either replaces or extends
 * orderChildData, which the adapter shares. closeLoading ends both pull indicators.
 */
package com.example.djkg.order.fragment

import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.widget.xlistview.XListView
import kotlinx.android.synthetic.main.activity_order_search.*

/**
 * Child orders of every status matching the criteria from OrderSearchCriteriaActivity, 10 a page,
 * with the matches marked by OrderListAdapterForSearch.
 */
class OrderSearchActivity : BaseActivity<OrderSubFrgPresenterImpl>(), BaseContract.OrderSubFrgView, XListView.IXListViewListener {

    // Criteria default to "" when an extra is absent and are passed unchanged on every page
    // request.
    var searchStr = ""
    var boxlength = ""
    var boxwidth = ""
    var boxheight = ""
    var materiallength = ""
    var materialwidth = ""
    var pageNum = 1
    var pageSize = 10
    // When true, the next answer replaces the rows; otherwise it is appended.
    var isRefresh = false
    var orderChildData: MutableList<ChildOrderModel> = mutableListOf()
    var adapter: OrderListAdapterForSearch? = null

    override fun getLayout(): Int {
        return R.layout.activity_order_search
    }

    override fun createPresenter() {
        mPresenter = OrderSubFrgPresenterImpl()
    }

    override fun initEventAndData() {
        shlTvTitle.text = "搜索结果"
        searchStr = intent.getStringExtra("searchStr") ?: ""
        boxlength = intent.getStringExtra("boxlength") ?: ""
        boxwidth = intent.getStringExtra("boxwidth") ?: ""
        boxheight = intent.getStringExtra("boxheight") ?: ""
        materiallength = intent.getStringExtra("materiallength") ?: ""
        materialwidth = intent.getStringExtra("materialwidth") ?: ""
        // The adapter holds this same list object, so changing orderChildData and calling
        // notifyDataSetChanged is what updates the rows.
        adapter = OrderListAdapterForSearch(this, orderChildData, searchStr, boxlength, boxwidth, boxheight, materiallength, materialwidth)
        aosLvOrder.adapter = adapter
        aosLvOrder.setPullLoadEnable(true)
        aosLvOrder.setPullRefreshEnable(true)
        aosLvOrder.setXListViewListener(this)
        refresh()
    }

    private fun load() {
        mPresenter?.getOrderList2ForActivity("0", searchStr, pageNum, pageSize, boxlength, boxwidth, boxheight, materiallength, materialwidth)
    }

    /**
     * Loads the first page again; the adapter calls it after a receipt is signed.
     */
    fun refresh() {
        isRefresh = true
        // Going back to page 1 means a refresh after pages 1 to 3 asks for page 1 again, and its
        // answer replaces all 30 rows.
        pageNum = 1
        load()
    }

    override fun onRefresh() {
        refresh()
    }

    override fun onLoadMore() {
        isRefresh = false
        // pageNum is advanced before the request: after a refresh, the first load more asks for
        // page 2 and appends its rows.
        pageNum++
        load()
    }

    override fun closeLoading() {
        // Both stop calls are made because the same close follows either a refresh or a load more.
        aosLvOrder.stopRefresh()
        aosLvOrder.stopLoadMore()
        super.closeLoading()
    }

    /**
     * Only child orders are searched, so whole orders never arrive here.
     */
    override fun refreshList(data: MutableList<MyOrderBean>) {
    }

    override fun refreshList2(data: MutableList<ChildOrderModel>) {
        if (isRefresh) {
            orderChildData.clear()
            isRefresh = false
        }
        orderChildData.addAll(data)
        adapter?.notifyDataSetChanged()
        // An empty list after a refresh hides the list and shows the no-order view; an empty page
        // appended to existing rows leaves them shown.
        if (orderChildData.size <= 0) {
            aosLvOrder.visibility = View.GONE
            aosLlNoOrder.visibility = View.VISIBLE
        } else {
            aosLvOrder.visibility = View.VISIBLE
            aosLlNoOrder.visibility = View.GONE
        }
    }
}
