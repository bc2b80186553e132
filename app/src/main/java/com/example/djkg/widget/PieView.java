/*
 * Draws a donut chart for a list of integers. setDataList stores the values, sums them and sizes
 * the angles array, while onSizeChanged derives the radius, the slice bounds and a screen-scaled
 * text size. onDraw moves the origin to the centre of the padded area and draws one slice per
 * value, each with a leader line to a percentage label. It then paints white circles over the
 * middle to hollow it out. Label positions are collected in pointXYs during each draw so that
 * later labels can be moved off earlier ones.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.example.djkg.application.CRMApplication;
import com.example.djkg.util.CalculateUtil;
import com.example.djkg.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定義饼状圖
 */
public class PieView extends View {

    /**
     * Slice bounds centred on the origin, which matches the canvas after onDraw translates it.
     */
    private RectF mOutRectF;
    /**
     * Bounds 16 px larger on every side, used for the slice picked by position.
     */
    private RectF mRectFTouch;
    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mLinePaint;
    private float mOutRadius;
    private List<Integer> mDataList;
    private OnItemPieClickListener mOnItemPieClickListener;
    private int mTotalWidth;
    private int mTotalHeight;

    public void setOnItemPieClickListener(OnItemPieClickListener onItemPieClickListener) {
        mOnItemPieClickListener = onItemPieClickListener;
    }

    /**
     * A 1-based slice index: drawPiePath compares position - 1 with the slice index, so the
     * default -1 enlarges no slice.
     */
    private int position = -1;
    /**
     * Replaced in onSizeChanged. It is also the step size used to move overlapping labels.
     */
    private float textSize = 30;

    private float mTotalValue;
    /**
     * Start angle of each slice, written during drawing and sized in setDataList.
     */
    private float[] angles;

