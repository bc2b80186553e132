/*
 * Turns a horizontal scroll view into a swipe-to-reveal row. The child's width beyond this view is
 * the menu width. Down and move events are reported to the listener, and on release or cancel the
 * row snaps fully open or fully closed. isOpen records the last snap, so onLayout can reset a
 * closed row after a layout change without collapsing an open one.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 左滑显示按钮（删除等）的列表行。唯一的子布局里先放与屏幕同宽的内容，再放按钮；
 * 按钮的总宽度即可滑动的距离。松手时滑过一半就展开，否则收起。
 */
public class SlidingButtonView extends HorizontalScrollView {

    /**
     * onMenuIsOpen fires only when a release snaps the row open. onDownOrMove fires on every down
     * and move event and passes this row.
     */
    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(SlidingButtonView slidingButtonView);
    }

    private IonSlidingButtonListener mIonSlidingButtonListener;
    private boolean isOpen = false;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mIonSlidingButtonListener = listener;
    }

    /**
     * 按钮区的宽度：子布局比本视图宽出的部分
     */
    private int getMenuWidth() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Clamped at zero, so a child no wider than this view yields no menu and every release
        // closes the row.
        return Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mIonSlidingButtonListener != null) {
                    mIonSlidingButtonListener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL are consumed here and never reach super, so HorizontalScrollView's
                // own fling does not compete with the snap.
                changeScrollx();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 根据松手时的位置展开或收起
     */
    private void changeScrollx() {
        int menuWidth = getMenuWidth();
        // The threshold is half the menu. With a 160 px menu, releasing at scrollX 80 opens the
        // row and releasing at 79 closes it. A zero-width menu always closes.
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            isOpen = true;
            if (mIonSlidingButtonListener != null) {
                mIonSlidingButtonListener.onMenuIsOpen(this);
            }
        } else {
            smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        isOpen = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && !isOpen) {
            // scrollTo jumps without animation, unlike the smoothScrollTo used on release.
            scrollTo(0, 0);
        }
    }
}
