/*
 * Runs a keyword search for group-buy products and shows the results in a pull-to-refresh list. A
 * search starts from the keyboard action or a pull-down and calls the presenter's getGroupList.
 * The presenter answers by calling refreshGroupList, which replaces productList. productList is
 * the same list object the adapter reads from.
 */
package com.example.djkg.index.groupbuy

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.widget.xlistview.XListView

import kotlinx.android.synthetic.main.activity_product_search_result.*

class SearchProductActivity : BaseActivity<GroupPurchasePresenterImpl>(), BaseContract.CroupPurchaseACView, XListView.IXListViewListener {
    // The cart count is not shown on this screen, so the callback does nothing.
    override fun setShopCartCount(count: Int) {

    }

    override fun getLayout(): Int {
        return R.layout.activity_product_search_result
    }

    override fun initEventAndData() {
        apsrEtSearch.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEND || keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                searchKey=apsrEtSearch.text.toString()
                mPresenter?.getGroupList(searchKey,"0",-1)
            }
            // Returning false lets the EditText's default editor-action handling still run.
            false
        }
        apsrLvSearch.setAdapter(productAdapter)
        // Pull-up loading is turned off, so onLoadMore is not expected to fire.
        apsrLvSearch.setPullLoadEnable(false)
        apsrLvSearch.setXListViewListener(this)
        apsrSearchCancel.setOnClickListener{
            finish()
        }
    }

    override fun createPresenter() {
        mPresenter=GroupPurchasePresenterImpl()
    }

    var pageNo: Int = 1
    var pageSize: Int = 10
    var isReFlash: Boolean = false
    var searchKey=""
    // Each result set replaces the previous one instead of adding to it, and an empty result hides
    // the list.
    override fun refreshGroupList(datas: MutableList<GroupGoodBean>) {
        stopLoading()
        productList.clear()
        productList.addAll(datas)
        if(productList.size>0){
            apsrLvSearch.visibility=View.VISIBLE
        }else{
            apsrLvSearch.visibility=View.GONE
            showCustomToast("未搜索到产品")
        }

        for (gJson in datas) {
            // Converts hours to milliseconds before the start time. For example, fcutdowntime 2
            // gives 7,200,000, so fcutdowntimeLong = fstarttimeLong − 7,200,000. A value of 1.5
            // gives 5,400,000.
            val finishTime = java.math.BigDecimal(gJson.fcutdowntime).multiply(java.math.BigDecimal(1000 * 60 * 60)).toLong()
            gJson.fcutdowntimeLong = gJson.fstarttimeLong - finishTime
            val localTime = java.math.BigDecimal(gJson.faheadtime).multiply(java.math.BigDecimal(1000 * 60 * 60)).toLong()
            gJson.faheadtimeLong = gJson.fstarttimeLong -localTime
        }
        // productList holds the same bean objects, so the adapter sees the computed times when it
        // redraws.
        productAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        isReFlash = true
        // An empty search key has nothing to query, so the method only stops the refresh spinner.
        if (""==searchKey) {
            stopLoading()
        } else {
            mPresenter?.getGroupList(searchKey,"0",-1)
        }
    }

    override fun onLoadMore() {
        isReFlash = false
        // Repeats the same query, so a result still replaces the list rather than adding a page.
        mPresenter?.getGroupList(searchKey,"0",-1)
    }
    fun stopLoading() {
        apsrLvSearch?.stopLoadMore()
        apsrLvSearch?.stopRefresh()
    }



    // Built when the Activity is constructed, before initEventAndData attaches productAdapter to
    // the list view.
    val productList: MutableList<GroupGoodBean> = ArrayList()
    val productAdapter = ProductAdapter(this, productList)
}
