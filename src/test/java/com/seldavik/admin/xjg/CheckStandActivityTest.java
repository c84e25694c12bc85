/*
 * Robolectric tests of the checkout. It loads the member's cash and bean balances and enables each
 * payment row only when that balance covers the order. open passes the orderCode and
 * orderPayAmount extras and waits for the cash text, so every test starts after the balances
 * arrive. setBalance changes the stored balance under the backend lock before the screen asks for
 * it. The tests follow the payment rows, the top-up round trip, both Alipay answers and the leave
 * dialog through the next started intents.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckStandActivityTest {

    // The checkout as FragmentIndent/ActivityDfk open it, once the balances have arrived.
    private static CheckStandActivity open(String orderCode, String amount) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckStandActivity.class);
        i.putExtra("orderCode", orderCode);
        i.putExtra("orderPayAmount", amount);
        CheckStandActivity a = Robolectric.buildActivity(CheckStandActivity.class, i).setup().get();
        TextView cash = a.findViewById(R.id.tv_check_stand_nowCash);
        // The cash text stays empty until the balances arrive.
        assertTrue(Ui.idleUntil(() -> cash.length() > 0, 10000));
        return a;
    }

    /**
     * Takes effect on the screen's next balance request, so call it before open or before a
     * reload.
     */
    private static void setBalance(String memberId, String balance) {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            b.find("members", "memberId", memberId).addProperty("acountBalance", balance);
        }
    }

    @Test
    public void balanceRowEnabledWhenItCoversTheAmountAndBeanRowWhenBeansDo() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        CheckStandActivity a = open("SO1001", "505.00");
        assertEquals("1200.00", ((TextView) a.findViewById(R.id.tv_check_stand_nowCash)).getText().toString());
        assertEquals("5000", ((TextView) a.findViewById(R.id.tv_check_stand_JdBalance)).getText().toString());
        // 1200.00 covers 505.00; 5000 beans don't cover 50500
        assertTrue(a.findViewById(R.id.check_stand_PayForBlance).isEnabled());
        assertFalse(a.findViewById(R.id.tv_check_stand_PayForJd).isEnabled());

        a.findViewById(R.id.check_stand_PayForBlance).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(BalanceAndJDPayActivity.class.getName(), pay.getComponent().getClassName());
        // "ye" marks payment from the balance. The amount and order code are passed on as the
        // checkout received them.
        assertEquals("ye", pay.getStringExtra("type"));
        assertEquals("505.00", pay.getStringExtra("money"));
        assertEquals("SO1001", pay.getStringExtra("orderCode"));

        a.findViewById(R.id.btn_about_Jd).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_shbz.class.getName(), help.getComponent().getClassName());
        // The help screen gets the same "from" value that the top-up screen gets from the
        // checkout.
        assertEquals("checkStand", help.getStringExtra("from"));

        // 5000 beans cover 50.00 exactly: the bean row opens
        CheckStandActivity b = open("SO1001", "50.00");
        assertTrue(b.findViewById(R.id.tv_check_stand_PayForJd).isEnabled());
    }

    @Test
    public void topUpResultReloadsTheBalances() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        setBalance(StubApp.PERSON, "100.00");
        CheckStandActivity a = open("SO1001", "505.00");
        // 100.00 does not cover 505.00, so the balance row starts disabled.
        assertFalse(a.findViewById(R.id.check_stand_PayForBlance).isEnabled());

        a.findViewById(R.id.btn_prepaid).performClick();
        ShadowActivity.IntentForResult top = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BalanceChargeActivity.class.getName(), top.intent.getComponent().getClassName());
        assertEquals("checkStand", top.intent.getStringExtra("from"));
        // The top-up is started for a result with REQUEST_CODE_CHECK, so its answer comes back to
        // this screen.
        assertEquals(CheckStandActivity.REQUEST_CODE_CHECK, top.requestCode);

        // the top-up was confirmed meanwhile; the charge screen answers 230
        setBalance(StubApp.PERSON, "600.00");
        // receiveResult delivers the answer as if the top-up screen had finished. The screen then
        // asks for the balances again, and 600.00 covers 505.00, which enables the balance row.
        shadowOf(a).receiveResult(top.intent, BalanceChargeActivity.RESULT_CODE_FOR_CHECK, new Intent());
        TextView cash = a.findViewById(R.id.tv_check_stand_nowCash);
        assertTrue(Ui.idleUntil(() -> "600.00".contentEquals(cash.getText()), 10000));
        assertTrue(a.findViewById(R.id.check_stand_PayForBlance).isEnabled());
    }

    @Test
    public void alipayAnsweringUnpaidTakesTheFailureBranchAndPaidTheSuccessOne() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        CheckStandActivity a = open("SO1001", "505.00");
        a.findViewById(R.id.check_stand_PayForAliPay).performClick();
        assertTrue(Ui.idleUntil(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failure toast comes first and no screen starts yet. MainActivity on page 2 starts
        // only after the looper runs another 1500 ms.
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("selectPager", -1));

        PayTask.answerPaidForTests(true);   // only a test may make the stand-in answer paid
        try {
            a.findViewById(R.id.check_stand_PayForAliPay).performClick();
            assertTrue(Ui.idleUntil(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            // Reset in finally, so a failed assertion cannot leave later tests with a paid answer.
            PayTask.answerPaidForTests(false);
        }
    }

    @Test
    public void backAsksBeforeLeavingToTheOrdersTab() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        CheckStandActivity a = open("SO1001", "505.00");

        // The system back key and the back button both open the leave dialog. Continue closes it
        // and keeps the screen; go-away closes it and starts MainActivity on page 2.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_continue).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.check_stand_back).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.btn_go_away).performClick();
        assertFalse(leave.isShowing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("selectPager", -1));
    }
}
