/*
 * Collects search criteria from six text fields and opens OrderSearchActivity with them. The
 * screen needs no presenter, so createPresenter is empty.
 */
package com.example.djkg.order.fragment

import android.os.Bundle
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import kotlinx.android.synthetic.main.activity_order_search_criteria.*

/**
 * 订单搜索条件：a keyword (product name or order number) and optional box and sheet sizes, handed to
 * OrderSearchActivity. Empty fields do not filter.
 */
class OrderSearchCriteriaActivity : BaseActivity<BasePresenter<BaseView>>() {

    override fun getLayout(): Int {
        return R.layout.activity_order_search_criteria
    }

    override fun createPresenter() {

    }

    override fun initEventAndData() {
        shlTvTitle.text = "订单搜索"
        // Each field is trimmed and passed as a string extra under the key OrderSearchActivity
        // reads. An empty field is passed as "", and the result screen sends it on as is.
        aoscTvSearch.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("searchStr", aoscEtKey.text.toString().trim())
            bundle.putString("boxlength", aoscEtBoxLength.text.toString().trim())
            bundle.putString("boxwidth", aoscEtBoxWidth.text.toString().trim())
            bundle.putString("boxheight", aoscEtBoxHeight.text.toString().trim())
            bundle.putString("materiallength", aoscEtMaterialLength.text.toString().trim())
            bundle.putString("materialwidth", aoscEtMaterialWidth.text.toString().trim())
            openActivity(OrderSearchActivity::class.java, bundle)
        }
    }
}
