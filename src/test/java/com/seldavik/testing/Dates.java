/*
 * Sets a date through the picker dialog by working its own widgets: clicks the field, takes the
 * latest dialog, flattens its view tree, turns the wheels in tree order to year, month and day,
 * then clicks the confirm button and idles the main looper so the chosen date reaches the field.
 */
package com.seldavik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.limxing.library.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The date pickers (AlertView) as the user turns them. */
public final class Dates {
    private Dates() {
    }

    /** Taps the date field, turns the picker's wheels to the day offset days from today and confirms. */
    public static void pick(View field, int offset) {
        field.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), views);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar months count from 0, so +1 gives the wheel's 1 to 12; an offset that crosses a
        // month's end moves month (and year) on and restarts the day.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
        // w indexes values, so the first three WheelViews met in tree order must be year, month
        // and day.
        int w = 0;
        for (View v : views) {
            if (v instanceof WheelView) {
                if (w == 2) {
                    ((WheelView) v).setMaxValue(31);   // capped to the month shown at first; 确定 fits it to the chosen one
                }
                ((WheelView) v).setValue(values[w++]);
            }
        }
        for (View v : views) {
            // The confirm button is found only by its label, 确定; if no button carries it, nothing
            // is clicked and the dialog stays open.
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        // Idling runs the work the confirm click posted before the caller checks the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order walk, each view before its children; this order decides which wheel gets which
     * value.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
