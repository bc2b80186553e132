/*
 * Lets ProgressBar draw the horizontal bar, then draws one line of text centred over it. setText
 * stores the string, turning null into an empty string, and invalidates so the next draw picks it
 * up.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示一行文字（如"剩余2.5万m²"）
 */
public class TextProgressBar extends ProgressBar {

    private String text = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // The two-argument constructor defaults to the platform horizontal style, so the bar is
        // horizontal even without a style in XML.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#333333"));
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.getTextBounds(text, 0, text.length(), mBounds);
        // getTextBounds measures the glyphs' ink, not the advance box. Subtracting left and
        // centerY therefore centres the visible glyphs, whatever their side bearing or baseline
        // offset.
        float x = (getWidth() - mBounds.width()) / 2f - mBounds.left;
        float y = getHeight() / 2f - mBounds.centerY();
        canvas.drawText(text, x, y, mPaint);
    }
}
