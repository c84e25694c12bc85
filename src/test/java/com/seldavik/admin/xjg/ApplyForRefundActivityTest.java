/*
 * Reaches ApplyForRefundActivity the way a user does, through an order's details and a row's apply
 * button, then fills in and submits the return form. open builds the details screen, waits for its
 * item list, taps the chosen row and builds the refund screen from exactly the intent that tap
 * started, so the extras are the ones the details screen sends. chooseDistrict works the area
 * sheet, and bills counts rows of the stub backend's returns table. One test follows a valid
 * application through to its bill and the returns list; the other walks every check in order and
 * shows that nothing reaches the server.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.entity.RefundDetails;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying for the return of one item of a received order, opened from the order's details. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForRefundActivityTest {

    /**
     * Read only under its own lock, in bills and in the bill lookup.
     */
    private final StubBackend backend = StubApp.backend();
    private ApplyForRefundActivity screen;

    /** Logged in, the order's details open, row's apply button tapped: the application screen it starts. */
    private void open(String member, String pwd, String orderCode, int row) throws InterruptedException {
        StubApp.loggedIn(member, pwd);
        Orders.userType(member);
        ActivityOrderDetails details = Robolectric.buildActivity(ActivityOrderDetails.class,
                new Intent().putExtra("orderCode", orderCode).putExtra("from", "normal")).setup().get();
        ListView items = details.findViewById(R.id.indent_listView);
        // getAdapter() is null until the items load, hence both conditions; the count must exceed
        // row for getView(row) to be in range.
        assertTrue(Ui.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() > row, 10000));
        items.getAdapter().getView(row, null, items).findViewById(R.id.btn_success_order_apply_deal).performClick();
        Intent apply = shadowOf(details).getNextStartedActivity();
        screen = Robolectric.buildActivity(ApplyForRefundActivity.class, apply).setup().get();
        // the districts of getCityArea fill the area picker
        Ui.idleUntilSet(screen, "myAreas");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((EditText) screen.findViewById(id)).setText(s);
    }

    private String submit() {
        screen.findViewById(R.id.btn_apply_refund_submit).performClick();
        // The toast is read right after the click with no idling, so each check's message must
        // come from the click itself.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The area sheet opens on the site's city with its districts; a district closes it. */
    private void chooseDistrict(int i) {
        screen.findViewById(R.id.tv_apply_refund_receive_area).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> crumbs = sheet.findViewById(R.id.choose_area_gridView);
        AdapterView<?> areas = sheet.findViewById(R.id.choose_area_listView);
        assertEquals("东湖市", crumbs.getAdapter().getItem(1));
        assertEquals(3, areas.getAdapter().getCount());
        Ui.tapRow(areas, i);
        assertFalse(sheet.isShowing());
    }

    private int bills() {
        synchronized (backend) {
            return backend.rows("returns").size();
        }
    }

    @Test
    public void oneItemIsAppliedForAtTheSteppedCountAndItsBillLeadsTheReturnsList() throws Exception {
        open(StubApp.COMPANY, StubApp.COMPANY_PWD, "SO2005", 0);
        assertEquals("周一帆", text(R.id.tv_apply_refund_receive_name));
        assertEquals("13800000002", text(R.id.tv_apply_refund_receive_phone));
        // SO2005's first row allows up to 3, and two steps up plus one down settle the count at 2.
        assertEquals("最多可退3件商品", text(R.id.tv_apply_refund_MaxNum));
        assertTrue(Ui.visibleTexts(screen.findViewById(R.id.apply_refund_listView)).contains("不锈钢菜刀"));
        screen.findViewById(R.id.rel_apply_refund_add).performClick();
        screen.findViewById(R.id.rel_apply_refund_add).performClick();
        screen.findViewById(R.id.rel_apply_refund_sub).performClick();
        assertEquals("2", text(R.id.apply_refund_num));

        chooseDistrict(1);
        // The area text is city plus district; the bill's receiverAddress appends the typed street
        // to it, giving 东湖市青石区工业大道8号仓库.
        assertEquals("东湖市青石区", text(R.id.tv_apply_refund_receive_area));
        type(R.id.tv_apply_refund_receive_address, "工业大道8号仓库");
        type(R.id.apply_refund_receive_reason, "刀柄松动");
        screen.findViewById(R.id.btn_apply_refund_submit).performClick();
        assertTrue(Ui.idleUntil(() -> "退货申请提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        JsonObject bill;
        synchronized (backend) {
            JsonArray rows = backend.rows("returns");
            // The new bill is taken as the last row of returns.
            bill = rows.get(rows.size() - 1).getAsJsonObject();
        }
        assertEquals(1091, bill.get("skuId").getAsInt());
        assertEquals(2, bill.get("skuCount").getAsInt());
        assertEquals("东湖市青石区工业大道8号仓库", bill.get("receiverAddress").getAsString());
        // No return way is touched here, so merchantPick is what this flow sends.
        assertEquals("merchantPick", bill.get("skuBackWay").getAsString());
        assertEquals("刀柄松动", bill.get("returnReason").getAsString());

        ActivityTh th = Robolectric.buildActivity(ActivityTh.class).setup().get();
        ListView list = th.findViewById(R.id.dfk_listView);
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // ActivityTh lists exactly this one return for the company member, and its row shows the
        // item, the count x2, an amount and the applied state.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bill.get("returnBillCode").getAsString(), ((RefundDetails) list.getAdapter().getItem(0)).getReturnBillCode());
        assertTrue(Ui.visibleTexts(list.getAdapter().getView(0, null, list)).containsAll(
                Arrays.asList("不锈钢菜刀", "x2", "￥198.00", "退货已申请")));
    }

    @Test
    public void theChecksComeInOrderAndNothingIsSentUntilAllPass() throws Exception {
        // Row 1 of PERSON's SO1005 is the returnable sku 1062. Each step supplies the field the
        // last message named and expects the next message: name, empty phone, phone format, area,
        // address, reason, empty count, then a count beyond the maximum.
        open(StubApp.PERSON, StubApp.PERSON_PWD, "SO1005", 1);
        int before = bills();
        type(R.id.tv_apply_refund_receive_name, "");
        assertEquals("联系人不能为空！", submit());
        type(R.id.tv_apply_refund_receive_name, "林小禾");
        type(R.id.tv_apply_refund_receive_phone, "");
        assertEquals("手机号不能为空！", submit());
        type(R.id.tv_apply_refund_receive_phone, "12800000001");
        // 12800000001 fails the number check, while 19900000001 passes it.
        assertEquals("请填写正确的手机号码！", submit());
        type(R.id.tv_apply_refund_receive_phone, "19900000001");
        assertEquals("请选择地区！", submit());
        chooseDistrict(0);
        assertEquals("请填写地址！", submit());
        type(R.id.tv_apply_refund_receive_address, "春江路66号3栋502");
        assertEquals("请填写退货原因！", submit());
        type(R.id.apply_refund_receive_reason, "灯光闪烁");
        type(R.id.apply_refund_num, "");
        assertEquals("请选择退货的数量！", submit());
        type(R.id.apply_refund_num, "2");
        // A count of 2 is already out of range for this item.
        assertEquals("退货的数量已超出范围，请重新确认！", submit());
        // A condition that never holds makes this a plain 300 idle, giving any stray request time
        // to land before the bill count is compared.
        Ui.idleUntil(() -> false, 300);
        assertEquals(before, bills());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
