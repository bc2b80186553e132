/*
 * Draws a vertical column of index labels in equal slices of the height and maps the touch Y
 * position to a slice index. While a finger is down, entering a new slice highlights it and
 * reports its label. Lifting or cancelling clears the highlight without a callback. setSideChar
 * replaces the labels and clears any highlight.
 */
package com.example.djkg.widget.contactrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：触摸或滑过某个字母时回调该字母。
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Starts empty, so drawing and touches do nothing until setSideChar is called.
     */
    private String[] sideChar = new String[0];
    /**
     * Index of the highlighted label, or -1 when none is highlighted.
     */
    private int choose = -1;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSideChar(String[] sideChar) {
        this.sideChar = sideChar;
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sideChar.length == 0) {
            return;
        }
        // Each label gets height divided by count, and the baseline offset centres the text in its
        // slice. With 26 labels on 520 px, each slice is 20 px and label 3 is centred at y 70.
        float singleHeight = (float) getHeight() / sideChar.length;
        for (int i = 0; i < sideChar.length; i++) {
            paint.setColor(i == choose ? Color.rgb(24, 134, 227) : Color.rgb(102, 102, 102));
            canvas.drawText(sideChar[i], getWidth() / 2f, singleHeight * i + singleHeight / 2
                    - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no labels, returning false lets the gesture pass to the views below.
        if (sideChar.length == 0) {
            return false;
        }
        // Truncating y × count / height gives the slice: y 65 on 520 px with 26 labels gives 3.
        // Positions beyond the view can give indexes outside the array, and the bounds check below
        // ignores them.
        int c = (int) (event.getY() / getHeight() * sideChar.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                if (c != choose && c >= 0 && c < sideChar.length) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(sideChar[c]);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture, even when the finger
        // moves outside the labels.
        return true;
    }
}
