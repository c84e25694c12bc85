/*
 * Tests the order confirmation screen as the app reaches it. The cart is opened, rows are ticked
 * and checkout is tapped, and the order activity is built from the intent that checkout started.
 * Each test then waits for the backend replies that fill the screen's labels before driving
 * delivery choice, date pickers, address picking and submit. Submit outcomes are checked through
 * the next started activity and the order row the backend stored. setUp logs in the member with
 * userType "0"; the sub-account test logs in again and sets its own type.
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

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Dates;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    /**
     * Set by orderFromCart, which every test calls before reading any label.
     */
    private OrderActivity order;

    @Before
    public void setUp() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // as MainActivity stores it from member/personal/myInfo
        SharedPreferencesUtils.setParam(org.robolectric.RuntimeEnvironment.getApplication(), "userType", "0");
    }

    /** Ticks the cart rows (0 单把手厨房龙头 2×239, 1 圆形LED吸顶灯 1×218, 2 螺丝刀套装 3×69), checks out, opens the order. */
    private void orderFromCart(int... rows) throws Exception {
        ShopCarActivity cart = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.lv_indent);
        // Waits for the cart rows; rows are then ticked by visible child index, so the indices
        // follow the cart's row order.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() > 0, 10000));
        for (int r : rows) {
            list.getChildAt(r).findViewById(R.id.shop_car_check).performClick();
        }
        // Checkout is not tapped before the cart has loaded its default address.
        Ui.idleUntilSet(cart, "defaultAddress");
        cart.findViewById(R.id.shop_car_count).performClick();
        // The order screen is built from the intent the checkout tap started.
        order = Robolectric.buildActivity(OrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String want) throws InterruptedException {
        // Labels are filled by backend replies, so the text is polled for up to 10000 ms instead
        // of read once.
        assertTrue(Ui.idleUntil(() -> want.equals(text(id)), 10000));
    }

    /** The day offset days from today as the order screen shows it. */
    private static String shown(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Month and day have no leading zeros here, to match the way the screen formats dates.
        return new SimpleDateFormat("yyyy年M月d日").format(c.getTime());
    }

    @Test
    public void totalWithFastDeliveryAndBookingSubmitsToTheCheckout() throws Exception {
        // Rows 0 and 2 give 2×239 + 3×69 = 478 + 207 = 685 in goods, and freight of 8 makes 693.
        // The count label of 2 is the number of ticked rows, not items.
        orderFromCart(0, 2);
        assertEquals("东湖市湖滨区春江路66号3栋502", text(R.id.tv_order_address));
        waitText(R.id.tv_order_count, "2");
        waitText(R.id.tv_order_freight, "￥8.00");
        assertEquals("￥693.00", text(R.id.tv_order_total));
        // Fast delivery adds 20 in other costs, so the total becomes 693 + 20 = 713.
        order.findViewById(R.id.order_fast).performClick();
        waitText(R.id.tv_order_otherCost, "￥20.00");
        assertEquals("￥713.00", text(R.id.tv_order_total));

        // Booking construction brings a date picker. Yesterday (-1) is refused with a toast, while
        // today + 3 is accepted and shown in the screen's format.
        order.findViewById(R.id.tv_order_Construction).performClick();
        Dates.pick(order.findViewById(R.id.tv_order_chooseTime), -1);
        assertEquals("施工日期不能早于今天！", ShadowToast.getTextOfLatestToast());
        Dates.pick(order.findViewById(R.id.tv_order_chooseTime), 3);
        assertEquals(shown(3), text(R.id.tv_order_chooseTime));

        // Submit finishes the screen and starts checkout with the amount as the text "713.00".
        order.findViewById(R.id.btn_order_submit).performClick();
        ShadowActivity so = shadowOf(order);
        assertTrue(Ui.idleUntil(order::isFinishing, 10000));
        Intent pay = so.getNextStartedActivity();
        assertEquals(CheckStandActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("713.00", pay.getStringExtra("orderPayAmount"));
        StubBackend b = StubApp.backend();
        synchronized (b) {
            // The stored order is found by the code handed to checkout. It must record fast
            // delivery, the booking and its date, and one sku per ticked row.
            JsonObject o = b.find("orders", "orderCode", pay.getStringExtra("orderCode"));
            assertEquals("fast", o.get("receiveTimeKind").getAsString());
            assertEquals("booking", o.get("isBookingWork").getAsString());
            assertEquals(StubBackend.day(3), o.get("bookingWorkDate").getAsString());
            assertEquals(2, o.getAsJsonArray("orderSku").size());
        }
    }

    @Test
    public void aSubAccountsOrderEndsOnTheAttachSuccessScreen() throws Exception {
        // Logging in as the sub-account and setting its user type routes the submit to the
        // attach-success screen rather than checkout.
        StubApp.loggedIn(StubApp.SUB, StubApp.SUB_PWD);
        Orders.userType(StubApp.SUB);
        orderFromCart(0);
        // Submit waits for the freight of 8 for row 0 to arrive first.
        waitText(R.id.tv_order_freight, "￥8.00");
        order.findViewById(R.id.btn_order_submit).performClick();
        assertTrue(Ui.idleUntil(order::isFinishing, 10000));
        assertEquals(ActivityAttachSuccess.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void delayedDeliveryTakesADayFromTodayToThirtyDaysOn() throws Exception {
        orderFromCart(1);
        // With delayed delivery, a past day is refused. Forty days ahead is refused with a toast
        // and the label shows today + 30, the cap, while 5 days ahead is kept as picked.
        order.findViewById(R.id.order_delay).performClick();
        Dates.pick(order.findViewById(R.id.tv_order_chooseTime_send), -1);
        assertEquals("延时送日期不能早于今天！", ShadowToast.getTextOfLatestToast());
        Dates.pick(order.findViewById(R.id.tv_order_chooseTime_send), 40);
        assertEquals("亲，最多延时一个月哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(shown(30), text(R.id.tv_order_chooseTime_send));
        Dates.pick(order.findViewById(R.id.tv_order_chooseTime_send), 5);
        assertEquals(shown(5), text(R.id.tv_order_chooseTime_send));
    }

    @Test
    public void anAddressPickedOutsideDeliveryRefusesTheOrder() throws Exception {
        // Row 1 alone is one lamp at 218; freight of 8 arrives while the default address is in
        // range, and submit is enabled.
        orderFromCart(1);
        waitText(R.id.tv_order_freight, "￥8.00");
        assertTrue(order.findViewById(R.id.btn_order_submit).isEnabled());

        order.findViewById(R.id.order_address_rel).performClick();
        // Tapping the address starts the address list for a result, with from set to "order".
        ShadowActivity.IntentForResult picker = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(AdressmanageActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("order", picker.intent.getStringExtra("from"));
        AdressmanageActivity manage = Robolectric.buildActivity(AdressmanageActivity.class, picker.intent).setup().get();
        ListView list = manage.findViewById(R.id.address_listView);
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 2, 10000));
        // 林大禾, 东湖市远山县: a district without delivery
        list.performItemClick(list.getChildAt(1), 1, 0);
        // In that mode a row tap closes the list with result 300 and the address as JSON, here
        // receiverID 2.
        assertEquals(300, shadowOf(manage).getResultCode());
        assertTrue(manage.isFinishing());
        Intent picked = shadowOf(manage).getResultIntent();
        assertEquals(2, new JSONObject(picked.getStringExtra("address")).getInt("receiverID"));

        // Once the picked address is passed back, the reply for its area disables submit and sets
        // a refusal label on it. Freight drops to 0.00, leaving the total at the goods price of
        // 218.
        shadowOf(order).receiveResult(picker.intent, 300, picked);
        assertEquals("东湖市远山县山前村12号", text(R.id.tv_order_address));
        waitText(R.id.btn_order_submit, "不支持配送");
        assertFalse(order.findViewById(R.id.btn_order_submit).isEnabled());
        assertEquals("￥0.00", text(R.id.tv_order_freight));
        assertEquals("￥218.00", text(R.id.tv_order_total));
    }

    @Test
    public void withoutAnAddressSubmitToasts() throws Exception {
        // Clearing isDefault on all of the member's addresses, under the backend's lock, leaves
        // the cart without a default address.
        StubBackend b = StubApp.backend();
        synchronized (b) {
            for (JsonObject a : b.rows("addresses", "memberId", StubApp.PERSON)) {
                a.addProperty("isDefault", "");
            }
        }
        orderFromCart(1);
        // With no address, the fill-in prompt row shows, the address row is hidden, and submit
        // only raises a toast.
        assertEquals(View.VISIBLE, order.findViewById(R.id.order_txshdz_rel).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.order_address_rel).getVisibility());
        order.findViewById(R.id.btn_order_submit).performClick();
        assertEquals("请填写收货地址！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePolicyLinkShowsTheDeliveryPage() throws Exception {
        orderFromCart(1);
        // The policy link opens the page with from set to "order"; that page carries the
        // delivery-policy title and a web page containing the order notice.
        order.findViewById(R.id.tv_order_policy).performClick();
        Intent page = shadowOf(order).getNextStartedActivity();
        assertEquals("order", page.getStringExtra("from"));
        Activity_shbz shbz = Robolectric.buildActivity(Activity_shbz.class, page).setup().get();
        assertEquals("配送政策", ((TextView) shbz.findViewById(R.id.tv_gmxztittle)).getText().toString());
        assertTrue(Ui.webPage(shbz.findViewById(R.id.wb_gmxz)).contains("下单须知"));
    }
}
