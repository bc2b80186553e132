/*
 * Detects the soft keyboard by watching layout passes of an activity's decor view and comparing
 * the view's height with the bottom of the visible window frame. The constructor registers the
 * object with the view tree observer. onGlobalLayout then reports a new difference to the listener
 * whenever it changes, and destroy unregisters. setKeyBoardListener has to be called before the
 * first layout pass, because onGlobalLayout calls the listener directly.
 */
package com.example.djkg.integralmall.integralindex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘改变工具类
 *
 */

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mContentView;
    private int mPreHeight;
    private int mOriginHeight;
    private static final String TAG = "ListenerHandler";
    private KeyBoardListener mKeyBoardListen;
    /**
     * Starts at -1 so that the first computed difference normally differs from it, which reports
     * the initial state.
     */
    int previousKeyboardHeight = -1;
    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    /**
     * 设置键盘大小改变监听
     */
    public void setKeyBoardListener(KeyBoardListener keyBoardListen) {
        this.mKeyBoardListen = keyBoardListen;
    }

    /**
     * With a null activity the constructor only logs. mContentView stays null, nothing is
     * registered, and destroy does nothing.
     */
    public KeyboardChangeListener(Activity contextObj) {
        if (contextObj == null) {
            Log.i(TAG, "contextObj is null");
            return;
        }
        mContentView = contextObj.getWindow().getDecorView();
        if (mContentView != null) {
            addContentTreeObserver();
        }
    }

    private View findContentView(Activity contextObj) {
        return contextObj.findViewById(android.R.id.content);
    }

    private void addContentTreeObserver() {
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        //rect will be populated with the coordinates of the area that is still visible.
        mContentView.getWindowVisibleDisplayFrame(rect);

        int displayHight = rect.bottom;
        int hight = mContentView.getHeight();
        // Example: a decor height of 1920 and a visible bottom of 1200 give 720 and a ratio of
        // 0.625, so isShow is true. A visible bottom of 1920 gives 0 and a ratio of 1.0, which is
        // reported as hidden.
        int keyboardHeight = hight - displayHight;

        if (previousKeyboardHeight != keyboardHeight) {
            // 可见区域超过80%视为键盘隐藏
            boolean isHidden = (double) displayHight / hight > 0.8;
            mKeyBoardListen.onKeyboardChange(!isHidden, keyboardHeight);
        }
        previousKeyboardHeight = keyboardHeight;
    }

    public void destroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so on older versions the listener
        // stays registered.
        if (mContentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