    public PieView(Context context) {
        super(context);
        init(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mOutRectF = new RectF();
        mRectFTouch = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(2f);
        mLinePaint.setColor(Color.BLACK);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w - getPaddingLeft() - getPaddingRight();
        mTotalHeight = h - getPaddingTop() - getPaddingBottom();

        /**
         * 设置自适应字体
         */
        WindowManager manager = (WindowManager) CRMApplication.Companion.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Scales against a 480 x 800 baseline and takes the smaller ratio. For 1080 x 1920,
        // min(2.25, 2.4) = 2.25, so textSize = round(15 * 2.25) = 34.
        float ratioWidth = screenWidth / 480.0f;
        float ratioHeight = screenHeight / 800.0f;
        float RATIO = Math.min(ratioWidth, ratioHeight);
        textSize = Math.round(15 * RATIO);
        mTextPaint.setTextSize(textSize);

        // The integer division happens before the 0.7 factor, so a 601 px square area gives 300 *
        // 0.7 = 210.
        mOutRadius = (float) (Math.min(mTotalWidth, mTotalHeight) / 2 * 0.7);
        mOutRectF.left = -mOutRadius;
        mOutRectF.top = -mOutRadius;
        mOutRectF.right = mOutRadius;
        mOutRectF.bottom = mOutRadius;
        mRectFTouch.left = -mOutRadius - 16;
        mRectFTouch.top = -mOutRadius - 16;
        mRectFTouch.right = mOutRadius + 16;
        mRectFTouch.bottom = mOutRadius + 16;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setDataList has been called.
        if (mDataList != null) {
            canvas.translate(mTotalWidth / 2, mTotalHeight / 2);
            drawPiePath(canvas);

        }
    }

    /**
     * Label anchor points placed so far in the current draw, each map holding the keys x and y. It
     * is cleared at the start of each draw.
     */
    private ArrayList<HashMap<String, Float>> pointXYs = new ArrayList<>();

    private void drawPiePath(Canvas canvas) {
        float startAngle = 0;
        pointXYs.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            // One degree is taken off each sweep and added back to startAngle, leaving a 1-degree
            // gap between slices. Values 1 and 3 give sweeps of 89 and 269 starting at 0 and 90.
            float sweepAngle = mDataList.get(i) / mTotalValue * 360 - 1;
            // Colours come from a four-entry array, so the list must hold at most four values.
            mPaint.setColor(getColor()[i]);
            if (position - 1 == i) {
                canvas.drawArc(mRectFTouch, startAngle, sweepAngle, true, mPaint);
            } else {
                canvas.drawArc(mOutRectF, startAngle, sweepAngle, true, mPaint);
            }
            // pxs/pys is the rim point at the slice's middle angle. pxt/pyt lies 30 px further out
            // on the same ray and anchors the label.
            float pxs = (float) ((mOutRadius)
                    * Math.cos(Math.toRadians((double) (sweepAngle / 2 + startAngle))));
            float pys = (float) ((mOutRadius)
                    * Math.sin(Math.toRadians((double) (sweepAngle / 2 + startAngle))));
            float pxt = (float) ((mOutRadius + 30)
                    * Math.cos(Math.toRadians((double) (sweepAngle / 2 + startAngle))));
            float pyt = (float) ((mOutRadius + 30)
                    * Math.sin(Math.toRadians((double) (sweepAngle / 2 + startAngle))));
            angles[i] = startAngle;
            startAngle += 1 + sweepAngle;
            // Share of the total as a percentage before CalculateUtil.round(res, 2); 1 of 4 gives
            // 25.0.
            float res = mDataList.get(i) / mTotalValue * 100;
            double resToRound = CalculateUtil.round(res, 2);

            // Labels on the right half start at their anchor, while labels on the left half end at
            // it because their measured width is subtracted.
            if (pxt > 0) {

                if (pyt < 0) {
                    if (i == 2) {
                        if (preNotClose(pxt, pyt, 1)) {
                            pyt -= textSize + 1;
                        }
                    }
                }

                // While the anchor is within half a text size of an earlier one on both axes, it
                // moves down and right by textSize + 1.
                for (; isInMap(pxt, pyt, pointXYs); ) {
                    pxt += textSize + 1;
                    pyt += textSize + 1;

                }
                HashMap<String, Float> pointXY = new HashMap<>();
                pointXY.put("x", pxt);
                pointXY.put("y", pyt);
                pointXYs.add(pointXY);
                canvas.drawLine(pxs, pys, pxt, pyt, mLinePaint);

                // Canvas y grows downward, so lower-half labels drop by half the negative ascent
                // and sit below the end of the leader line.
                if (pyt > 0) {
                    canvas.drawText(resToRound + "%", pxt, pyt - mTextPaint.ascent() / 2, mTextPaint);
                } else {
                    canvas.drawText(resToRound + "%", pxt, pyt, mTextPaint);
                }

            } else {

                // Same collision walk as on the right half, but moving down and to the left.
                for (; isInMap(pxt, pyt, pointXYs); ) {

                    pxt -= textSize + 1;
                    pyt += textSize + 1;
                }
                HashMap<String, Float> pointXY = new HashMap<>();
                pointXY.put("x", pxt);
                pointXY.put("y", pyt);
                pointXYs.add(pointXY);
                canvas.drawLine(pxs, pys, pxt, pyt, mLinePaint);

                if (pyt > 0) {
                    canvas.drawText(resToRound + "%", pxt - mTextPaint.measureText(resToRound + "%"),
                            pyt - mTextPaint.ascent() / 2, mTextPaint);
                } else {
                    canvas.drawText(resToRound + "%", pxt - mTextPaint.measureText(resToRound + "%"),
                            pyt, mTextPaint);
                }
            }
        }
        //画内部白色圆
        mPaint.setColor(Color.WHITE);
        // A translucent white ring reaching 10 dp past the hole is drawn first, then an opaque
        // disc two thirds of the outer radius; a 210 px radius leaves a 140 px hole.
        mPaint.setAlpha(40);
        canvas.drawCircle(0, 0,
                mOutRadius - mOutRadius / 3 + DensityUtil.dip2px(getContext(), 10), mPaint);
        mPaint.setAlpha(255);
        canvas.drawCircle(0, 0, mOutRadius - mOutRadius / 3, mPaint);
    }

    /**
     * 判断文案是否与第i个已画文案不相邻
     */
    private boolean preNotClose(float pxt, float pyt, int i) {

        // True unless the point is within textSize of the i-th stored point on both axes. i must
        // index an entry that already exists.
        return !(Math.abs(pxt - pointXYs.get(i).get("x")) < textSize
                && Math.abs(pyt - pointXYs.get(i).get("y")) < textSize);
    }

    /**
     * Closeness here is half a text size per axis, a tighter test than preNotClose uses.
     */
    private boolean isInMap(float pxt, float pyt, ArrayList<HashMap<String, Float>> pointXYs) {
        boolean isin = false;
        for (HashMap<String, Float> pointXY : pointXYs) {
            if (Math.abs(pxt - pointXY.get("x")) < textSize / 2
                    && Math.abs(pyt - pointXY.get("y")) < textSize / 2) {
                return true;
            }
        }
        return isin;
    }

    /**
     * Recomputes the total and a fresh angles array for the new list, then requests a redraw. The
     * list must not be null.
     */
    public void setDataList(List<Integer> dataList) {
        mDataList = dataList;
        mTotalValue = 0;
        for (int value : mDataList) {
            mTotalValue += value;
        }
        angles = new float[mDataList.size()];
        invalidate();

    }

    /**
     * Builds a new array on each call, one colour for each slice index from 0 to 3.
     */
    public int[] getColor() {
        int[] arrayColor = new int[]{Color.rgb(46, 137, 197),//蓝
                Color.rgb(239, 209, 156),//黄
                Color.rgb(74, 92, 168),//紫
                Color.rgb(46, 204, 172)};//绿
        return arrayColor;
    }

    public interface OnItemPieClickListener {
        public void onClick(int position);
    }
}
