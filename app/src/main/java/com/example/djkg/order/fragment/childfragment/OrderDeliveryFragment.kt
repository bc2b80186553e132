/*
 * Follows the same refresh-and-page flow as the all-orders tab, but for status "4". It calls
 * getOrderList2 with an empty search string, so replies arrive as ChildOrderModel rows in
 * refreshList2 and are shown by OrderListAdapter2 over orderChildData. refresh is empty, so loads
 * come only from lazyLoad, pull-to-refresh and load-more.
 */
package com.example.djkg.order.fragment.childfragment

import android.view.View

import com.example.djkg.R
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.MyOrderBean
import com.example.djkg.order.fragment.OrderListAdapter2
import com.example.djkg.order.fragment.OrderSubFrgPresenterImpl
import com.example.djkg.widget.xlistview.XListView

class OrderDeliveryFragment : LazyFragment(), XListView.IXListViewListener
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
    var adapter: OrderListAdapter2? = null
    override fun initEventAndData()
    {
        // The ready flag is set before lazyLoad so the load runs right away if the tab is already
        // visible.
        isPrepared = true
        orderList = rootView?.findViewById(R.id.fo_lv_order)
        adapter = OrderListAdapter2(activity, orderChildData, "")
        orderList?.setAdapter(adapter)
        orderList?.setXListViewListener(this)
        lazyLoad()
    }

    override fun onRefresh()
    {
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("4", "",pageNum, pageSize)
    }

    override fun onLoadMore()
    {
        // The next page is appended because isRefresh is left false.
        pageNum++
        mPresenter?.getOrderList2("4","",  pageNum, pageSize)
    }

    override fun lazyLoad()
    {
        if (!isViewVisible || !isPrepared)
        {
            return
        }
        // Reset so that repeated calls do nothing until the hint turns visible again.
        isViewVisible = false
        isRefresh = true
        pageNum = 1
        mPresenter?.getOrderList2("4","",  pageNum, pageSize)
    }

    override fun refresh()
    {

    }

    override fun closeLoading()
    {
        orderList?.stopRefresh()
        orderList?.stopLoadMore()
        dismissProgressDialog()
    }

    override fun refreshList(mutableList: MutableList<MyOrderBean>)
    {
        if (isRefresh)
        {
            orderData.clear()
            isRefresh = false
            orderData.addAll(mutableList)
            adapter = OrderListAdapter2(activity, orderChildData, "")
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
    }

    override fun refreshList2(mutableList: MutableList<ChildOrderModel>)
    {
        // On refresh the rows are replaced and a new adapter is attached; on load-more they are
        // appended and the existing adapter is notified.
        if (isRefresh)
        {
            orderChildData.clear()
            isRefresh = false
            orderChildData.addAll(mutableList)
            adapter = OrderListAdapter2(activity, orderChildData, "")
            orderList?.setAdapter(adapter)
            orderList?.setSelection(0)
        } else
        {
            orderChildData.addAll(mutableList)
            adapter?.notifyDataSetChanged()
        }
        // An empty result hides the list, and any rows show it again, for example a refresh that
        // returns data after an empty one.
        if (orderChildData.size <= 0)
        {
            orderList?.visibility = View.GONE
        }
        else
        {
            orderList?.visibility = View.VISIBLE
        }
    }

}
