/*
 * Shows the page given by the url intent extra in a WebView with JavaScript enabled. The title is
 * blanked, and a loading wheel spins until onPageFinished hides and stops it. The screen has no
 * presenter, so createPresenter is empty.
 */
package com.example.djkg.index.fragment

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView

import kotlinx.android.synthetic.main.activity_slide_ad.*

class SlideAdActivity : BaseActivity<BasePresenter<BaseView>>() {

    override fun getLayout(): Int {
        return R.layout.activity_slide_ad
    }

    override fun initEventAndData() {

        shlTvTitle.text = ""

        asaPwLoad.spin()

        asaWwContent.settings.javaScriptEnabled = true

        asaWwContent.loadUrl(intent.getStringExtra("url"))

        // The client is set after loadUrl has been called, and the wheel is stopped on any
        // finished page.
        asaWwContent.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                asaPwLoad.visibility = View.GONE
                asaPwLoad.stopSpinning()
            }
        }

    }

    override fun createPresenter() {

    }

}
