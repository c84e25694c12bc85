/*
 * Pays order SO1001 through BalanceAndJDPayActivity, with type ye for balance and jd for beans,
 * against the stub backend as member PERSON. start builds the screen with type, money and
 * orderCode extras and returns its controller, so one test can end the lifecycle mid-request; open
 * just takes the activity, and submit types the payment password and taps submit. The tests cover
 * a balance payment and its success screen, the bean amount and a short bean balance, the
 * wrong-password count and its lockout, a failed answer, the count reset after a payment, and
 * leaving while a request is in flight.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceAndJDPayActivityTest {

    /**
     * Returning the controller, not the activity, lets a test call pause, stop and destroy on it.
     */
    private static ActivityController<BalanceAndJDPayActivity> start(String type, String money, String orderCode) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BalanceAndJDPayActivity.class);
        i.putExtra("type", type);
        i.putExtra("money", money);
        i.putExtra("orderCode", orderCode);
        return Robolectric.buildActivity(BalanceAndJDPayActivity.class, i).setup();
    }

    private static BalanceAndJDPayActivity open(String type, String money, String orderCode) {
        return start(type, money, orderCode).get();
    }

    private static void submit(BalanceAndJDPayActivity a, String pwd) {
        ((EditText) a.findViewById(R.id.balance_jd_password)).setText(pwd);
        a.findViewById(R.id.btn_balance_jd_submit).performClick();
    }

    @Test
    public void balancePaymentWithTheRightPasswordPaysTheOrderAndShowsWhatIsLeft() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        BalanceAndJDPayActivity a = open("ye", "505.00", "SO1001");   // as the checkout opens it
        // Balance mode shows the amount exactly as passed.
        assertEquals("505.00", ((TextView) a.findViewById(R.id.balance_jd_money)).getText().toString());
        submit(a, StubApp.PERSON_PAY_PWD);
        ShadowActivity sa = shadowOf(a);
        // Success is asynchronous: the screen finishes, starts ActivityPaySuccess with the same
        // type, and the backend marks the order paid by balance.
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));
        Intent done = sa.getNextStartedActivity();
        assertEquals(ActivityPaySuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("ye", done.getStringExtra("type"));

        JsonObject order = StubApp.row("orders", "orderCode", "SO1001");
        assertEquals("paid", order.get("orderStatusCode").getAsString());
        assertEquals("balance", order.get("payMode").getAsString());

        ActivityPaySuccess ok = Robolectric.buildActivity(ActivityPaySuccess.class, done).setup().get();
        TextView left = ok.findViewById(R.id.tv_pay_success_currentValue);
        // The remaining balance loads after the success screen starts, so it is awaited; no screen
        // is started until 3 seconds of main-looper time pass, and then MainActivity opens with
        // selectPager 2.
        assertTrue(Ui.idleUntil(() -> "￥695.00元".contentEquals(left.getText()), 10000));
        assertNull(shadowOf(ok).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(ok).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("selectPager", -1));
    }

    @Test
    public void beanPaymentAsksForAPasswordTellsWhenBeansAreShortAndTakesAmountTimesHundred() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        BalanceAndJDPayActivity a = open("jd", "505.00", "SO1001");
        // Bean mode shows the amount times 100 in beans, so 505.00 becomes 50500 个.
        assertEquals("50500", ((TextView) a.findViewById(R.id.balance_jd_money)).getText().toString());
        assertEquals("个", ((TextView) a.findViewById(R.id.balance_jd_unit)).getText().toString());

        // An empty password toasts locally and leaves submit enabled.
        submit(a, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_balance_jd_submit).isEnabled());

        // 5000 beans < 50500: the server's message is shown and nothing is taken
        submit(a, StubApp.PERSON_PAY_PWD);
        assertTrue(Ui.idleUntil(() -> "匠豆不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(a.findViewById(R.id.btn_balance_jd_submit).isEnabled());
        // The order stays to_pay and submit stays enabled, so the same screen can try again.
        assertEquals("to_pay", StubApp.row("orders", "orderCode", "SO1001").get("orderStatusCode").getAsString());

        StubBackend b = StubApp.backend();
        synchronized (b) {
            // Raising JDBalnace to 60000, above the 50500 needed, lets the retry on the same
            // screen succeed.
            b.find("members", "memberId", StubApp.PERSON).addProperty("JDBalnace", 60000);
        }
        submit(a, StubApp.PERSON_PAY_PWD);
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPaySuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("jd", done.getStringExtra("type"));
        assertEquals("jd", StubApp.row("orders", "orderCode", "SO1001").get("payMode").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheTriesLeftAndTheThirdLocksOut() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Context app = RuntimeEnvironment.getApplication();
        // siteUrl is read before any failure, so the lockout can be shown to keep it.
        String siteUrl = (String) SharedPreferencesUtils.getParam(app, "siteUrl", "");
        BalanceAndJDPayActivity a = open("ye", "505.00", "SO1001");

        submit(a, "000000");
        assertTrue(Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog first = ShadowDialog.getLatestDialog();
        // Each wrong password counts down from 3 tries, so the first leaves 2.
        assertEquals("密码不正确，您还可以输入2次",
                ((TextView) first.findViewById(R.id.alert_input_title)).getText().toString());
        // forgotten password: the reset screen, come from pay
        first.findViewById(R.id.rel_findPassword).performClick();
        assertFalse(first.isShowing());
        ShadowActivity.IntentForResult reset = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PersonRegisterActivity.class.getName(), reset.intent.getComponent().getClassName());
        assertEquals("isForget", reset.intent.getStringExtra("isForget"));
        assertEquals("pay", reset.intent.getStringExtra("come"));
        assertEquals(BalanceAndJDPayActivity.REQUEST_CODE_BJ, reset.requestCode);
        // A for-result start is also recorded among plain starts, so the same intent comes out of
        // both queues.
        assertEquals(reset.intent, shadowOf(a).getNextStartedActivity());

        submit(a, "000001");
        assertTrue(Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != first, 10000));
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("密码不正确，您还可以输入1次",
                ((TextView) second.findViewById(R.id.alert_input_title)).getText().toString());
        // Re-input only closes the dialog; the count stays at 1 left, which is why the next wrong
        // password locks out.
        second.findViewById(R.id.rel_reInput).performClick();
        assertFalse(second.isShowing());

        submit(a, "000002");
        assertTrue(Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != second, 10000));
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // The third failure shows a different dialog with no tries title, and the session is
        // dropped: the token is cleared and inputPassWord is back to 0, while siteUrl, cityName
        // and selectedCityId keep the chosen site.
        assertNull(lock.findViewById(R.id.alert_input_title));
        // logged out, the site kept
        assertEquals("", SharedPreferencesUtils.getParam(app, "token", ""));
        assertEquals(siteUrl, SharedPreferencesUtils.getParam(app, "siteUrl", ""));
        assertEquals("东湖分站", SharedPreferencesUtils.getParam(app, "cityName", ""));
        assertEquals(1, SharedPreferencesUtils.getParam(app, "selectedCityId", 0));
        assertEquals(0, SharedPreferencesUtils.getParam(app, "inputPassWord", 0));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The lockout opens MainActivity on pager 0, but only after 3 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("selectPager", -1));
    }

    @Test
    public void anUnlistedAnswerLetsThePaymentBeTriedAgain() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        for (String type : new String[]{"ye", "jd"}) {
            BalanceAndJDPayActivity a = open(type, "505.00", "SO1001");
            // failNext arms one failure on the endpoint the chosen type posts to; the test expects
            // its message as a toast and submit enabled again.
            StubApp.backend().failNext("ye".equals(type) ? "/app/order/payment/byBalance" : "/app/order/payment/byJd", 800);
            submit(a, StubApp.PERSON_PAY_PWD);
            assertTrue(Ui.idleUntil(() -> "failed for a test".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(a.findViewById(R.id.btn_balance_jd_submit).isEnabled());
            // Clearing toasts keeps the second round from matching the first round's message.
            ShadowToast.reset();
        }
    }

    @Test
    public void aPaymentStartsTheWrongPasswordCountAgain() throws Exception {
        // The token is kept to show that the later wrong password does not log out.
        String token = StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        BalanceAndJDPayActivity a = open("ye", "505.00", "SO1001");
        submit(a, "000000");
        assertTrue(Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.rel_reInput).performClick();
        submit(a, "000001");
        assertTrue(Ui.idleUntil(() -> ShadowDialog.getLatestDialog() != first, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.rel_reInput).performClick();
        // Two wrong tries are followed by the right password, and the payment succeeds.
        submit(a, StubApp.PERSON_PAY_PWD);
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));

        // a later slip has all three tries again
        BalanceAndJDPayActivity next = open("ye", "505.00", "SO1001");
        submit(next, "000000");
        // Submit turning enabled again marks the wrong-password answer as handled; the dialog then
        // shows 2 tries left rather than a lockout, and the token is unchanged.
        assertTrue(Ui.idleUntil(() -> next.findViewById(R.id.btn_balance_jd_submit).isEnabled(), 10000));
        assertEquals(token, SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", ""));
        assertEquals("密码不正确，您还可以输入2次",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_input_title)).getText().toString());
    }

    @Test
    public void leavingWhileThePaymentIsOnItsWayShowsNothingAfter() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        ActivityController<BalanceAndJDPayActivity> c = start("ye", "505.00", "SO1001");
        submit(c.get(), "000000");
        // The screen is destroyed before the wrong-password answer can arrive.
        c.pause().stop().destroy();
        // Waits for the backend's quiet(300) check to hold, for at most 5000, then asserts that
        // the late answer raised no dialog.
        assertTrue(Ui.idleUntil(() -> StubApp.backend().quiet(300), 5000));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
