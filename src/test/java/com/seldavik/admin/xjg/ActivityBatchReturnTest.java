/*
 * Walks a company user from the details of received order SO2005 to the batch return screen and
 * then to the refund form. It checks that nothing proceeds with no item ticked and that select-all
 * toggles every row. It also checks that each row's count stays between 1 and the bought count,
 * both through the stepper and the count dialog. Finally it checks that the chosen items and
 * counts reach the form, and that submitting stores one return record per item in the stub
 * backend.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.entity.OrderDetails;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Orders;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing several items of a received order and their counts, then applying for them together. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBatchReturnTest {

    private final StubBackend backend = StubApp.backend();
    private ActivityBatchReturn screen;
    private ListView list;

    /**
     * Builds a fresh row view from the adapter on each call, so it shows the adapter's current
     * state rather than an on-screen child.
     */
    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String count(int i) {
        return ((TextView) row(i).findViewById(R.id.batch_return_num)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was created from, to tell the tick pictures
     * apart.
     */
    private int picture(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Null means the click started no activity.
     */
    private Intent next() {
        screen.findViewById(R.id.btn_batch_return_next).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tickedItemsGoAtTheirChosenCountsAndAreAppliedForTogether() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Orders.userType(StubApp.COMPANY);
        ActivityOrderDetails details = Robolectric.buildActivity(ActivityOrderDetails.class,
                new Intent().putExtra("orderCode", "SO2005").putExtra("from", "normal")).setup().get();
        // Waits for the return button to become visible, which happens after the details load.
        assertTrue(Ui.idleUntil(() -> details.findViewById(R.id.btn_indent_th).getVisibility() == View.VISIBLE, 10000));
        details.findViewById(R.id.btn_indent_th).performClick();
        // The intent the return button started opens the batch return screen with the order's
        // data.
        screen = Robolectric.buildActivity(ActivityBatchReturn.class, shadowOf(details).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.batch_return_listView);
        assertEquals(2, list.getAdapter().getCount());

        // With nothing ticked, the next button starts nothing and asks for an item.
        assertNull(next());
        assertEquals("请选择要退货的商品！", ShadowToast.getTextOfLatestToast());
        // The first tap of select-all ticks every row, and the second clears them again.
        screen.findViewById(R.id.rel_batch_return_selectAll).performClick();
        assertEquals(R.drawable.checkbox, picture(row(1), R.id.item_batch_return_select_img));
        screen.findViewById(R.id.rel_batch_return_selectAll).performClick();
        assertEquals(R.drawable.checkno, picture(row(0), R.id.item_batch_return_select_img));
        assertNull(next());

        // 不锈钢菜刀, 3 bought: the stepper stays within 1..3
        row(0).findViewById(R.id.batch_return_sub).performClick();
        // Subtracting at the lower bound of 1 leaves the count at 1.
        assertEquals("1", count(0));
        for (int i = 0; i < 3; i++) {
            row(0).findViewById(R.id.batch_return_add).performClick();
        }
        assertEquals("3", count(0));
        row(0).findViewById(R.id.batch_return_sub).performClick();
        assertEquals("2", count(0));
        // 陶瓷刀具三件套, 2 bought: the count dialog caps a typed 5 at 2
        row(1).findViewById(R.id.batch_return_num).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.en_modify_num)).setText("5");
        d.findViewById(R.id.btn_modify_qd).performClick();
        assertEquals("最多可退2件", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count(1));

        // One of two rows ticked leaves the select-all picture at button_qx; both ticked switch it
        // to button_selected.
        row(0).findViewById(R.id.item_batch_return_select).performClick();
        assertEquals(R.drawable.button_qx, picture(screen.getWindow().getDecorView(), R.id.batch_return_selectAll_img));
        row(1).findViewById(R.id.item_batch_return_select).performClick();
        assertEquals(R.drawable.button_selected, picture(screen.getWindow().getDecorView(), R.id.batch_return_selectAll_img));
        Intent apply = next();
        assertEquals(ApplyForRefundActivity.class.getName(), apply.getComponent().getClassName());
        // N marks a batch application. The sku list keeps row order, each item with its chosen
        // count of 2.
        assertEquals("N", apply.getStringExtra("isSingle"));
        assertEquals("SO2005", apply.getStringExtra("orderCode"));
        List<OrderDetails.MOrderSku> chosen = (List<OrderDetails.MOrderSku>) apply.getSerializableExtra("orderSku");
        assertEquals(1091L, chosen.get(0).getSkuId());
        assertEquals(2, chosen.get(0).getBuyCount());
        assertEquals(1101L, chosen.get(1).getSkuId());
        assertEquals(2, chosen.get(1).getBuyCount());
        // The row still offers its full bought count of 3 after the choice.
        assertEquals("最多可退3件商品", ((TextView) row(0).findViewById(R.id.batch_return_MaxNum)).getText().toString());

        ApplyForRefundActivity form = Robolectric.buildActivity(ApplyForRefundActivity.class, apply).setup().get();
        // The batch form hides the single product panel.
        assertEquals(View.GONE, form.findViewById(R.id.apply_refund_single_product).getVisibility());
        // the districts of getCityArea fill the area picker
        Ui.idleUntilSet(form, "myAreas");
        form.findViewById(R.id.tv_apply_refund_receive_area).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.choose_area_listView);
        // Tapping the second district picks the return area.
        Ui.tapRow(areas, 1);
        ((EditText) form.findViewById(R.id.tv_apply_refund_receive_address)).setText("工业大道8号仓库");
        ((EditText) form.findViewById(R.id.apply_refund_receive_reason)).setText("工程取消");
        form.findViewById(R.id.btn_apply_refund_submit).performClick();
        assertTrue(Ui.idleUntil(() -> "退货申请提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Two return records for SO2005, one per item and each for 2 pieces, show that both items
        // were applied for together.
        synchronized (backend) {
            List<JsonObject> bills = backend.rows("returns", "orderCode", "SO2005");
            assertEquals(2, bills.size());
            assertEquals(2, bills.get(0).get("skuCount").getAsInt());
            assertEquals(2, bills.get(1).get("skuCount").getAsInt());
        }
    }
}
