/*
 * Builds an XListView of three rows at 480×800 px and counts the calls to its IXListViewListener.
 * A second pull-down before stopRefresh, or a second footer click before stopLoadMore, must not
 * call the listener again; after the stop call it must. After setPullLoadEnable(false), a footer
 * click must not load.
 */
package com.example.djkg.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order and group-buy lists reload page 1 on a pull-down and fetch the next page on
 * load-more; each request must fire once until the screen calls stopRefresh / stopLoadMore.
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    /**
     * One-element arrays let the anonymous listener increment them. JUnit creates a fresh test
     * instance for each test method, so both counts start at zero.
     */
    private final int[] refreshes = {0};
    private final int[] loads = {0};

    private XListView newList() {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // Measured and laid out to 480×800 px so the dispatched touch events land on a laid-out
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Sends a down, ten evenly spaced moves and an up within 120 ms; pull(list, 10, 500) moves the
     * finger 49 px per step, from y=10 to y=500.
     */
    private static void pull(XListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownAtTheTopRefreshesOnceUntilStopped() {
        XListView list = newList();

        // Starting at y=10 while the first row is showing makes this a pull-down at the top of the
        // list.
        pull(list, 10, 500);
        pull(list, 10, 500);
        // The second pull comes while the first refresh is still running, so it must not call
        // onRefresh.
        assertEquals(1, refreshes[0]);

        list.stopRefresh();
        pull(list, 10, 500);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void footerLoadsMoreOnceUntilStoppedAndNotWhenDisabled() {
        XListView list = newList();
        ListAdapter adapter = list.getAdapter();
        // The list's adapter holds the footer at its last position; the footer's first child is
        // the view that takes the load-more click.
        View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);

        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);

        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);

        // stopLoadMore comes first, so the last assertion tests the disabled state and not a load
        // still in progress.
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, loads[0]);
    }
}
