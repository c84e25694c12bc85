/*
 * Tests PullToRefreshLayout with a 40-row PullableListView in a plain activity. Counters record
 * which listener callback a drag triggered, and the header and footer texts show the layout's
 * state. The first test pulls up at the list's end, finishes the load with state 2 and advances
 * looper time 2 s until the footer hides. The second shows that a pull-up at the top is ignored
 * while a pull-down there refreshes.
 */
package com.seldavik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldavik.testing.Ui;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    private PullableListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>();
        // 40 rows make the list taller than the screen, so its top and its end are different
        // places.
        for (int i = 0; i < 40; i++) rows.add("row " + i);
        list = new PullableListView(a);
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        layout = new PullToRefreshLayout(a);
        layout.addView(list, new ViewGroup.LayoutParams(-1, -1));
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                loads++;
            }
        });
        a.setContentView(layout);
        // Idling runs the first layout pass, which gives the views the sizes the drags are
        // computed from.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullUpAtTheEndLoadsMoreAndFinishHidesTheFooter() {
        Ui.pullUpAtTheEnd(list, layout);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        assertTrue(Ui.visibleTexts(layout).contains("正在加载..."));
        // While the footer shows, the list is shifted up above the layout's top.
        assertTrue(list.getTop() < 0);

        // State 2 is the one under which the footer reads 没有更多数据了, as the next line checks.
        layout.loadmoreFinish(2);
        assertTrue(Ui.visibleTexts(layout).contains("没有更多数据了"));
        // Advances the looper's clock by 2 s so that delayed posts, such as hiding the footer,
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Ui.visibleTexts(layout).contains("没有更多数据了"));
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullDownAtTheTopRefreshesButPullUpThereDoesNotLoad() {
        // The list is still at its first row, so this pull-up happens at the top, not the end.
        Ui.pullUp(layout);
        assertEquals(0, loads);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Ui.pullDown(layout);
        assertEquals(1, refreshes);
        assertTrue(Ui.visibleTexts(layout).contains("正在刷新..."));
    }
}
