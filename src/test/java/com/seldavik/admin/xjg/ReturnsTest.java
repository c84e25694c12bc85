/*
 * Robolectric tests of the return applications list (ActivityTh), the refunds list
 * (ActivityRefundDetails) and a return bill's details (ActivityThDetails). Both lists use the same
 * list and pull views and pages of five. The screen field holds whichever activity was opened
 * last, and the text, shown and picture helpers, and tapRow, all read from it. Extra bills are
 * made as copies of seeded ones with older status times, which fixes where they fall in the
 * newest-first order. failedLoadsAreRetried runs the same failed-first-load and failed-load-more
 * sequence against either list.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.entity.PayBackDetails;
import com.seldavik.entity.RefundDetails;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The return applications, the refunds and a return bill's details against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsTest {

    /**
     * JUnit makes a new instance for each test, but StubApp.backend() is read again every time.
     */
    private final StubBackend backend = StubApp.backend();
    /**
     * Replaced each time a screen is opened; every helper below reads from the current one.
     */
    private Activity screen;

    @Before
    public void login() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
    }

    private ListView openList(Class<? extends Activity> c) throws InterruptedException {
        screen = Robolectric.buildActivity(c).setup().get();
        ListView list = screen.findViewById(R.id.dfk_listView);
        // Waits until an adapter exists and has at least one row.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return list;
    }

    private List<String> bills(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows of either list are read through their entity type's getReturnBillCode.
            out.add(row instanceof RefundDetails ? ((RefundDetails) row).getReturnBillCode() : ((PayBackDetails) row).getReturnBillCode());
        }
        return out;
    }

    private Intent tapRow(ListView list, int i) {
        Ui.tapRow(list, i);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void openDetails(String code) throws InterruptedException {
        screen = Robolectric.buildActivity(ActivityThDetails.class, new Intent().putExtra("returnBillCode", code)).setup().get();
        // A non-empty order code marks the details reply as shown.
        assertTrue(Ui.idleUntil(() -> !text(R.id.tv_refund_apply_orderCode).isEmpty(), 10000));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private int picture(int id) {
        // The drawable's source resource id, so tests can compare it with R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // n copies of the bill, older than every seeded one, so they come last in its lists
    private void copies(String code, int n) {
        synchronized (backend) {
            JsonObject seed = backend.find("returns", "returnBillCode", code);
            for (int i = 1; i <= n; i++) {
                JsonObject r = seed.deepCopy();
                r.addProperty("returnBillCode", code + "-" + i);
                // Only the first status's time is changed, to 200 + i days back: code-1 is the
                // newest copy and code-n the oldest.
                r.getAsJsonArray("statusList").get(0).getAsJsonObject().addProperty("returnStatusTime", StubBackend.day(-200 - i) + " 10:00:00");
                backend.rows("returns").add(r);
            }
        }
    }

    // The first reply from path fails: a pull-down shows page 1. A load-more whose reply fails (0: HTTP
    // 500, else that bizStatus) and the next one add page 2, whose first bill is sixth.
    private void failedLoadsAreRetried(Class<? extends Activity> c, String path, int failure, String sixth) throws InterruptedException {
        backend.failNext(path);
        screen = Robolectric.buildActivity(c).setup().get();
        ListView list = screen.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        PullToRefreshLayout pull = screen.findViewById(R.id.dfk_pullRefresh);
        Ui.pullDown(pull);
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
        // One second lets the refresh header's result hide before the pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the load-more takes the given failure; the first failure above is always the
        // default one.
        backend.failNext(path, failure);
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 6, 10000));
        // Index 5 is the first row of page two.
        assertEquals(sixth, bills(list).get(5));
    }

    @Test
    public void theApplicationsListPageByPageAndOpenTheirDetailsAndTheRefunds() throws Exception {
        // three more applications, a day apart: seven in all, five a page
        synchronized (backend) {
            JsonObject seed = backend.find("returns", "returnBillCode", "RB1001");
            // RB1004 to RB1006 are 4, 5 and 6 days old. The expected order RB1001, RB1004, RB1005,
            // RB1006, RB1002 puts RB1001 after them in time and RB1002 before them.
            for (int i = 4; i <= 6; i++) {
                JsonObject r = seed.deepCopy();
                r.addProperty("returnBillCode", "RB100" + i);
                r.getAsJsonArray("statusList").get(0).getAsJsonObject().addProperty("returnStatusTime", StubBackend.day(-i) + " 10:00:00");
                backend.rows("returns").add(r);
            }
        }
        ListView list = openList(ActivityTh.class);
        assertEquals("退货/售后", text(R.id.tv_dfk_title));
        assertEquals(Arrays.asList("RB1001", "RB1004", "RB1005", "RB1006", "RB1002"), bills(list));
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the goods name, the properties, the quantity, the price and the state.
        assertTrue(Ui.visibleTexts(row).containsAll(Arrays.asList("增压花洒套装", "颜色:银色;规格:标准款;", "x1", "￥499.00", "退货已申请")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, (PullToRefreshLayout) screen.findViewById(R.id.dfk_pullRefresh));
        // Page two adds RB1003 as the sixth row.
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 6, 10000));
        assertEquals("RB1003", bills(list).get(5));

        // Row 4 is RB1002.
        Intent details = tapRow(list, 4);
        assertEquals(ActivityThDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("RB1002", details.getStringExtra("returnBillCode"));
        // From the applications list, this entry opens the refunds list.
        screen.findViewById(R.id.rel_payBack_details).performClick();
        assertEquals(ActivityRefundDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back does not just finish: it starts MainActivity with selectPager 2.
        assertEquals(2, back.getIntExtra("selectPager", -1));
    }

    @Test
    public void theRefundsListOnlyPaidBackBillsAndTheirDetailsShowTheWholeTimeline() throws Exception {
        ListView list = openList(ActivityRefundDetails.class);
        assertEquals("退款明细", text(R.id.tv_dfk_title));
        // The refunds list holds only RB1002.
        assertEquals(Arrays.asList("RB1002"), bills(list));
        assertTrue(Ui.visibleTexts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("方形LED吸顶灯", "x1", "￥298.00")));
        Intent details = tapRow(list, 0);
        assertEquals(ActivityThDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("RB1002", details.getStringExtra("returnBillCode"));

        openDetails("RB1002");
        // A paid-back bill shows the success image and block with the refunded amount, and hides
        // the cancel block.
        assertEquals(R.drawable.pic_tkcg, picture(R.id.refund_apply_img));
        assertEquals(View.VISIBLE, shown(R.id.rel_refund_apply_success));
        assertEquals("￥298.00", text(R.id.tv_refund_apply_returnMoney));
        assertEquals(View.GONE, shown(R.id.rel_refund_apply_cancel));
        assertEquals("提交退货申请", text(R.id.tv_refund_status1));
        assertEquals("退货申请审核通过", text(R.id.tv_refund_status2));
        assertEquals("退款已退回账户余额", text(R.id.tv_refund_status4));
        // The fourth step's date and time come from the fourth status time, which is 26 days back.
        assertEquals(StubBackend.day(-26), text(R.id.tv_refund_date4));
        assertEquals("11:10:00", text(R.id.tv_refund_time4));
        assertEquals(R.drawable.pic_lc_red, picture(R.id.refund_apply_img4));
        assertEquals(View.GONE, shown(R.id.rel_indent_refuseReason));
        assertEquals("规格:45cm;", text(R.id.frag_order_property));
        assertEquals("余额支付", text(R.id.tv_refund_apply_payMode));
        assertEquals("上门取货", text(R.id.tv_refund_apply_refundMode));
        assertEquals("尺寸与房间不符", text(R.id.tv_refund_apply_reason));
        assertEquals("SO1006", text(R.id.tv_refund_apply_orderCode));

        // a refused application: its second step carries the reason
        openDetails("RB1003");
        // A refused bill shows neither the cancel block nor the success block.
        assertEquals(R.drawable.pic_wtg, picture(R.id.refund_apply_img));
        assertEquals("退货审核未通过", text(R.id.tv_refund_status2));
        assertEquals(View.VISIBLE, shown(R.id.rel_indent_refuseReason));
        assertEquals("退货审核未通过【商品已超过退货期限】", text(R.id.tv_refund_refuse_reason));
        assertEquals(View.GONE, shown(R.id.rel_refund_apply_cancel));
        assertEquals(View.GONE, shown(R.id.rel_refund_apply_success));
    }

    @Test
    public void anApplicationIsCancelledAfterAsking() throws Exception {
        openDetails("RB1001");
        assertEquals(R.drawable.pic_dsh, picture(R.id.refund_apply_img));
        assertEquals(View.VISIBLE, shown(R.id.rel_refund_apply_cancel));
        screen.findViewById(R.id.btn_refund_apply_cancel).performClick();
        // alert_qx dismisses the dialog without cancelling, so the second click is needed to ask
        // again and confirm with alert_qd.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_qx).performClick();
        screen.findViewById(R.id.btn_refund_apply_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_qd).performClick();
        // The cancel block hides once the cancel reply has been shown.
        assertTrue(Ui.idleUntil(() -> shown(R.id.rel_refund_apply_cancel) == View.GONE, 10000));
        assertEquals("取消退货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.pic_thqx, picture(R.id.refund_apply_img));
        assertEquals("已取消退货申请", text(R.id.tv_refund_status2));
        synchronized (backend) {
            // The backend row itself now holds the "cancel" status.
            assertEquals("cancel", backend.find("returns", "returnBillCode", "RB1001").get("statusCode").getAsString());
        }
    }

    @Test
    public void theApplicationsListRetriesAFailedFirstLoadAndLoadMore() throws Exception {
        // Three copies make six applications: page one is the three seeded ones plus RB1001-1 and
        // RB1001-2, and RB1001-3 is sixth. The load-more fails with HTTP 500.
        copies("RB1001", 3);
        failedLoadsAreRetried(ActivityTh.class, "/app/order/ro/getApplyList", 0, "RB1001-3");
    }

    @Test
    public void theRefundsListRetriesAFailedFirstLoadAndLoadMore() throws Exception {
        // The refunds list shows only paid-back bills, so RB1002 and its five copies make six:
        // RB1002 and copies 1 to 4 fill page one, and RB1002-5 is sixth. The load-more fails with
        // bizStatus 1.
        copies("RB1002", 5);
        failedLoadsAreRetried(ActivityRefundDetails.class, "/app/order/ro/getRefundList", 1, "RB1002-5");
    }
}
