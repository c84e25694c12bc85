/*
 * Tests the address editor the way the app reaches it. The address list is opened first; a tap
 * there starts the editor for a result, and the test builds that editor from the recorded intent.
 * After a save, the editor's result code and intent are handed back to the list, which reloads
 * from the backend. The test then checks both the list rows and the stored address row, reading
 * the backend only while holding its lock. Creating uses request code 100 and editing uses 200.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address editor, opened from the address list as the app does. */
@RunWith(RobolectricTestRunner.class)
public class NewAdressActivityTest {

    /**
     * The one backend both the app and the assertions use; blocks below synchronize on it before
     * reading rows.
     */
    private final StubBackend b = StubApp.backend();
    private AdressmanageActivity manage;
    private ListView list;
    private NewAdressActivity edit;

    @Before
    public void setUp() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        manage = Robolectric.buildActivity(AdressmanageActivity.class).setup().get();
        list = manage.findViewById(R.id.address_listView);
        // The member is seeded with two addresses; waiting for two rows makes sure the list has
        // loaded before any tap.
        assertTrue(Ui.idleUntil(() -> list.getChildCount() == 2, 10000));
    }

    private ShadowActivity.IntentForResult openEditor(int requestCode) throws Exception {
        // Takes the intent the list just started for a result. If none was started this is null
        // and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(NewAdressActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Building from the recorded intent hands the editor exactly the extras the list sent.
        edit = Robolectric.buildActivity(NewAdressActivity.class, started.intent).setup().get();
        // the districts of the site's city (base/getCityArea) have arrived
        Ui.idleUntilSet(edit, "cityGovareaName");
        // Returned so the caller can pass the original intent back along with the result.
        return started;
    }

    private void type(int id, String s) {
        ((EditText) edit.findViewById(id)).setText(s);
    }

    private void saveToasts(String toast) {
        // The toast is read right after the click, with no idling, so this helper only suits
        // checks that toast before anything is sent.
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Saves, waits for the editor to close with its result and hands that result to the list, which reloads. */
    private void saveAndReturn(ShadowActivity.IntentForResult started, int resultCode) throws Exception {
        edit.findViewById(R.id.btn_save).performClick();
        // The editor finishes only after the save goes through, so the test waits up to 10000 ms
        // for it.
        assertTrue(Ui.idleUntil(edit::isFinishing, 10000));
        assertEquals(resultCode, shadowOf(edit).getResultCode());
        // Delivers the result to the list as the system would on return; this is what makes the
        // list reload.
        shadowOf(manage).receiveResult(started.intent, resultCode, shadowOf(edit).getResultIntent());
    }

    @Test
    public void aNewAddressIsCheckedFieldByFieldThenSaved() throws Exception {
        manage.findViewById(R.id.btn_newAddress).performClick();
        // The new-address button starts the editor with request code 100.
        ShadowActivity.IntentForResult started = openEditor(100);
        assertEquals("新增收货地址", ((TextView) edit.findViewById(R.id.new_address_title)).getText().toString());

        // An empty save fails on the name first. A 1-character name and then a 16-character name
        // show the name is bounded to 2 to 15 characters.
        saveToasts("收货人姓名至少2个字符！");
        type(R.id.new_address_peopleName, "王");
        saveToasts("收货人姓名至少2个字符！");
        type(R.id.new_address_peopleName, "王一二三四五六七八九十一二三四五");
        saveToasts("收货人姓名至多15个字符！");
        type(R.id.new_address_peopleName, "王小川");
        saveToasts("请填写联系电话");
        type(R.id.new_address_phoneNum, "12812345678");
        // 12812345678 has 11 digits yet is refused while 19912345678 is accepted, so the phone
        // check looks at the digits, not only the length.
        saveToasts("请填写一个正确的手机号码");
        type(R.id.new_address_phoneNum, "19912345678");
        saveToasts("请选择地区！");

        // the area picker: the city's districts, the second one picked
        edit.findViewById(R.id.new_address_choose).performClick();
        // The area picker is the most recently shown dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView areas = sheet.findViewById(R.id.choose_area_listView);
        // The city's three districts are listed; clicking position 1 picks the second and fills
        // the area label with city plus district.
        assertEquals(3, areas.getAdapter().getCount());
        areas.performItemClick(areas.getAdapter().getView(1, null, areas), 1, 0);
        assertEquals("东湖市青石区", ((TextView) edit.findViewById(R.id.new_address_choose_value)).getText().toString());
        // A pick also dismisses the sheet.
        assertTrue(!sheet.isShowing());

        saveToasts("请填写详细地址！");
        type(R.id.new_address_detail, "石桥路");
        // The 3-character street is under the 5-character minimum for the detail address.
        saveToasts("详细地址至少5个字符！");
        type(R.id.new_address_detail, "石桥路9号2楼");
        type(R.id.new_address_mark, "HT-7");
        // The result code expected back equals the request code of the new-address path.
        saveAndReturn(started, 100);
        // The list grows from 2 to 3 rows once its reload, triggered by the result, lands.
        assertTrue(Ui.idleUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        synchronized (b) {
            // The new row is found by the name typed. It must belong to the logged-in member and
            // carry the picked area id 910102 with its name, the detail address and the mark.
            JsonObject a = b.find("addresses", "receiverName", "王小川");
            assertEquals(StubApp.PERSON, a.get("memberId").getAsString());
            assertEquals("19912345678", a.get("receiverPhone").getAsString());
            assertEquals(910102, a.get("receiverGovAreaID").getAsLong());
            assertEquals("东湖市青石区", a.get("receiverGovAreaName").getAsString());
            assertEquals("石桥路9号2楼", a.get("receiverAddress").getAsString());
            assertEquals("HT-7", a.get("contractNum").getAsString());
        }
    }

    @Test
    public void editingKeepsTheAddressAreaWhenNoneIsPicked() throws Exception {
        // The edit button of the first row starts the editor with code 200, type "edit" and the
        // address as JSON; the area label is prefilled from that address.
        list.getChildAt(0).findViewById(R.id.item_edit).performClick();
        ShadowActivity.IntentForResult started = openEditor(200);
        assertEquals("edit", started.intent.getStringExtra("type"));
        assertEquals(1, new JSONObject(started.intent.getStringExtra("address")).getInt("receiverID"));
        assertEquals("东湖市湖滨区", ((TextView) edit.findViewById(R.id.new_address_choose_value)).getText().toString());

        // Only the name changes; no area is picked before saving.
        type(R.id.new_address_peopleName, "林禾");
        saveAndReturn(started, 200);
        // Waits for the reloaded first row to show the new name.
        assertTrue(Ui.idleUntil(() -> "林禾".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.item_consigneeName)).getText().toString()), 10000));
        synchronized (b) {
            JsonObject a = b.find("addresses", "receiverID", 1);
            assertEquals("林禾", a.get("receiverName").getAsString());
            // The stored area id 910101 and detail address are unchanged, so a save with no pick
            // keeps the address's existing area.
            assertEquals(910101, a.get("receiverGovAreaID").getAsLong());
            assertEquals("春江路66号3栋502", a.get("receiverAddress").getAsString());
        }
    }
}
