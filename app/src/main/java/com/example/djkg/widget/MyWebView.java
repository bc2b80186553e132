/*
 * Forwards each scroll change to one listener, choosing among three callbacks. Bottom of the page
 * is tested first, then top, and otherwise the plain scroll callback is used.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的 WebView：滚到底部回调 onPageEnd，回到顶部回调 onPageTop，其余位置回调 onScrollChanged。
 */
public class MyWebView extends WebView {

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener mOnScrollChangeListener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) {
            return;
        }
        // 网页内容高度（按屏幕密度换算成像素）与当前可见底边比较
        float contentHeight = getContentHeight() * getResources().getDisplayMetrics().density;
        float visibleBottom = getHeight() + getScrollY();
        // A 1 px tolerance absorbs float rounding: with height 800 and scrollY 1200 the visible
        // bottom is 2000, matching the content, so onPageEnd fires.
        if (Math.abs(contentHeight - visibleBottom) < 1) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
