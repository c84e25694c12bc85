/*
 * Checks the attach success screen. It shows the attach panel and starts the main screen on pager
 * 2 after three seconds of looper time. Its button does so at once, without a second jump later.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAttachSuccessTest {

    @Test
    public void opensTheOrdersTabAfterThreeSecondsOrAtOnceOnTheButton() {
        ActivityAttachSuccess a = Robolectric.buildActivity(ActivityAttachSuccess.class).setup().get();
        // The attach panel is shown and the normal success panel is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_attach_success).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_normal_success).getVisibility());
        // Nothing starts before the delay runs.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Three seconds of main-looper time fire the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("selectPager", -1));

        // the button goes at once and the timed jump is dropped
        ActivityAttachSuccess b = Robolectric.buildActivity(ActivityAttachSuccess.class).setup().get();
        b.findViewById(R.id.btn_go_back_order).performClick();
        assertEquals(2, shadowOf(b).getNextStartedActivity().getIntExtra("selectPager", -1));
        // Another three seconds start nothing more, so the button's start is the only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
