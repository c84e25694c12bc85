/*
 * Robolectric tests of the product library screen. Each tab shows goods types in a left list and
 * the selected type's goods in a right list, filled from the logged-in member's goodLibs rows.
 * rows flattens both adapters into one list of strings: the type names, then the goods as "name
 * ￥price". expect waits until that list matches, so a single equality checks both columns. Helpers
 * add goodLibs rows and copies of goods 104 so that one type spans two pages of ten, then tabs,
 * taps, deletes, pulls and failed replies are checked against those lists.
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
import com.seldavik.entity.ProductLibrary;
import com.seldavik.entity.Prolibry;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductlibraryActivityTest {

    /**
     * Reads the types list first and then the goods list, and skips a list whose adapter is still
     * null. The item's class decides whether the type name or the goods name and price is read.
     */
    private static List<String> rows(ProductlibraryActivity a) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.library_listView, R.id.library_sublistView}) {
            ListAdapter ad = ((ListView) a.findViewById(id)).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                Object o = ad.getItem(i);
                out.add(o instanceof Prolibry ? ((Prolibry) o).getGoodsTypeName()
                        : ((ProductLibrary) o).getGoodsName() + " ￥" + ((ProductLibrary) o).getMemberprice());
            }
        }
        return out;
    }

    private static void expect(ProductlibraryActivity a, String... typesThenGoods) throws InterruptedException {
        List<String> want = Arrays.asList(typesThenGoods);
        // The result of the wait is ignored; the assertEquals that follows reports the actual rows
        // when it times out.
        Ui.idleUntil(() -> rows(a).equals(want), 10000);
        assertEquals(want, rows(a));
    }

    /**
     * Counts PERSON's goodLibs rows for one goods id, under the backend's lock.
     */
    private static int libraryRows(String goodsId) {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            int n = 0;
            for (JsonObject r : b.rows("goodLibs", "memberId", StubApp.PERSON)) {
                // Ids are compared as strings: intoLibrary stores a number, and getAsString turns
                // 101 into "101".
                n += r.get("goodsID").getAsString().equals(goodsId) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Adds one goodLibs row that links PERSON to the goods id.
     */
    private static void intoLibrary(int goodsId) {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonObject row = new JsonObject();
            row.addProperty("memberId", StubApp.PERSON);
            row.addProperty("goodsID", goodsId);
            b.rows("goodLibs").add(row);
        }
    }

    // 增压花洒套装 and ten more 吸顶灯 goods into the library: eleven 吸顶灯, two pages of ten
    private static void twoPagesOfCeilingLights() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        intoLibrary(103);
        StubBackend b = StubApp.backend();
        for (int i = 0; i < 10; i++) {
            int id;
            synchronized (b) {
                // Each copy of goods 104 gets a fresh id from nextId but keeps 104's name and
                // price. The 11 rows later counted as 圆形LED吸顶灯 are 104 itself plus these ten.
                JsonObject g = b.find("goods", "goodsId", 104).deepCopy();
                id = b.nextId();
                g.addProperty("goodsId", id);
                b.rows("goods").add(g);
            }
            // intoLibrary takes the same lock again, after the copy is stored.
            intoLibrary(id);
        }
    }

    // the row's delete button, as the slid-open row shows it
    private static void delete(ProductlibraryActivity a, int i) {
        ListView goods = a.findViewById(R.id.library_sublistView);
        // A fresh row is built with a null convertView, and its delete button is clicked without
        // sliding the row open.
        goods.getAdapter().getView(i, null, goods).findViewById(R.id.tv_product_delete).performClick();
    }

    @Test
    public void libraryListsByTypeAndDeletesGoods() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        intoLibrary(102);
        ProductlibraryActivity a = Robolectric.buildActivity(ProductlibraryActivity.class).setup().get();
        // The first tab opens with its first type selected and that type's goods listed.
        expect(a, "水龙头", "单把手厨房龙头 ￥239.00", "恒温面盆龙头 ￥389.00");
        TextView cart = a.findViewById(R.id.tv_librarygwc);
        assertTrue(Ui.idleUntil(() -> "我的购物车(3)".equals(cart.getText().toString()), 10000));

        TabLayout tabs = a.findViewById(R.id.library_tablayout);
        // Four tabs are expected; tab 1 is the one that holds 吸顶灯.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(1).select();
        expect(a, "吸顶灯", "圆形LED吸顶灯 ￥218.00");
        ListView goods = a.findViewById(R.id.library_sublistView);
        Ui.tapRow(goods, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), detail.getComponent().getClassName());
        // The goods id travels as an int extra.
        assertEquals(104, detail.getIntExtra("goodsId", 0));

        tabs.getTabAt(0).select();
        expect(a, "水龙头", "单把手厨房龙头 ￥239.00", "恒温面盆龙头 ￥389.00");
        // Deleting row 0 removes goods 101 from the list and its goodLibs row from the backend.
        delete(a, 0);
        expect(a, "水龙头", "恒温面盆龙头 ￥389.00");
        // The deleted goods has no library row left for PERSON.
        assertEquals(0, libraryRows("101"));
        // the type's last goods: the left column reloads and finds nothing left under 卫浴
        delete(a, 0);
        View none = a.findViewById(R.id.library_not_found);
        assertTrue(Ui.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
        // Once the last goods is deleted, the empty view replaces the whole list area.
        assertEquals(View.GONE, a.findViewById(R.id.library_listShow).getVisibility());
        assertEquals(0, libraryRows("102"));

        a.findViewById(R.id.ll_librarygwc).performClick();
        // The cart area opens the shopping cart screen.
        assertEquals(ShopCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAfterATabSwitchPagesTheTypeShown() throws Exception {
        twoPagesOfCeilingLights();
        ProductlibraryActivity a = Robolectric.buildActivity(ProductlibraryActivity.class).setup().get();
        // Goods 103 adds a second type to tab 0.
        expect(a, "水龙头", "花洒淋浴", "单把手厨房龙头 ￥239.00");
        ListView types = a.findViewById(R.id.library_listView);
        Ui.tapRow(types, 1);
        // Tapping the second type swaps the goods list to that type's goods.
        expect(a, "水龙头", "花洒淋浴", "增压花洒套装 ￥499.00");

        ((TabLayout) a.findViewById(R.id.library_tablayout)).getTabAt(1).select();
        ListView goods = a.findViewById(R.id.library_sublistView);
        // Switching tabs resets to the new tab's single type and its first page of ten goods.
        assertTrue(Ui.idleUntil(() -> types.getAdapter().getCount() == 1 && goods.getAdapter().getCount() == 10, 10000));
        Ui.pullUpAtTheEnd(goods, (PullToRefreshLayout) a.findViewById(R.id.library_pulltoRefreshLayout));
        // The load-more asks for page two of the type shown on the new tab, not of the type tapped
        // on tab 0: one more row makes 11.
        assertTrue(Ui.idleUntil(() -> goods.getAdapter().getCount() == 11, 10000));
        assertEquals(11, rows(a).stream().filter(r -> r.startsWith("圆形LED吸顶灯")).count());
    }

    @Test
    public void failedRepliesEmptyTheListsShownAndAFailedPageIsAskedAgain() throws Exception {
        twoPagesOfCeilingLights();
        ProductlibraryActivity a = Robolectric.buildActivity(ProductlibraryActivity.class).setup().get();
        expect(a, "水龙头", "花洒淋浴", "单把手厨房龙头 ￥239.00");
        ListView types = a.findViewById(R.id.library_listView);
        ListView goods = a.findViewById(R.id.library_sublistView);
        StubBackend b = StubApp.backend();
        // another type whose goods fail to load: the earlier type's goods go from the list
        b.failNext("/app/member/goodLibs/getGoodsList");
        Ui.tapRow(types, 1);
        // The failed goods request shows one toast.
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
        // The goods list keeps nothing from the type shown before.
        assertEquals(0, goods.getCount());

        TabLayout tabs = a.findViewById(R.id.library_tablayout);
        tabs.getTabAt(1).select();
        // A tab switch reloads the lists, and page one has ten goods.
        assertTrue(Ui.idleUntil(() -> goods.getAdapter().getCount() == 10, 10000));
        PullToRefreshLayout pull = a.findViewById(R.id.library_pulltoRefreshLayout);
        b.failNext("/app/member/goodLibs/getGoodsList");
        Ui.pullUpAtTheEnd(goods, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the footer's result hides
        Ui.pullUpAtTheEnd(goods, pull);
        // The pull-up after the failed one asks for page two again, so the eleventh goods is
        // appended.
        assertTrue(Ui.idleUntil(() -> goods.getAdapter().getCount() == 11, 10000));

        // another tab whose types fail to load: the earlier tab's types go from the list
        b.failNext("/app/member/goodLibs/getGoodsType");
        tabs.getTabAt(0).select();
        // shownToastCount counts every toast since the test began, so this third failure is waited
        // for as the third toast.
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == 3, 10000));
        // The types list is emptied rather than keeping tab 1's types.
        assertEquals(0, types.getCount());
    }
}
