/*
 * Exercises ShopCarActivity for the logged-in person against the stub backend. Each test opens the
 * cart, works on rows through the row helper, and checks toasts, dialogs, the total and the
 * server's cart rows. The row helper idles the main looper before every lookup, so a row rebuilt
 * by an earlier click is found as it is laid out now. serverCart and addToCart read and write the
 * backend's carts table while holding the backend's lock. pageTwoAfterTwoFailedPulls is public and
 * static so that other tests can reuse the paging check.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopCarActivityTest {

    private ShopCarActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Every test starts logged in as StubApp.PERSON, whose cart already holds three rows
        // before addToCart adds more.
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_indent);
        // open waits for exactly three child views, so it fits only the cart as it starts; the
        // test that adds rows builds the activity itself.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 3, 10000));
    }

    private View row(int i, int id) {
        // Without this idle the relayout after a click may not have run yet, and getChildAt could
        // return an old row.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The member's cart rows on the server: "skuId x buyCount". */
    static List<String> serverCart(String memberId) {
        StubBackend b = StubApp.backend();
        List<String> out = new ArrayList<>();
        // Holding the backend's lock keeps the rows from changing while they are read; the writes
        // in addToCart and SubAccountsTest take the same lock.
        synchronized (b) {
            for (JsonObject r : b.rows("carts", "memberId", memberId)) {
                out.add(r.get("skuId").getAsString() + "x" + r.get("buyCount").getAsString());
            }
        }
        return out;
    }

    @Test
    public void countStaysWithinOneAndTheStock() throws Exception {
        open();
        // row 2: 多功能螺丝刀套装, 3 in the cart, 60 in stock
        row(2, R.id.shop_car_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText typed = d.findViewById(R.id.en_modify_num);
        // more than an int holds: the dialog's plus and minus give the stock
        typed.setText("12345678901");
        d.findViewById(R.id.btn_modify_add).performClick();
        assertEquals("60", typed.getText().toString());
        assertEquals("最多购买60件", ShadowToast.getTextOfLatestToast());
        typed.setText("12345678901");
        d.findViewById(R.id.btn_modify_sub).performClick();
        assertEquals("60", typed.getText().toString());
        typed.setText("999");
        // Confirming 999 leaves the row at the stock of 60 and shows the same limit toast as the
        // dialog's plus button.
        d.findViewById(R.id.btn_modify_qd).performClick();
        assertEquals("最多购买60件", ShadowToast.getTextOfLatestToast());
        assertEquals("60", ((TextView) row(2, R.id.shop_car_num)).getText().toString());

        // The row's own plus button at the stock limit keeps 60 and shows a different toast of its
        // own.
        row(2, R.id.shop_car_add_rel).performClick();
        assertEquals("商品已超出范围！", ShadowToast.getTextOfLatestToast());
        assertEquals("60", ((TextView) row(2, R.id.shop_car_num)).getText().toString());

        // row 1 holds 1: minus keeps 1
        row(1, R.id.shop_car_sub_rel).performClick();
        assertEquals("亲，商品不能再少了哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) row(1, R.id.shop_car_num)).getText().toString());
        row(1, R.id.shop_car_add_rel).performClick();
        assertEquals("2", ((TextView) row(1, R.id.shop_car_num)).getText().toString());

        // a ticked row's new count goes into the total: 60 × 69 + 2 × 218
        row(2, R.id.shop_car_check).performClick();
        row(1, R.id.shop_car_check).performClick();
        // The two ticked rows give 4140 + 436 = 4576, shown with two decimals.
        assertEquals("￥4576.00", text(R.id.shop_car_heji));
    }

    /** Page 2 fails on the network, then with a refusal: each next pull asks for it again, the third brings it. */
    public static void pageTwoAfterTwoFailedPulls(ListView list, PullToRefreshLayout pull) throws InterruptedException {
        StubApp.backend().failNext("/app/cart/getGoodsList");
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        // The two-second idle lets the footer's failure text hide before the next pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StubApp.backend().failNext("/app/cart/getGoodsList", 1);
        Ui.pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Ui.pullUpAtTheEnd(list, pull);
        // The third pull asks for page two again, and the count goes from 10 to 11, so the single
        // row of page two came exactly once after the two failures.
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 11, 10000));
    }

    /** Adds one row of each SKU (count 1) to the person's cart on the server. */
    public static void addToCart(int... skuIds) {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            for (int skuId : skuIds) {
                JsonObject row = new JsonObject();
                row.addProperty("memberId", StubApp.PERSON);
                // Each new row takes its shopCartId from the backend's nextId, and its count is
                // always 1.
                row.addProperty("shopCartId", b.nextId());
                row.addProperty("skuId", skuId);
                row.addProperty("buyCount", 1);
                b.rows("carts").add(row);
            }
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedReloadEmptiesTheList() throws Exception {
        // The three rows already in the cart and these eight make 11, so the first page shows 10
        // and page two the last one.
        addToCart(1012, 1022, 1031, 1032, 1033, 1034, 1042, 1052);   // 11 rows: 2 pages
        activity = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_indent);
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 10, 10000));
        PullToRefreshLayout pull = activity.findViewById(R.id.shop_car_pullToRefreshLayout);
        pageTwoAfterTwoFailedPulls(list, pull);

        // all deleted, and the reload that follows fails: the list shows no rows
        activity.findViewById(R.id.shop_car_editAll).performClick();
        activity.findViewById(R.id.shop_car_check_all).performClick();
        activity.findViewById(R.id.shop_car_delete).performClick();
        ShadowToast.reset();
        // The delete is confirmed in the dialog below, and the list reload that follows it is the
        // request made to fail.
        StubApp.backend().failNext("/app/cart/getGoodsList");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_qd).performClick();
        assertTrue(Ui.idleUntil(() -> "主人，网络出错啦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The delete itself reached the server, so the person's cart is empty, and the failed
        // reload still leaves no rows shown.
        assertEquals(List.of(), serverCart(StubApp.PERSON));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theEditBarMovesTheTickedGoodsToTheLibraryAndDeletesThemAfterAsking() throws Exception {
        open();
        activity.findViewById(R.id.shop_car_editAll).performClick();
        // Entering edit mode changes the edit label and swaps the checkout bar for the delete bar.
        assertEquals("完成", text(R.id.shop_car_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_car_shanchu_lin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shop_car_jiesuan_lin).getVisibility());

        activity.findViewById(R.id.shop_car_delete).performClick();
        // Delete with nothing ticked only shows a toast.
        assertEquals("您还未选择商品！", ShadowToast.getTextOfLatestToast());

        row(0, R.id.shop_car_check).performClick();
        row(2, R.id.shop_car_check).performClick();
        // goods 101 and 107 go as "101,107": 101 is in the library already
        activity.findViewById(R.id.shop_car_yrcpk).performClick();
        assertTrue(Ui.idleUntil(() -> "成功移入产品库1件商品，单把手厨房龙头已在产品库中".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Only 107 is new to the library, so exactly one goodLibs row for it belongs to the
        // person, and the toast counts one goods moved and names the one already there.
        assertEquals(1, StubApp.backend().rows("goodLibs", "goodsID", 107).stream()
                .filter(r -> StubApp.PERSON.equals(r.get("memberId").getAsString())).count());

        activity.findViewById(R.id.shop_car_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The rows stay ticked after the move, so the dialog asks about 2 goods.
        assertEquals("是否删除2个商品？", ((TextView) d.findViewById(R.id.tv_alert_content)).getText().toString());
        d.findViewById(R.id.alert_qd).performClick();

        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 1, 10000));
        assertEquals("商品删除成功！", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 2 were ticked, so only the middle row, SKU 1041 with a count of 1, is left on
        // the server.
        assertEquals(List.of("1041x1"), serverCart(StubApp.PERSON));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent after the delete is the cart-total action, and the checkout
        // label counts 0 once the ticked rows are gone.
        assertEquals("com.seldavik.main.carTotal", sent.get(sent.size() - 1).getAction());
        assertEquals("结算(0)", text(R.id.shop_car_jiesuan));
    }
}
