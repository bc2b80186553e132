/*
 * Builds a WheelView of twelve month labels at 300×500 px, records every change report from its
 * changing listener, and drags a finger upward from y=450 to y=50. The wheel must end past item 0;
 * its first report must start from item 0, and its last must end on the final current item.
 */
package com.example.djkg.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * ChooseDateButtomDialog rebuilds the day wheel from the change reports of the year and month
 * wheels, so a drag must move the current item and report each step.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void draggingUpMovesToLaterItemsAndReportsTheChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        WheelView wheel = new WheelView(context, null);
        wheel.setViewAdapter(new ArrayWheelAdapter(context, months));
        final List<int[]> changes = new ArrayList<>();
        // Each report is stored as an {old, new} pair, in the order it arrives.
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));
        // An exact measure and layout give the wheel a real size, so a drag in pixels can move it
        // by whole items.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 300, 500);

        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 450, 0));
        // Twenty moves 100 ms apart, 20 px up each, carry the finger from y=450 to y=50, a 400 px
        // drag; the ACTION_UP lands at y=50 at 4000 ms.
        for (int i = 1; i <= 20; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, 150, 450 - i * 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 4000, MotionEvent.ACTION_UP, 150, 50, 0));

        assertTrue(wheel.getCurrentItem() > 0);
        assertEquals(0, changes.get(0)[0]);
        // The last report's new value equals the current item, so the final step was reported too.
        assertEquals(wheel.getCurrentItem(), changes.get(changes.size() - 1)[1]);
    }
}
