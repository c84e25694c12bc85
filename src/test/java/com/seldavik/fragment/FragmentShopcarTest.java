/*
 * Runs the full MainActivity as the logged-in personal member and tests its cart fragment, which
 * is found among the activity's fragments. The tests cover ticking rows and totals, checkout with
 * the default address, swipe-to-delete, reloads after a broadcast or a tab tap, paging with failed
 * requests, and replies that arrive after the activity is gone. setUp waits until three cart rows
 * are laid out. Rows are read as list children, which exist only after layout, so row() idles the
 * main looper before each lookup.
 */
package com.seldavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.admin.xjg.LoginActivity;
import com.seldavik.admin.xjg.MainActivity;
import com.seldavik.admin.xjg.OrderActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.admin.xjg.ShopCarActivityTest;
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab (page 1 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class FragmentShopcarTest {

    /**
     * Kept so that a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private FragmentShopcar tab;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // every tab loads at launch
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // cartOf returns null when no FragmentShopcar is attached, and the next line would then
        // throw.
        tab = cartOf(main);
        list = tab.getView().findViewById(R.id.lv_indent);
        // getChildCount counts rows that are laid out rather than adapter items; with three cart
        // rows the two numbers agree.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 3, 10000));
    }

    private static FragmentShopcar cartOf(MainActivity m) {
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentShopcar) {
                return (FragmentShopcar) f;
            }
        }
        return null;
    }

    private View row(int i, int id) {
        // Idling first runs any pending layout, so a row changed by an earlier click is rebuilt
        // before it is looked up. getChildAt goes by visible position, which matches the item
        // index while the list is at its top.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        tab.getView().findViewById(id).performClick();
    }

    @Test
    public void tickedRowsMakeTheTotalAndCheckoutCarriesThemWithTheDefaultAddress() throws Exception {
        // Checking out with nothing ticked shows a toast and starts nothing.
        click(R.id.shop_car_count);
        assertEquals("亲，您还未选择需要结算的商品哦！", ShadowToast.getTextOfLatestToast());

        // 2 × 239 + 3 × 69
        row(0, R.id.shop_car_check).performClick();
        row(2, R.id.shop_car_check).performClick();
        // Rows 0 and 2 give 478 + 207 = 685.00. Ticking all adds row 1's 218.00 for 903.00, and
        // unticking all returns the total to 0.00.
        assertEquals("结算(2)", text(R.id.shop_car_jiesuan));
        assertEquals("￥685.00", text(R.id.shop_car_heji));
        click(R.id.shop_car_check_all);
        assertEquals("结算(3)", text(R.id.shop_car_jiesuan));
        assertEquals("￥903.00", text(R.id.shop_car_heji));
        click(R.id.shop_car_check_all);
        assertEquals("￥0.00", text(R.id.shop_car_heji));

        // With only row 1 ticked, its sku 1041 is the single product passed on.
        row(1, R.id.shop_car_check).performClick();
        // idleUntilSet waits for the fragment's defaultAddress field to be filled, so the checkout
        // intent carries the address.
        Ui.idleUntilSet(tab, "defaultAddress");
        click(R.id.shop_car_count);
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<FlagShopCarProduct> picked = (List<FlagShopCarProduct>) order.getSerializableExtra("selectProducts");
        assertEquals(1, picked.size());
        assertEquals(1041, picked.get(0).getShopCarProduct().getSkuId());
        // The address travels as a JSON string and is read back here with org.json.
        JSONObject a = new JSONObject(order.getStringExtra("defaultAddress"));
        assertEquals(1, a.getInt("receiverID"));
        assertEquals(910101, a.getLong("receiverGovAreaID"));
    }

    @Test
    public void theFirstCheckoutAfterALoginFromTheCartCarriesTheDefaultAddress() throws Exception {
        // Cleared preferences plus StubApp.fresh mean no one is logged in, so tapping the cart tab
        // starts LoginActivity.
        SharedPreferencesUtils.deleteAll(RuntimeEnvironment.getApplication());   // a new install
        StubApp.fresh();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.ll_shopcar).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // MainActivity is paused and stopped as it would be behind the login screen, so the
        // restart below goes through its return path.
        c.pause().stop();
        ((EditText) login.findViewById(R.id.login_username)).setText(StubApp.PERSON);
        ((EditText) login.findViewById(R.id.login_password)).setText(StubApp.PERSON_PWD);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Ui.idleUntil(login::isFinishing, 10000));
        // MainActivity is singleTask: the login's intent reaches the open one
        c.newIntent(shadowOf(login).getNextStartedActivity()).restart().resume();

        FragmentShopcar cart = cartOf(c.get());
        c.get().findViewById(R.id.ll_shopcar).performClick();
        ListView rows = cart.getView().findViewById(R.id.lv_indent);
        assertTrue(Ui.idleUntil(() -> rows.getChildCount() == 3, 10000));
        // The address for this newly logged-in member must have arrived before checkout; the
        // receiverName check confirms it is the member's own.
        Ui.idleUntilSet(cart, "defaultAddress");
        rows.getChildAt(0).findViewById(R.id.shop_car_check).performClick();
        cart.getView().findViewById(R.id.shop_car_count).performClick();
        Intent order = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("林小禾", new JSONObject(order.getStringExtra("defaultAddress")).getString("receiverName"));
    }

    @Test
    public void slidingARowAndDeletingItRemovesItFromTheServer() throws Exception {
        View r = list.getChildAt(1);
        // The gesture starts at the vertical middle of row 1 and at 80% of the list's width.
        float y = r.getTop() + r.getHeight() / 2f;
        float x0 = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            // Seven events 16 ms apart move left 40 px per step, 240 px in all: one down, five
            // moves, one up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, x0 - i * 40, y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // A positive scrollX means the row's content has slid left to reveal its delete button.
        assertTrue(r.getScrollX() > 0);
        row(1, R.id.delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否删除该商品？删除后无法恢复！",
                ((TextView) d.findViewById(R.id.tv_alert_receive_content)).getText().toString());
        d.findViewById(R.id.alert_receive_qd).performClick();

        // Row 1 held sku 1041. After ok, that backend row is gone, PERSON keeps 2 cart rows, and
        // the row view r is back at scroll 0.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 2, 10000));
        assertEquals("商品已成功删除！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, r.getScrollX());
        StubBackend b = StubApp.backend();
        synchronized (b) {
            assertEquals(null, b.find("carts", "skuId", 1041));
            assertEquals(2, b.rows("carts", "memberId", StubApp.PERSON).size());
        }
    }

    @Test
    public void theRefreshBroadcastReloadsAndAnEmptyCartShowsItsText() throws Exception {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            for (JsonObject r : b.rows("carts", "memberId", StubApp.PERSON)) {
                // The matching rows are removed from the backend's carts array under the lock.
                b.rows("carts").remove(r);
            }
        }
        main.sendBroadcast(new Intent("com.seldavik.shopCar.refresh"));
        View empty = tab.getView().findViewById(R.id.shop_car_noProduct);
        // After the reload, an empty cart must swap the details area for the shop_car_noProduct
        // view.
        assertTrue(Ui.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.shop_car_details).getVisibility());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedRefreshEmptiesTheList() throws Exception {
        // Eight added skus plus the three existing rows make 11, more than a page of 10, so one
        // row is left for page two.
        ShopCarActivityTest.addToCart(1012, 1022, 1031, 1032, 1033, 1034, 1042, 1052);   // 11 rows: 2 pages
        // Tapping the cart tab triggers its reload, so the new rows appear without a broadcast.
        main.findViewById(R.id.ll_shopcar).performClick();   // the tab's refresh
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 10, 10000));
        PullToRefreshLayout pull = tab.getView().findViewById(R.id.shop_car_pullToRefreshLayout);
        // Reuses ShopCarActivityTest's paging check on this tab's list and pull layout.
        ShopCarActivityTest.pageTwoAfterTwoFailedPulls(list, pull);

        // a refresh whose reply fails leaves no rows on show
        ShadowToast.reset();
        StubApp.backend().failNext("/app/cart/getGoodsList");
        main.sendBroadcast(new Intent("com.seldavik.shopCar.refresh"));
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed refresh leaves 0 rows on show rather than the rows from before.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void leavingTheAppWhileADeleteIsOnItsWayEndsQuietly() throws Exception {
        row(0, R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_receive_qd).performClick();
        // The delete request is sent before the activity is destroyed, so its reply arrives with
        // no tab.
        controller.pause().stop().destroy();
        // the delete's reply comes after the tab has gone with its activity
        assertTrue(Ui.idleUntil(() -> StubApp.backend().quiet(300), 5000));
    }

    @Test
    public void backToTheCartBeforeItsReloadCameShowsEachRowOnce() throws Exception {
        // Tapping cart, home, then cart again starts two reloads before either reply has come.
        main.findViewById(R.id.ll_shopcar).performClick();
        main.findViewById(R.id.ll_homepage).performClick();
        main.findViewById(R.id.ll_shopcar).performClick();
        // two reloads on their way: the first reply shows the 3 rows, the second replaces them
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        // Waiting until the backend is quiet ensures the second reply has been handled before the
        // final count is read, so a list doubled to 6 would be caught.
        assertTrue(Ui.idleUntil(() -> StubApp.backend().quiet(300), 5000));
        assertEquals(3, list.getAdapter().getCount());
    }
}
