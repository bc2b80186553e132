/*
 * Builds the order screen: a fixed TabLayout bound to a ViewPager whose six pages are order list
 * fragments, plus a search button that opens OrderSearchCriteriaActivity. initEventAndData finds
 * the views and pairs each title with a fragment by position. It then passes both lists to
 * TabMenuAdapter over childFragmentManager and links the tabs to the pager. onResume can run the
 * whole setup again.
 */
package com.example.djkg.order.frgment

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.Button
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.order.fragment.OrderPresenterImpl
import com.example.djkg.order.fragment.OrderSearchCriteriaActivity
import com.example.djkg.order.fragment.TabMenuAdapter
import com.example.djkg.order.fragment.childfragment.OrderAllFragment
import com.example.djkg.order.fragment.childfragment.OrderDeliveryFragment
import com.example.djkg.order.fragment.childfragment.OrderDistributionFragment
import com.example.djkg.order.fragment.childfragment.OrderFinishedFragment
import com.example.djkg.order.fragment.childfragment.OrderNoPayFragment
import com.example.djkg.order.fragment.childfragment.OrderProductionFragment

class OrderFragment : BaseFragment<OrderPresenterImpl>(), BaseContract.OrderFrgAcView {
    var foTabMenu: TabLayout? = null
    var tabContent:ViewPager?=null
    var search : Button ?= null

    override fun getLayout(): Int {
        return R.layout.fragment_order
    }

    override fun initEventAndData() {

        foTabMenu = rootView?.findViewById(R.id.fo_tab_menu)
        tabContent = rootView?.findViewById(R.id.fo_tab_content)
        search = rootView?.findViewById(R.id.fo_tv_search)
        // Titles and fragments are matched by index, so the two lists must keep the same length
        // and order. A new tab needs an entry in both lists at the same position.
        val listTitle: MutableList<String> = ArrayList()
        listTitle.add("全部")
        listTitle.add("待付款")
        listTitle.add("已付款")
        listTitle.add("生产中")
        listTitle.add("配送中")
        listTitle.add("已收货")
        val listFragment: MutableList<Fragment> = ArrayList()
        listFragment.add(OrderAllFragment())
        listFragment.add(OrderNoPayFragment())
        listFragment.add(OrderProductionFragment())
        listFragment.add(OrderDistributionFragment())
        listFragment.add(OrderDeliveryFragment())
        listFragment.add(OrderFinishedFragment())

        // childFragmentManager is used because the pages live inside this fragment rather than
        // directly in the activity.
        val tab_adapter = TabMenuAdapter(childFragmentManager, listFragment, listTitle)

        tabContent?.adapter = tab_adapter

        // MODE_FIXED gives all six tabs room at once instead of letting the strip scroll.
        foTabMenu?.tabMode = TabLayout.MODE_FIXED
        // This runs after the adapter is set, so the tabs are built from the pager's pages.
        foTabMenu?.setupWithViewPager(tabContent)
        search?.setOnClickListener {
            openActivity(OrderSearchCriteriaActivity::class.java)
        }

    }

    override fun createPresenter() {
        mPresenter = OrderPresenterImpl()
    }

    override fun onResume() {
        super.onResume()
        // When the activity's intent has "state" equal to 1, every resume rebuilds the screen with
        // new fragment instances and a new adapter. If the extra is missing, the default of -1
        // skips the rebuild.
        if(activity!!.intent.getIntExtra("state",-1)==1){
            initEventAndData()
        }
    }

}
