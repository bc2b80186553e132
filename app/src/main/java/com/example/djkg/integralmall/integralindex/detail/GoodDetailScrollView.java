/*
 * A ScrollView that keeps reporting its vertical offset after a scroll change, including motion
 * that continues after the finger lifts. It does this by polling getScrollY through a Handler
 * every 5 ms until two reads in a row match. onScrollChanged starts a polling message, and the
 * handler re-posts itself while the offset is still moving. Every message delivers the current
 * offset to the listener.
 */
package com.example.djkg.integralmall.integralindex.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GoodDetailScrollView extends ScrollView {
    private OnScrollListener onScrollListener;
    private int lastScrollY;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // 此时的距顶部距离和上一次的距离不相等，继续检测
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            // 回调
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }

        }
    };

    public GoodDetailScrollView(Context context) {
        this(context, null);
    }

    public GoodDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 隔5毫秒给handler发送消息
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change queues another message, so several polling chains can run at once
        // during a drag. Each chain stops by itself once the offset settles.
        handler.sendMessageDelayed(handler.obtainMessage(), 5);
    }


    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
