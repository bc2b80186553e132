/*
 * Feeds PwdInputView one more digit at a time, the way the pay screens do, with a TextWatcher that
 * records each moment the text is six characters long. Seven setText calls, then a direct append
 * of an eighth digit, must leave 123456 and exactly one six-digit report.
 */
package com.example.djkg.widget;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.TextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay screens append one digit per keypad press (setText(code + digit)) and act when their
 * TextWatcher sees six digits, so the field must take six and then refuse a seventh.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdInputViewTest {

    @Test
    public void takesSixDigitsReportsThemOnceAndRefusesASeventh() {
        PwdInputView view = new PwdInputView(RuntimeEnvironment.getApplication());
        final List<String> sixDigitReports = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 6) {
                    sixDigitReports.add(s.toString());
                }
            }
        });

        for (char digit : "1234567".toCharArray()) {
            // The seventh call offers 1234567. The assertions below require the text to stay
            // 123456 without a second six-digit report.
            view.setText(view.getText().toString() + digit);
        }
        // Appending to the Editable bypasses setText, so the six-digit limit must also hold for
        // direct edits.
        view.getText().append('8');

        assertEquals("123456", view.getText().toString());
        assertEquals(1, sixDigitReports.size());
        assertEquals("123456", sixDigitReports.get(0));
    }
}
