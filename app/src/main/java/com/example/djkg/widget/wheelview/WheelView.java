/*
 * Draws a vertical list of texts with the current item centred between two lines, and lets the
 * user drag or fling it. Drags and flings both feed doScroll, which adds up a pixel offset and
 * turns each whole item height of it into a change of currentItem, notifying the listeners. A
 * fling is replayed frame by frame from a Scroller in computeScroll. When the finger lifts with no
 * fling running, or when a scroll ends, justify settles the wheel on the nearest item.
 */
package com.example.djkg.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动切换当前项，松手后停在最近的一项；当前项每次改变都通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Two and a half text heights: at a scaled density of 2 the text is 32px, so each item is 80px
     * tall.
     */
    private final int itemHeight;

    /** Pixels the items are moved up from the resting position of currentItem. */
    private int scrollingOffset = 0;
    /**
     * The Scroller position already passed to doScroll. It is reset to 0 before each fling or
     * settle because both start the Scroller at 0.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(221, 221, 221));
        itemHeight = (int) (textPaint.getTextSize() * 2.5f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle in progress, so the finger takes over at
                // the current offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A finger moving up gives a positive distanceY, which moves the items up towards
                // later ones.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The velocity is negated so an upward fling yields a rising y, matching the sign
                // doScroll expects. The limits are effectively unbounded, so doScroll's end checks
                // are what stop the fling.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public ArrayWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Keeps the current index; the caller moves it if the new list is shorter.
     */
    public void setViewAdapter(ArrayWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scrollingOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // Stops any fling so it cannot move the wheel away from the index just set.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        if (index != currentItem) {
            changeItem(index);
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        // Iterating over a copy lets a listener add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items by delta pixels (positive: towards later items), passing whole items on to
     * currentItem; stops at the first and last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Take currentItem 3, an item height of 100 and 5 items: a delta of 250 gives pos 5,
        // clamped to 4. The offset becomes 150, and since the last item is reached, it is zeroed
        // and the fling stopped. Integer division truncates toward zero, so an offset of -150
        // moves back only one item.
        int pos = currentItem + scrollingOffset / itemHeight;
        pos = Math.max(0, Math.min(count - 1, pos));
        scrollingOffset -= (pos - currentItem) * itemHeight;
        if ((pos == 0 && scrollingOffset < 0) || (pos == count - 1 && scrollingOffset > 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        if (pos != currentItem) {
            changeItem(pos);
        }
        invalidate();
    }

    /**
     * Scrolls to the nearest whole item.
     */
    private void justify() {
        // Past half an item the wheel snaps to the neighbour. At a height of 100, an offset of 60
        // scrolls 40 more onto the next item, -60 scrolls -40 onto the previous one, and 30
        // scrolls back by -30.
        int delta = -scrollingOffset;
        if (scrollingOffset > itemHeight / 2) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            delta = -itemHeight - scrollingOffset;
        }
        if (delta != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, delta);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // Only the change since the last frame is passed to doScroll. When the Scroller finishes,
        // justify may start one more short scroll; once the offset is 0 it starts nothing, so the
        // loop ends.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        // The detector runs first, so a fling triggered by this up event has already started the
        // Scroller before the check below. In that case justify waits until computeScroll sees the
        // fling end.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the height of five items, within what the parent allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        // Shifts the baseline so each text is centred vertically on its row.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // Draws one extra item past each edge, offsets -3 to 3, so rows scrolled partly into view
        // still appear.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.rgb(51, 51, 51) : Color.rgb(153, 153, 153));
            canvas.drawText(viewAdapter.getItemText(index), getWidth() / 2f,
                    centerY + i * itemHeight - scrollingOffset + textOffset, textPaint);
        }
    }
}
