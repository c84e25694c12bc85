/*
 * Opens the balance and bean screens with their figures passed in as extras, then clicks their
 * menu rows and checks which activity each click starts. opened clicks a view and returns the
 * class name of the next started activity, so each use consumes one started intent.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** My balance and my beans (opened from the 'me' tab with its figures) and their bill menus. */
@RunWith(RobolectricTestRunner.class)
public class BalanceAndBeanTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myBalanceShowsItAndOpensTheBillAndTopUp() {
        MybalanceActivity a = Robolectric.buildActivity(MybalanceActivity.class,
                new Intent().putExtra("balance", "1200.00")).setup().get();
        // The balance extra is shown as given, with a ￥ prefix.
        assertEquals("￥1200.00", text(a, R.id.tv_mybalance));
        assertEquals(BillActivity.class.getName(), opened(a, R.id.rel_balance_bill));
        a.findViewById(R.id.btn_ljrecharge).performClick();
        // Top-up is started for a result, so it is read from the for-result queue, with request
        // code 231 and from set to balance.
        ShadowActivity.IntentForResult top = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BalanceChargeActivity.class.getName(), top.intent.getComponent().getClassName());
        assertEquals("balance", top.intent.getStringExtra("from"));
        assertEquals(231, top.requestCode);
    }

    @Test
    public void myBeansShowTheCountAndItsValueAndOpenTheDetails() {
        MymasterbeanActivity a = Robolectric.buildActivity(MymasterbeanActivity.class,
                new Intent().putExtra("bean", "5050")).setup().get();
        assertEquals("5050", text(a, R.id.tv_mybean));
        // The value is the bean count divided by 100, so 5050 beans give 50.50.
        assertEquals("可抵用金额  ￥ 50.50元", text(a, R.id.tv_beanbalance));
        assertEquals(BillbeanActivity.class.getName(), opened(a, R.id.rel_mymasterbean_details));
    }

    @Test
    public void theBillMenusOpenTheRecordScreens() {
        BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        assertEquals(RechargenoteActivity.class.getName(), opened(bill, R.id.rl_rechargerecord));
        assertEquals(ConsumptionnoteActivity.class.getName(), opened(bill, R.id.rl_recordsconsumption));
        BillbeanActivity beans = Robolectric.buildActivity(BillbeanActivity.class).setup().get();
        // The bean bill screen reuses the balance bill's row ids, labelled for income, and they
        // lead to the income and spending note screens instead.
        assertEquals("收入记录", text(beans, R.id.tv_rechargenote));
        assertEquals(IncomenoteActivity.class.getName(), opened(beans, R.id.rl_rechargerecord));
        assertEquals(ConmeannoteActivity.class.getName(), opened(beans, R.id.rl_recordsconsumption));
    }
}
