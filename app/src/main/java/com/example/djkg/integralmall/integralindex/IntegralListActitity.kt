/*
 * Shows a two-column grid of points-mall goods filtered by one criterion from the launching
 * intent: a search name, a third-level or first-level category id, or a label id. The presenter is
 * asked for page 1 on start and whenever a sort header is tapped, and its answer arrives in
 * setList, which replaces the list and builds the adapter on first use. Reaching the end makes the
 * adapter call loadMoreData, which asks for pageNo + 1 with the current sort fields.
 * getSearchListMore then appends that page and advances pageNo.
 */
package com.example.djkg.integralmall.integralindex

import android.app.Activity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.IntegralIndexBeans
import com.example.djkg.me.integral.IntegralGoodsPresenterImpl
import com.example.djkg.me.integral.IntegralListAdapter
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_integral_list.*

//这是积分商城商品的列表页面
class IntegralListActitity : BaseActivity<IntegralGoodsPresenterImpl>(), BaseContract.IntegralGoodsListFrgView {
    // One list instance lives for the whole activity. setList clears and refills it and
    // getSearchListMore appends to it, so the reference given to the adapter stays the one being
    // updated.
    var goodsSearchs: ArrayList<IntegralIndexBeans.IntegralIndexBean>? = null
    private var mAdapter: IntegralListAdapter? = null
    private var mLayoutManager: GridLayoutManager? = null
    // Last page loaded. setList resets it to 1, each appended page adds one, and the next load
    // asks for pageNo + 1.
    var pageNo: Int = 1
    var pageSize: Int = 20
    var clickType = 0 //1=销量，2=上架
    var goodName = "" //商品名称
    var goodTypeThree = "" //商品三级分类id
    var goodTypeOne = ""
    var saleSort = 3 //销量排序 0=正序 1=倒序 3=默认
    var groundSort = 3 //上架时间排序 0=正序 1=倒序 3=默认
    var labelId = "" //商品标签ID
    var defaultSort = 0 //默认排序

    override fun getLayout(): Int = R.layout.activity_integral_list
    override fun initEventAndData() {
        setStatusBarDark()

        // A null or unknown type fails all three equals checks, because Kotlin's equals on a null
        // String returns false, so it falls through to the label branch.
        if (intent.getStringExtra("type").equals("search")) {
            goodName = intent.getStringExtra("goodName")
            shlTvTitle1.text = goodName
        } else if (intent.getStringExtra("type").equals("type")) {
            goodTypeThree = intent.getStringExtra("goodTypeThree")
            shlTvTitle1.text = intent.getStringExtra("name")
        } else if (intent.getStringExtra("type").equals("one")) {
            goodTypeOne = intent.getStringExtra("goodTypeOne")
            shlTvTitle1.text = intent.getStringExtra("name")
        } else {
            labelId = intent.getStringExtra("labelId")
            shlTvTitle1.text = intent.getStringExtra("name")
        }

        //创建布局管理器
        mLayoutManager = GridLayoutManager(mContext, 2)

        //初始化数据并请求第一页
        goodsSearchs = ArrayList()
        // The literals 0, 3, 3 match the initial defaultSort, saleSort and groundSort fields, so
        // later load-more calls keep the same ordering.
        mPresenter?.getSearchList(goodName, goodTypeThree, pageNo,
                0, 3, 3, labelId, goodTypeOne)

    }

    override fun createPresenter() {
        mPresenter = IntegralGoodsPresenterImpl()
    }

