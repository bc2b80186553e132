/*
 * Shows the shopping cart as a RecyclerView of order items that a presenter loads, refreshes,
 * checks and deletes. Loaded data enters through setList, which switches between the list layout
 * and the empty layout and builds the adapter once or refreshes it. The adapter reports selection
 * totals through onItemConfig for the footer. Checkout converts checked OrderBeans into
 * ChildOrderModels for ConfirmOrderActivity. Re-ordering and deleting keep the item's position and
 * group in fields, because the later presenter callbacks (checkSuc, checkErr, updataView) take no
 * arguments.
 */
package com.example.djkg.shopcart.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.OrderBean
import com.example.djkg.bean.ShopCartBean
import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import java.math.BigDecimal

/**
 * Plays three roles: the presenter's view, the adapter's item listener, and the host for the
 * footer and header buttons.
 */
class ShopCartFragment : BaseFragment<ShopCartPresenterImpl>(), BaseContract.ShopCartFrgView, ShopAdapter.OnItemClickListener {
    /**
     * Any load result resets the header toggle to collapsed, because the rebuilt list starts with
     * its groups closed.
     */
    override fun setList(shopCartBeans: ArrayList<ShopCartBean>) {
        // refresh is 1 only while a pull-to-refresh started in onRefresh is pending, so the
        // spinner stops only for that kind of load.
        if (refresh == 1){
            swipeRefresh?.isRefreshing = false
            refresh = 0
        }
        shlBtnAdd?.text = "批量展开"
        isShows =false
        // With no items, the list area is hidden, the empty view is shown, and the expand toggle
        // is greyed out and made unclickable.
        if (shopCartBeans.size==0){
            fsRl?.visibility =View.GONE
            fsLl?.visibility =View.VISIBLE
            shlBtnAdd?.isClickable =false
            shlBtnAdd?.setTextColor(GetResourcesUtil.getColor(context, R.color.text_gray))
        }else{
            // The list object passed to ShopAdapter on its first build is refilled in place rather
            // than replaced.
            shopCartBeanss?.clear()
            fsRl?.visibility =View.VISIBLE
            fsLl?.visibility =View.GONE
            shlBtnAdd?.isClickable =true
            shopCartBeanss?.addAll(shopCartBeans)
            shlBtnAdd?.setTextColor(GetResourcesUtil.getColor(context, R.color.white))
            initAdapter()
        }

    }


    private var mRecyclerView: RecyclerView? =null
    private var mAdapter: ShopAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var mContext: Activity? = null
    var linearLayout: LinearLayout? = null
    /**
     * Holds the items shown in the cart, and is the list handed to ShopAdapter when it is first
     * built.
     */
    var shopCartBeanss: ArrayList<ShopCartBean>? = ArrayList<ShopCartBean>()
    /**
     * Mirrors the header toggle: true after "批量收起" is set, false after "批量展开".
     */
    var isShows: Boolean = false
    /**
     * 1 marks a pending pull-to-refresh; setList and showErr set it back to 0.
     */
    var refresh: Int = 0
    var fsBtnOverbook: Button? = null
    var shlBtnAdd: Button? = null
    var  fsRl : RelativeLayout?=null
    var  fsLl : LinearLayout?=null
    /**
     * checkId, checkPosition and checkFgood hold the item from the last onItemUpdate for use in
     * checkSuc and checkErr.
     */
    var checkId: String = ""
    var checkPosition: Int = 0
    var checkFgood: Int = 0
    var fsBtn : Button?=null
    var fsPrices : TextView?=null
    var fsAreas : TextView?=null
    /**
     * Footer totals last reported by the adapter, formatted by setCofig.
     */
    var fsPricesD = 0.00
    var fsAreasD = 0.00
    var fsBtnI = 0
    var swipeRefresh: SwipeRefreshLayout? = null
    var apgIVGoTop: ImageView? = null
    /**
     * Item position and group saved when a delete is confirmed, and applied to the adapter later
     * in updataView.
     */
    var deletePosition=0
    var deleteGroup=0


