/*
 * Runs the company user's sub-account screens against the stub backend. KithandbillActivity starts
 * ParentaccountActivity with a type extra, a row there starts ParentAndFriendNoteActivity, and
 * that screen lists the sub-account's received orders between two dates. company must run before a
 * screen is built. open builds a screen from an intent and waits for its list adapter, and notes
 * reads the order codes now in the adapter. The screen and list fields are replaced each time a
 * test builds a screen, so the helpers always act on the latest one.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.entity.ParentAccount;
import com.seldavik.entity.ParentAndFriendNote;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Dates;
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
import org.robolectric.shadows.ShadowToast;

/** A company's family and attached sub-accounts and their received orders between two dates. */
@RunWith(RobolectricTestRunner.class)
public class SubAccountsTest {

    private Activity screen;
    private ListView list;

    private void company() {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Orders.userType(StubApp.COMPANY);
    }

    private void open(Class<? extends Activity> c, Intent extras, int listId) throws InterruptedException {
        screen = Robolectric.buildActivity(c, extras).setup().get();
        list = screen.findViewById(listId);
        // notes and getCount dereference the adapter, so open waits until it is set rather than
        // for a number of rows.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null, 10000));
    }

    private Intent next() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the next screen started since the last call.
        return shadowOf(screen).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<String> notes() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((ParentAndFriendNote) list.getAdapter().getItem(i)).getOrderCode());
        }
        return out;
    }

    @Test
    public void eachKindListsItsAcceptedSubAccountsAndARowOpensTheirOrders() throws Exception {
        company();
        screen = Robolectric.buildActivity(KithandbillActivity.class).setup().get();
        screen.findViewById(R.id.rel_kit_parentAccount).performClick();
        Intent parent = next();
        assertEquals(ParentaccountActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals("parent", parent.getStringExtra("type"));
        screen.findViewById(R.id.rel_kit_friendAccount).performClick();
        Intent friend = next();
        // Both bars start the same target screen; only the type extra tells parent from friend.
        assertEquals("friend", friend.getStringExtra("type"));

        open(ParentaccountActivity.class, parent, R.id.parent_account_lisView);
        // Only accepted sub-accounts are listed, so each kind shows one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("qinzi01", ((ParentAccount) list.getAdapter().getItem(0)).getSubMemberId());
        Ui.tapRow(list, 0);
        Intent notes = next();
        assertEquals(ParentAndFriendNoteActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("qinzi01", notes.getStringExtra("subMemberId"));
        assertEquals("parent", notes.getStringExtra("subMemberType"));

        // youzi02 has only applied to be attached
        open(ParentaccountActivity.class, friend, R.id.parent_account_lisView);
        assertEquals("友账号列表", text(R.id.tv_parent_account_title));
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds row 0 directly, so the expected name is found
        // without waiting for the list to lay out its children.
        assertTrue(Ui.visibleTexts(list.getAdapter().getView(0, null, list)).contains("吴青"));
    }

    @Test
    public void notesShowTheReceivedOrdersBetweenTwoDatesWithTheirTotals() throws Exception {
        company();
        Intent i = new Intent().putExtra("subMemberId", StubApp.SUB).putExtra("subMemberType", "parent");
        open(ParentAndFriendNoteActivity.class, i, R.id.rechargeNote_listView);
        // With no dates picked, the range runs from 90 days back to today.
        assertEquals(StubBackend.day(-90), text(R.id.tv_dataStart));
        assertEquals(StubBackend.day(0), text(R.id.tv_dataStop));
        assertEquals(Arrays.asList("SO3002", "SO3003"), notes());
        // Both totals add the two orders; SO3002 alone is 426.00, so SO3003 is 672.00 − 426.00 =
        // 246.00.
        assertEquals("￥672.00", text(R.id.tv_topUpSumMoney));
        assertEquals("￥672.00", text(R.id.tv_ll_parent_note_totalPrice));

        Dates.pick(screen.findViewById(R.id.tv_dataStop), 1);
        // A stop date one day after today is refused with a toast, and the field keeps today.
        assertEquals("查询日期已超出范围！", ShadowToast.getTextOfLatestToast());
        assertEquals(StubBackend.day(0), text(R.id.tv_dataStop));
        Dates.pick(screen.findViewById(R.id.tv_dataStart), -20);
        assertEquals(StubBackend.day(-20), text(R.id.tv_dataStart));
        screen.findViewById(R.id.btn_recharge_search).performClick();
        // Moving the start to 20 days back and searching again leaves only SO3002, so SO3003 is
        // older than that.
        assertTrue(Ui.idleUntil(() -> notes().equals(Arrays.asList("SO3002")), 10000));
        assertEquals("￥426.00", text(R.id.tv_topUpSumMoney));

        synchronized (StubApp.backend()) {
            // SO3001's status is changed under the backend's lock, and the pull-down below must
            // fetch the list again to show it.
            StubApp.backend().find("orders", "orderCode", "SO3001").addProperty("orderStatusCode", "receive");
        }
        Ui.pullDown((PullToRefreshLayout) screen.findViewById(R.id.note_pullToRefresh));
        assertTrue(Ui.idleUntil(() -> notes().equals(Arrays.asList("SO3001", "SO3002")), 10000));
        // SO3001 adds 563.00 − 426.00 = 137.00, and SO3003 stays out, so the refresh kept the
        // narrowed start date.
        assertEquals("￥563.00", text(R.id.tv_topUpSumMoney));

        Ui.tapRow(list, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityOrderDetails.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("SO3002", details.intent.getStringExtra("orderCode"));
        assertEquals("parent", details.intent.getStringExtra("from"));
        // The details screen is started for a result with REQUEST_CODE_PARENT, and the from extra
        // marks it as opened from the parent notes.
        assertEquals(ParentAndFriendNoteActivity.REQUEST_CODE_PARENT, details.requestCode);
        shadowOf(screen).receiveResult(details.intent, ActivityOrderDetails.RESULT_CODE_ORDER_DETAIL, null);
        // Answering that request with RESULT_CODE_ORDER_DETAIL finishes the notes screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notesRetryAFailedFirstLoadBySearchOrRefreshAndAFailedLoadMore() throws Exception {
        String getList = "/app/order/so/getList";
        company();
        synchronized (StubApp.backend()) {
            JsonObject o = StubApp.backend().find("orders", "orderCode", "SO3002");
            // Four copies of SO3002 dated 61 to 64 days back fall inside the default 90-day range,
            // giving six received orders: five on the first page and SO3002-4, the oldest, on page
            // two.
            for (int n = 1; n <= 4; n++) {
                JsonObject c = o.deepCopy();
                c.addProperty("orderCode", "SO3002-" + n);
                c.addProperty("orderTime", StubBackend.day(-60 - n) + " 10:00:00");
                StubApp.backend().rows("orders").add(c);
            }
        }
        Intent i = new Intent().putExtra("subMemberId", StubApp.SUB).putExtra("subMemberType", "parent");
        // The very first load fails and leaves only its toast, so the search click below must load
        // the first page.
        StubApp.backend().failNext(getList);
        screen = Robolectric.buildActivity(ParentAndFriendNoteActivity.class, i).setup().get();
        list = screen.findViewById(R.id.rechargeNote_listView);
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        screen.findViewById(R.id.btn_recharge_search).performClick();
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && notes().size() == 5, 10000));

        // a load-more that fails, then one that shows page 2
        PullToRefreshLayout pull = screen.findViewById(R.id.note_pullToRefresh);
        StubApp.backend().failNext(getList);
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, pull);
        // After the load-more the adapter holds only SO3002-4, so page two takes the place of page
        // one rather than being appended.
        assertTrue(Ui.idleUntil(() -> notes().equals(Arrays.asList("SO3002-4")), 10000));

        // a refresh after a failed first load
        int toasts = ShadowToast.shownToastCount();
        StubApp.backend().failNext(getList);
        screen = Robolectric.buildActivity(ParentAndFriendNoteActivity.class, i).setup().get();
        list = screen.findViewById(R.id.rechargeNote_listView);
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        Ui.pullDown((PullToRefreshLayout) screen.findViewById(R.id.note_pullToRefresh));
        // A pull-down after a failed first load brings the five rows of page one.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && notes().size() == 5, 10000));
    }
}
