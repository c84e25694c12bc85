/*
 * Starts the whole MainActivity as the logged-in personal member and tests its 'me' tab. The tests
 * cover the balance and bean figures read from the member's backend row, the extras each row
 * passes to the screen it starts, the two pages that Activity_shbz shows for rl_shbz and rl_gmxz,
 * and the reloads after a broadcast or a message-centre result. setUp waits for the figures, so
 * every test starts with 1200.00 and 5000 on show.
 */
package com.seldavik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.seldavik.admin.xjg.AcoutmanageActivity;
import com.seldavik.admin.xjg.Activity_shbz;
import com.seldavik.admin.xjg.AdressmanageActivity;
import com.seldavik.admin.xjg.MainActivity;
import com.seldavik.admin.xjg.MessageCenterActivity;
import com.seldavik.admin.xjg.MybalanceActivity;
import com.seldavik.admin.xjg.MymasterbeanActivity;
import com.seldavik.admin.xjg.ProductlibraryActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The 'me' tab (MainActivity page 3): the balance and beans, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMasterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The balance arrives from a request and is waited for; the bean text is then read without
        // a further wait.
        assertTrue(Ui.idleUntil(() -> "￥1200.00".equals(text(R.id.tv_balance)), 10000));
        assertEquals("5000个", text(R.id.tv_bean));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent recorded by the shadow, so clicks and checks must
     * stay paired one to one.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    // The static page the intent's screen shows.
    private static String page(Intent i) throws Exception {
        // The screen is started with the intent the row produced, so that intent alone decides
        // which page it loads.
        Activity_shbz a = Robolectric.buildActivity(Activity_shbz.class, i).setup().get();
        return Ui.webPage(a.findViewById(R.id.wb_gmxz));
    }

    @Test
    public void closingTheAfterSalesPageEndsItsRequestThreads() throws Exception {
        // Kept as a controller so that Ui.closeEndsItsQueue can take the page through its closing
        // lifecycle.
        ActivityController<Activity_shbz> page = Robolectric.buildActivity(Activity_shbz.class, click(R.id.rl_shbz)).setup();
        assertTrue(Ui.webPage(page.get().findViewById(R.id.wb_gmxz)).contains("售后保障"));
        assertTrue(Ui.closeEndsItsQueue(page));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        // The extras carry the figures without the prefix and suffix the tab adds to its text:
        // 1200.00 and 5000.
        Intent i = click(R.id.rl_mybalance);
        assertOpens(MybalanceActivity.class, i);
        assertEquals("1200.00", i.getStringExtra("balance"));
        i = click(R.id.rl_masterbean);
        assertOpens(MymasterbeanActivity.class, i);
        assertEquals("5000", i.getStringExtra("bean"));
        assertOpens(ProductlibraryActivity.class, click(R.id.rl_productlibrary));
        assertOpens(AdressmanageActivity.class, click(R.id.rl_adressmanage));
        assertOpens(AcoutmanageActivity.class, click(R.id.rl_acoutmanage));
        // Both rl_shbz and rl_gmxz open Activity_shbz, and only the page text tells the two
        // intents apart.
        i = click(R.id.rl_shbz);
        assertOpens(Activity_shbz.class, i);
        assertTrue(page(i).contains("售后保障"));
        i = click(R.id.rl_gmxz);
        assertOpens(Activity_shbz.class, i);
        assertTrue(page(i).contains("购买须知"));
    }

    @Test
    public void theFiguresReloadOnTheRefreshBroadcastAndBackFromTheMessageCentre() throws Exception {
        synchronized (StubApp.backend()) {
            // The balance is changed under the backend's lock; after the refresh broadcast the tab
            // must show 1500.00.
            StubApp.backend().find("members", "memberId", StubApp.PERSON).addProperty("acountBalance", "1500.00");
        }
        main.sendBroadcast(new Intent("com.seldavik.master.refresh"));
        assertTrue(Ui.idleUntil(() -> "￥1500.00".equals(text(R.id.tv_balance)), 10000));

        main.findViewById(R.id.rl_messagecenter).performClick();
        // The message centre is started for a result, so the intent is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertOpens(MessageCenterActivity.class, started.intent);
        synchronized (StubApp.backend()) {
            StubApp.backend().find("members", "memberId", StubApp.PERSON).addProperty("JDBalnace", 4000);
        }
        // JDBalnace was changed while the centre was open, and 4000 must appear after the result
        // comes back with RESULT_CODE_CENTER.
        shadowOf(main).receiveResult(started.intent, MessageCenterActivity.RESULT_CODE_CENTER, new Intent());
        assertTrue(Ui.idleUntil(() -> "4000个".equals(text(R.id.tv_bean)), 10000));
    }
}
