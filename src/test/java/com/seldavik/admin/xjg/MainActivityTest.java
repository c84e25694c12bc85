/*
 * Robolectric tests for the main screen's four-page pager and its photo-order button. They check
 * that the tabs switch pages and send a refresh broadcast only for a newly chosen tab, and that
 * without a token they open login instead. They also check the cart badge, driven by the member's
 * cart rows on the backend, how a new intent is handled, and the double back press that exits.
 * Because the broadcast history builds up over a test, the tests record its size first and compare
 * only the actions sent after that point.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The actions of every broadcast the application has sent, in order. Tests slice off the part
     * sent after a recorded size.
     */
    private List<String> broadcasts() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            out.add(i.getAction());
        }
        return out;
    }

    /**
     * The pager's current item is the page index the tabs select: 0 home, 1 cart, 2 orders, 3 me.
     */
    private static int page(MainActivity a) {
        return ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem();
    }

    private static void assertLogin(Intent i) {
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("N", i.getStringExtra("isLoginOut"));
    }

    // The member's cart rows on the backend, made n long.
    private static void cartRows(String memberId, int n) {
        // Rows are removed from the end backwards, so a removal never shifts an index still to be
        // checked. Then n fresh rows are added with shopCartId 900 upward, each for SKU 1011 with
        // buyCount 1. n = 0 leaves the member with no cart rows.
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonArray carts = b.rows("carts");
            for (int i = carts.size() - 1; i >= 0; i--) {
                if (memberId.equals(carts.get(i).getAsJsonObject().get("memberId").getAsString())) carts.remove(i);
            }
            for (int i = 0; i < n; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", memberId);
                row.addProperty("shopCartId", 900 + i);
                row.addProperty("skuId", 1011);
                row.addProperty("buyCount", 1);
                carts.add(row);
            }
        }
    }

    @Test
    public void tabsSwitchAndSendTheirRefreshOncePerNewChoice() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, page(a));
        int before = broadcasts().size();

        a.findViewById(R.id.ll_shopcar).performClick();
        assertEquals(1, page(a));
        // Tapping the cart tab again and tapping back to the home tab send nothing. The expected
        // list has just one action for each first choice of tabs 1 to 3.
        a.findViewById(R.id.ll_shopcar).performClick();
        a.findViewById(R.id.ll_indent).performClick();
        assertEquals(2, page(a));
        a.findViewById(R.id.ll_master).performClick();
        assertEquals(3, page(a));
        a.findViewById(R.id.ll_homepage).performClick();
        assertEquals(0, page(a));
        assertEquals(List.of("com.seldavik.shopCar.refresh", "com.seldavik.indent.refresh", "com.seldavik.master.refresh"),
                broadcasts().subList(before, broadcasts().size()));

        a.findViewById(R.id.ll_phoneindent).performClick();
        // The photo-order button starts its own screen instead of changing the page.
        assertEquals(PhotoGraphActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutATokenTabsOneToThreeAndThePhotoOrderOpenLogin() {
        StubApp.fresh();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a token, tabs 1 to 3 and the photo-order button each start login with isLoginOut
        // N, and the pager stays on page 0.
        for (int id : new int[]{R.id.ll_shopcar, R.id.ll_indent, R.id.ll_master, R.id.ll_phoneindent}) {
            a.findViewById(id).performClick();
            assertLogin(shadowOf(a).getNextStartedActivity());
            assertEquals(0, page(a));
        }
        // Four taps leave exactly four intents, so nothing else was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cartBadgeCountsTheCartHidesZeroAndCapsAt99() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // The rows are seeded before the screen is built, so the first count it fetches is 3.
        cartRows(StubApp.PERSON, 3);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = c.get().findViewById(R.id.tv_main_jb);
        assertTrue(Ui.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()), 10000));

        cartRows(StubApp.PERSON, 0);
        // The carTotal broadcast makes the screen fetch the count again; an empty cart hides the
        // badge.
        app.sendBroadcast(new Intent("com.seldavik.main.carTotal"));
        assertTrue(Ui.idleUntil(() -> badge.getVisibility() == View.GONE, 10000));

        cartRows(StubApp.PERSON, 100);
        // A new intent with no selectPager also refreshes the count. 100 rows show as 99+, and the
        // page stays 0.
        c.newIntent(new Intent(app, MainActivity.class));
        assertTrue(Ui.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "99+".equals(badge.getText().toString()), 10000));
        assertEquals(0, page(c.get()));
    }

    @Test
    public void newIntentRereadsTheTokenStoresUserTypeAndSwitchesTab() throws Exception {
        StubApp.fresh();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The login happens after setup, so the screen started without a token and has to read it
        // again from the new intent.
        StubApp.login(StubApp.COMPANY, StubApp.COMPANY_PWD);
        int before = broadcasts().size();

        // Each selectPager extra switches the page and sends that tab's refresh action, home
        // included, unlike a tap on the home tab.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("selectPager", 3));
        assertEquals(3, page(a));
        // The company login leads to userType 1 being stored, which the wait checks in the
        // preferences.
        assertTrue(Ui.idleUntil(() -> "1".equals(SharedPreferencesUtils.getParam(app, "userType", "")), 10000));
        c.newIntent(new Intent(app, MainActivity.class).putExtra("selectPager", 2));
        assertEquals(2, page(a));
        c.newIntent(new Intent(app, MainActivity.class).putExtra("selectPager", 0));
        assertEquals(0, page(a));
        assertEquals(List.of("com.seldavik.master.refresh", "com.seldavik.indent.refresh", "com.seldavik.homepage.refresh"),
                broadcasts().subList(before, broadcasts().size()));

        a.findViewById(R.id.ll_shopcar).performClick();   // the token read again: no login screen
        assertEquals(1, page(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backTwiceExits() {
        StubApp.fresh();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back only toasts and stays open; the second back finishes the screen.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
