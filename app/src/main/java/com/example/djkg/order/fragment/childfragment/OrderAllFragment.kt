/*
 * Shows orders of status "0" in an XListView with pull-to-refresh and paging. lazyLoad, onRefresh,
 * refresh and onLoadMore all call the presenter's getOrderList, which answers through closeLoading
 * and refreshList. isRefresh decides whether the next reply replaces the list or is appended.
 * pageNum holds the last requested page.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View

import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter
import com.example.djkg.order.fragment.OrderSubFrgPresenterImpl
import com.example.djkg.widget.xlistview.XListView

class OrderAllFragment : LazyFragment(), XListView.IXListViewListener
{


    override fun getLayout(): Int
    {
        return R.layout.fragment_order_all
    }

    private var isPrepared: Boolean = false
    var orderList: XListView? = null

    var isRefresh: Boolean = false
    var orderData: MutableList<MyOrderBean> = mutableListOf()

    var orderChildData: MutableList<ChildOrderModel> = mutableListOf()

    var pageNum: Int = 1
    var pageSize: Int = 10
    var adapter: OrderListAdapter? = null
    override fun initEventAndData()
    {
        // Marks the view ready. The lazyLoad below loads only if the visible hint has already
        // arrived; otherwise setUserVisibleHint triggers it later.
        isPrepared = true
        orderList = rootView?.findViewById(R.id.fo_lv_order)
        adapter = OrderListAdapter(this, orderData)
        orderList?.setAdapter(adapter)
        orderList?.setXListViewListener(this)
        lazyLoad()
    }

    override fun onRefresh()
    {
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList("0", pageNum, pageSize)
    }

    override fun onLoadMore()
    {
        // isRefresh stays false, so the reply is appended: after a first page of 10 rows this asks
        // for page 2, and the list grows to 20.
        pageNum++
        mPresenter?.getOrderList("0", pageNum, pageSize)
    }

    override fun lazyLoad()
    {
        if (!isViewVisible || !isPrepared)
        {
            return
        }
        // Clearing the flag stops a second call from reloading until the tab becomes visible
        // again.
        isViewVisible = false
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList("0", pageNum, pageSize)
    }

    override fun refresh()
    {
        isRefresh = true
        pageNum = 1
        // Unlike pull-to-refresh, this outside call shows a progress dialog, which closeLoading
        // later dismisses.
        showProgressDialog()
        mPresenter?.getOrderList("0", pageNum, pageSize)
    }

    override fun closeLoading()
    {
        orderList?.stopRefresh()
        orderList?.stopLoadMore()
        dismissProgressDialog()
    }

    override fun refreshList(mutableList: MutableList<MyOrderBean>)
    {
        // On refresh a new adapter is attached and setSelection(0) returns to the top, and an
        // empty result hides the list.
        if (isRefresh)
        {
            orderData.clear()
            isRefresh = false
            orderData.addAll(mutableList)

            adapter = OrderListAdapter(this, orderData)
            orderList?.setAdapter(adapter)
            orderList?.setSelection(0)
        } else
        {
            orderData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        if (orderData.size <= 0)
        {
            orderList?.visibility = View.GONE
        }
        else
        {
            orderList?.visibility = View.VISIBLE
        }
    }

    override fun refreshList2(mutableList: MutableList<ChildOrderModel>)
    {
        if (isRefresh)
        {
            orderChildData.clear()
            isRefresh = false
            orderChildData.addAll(mutableList)

            adapter = OrderListAdapter(this, orderData)
            orderList?.setAdapter(adapter)
            orderList?.setSelection(0)
        } else
        {
            orderChildData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        if (orderChildData.size <= 0)
        {
            orderList?.visibility = View.GONE
        }
    }

}
