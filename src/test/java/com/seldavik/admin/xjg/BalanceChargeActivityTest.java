/*
 * Robolectric tests of the balance top-up screen, where the "from" extra decides where a finished
 * top-up goes. Each test logs the person in through StubApp, builds the screen with open, clicks
 * its views, and reads back the toasts and the shadow's result code or next started intent. A
 * top-up from the checkout must end with RESULT_CODE_FOR_CHECK and start no screen. One from the
 * balance page must start MainActivity on page 3.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceChargeActivityTest {

    /**
     * setup() creates, starts and resumes the screen, so its click listeners exist before a test
     * touches a view. from is put as the "from" extra.
     */
    private static BalanceChargeActivity open(String from) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BalanceChargeActivity.class);
        i.putExtra("from", from);
        return Robolectric.buildActivity(BalanceChargeActivity.class, i).setup().get();
    }

    @Test
    public void topUpFromTheCheckoutChecksItsInputAndReturnsUnpaid() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        BalanceChargeActivity a = open("checkStand");

        // After this single click the screen still reports no payment method. After the second
        // click below it moves on to the amount check. So each click flips the choice.
        a.findViewById(R.id.balance_charge_alipay_img).performClick();
        ((EditText) a.findViewById(R.id.balance_charge_top_up_amount)).setText("100");
        a.findViewById(R.id.btn_sure_top_up_charge).performClick();
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.balance_charge_alipay_img).performClick();
        ((EditText) a.findViewById(R.id.balance_charge_top_up_amount)).setText("");
        a.findViewById(R.id.btn_sure_top_up_charge).performClick();
        assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
        // Failed input checks only show a toast; the screen stays open.
        assertFalse(a.isFinishing());

        // Alipay answers unpaid: the failure toast, back to the checkout with 230
        ((EditText) a.findViewById(R.id.balance_charge_top_up_amount)).setText("100");
        a.findViewById(R.id.btn_sure_top_up_charge).performClick();
        // The payment answer arrives later, so the test idles until the screen finishes instead of
        // asserting at once.
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));
        assertEquals("充值失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(BalanceChargeActivity.RESULT_CODE_FOR_CHECK, shadowOf(a).getResultCode());
        // From the checkout, the outcome goes back only through the result code; no other screen
        // is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void topUpFromTheBalanceGoesToTheAccountTabAndBillOpensTheBill() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        BalanceChargeActivity a = open("balance");
        // getNextStartedActivity removes the intent it returns, so the later read sees only what
        // the top-up starts.
        a.findViewById(R.id.rel_balanceChargeBill).performClick();
        assertEquals(BillActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((EditText) a.findViewById(R.id.balance_charge_top_up_amount)).setText("50");
        a.findViewById(R.id.btn_sure_top_up_charge).performClick();
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The -1 default makes a missing selectPager extra fail the check.
        assertEquals(3, main.getIntExtra("selectPager", -1));
    }
}