    //根据点击刷新排序视图
    fun updataView() {
        ailGroundSortImage.setImageResource(R.mipmap.common_btn_ranked) //上架
        ailSaleSortImage.setImageResource(R.mipmap.common_btn_ranked) //销量
        ailSaleSortTv.setTextColor(resources.getColor(R.color.text_gray6)) //销量
        ailGroundSortTv.setTextColor(resources.getColor(R.color.text_gray6)) //上架
        ailDefaultSort.setTextColor(resources.getColor(R.color.text_gray6)) //默认
        // Only the tapped header is highlighted and toggled, and the other two codes go back to 3.
        // For sales, 1 becomes 0 and anything else becomes 1, so a first tap, which onClick turns
        // from 3 to 0, ends as 1.
        if (clickType == 1) {
            ailSaleSortTv.setTextColor(resources.getColor(R.color.appBg)) //销量
            if (saleSort == 1) {
                saleSort = 0
                ailSaleSortImage.setImageResource(R.mipmap.common_btn_ranked_s_1)
            } else {
                saleSort = 1
                ailSaleSortImage.setImageResource(R.mipmap.common_btn_ranked_s_2)
            }
            groundSort = 3
            defaultSort = 3
        } else if (clickType == 2) {
            ailGroundSortTv.setTextColor(resources.getColor(R.color.appBg)) //上架
            if (groundSort == 1) {
                groundSort = 0
                ailGroundSortImage.setImageResource(R.mipmap.common_btn_ranked_s_1)
            } else {
                ailGroundSortImage.setImageResource(R.mipmap.common_btn_ranked_s_2)
                groundSort = 1
            }
            defaultSort = 3
            saleSort = 3
        } else {
            ailDefaultSort.setTextColor(resources.getColor(R.color.appBg)) //默认
            defaultSort = 0
            groundSort = 3
            saleSort = 3
        }
    }

    //先对数据进行置空
    override fun setList(goodsSearchs1: ArrayList<IntegralIndexBeans.IntegralIndexBean>, size: Int) {
        goodsSearchs?.clear()
        goodsSearchs?.addAll(goodsSearchs1)
        // An empty result shows the no-product view, and the grid is still refreshed so the old
        // items disappear.
        if (goodsSearchs1.size == 0) { //没有商品
            ailLlNoProduct.visibility = View.VISIBLE
        } else {
            ailLlNoProduct.visibility = View.GONE
        }
        pageNo = 1
        initAdapter()
    }

    //初始化适配器
    fun initAdapter() {
        // Later calls only redraw and scroll to the top. The layout manager, the 5dp item spacing
        // and the load-more listener are attached on the first call only.
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
            ailRecycler.smoothScrollToPosition(0)
        } else {
            ailRecycler?.layoutManager = mLayoutManager
            ailRecycler?.itemAnimator = DefaultItemAnimator()
            ailRecycler?.addItemDecoration(SpaceItemDecoration(DensityUtil.dip2px(this, 5f)))

            mAdapter = IntegralListAdapter(
                    goodsSearchs!!,
                    mContext as Activity,
                    ailRecycler!!)
            ailRecycler?.adapter = mAdapter
            initListener()
        }
    }


    //加载更多数据返回
    override fun getSearchListMore(goodsSearchs1: ArrayList<IntegralIndexBeans.IntegralIndexBean>, size: Int) {
        goodsSearchs?.addAll(goodsSearchs1)
        mAdapter?.notifyDataSetChanged()
        // setLoaded lets the adapter trigger the next load, and pageNo rises only after a page has
        // arrived.
        mAdapter?.setLoaded()
        pageNo++
    }


    //加载更多监听
    fun initListener() {
        mAdapter?.setOnMoreDataLoadListener(object : IntegralListAdapter.LoadMoreDataListener {
            override fun loadMoreData() {
                // Uses the current field values, so after the first page the request is for page 2
                // in whatever order the last header tap chose.
                mPresenter?.getIntegralListMore(goodName, goodTypeThree, pageNo + 1, defaultSort, saleSort,
                        groundSort, labelId, goodTypeOne)
            }
        })
    }

    //点击事件
    fun onClick(view: View) {

        when (view.id) {
            R.id.shlTvTitle -> {
                clickType = 0 //默认为0
                updataView()
                // A tap on the title restores the default order: updataView sets defaultSort to 0
                // and the other codes to 3, matching the literals sent here.
                mPresenter?.getSearchList(goodName, goodTypeThree, 1, 0, 3, 3, labelId, goodTypeOne)
            }

            R.id.ailGroundSort -> { //上架
                clickType = 2
                if (groundSort == 3) {
                    groundSort = 1
                }
                updataView()
                // Sort taps always reload from page 1 and send defaultSort as 3, and setList then
                // resets pageNo.
                mPresenter?.getSearchList(goodName, goodTypeThree, 1, 3, saleSort, groundSort, labelId, goodTypeOne)
            }

            R.id.ailSaleSort -> { //销量
                if (saleSort == 3) {
                    saleSort = 0
                }
                clickType = 1
                updataView()
                mPresenter?.getSearchList(goodName, goodTypeThree, 1, 3, saleSort, groundSort, labelId, goodTypeOne)
            }
        }

    }


}
