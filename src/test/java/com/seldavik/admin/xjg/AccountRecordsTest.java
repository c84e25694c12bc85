/*
 * Robolectric tests for four record screens sharing one layout: balance income and spending, and
 * bean income and spending. Each test logs in as the person account and opens a screen against the
 * stub backend. It waits for the list adapter, then drives the date pickers, the search button and
 * the pull-to-refresh layout, and checks totals, row counts and bill ids. Main-looper time is
 * advanced two seconds between pulls so that each load's footer has finished before the next pull.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Dates;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The balance and bean record screens: date range, search, paging, and a spending row's order. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {

    @Before
    public void setUp() {
        // Every test runs logged in as the person account, whose records the stub backend holds.
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.rechargeNote_listView);
    }

    private static int rows(Activity a) {
        // -1 means the screen has set no adapter yet. An empty loaded list gives 0, which open
        // still accepts.
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T a = Robolectric.buildActivity(screen).setup().get();
        // Waits up to ten seconds for the first load to install an adapter, and fails the test
        // otherwise.
        assertTrue(Ui.idleUntil(() -> rows(a) >= 0, 10000));
        return a;
    }

    /**
     * Income screens hold RechargeNote rows and bean screens hold MasterBeanNote rows; both expose
     * the bill id that the assertions compare.
     */
    private static String billAt(Activity a, int i) {
        Object row = list(a).getAdapter().getItem(i);
        return row instanceof com.seldavik.entity.RechargeNote
                ? ((com.seldavik.entity.RechargeNote) row).getTransactBillId()
                : ((com.seldavik.entity.MasterBeanNote) row).getTransactBillId();
    }

    private static PullToRefreshLayout pull(Activity a) {
        return (PullToRefreshLayout) a.findViewById(R.id.note_pullToRefresh);
    }

    // Each screen's first load fails (HTTP 500): a pull down fills it; on a second screen so does a
    // search from 200 days back. A load-more that fails is asked again by the next one: page 2 shows.
    private static <T extends Activity> void failedLoadsAreAskedAgain(Class<T> screen, String path, String pageTwo) throws Exception {
        // Clearing old toasts makes the wait below see only the error toast of this screen's
        // failed load.
        ShadowToast.reset();
        StubApp.backend().failNext(path);
        T pulled = Robolectric.buildActivity(screen).setup().get();
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Ui.pullDown(pull(pulled));
        assertTrue(Ui.idleUntil(() -> rows(pulled) > 0, 10000));

        ShadowToast.reset();
        StubApp.backend().failNext(path);
        // The controller is kept for the closing check at the end.
        ActivityController<T> searched = Robolectric.buildActivity(screen).setup();
        T a = searched.get();
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Widening the start date to 200 days back and searching replaces the failed load with
        // page one of the wider range.
        Dates.pick(a.findViewById(R.id.tv_dataStart), -200);
        a.findViewById(R.id.btn_recharge_search).performClick();
        // Three rows form a full first page, so the load-more below has a page two to fetch.
        assertTrue(Ui.idleUntil(() -> rows(a) == 3, 10000));

        // This load-more request fails once and shows its failure footer instead of adding rows.
        StubApp.backend().failNext(path);
        Ui.pullUpAtTheEnd(list(a), pull(a));
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull(a)).contains("加载失败"), 10000));
        // Two seconds of looper time let the failure footer finish before the next pull up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.pullUpAtTheEnd(list(a), pull(a));
        assertTrue(Ui.idleUntil(() -> rows(a) > 3, 10000));
        // Index 3 is the first row appended by page two, which pageTwo names for each screen.
        assertEquals(pageTwo, billAt(a, 3));
        assertTrue(Ui.closeEndsItsQueue(searched));
    }

    @Test
    public void incomeRecordsAfterFailedLoads() throws Exception {
        failedLoadsAreAskedAgain(RechargenoteActivity.class, "/app/account/bill/accountRecords", "CZ1003");
    }

    @Test
    public void spendingRecordsAfterFailedLoads() throws Exception {
        failedLoadsAreAskedAgain(ConsumptionnoteActivity.class, "/app/account/bill/accountRecords", "SO1006");
    }

    @Test
    public void beanIncomeAfterFailedLoads() throws Exception {
        failedLoadsAreAskedAgain(IncomenoteActivity.class, "/app/account/payment/jd/getIncomeRecords", "SO1009");
    }

    @Test
    public void beanSpendingAfterFailedLoads() throws Exception {
        // The extra rows are added under the backend's own lock, as every direct table edit in
        // these tests is.
        synchronized (StubApp.backend()) {
            JsonObject spent = StubApp.backend().find("beanRecords", "transactBillId", "SO1002");
            // Five copies of the SO1002 spending, JD900 to JD904 and dated 30 to 34 days back,
            // give the bean spending screen enough rows for a second page.
            for (int i = 0; i < 5; i++) {
                JsonObject r = spent.deepCopy();
                r.addProperty("transactBillId", "JD90" + i);
                r.addProperty("transactTime", StubBackend.day(-30 - i) + " 08:00:00");
                StubApp.backend().rows("beanRecords").add(r);
            }
        }
        failedLoadsAreAskedAgain(ConmeannoteActivity.class, "/app/account/payment/jd/getIncomeRecords", "JD902");
    }

    @Test
    public void incomeRecordsOfTheLast90DaysPageUpAndReloadDown() throws Exception {
        RechargenoteActivity a = open(RechargenoteActivity.class);
        // With no search, the range runs from 90 days ago to today.
        assertEquals(StubBackend.day(-90), text(a, R.id.tv_dataStart));
        assertEquals(StubBackend.day(0), text(a, R.id.tv_dataStop));
        // 4 top-ups and refunds in the 90 days (500 + 298 + 800 + 300), 5 in all (+1000)
        assertEquals("4", text(a, R.id.tv_totalCounts));
        assertEquals("￥1898.00", text(a, R.id.tv_totalAmount));
        assertEquals("￥2898.00", text(a, R.id.tv_topUpSumMoney));
        // Page one shows 3 of the 4 records in range.
        assertEquals(3, rows(a));
        assertEquals("CZ1001", billAt(a, 0));
        assertEquals("CZ1002", billAt(a, 2));

        PullToRefreshLayout pull = (PullToRefreshLayout) a.findViewById(R.id.note_pullToRefresh);
        Ui.pullUpAtTheEnd(list(a), pull);
        assertTrue(Ui.idleUntil(() -> rows(a) == 4, 10000));
        assertEquals("CZ1003", billAt(a, 3));
        // Lets the success footer run out before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.pullUpAtTheEnd(list(a), pull);
        // With all 4 rows shown, another pull up shows the no-more footer and adds nothing.
        assertTrue(Ui.visibleTexts(pull).contains("没有更多数据了"));
        assertEquals(4, rows(a));

        // a new top-up: pull down shows page 1 again, the newest first
        synchronized (StubApp.backend()) {
            // A copy of the first record, renamed CZ1099 and stamped now, falls inside the range
            // as its newest row.
            JsonObject r = StubApp.backend().rows("accountRecords").get(0).deepCopy().getAsJsonObject();
            r.addProperty("transactBillId", "CZ1099");
            r.addProperty("transactTime", StubBackend.now());
            StubApp.backend().rows("accountRecords").add(r);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Scrolling back to row 0 and idling lets the pull down start from the top of the list.
        list(a).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Ui.pullDown(pull);
        // The count rises to 5 while the rows stay at 3, which shows that the pull down reloads
        // page one rather than appending.
        assertTrue(Ui.idleUntil(() -> "5".equals(text(a, R.id.tv_totalCounts)), 10000));
        assertEquals(3, rows(a));
        assertEquals("CZ1099", billAt(a, 0));
    }

    @Test
    public void aFutureDayIsRefusedAndSearchReloadsPageOneForTheChosenDays() throws Exception {
        RechargenoteActivity a = open(RechargenoteActivity.class);
        // Tomorrow as the end date is refused with a toast, and the end date stays today.
        Dates.pick(a.findViewById(R.id.tv_dataStop), 1);
        assertEquals("查询日期已超出范围！", ShadowToast.getTextOfLatestToast());
        assertEquals(StubBackend.day(0), text(a, R.id.tv_dataStop));

        Dates.pick(a.findViewById(R.id.tv_dataStart), -200);
        Dates.pick(a.findViewById(R.id.tv_dataStop), -20);
        assertEquals(StubBackend.day(-200), text(a, R.id.tv_dataStart));
        assertEquals(StubBackend.day(-20), text(a, R.id.tv_dataStop));
        a.findViewById(R.id.btn_recharge_search).performClick();
        // -26, -45, -75, -130
        assertTrue(Ui.idleUntil(() -> "4".equals(text(a, R.id.tv_totalCounts)) && "RB1002".equals(billAt(a, 0)), 10000));
        assertEquals("￥2398.00", text(a, R.id.tv_totalAmount));
        // Again only the 3 rows of page one are shown out of 4.
        assertEquals(3, rows(a));
    }

    @Test
    public void beanIncomePagesUpAndItsFooterCloses() throws Exception {
        IncomenoteActivity a = open(IncomenoteActivity.class);
        assertEquals("2", text(a, R.id.tv_totalCounts));
        assertEquals("163个", text(a, R.id.tv_totalAmount));
        assertEquals("680", text(a, R.id.tv_topUpSumMoney));
        // Moving the start back 200 days raises the count from 2 to 4 after the search.
        Dates.pick(a.findViewById(R.id.tv_dataStart), -200);
        a.findViewById(R.id.btn_recharge_search).performClick();
        assertTrue(Ui.idleUntil(() -> "4".equals(text(a, R.id.tv_totalCounts)), 10000));
        assertEquals(3, rows(a));

        PullToRefreshLayout pull = (PullToRefreshLayout) a.findViewById(R.id.note_pullToRefresh);
        Ui.pullUpAtTheEnd(list(a), pull);
        assertTrue(Ui.idleUntil(() -> rows(a) == 4, 10000));
        assertEquals("SO1009", billAt(a, 3));
        // The load-more success footer is visible right after the load and gone two seconds later.
        assertTrue(Ui.visibleTexts(pull).contains("加载成功"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Ui.visibleTexts(pull).contains("加载成功"));
    }

    @Test
    public void aSpendingRowOpensItsOrder() throws Exception {
        ConsumptionnoteActivity a = open(ConsumptionnoteActivity.class);
        assertEquals("4", text(a, R.id.tv_totalCounts));
        assertEquals("￥1394.00", text(a, R.id.tv_totalAmount));
        ListView l = list(a);
        // Tapping the second spending row opens order details for its order, SO1004, as a normal
        // order.
        Ui.tapRow(l, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("SO1004", i.getStringExtra("orderCode"));
        assertEquals("normal", i.getStringExtra("from"));

        ConmeannoteActivity b = open(ConmeannoteActivity.class);
        assertEquals("22600个", text(b, R.id.tv_totalAmount));
        l = list(b);
        // On the bean spending screen, the first row opens order SO1002 in the same way.
        Ui.tapRow(l, 0);
        i = shadowOf(b).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("SO1002", i.getStringExtra("orderCode"));
        assertEquals("normal", i.getStringExtra("from"));
    }
}
