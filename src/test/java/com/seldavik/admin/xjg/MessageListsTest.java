/*
 * The tests read rows by building each adapter view and taking its content text, and wait for an
 * exact row count. They change backend rows under the backend's lock. They pass each detail's or
 * list's result back by hand with receiveResult, because Robolectric builds every screen
 * separately and does not connect them. The first page holds five rows, and a pull-up at the end
 * asks for the next page. The tests cover read marking and the centre's badge, paging, the reload
 * to page one after a read, retrying after a failed pull, a message that arrives mid-read, closing
 * without stray request threads, and answering a sub-account binding request.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.toolkit.PullToRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account, member, registration and order message lists and their detail screens; also the
 * promotion list's request queue, closed with them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

    /**
     * Reads a TextView's text by id; the cast fails loudly if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content shown by each row of the list. */
    private static List<String> rows(ListView list) {
        // No adapter yet gives an empty list, because of the null check in the loop condition.
        // getView is given no view to reuse, so every row is built afresh from the adapter's data.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_msgcontent);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static ListView loaded(Activity list, int count) throws InterruptedException {
        ListView v = list.findViewById(R.id.acountMessage_listview);
        // The count must match exactly, so a list that shows too many rows also fails.
        assertTrue(Ui.idleUntil(() -> rows(v).size() == count, 10000));
        return v;
    }

    private static ShadowActivity.IntentForResult clickRow(Activity a, ListView list, int i) {
        // The row tap is expected to start a screen for a result, which is taken off the queue
        // here.
        Ui.tapRow(list, i);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Takes one field as a string from the first backend row whose key equals value.
     */
    private static String field(String table, String key, Object value, String name) {
        return StubApp.row(table, key, value).get(name).getAsString();
    }

    private static void awaitRead(int msgID) throws InterruptedException {
        // Reading is marked on the backend, so the wait polls the message's stored status instead
        // of any view.
        assertTrue(Ui.idleUntil(() -> "read".equals(field("messages", "msgID", msgID, "status")), 10000));
    }

    /** Becomes true once the list's adapter reports a change. */
    private static AtomicBoolean changed(ListView list) {
        // Only changes after registration count. Callers register just before passing back the
        // detail's result, so the load already done is not counted.
        AtomicBoolean changed = new AtomicBoolean();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        });
        return changed;
    }

    /** Copies of PERSON's first message of the category until PERSON has n of them. */
    private static void messages(String category, int n) {
        // PERSON must already have at least one message of the category, because index 0 is the
        // template. Each copy gets a fresh msgID from the backend. With n at or below the current
        // count nothing is added, so messages("account", 6) after 5 adds exactly one.
        StubBackend b = StubApp.backend();
        synchronized (b) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : b.rows("messages", "memberId", StubApp.PERSON)) {
                if (category.equals(m.get("msgCategory").getAsString())) {
                    mine.add(m);
                }
            }
            for (int i = mine.size(); i < n; i++) {
                JsonObject m = mine.get(0).deepCopy();
                m.addProperty("msgID", b.nextId());
                b.rows("messages").add(m);
            }
        }
    }

    @Test
    public void anAccountMessageOpenedIsMarkedReadAndTheCentreCountDrops() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // The centre is opened first, so the list's result can later be passed back to it and its
        // badge checked.
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertTrue(Ui.idleUntil(() -> centre.findViewById(R.id.tv_accountmsg).getVisibility() == View.VISIBLE, 10000));
        centre.findViewById(R.id.ll_accountmessage).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(centre).getNextStartedActivityForResult();

        AccountMessageActivity list = Robolectric.buildActivity(AccountMessageActivity.class, toList.intent).setup().get();
        // The seed gives PERSON two account messages; the newest is in row 0 and its time shows
        // the full day and 10:14.
        ListView lv = loaded(list, 2);
        assertEquals("订单SO1002使用匠豆支付成功。", rows(lv).get(0));
        TextView time = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_msgtime);
        assertEquals(StubBackend.day(-3) + " 10:14", time.getText().toString());

        ShadowActivity.IntentForResult toDetail = clickRow(list, lv, 0);
        assertEquals(SeedetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());
        // The account list opens its detail with request code 6, and the detail returns 6 as its
        // result on back.
        assertEquals(6, toDetail.requestCode);
        SeedetailActivity detail = Robolectric.buildActivity(SeedetailActivity.class, toDetail.intent).setup().get();
        assertTrue(Ui.idleUntil(() -> text(detail, R.id.tv_detailcount).length() > 0, 10000));
        assertEquals("订单SO1002使用匠豆支付成功。", text(detail, R.id.tv_detailcount));
        assertEquals(StubBackend.day(-3) + " 10:14", text(detail, R.id.tv_detailtime));
        // Opening the detail marks message 2 read on the backend.
        awaitRead(2);

        // a message that arrives meanwhile shows once the detail answers
        StubBackend b = StubApp.backend();
        synchronized (b) {
            // The copy of message 1 is sent now, so after the reload it sorts first, above the
            // older rows.
            JsonObject m = b.find("messages", "msgID", 1).deepCopy();
            m.addProperty("msgID", b.nextId());
            m.addProperty("msgContent", "您的账户充值200.00元已到账。");
            m.addProperty("sendTime", StubBackend.now());
            b.rows("messages").add(m);
        }
        detail.onBackPressed();
        assertEquals(6, shadowOf(detail).getResultCode());
        // Passing back the detail's result makes the list reload, which now returns three rows
        // with the new message on top.
        shadowOf(list).receiveResult(toDetail.intent, 6, shadowOf(detail).getResultIntent());
        assertTrue(Ui.idleUntil(() -> rows(lv).size() == 3, 10000));
        assertEquals("您的账户充值200.00元已到账。", rows(lv).get(0));

        list.onBackPressed();
        // The list answers the centre with 121. Passing that back makes the centre recount, and
        // with no unread account messages left its badge is hidden.
        assertEquals(121, shadowOf(list).getResultCode());
        shadowOf(centre).receiveResult(toList.intent, 121, shadowOf(list).getResultIntent());
        assertTrue(Ui.idleUntil(() -> centre.findViewById(R.id.tv_accountmsg).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void theMemberRegistrationAndOrderListsOpenTheirOwnDetailWhichMarksItRead() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Object[][] screens = {
                // list, its title, its first row's message, detail, extra, request = detail's result, list's result
                {AccountNumberActivity.class, "账号消息", 3, AccountNumberdetailActivity.class, "nummsgID", 7, 122},
                {RegistAuthentionActivity.class, "注册认证", 4, RegistAuthentionDetailActivity.class, "msgID", 8, 123},
                {IntentmessageActivity.class, "订单消息", 5, IndentmessagedetailActivity.class, "IndentID", 9, 124},
        };
        for (Object[] s : screens) {
            int msgID = (Integer) s[2];
            String content = field("messages", "msgID", msgID, "msgContent");
            // The columns of screens are read by index as listed in its comment. The unchecked
            // casts hold because every entry follows that layout.
            Activity list = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            ListView lv = list.findViewById(R.id.acountMessage_listview);
            assertTrue(Ui.idleUntil(() -> rows(lv).size() > 0, 10000));
            assertEquals(s[1], text(list, R.id.tv_accountnumber));
            assertEquals(content, rows(lv).get(0));

            ShadowActivity.IntentForResult toDetail = clickRow(list, lv, 0);
            assertEquals(((Class<?>) s[3]).getName(), toDetail.intent.getComponent().getClassName());
            // Each detail's request code is also the result code it returns, and each list returns
            // the centre's code for it (122 to 124).
            assertEquals(s[5], toDetail.requestCode);
            Activity detail = Robolectric.buildActivity((Class<? extends Activity>) s[3], toDetail.intent).setup().get();
            assertTrue(Ui.idleUntil(() -> content.equals(text(detail, R.id.tv_detailcount)), 10000));
            awaitRead(msgID);
            detail.onBackPressed();
            assertEquals(s[5], shadowOf(detail).getResultCode());
            list.onBackPressed();
            assertEquals(s[6], shadowOf(list).getResultCode());
        }

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        assertTrue(Ui.idleUntil(() -> centre.findViewById(R.id.tv_accountmsg).getVisibility() == View.VISIBLE, 10000));
        // After the three reads above, the member, registration and order badges are all GONE.
        for (int badge : new int[]{R.id.tv_accmsg, R.id.tv_registmsg, R.id.tv_indentmsg}) {
            assertEquals(View.GONE, centre.findViewById(badge).getVisibility());
        }
        // the centre's last call (order messages) answered: no reply left to land in the next test
        assertTrue(Ui.idleUntil(() -> ((TextView) centre.findViewById(R.id.tv_indenttime)).length() > 0, 10000));
    }

    @Test
    public void orderMessagesLoadPageByPage() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        IntentmessageActivity list = Robolectric.buildActivity(IntentmessageActivity.class).setup().get();
        // The seed has six order messages: five on the first page, and the pull adds the sixth,
        // the oldest, at index 5.
        ListView lv = loaded(list, 5);
        Ui.pullUpAtTheEnd(lv, (PullToRefreshLayout) list.findViewById(R.id.acountMessage_refresh));
        assertTrue(Ui.idleUntil(() -> rows(lv).size() == 6, 10000));
        assertEquals("订单SO0995已提交，请尽快付款。", rows(lv).get(5));
    }

    @Test
    public void aMessageReadAfterPagingToTheEndReloadsTheFirstPage() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Object[][] screens = {
                // list, its detail, the rows of all its pages
                {AccountMessageActivity.class, SeedetailActivity.class, 2},
                {AccountNumberActivity.class, AccountNumberdetailActivity.class, 1},
                {RegistAuthentionActivity.class, RegistAuthentionDetailActivity.class, 1},
                {IntentmessageActivity.class, IndentmessagedetailActivity.class, 6},
        };
        for (Object[] s : screens) {
            Activity list = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            ListView lv = list.findViewById(R.id.acountMessage_listview);
            assertTrue(Ui.idleUntil(() -> rows(lv).size() > 0, 10000));
            List<String> firstPage = rows(lv);
            Ui.pullUpAtTheEnd(lv, (PullToRefreshLayout) list.findViewById(R.id.acountMessage_refresh));
            // s[2] is the number of rows across all pages, so the wait proves every page has
            // loaded before the read.
            assertTrue(Ui.idleUntil(() -> rows(lv).size() == (Integer) s[2], 10000));

            ShadowActivity.IntentForResult toDetail = clickRow(list, lv, 0);
            Activity detail = Robolectric.buildActivity((Class<? extends Activity>) s[1], toDetail.intent).setup().get();
            assertTrue(Ui.idleUntil(() -> text(detail, R.id.tv_detailcount).length() > 0, 10000));
            detail.onBackPressed();
            // The observer is registered before the result is passed back, so the reload it
            // triggers is caught.
            AtomicBoolean reloaded = changed(lv);
            shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
            assertTrue(Ui.idleUntil(reloaded::get, 10000));
            // After a read the list holds the first page again, even though it had been paged to
            // the end.
            assertEquals(firstPage, rows(lv));
        }
    }

    @Test
    public void aPullBeforeTheFirstPageOrAFailedPullStillLeavesTheSecondPageToTheNextPull() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        StubBackend b = StubApp.backend();
        Object[][] screens = {
                // list, its category
                {AccountMessageActivity.class, "account"},
                {AccountNumberActivity.class, "member"},
                {RegistAuthentionActivity.class, "reg"},
                {IntentmessageActivity.class, "order"},
        };
        for (Object[] s : screens) {
            // Six messages of the category: one more than a page.
            messages((String) s[1], 6);
            Activity list;
            PullToRefreshLayout pull;
            // Holding the backend lock while the screen is built and pulled keeps its first-page
            // answer waiting, so the pull-up lands on the empty list before page one arrives.
            synchronized (b) {
                // the first page is held back until the user has pulled up on the empty list
                list = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
                pull = list.findViewById(R.id.acountMessage_refresh);
                Ui.pullUp(pull);
            }
            // That early pull still leaves the list at five rows and does not use up page two.
            ListView lv = loaded(list, 5);
            for (int bizStatus : new int[]{0, 1}) {
                // a network error, then a refusal
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The next getList call fails with this bizStatus: 0 for the network error and 1
                // for the refusal. The pull must then show the load-failed text.
                b.failNext("/app/msg/common/getList", bizStatus);
                Ui.pullUpAtTheEnd(lv, pull);
                assertTrue(Ui.idleUntil(() -> Ui.visibleTexts(pull).contains("加载失败"), 10000));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After the early pull and two failed pulls, the next pull still brings in the sixth
            // row.
            Ui.pullUpAtTheEnd(lv, pull);
            assertTrue(Ui.idleUntil(() -> rows(lv).size() == 6, 10000));
        }
    }

    @Test
    public void aMessageArrivingWhileOneIsReadAddsASecondAccountPage() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // Five account messages fill exactly one page, so no second page exists yet.
        messages("account", 5);
        AccountMessageActivity list = Robolectric.buildActivity(AccountMessageActivity.class).setup().get();
        ListView lv = loaded(list, 5);
        ShadowActivity.IntentForResult toDetail = clickRow(list, lv, 0);
        SeedetailActivity detail = Robolectric.buildActivity(SeedetailActivity.class, toDetail.intent).setup().get();
        assertTrue(Ui.idleUntil(() -> text(detail, R.id.tv_detailcount).length() > 0, 10000));
        // The sixth message arrives while the detail is open. The reload after the result then
        // leaves a second page for the pull to fetch.
        messages("account", 6);
        detail.onBackPressed();
        AtomicBoolean reloaded = changed(lv);
        shadowOf(list).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(Ui.idleUntil(reloaded::get, 10000));
        Ui.pullUpAtTheEnd(lv, (PullToRefreshLayout) list.findViewById(R.id.acountMessage_refresh));
        assertTrue(Ui.idleUntil(() -> rows(lv).size() == 6, 10000));
    }

    @Test
    public void closedMessageScreensLeaveNoRequestThreads() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        ActivityController<AccountMessageActivity> account = Robolectric.buildActivity(AccountMessageActivity.class).setup();
        // The account list is loaded and its first row tapped, to get a detail intent.
        Intent toDetail = clickRow(account.get(), loaded(account.get(), 2), 0).intent;
        List<ActivityController<? extends Activity>> screens = Arrays.asList(account,
                Robolectric.buildActivity(SeedetailActivity.class, toDetail).setup(),
                Robolectric.buildActivity(AccountNumberActivity.class).setup(),
                Robolectric.buildActivity(RegistAuthentionActivity.class).setup(),
                Robolectric.buildActivity(IntentmessageActivity.class).setup(),
                Robolectric.buildActivity(PromotionFavorableActivity.class).setup());
        // Waits until the backend reports quiet(300), so no request is still open when the screens
        // are closed one by one.
        assertTrue(Ui.idleUntil(() -> StubApp.backend().quiet(300), 10000));
        for (ActivityController<? extends Activity> s : screens) {
            assertTrue(Ui.closeEndsItsQueue(s));
        }
    }

    @Test
    public void acceptingABindingRequestMakesTheSubAccountAcceptedAndDisablesTheAnswer() throws Exception {
        // The company account receives the binding request, shown as the first of its two member
        // messages.
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        AccountNumberActivity list = Robolectric.buildActivity(AccountNumberActivity.class).setup().get();
        ListView lv = loaded(list, 2);
        assertEquals("郑远申请绑定为您的附属账号，请确认。", rows(lv).get(0));
        Intent toDetail = clickRow(list, lv, 0).intent;

        AccountNumberdetailActivity detail = Robolectric.buildActivity(AccountNumberdetailActivity.class, toDetail).setup().get();
        // The answer panel is only shown once the detail has loaded a binding request.
        assertTrue(Ui.idleUntil(() -> detail.findViewById(R.id.ll_details_account).getVisibility() == View.VISIBLE, 10000));
        View agree = detail.findViewById(R.id.btn_details_agree);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // Agreeing disables both answer buttons and stores accept as the sub-member's checkStatus.
        assertTrue(Ui.idleUntil(() -> !agree.isEnabled(), 10000));
        assertFalse(detail.findViewById(R.id.btn_details_refuse).isEnabled());
        assertEquals("accept", field("subMembers", "subMemberId", "youzi02", "checkStatus"));
        // The detail also marks the request message, msgID 8, read.
        awaitRead(8);

        // opened again, the answered request offers no answer
        AccountNumberdetailActivity again = Robolectric.buildActivity(AccountNumberdetailActivity.class, toDetail).setup().get();
        assertTrue(Ui.idleUntil(() -> text(again, R.id.tv_detailcount).length() > 0, 10000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_details_account).getVisibility());
        assertFalse(again.findViewById(R.id.btn_details_agree).isEnabled());
        assertFalse(again.findViewById(R.id.btn_details_refuse).isEnabled());
    }
}
