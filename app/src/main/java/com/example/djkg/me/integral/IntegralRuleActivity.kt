/*
 * Shows the points rules screen: it inflates activity_rule, sets the title to 积分规则 and creates no
 * presenter.
 */
package com.example.djkg.me.integral

import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView

class IntegralRuleActivity : BaseActivity<BasePresenter<BaseView>>() {
    override fun initEventAndData() {
        var shlTvTitle = findViewById<TextView>(R.id.shlTvTitle)
        shlTvTitle.text = "积分规则"
    }

    override fun getLayout(): Int =R.layout.activity_rule

    override fun createPresenter() {

    }
}
