/*
 * Robolectric tests of the category screen. It shows a tab row, a list of types and a paged list
 * of the checked type's goods. open passes the backend's top-level goodsTypes rows as cateData and
 * the starting tab as catePosition. rows and expect read both lists back as names, so one
 * assertion covers types followed by goods. Tests change the backend under its lock, make a
 * request path fail once with failNext, and drive the screen by tapping rows, selecting tabs and
 * pulling up to load the next page.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.entity.ProductCateGoryFirst;
import com.seldavik.entity.SearchProduct;
import com.seldavik.stub.StubBackend;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CateGoryActivityTest {

    // the extras the home page's category grid gives: the first-level types as the server sent them
    private static CateGoryActivity open(int position) {
        // Rows whose fatherTypeId is "0" are the top level. They are read under the backend's
        // lock, as every test does around reads and changes, and turned into JSON text for the
        // extra.
        StubBackend b = StubApp.backend();
        String cateData;
        synchronized (b) {
            cateData = b.rows("goodsTypes", "fatherTypeId", "0").toString();
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CateGoryActivity.class)
                .putExtra("cateData", cateData).putExtra("catePosition", position);
        return Robolectric.buildActivity(CateGoryActivity.class, i).setup().get();
    }

    /**
     * Goods items are named by getGoodsName, and any other item is cast to ProductCateGoryFirst
     * for its short name. A list with no adapter yet gives an empty result instead of failing, so
     * expect can poll before loading ends.
     */
    private static List<String> rows(CateGoryActivity a, int listId) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            out.add(o instanceof SearchProduct ? ((SearchProduct) o).getGoodsName() : ((ProductCateGoryFirst) o).getShortName());
        }
        return out;
    }

    /**
     * Polls until types followed by goods equal the wanted names. The poll's own result is not
     * checked; the closing assertEquals is, so a timeout fails with both lists in the message.
     */
    private static void expect(CateGoryActivity a, String... typesThenGoods) throws InterruptedException {
        List<String> want = Arrays.asList(typesThenGoods);
        Ui.idleUntil(() -> {
            List<String> got = rows(a, R.id.cate_listView);
            got.addAll(rows(a, R.id.cate_sublistView));
            return got.equals(want);
        }, 10000);
        List<String> got = rows(a, R.id.cate_listView);
        got.addAll(rows(a, R.id.cate_sublistView));
        assertEquals(want, got);
    }

    /** Logged in, with a third 吸顶灯 on the backend: two pages of two. */
    private static StubBackend thirdCeilingLight() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        StubBackend b = StubApp.backend();
        synchronized (b) {
            // deepCopy leaves goods row 104 unchanged. The copy gets a fresh id from nextId and a
            // new name before it is appended.
            JsonObject g = b.find("goods", "goodsId", 104).deepCopy();
            g.addProperty("goodsId", b.nextId());
            g.addProperty("goodsName", "简约吸顶灯");
            b.rows("goods").add(g);
        }
        return b;
    }

    @Test
    public void aTypeListsItsGoodsAndAnEmptyTypeSaysSo() throws Exception {
        thirdCeilingLight();
        CateGoryActivity a = open(2);
        // Tab 2 opens with its first type checked and that type's goods already loaded.
        expect(a, "工具", "门锁", "多功能螺丝刀套装", "家用工具箱");
        ListView types = a.findViewById(R.id.cate_listView);
        assertEquals(0, types.getCheckedItemPosition());

        // A type with no goods hides the pull-to-refresh list and shows the not-found text
        // instead.
        Ui.tapRow(types, 1);
        TextView empty = a.findViewById(R.id.cate_sub_not_found);
        assertTrue(Ui.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals("亲，此类商品还未上架哦！", empty.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.cate_pulltoRefreshLayout).getVisibility());

        ((TabLayout) a.findViewById(R.id.cate_tablayout)).getTabAt(1).select();
        // Selecting another tab reloads its types, checks the first, loads its goods, and shows
        // the goods list again.
        expect(a, "吸顶灯", "台灯", "圆形LED吸顶灯", "方形LED吸顶灯");
        assertEquals(View.VISIBLE, a.findViewById(R.id.cate_pulltoRefreshLayout).getVisibility());
        ListView goods = a.findViewById(R.id.cate_sublistView);
        shadowOf(Looper.getMainLooper()).idle();
        // With two goods a page, pulling up fetches the second page, which holds only the added
        // row. It is appended after the first two.
        Ui.pullUp((PullToRefreshLayout) a.findViewById(R.id.cate_pulltoRefreshLayout));
        expect(a, "吸顶灯", "台灯", "圆形LED吸顶灯", "方形LED吸顶灯", "简约吸顶灯");
        Ui.tapRow(goods, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping goods row 1 passes that item's goodsId to GoodsActivity as an int extra.
        assertEquals(105, detail.getIntExtra("goodsId", 0));
    }

    @Test
    public void failedLoadsEmptyTheListsShownAndAFailedPageIsAskedAgain() throws Exception {
        StubBackend b = thirdCeilingLight();
        CateGoryActivity a = open(1);
        expect(a, "吸顶灯", "台灯", "圆形LED吸顶灯", "方形LED吸顶灯");
        ListView types = a.findViewById(R.id.cate_listView);
        ListView goods = a.findViewById(R.id.cate_sublistView);
        // another type whose goods fail to load: the earlier type's goods go from the list
        b.failNext("/app/goods/getGoodsList");
        Ui.tapRow(types, 1);
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
        assertEquals(0, goods.getCount());

        Ui.tapRow(types, 0);
        expect(a, "吸顶灯", "台灯", "圆形LED吸顶灯", "方形LED吸顶灯");
        PullToRefreshLayout pull = a.findViewById(R.id.cate_pulltoRefreshLayout);
        b.failNext("/app/goods/getGoodsList");
        // A failed page shows a failure text in the footer. Once the footer's result hides, a
        // second pull asks for the same page again and gets the added row.
        Ui.pullUp(pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the footer's result hides
        Ui.pullUp(pull);
        expect(a, "吸顶灯", "台灯", "圆形LED吸顶灯", "方形LED吸顶灯", "简约吸顶灯");

        // another tab whose types fail to load: the earlier tab's types go from the list
        b.failNext("/app/goods/getTypeList");
        ((TabLayout) a.findViewById(R.id.cate_tablayout)).getTabAt(0).select();
        // The toast count runs over the whole test, so 3 includes the toasts from the earlier
        // failures.
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == 3, 10000));
        assertEquals(0, types.getCount());
    }

    @Test
    public void headerCountFollowsTheCartAndButtonsOpenTheirScreens() throws Exception {
        // fresh() leaves nobody logged in. The cart row then opens LoginActivity with isLoginOut
        // "N" instead of the cart.
        StubApp.fresh();
        CateGoryActivity guest = open(0);
        expect(guest, "龙头", "花洒", "单把手厨房龙头", "恒温面盆龙头");
        guest.findViewById(R.id.cate_car_rel).performClick();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("N", login.getStringExtra("isLoginOut"));
        guest.findViewById(R.id.cate_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        StubApp.login(StubApp.PERSON, StubApp.PERSON_PWD);
        CateGoryActivity a = open(0);
        TextView count = a.findViewById(R.id.tv_cate_car_num);
        // The header counts the person's cart rows on the backend, three at the start.
        assertTrue(Ui.idleUntil(() -> "我的购物车(3)".equals(count.getText().toString()), 10000));
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", StubApp.PERSON);
            row.addProperty("shopCartId", b.nextId());
            row.addProperty("skuId", 1092);
            row.addProperty("buyCount", 1);
            b.rows("carts").add(row);
        }
        // The added row shows only after the carTotal broadcast, which the screen receives and
        // answers by asking for the count again.
        a.sendBroadcast(new Intent("com.seldavik.main.carTotal"));
        assertTrue(Ui.idleUntil(() -> "我的购物车(4)".equals(count.getText().toString()), 10000));
        a.findViewById(R.id.cate_car_rel).performClick();
        assertEquals(ShopCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
