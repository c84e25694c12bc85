/*
 * Drives SearchActivity end to end under Robolectric against the stub backend that StubApp.fresh
 * resets. Each test types a keyword, presses the search button, and then waits on the list's
 * adapter, the refresh footer or the toasts. The helper names reads the goods names out of the
 * adapter, expect waits for them and asserts them, and search fills the text box and clicks the
 * button, so a test calls search before expect. Sorting and paging are checked by clicking the
 * sort bars and pulling up the PullToRefreshLayout.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavik.entity.SearchProduct;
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
public class SearchActivityTest {

    /**
     * Returns an empty list while the adapter is still null, so expect can poll before the first
     * reply arrives; every item is cast to SearchProduct.
     */
    private static List<String> names(SearchActivity a) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = ((ListView) a.findViewById(R.id.search_content_view)).getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            out.add(((SearchProduct) ad.getItem(i)).getGoodsName());
        }
        return out;
    }

    private static void expect(SearchActivity a, String... names) throws InterruptedException {
        List<String> want = Arrays.asList(names);
        // The result of the wait is ignored so that the assertEquals below reports the expected
        // and the actual names when the wait runs out.
        Ui.idleUntil(() -> names(a).equals(want), 10000);
        assertEquals(want, names(a));
    }

    private static void search(SearchActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.et_search)).setText(keyword);
        a.findViewById(R.id.search_go).performClick();
    }

    @Test
    public void searchListsSortsAndPagesTheMatchingGoods() throws Exception {
        StubApp.fresh();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The keyword matches three goods but only two come on the first page, as the pull-up in
        // the last test shows when it brings the third.
        search(a, "灯");
        expect(a, "圆形LED吸顶灯", "方形LED吸顶灯");
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_order).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.search_refresh_view).getVisibility());

        // Clicking the price bar reloads from the first page in the new order, so the list holds
        // two names again until the pull-up appends the third.
        a.findViewById(R.id.price_rel).performClick();
        expect(a, "护眼台灯", "圆形LED吸顶灯");
        Ui.pullUp((PullToRefreshLayout) a.findViewById(R.id.search_refresh_view));
        expect(a, "护眼台灯", "圆形LED吸顶灯", "方形LED吸顶灯");

        a.findViewById(R.id.order_rel).performClick();
        expect(a, "方形LED吸顶灯", "圆形LED吸顶灯");
        // A second click on the same bar turns the order round: the first click puts 方形LED吸顶灯
        // first, and the next one brings 护眼台灯 back to the top.
        a.findViewById(R.id.order_rel).performClick();
        expect(a, "护眼台灯", "圆形LED吸顶灯");

        ListView list = a.findViewById(R.id.search_content_view);
        Ui.tapRow(list, 0);
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        // After the second click, row 0 is 护眼台灯, so the started GoodsActivity must carry that
        // goods' id, 106.
        assertEquals(106, goods.getIntExtra("goodsId", 0));
    }

    @Test
    public void editsHideTheResultsAndAnEmptyKeywordOnlyToasts() throws Exception {
        StubApp.fresh();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(a, "龙头");
        expect(a, "单把手厨房龙头", "恒温面盆龙头");
        a.findViewById(R.id.order_rel).performClick();
        expect(a, "恒温面盆龙头", "单把手厨房龙头");

        EditText et = a.findViewById(R.id.et_search);
        et.setText("龙头架");
        // An edit of the keyword hides the results and the sort bar at once, before any new
        // search, and the color of tv_xiaoliang is then 0xFFAFAEAE.
        assertEquals(View.GONE, a.findViewById(R.id.search_refresh_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_order).getVisibility());
        assertEquals(0xFFAFAEAE, ((TextView) a.findViewById(R.id.tv_xiaoliang)).getCurrentTextColor());
        a.findViewById(R.id.search_go).performClick();
        TextView none = a.findViewById(R.id.search_noresult);
        // A keyword with no match fills search_noresult with the no-results text.
        assertTrue(Ui.idleUntil(() -> "没有搜索结果".equals(none.getText().toString()), 10000));

        a.findViewById(R.id.cate_delete).performClick();
        assertEquals("", et.getText().toString());
        // With the box emptied by cate_delete, the button only shows a toast, and the results stay
        // hidden.
        a.findViewById(R.id.search_go).performClick();
        assertEquals("您还未输入关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.search_refresh_view).getVisibility());
    }

    @Test
    public void aFailedPageIsAskedAgainAndASearchAgainEmptiesTheListShown() throws Exception {
        StubApp.fresh();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(a, "灯");
        expect(a, "圆形LED吸顶灯", "方形LED吸顶灯");
        PullToRefreshLayout pull = a.findViewById(R.id.search_refresh_view);
        // failNext makes the next request to this path fail, so the pull-up right after it fails
        // and the later one succeeds.
        StubApp.backend().failNext("/app/goods/getGoodsList");
        Ui.pullUp(pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the footer's result hides
        Ui.pullUp(pull);
        // The second pull-up asks for page two again and appends 护眼台灯 after the first two names,
        // so the failed page was neither skipped nor added twice.
        expect(a, "圆形LED吸顶灯", "方形LED吸顶灯", "护眼台灯");

        // the same search again, whose reply fails: the earlier results go from the list
        ShadowToast.reset();
        StubApp.backend().failNext("/app/goods/getGoodsList");
        a.findViewById(R.id.search_go).performClick();
        assertTrue(Ui.idleUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
        // The failed reply to the repeated search clears the earlier results from the list and
        // shows exactly one toast.
        assertEquals(0, ((ListView) a.findViewById(R.id.search_content_view)).getCount());
    }
}
