/*
 * Shows a remaining time that a CountDownTimer refreshes about once per second. start cancels any
 * running timer before creating a new one, and detaching from the window cancels the current
 * timer. format turns milliseconds into the displayed string.
 */
package com.example.djkg.widget.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时文本：start(毫秒) 后每秒刷新一次剩余时间，格式 "HH:mm:ss"，满一天时前面加 "N天"，到点显示 "00:00:00"。
 * 再次 start 会取代上一次的倒计时（列表复用行时如此）。
 */
public class CountDownTextView extends TextView {

    private CountDownTimer mTimer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(long millis) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The text is set immediately, so the starting value appears before the first tick.
        setText(format(millis));
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                setText(format(0));
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 页面关闭后不再计时
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private static String format(long millis) {
        // Negative input counts as zero, and milliseconds are floored to whole seconds. For
        // example, 90061999 ms becomes 1 day and 01:01:01.
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        // A fixed locale keeps the digits ASCII whatever the device language.
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + time : time;
    }
}
