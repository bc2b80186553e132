/*
 * Shows the user's points balance and a paged list of point journal entries. On start it asks the
 * presenter for the balance and the first page. The presenter answers through setIntegral and
 * setIntegralList, which replace the list and build or refresh the adapter. Pull-to-refresh and
 * picking a filter in the popup both reset pageNo to 1 and reload. Reaching the list's end makes
 * the adapter call loadMoreData, which appends an empty placeholder and requests the next page.
 * setIntegralListMore then swaps the placeholder for that page.
 */
package com.example.djkg.me.integral

import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.IntegralJournal
import com.example.djkg.bean.ListBean
import com.example.djkg.bean.User
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.widget.PopupWhite
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_integral.*

import java.lang.reflect.Type
import java.math.BigDecimal

class IntegralActitity : BaseActivity<IntegralPresenterImpl>(), BaseContract.IntegralView, PopupWhite.OnItemClickListener {

    var gson: Gson? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: IntegralAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var type: Type? = null
    var integralJournal: ArrayList<IntegralJournal>? = null
    var handler = Handler()
    var popup: PopupWhite? = PopupWhite()
    var datas: ArrayList<String> = ArrayList()
    /**
     * Popup position of the current filter; it is sent to the presenter and also indexes datas for
     * the label.
     */
    var ftype = 0
    var pageSize = 10
    /**
     * Last page loaded; loadMore asks for pageNo + 1, and pageNo only advances once that page
     * arrives.
     */
    var pageNo = 1

    override fun getLayout(): Int {
        return R.layout.activity_integral
    }

    override fun initEventAndData() {
        integralJournal = arrayListOf()

        mRecyclerView = findViewById(R.id.aiRecycler)
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        val title: TextView = findViewById(R.id.shlTvTitle)
        title.text = "我的积分"

        mPresenter?.getIntegral()
        mPresenter?.getIntegralList(ftype, pageNo, pageSize)

        datas.addAll(ListBean.getInstance()!!.Integral())

        aiSrfRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                mPresenter?.getIntegralList(ftype, pageNo, pageSize)
            }
        })

    }

    override fun createPresenter() {
        mPresenter = IntegralPresenterImpl()
    }

    override fun setIntegral(user: User) {
        // toLong drops any fraction, so a balance of 12.7 shows as 12.
        val integral = BigDecimal(user.fintegral)

        integralCount.text = integral.toLong().toString()
    }

    override fun setIntegralList(jsonObject: JsonObject) {

        aiSrfRefresh.isRefreshing = false
        // Needs datas, filled in initEventAndData, to hold an entry at index ftype.
        aiPopupShow.text = datas[ftype]
        popup?.dismiss()
        // setIntegralListMore reuses gson and type, so a first-page response must come before any
        // more-data response.
        gson = Gson()
        type = object : TypeToken<ArrayList<IntegralJournal>>() {

        }.type

        var list: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()


        list = gson?.fromJson(jsonObject.getAsJsonArray("list"), type)

        // Cleared in place so the adapter keeps the same list instance it was built with.
        integralJournal?.clear()
        integralJournal?.addAll(list!!)

        initAdapter()

    }

    /**
     * 设置适配器
     */
    fun initAdapter() {

        // The adapter is created only once; later calls just notify it, because it already holds
        // integralJournal.
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mRecyclerView?.layoutManager = mLayoutManager
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
            // Added only on first creation, so dividers are not stacked on every reload.
            mRecyclerView?.addItemDecoration(MDLinearRvDividerDecoration(mContext, LinearLayoutManager.VERTICAL))
            mAdapter = IntegralAdapter(integralJournal!!, this, mRecyclerView!!)
            mRecyclerView?.adapter = mAdapter
            // The load-more listener is attached once, right after the adapter exists.
            initListener()
        }

    }

    /**
     * Picks the action from the tapped view's id; ids not listed do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {

            R.id.ruleLayout -> {
                openActivity(IntegralRuleActivity::class.java)

            }

            R.id.lookIntegralList -> {
                val bundle = Bundle()
                bundle.putString("state", "订单")
                openActivity(IntegralMainActivity::class.java, bundle)
            }

            R.id.aiGetIntegral -> {
                openActivity(GroupPurchaseActivity::class.java)
            }


            R.id.iConsum -> {
                openActivity(IntegralMainActivity::class.java)
            }

            R.id.aiPopupShowLayout -> {

                if (popup!=null) {
                    val view = findViewById<LinearLayout>(R.id.aiPopupShowLayout)
                    // The popup reports the chosen row back through onItemClick.
                    popup?.showmenu(view, this, datas)
                }

            }
        }
    }

    /**
     * A new filter restarts at page 1; setIntegralList then replaces the list and closes the
     * popup.
     */
    override fun onItemClick(position: Int) {
        ftype = position
        pageNo = 1
        mPresenter?.getIntegralList(ftype, pageNo, pageSize)
    }

    override fun setIntegralListMore(jsonObject: JsonObject) {
        var list: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()
        list = gson?.fromJson(jsonObject.getAsJsonArray("list"), type)
        // drop the loading placeholder added in loadMoreData
        integralJournal?.removeAt(integralJournal?.size!! - 1)
        mAdapter?.notifyDataSetChanged()
        integralJournal?.addAll(list!!)
        mAdapter?.notifyDataSetChanged()
        // Lets the adapter fire loadMoreData again for the next page.
        mAdapter?.setLoaded()
        // For example, with page 1 shown, loadMore requests page 2, and pageNo becomes 2 here.
        pageNo++
    }

    fun loadMore() {
        mPresenter?.getIntegralListMore(ftype, pageNo + 1, pageSize)
    }


    fun initListener() {

        mAdapter?.setOnMoreDataLoadListener(object : IntegralAdapter.LoadMoreDataListener {

            override fun loadMoreData() {
                // Empty entry used as the loading placeholder at the end of the list;
                // setIntegralListMore removes it.
                integralJournal!!.add(IntegralJournal())
                mAdapter?.notifyDataSetChanged()
                loadMore()
            }
        })
    }


}
