/*
 * Robolectric tests drive the photo-order list, its audit-filtered list and the details screen
 * against rows held by StubBackend. setUp logs in, opens the list and waits for the three seeded
 * applications, so every test starts from that list. Tests change backend rows under the backend's
 * lock, make a single reply fail with failNext, then pull, tap or click and check adapter items,
 * toasts, started intents and result codes. A started screen is never opened on its own: the test
 * builds it from the recorded intent and hands its result back to the list with receiveResult.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.entity.PhotoOrderBean;
import com.seldavik.stub.StubBackend;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo-order applications: the list (ActivityPhotoOrder), the audit filters (PhotoOrderAuit) and the
 * details (ActivityPhotoOrderDetails). Seed: PA1001 pending, PA1002 accepted with the to-pay order SO1008,
 * PA1003 refused, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoOrdersTest {
    /**
     * Shared with StubApp; tests take its monitor whenever they read or change rows.
     */
    private StubBackend backend;
    private ActivityPhotoOrder orders;
    private AdapterView<?> list;

    @Before
    public void setUp() throws Exception {
        backend = StubApp.backend();
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        orders = Robolectric.buildActivity(ActivityPhotoOrder.class).setup().get();
        list = orders.findViewById(R.id.order_photo_lisView);
        // Three rows mean the seed is in place: PA1001, PA1002 and PA1003, newest first.
        assertTrue(Ui.idleUntil(() -> count(list) == 3, 10000));
    }

    private static int count(AdapterView<?> l) {
        // Returns -1 while no adapter is set yet, so a wait for a count of 0 or more cannot pass
        // before the first load has installed an adapter.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(AdapterView<?> l, int i) {
        // A null convertView makes the adapter build a fresh row on every call, so no earlier
        // row's state can leak into the views a test reads.
        return l.getAdapter().getView(i, null, l);
    }

    // Ten more refused applications, PA200 to PA209, older than the seed's: 13 in all, 11 refused.
    private void addRefused() {
        synchronized (backend) {
            // Each copy is a deepCopy of PA1003, so the seeded row itself keeps its code and time.
            JsonObject refused = backend.find("applies", "applyCode", "PA1003");
            for (int i = 0; i < 10; i++) {
                JsonObject a = refused.deepCopy();
                a.addProperty("applyCode", "PA20" + i);
                // Copy i is 10 + i days old, so PA200 is the newest copy and PA209 the oldest.
                // Under newest-first order the full list's first page of ten is the 3 seeded rows
                // plus PA200 to PA206, and page two starts with PA207.
                a.addProperty("applyTime", StubBackend.day(-10 - i) + " 08:00:00");
                backend.rows("applies").add(a);
            }
        }
    }

    // The list's first load fails (HTTP 500): a pull down fills it. Then a load-more fails, and the next
    // one asks for the same page: its first row is firstOfPageTwo.
    private void failedLoadsAreAskedAgain(AdapterView<?> l, PullToRefreshLayout pull, int pageOne, String firstOfPageTwo)
            throws Exception {
        // The list's first request was made to fail, so this toast is the only sign of it; the
        // list stays empty until the pull.
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Pulling down requests page one again.
        Ui.pullDown(pull);
        assertTrue(Ui.idleUntil(() -> count(l) == pageOne, 10000));
        // Two seconds let the refresh header show its result and hide before the next gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // failNext affects only the next request to this path, so only this load-more fails.
        backend.failNext("/app/order/apply/getApplyList");
        Ui.pullUpAtTheEnd(l, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This second pull-up must ask for page two again and not skip to page three.
        Ui.pullUpAtTheEnd(l, pull);
        assertTrue(Ui.idleUntil(() -> count(l) > pageOne, 10000));
        // The item at index pageOne is the first row appended, so it names the page that was
        // requested.
        assertEquals(firstOfPageTwo, ((PhotoOrderBean) l.getAdapter().getItem(pageOne)).getApplyCode());
    }

    @Test
    public void theListAfterFailedLoadsAndARecycledRowOfAClosedOrder() throws Exception {
        addRefused();
        synchronized (backend) {
            // Closing SO1008 changes how PA1002's row shows its order, without touching the
            // application itself.
            backend.find("orders", "orderCode", "SO1008").addProperty("orderStatusCode", "trading_closed");
        }
        // Set before the screen is built, so the very first list request is the one that fails.
        backend.failNext("/app/order/apply/getApplyList");
        ActivityController<ActivityPhotoOrder> screen = Robolectric.buildActivity(ActivityPhotoOrder.class).setup();
        AdapterView<?> l = screen.get().findViewById(R.id.order_photo_lisView);
        PullToRefreshLayout pull = screen.get().findViewById(R.id.order_photo_refreshLayOut);
        // With 13 applications the full list's page two begins at PA207 (see addRefused).
        failedLoadsAreAskedAgain(l, pull, 10, "PA207");
        // PA1002's closed order shows no button, also in a row recycled from PA1001's 取消订单
        TextView button = l.getAdapter().getView(1, row(l, 0), l).findViewById(R.id.item_photo_order_btn);
        // An empty, disabled button shows that getView resets both the text and the enabled flag
        // when it reuses PA1001's row.
        assertEquals("", button.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(Ui.closeEndsItsQueue(screen));
    }

    @Test
    public void theRefusedListAfterFailedLoads() throws Exception {
        addRefused();
        backend.failNext("/app/order/apply/getApplyList");
        ActivityController<PhotoOrderAuit> screen = Robolectric.buildActivity(PhotoOrderAuit.class,
                new Intent().putExtra("audit", "refuse")).setup();
        failedLoadsAreAskedAgain(screen.get().findViewById(R.id.dfk_listView),
                screen.get().findViewById(R.id.dfk_pullRefresh), 10, "PA209");
        assertTrue(Ui.closeEndsItsQueue(screen));
    }

    private boolean stored(String applyCode) {
        // True while the backend still holds an application with this code.
        return backend.find("applies", "applyCode", applyCode) != null;
    }

    @Test
    public void listOpensTheOrderAndCancelsAPendingApplication() throws Exception {
        // Each state has its own button text: pending (row 0), accepted with an order to pay (row
        // 1) and refused (row 2).
        assertEquals("取消订单", text(row(list, 0), R.id.item_photo_order_btn));
        assertEquals("待付款", text(row(list, 1), R.id.item_photo_order_btn));
        assertEquals("删除订单", text(row(list, 2), R.id.item_photo_order_btn));
        assertEquals("审核不通过", text(row(list, 2), R.id.item_photo_order_status));

        row(list, 1).findViewById(R.id.item_photo_order_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks on this screen
        // only see what is started afterwards.
        Intent order = shadowOf(orders).getNextStartedActivity();
        assertEquals(ActivityOrderDetails.class.getName(), order.getComponent().getClassName());
        assertEquals("SO1008", order.getStringExtra("orderCode"));
        assertEquals("normal", order.getStringExtra("from"));

        row(list, 0).findViewById(R.id.item_photo_order_btn).performClick();
        // Cancelling from the full list asks first; alert_qd is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_qd).performClick();
        // The list reloads after the cancel, so two rows remain.
        assertTrue(Ui.idleUntil(() -> count(list) == 2, 10000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!stored("PA1001"));
        // PA1002 moves up to row 0 once PA1001 is gone.
        assertEquals("待付款", text(row(list, 0), R.id.item_photo_order_btn));
    }

    @Test
    public void pullDownReloadsAndPullUpAppendsTheNextPage() throws Exception {
        // The rows are added after setUp has loaded the first three, so only a reload can show
        // them.
        addRefused();
        PullToRefreshLayout pull = orders.findViewById(R.id.order_photo_refreshLayOut);
        Ui.pullDown(pull);
        // The pull-down fetches page one again: ten of the 13 rows.
        assertTrue(Ui.idleUntil(() -> count(list) == 10, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh result shown, then hidden
        Ui.pullUpAtTheEnd(list, pull);
        // The pull-up appends the last three rows, PA207 to PA209.
        assertTrue(Ui.idleUntil(() -> count(list) == 13, 10000));
        // Index 12 is the last row, which is the oldest copy.
        assertEquals("PA209", ((PhotoOrderBean) list.getAdapter().getItem(12)).getApplyCode());
    }

    @Test
    public void auditFiltersShowOnlyTheirStateAndCancelClosesWith151() throws Exception {
        orders.findViewById(R.id.ll_order_photo_refuse).performClick();
        PhotoOrderAuit refused = Robolectric.buildActivity(PhotoOrderAuit.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        AdapterView<?> refusedList = refused.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> count(refusedList) == 1, 10000));
        assertEquals("审核不通过", text(row(refusedList, 0), R.id.item_photo_order_status));
        Ui.tapRow(refusedList, 0);
        // Tapping a refused row opens its details with the row's applyCode.
        assertEquals("PA1003", shadowOf(refused).getNextStartedActivity().getStringExtra("applyCode"));

        orders.findViewById(R.id.ll_order_photo_wait).performClick();
        ShadowActivity.IntentForResult wait = shadowOf(orders).getNextStartedActivityForResult();
        // The pending filter is started for a result with request code 150; the same code is then
        // used to hand the result back.
        assertEquals(150, wait.requestCode);
        PhotoOrderAuit pending = Robolectric.buildActivity(PhotoOrderAuit.class, wait.intent).setup().get();
        AdapterView<?> pendingList = pending.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> count(pendingList) == 1, 10000));
        assertEquals("审核中", text(row(pendingList, 0), R.id.item_photo_order_status));
        // cancel here asks nothing
        row(pendingList, 0).findViewById(R.id.item_photo_order_btn).performClick();
        assertTrue(Ui.idleUntil(pending::isFinishing, 10000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The pending filter closes with RESULT_CODE_AUIT_QX after its cancel, and this result
        // makes the list reload.
        assertEquals(PhotoOrderAuit.RESULT_CODE_AUIT_QX, shadowOf(pending).getResultCode());
        assertTrue(!stored("PA1001"));

        // Returning the pending screen's result to the list makes the list reload to two rows.
        shadowOf(orders).receiveResult(wait.intent, shadowOf(pending).getResultCode(), shadowOf(pending).getResultIntent());
        assertTrue(Ui.idleUntil(() -> count(list) == 2, 10000));
    }

    @Test
    public void deleteOnARefusedRowOfEitherListRemovesTheApplication() throws Exception {
        // Read before the delete below removes PA1003 and renamed PA2000, so an equal refused row
        // can be stored again afterwards.
        JsonObject refusedAgain = StubApp.row("applies", "applyCode", "PA1003");
        refusedAgain.addProperty("applyCode", "PA2000");
        // No dialog is confirmed here: the delete on a refused row runs at once.
        row(list, 2).findViewById(R.id.item_photo_order_btn).performClick();
        assertTrue(Ui.idleUntil(() -> count(list) == 2, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!stored("PA1003"));
        // PA1002 stays at row 1, since the deleted PA1003 was the last row.
        assertEquals("待付款", text(row(list, 1), R.id.item_photo_order_btn));

        // another refused application, deleted from the 审核不通过 list: it closes as its cancel does
        synchronized (backend) {
            backend.rows("applies").add(refusedAgain);
        }
        orders.findViewById(R.id.ll_order_photo_refuse).performClick();
        PhotoOrderAuit refused = Robolectric.buildActivity(PhotoOrderAuit.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        AdapterView<?> refusedList = refused.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> count(refusedList) == 1, 10000));
        row(refusedList, 0).findViewById(R.id.item_photo_order_btn).performClick();
        // Deleting from the filtered list closes that screen, the same way a cancel from it does.
        assertTrue(Ui.idleUntil(refused::isFinishing, 10000));
        assertEquals(PhotoOrderAuit.RESULT_CODE_AUIT_QX, shadowOf(refused).getResultCode());
        assertTrue(!stored("PA2000"));
    }

    @Test
    public void detailsOfARefusedApplicationAndItsDelete() throws Exception {
        Ui.tapRow(list, 2);
        // Tapping a row, unlike its button, starts the details screen for a result, with the same
        // request code 150.
        ShadowActivity.IntentForResult open = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(150, open.requestCode);
        ActivityController<ActivityPhotoOrderDetails> detailsScreen = Robolectric.buildActivity(ActivityPhotoOrderDetails.class, open.intent).setup();
        ActivityPhotoOrderDetails details = detailsScreen.get();
        TextView status = details.findViewById(R.id.tv_photo_order_details_status);
        // The details arrive asynchronously, so the status text is empty until the reply has been
        // shown.
        assertTrue(Ui.idleUntil(() -> status.getText().length() > 0, 10000));
        assertEquals("订单审核未通过", status.getText().toString());
        assertEquals("照片模糊，无法辨认所需商品", text(details.getWindow().getDecorView(), R.id.tv_photo_order_details_message));
        assertEquals("照片里的灯", text(details.getWindow().getDecorView(), R.id.tv_photo_order_details_result));
        assertEquals("林小禾", text(details.getWindow().getDecorView(), R.id.tv_photo_order_details_receive_name));

        AdapterView<?> photos = details.findViewById(R.id.photo_order_details_gridView);
        assertEquals(1, photos.getAdapter().getCount());
        Ui.tapRow(photos, 0);
        Intent gallery = shadowOf(details).getNextStartedActivity();
        assertEquals(0, gallery.getIntExtra("index", -1));
        // The gallery gets the tapped photo's index and the full list of URLs, each built from the
        // backend's site URL and the application's upload path.
        assertArrayEquals(new String[]{backend.siteUrl() + "/upload/apply/PA1003_1.png"}, gallery.getStringArrayExtra("urls"));

        TextView button = details.findViewById(R.id.btn_photo_order_details);
        assertEquals("删除订单", button.getText().toString());
        assertTrue(button.isEnabled());
        // Delete on the details screen also needs no confirmation; the screen closes with
        // RESULT_CODE_QX.
        button.performClick();
        assertTrue(Ui.idleUntil(details::isFinishing, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityPhotoOrderDetails.RESULT_CODE_QX, shadowOf(details).getResultCode());
        assertNull(backend.find("applies", "applyCode", "PA1003"));

        // The details' result returned to the list makes it reload without PA1003.
        shadowOf(orders).receiveResult(open.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(Ui.idleUntil(() -> count(list) == 2, 10000));
        assertTrue(Ui.closeEndsItsQueue(detailsScreen));
    }
}
