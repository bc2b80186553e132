/*
 * Shows one status tab of points-mall orders as a paged, pull-to-refresh list that asks its
 * presenter for pages and adds the rows it gets back. It keeps two page counters: pageNo1 while
 * goodName is empty and pageNo2 while a search term is set. onRefresh and search reset the counter
 * and set a flag so that setOrderList clears the old rows first. onLoadMore only advances the
 * counter, so its page is appended. The parent fragment sets current, load and goodName before
 * this fragment's view is built.
 */
package com.example.djkg.order.integralmallorder.frag

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.IntegralOrderBean
import com.example.djkg.integralmall.integralorder.detail.IntegralMallOrderDetailActivity
import com.example.djkg.widget.xlistview.XListView

/**
 * Fragment里的Fragment
 */
class IntegralMallOrderAllFragment : BaseFragment<IntegralMallOrderSubPreImpl>(), BaseContract.IntegralMallOrderSubFrgView, XListView.IXListViewListener {
    /**
     * Mirrors the latest visibility hint from setUserVisibleHint.
     */
    var hasvis: Boolean = false
    var isRefresh: Boolean = false
    var isSearch: Boolean = false
    /**
     * When this is 1, initEventAndData starts a first refresh and then resets it to 0, so that
     * load happens only once.
     */
    var load: Int = 0
    private var orderList: XListView? = null
    private var adapter: IntegralMallOrderAdapter? = null
    var goodName = ""
    /**
     * Status code sent with every request; it also picks the adapter mode and whether item clicks
     * open details.
     */
    var current: Int = 0
    private var orderData: ArrayList<IntegralOrderBean> = ArrayList()
    private var pageNo1: Int = 1
    private var pageNo2: Int = 1
    private var pageSize: Int = 10

    /**
     * Resets the counter of the active mode to page 1 and flags the response to replace the rows
     * instead of being appended.
     */
    override fun onRefresh() {
        isRefresh = true
        if (goodName == "") {
            pageNo1 = 1
            mPresenter?.getOrderList(goodName, current, pageNo1, pageSize)
        } else {
            pageNo2 = 1
            mPresenter?.getOrderList(goodName, current, pageNo2, pageSize)
        }
    }

    /**
     * No flag is set, so the returned page is appended; for example, with no search term pageNo1
     * goes from 1 to 2.
     */
    override fun onLoadMore() {
        if (goodName == "") {
            pageNo1++
            mPresenter?.getOrderList(goodName, current, pageNo1, pageSize)
        } else {
            pageNo2++
            mPresenter?.getOrderList(goodName, current, pageNo2, pageSize)
        }
    }

    override fun setOrderList(list: List<IntegralOrderBean>) {
        orderList?.stopRefresh()
        orderList?.stopLoadMore()
        // An empty page is taken to mean no more rows, so the footer shows a finished message.
        if (list.isEmpty()) {
            orderList?.setFooterViewTitle("已加载完毕全部数据")
        }
        // Each flag is cleared once it is used, so only the first response after a refresh or
        // search wipes the list.
        if (isRefresh) {
            isRefresh = false
            orderData.clear()
        }
        if (isSearch) {
            isSearch = false
            orderData.clear()
        }
        orderData.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_order_all
    }

    override fun initEventAndData() {
        orderList = rootView?.findViewById(R.id.fo_lv_order) as XListView?
        val foaLlNoOrder = rootView?.findViewById(R.id.foaLlNoOrder) as LinearLayout?
        foaLlNoOrder?.visibility = View.GONE
        // Adapter mode: current 0 gives 1, current 2 gives 2, and every other status gives 0. The
        // adapter wraps orderData itself, so notifyDataSetChanged shows changes made in
        // setOrderList.
        adapter = IntegralMallOrderAdapter(activity!!, orderData, when (current) {
            0 -> 1
            2 -> 2
            else -> 0
        })
        orderList?.setAdapter(adapter)
        orderList?.setXListViewListener(this)
        // status 5 (cancelled tab) items open no detail page
        if (current == 5) {
            orderList?.setOnItemClickListener { parent, view, position, id ->
            }
        } else {
            orderList?.setOnItemClickListener { parent, view, position, id ->
                val data = parent.adapter.getItem(position)
                val orderBean = data as IntegralOrderBean
                val orderId = orderBean.orderId
                val b = Bundle()
                b.putString("orderId", orderId)
                openActivity(IntegralMallOrderDetailActivity::class.java, b)
            }
        }
        if (load == 1) {
            onRefresh()
            load = 0
        }
    }

    override fun createPresenter() {
        mPresenter = IntegralMallOrderSubPreImpl()
    }

    /**
     * Restarts paging and flags the next result to replace the current rows.
     */
    fun search(s: String, genre: Int) {
        goodName = s
        isSearch = true
        pageNo1 = 1
        pageNo2 = 1
        mPresenter?.getOrderList(goodName, current, pageNo2, pageSize)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        hasvis = isVisibleToUser
    }

    /**
     * Only scrolls the list to its first row; no data is fetched.
     */
    fun refresh() {
        orderList?.setSelection(0)
    }

}
