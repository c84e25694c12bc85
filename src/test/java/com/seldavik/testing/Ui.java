/*
 * Simulates gestures and waits for asynchronous replies in Robolectric tests. A drag is a DOWN,
 * ten MOVEs 16 ms apart and an UP, dispatched straight to the view, after which the main looper is
 * idled so posted work runs. idleUntil alternates idling with 20 ms sleeps, because Volley's
 * network threads are real and post their replies to the main looper. closeEndsItsQueue reads
 * Volley's private dispatcher fields by reflection, so it depends on that queue's field names.
 */
package com.seldavik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Gestures and waits shared by the tests. */
public final class Ui {
    private Ui() {}

    /** Drags from 80 % to 20 % of the layout's height and lets go (load more at the list's end). */
    public static void pullUp(PullToRefreshLayout layout) {
        drag(layout, 0.8f, 0.2f);
    }

    /** Drags from 20 % to 80 % of the layout's height and lets go (refresh at the list's top). */
    public static void pullDown(PullToRefreshLayout layout) {
        drag(layout, 0.2f, 0.8f);
    }

    /** Scrolls the list to its last row and pulls up there. */
    public static void pullUpAtTheEnd(AdapterView<?> list, PullToRefreshLayout layout) {
        // Idling lets the scroll's layout pass run before the drag reads the list's position.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(layout);
    }

    /** Taps row i of the list as the user does. */
    public static void tapRow(AdapterView<?> list, int i) {
        // getView builds a fresh row view, with no convertView, only to pass as the clicked view;
        // the id passed is the position, not the adapter's item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static void drag(View v, float from, float to) {
        float x = v.getWidth() / 2f;
        // For a layout 1000 px high, pullUp drags from y 800 to y 200 and pullDown from 200 to
        // 800.
        float y0 = v.getHeight() * from;
        float y1 = v.getHeight() * to;
        long down = SystemClock.uptimeMillis();
        // Each step covers a tenth of the way: from 800 to 200, y goes 740, 680, ... 200, 16 ms
        // apart.
        int steps = 10;
        send(v, down, down, MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= steps; i++) {
            send(v, down, down + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / steps);
        }
        // UP comes at step 11, 176 ms after DOWN, at the end point.
        send(v, down, down + (steps + 1) * 16, MotionEvent.ACTION_UP, x, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(View v, long down, long time, int action, float x, float y) {
        // metaState is 0; obtain takes the event from a pool, so it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Idle the main looper until cond holds (Volley delivers on the main thread) or the time is up. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The deadline uses the wall clock, because the replies come from real threads that need
        // real time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last idle and check after the deadline, so a reply that came during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** Waits (10 s at most) until the screen's reply has filled its field: set, and not an empty list. */
    public static void idleUntilSet(Object screen, String field) throws InterruptedException {
        if (!idleUntil(() -> {
            Object v = ReflectionHelpers.getField(screen, field);
            // An empty collection counts as not arrived, so a screen whose reply really is empty
            // waits the full 10 s and fails.
            return v != null && !(v instanceof Collection && ((Collection<?>) v).isEmpty());
        }, 10000)) {
            throw new AssertionError(field + " never arrived");
        }
    }

    /** The HTML the WebView was given, once it arrives (10 s at most). */
    public static String webPage(WebView web) throws InterruptedException {
        // The wait's result is ignored: if nothing was loaded within 10 s, the next line throws
        // NullPointerException.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The texts of the visible TextViews under v. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, even when a child is
        // VISIBLE itself.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Closes the screen (pause, stop, destroy); true once every thread of its Volley queue has ended (5 s at most). */
    public static boolean closeEndsItsQueue(ActivityController<? extends Activity> screen) throws InterruptedException {
        // The queue is taken from the activity's requestQueue field; an activity without that
        // field makes getField throw.
        RequestQueue queue = ReflectionHelpers.getField(screen.get(), "requestQueue");
        // The threads are captured before the screen is closed so they can be joined afterwards.
        List<Thread> threads = new ArrayList<>(Arrays.asList(ReflectionHelpers.<Thread[]>getField(queue, "mDispatchers")));
        threads.add(ReflectionHelpers.getField(queue, "mCacheDispatcher"));
        screen.pause().stop().destroy();
        for (Thread t : threads) {
            // Waits up to 5 s per thread, so n threads may take up to 5n s; the first thread still
            // alive gives false.
            t.join(5000);
            if (t.isAlive()) {
                return false;
            }
        }
        return true;
    }
}
