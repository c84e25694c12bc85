/*
 * Drives the orders fragment FragmentIndent inside a bare FragmentActivity under Robolectric, with
 * a member logged in against StubApp's backend. The tests check the badge counts, paging up,
 * reloading on a pull-down or a broadcast, the cancel and receipt dialogs, and the screens that
 * rows and shortcuts start. open must run before any helper because it sets host and list; the
 * failed-load test repeats its steps by hand. Tests change backend rows inside a block
 * synchronized on the backend object, then use Ui.idleUntil to wait for the fragment to show the
 * change.
 */
package com.seldavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.admin.xjg.ActivityDealSuccess;
import com.seldavik.admin.xjg.ActivityDfk;
import com.seldavik.admin.xjg.ActivityDsh;
import com.seldavik.admin.xjg.ActivityOrderDetails;
import com.seldavik.admin.xjg.ActivityPhotoOrder;
import com.seldavik.admin.xjg.ActivityTh;
import com.seldavik.admin.xjg.CheckStandActivity;
import com.seldavik.admin.xjg.KithandbillActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab, hosted in an activity as MainActivity hosts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FragmentIndentTest {

    /**
     * Set by open, or directly by the failed-load test; view and the assertions read through it,
     * so using a helper before either would throw a NullPointerException.
     */
    private FragmentActivity host;
    /**
     * The fragment's lv_indent list, found after commitNow so its views already exist.
     */
    private ListView list;

    /**
     * The member and user type are set before the fragment is created, so whatever it loads on
     * creation is for this member. commitNow attaches the fragment synchronously, so findViewById
     * succeeds on the next line.
     */
    private void open(String member, String pwd) throws InterruptedException {
        StubApp.loggedIn(member, pwd);
        Orders.userType(member);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentIndent()).commitNow();
        list = host.findViewById(R.id.lv_indent);
        // The adapter can be null until the first reply arrives, so it is tested before its count
        // is read; the test fails if no row has come within ten seconds.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
    }

    private TextView view(int id) {
        return host.findViewById(id);
    }

    // row i is loaded (a reload empties the list until its reply) and shows the text
    private boolean rowShows(int i, String text) {
        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // the check sees the row as it is now and not a recycled child. The count guard keeps
        // getView from being asked for a position past the end.
        return list.getAdapter().getCount() > i && Ui.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text);
    }

    // taps the button of row i, then the confirm button of the dialog it opens
    private void confirm(int row, int button, int ok) {
        // ShadowDialog.getLatestDialog returns the dialog that this click showed, and the last
        // assertion requires that pressing ok dismisses it.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(ok).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void badgesCountTheOrdersAndTheListPagesUpAndReloadsDown() throws Exception {
        // PERSON's first page holds five orders with SO1001 on top; two are to pay and four to
        // receive, according to the badges.
        open(StubApp.PERSON, StubApp.PERSON_PWD);
        assertTrue(Ui.idleUntil(() -> view(R.id.iv_dfk_jb).getVisibility() == View.VISIBLE, 10000));
        assertEquals("2", view(R.id.iv_dfk_jb).getText().toString());
        assertEquals("4", view(R.id.iv_dsh_jb).getText().toString());
        // tv_parentaccount stays hidden for a personal member; the company test checks the other
        // case.
        assertEquals(View.GONE, view(R.id.tv_parentaccount).getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("SO1001", Orders.code(list, 0));

        PullToRefreshLayout pull = host.findViewById(R.id.indent_pullToRefreshLayout);
        // A pull-up at the end asks for the next page, so 5 rows become 10 and SO1004 leads page
        // two at index 5.
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 10, 10000));
        assertEquals("SO1004", Orders.code(list, 5));

        synchronized (StubApp.backend()) {
            // SO1001 is one of the two to-pay orders, so cancelling it here should lower that
            // badge on the next reload.
            StubApp.backend().find("orders", "orderCode", "SO1001").addProperty("orderStatusCode", "cancel");
        }
        list.setSelection(0);
        // Scrolling to the top and letting the main looper run for a second lets the list settle
        // before the pull-down gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullDown(pull);
        // A pull-down reloads from page one, so the count falls back from 10 to 5 and the to-pay
        // badge drops from 2 to 1.
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 5 && "1".contentEquals(view(R.id.iv_dfk_jb).getText()), 10000));
        // rowShows builds row 0 from the reloaded data, which must now show the status text for a
        // cancelled order.
        assertTrue(rowShows(0, "订单已取消"));
    }

    @Test
    public void theRefreshBroadcastReloadsAndBadgesHideAtZeroAndCapAt99() throws Exception {
        // Waiting for the to-pay badge makes sure the first load has finished before the data is
        // changed.
        open(StubApp.PERSON, StubApp.PERSON_PWD);
        assertTrue(Ui.idleUntil(() -> view(R.id.iv_dfk_jb).getVisibility() == View.VISIBLE, 10000));
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonArray orders = b.rows("orders");
            // Cancelling every to_pay order leaves a to-pay count of 0, which must hide that
            // badge.
            for (JsonObject o : b.rows("orders", "orderStatusCode", "to_pay")) {
                o.addProperty("orderStatusCode", "cancel");
            }
            JsonObject paid = b.find("orders", "orderCode", "SO1002");
            for (int i = 0; i < 100; i++) {
                // deepCopy keeps each copy apart from SO1002, so setting orderCode changes only
                // the copy; the codes run from SO90 to SO999.
                JsonObject o = paid.deepCopy();
                o.addProperty("orderCode", "SO9" + i);
                // The copies go into the same array the backend serves, so 4 + 100 = 104 orders
                // are to receive, and the badge must cap that at +99.
                orders.add(o);
            }
        }
        // A broadcast with this action reloads both the badges and the list, with no gesture
        // involved.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.seldavik.indent.refresh"));
        assertTrue(Ui.idleUntil(() -> view(R.id.iv_dfk_jb).getVisibility() == View.GONE, 10000));
        assertEquals("+99", view(R.id.iv_dsh_jb).getText().toString());
        assertTrue(Ui.idleUntil(() -> rowShows(0, "订单已取消"), 10000));
    }

    @Test
    public void cancellingAToPayOrderAsksThenCancelsItOnTheServer() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD);
        // Row 0 is SO1001, a to-pay order; alert_qd is the ok button of the cancel dialog.
        confirm(0, R.id.frag_order_details_cancel, R.id.alert_qd);
        // The server-side status must become cancel. The success toast and the reloaded row are
        // checked after it, each with its own wait.
        assertTrue(Ui.idleUntil(() -> "cancel".equals(Orders.status("SO1001")), 10000));
        assertTrue(Ui.idleUntil(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Ui.idleUntil(() -> rowShows(0, "订单已取消"), 10000));
    }

    @Test
    public void aSubAccountCancelsThroughTheFriendCancelDialog() throws Exception {
        // The SUB login's first order is SO3001, and its row is laid out differently from a
        // personal member's row.
        open(StubApp.SUB, StubApp.SUB_PWD);
        assertEquals("SO3001", Orders.code(list, 0));
        View row = list.getAdapter().getView(0, null, list);
        // A sub-account's row hides pay and shows friend-cancel, which opens its own dialog whose
        // ok id is alert_friend_qd.
        assertEquals(View.GONE, row.findViewById(R.id.frag_order_details_pay).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.frag_order_details_friend_cancel).getVisibility());
        confirm(0, R.id.frag_order_details_friend_cancel, R.id.alert_friend_qd);
        assertTrue(Ui.idleUntil(() -> "cancel".equals(Orders.status("SO3001")), 10000));
    }

    @Test
    public void confirmingReceiptOfAnOrderOutOfStoreMovesItToReceived() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD);
        // SO1002's receive button is disabled and SO1003's is enabled, so only row 4 can be
        // confirmed.
        assertEquals("SO1002", Orders.code(list, 3));
        assertFalse(list.getAdapter().getView(3, null, list).findViewById(R.id.frag_order_details_receive).isEnabled());
        assertEquals("SO1003", Orders.code(list, 4));
        assertTrue(list.getAdapter().getView(4, null, list).findViewById(R.id.frag_order_details_receive).isEnabled());
        confirm(4, R.id.frag_order_details_receive, R.id.alert_receive_qd);
        assertTrue(Ui.idleUntil(() -> "receive".equals(Orders.status("SO1003")), 10000));
        // Confirming SO1003 sets its status to receive, and the to-receive badge then falls from 4
        // to 3.
        assertTrue(Ui.idleUntil(() -> "3".contentEquals(view(R.id.iv_dsh_jb).getText()), 10000));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRowAndShortcutsOpenTheirScreens() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD);
        // Pay on SO1001 starts CheckStandActivity with the order code and the amount as a
        // two-decimal string, 505.00.
        list.getAdapter().getView(0, null, list).findViewById(R.id.frag_order_details_pay).performClick();
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(CheckStandActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("SO1001", pay.getStringExtra("orderCode"));
        assertEquals("505.00", pay.getStringExtra("orderPayAmount"));

        // Tapping row 1, SO1008, opens the details screen with from set to normal.
        Ui.tapRow(list, 1);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("SO1008", details.getStringExtra("orderCode"));
        assertEquals("normal", details.getStringExtra("from"));

        // ids and screens are parallel arrays: the shortcut at index i must start the class at the
        // same index, so a new shortcut needs an entry in both.
        int[] ids = {R.id.ll_dfk, R.id.ll_dsh, R.id.ll_jycg, R.id.ll_pzdd, R.id.ll_thsh};
        Class<?>[] screens = {ActivityDfk.class, ActivityDsh.class, ActivityDealSuccess.class, ActivityPhotoOrder.class, ActivityTh.class};
        for (int i = 0; i < ids.length; i++) {
            host.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aCompanySeesTheSubAccountEntryAndHandsItsTypeToTheToPayList() throws Exception {
        // Only the company login shows tv_parentaccount, which opens KithandbillActivity.
        open(StubApp.COMPANY, StubApp.COMPANY_PWD);
        assertEquals(View.VISIBLE, view(R.id.tv_parentaccount).getVisibility());
        view(R.id.tv_parentaccount).performClick();
        assertEquals(KithandbillActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.ll_dfk).performClick();
        // The to-pay shortcut hands on the user type set by Orders.userType in open, which is 1
        // for COMPANY.
        assertEquals("1", shadowOf(host).getNextStartedActivity().getStringExtra("userType"));
    }

    @Test
    public void aFailedFirstLoadLoadMoreOrReloadIsShownRight() throws Exception {
        // open's steps are repeated here so that the first getList request can be set to fail
        // before the fragment exists. failNext affects only the next call, as the pull-down that
        // succeeds afterwards shows.
        String getList = "/app/order/so/getList";
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Orders.userType(StubApp.PERSON);
        StubApp.backend().failNext(getList);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentIndent()).commitNow();
        list = host.findViewById(R.id.lv_indent);
        // The list has no rows yet, so the network error toast is the only sign that the first
        // load failed.
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // a pull-down shows page 1; a load-more that fails and the next one add page 2
        PullToRefreshLayout pull = host.findViewById(R.id.indent_pullToRefreshLayout);
        Ui.pullDown(pull);
        // The adapter can still be null after the failed first load, hence the null check.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
        // Idling a second lets any delayed work from the pull-down run before the next gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubApp.backend().failNext(getList);
        Ui.pullUpAtTheEnd(list, pull);
        // A failed load-more keeps the 5 rows and shows the failure text inside the pull layout;
        // the second pull-up then adds page two.
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 10, 10000));
        assertEquals("SO1004", Orders.code(list, 5));

        // a cancel (its toast) whose reload fails (the network toast): the list view is told that its
        // rows were emptied
        int toasts = ShadowToast.shownToastCount();
        StubApp.backend().failNext(getList);
        confirm(0, R.id.frag_order_details_cancel, R.id.alert_qd);
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2, 10000));
        // list.getCount reads the adapter, so 0 means the failed reload left the list with no rows
        // and the list view knows it.
        assertEquals(0, list.getCount());
    }
}
