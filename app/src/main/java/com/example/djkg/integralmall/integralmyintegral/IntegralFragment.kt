/*
 * Shows the user's points balance and a paged journal of point entries that can be filtered by a
 * type picked from a popup. At setup, and each time the fragment is shown again, it asks the
 * presenter for the balance and for page 1, and the presenter answers through setIntegral and
 * setIntegralList. When the adapter asks for more rows, an empty placeholder entry is appended and
 * the next page is requested. setIntegralListMore then removes the placeholder, appends the page
 * and advances pageNo. ftype selects both the popup label in datas and the filter sent to the
 * presenter.
 */
package com.example.djkg.integralmall.integralmyintegral

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.IntegralJournal
import com.example.djkg.bean.ListBean
import com.example.djkg.bean.User
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.me.integral.IntegralAdapter
import com.example.djkg.me.integral.IntegralPresenterImpl
import com.example.djkg.me.integral.IntegralRuleActivity
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.widget.PopupWhite
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.math.BigDecimal

class IntegralFragment : BaseFragment<IntegralPresenterImpl>(), BaseContract.IntegralView,
    PopupWhite.OnItemClickListener {

    /**
     * The host activity must implement this, because onAttach casts the context to it. It receives
     * the label of the section to switch to when the consume or view-list button is tapped.
     */
    interface OnItemClickListener {
        fun onItemType(type: String)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var mAdapter: IntegralAdapter? = null
    private var shlTvTitle: TextView? = null
    var aiPopupShowLayout: LinearLayout? = null
    var simpleHead: RelativeLayout? = null
    var inintegralHead: RelativeLayout? = null
    var ruleLayout: RelativeLayout? = null
    var aiGetIntegral: Button? = null
    var iConsum: Button? = null
    var lookIntegralList: TextView? = null
    private var aiSrfRefresh: SwipeRefreshLayout? = null

    var mContext: Context? = null
    var handler = Handler()

    var integralJournal: ArrayList<IntegralJournal>? = null
    var popup: PopupWhite? = PopupWhite()
    var datas = ArrayList<String>()
    /**
     * Index of the selected filter. It is also used as an index into datas to show the filter's
     * label in setIntegralList.
     */
    var ftype = 0
    var pageSize = 10
    /**
     * Last page merged into the list. loadMore asks for pageNo + 1, and only a delivered page
     * increments it. For example, after page 1 loads, loadMore asks for page 2, and on arrival
     * pageNo becomes 2.
     */
    var pageNo = 1
    /**
     * gson and type are assigned in setIntegralList and reused by setIntegralListMore, so a "more"
     * page is parsed only after a first page has been delivered.
     */
    var gson: Gson? = null
    var type: Type? = null

    override fun getLayout(): Int {
        return R.layout.activity_integral
    }

    override fun initEventAndData() {
        integralJournal = ArrayList()
        aiSrfRefresh = rootView!!.findViewById(R.id.aiSrfRefresh)
        mRecyclerView = rootView!!.findViewById(R.id.aiRecycler) as RecyclerView
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        simpleHead = rootView?.findViewById(R.id.simple_head)
        ruleLayout = rootView?.findViewById(R.id.ruleLayout)
        aiPopupShowLayout = rootView?.findViewById(R.id.aiPopupShowLayout)
        inintegralHead = rootView?.findViewById(R.id.inintegral_head)
        lookIntegralList = rootView?.findViewById(R.id.lookIntegralList)

        inintegralHead?.visibility = View.VISIBLE
        simpleHead?.visibility = View.GONE
        shlTvTitle = rootView?.findViewById(R.id.shlTvTitle)
        aiGetIntegral = rootView?.findViewById(R.id.aiGetIntegral)
        iConsum = rootView?.findViewById(R.id.iConsum)
        shlTvTitle?.setText("我的积分")
        mPresenter?.getIntegral()
        mPresenter?.getIntegralList(ftype, pageNo, pageSize)
        // Pull-to-refresh restarts at page 1. The answer arrives in setIntegralList, which
        // replaces the whole list.
        aiSrfRefresh?.setOnRefreshListener {
            pageNo = 1
            mPresenter?.getIntegralList(ftype, pageNo, pageSize)
        }

        // These labels feed the popup. Its item position comes back through onItemClick and
        // becomes ftype.
        datas.addAll(ListBean.getInstance()!!.Integral())
        ruleLayout?.setOnClickListener {
            openActivity(IntegralRuleActivity::class.java)
        }

        aiPopupShowLayout?.setOnClickListener {
            popup?.showmenu(aiPopupShowLayout!!, this, datas)
        }
        aiGetIntegral?.setOnClickListener {
            openActivity(GroupPurchaseActivity::class.java)
        }
        iConsum?.setOnClickListener {
            onItemClickListener?.onItemType("首页")
        }
        lookIntegralList?.setOnClickListener {
            onItemClickListener?.onItemType("订单")
        }

    }

    /**
     * On becoming visible again, reloads the balance and restarts the journal from page 1, so
     * changes made on other screens show up.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mPresenter?.getIntegral()
            pageNo = 1
            mPresenter?.getIntegralList(ftype, pageNo, pageSize)
        }
    }

    override fun createPresenter() {
        mPresenter = IntegralPresenterImpl()
    }

    override fun setIntegral(user: User) {
        // The balance is parsed as a BigDecimal and truncated by toLong, so "120.75" displays as
        // 120.
        val b = BigDecimal(user.fintegral)
        view!!.findViewById<TextView>(R.id.integralCount).setText("${b.toLong()}")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
        // A host that does not implement OnItemClickListener makes this cast throw
        // ClassCastException.
        onItemClickListener = context as IntegralFragment.OnItemClickListener
    }

    override fun setIntegralList(jsonObject: JsonObject) {
        // Ends the refresh spinner, shows the chosen filter's label and closes the popup before
        // the rows are replaced.
        aiSrfRefresh?.isRefreshing = false
        view!!.findViewById<TextView>(R.id.aiPopupShow).text = datas[ftype]
        popup?.dismiss()
        gson = Gson()
        type = object : TypeToken<ArrayList<IntegralJournal>>() {}.type
        var Integral: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()
        Integral = gson?.fromJson<ArrayList<IntegralJournal>>(jsonObject.getAsJsonArray("list"), type)
        // Refills the same list instance that initAdapter passes to the adapter constructor,
        // rather than assigning a new list.
        integralJournal?.clear()
        integralJournal?.addAll(Integral!!)
        initAdapter()
    }

    /**
     * The first call wires the layout manager, animator, divider, adapter and load-more listener.
     * Later calls only notify, so the divider decoration is added once.
     */
    fun initAdapter() {
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mRecyclerView?.layoutManager = mLayoutManager
            mRecyclerView?.itemAnimator = DefaultItemAnimator()
            mRecyclerView?.addItemDecoration(MDLinearRvDividerDecoration(mContext, LinearLayoutManager.VERTICAL))
            mAdapter = IntegralAdapter(integralJournal!!, mContext as Activity, mRecyclerView!!)
            mRecyclerView?.adapter = mAdapter
            initListener()
        }

    }

    /**
     * A popup pick switches the filter and reloads from page 1.
     */
    override fun onItemClick(position: Int) {
        ftype = position
        pageNo = 1
        mPresenter?.getIntegralList(ftype, pageNo, pageSize)
    }

    override fun setIntegralListMore(jsonObject: JsonObject) {
        var Integral: ArrayList<IntegralJournal>? = ArrayList<IntegralJournal>()
        Integral = gson?.fromJson<ArrayList<IntegralJournal>>(jsonObject.getAsJsonArray("list"), type)
        // drop the loading placeholder appended in loadMoreData
        integralJournal?.removeAt(integralJournal?.size!! - 1)
        mAdapter?.notifyDataSetChanged()
        // Appends the new page after the placeholder is gone. setLoaded then allows the adapter to
        // request the next page.
        integralJournal?.addAll(Integral!!)
        mAdapter?.notifyDataSetChanged()
        mAdapter?.setLoaded()
        pageNo++
    }

    fun loadMore() {
        // Requests the page after the last loaded one but leaves pageNo unchanged until
        // setIntegralListMore runs.
        mPresenter?.getIntegralListMore(ftype, pageNo + 1, pageSize)
    }

    fun initListener() {
        // Registered once, from the first initAdapter call.
        mAdapter?.setOnMoreDataLoadListener(object : IntegralAdapter.LoadMoreDataListener {
            override fun loadMoreData() {
                // empty item shown as the loading row until the next page arrives
                integralJournal!!.add(IntegralJournal())
                mAdapter?.notifyDataSetChanged()
                loadMore()
            }
        })
    }
}
