/*
 * Checks what ActivityOrderDetails shows and where its buttons lead, under Robolectric against the
 * stub app's seeded orders. open logs a member in, records that member's user type, builds the
 * screen with the orderCode and from extras, and blocks until the order code view shows the
 * requested code, because the details arrive asynchronously. text and shown then read views of the
 * current screen, and next takes the intent of the activity that a click started. A second open
 * inside a test replaces screen, so every later read is of the newer screen.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldavik.entity.OrderDetails;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order detail screen: its rows and buttons by the order's state, where it was opened from, and the user type. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOrderDetailsTest {

    /**
     * Set only by open; text, shown and next all read it, so none of them may run before the first
     * open in a test.
     */
    private ActivityOrderDetails screen;

    /**
     * Login and user type are set before the activity is built, so the screen's first load already
     * sees that member. The wait is the only sync point: if the code never appears within the
     * 10000 limit, the assertTrue fails, and no other field is read before it.
     */
    private void open(String member, String pwd, String orderCode, String from) throws InterruptedException {
        StubApp.loggedIn(member, pwd);
        Orders.userType(member);
        Intent i = new Intent().putExtra("orderCode", orderCode).putExtra("from", from);
        screen = Robolectric.buildActivity(ActivityOrderDetails.class, i).setup().get();
        assertTrue(Ui.idleUntil(() -> text(R.id.tv_indent_orderCode).equals(orderCode), 10000));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility constant, so callers compare against View.GONE or View.VISIBLE
     * rather than a boolean.
     */
    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Each call removes one intent from the shadow's queue of started activities, so every click
     * that starts a screen is followed by exactly one next().
     */
    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aToPayOrderShowsItsMoneyAndOffersPayExceptToASubAccount() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1001", "normal");
        // SO1001 is still to pay: goods total 497.00 over 3 items, order total 505.00, and pay is
        // the only action button shown.
        assertEquals("￥497.00", text(R.id.tv_indent_receiverGoodsMoney));
        assertEquals("3", text(R.id.tv_indent_productCounts));
        assertEquals("￥505.00", text(R.id.tv_indent_totalPrice));
        assertEquals("无需预约", text(R.id.tv_indent_construct));
        assertEquals(View.GONE, shown(R.id.btn_indent_sureReceive));
        assertEquals(View.GONE, shown(R.id.btn_indent_th));
        assertEquals(View.VISIBLE, shown(R.id.btn_indent_pay));
        screen.findViewById(R.id.btn_indent_pay).performClick();
        Intent pay = next();
        assertEquals(CheckStandActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("SO1001", pay.getStringExtra("orderCode"));
        // The checkout gets the total without the ￥ sign, so ￥505.00 on screen becomes "505.00" in
        // orderPayAmount.
        assertEquals("505.00", pay.getStringExtra("orderPayAmount"));

        open(StubApp.SUB, StubApp.SUB_PWD, "SO3001", "normal");
        // Opened by the sub account, SO3001 gets no pay button.
        assertEquals(View.GONE, shown(R.id.btn_indent_pay));
    }

    @Test
    public void anOrderOutOfStoreConfirmsReceiptAndThenOffersReturns() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1003", "normal");
        assertEquals("￥258.00", text(R.id.tv_indent_receiverGoodsMoney));
        assertEquals("加急", text(R.id.tv_indent_receiverGoodsTime));
        assertEquals("余额支付", text(R.id.tv_indent_payMode));
        assertEquals(View.GONE, shown(R.id.btn_indent_pay));
        assertEquals(View.VISIBLE, shown(R.id.btn_indent_sureReceive));
        screen.findViewById(R.id.btn_indent_sureReceive).performClick();
        // Confirming receipt goes through a dialog, and only its confirm button sends the change;
        // the wait ends when the return button turns visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_receive_qd).performClick();
        assertTrue(Ui.idleUntil(() -> shown(R.id.btn_indent_th) == View.VISIBLE, 10000));
        // By then the stub backend holds status receive for SO1003, and confirm is hidden in
        // favour of the 批量申请退货 button.
        assertEquals("receive", Orders.status("SO1003"));
        assertEquals(View.GONE, shown(R.id.btn_indent_sureReceive));
        assertEquals("批量申请退货", text(R.id.btn_indent_th));
    }

    @Test
    public void aPaidOrderShowsItsBeanPaymentAndOffersNothing() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1002", "normal");
        assertEquals("匠豆支付", text(R.id.tv_indent_payMode));
        // A bean-paid order shows the bean count with the 个 unit and 0.00 actually paid, and no
        // action button is offered.
        assertEquals("22600个", text(R.id.tv_indent_jdCounts));
        assertEquals("￥0.00", text(R.id.tv_indent_realPay));
        assertEquals(View.GONE, shown(R.id.btn_indent_sureReceive));
        assertEquals(View.GONE, shown(R.id.btn_indent_pay));
        assertEquals(View.GONE, shown(R.id.btn_indent_th));
    }

    /**
     * The suppression covers the casts of getSerializableExtra results to lists of MOrderSku.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void aReceivedOrderReturnsOneItemOrEveryReturnableOne() throws Exception {
        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1005", "normal");
        assertTrue(screen.findViewById(R.id.btn_indent_th).isEnabled());
        screen.findViewById(R.id.btn_indent_th).performClick();
        Intent batch = next();
        assertEquals(ActivityBatchReturn.class.getName(), batch.getComponent().getClassName());
        // Batch return carries only the returnable items: SO1005 lists at least two rows, but only
        // sku 1062 is passed.
        List<OrderDetails.MOrderSku> returnable = (List<OrderDetails.MOrderSku>) batch.getSerializableExtra("applyOrderSkus");
        assertEquals(1, returnable.size());
        assertEquals(1062L, returnable.get(0).getSkuId());
        assertEquals("SO1005", batch.getStringExtra("orderCode"));

        ListView items = screen.findViewById(R.id.indent_listView);
        // getView with a null convertView builds a fresh row from the adapter, so row buttons can
        // be checked without laying the list out; row 0 has no apply button and row 1 does.
        assertEquals(View.GONE, items.getAdapter().getView(0, null, items).findViewById(R.id.btn_success_order_apply_deal).getVisibility());
        items.getAdapter().getView(1, null, items).findViewById(R.id.btn_success_order_apply_deal).performClick();
        Intent one = next();
        assertEquals(ApplyForRefundActivity.class.getName(), one.getComponent().getClassName());
        // The single apply from row 1 marks isSingle Y and passes a one-item list with the same
        // sku 1062.
        assertEquals("Y", one.getStringExtra("isSingle"));
        assertEquals(1062L, ((List<OrderDetails.MOrderSku>) one.getSerializableExtra("orderSku")).get(0).getSkuId());

        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1006", "normal");
        assertEquals("申请退货", text(R.id.btn_indent_th));
        // SO1006 shows the plain label, and the button is disabled.
        assertFalse(screen.findViewById(R.id.btn_indent_th).isEnabled());
    }

    @Test
    public void aSubAccountsOrderShowsTheAccountAndOpensItsHistory() throws Exception {
        // From attach1, the company sees the parent (亲) account block with that sub account's user
        // name and receiver; history opens its notes with subMemberType parent, and the details
        // stay open.
        open(StubApp.COMPANY, StubApp.COMPANY_PWD, "SO3001", "attach1");
        assertEquals(View.VISIBLE, shown(R.id.ll_indent_account));
        assertEquals("亲账号信息", text(R.id.tv_indent_account_title));
        assertEquals("qinzi01", text(R.id.tv_indent_account_userName));
        assertEquals("周小满", text(R.id.tv_indent_account_receiver));
        screen.findViewById(R.id.btn_indent_history_note).performClick();
        Intent notes = next();
        assertEquals(ParentAndFriendNoteActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("qinzi01", notes.getStringExtra("subMemberId"));
        assertEquals("parent", notes.getStringExtra("subMemberType"));
        assertFalse(screen.isFinishing());

        open(StubApp.COMPANY, StubApp.COMPANY_PWD, "SO4001", "friend");
        assertEquals("友账号信息", text(R.id.tv_indent_account_title));
        screen.findViewById(R.id.btn_indent_history_note).performClick();
        assertEquals("friend", next().getStringExtra("subMemberType"));
        // Opened from friend, the history button also sets RESULT_CODE_ORDER_DETAIL and finishes
        // the details screen, unlike the attach1 case above.
        assertEquals(ActivityOrderDetails.RESULT_CODE_ORDER_DETAIL, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
