/*
 * Paints three overlapping filled sine waves, optionally clipped to a circle, with an optional
 * border drawn on top. Nothing is drawn until setShowWave(true) is called and the view has a size.
 * The shift, level and amplitude setters invalidate only when the value actually changes, so an
 * animator can call them every frame. Each onDraw rebuilds one shared path per layer from the
 * current ratios, and the three layers are painted back to front with their own colours.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹背景：三层正弦波（后、中、前），由 util.WaveHelper 通过下面的 setter 驱动动画。
 * waveShiftRatio 0..1 为水平相位，waterLevelRatio 0..1 为水位高度，amplitudeRatio 为振幅占高度的比例。
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
    private static final float DEFAULT_WATER_LEVEL_RATIO = 0.5f;

    private boolean mShowWave;
    private float mWaveShiftRatio = 0f;
    private float mWaterLevelRatio = DEFAULT_WATER_LEVEL_RATIO;
    private float mAmplitudeRatio = DEFAULT_AMPLITUDE_RATIO;

    /**
     * The three default colours share one RGB and differ only in alpha, which rises from the back
     * layer to the front one.
     */
    private int mBehindWaveColor = Color.parseColor("#281886e3");
    private int mMiddleWaveColor = Color.parseColor("#3C1886e3");
    private int mFrontWaveColor = Color.parseColor("#501886e3");
    private ShapeType mShapeType = ShapeType.CIRCLE;

    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mClipPath = new Path();

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mWavePaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Zero width means no border, because onDraw draws the border only when the width is
        // positive. setBorder changes it.
        mBorderPaint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShowWave || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float borderWidth = mBorderPaint.getStrokeWidth();

        canvas.save();
        // Only CIRCLE clips; SQUARE lets the waves fill the whole rectangle. The circle is shrunk
        // by the border width so the waves stay inside the ring drawn afterwards.
        if (mShapeType == ShapeType.CIRCLE) {
            mClipPath.reset();
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f - borderWidth, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        // 三层波相位错开，颜色由后到前
        drawWave(canvas, width, height, mBehindWaveColor, 0.25f);
        drawWave(canvas, width, height, mMiddleWaveColor, 0.5f);
        drawWave(canvas, width, height, mFrontWaveColor, 0f);
        // restore removes the clip before the border is drawn, so the border stroke is not cut by
        // the circle.
        canvas.restore();

        if (borderWidth > 0) {
            if (mShapeType == ShapeType.CIRCLE) {
                // The stroke straddles the path, so the radius (min − border)/2 − 1 keeps it
                // inside the view. A 100 px square with a 4 px border gives radius 47, and the
                // stroke then spans 45 to 49.
                canvas.drawCircle(width / 2f, height / 2f,
                        (Math.min(width, height) - borderWidth) / 2f - 1f, mBorderPaint);
            } else {
                // The rectangle is inset by half the stroke so the whole stroke width lies inside
                // the view.
                canvas.drawRect(borderWidth / 2f, borderWidth / 2f,
                        width - borderWidth / 2f - 0.5f, height - borderWidth / 2f - 0.5f, mBorderPaint);
            }
        }
    }

    /**
     * Builds a closed area from the bottom-left corner, along the wave, down the right edge and
     * back, so everything below the wave is filled. phaseOffset is counted in wavelengths, so 0.25
     * shifts a layer by a quarter of the width.
     */
    private void drawWave(Canvas canvas, int width, int height, int color, float phaseOffset) {
        float waveLength = width; // 一个波长正好铺满宽度
        // With the default ratio 0.05 on a 200 px view, the wave swings 10 px either side of the
        // level.
        float amplitude = height * mAmplitudeRatio;
        // The level is measured from the top. A ratio of 0.5 on a 200 px view puts the mean line
        // at y 100, and a ratio of 1 puts it at the top edge.
        float level = height * (1f - mWaterLevelRatio);
        mWavePath.reset();
        mWavePath.moveTo(0, height);
        // Points are placed every 4 px. The lineTo after the loop adds the exact right edge when
        // the width is not a multiple of 4.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * (x / waveLength + mWaveShiftRatio + phaseOffset);
            mWavePath.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        double endAngle = 2 * Math.PI * (width / waveLength + mWaveShiftRatio + phaseOffset);
        mWavePath.lineTo(width, (float) (level + amplitude * Math.sin(endAngle)));
        mWavePath.lineTo(width, height);
        mWavePath.close();
        mWavePaint.setColor(color);
        canvas.drawPath(mWavePath, mWavePaint);
    }

    public float getWaveShiftRatio() {
        return mWaveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        // Equal values are skipped, so an animator repeating the same value causes no redraw.
        if (mWaveShiftRatio != waveShiftRatio) {
            mWaveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        if (mWaterLevelRatio != waterLevelRatio) {
            mWaterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return mAmplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (mAmplitudeRatio != amplitudeRatio) {
            mAmplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    public boolean isShowWave() {
        return mShowWave;
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    /**
     * Width is in pixels. Passing 0 removes the border, since onDraw draws it only when the width
     * is positive.
     */
    public void setBorder(int width, int color) {
        mBorderPaint.setColor(color);
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int middleWaveColor, int frontWaveColor) {
        mBehindWaveColor = behindWaveColor;
        mMiddleWaveColor = middleWaveColor;
        mFrontWaveColor = frontWaveColor;
        invalidate();
    }

    public ShapeType getShapeType() {
        return mShapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }
}
