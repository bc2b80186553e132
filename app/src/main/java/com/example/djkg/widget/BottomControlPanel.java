/*
 * Bottom tab bar with four ImageText tabs that are looked up by id once the layout is inflated.
 * initBottomPanel resets every tab to its unselected icon and label and makes the panel the click
 * listener of each direct child, so taps do nothing until it has been called. A tap first checks
 * stored user data: a logged-out user may only use the home tab, and a sub-account may not use the
 * integral or balance tabs. If the tap is allowed, all tabs are reset, the tapped one is checked,
 * and its index goes to the BottomPanelCallback.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.djkg.R;
import com.example.djkg.base.BaseContract;
import com.example.djkg.lifecycle.LoginAcitvity;
import com.example.djkg.util.Constant;
import com.example.djkg.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 自定義底部tab布局</p>
 */
public class BottomControlPanel extends LinearLayout implements View.OnClickListener{

    /**
     * onClick casts this to BaseContract.MainAcView, so the hosting context must implement that
     * interface.
     */
    private Context mContext;
    private ImageText mIndexBtn = null;
    private ImageText mOrderBtn = null;
    private ImageText mIntegralBtn = null;
    private ImageText mBalanceBtn = null;
    private TextView count = null;
    private int DEFALUT_BACKGROUND_COLOR = Color.rgb(255, 255, 255);
    private BottomPanelCallback mBottomCallback = null;
    private List<ImageText> viewList = new ArrayList<ImageText>();

    public BottomControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {

        mIndexBtn = (ImageText) findViewById(R.id.btn_index);

        mIntegralBtn = (ImageText) findViewById(R.id.btn_integral);

        mOrderBtn = (ImageText) findViewById(R.id.btn_order);

        mBalanceBtn = (ImageText) findViewById(R.id.btn_balance);

        this.setBackgroundColor(DEFALUT_BACKGROUND_COLOR);

        viewList.add(mIndexBtn);
        viewList.add(mIntegralBtn);
        viewList.add(mOrderBtn);
        viewList.add(mBalanceBtn);

        return;
    }

    public void initBottomPanel() {

        //首页 未选中
        if (mIndexBtn != null) {
            mIndexBtn.setImage(R.mipmap.common_tab_home_n);
            mIndexBtn.setText("首页");
        }

        //积分 未选中
        if (mIntegralBtn != null) {
            mIntegralBtn.setImage(R.mipmap.common_tab_jifen_n);
            mIntegralBtn.setText("积分");
        }

        //订单 未选中
        if (mOrderBtn != null) {
            mOrderBtn.setImage(R.mipmap.common_tab_dingdan_n);
            mOrderBtn.setText("订单");
        }

        //余额 未选中
        if (mBalanceBtn != null) {
            mBalanceBtn.setImage(R.mipmap.common_tab_yue_n);
            mBalanceBtn.setText("余额");
        }

        setBtnListener();

        return;
    }

    private void setBtnListener() {
        // Covers every direct child, not only the four tab fields, so any other child also routes
        // taps into onClick.
        int num = this.getChildCount();
        for (int i = 0; i < num; i++) {
            View v = getChildAt(i);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        return;
    }


    public void setBottomCallback(BottomPanelCallback bottomCallback) {
        this.mBottomCallback = bottomCallback;
    }

    @Override
    public void onClick(View v) {

        // No stored userId means logged out: any tab but home opens the login screen with request
        // code -1000, and the tab state and callback are left untouched.
        if(SharedPreferencesManager.getInstance().getData(mContext,"user","userId").isEmpty()
                && v.getId() != R.id.btn_index) {
            (((BaseContract.MainAcView) mContext)).openActivity(LoginAcitvity.class,new Bundle(),-1000);
            ((BaseContract.MainAcView)mContext).showCustomToast("没有权限哦,需要登录");
            return;
        }else if(!SharedPreferencesManager.getInstance().getData(mContext,"user","userId").isEmpty()
                && !SharedPreferencesManager.getInstance().getData(mContext,"user","parentId").isEmpty()
                && (v.getId() == R.id.btn_integral || v.getId() == R.id.btn_balance)){
            ((BaseContract.MainAcView)mContext).showCustomToast("子账号没有此权限哦~");
            return;
        }

        // The reset has to come before the check so that only the tapped tab ends up selected.
        initBottomPanel();//重置各按钮状态

        // Stays -1 when the id matches no tab, and that -1 is still passed to the callback.
        int index = -1;
        switch (v.getId()) {
            case R.id.btn_index: { //首页 选中
                index = Constant.frag.BTN_FLAG_INDEX;
                mIndexBtn.setChecked(Constant.frag.BTN_FLAG_INDEX);
            }
            break;

            case R.id.btn_integral: { //积分 选中
                index = Constant.frag.BTN_FLAG_INTEGRAL;
                mIntegralBtn.setChecked(Constant.frag.BTN_FLAG_INTEGRAL);
            }
            break;

            case R.id.btn_order: { //订单 选中
                index = Constant.frag.BTN_FLAG_ORDER;
                mOrderBtn.setChecked(Constant.frag.BTN_FLAG_ORDER);
            }
            break;

            case R.id.btn_balance: { //余额 选中
                index = Constant.frag.BTN_FLAG_BALANCE;
                mBalanceBtn.setChecked(Constant.frag.BTN_FLAG_BALANCE);
            }
            break;

            default:
                break;
        }

        // The callback is optional, and the visual selection happens even without one.
        if (mBottomCallback != null) {
            mBottomCallback.onBottomPanelClick(index);
        }
    }

    /**
     * Checks the home tab without resetting the others or notifying the callback.
     */
    public void defaultBtnChecked() {
        if(mIndexBtn != null){
            mIndexBtn.setChecked(Constant.frag.BTN_FLAG_INDEX);
        }
    }

    /**
     * Selects a tab by its label without notifying the callback. A label that matches none leaves
     * every tab unselected, and str must not be null.
     */
    public void defaultBtnChecked1(String str){
        initBottomPanel();//重置各按钮状态
        if (str.equals("首页")){
            mIndexBtn.setChecked(Constant.frag.BTN_FLAG_INDEX);
        }else if (str.equals("积分")){
            mIntegralBtn.setChecked(Constant.frag.BTN_FLAG_INTEGRAL);
        }else if (str.equals("订单")){
            mOrderBtn.setChecked(Constant.frag.BTN_FLAG_ORDER);
        }else if (str.equals("余额")){
            mBalanceBtn.setChecked(Constant.frag.BTN_FLAG_BALANCE);
        }
    }

    public interface BottomPanelCallback {
        public void onBottomPanelClick(int index);
    }
}
