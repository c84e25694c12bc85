/*
 * Tests the home tab as MainActivity shows it: start builds MainActivity and takes the view of the
 * first fragment in its ViewPager, and the helpers look up views inside that view. Each test
 * resets the stub backend through StubApp.fresh and then waits for the site name, the carousel's
 * indicator dots, the category grid or the hot goods list to load. Paging goes through
 * pullUpAtTheEnd, which first lets the footer's previous result hide. The last test reads the
 * fragment's timer field and checks that destroying the activity cancels that timer.
 */
package com.seldavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldavik.adapter.ViewpagerAdapter;
import com.seldavik.admin.xjg.CateGoryActivity;
import com.seldavik.admin.xjg.ChooseStation;
import com.seldavik.admin.xjg.GoodsActivity;
import com.seldavik.admin.xjg.MainActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.admin.xjg.SearchActivity;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home tab, hosted by MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomepageTest {

    /**
     * The application is used for SharedPreferencesUtils and for sending the refresh broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View home;

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = main.findViewById(R.id.vp);
        // The home view is read right after setup, so calling start again replaces both main and
        // home with a new tab.
        home = ((ViewpagerAdapter) vp.getAdapter()).getItem(0).getView();
    }

    private TextView siteName() {
        return home.findViewById(R.id.tv_home_page_siteName);
    }

    private ViewGroup indicator() {
        return home.findViewById(R.id.indicator);
    }

    private String nextStarted() {
        // Consumes the next started intent, so each call reports the screen opened by the click
        // just before it.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static void pullUpAtTheEnd(ListView list, PullToRefreshLayout pull) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the footer's last result hides
        Ui.pullUpAtTheEnd(list, pull);
    }

    @Test
    public void siteNameComesFromThePrefElseFromGetSiteAndItsBarsOpenTheirScreens() throws Exception {
        StubApp.fresh();
        start();
        assertEquals("东湖分站", siteName().getText().toString());
        home.findViewById(R.id.home_page_siteName).performClick();
        assertEquals(ChooseStation.class.getName(), nextStarted());
        home.findViewById(R.id.home_page_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted());

        // An empty cityName with selectedCityId 2 makes the tab fetch the site name, and the
        // fetched name is then written back to the pref.
        SharedPreferencesUtils.setParam(app, "cityName", "");
        SharedPreferencesUtils.setParam(app, "selectedCityId", 2);
        start();
        assertTrue(Ui.idleUntil(() -> "西岭分站".equals(siteName().getText().toString()), 10000));
        assertEquals("西岭分站", SharedPreferencesUtils.getParam(app, "cityName", ""));
    }

    @Test
    public void carouselAndCategoryGridLoadAndACategoryOpensWithTheWholeList() throws Exception {
        StubApp.fresh();
        start();
        GridView grid = home.findViewById(R.id.home_head_gridview);
        List<String> firstLevel = new ArrayList<>();
        // First-level categories are the goodsTypes rows whose fatherTypeId is "0"; the grid must
        // show these ids and pass them on in this order.
        for (JsonObject t : StubApp.backend().rows("goodsTypes", "fatherTypeId", "0")) {
            firstLevel.add(t.get("typeId").getAsString());
        }
        int adverts = StubApp.backend().rows("adverts").size();
        // One indicator dot for each advert shows that the carousel got every picture.
        assertTrue(Ui.idleUntil(() -> grid.getCount() == firstLevel.size() && indicator().getChildCount() == adverts, 10000));

        Ui.tapRow(grid, 1);
        Intent cate = shadowOf(main).getNextStartedActivity();
        assertEquals(CateGoryActivity.class.getName(), cate.getComponent().getClassName());
        // The tapped position goes as catePosition, while cateData carries the whole first-level
        // list and not only the tapped category.
        assertEquals(1, cate.getIntExtra("catePosition", -1));
        List<String> sent = new ArrayList<>();
        for (JsonElement t : JsonParser.parseString(cate.getStringExtra("cateData")).getAsJsonArray()) {
            sent.add(t.getAsJsonObject().get("typeId").getAsString());
        }
        assertEquals(firstLevel, sent);
    }

    @Test
    public void hotGoodsPageByPullUpAndATapOpensTheGoodsShown() throws Exception {
        StubApp.fresh();
        start();
        ListView list = home.findViewById(R.id.content_view);
        PullToRefreshLayout pull = home.findViewById(R.id.refresh_view);
        int size = StubApp.backend().rows("goods").size();
        // Pages hold 4 goods and the list keeps a header row, so with 10 goods the loop waits for
        // 5 and then 9 rows, and the line after it waits for 11.
        for (int shown = 4; shown < size; shown += 4) {
            int rows = 1 + shown;                                  // the header and a page more each time
            assertTrue(Ui.idleUntil(() -> list.getCount() == rows, 10000));
            pullUpAtTheEnd(list, pull);
        }
        assertTrue(Ui.idleUntil(() -> list.getCount() == 1 + size, 10000));
        // Once every goods is shown, a pull-up shows the no-more-data text and the count stays at
        // 1 + size.
        pullUpAtTheEnd(list, pull);                                // past the last page: nothing more is asked
        assertTrue(Ui.visibleTexts(pull).contains("没有更多数据了"));
        assertEquals(1 + size, list.getCount());

        // Position 6 counts the header, so this is the sixth goods; its shown name is looked up in
        // the backend to learn the goodsId the intent must carry.
        View row = list.getAdapter().getView(6, null, list);
        list.performItemClick(row, 6, 6);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        String name = ((TextView) row.findViewById(R.id.homepage_list_name)).getText().toString();
        JsonObject shown = StubApp.backend().find("goods", "goodsName", name);
        assertEquals(shown.get("goodsId").getAsInt(), goods.getIntExtra("goodsId", -1));
    }

    @Test
    public void theRefreshBroadcastReloadsForTheNewSite() throws Exception {
        StubApp.fresh();
        start();
        // The fresh backend has three adverts, so the first load shows three dots.
        assertTrue(Ui.idleUntil(() -> indicator().getChildCount() == 3, 10000));
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonObject ad = new JsonObject();
            ad.addProperty("picUrl", "/upload/advert/4.png");
            b.rows("adverts").add(ad);
        }
        StubApp.chooseSite(2);
        // The broadcast reloads the tab for the site chosen just before, giving four adverts and
        // the second site's name.
        app.sendBroadcast(new Intent("com.seldavik.homepage.refresh"));
        assertTrue(Ui.idleUntil(() -> indicator().getChildCount() == 4, 10000));
        assertEquals("西岭分站", siteName().getText().toString());
        // one page view per picture, none left from the first load
        ViewPager pager = home.findViewById(R.id.roll_view_pager);
        // mList is read through reflection; four views after the reload means the three from the
        // first load were not kept beside them.
        assertEquals(4, ReflectionHelpers.<List<View>>getField(pager.getAdapter(), "mList").size());
    }

    @Test
    public void aFailedHotPageIsAskedAgain() throws Exception {
        StubApp.fresh();
        start();
        ListView list = home.findViewById(R.id.content_view);
        PullToRefreshLayout pull = home.findViewById(R.id.refresh_view);
        assertTrue(Ui.idleUntil(() -> list.getCount() == 1 + 4, 10000));
        StubApp.backend().failNext("/app/goods/getListHot");
        pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
        pullUpAtTheEnd(list, pull);
        assertTrue(Ui.idleUntil(() -> list.getCount() == 1 + 8, 10000));
    }

    @Test
    public void twoPicturesKeepTheirPagesAsTheCarouselTurnsAndItsTimerEndsWithThePage() throws Exception {
        StubApp.fresh();
        StubBackend b = StubApp.backend();
        synchronized (b) {
            // Removing the third advert leaves two pictures.
            b.rows("adverts").remove(2);
        }
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        main = page.get();
        Fragment fragment = ((ViewpagerAdapter) ((ViewPager) main.findViewById(R.id.vp)).getAdapter()).getItem(0);
        home = fragment.getView();
        assertTrue(Ui.idleUntil(() -> indicator().getChildCount() == 2, 10000));
        ViewPager pager = home.findViewById(R.id.roll_view_pager);
        // Even at index 2, past the second picture, the pager must still hold a view for each of
        // the two pictures.
        pager.setCurrentItem(1, false);                          // two turns, as the timer makes them
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getChildCount());                  // both pictures' pages are still in the pager

        // The timer is taken before the destroy so that it can be checked after the fragment is
        // gone.
        Timer timer = ReflectionHelpers.getField(fragment, "timer");
        page.pause().stop().destroy();
        // java.util.Timer refuses new tasks with IllegalStateException once it is cancelled, so
        // this throw shows that the destroy cancelled the carousel's timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }
}
