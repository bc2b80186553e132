/*
 * Runs CountDownTextView on Robolectric's main looper and advances time with idleFor, so each
 * second of a countdown is checked without real waiting.
 */
package com.example.djkg.widget.countdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The group-buy rows show the time left until a phase starts or ends and start again when a row
 * is reused.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownTextViewTest {

    @Test
    public void countsDownEachSecondAndStopsAtZero() {
        CountDownTextView view = new CountDownTextView(RuntimeEnvironment.getApplication());

        view.start(3000);
        // start sets the first text itself, before any tick: 3000 ms shows as 00:00:03.
        assertEquals("00:00:03", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:02", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds pass after two seconds remain, and the text stays at 00:00:00 rather
        // than counting past zero.
        assertEquals("00:00:00", view.getText().toString());
    }

    @Test
    public void aNewStartReplacesTheRunningCountdownAndShowsDays() {
        CountDownTextView view = new CountDownTextView(RuntimeEnvironment.getApplication());

        view.start(2000);
        // After three idle seconds, 90061 s drops to 90058 s. That shows as 1天01:00:58, with the
        // days in front of the hours and none of the replaced 2000 ms countdown's text.
        view.start(90061000L); // 1 day 1 h 1 min 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("1天01:00:58", view.getText().toString());
    }
}
