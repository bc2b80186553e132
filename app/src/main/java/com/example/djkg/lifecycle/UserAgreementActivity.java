/*
 * Shows the user agreement in a WebView, with a progress wheel that spins until the page finishes.
 * initEventAndData looks up the title, wheel and WebView by id, sets the fixed title, enables
 * JavaScript, starts the load and installs a client that keeps navigation inside the view.
 * createPresenter supplies the presenter type declared by the BaseActivity generic.
 */
package com.example.djkg.lifecycle;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.djkg.R;
import com.example.djkg.base.BaseActivity;
import com.example.djkg.base.BaseContract;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 *
 * 注册协议和用户协议
 */

public class UserAgreementActivity extends BaseActivity<UserAgreementPresenterImpl>
        implements BaseContract.UserAgreementView {


    private ProgressWheel agpdPwLoad;
    private TextView shlTvTitle;
    private WebView agpdWwContent;

    @Override
    protected int getLayout() {
        return R.layout.activity_useragreement;
    }

    @Override
    protected void initEventAndData() {
        shlTvTitle = (TextView) findViewById(R.id.shl_tv_title);
        agpdWwContent = (WebView) findViewById(R.id.agpd_ww_content);
        agpdPwLoad = (ProgressWheel) findViewById(R.id.agpd_pw_load);


        shlTvTitle.setText("用户协议");
        agpdPwLoad.spin();
        agpdWwContent.getSettings().setJavaScriptEnabled(true);//support Js
        agpdWwContent.loadUrl("https://app.mall.example/cn.html");
        agpdWwContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each requested URL in this same WebView and returning true keeps link
                // navigation inside the activity instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, including pages reached through links.
                // onPageStarted only delegates to super, so the wheel is not shown again for later
                // pages.
                agpdPwLoad.setVisibility(View.INVISIBLE);
                agpdPwLoad.stopSpinning();
            }
        });
    }

    @Override
    protected void createPresenter() {
        mPresenter = new UserAgreementPresenterImpl();
    }


}
