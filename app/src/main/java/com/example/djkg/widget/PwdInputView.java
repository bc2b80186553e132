/*
 * Draws a six-cell PIN entry on top of an EditText. init limits input to six characters, asks for
 * a numeric password keyboard and sets up the paints. onDraw never calls super, so TextView's own
 * text is not drawn; it draws cell outlines and one digit or dot per character instead.
 * onSelectionChanged keeps the caret at the end so each keypress appends. showBg and
 * setShadowPasswords only set a flag and invalidate, so the next onDraw shows the change.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位支付密码输入框：最多接受 6 位（键盘输入与 setText 都不收第七位），画成 6 个格子，每格显示一位（或圆点）。
 * 输入内容照常由 getText() / TextWatcher 读取。
 */
public class PwdInputView extends EditText {

    private static final int PWD_LENGTH = 6;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowBg = true;
    private boolean mShadowPasswords = false;

    public PwdInputView(Context context) {
        super(context);
        init();
    }

    public PwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PwdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // setFilters replaces any filters set from XML with this single length filter, so typed
        // input past six characters is dropped before it reaches the text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        // The stroke is one density pixel wide, and onDraw insets every edge by half of it so the
        // outer lines are not clipped at the view border.
        mBoxPaint.setStrokeWidth(density);
        mBoxPaint.setColor(Color.parseColor("#CCCCCC"));
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
    }

    /**
     * 已满 6 位后再 setText 7 位（数字键盘在原内容后追加）时不收，内容与 TextWatcher 都不变
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Longer text is refused as a whole rather than truncated. Null and texts of up to exactly
        // six characters go through to super.
        if (text != null && text.length() > PWD_LENGTH) {
            return;
        }
        super.setText(text, type);
    }

    /**
     * 是否给格子铺白色底
     */
    public void showBg(boolean showBg) {
        mShowBg = showBg;
        invalidate();
    }

    /**
     * true：每位显示为圆点；false：显示数字
     */
    public void setShadowPasswords(boolean shadowPasswords) {
        mShadowPasswords = shadowPasswords;
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 光标始终在末尾，新输入的数字总是接在后面
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection calls onSelectionChanged again with both ends at the text length, so
            // the check above ends that second call.
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBoxPaint.getStrokeWidth() / 2;
        // The width minus one stroke is split evenly. For a 361 px width and a 1 px stroke, each
        // cell is 60 px and the six cells span 0.5 to 360.5.
        float boxWidth = (getWidth() - mBoxPaint.getStrokeWidth()) / PWD_LENGTH;
        float top = half;
        float bottom = getHeight() - half;
        if (mShowBg) {
            canvas.drawRect(half, top, getWidth() - half, bottom, mBgPaint);
        }
        for (int i = 0; i < PWD_LENGTH; i++) {
            canvas.drawRect(half + i * boxWidth, top, half + (i + 1) * boxWidth, bottom, mBoxPaint);
        }
        CharSequence text = getText();
        float centerY = getHeight() / 2f;
        // Only as many cells are filled as there are characters, and the loop never goes past the
        // sixth cell.
        for (int i = 0; i < text.length() && i < PWD_LENGTH; i++) {
            float centerX = half + i * boxWidth + boxWidth / 2;
            if (mShadowPasswords) {
                // The dot radius is an eighth of the smaller of cell width and view height. A 60
                // px cell in a 48 px high view gives a 6 px radius.
                canvas.drawCircle(centerX, centerY, Math.min(boxWidth, getHeight()) / 8, mTextPaint);
            } else {
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // ascent is negative, so subtracting the mean of ascent and descent moves the
                // baseline until the glyph is centred vertically on centerY.
                canvas.drawText(String.valueOf(text.charAt(i)), centerX,
                        centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
            }
        }
    }
}
