/*
 * setViewPager builds one TextView tab per adapter page and registers a PageListener. The listener
 * records the page and swipe fraction, keeps the strip scrolled to the active tab, and redraws,
 * and onDraw uses those values to place the indicator. Style setters store new values and either
 * redraw or, once a pager is set, restyle every tab through updateTabStyles, which reads the
 * pager. Tabs appear only after setViewPager, whose pager must already have an adapter.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的横向标签栏：每页一个标签（标题取自适配器的getPageTitle），点击标签切换页面，
 * 当前页标签下画指示线，并随滑动移动；底部画一条细线，标签之间画分割线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The adapter's page count at the last rebuild; the draw and restyle loops trust it to match
     * the container's child count.
     */
    private int tabCount;
    /**
     * The page and the fraction swiped toward the next page, set by onPageScrolled and read by
     * onDraw to slide the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;

    /**
     * When true, tabs share the width equally through weight 1 and zero width; otherwise each tab
     * is as wide as its text and padding.
     */
    private boolean shouldExpand = false;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int textSize;
    private int tabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport stretches the container to the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, so the indicator, underline and dividers would never
        // be painted without this.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // The dp sizes become pixels with this screen's density.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        dividerWidth = dp(1);
        tabPadding = dp(24);
        // The 12 sp size is kept in pixels and applied with COMPLEX_UNIT_PX in updateTabStyles.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // The pager is stored before the adapter check, so it is kept even when the exception is
        // thrown.
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from the adapter; a null title becomes an empty tab.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Tabs are added at their own index, so child i always belongs to page i.
        tabsContainer.addView(tab, position, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundResId);
            v.setPadding(tabPadding, 0, tabPadding, 0);
            // Layout params are rebuilt on every restyle so a change to shouldExpand takes effect
            // on existing tabs.
            v.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The highlight follows the pager's current item, not currentPosition, which
                // changes during a swipe.
                tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
            }
        }
    }

    /** 让当前标签（加上滑动偏移）滚入可见区域。 */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // The offset is how far, in pixels, the swipe has moved past this tab's left edge.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at rest scrolls to 0; otherwise the strip stops 52 dp short. With a
        // tab left of 400 px at density 2, scrollX is 400 - 104 = 296, and scrollTo keeps it
        // within the scroll range.
        if (position > 0 || offset > 0) {
            newScrollX -= dp(52);
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout editor has no pager, so nothing extra is drawn there.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 指示线：当前标签下方，滑动时向下一个标签插值
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Edges blend linearly toward the next tab. With the current tab at 0 to 200, the next at
        // 200 to 350 and offset 0.5, the line spans 100 to 275.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底线：横跨整个标签栏
        rectPaint.setColor(underlineColor);
        // The container's width is used, so the underline covers all tabs, including those
        // scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 分割线：标签之间
        dividerPaint.setColor(dividerColor);
        // A divider follows every tab but the last, inset by dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The pixel offset is the swipe fraction times the current tab's width, so the strip
            // scrolls in step with the finger.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            // onDraw must run again to move the indicator to the new fraction.
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the swipe settles, the strip snaps to the selected tab with no offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only text colours depend on the selection, but every tab is restyled.
            updateTabStyles();
        }
    }

    public void setIndicatorColorResource(int resId) {
        // The colour is read once; a later change to the resource does not apply until this is
        // called again.
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        this.selectedTextColor = getResources().getColor(resId);
        // updateTabStyles reads the pager, so before setViewPager the value is only stored;
        // setViewPager applies it later.
        if (pager != null) {
            updateTabStyles();
        }
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    /**
     * Takes pixels, not dp.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /**
     * Set before setViewPager, this already governs how addTab sizes new tabs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        if (pager != null) {
            updateTabStyles();
        }
    }
}
