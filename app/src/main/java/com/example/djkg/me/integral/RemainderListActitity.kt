/*
 * Shows a paged list of balance journal entries in a RecyclerView, with a popup menu whose pick
 * sets the filter type sent to the presenter. initEventAndData asks the presenter for the first
 * page. The presenter answers through setRemainderList, which replaces the rows and builds or
 * refreshes the adapter, or through setRemainderListMore, which appends a page. The adapter's
 * scroll listener calls loadMoreData, which appends a placeholder row and calls loadMore; when the
 * page arrives the placeholder is dropped, the rows are added and setLoaded lets the listener fire
 * again. remainderlist is the same list instance the adapter reads, so every change here must be
 * followed by notifyDataSetChanged.
 */
package com.example.djkg.me.integral

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.IntegralJournal
import com.example.djkg.bean.ListBean
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.widget.PopupWhite
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_remainder.*

import java.lang.reflect.Type

class RemainderListActitity: BaseActivity<RemainderListPresenterImpl>(), BaseContract.RemainderView, PopupWhite.OnItemClickListener {
    /**
     * Filter type sent with every request; it is the menu position picked in onItemClick.
     */
    var ftype = 0
    /**
     * Must be created before the first response arrives (see initEventAndData): setRemainderList
     * skips a null list via ?. and initAdapter would fail on it with !!.
     */
    var remainderlist: ArrayList<IntegralJournal>? = null
    private var mAdapter: RemainderListAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var type: Type? = null
    var popup: PopupWhite? = PopupWhite()
    var datas = ArrayList<String>()
    /**
     * Last page loaded so far; 1 after the first load.
     */
    var pageNo = 1
    var gson = Gson()
    override fun getLayout(): Int = R.layout.activity_remainder

    override fun initEventAndData() {
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        shlTvTitle.text = "余额明细"
        shlBtnAdd.text = "····"
        // The adapter reads this same label list and indexes it by each entry's ftype to name
        // rows.
        datas.addAll(ListBean.getInstance()!!.RemainderList())
        remainderlist = ArrayList()
        mPresenter?.getRemainderList(ftype, pageNo, true)
        shlBtnAdd.setOnClickListener {
            popup?.showmenu(shlBtnAdd, this, datas)
        }
    }

    override fun createPresenter() {
        mPresenter = RemainderListPresenterImpl()
    }

    /**
     * pageNo advances here, only on a successful response, so after the first load loadMore asks
     * for page 2 and this raises pageNo to 2.
     */
    override fun setRemainderListMore(jsonObject: JsonObject) {
        pageNo++
        type = object : TypeToken<ArrayList<IntegralJournal>>() {}.type
        var balanceJournal: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()
        balanceJournal = gson.fromJson(jsonObject.getAsJsonArray("balanceJournal"), type)
        // drop the empty placeholder row added while loading
        if (remainderlist != null) {
            // Relies on the placeholder added in loadMoreData being the last element.
            remainderlist?.removeAt(remainderlist?.size!! - 1)
        }
        mAdapter?.notifyDataSetChanged()
        remainderlist?.addAll(balanceJournal!!)
        mAdapter?.notifyDataSetChanged()
        // Clears the adapter's isLoading gate so its scroll listener can request the next page.
        mAdapter?.setLoaded()
    }

    /**
     * Replaces all rows with a first page; used both for the initial load and after a menu pick.
     */
    override fun setRemainderList(jsonObject: JsonObject) {

        popup?.dismiss()
        type = object : TypeToken<ArrayList<IntegralJournal>>() {}.type
        var balanceJournal: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()
        balanceJournal = gson.fromJson(jsonObject.getAsJsonArray("balanceJournal"), type)
        // Clearing and refilling keeps the list instance the adapter holds, instead of swapping it
        // for a new one.
        remainderlist?.clear()
        remainderlist?.addAll(balanceJournal!!)
        initAdapter()
    }

    fun loadMore() {
        // Asks for the page after pageNo without changing pageNo.
        mPresenter?.getRemainderListMore(ftype, pageNo + 1, true)
    }


    /**
     * Only the first call wires up the RecyclerView; later calls just refresh, since the adapter
     * already holds remainderlist.
     */
    fun initAdapter() {
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        } else {
            // The layout manager is set before the adapter is built because the adapter's
            // constructor looks for it to install its scroll listener.
            arRecycler.layoutManager = mLayoutManager
            arRecycler.itemAnimator = DefaultItemAnimator()
            arRecycler.addItemDecoration(MDLinearRvDividerDecoration(mContext, 1))
            mAdapter = RemainderListAdapter(
                    remainderlist!!,
                    this,
                    arRecycler
            )
            arRecycler.adapter = mAdapter
            initListener()
        }

    }

    /**
     * A menu pick reloads from the start with the new filter. pageNo restarts at 1 here, as on the
     * first load, so the next loadMore asks for page 2.
     */
    override fun onItemClick(position: Int) {
        ftype = position
        pageNo = 1
        mPresenter?.getRemainderList(ftype, pageNo, true)
    }

    fun initListener() {
        mAdapter?.setOnMoreDataLoadListener(object : RemainderListAdapter.LoadMoreDataListener {
            override fun loadMoreData() {
                // an empty entry is shown as the loading footer
                remainderlist!!.add(IntegralJournal())
                mAdapter?.notifyDataSetChanged()
                loadMore()
            }
        })
    }

}