    /**
     * Later calls zero the footer, notify the adapter and scroll to the top. The first call builds
     * the adapter and attaches the layout manager, animator and divider, so the divider is added
     * only once. It needs mContext from onAttach and mLayoutManager from initEventAndData.
     */
    fun initAdapter(){
      if (mAdapter!=null){
          onItemConfig(0.00,0.00,0)
          mAdapter?.notifyDataSetChanged()
          mAdapter?.upDataView()
          mRecyclerView?.smoothScrollToPosition(0)
      }else{
          if (shopCartBeanss == null) throw NullPointerException()
          var list: MutableList<ShopCartBean> = shopCartBeanss!!
          if (mContext == null) throw NullPointerException()
          mAdapter = ShopAdapter(list, mContext!!, this)
          mRecyclerView?.adapter = mAdapter
          mRecyclerView?.layoutManager = mLayoutManager
          mRecyclerView?.itemAnimator = DefaultItemAnimator()
          mRecyclerView?.addItemDecoration(MDLinearRvDividerDecoration(mContext!!, LinearLayoutManager.VERTICAL))
      }
  }
    /**
     * Amounts are rounded half-up to two places, for example fsPricesD 3.456 gives "合计:¥3.46",
     * fsAreasD 0.5 gives "面积:0.50㎡", and fsBtnI 2 gives "去结算（2）".
     */
    fun setCofig(){
        fsPrices?.text  = "合计:¥"+ BigDecimal(fsPricesD).setScale(2,BigDecimal.ROUND_HALF_UP)
        fsAreas?.text  = "面积:"+ BigDecimal(fsAreasD).setScale(2,BigDecimal.ROUND_HALF_UP)+"㎡"
        fsBtn?.text  = "去结算（"+fsBtnI+"）"

    }


    override fun getLayout(): Int {
        return R.layout.fragment_shopcart
    }

