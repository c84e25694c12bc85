/*
 * Drives AdressmanageActivity for the PERSON member against the stub backend's addresses table: an
 * empty list toasts, set-default and delete each go through a confirm dialog before reaching the
 * server, and deleting the last address empties the list. Tests read or edit the table directly
 * under the backend's lock before or after the screen runs, then wait on the list's child count
 * because rows load asynchronously.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdressmanageActivityTest {

    /**
     * The shared stub backend; every direct read or edit of its tables here is wrapped in
     * synchronized (b).
     */
    private final StubBackend b = StubApp.backend();

    @Before
    public void setUp() {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
    }

    @Test
    public void noAddressToasts() throws Exception {
        synchronized (b) {
            // The member's rows are gathered by a filtered query and each is then removed from the
            // full table, so the screen starts with no address.
            for (JsonObject a : b.rows("addresses", "memberId", StubApp.PERSON)) {
                b.rows("addresses").remove(a);
            }
        }
        Robolectric.buildActivity(AdressmanageActivity.class).setup();
        assertTrue(Ui.idleUntil(() -> "您还未添加地址！".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void deleteAndSetDefaultAskThenReachTheServer() throws Exception {
        AdressmanageActivity a = Robolectric.buildActivity(AdressmanageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.address_listView);
        // The seeded member has two addresses; row 0 is receiverID 1 and row 1 is receiverID 2, as
        // the later backend checks show.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 2, 10000));
        assertEquals("东湖市远山县山前村12号",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_addressDetails)).getText().toString());

        // Set-default and delete use different dialogs: this one has tv_alert_receive_content and
        // alert_receive_qd, while delete has tv_alert_content and alert_qd.
        list.getChildAt(1).findViewById(R.id.item_set_default).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否设为默认地址？", ((TextView) d.findViewById(R.id.tv_alert_receive_content)).getText().toString());
        d.findViewById(R.id.alert_receive_qd).performClick();
        // the reloaded list ticks row 1
        assertTrue(Ui.idleUntil(() -> shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.item_set_default_img))
                .getDrawable()).getCreatedFromResId() == R.drawable.checkbox, 10000));
        synchronized (b) {
            // The tick alone is UI; this checks that the server row receiverID 2 got isDefault Y.
            assertEquals("Y", b.find("addresses", "receiverID", 2).get("isDefault").getAsString());
        }

        list.getChildAt(0).findViewById(R.id.item_delete).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除地址？", ((TextView) d.findViewById(R.id.tv_alert_content)).getText().toString());
        d.findViewById(R.id.alert_qd).performClick();
        // After receiverID 1 is deleted, the reloaded list has one row, 林大禾's, and the backend row
        // is gone.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 1, 10000));
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals("林大禾", ((TextView) list.getChildAt(0).findViewById(R.id.item_consigneeName)).getText().toString());
        synchronized (b) {
            assertEquals(null, b.find("addresses", "receiverID", 1));
        }
    }

    @Test
    public void deletingTheLastAddressEmptiesTheList() throws Exception {
        synchronized (b) {
            // Leaves only receiverID 1, so the single delete below removes the last address.
            b.rows("addresses").remove(b.find("addresses", "receiverID", 2));
        }
        AdressmanageActivity a = Robolectric.buildActivity(AdressmanageActivity.class).setup().get();
        ListView list = a.findViewById(R.id.address_listView);
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_qd).performClick();
        assertTrue(Ui.idleUntil(() -> "您还未添加地址！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Adapter count is checked rather than child count, so the emptied list is shown to hold 0
        // items.
        assertEquals(0, list.getAdapter().getCount());
    }
}
