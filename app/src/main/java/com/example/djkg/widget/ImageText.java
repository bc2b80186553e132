/*
 * Stacks an image above a 12 sp label, centred, built only from XML through the AttributeSet
 * constructor. setImage and setText give the unselected look. setChecked switches the label to the
 * selected colour and the image to the selected icon for a Constant.frag flag.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.djkg.R;
import com.example.djkg.util.Constant;
import com.example.djkg.util.GetResourcesUtil;

/**
 * 底部tab按钮：图标在上，文字在下。setImage/setText 显示未选中状态，setChecked 换成选中的图标和颜色。
 */
public class ImageText extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public ImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        // The single-argument setTextSize reads its value in sp.
        mTextView.setTextSize(12);
        addView(mImageView);
        addView(mTextView);
    }

    public void setImage(int id) {
        mImageView.setImageResource(id);
    }

    public void setText(String text) {
        mTextView.setText(text);
        // setText also resets the label to the unselected grey; the image returns to unselected
        // only when setImage is called again.
        mTextView.setTextColor(GetResourcesUtil.getColor(getContext(), R.color.text_gray));
    }

    /**
     * itemID is one of Constant.frag.BTN_FLAG_*.
     */
    public void setChecked(int itemID) {
        // The colour is set before the switch, so an unknown flag still turns the label to the
        // selected colour.
        mTextView.setTextColor(GetResourcesUtil.getColor(getContext(), R.color.appBg));
        switch (itemID) {
            case Constant.frag.BTN_FLAG_INDEX:
                mImageView.setImageResource(R.mipmap.common_tab_home_s);
                break;
            case Constant.frag.BTN_FLAG_INTEGRAL:
                mImageView.setImageResource(R.mipmap.common_tab_jifen_s);
                break;
            case Constant.frag.BTN_FLAG_ORDER:
                mImageView.setImageResource(R.mipmap.common_tab_dingdan_s);
                break;
            case Constant.frag.BTN_FLAG_BALANCE:
                mImageView.setImageResource(R.mipmap.common_tab_yue_s);
                break;
            // An unknown flag leaves the current image in place.
            default:
                break;
        }
    }
}
