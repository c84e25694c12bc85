/*
 * Robolectric tests of the site chooser. It lists the backend's two sites and stores the tapped
 * one in shared preferences. loaded waits for both rows before any tap. In normal mode, a tap
 * stores the site and opens MainActivity on page 0, and clears the token when the city changes. In
 * register mode, a tap only stores the site, and the next button opens registration.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseStationTest {

    /**
     * The application context against which the stored preferences are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static ListView loaded(ChooseStation a) throws Exception {
        ListView list = a.findViewById(R.id.station_list);
        // Both sites must be listed before a test taps, or the tap would find no row.
        assertTrue(Ui.idleUntil(() -> list.getCount() == 2, 10000));
        return list;
    }

    @Test
    public void aTapStoresTheSiteWipesPrefsOnACityChangeAndOpensMainOnPage0() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);     // site 1 chosen, token stored
        ChooseStation a = Robolectric.buildActivity(ChooseStation.class).setup().get();
        ListView list = loaded(a);
        // The window shows the title, then both site names in list order.
        assertEquals(List.of("选择分站", "东湖分站", "西岭分站"), Ui.visibleTexts(a.getWindow().getDecorView()));

        Ui.tapRow(list, 0);                                              // the same city: nothing wiped
        assertFalse("".equals(SharedPreferencesUtils.getParam(app, "token", "")));

        a = Robolectric.buildActivity(ChooseStation.class).setup().get();
        Ui.tapRow(loaded(a), 1);
        JsonObject site = StubApp.backend().find("sites", "siteId", 2);
        // Choosing site 2 after site 1 clears the token and stores the site's id, name and url,
        // with the url taken from the backend row.
        assertEquals("", SharedPreferencesUtils.getParam(app, "token", ""));
        assertEquals(2, SharedPreferencesUtils.getParam(app, "selectedCityId", 0));
        assertEquals("西岭分站", SharedPreferencesUtils.getParam(app, "cityName", ""));
        assertEquals(site.get("siteUrl").getAsString(), SharedPreferencesUtils.getParam(app, "siteUrl", ""));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("selectPager", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerModeNeedsASiteBeforeNextOpensRegistration() throws Exception {
        StubApp.fresh();
        // isPerson is passed on unchanged to PersonRegisterActivity.
        Intent in = new Intent(app, ChooseStation.class).putExtra("register", "Y").putExtra("isPerson", "N");
        ChooseStation a = Robolectric.buildActivity(ChooseStation.class, in).setup().get();
        ListView list = loaded(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.station_back).getVisibility());

        a.findViewById(R.id.register_next).performClick();
        // Next without a chosen site only shows a toast.
        assertEquals("请选择一个分站", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Ui.tapRow(list, 1);
        // In register mode a tap stores the site but starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("西岭分站", SharedPreferencesUtils.getParam(app, "cityName", ""));
        a.findViewById(R.id.register_next).performClick();
        Intent reg = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonRegisterActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("N", reg.getStringExtra("isPerson"));
    }
}
