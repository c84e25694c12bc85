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
import org.robolectric.shadows.ShadowToast;

/** The balance and bean record screens: date range, search, paging, and a spending row's order. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsTest {

    @Before
    public void setUp() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.rechargeNote_listView);
    }

    private static int rows(Activity a) {
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T a = Robolectric.buildActivity(screen).setup().get();
        assertTrue(Ui.idleUntil(() -> rows(a) >= 0, 10000));
        return a;
    }

    private static String billAt(Activity a, int i) {
        Object row = list(a).getAdapter().getItem(i);
        return row instanceof com.seldavik.entity.RechargeNote
                ? ((com.seldavik.entity.RechargeNote) row).getTransactBillId()
                : ((com.seldavik.entity.MasterBeanNote) row).getTransactBillId();
    }

    @Test
    public void incomeRecordsOfTheLast90DaysPageUpAndReloadDown() throws Exception {
        RechargenoteActivity a = open(RechargenoteActivity.class);
        assertEquals(StubBackend.day(-90), text(a, R.id.tv_dataStart));
        assertEquals(StubBackend.day(0), text(a, R.id.tv_dataStop));
        // 4 top-ups and refunds in the 90 days (500 + 298 + 800 + 300), 5 in all (+1000)
        assertEquals("4", text(a, R.id.tv_totalCounts));
        assertEquals("￥1898.00", text(a, R.id.tv_totalAmount));
        assertEquals("￥2898.00", text(a, R.id.tv_topUpSumMoney));
        assertEquals(3, rows(a));
        assertEquals("CZ1001", billAt(a, 0));
        assertEquals("CZ1002", billAt(a, 2));

        PullToRefreshLayout pull = (PullToRefreshLayout) a.findViewById(R.id.note_pullToRefresh);
        Ui.pullUpAtTheEnd(list(a), pull);
        assertTrue(Ui.idleUntil(() -> rows(a) == 4, 10000));
        assertEquals("CZ1003", billAt(a, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.pullUpAtTheEnd(list(a), pull);
        assertTrue(Ui.visibleTexts(pull).contains("没有更多数据了"));
        assertEquals(4, rows(a));

        // a new top-up: pull down shows page 1 again, the newest first
        synchronized (StubApp.backend()) {
            JsonObject r = StubApp.backend().rows("accountRecords").get(0).deepCopy().getAsJsonObject();
            r.addProperty("transactBillId", "CZ1099");
            r.addProperty("transactTime", StubBackend.now());
            StubApp.backend().rows("accountRecords").add(r);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list(a).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Ui.pullDown(pull);
        assertTrue(Ui.idleUntil(() -> "5".equals(text(a, R.id.tv_totalCounts)), 10000));
        assertEquals(3, rows(a));
        assertEquals("CZ1099", billAt(a, 0));
    }

    @Test
    public void aFutureDayIsRefusedAndSearchReloadsPageOneForTheChosenDays() throws Exception {
        RechargenoteActivity a = open(RechargenoteActivity.class);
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
        assertEquals(3, rows(a));
    }

    @Test
    public void beanIncomePagesUpAndItsFooterCloses() throws Exception {
        IncomenoteActivity a = open(IncomenoteActivity.class);
        assertEquals("2", text(a, R.id.tv_totalCounts));
        assertEquals("163个", text(a, R.id.tv_totalAmount));
        assertEquals("680", text(a, R.id.tv_topUpSumMoney));
        Dates.pick(a.findViewById(R.id.tv_dataStart), -200);
        a.findViewById(R.id.btn_recharge_search).performClick();
        assertTrue(Ui.idleUntil(() -> "4".equals(text(a, R.id.tv_totalCounts)), 10000));
        assertEquals(3, rows(a));

        PullToRefreshLayout pull = (PullToRefreshLayout) a.findViewById(R.id.note_pullToRefresh);
        Ui.pullUpAtTheEnd(list(a), pull);
        assertTrue(Ui.idleUntil(() -> rows(a) == 4, 10000));
        assertEquals("SO1009", billAt(a, 3));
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
        Ui.tapRow(l, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("SO1004", i.getStringExtra("orderCode"));
        assertEquals("normal", i.getStringExtra("from"));

        ConmeannoteActivity b = open(ConmeannoteActivity.class);
        assertEquals("22600个", text(b, R.id.tv_totalAmount));
        l = list(b);
        Ui.tapRow(l, 0);
        i = shadowOf(b).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("SO1002", i.getStringExtra("orderCode"));
        assertEquals("normal", i.getStringExtra("from"));
    }
}
