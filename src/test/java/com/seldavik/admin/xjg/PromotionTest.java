/*
 * Robolectric tests of the promotions list: pages of five titles are appended by pulling up at the
 * end, and a tapped row opens a details screen that shows its title and loads its HTML body into a
 * WebView. The second test holds the backend's lock while the screen is built, so the first page
 * cannot be answered until a pull-up has happened on the empty list. It then makes two load-mores
 * fail and checks that the next pull still appends page two.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /** The title shown by each row of the list. */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list, so a wait on its size keeps polling until the first
        // page arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_paomotiontitle);
            out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void promotionsLoadPageByPageAndARowOpensItsTitleAndHtmlBody() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        PromotionFavorableActivity a = Robolectric.buildActivity(PromotionFavorableActivity.class).setup().get();
        ListView list = a.findViewById(R.id.promotion_listview);
        // The first page holds five promotions.
        assertTrue(Ui.idleUntil(() -> titles(list).size() == 5, 10000));
        assertEquals("卫浴焕新季", titles(list).get(0));
        assertEquals("新人有礼", titles(list).get(4));

        Ui.pullUpAtTheEnd(list, (PullToRefreshLayout) a.findViewById(R.id.promotion_refresh));
        // Page two adds one row, six in all.
        assertTrue(Ui.idleUntil(() -> titles(list).size() == 6, 10000));
        assertEquals("灯饰清仓", titles(list).get(5));

        Ui.tapRow(list, 1);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(PromotionDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details screen is built from the intent the list recorded.
        PromotionDetailsActivity d = Robolectric.buildActivity(PromotionDetailsActivity.class, opened).setup().get();
        TextView title = d.findViewById(R.id.tv_promoDetailtittle);
        // The title is filled once the details reply arrives.
        assertTrue(Ui.idleUntil(() -> title.getText().length() > 0, 10000));
        assertEquals("匠豆加倍", title.getText().toString());
        ShadowWebView web = shadowOf((WebView) d.findViewById(R.id.wb_detail));
        // The body is passed through loadDataWithBaseURL, so the shadow keeps the exact HTML
        // string.
        assertEquals("<h3>匠豆加倍</h3><p>灯具类订单确认收货后赠送双倍匠豆。</p>", web.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aPullBeforeTheFirstPageOrAFailedPullStillLeavesTheSecondPageToTheNextPull() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        PromotionFavorableActivity a;
        PullToRefreshLayout pull;
        // StubBackend answers under this lock, so both the first-page request and the pull-up are
        // made before any reply can be produced.
        synchronized (StubApp.backend()) {
            // the first page is held back until the user has pulled up on the empty list
            a = Robolectric.buildActivity(PromotionFavorableActivity.class).setup().get();
            pull = a.findViewById(R.id.promotion_refresh);
            Ui.pullUp(pull);
        }
        ListView list = a.findViewById(R.id.promotion_listview);
        // Exactly five rows: the early pull-up appended nothing, and page two is still left for
        // later.
        assertTrue(Ui.idleUntil(() -> titles(list).size() == 5, 10000));
        // failNext's second argument is 0 for an HTTP failure and otherwise the bizStatus of the
        // reply, so the rounds give a network error and then a refused reply.
        for (int bizStatus : new int[]{0, 1}) {
            // a network error, then a refusal
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StubApp.backend().failNext("/app/msg/preferen/getList", bizStatus);
            Ui.pullUpAtTheEnd(list, pull);
            assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.pullUpAtTheEnd(list, pull);
        // After two failed load-mores the request is still for page two, so the sixth row is its
        // first title.
        assertTrue(Ui.idleUntil(() -> titles(list).size() == 6, 10000));
        assertEquals("灯饰清仓", titles(list).get(5));
    }
}
