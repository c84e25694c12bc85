/*
 * Tests the four order list screens: to pay, to receive, received and the family list. Each
 * activity is built, the test waits for its first page of orders, and order codes are read by
 * adapter position. Row buttons are tapped on views made by the adapter, and the dialog they open
 * is confirmed, after which the list reloads from the backend. Started activities are read from
 * the current screen's shadow. Failures are injected into the list endpoint to show that first
 * loads and load-more recover; extra order copies make sure a second page exists.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The to-pay, to-receive, received and family order lists against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

    /**
     * The screen and list built most recently by open or failedLoadsAreRetried; every helper below
     * acts on these two.
     */
    private Activity screen;
    private ListView list;

    private void open(Class<? extends Activity> c, Intent extras) throws InterruptedException {
        screen = Robolectric.buildActivity(c, extras).setup().get();
        list = screen.findViewById(R.id.dfk_listView);
        // Waits until the first reply has filled at least one row, so a list expected to be empty
        // cannot be opened this way.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
    }

    private List<String> codes() {
        List<String> out = new ArrayList<>();
        // Codes are read by adapter position, so rows that are not laid out are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(Orders.code(list, i));
        }
        return out;
    }

    // taps the button of row i and the confirm button of the dialog it opens
    private void confirm(int row, int button, int ok) {
        // The row view is made fresh by the adapter rather than taken from laid-out children, so
        // any position can be reached.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        // The button's dialog is the latest one shown; the id of its confirm button differs
        // between the cancel and receive dialogs.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(ok).performClick();
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The endpoint all four screens load their lists from; failures are injected by this key.
     */
    private static final String GET_LIST = "/app/order/so/getList";

    // n copies of the order, older than every seeded one, so they come last in its lists
    private static void copies(String orderCode, int n) {
        synchronized (StubApp.backend()) {
            JsonObject o = StubApp.backend().find("orders", "orderCode", orderCode);
            for (int i = 1; i <= n; i++) {
                JsonObject c = o.deepCopy();
                // Copy i gets the code suffix -i and an order time 200 + i days back, so copy n is
                // the oldest and comes last.
                c.addProperty("orderCode", orderCode + "-" + i);
                c.addProperty("orderTime", StubBackend.day(-200 - i) + " 10:00:00");
                // Added straight to the backend's order rows while holding its lock, like every
                // other direct change in this class.
                StubApp.backend().rows("orders").add(c);
            }
        }
    }

    // The first list reply fails: a pull-down shows page 1. A load-more whose reply fails (0: HTTP 500,
    // else that bizStatus) and the next one add page 2, whose first order is sixth.
    private void failedLoadsAreRetried(Class<? extends Activity> c, Intent extras, int failure, String sixth)
            throws InterruptedException {
        // The first list reply fails, so the screen opens with the network toast and no rows.
        StubApp.backend().failNext(GET_LIST);
        screen = Robolectric.buildActivity(c, extras).setup().get();
        list = screen.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        PullToRefreshLayout pull = screen.findViewById(R.id.dfk_pullRefresh);
        Ui.pullDown(pull);
        // The pull-down loads page 1, five orders.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
        // Lets one second of main-looper time pass, so delayed work from the pull-down runs before
        // the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubApp.backend().failNext(GET_LIST, failure);
        Ui.pullUpAtTheEnd(list, pull);
        // The failed load-more shows a failed label in the pull layout and adds no rows.
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, pull);
        // The next load-more adds page 2, and only its first row, the sixth overall, is checked.
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 6, 10000));
        assertEquals(sixth, Orders.code(list, 5));
    }

    @Test
    public void eachStatusListShowsOnlyItsOrdersAndBackReturnsToTheOrdersTab() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        open(ActivityDfk.class, new Intent());
        // Each status list holds only the orders in that status, in the order shown here.
        assertEquals(Arrays.asList("SO1001", "SO1008"), codes());
        open(ActivityDsh.class, new Intent());
        assertEquals(Arrays.asList("SO1010", "SO1002", "SO1003", "SO1004"), codes());
        open(ActivityDealSuccess.class, new Intent());
        assertEquals(Arrays.asList("SO1005", "SO1006", "SO1009"), codes());
        // Tapping row 1 of the received list opens details for SO1006.
        Ui.tapRow(list, 1);
        Intent details = next();
        assertEquals(ActivityOrderDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("SO1006", details.getStringExtra("orderCode"));
        // Back does not just close: it starts the main screen with selectPager 2.
        screen.onBackPressed();
        Intent back = next();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("selectPager", -1));

        // a received order shows up on pull-down; pulling up past the last page loads nothing more
        synchronized (StubApp.backend()) {
            // SO1003 is marked received directly in the backend; the pull-down then lists it
            // first, giving 4 rows.
            StubApp.backend().find("orders", "orderCode", "SO1003").addProperty("orderStatusCode", "receive");
        }
        PullToRefreshLayout pull = screen.findViewById(R.id.dfk_pullRefresh);
        Ui.pullDown(pull);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 4, 10000));
        assertEquals("SO1003", Orders.code(list, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no further page, pulling up at the end shows the no-more label and the row count
        // stays at 4.
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.visibleTexts(pull).contains("没有更多数据了"));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void theToPayListPaysOpensAndCancelsAfterAsking() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        open(ActivityDfk.class, new Intent().putExtra("userType", "0"));
        // With userType "0" the family-orders entry is hidden.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.rel_parentIndent).getVisibility());
        // Pay on row 1 starts checkout with SO1008 and the amount "385.00"; tapping the row opens
        // its details with from set to "normal".
        list.getAdapter().getView(1, null, list).findViewById(R.id.frag_order_details_pay).performClick();
        Intent pay = next();
        assertEquals(CheckStandActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("SO1008", pay.getStringExtra("orderCode"));
        assertEquals("385.00", pay.getStringExtra("orderPayAmount"));
        Ui.tapRow(list, 1);
        Intent details = next();
        assertEquals("SO1008", details.getStringExtra("orderCode"));
        assertEquals("normal", details.getStringExtra("from"));

        // Cancel on row 0 asks first. Confirming cancels SO1001 in the backend, and the reload
        // leaves only SO1008.
        confirm(0, R.id.frag_order_details_cancel, R.id.alert_qd);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals("SO1008", Orders.code(list, 0));
        assertEquals("cancel", Orders.status("SO1001"));
        assertEquals("取消订单成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompanyPaysAndCancelsItsFamilysToPayOrders() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Orders.userType(StubApp.COMPANY);
        // A company with userType "1" sees its one own order and the family entry with a count of
        // 1, which opens the family list.
        open(ActivityDfk.class, new Intent().putExtra("userType", "1"));
        assertEquals(Arrays.asList("SO2001"), codes());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.rel_parentIndent).getVisibility());
        assertEquals("亲账号订单(1)", ((TextView) screen.findViewById(R.id.tv_parentIndent)).getText().toString());
        screen.findViewById(R.id.rel_parentIndent).performClick();
        assertEquals(ActivityAttach.class.getName(), next().getComponent().getClassName());

        // The family list is built directly. Its only order, SO3001, pays 137.00, and its details
        // open with from set to "attach1".
        open(ActivityAttach.class, new Intent());
        assertEquals(Arrays.asList("SO3001"), codes());
        list.getAdapter().getView(0, null, list).findViewById(R.id.frag_order_details_pay).performClick();
        Intent pay = next();
        assertEquals(CheckStandActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("137.00", pay.getStringExtra("orderPayAmount"));
        Ui.tapRow(list, 0);
        assertEquals("attach1", next().getStringExtra("from"));

        // Confirming the cancel empties the list, and the back button closes the screen.
        confirm(0, R.id.frag_order_details_cancel, R.id.alert_qd);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 0, 10000));
        assertEquals("cancel", Orders.status("SO3001"));
        screen.findViewById(R.id.rel_dfk_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theToReceiveListConfirmsReceiptAndReloads() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        open(ActivityDsh.class, new Intent());
        assertEquals("SO1003", Orders.code(list, 2));
        // Receiving SO1003 at position 2 removes it after the reload and keeps the others in
        // order, so position 2 now opens SO1004.
        confirm(2, R.id.frag_order_details_receive, R.id.alert_receive_qd);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals(Arrays.asList("SO1010", "SO1002", "SO1004"), codes());
        assertEquals("receive", Orders.status("SO1003"));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        Ui.tapRow(list, 2);
        Intent details = next();
        assertEquals("SO1004", details.getStringExtra("orderCode"));
        assertEquals("normal", details.getStringExtra("from"));
    }

    @Test
    public void theToPayListRetriesAFailedFirstLoadAndLoadMoreAndShowsAReloadThatFailedAsEmpty() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        // 2 seeded orders plus 4 copies make 6, one more than the 5 on page 1, and the oldest
        // copy, SO1001-4, comes sixth.
        copies("SO1001", 4);
        failedLoadsAreRetried(ActivityDfk.class, new Intent().putExtra("userType", "0"), 0, "SO1001-4");

        // a cancel (its toast) whose reload fails (the network toast): the list view is told that its
        // rows were emptied
        int toasts = ShadowToast.shownToastCount();
        StubApp.backend().failNext(GET_LIST);
        confirm(0, R.id.frag_order_details_cancel, R.id.alert_qd);
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2, 10000));
        // After the failed reload the list view holds no rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void theFamilyToPayListRetriesAFailedFirstLoadAndLoadMore() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Orders.userType(StubApp.COMPANY);
        // 1 family order plus 5 copies make 6; the load-more failure here is bizStatus 1.
        copies("SO3001", 5);
        failedLoadsAreRetried(ActivityAttach.class, new Intent(), 1, "SO3001-5");
    }

    @Test
    public void theToReceiveListRetriesAFailedFirstLoadAndLoadMore() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        // 4 seeded orders plus 2 copies make 6, so SO1002-2 is sixth; the failure is HTTP 500.
        copies("SO1002", 2);
        failedLoadsAreRetried(ActivityDsh.class, new Intent(), 0, "SO1002-2");
    }

    @Test
    public void theReceivedListRetriesAFailedFirstLoadAndLoadMore() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        // 3 seeded orders plus 3 copies make 6, so SO1005-3 is sixth; the failure is bizStatus 1.
        copies("SO1005", 3);
        failedLoadsAreRetried(ActivityDealSuccess.class, new Intent(), 1, "SO1005-3");
    }
}