    /**
     * Looks up every view from rootView, hides the shared back button, starts the first load with
     * getData, and then wires the listeners.
     */
    override fun initEventAndData() {
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        if (rootView == null) throw NullPointerException()
        mRecyclerView = rootView!!.findViewById<RecyclerView>(R.id.my_recycler_view)
        if (rootView == null) throw NullPointerException()
        linearLayout = rootView!!.findViewById<LinearLayout>(R.id.shopcartLayout)
        if (rootView == null) throw NullPointerException()
        fsBtnOverbook = rootView!!.findViewById<Button>(R.id.fsBtnOverbook)
        if (rootView == null) throw NullPointerException()
        fsRl = rootView!!.findViewById<RelativeLayout>(R.id.fsRl)
        if (rootView == null) throw NullPointerException()
        fsLl = rootView!!.findViewById<LinearLayout>(R.id.fsLl)
        if (rootView == null) throw NullPointerException()
        val shlTvTitle = rootView!!.findViewById<TextView>(R.id.shlTvTitle)
        if (rootView == null) throw NullPointerException()
        swipeRefresh = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        if (rootView == null) throw NullPointerException()
        shlBtnAdd = rootView!!.findViewById<Button>(R.id.shlBtnAdd)
        if (rootView == null) throw NullPointerException()
         rootView!!.findViewById<Button>(R.id.shlBtnBack).visibility =View.GONE
        if (rootView == null) throw NullPointerException()
        fsBtn = rootView!!.findViewById<Button>(R.id.fsBtn)
        if (rootView == null) throw NullPointerException()
        fsPrices = rootView!!.findViewById<TextView>(R.id.fsPrices)
        if (rootView == null) throw NullPointerException()
        fsAreas = rootView!!.findViewById<TextView>(R.id.fsAreas)
        if (rootView == null) throw NullPointerException()
        apgIVGoTop = rootView!!.findViewById<ImageView>(R.id.fsIVGoTop)

        // The listener defined at the end of the class shows or hides the go-to-top button as the
        // list scrolls.
        mRecyclerView?.setOnScrollListener(onScrollListener)
        shlTvTitle.text = "购物车"
        shlBtnAdd?.text ="批量展开"

        mPresenter?.getData()

        apgIVGoTop?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {

                mRecyclerView?.smoothScrollToPosition(0)//回到顶端
            }
        })

        // Expands or collapses all groups at once through upData; onItemShow keeps this label in
        // sync when the user opens or closes groups one by one.
        shlBtnAdd?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (isShows) {
                    shlBtnAdd?.text = "批量展开"
                    isShows = false
                    mAdapter?.upData(isShows)
                } else {
                    shlBtnAdd?.text = "批量收起"
                    isShows = true
                    mAdapter?.upData(isShows)
                }
            }
        })

        // Updata is used instead of getData here; the spinner is stopped by setList on success or
        // by showErr on failure.
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                refresh = 1
                mPresenter?.Updata()
            }
        })


        fsBtnOverbook?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
            openActivity(GroupPurchaseActivity::class.java)
            }
        })
        // Only checked items are sent. Request code 1 makes onActivityResult reload the cart when
        // the confirm page returns.
        fsBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (mAdapter == null) throw NullPointerException()
                val orders = getOrders(mAdapter!!.getdata()!!)
                if (orders.size>0){
                    val bundle = Bundle()
                    bundle.putSerializable("orders", orders)
                    openActivity(ConfirmOrderActivity::class.java, bundle, 1)
                }else{
                    showCustomToast("请选择一条记录")
                }
            }
        })

    }
    /**
     * Checked items keep their list order; with nothing checked, the result is empty and the click
     * shows a toast instead.
     */
    private fun getOrders(orders:List<OrderBean>):ArrayList<ChildOrderModel>{
        var childOrderModels = ArrayList<ChildOrderModel>()
        var checkedOrders =  ArrayList<OrderBean>()
        for (item in orders){
            if (item.isCheck){
                checkedOrders.add(item)
            }
        }
        for (order in checkedOrders){
            childOrderModels.add(getOrder(order))
        }
        return  childOrderModels
    }
    /**
     * Copies the cart item into the checkout model field by field. Null hLine and vLine become "",
     * null formulas become 0.0, and null ladderPrices becomes an empty list. Some names change on
     * the way: fmanufacturerKeyArea goes to fkeyarea, fupdateTime to fshoppingcarttime and
     * fpayments to fpaymentsl1.
     */
    private fun getOrder(order:OrderBean):ChildOrderModel{
        var model =ChildOrderModel()
        model.fid = order.fid
        model.fpuserid = order.fpuserId
        model.fgroupgoodid = order.fgroupGoodId
        model.fmarktingplanid = order.fmarketingPlanId
        model.flayer = order.flayer
        model.fgroupgoodname = order.fgroupGoodName
        model.fboxmodel = order.fboxModel
        model.fstavetype = order.fstaveType
        model.fseries = order.fseries
        model.fboxlength = order.fboxLength
        model.fboxwidth = order.fboxWidth
        model.fboxheight = order.fboxHeight
        model.fmateriallength = order.fmaterialLength
        model.fmaterialwidth = order.fmaterialWidth
        model.fmateriallengthplus = order.fmaterialLengthPlus
        model.fmaterialwidthplus = order.fmaterialWidthPlus
        model.fhline = order.fhLine?: ""
        model.fvline = order.fvLine?: ""
        model.famount = order.famount
        model.famountpiece = order.famountPiece
        model.fproductarea = order.fproductArea
        model.famountprice = order.famountPrice
        model.funitprice = order.funitPrice
        model.fhformula = if (order.fhFormula ==null) 0.toDouble()else order.fhFormula.toDouble()
        model.fvformula = if (order.fvFormula ==null) 0.toDouble()else order.fvFormula.toDouble()
        model.fordertype = order.forderType
        model.fstatus = order.status.toInt()
        model.fmanufacturer = order.fmanufacturer
        model.fmateriafid = order.fmateriafId
        model.fmaterialname = order.fmaterialName
        model.fflutetype = order.ffluteType.toInt()
        model.fgroupareaid = order.fgroupAreaId
        model.fsmallprice = order.fsmallPrice
        model.fgrouprice = order.fgroupPrice
        model.fgiveintegral = order.fgiveIntegral
        model.fintegral = order.fintegral
        model.fpaymentsl1 = order.fpayments
        model.fnormalarea = order.fnormalArea
        model.fminarea = order.fminArea
        model.foriginalprice = order.foriginalPrice
        model.flogistics = order.flogistics
        model.fmaxorderlength = order.fmaxOrderLength
        model.fminorderlength = order.fminOrderLength
        model.fmaxorderwidth = order.fmaxOrderWidth
        model.fminorderwidth = order.fminOrderWidth
        model.fdeliveryday = order.fdeliveryDay
        model.fdeliverytime = order.fdeliveryTime
        model.fkeyarea = order.fmanufacturerKeyArea
        model.fshoppingcarttime = order.fupdateTime
        model.ladderPrices =order.ladderPrices?: ArrayList()
        return model
    }
    /**
     * When the fragment becomes visible again, it reloads only if the empty view is showing; a
     * non-empty list is left as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (fsLl?.visibility ==View.VISIBLE){
                mPresenter?.getData()
            }
        }
    }
    /**
     * A "state" extra of 2 on the host activity's intent requests a reload; removing the extra
     * stops the next resume from loading again.
     */
    override fun onResume() {
        super.onResume()
        if (activity!!.intent.getIntExtra("state", -1) == 2) {
            mPresenter?.getData()
            activity!!.intent.removeExtra("state")
        }
    }
    /**
     * Applies the deletion that onItemDelete's confirm recorded. If that empties the adapter's
     * data, the fragment switches to the empty view and disables the toggle, as setList does for
     * an empty load.
     */
    override fun updataView() {
        mAdapter?.delete(deletePosition,deleteGroup)
        if (mAdapter != null && mAdapter?.data?.size == 0){
            fsRl?.visibility =View.GONE
            fsLl?.visibility =View.VISIBLE
            shlBtnAdd?.isClickable =false
            shlBtnAdd?.setTextColor(GetResourcesUtil.getColor(context, R.color.text_gray))
        }
    }

    override fun createPresenter() {
        mPresenter = ShopCartPresenterImpl()
    }

    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        mContext = context
    }
    /**
     * Builds the re-order model from the item at checkPosition saved by onItemUpdate; request code
     * 2 triggers a reload when the re-order page returns.
     */
    override fun checkSuc() {
        var bundle = Bundle()


        bundle.putSerializable("order", getOrder(mAdapter?.getdata()!![checkPosition]))
        openActivity(OverbookingActivity::class.java,bundle,2)
    }

    /**
     * The item can no longer be ordered: the user is asked whether to delete it, and the dialog's
     * confirm sends the delete.
     */
    override fun checkErr() {
        // Passes the id, position and group stored by onItemUpdate, so the dialog acts on the item
        // that failed the check.
        onItemDelete(checkId,checkPosition,checkFgood)
    }

    override fun showErr() {
        if (refresh == 1){
            swipeRefresh?.isRefreshing = false
            refresh = 0
        }
    }

    /**
     * Stores which item is being checked before the presenter call, because the result arrives in
     * checkSuc or checkErr without it.
     */
    override fun onItemUpdate(position: Int, fprouductId: String, changeid: String, fkeyarea: Int, id: String, fgood: Int) {
        this.checkPosition = position
        this.checkId = id
        this.checkFgood = fgood
        mPresenter?.checkProduct(fprouductId, changeid,fkeyarea)
    }
    /**
     * Called by the adapter with new selection totals, and by initAdapter with zeros after a
     * reload.
     */
    override fun onItemConfig(fsPricesD: Double, fsAreasD: Double, fsBtnI: Int) {
        this.fsPricesD =fsPricesD
        this.fsAreasD =fsAreasD
        this.fsBtnI =fsBtnI
        setCofig()
    }
    /**
     * Position and group are stored only when the user confirms. The presenter deletes by id, and
     * updataView then removes the item at those stored values.
     */
    override fun onItemDelete(id: String, position: Int, fgood: Int) {
        if (mContext ==null) throw NullPointerException()
        showDialog(mContext!!, "是否删除", object :OnConfirmListener{
            override fun confirm() {
                mPresenter?.delete(id)
                deletePosition =position
                deleteGroup =fgood
            }
        })
    }
    /**
     * Both request codes reload the cart whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1//确认订单页返回
            -> mPresenter?.getData()
            2//报量页返回
            -> mPresenter?.getData()
        }
    }


    /**
     * The label changes only when every group is shown or every group is hidden; a mix leaves it
     * as it is. With an empty list both counts equal 0, so the second branch wins and the label
     * ends as "批量展开".
     */
    override fun onItemShow(datas: List<OrderBean>) {
        var shownCount = 0
        var hiddenCount = 0
        for (data in datas){
            if (data.isShow){
                shownCount++
            }else{
                hiddenCount++
            }
        }

        if (datas.size == shownCount){
            shlBtnAdd?.text = "批量收起"
            isShows = true
        }
        if (datas.size == hiddenCount){
            shlBtnAdd?.text = "批量展开"
            isShows = false
        }

    }
    /**
     * A scroll of more than 10 pixels per event is needed to toggle the button mid-list, for
     * example dy 15 shows it and dy -15 hides it; smaller moves leave it unchanged.
     */
    var onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // canScrollVertically(-1) is false only at the very top, which hides the button
            // whatever the scroll speed.
            if (recyclerView?.canScrollVertically(-1) ?: throw NullPointerException()) {
                if (recyclerView.canScrollVertically(1)) {//不是滑到顶部或者低部
                    if (dy > 10) {//向下滑
                        apgIVGoTop?.visibility = View.VISIBLE
                    } else if (dy < -10) {//向上滑
                        apgIVGoTop?.visibility = View.GONE
                    }
                } else {//到底部了
                    apgIVGoTop?.visibility = View.VISIBLE
                }
            } else {//滑到顶部了
                apgIVGoTop?.visibility = View.GONE
            }
        }
    }
}
