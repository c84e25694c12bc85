/*
 * Drives PhotoGraphActivity as the logged-in StubApp.PERSON on the Device setup: it adds photos
 * through the add dialog's gallery and camera entries, picks an area in the sheet, fills the
 * receiver fields and submits to the StubBackend. setUp builds a new screen for each test and
 * waits until its myAreas field is set, because the area sheet can't be used before that. The
 * helpers build on each other: choose opens the add dialog and returns the for-result intent,
 * fromGallery and fromCamera answer it through Device, viewPhoto reads back which file a grid cell
 * holds, and chooseArea walks the sheet to a district.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.Device;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PhotoGraphActivity: photos from the gallery and the camera, the area picker, the checks and the submit. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGraphActivityTest {
    /**
     * Backend object shared with the screen; every read of its JSON state here holds its lock.
     */
    private StubBackend backend;
    /**
     * The controller is kept so a test can close the screen and check that its queue ends.
     */
    private ActivityController<PhotoGraphActivity> screen;
    private PhotoGraphActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = StubApp.backend();
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Device.install();
        // Login and Device.install come before the screen is built, so it starts with a session
        // and the device setup in place.
        screen = Robolectric.buildActivity(PhotoGraphActivity.class).setup();
        activity = screen.get();
        // the districts of getCityArea fill the area picker
        Ui.idleUntilSet(activity, "myAreas");
    }

    /**
     * Taps add and then the given dialog entry; the dialog must close on that tap. The intent the
     * screen started for a result is returned for Device to answer.
     */
    private ShadowActivity.IntentForResult choose(int source) {
        activity.findViewById(R.id.photo_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(source).performClick();
        assertFalse(d.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The user picks the file in the gallery. */
    private File fromGallery(int rgb) throws Exception {
        // Gallery requests use ACTION_PICK and request code 1.
        ShadowActivity.IntentForResult pick = choose(R.id.tv_select_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        return Device.pick(activity, pick, rgb);
    }

    /** The camera writes the photo to the file it was asked for and answers with no data (as AOSP's camera does). */
    private File fromCamera(int rgb) throws Exception {
        // Camera requests use ACTION_IMAGE_CAPTURE and request code 2, and the file Device.shoot
        // returns is the one the screen later shows for that photo.
        ShadowActivity.IntentForResult shot = choose(R.id.tv_select_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(2, shot.requestCode);
        return Device.shoot(activity, shot, rgb);
    }

    /**
     * Tapping a grid cell starts an ACTION_VIEW intent whose data is that cell's photo file, so
     * the tests can check which file sits at each position.
     */
    private Uri viewPhoto(int position) {
        AdapterView<?> grid = activity.findViewById(R.id.gv_photo);
        Ui.tapRow(grid, position);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getData();
    }

    private void fill(String name, String phone, String address, String remark) {
        ((EditText) activity.findViewById(R.id.photo_name)).setText(name);
        ((EditText) activity.findViewById(R.id.photo_phonenum)).setText(phone);
        ((EditText) activity.findViewById(R.id.photo_detail_address)).setText(address);
        ((EditText) activity.findViewById(R.id.photo_beizhu)).setText(remark);
    }

    /** The area sheet: back to "请选择", the city, then the district. */
    private void chooseArea(int district) {
        // The sheet opens with the city as the second breadcrumb. Tapping the first crumb goes
        // back to the top, where the single city is listed, and tapping it lists its three
        // districts; choosing one must close the sheet.
        activity.findViewById(R.id.photo_address).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdapterView<?> crumbs = sheet.findViewById(R.id.choose_area_gridView);
        AdapterView<?> areas = sheet.findViewById(R.id.choose_area_listView);
        assertEquals("东湖市", crumbs.getAdapter().getItem(1));
        Ui.tapRow(crumbs, 0);
        assertEquals(1, areas.getAdapter().getCount());
        Ui.tapRow(areas, 0);
        assertEquals(3, areas.getAdapter().getCount());
        Ui.tapRow(areas, district);
        assertFalse(sheet.isShowing());
    }

    private int applies() {
        // Counts applies rows while holding the backend lock.
        synchronized (backend) {
            return backend.rows("applies").size();
        }
    }

    @Test
    public void submitWithPhotosReachesTheServer() throws Exception {
        // Three photos from mixed sources fill the grid in the order added, and a fourth add is
        // refused with a toast.
        File first = fromGallery(0xd04020);
        File shot = fromCamera(0x20a040);
        fromGallery(0x2040d0);
        assertEquals(3, ((AdapterView<?>) activity.findViewById(R.id.gv_photo)).getAdapter().getCount());
        activity.findViewById(R.id.photo_add).performClick();
        assertEquals("最多上传3张照片！", ShadowToast.getTextOfLatestToast());
        // Position 1 holds the camera's file and position 0 the first gallery file, showing that
        // each cell maps to its own file.
        assertEquals(Uri.fromFile(shot), viewPhoto(1));
        assertEquals(Uri.fromFile(first), viewPhoto(0));

        // District index 1 shows in the address field as city plus district and is sent as
        // receiverGovAreaID 910102.
        chooseArea(1);
        assertEquals("东湖市青石区", ((TextView) activity.findViewById(R.id.photo_address)).getText().toString());
        fill("王小明", "13912345678", "石桥路8号2单元301", "照片中的水槽和龙头");
        // Commit disables its button and shows a progress dialog while the upload runs; on success
        // the screen opens MainActivity with selectPager 2.
        activity.findViewById(R.id.photo_commit).performClick();
        assertFalse(activity.findViewById(R.id.photo_commit).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.idleUntil(() -> "提交拍照订单成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("selectPager", 0));

        JsonObject a;
        // The last applies row is deep-copied under the lock, so the asserts below read a private
        // copy while the backend may still be serving.
        synchronized (backend) {
            JsonArray rows = backend.rows("applies");
            a = rows.get(rows.size() - 1).getAsJsonObject().deepCopy();
        }
        assertEquals("1", a.get("cityID").getAsString());
        assertEquals("王小明", a.get("receiverName").getAsString());
        assertEquals("13912345678", a.get("receiverPhone").getAsString());
        assertEquals("910102", a.get("receiverGovAreaID").getAsString());
        assertEquals("石桥路8号2单元301", a.get("receiverAddress").getAsString());
        assertEquals("照片中的水槽和龙头", a.get("description").getAsString());
        JsonArray pics = a.getAsJsonArray("picApplyPicList");
        assertEquals(3, pics.size());
        for (int i = 0; i < 3; i++) {
            // served back under the site as the PNG the app sent
            URLConnection c = new URL(backend.siteUrl() + pics.get(i).getAsJsonObject().get("picUrl").getAsString()).openConnection();
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                byte[] head = new byte[4];
                assertEquals(4, in.read(head));
                assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
            }
        }
    }

    @Test
    public void eachPhotoKeepsItsFileWhateverTheCameraOrGalleryAnswers() throws Exception {
        // a camera that answers with an empty intent, then one that answers with a thumbnail
        File empty = Device.shoot(activity, choose(R.id.tv_select_camera), 0x20a040, new Intent());
        File thumb = Device.shoot(activity, choose(R.id.tv_select_camera), 0x2040d0,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // a gallery picture with no file on the device is not taken
        Device.pickWithoutFile(activity, choose(R.id.tv_select_gallery));
        assertEquals("无法读取该图片！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((AdapterView<?>) activity.findViewById(R.id.gv_photo)).getAdapter().getCount());
        assertEquals(Uri.fromFile(empty), viewPhoto(0));
        assertEquals(Uri.fromFile(thumb), viewPhoto(1));

        // District 0, a 19x phone and an empty remark are all accepted.
        chooseArea(0);
        fill("王小明", "19912345678", "石桥路8号", "");
        activity.findViewById(R.id.photo_commit).performClick();
        assertTrue(Ui.idleUntil(() -> "提交拍照订单成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        synchronized (backend) {
            JsonArray rows = backend.rows("applies");
            // Both kept photos reach the server.
            assertEquals(2, rows.get(rows.size() - 1).getAsJsonObject().getAsJsonArray("picApplyPicList").size());
        }
        // Closing the screen afterwards must end its request queue.
        assertTrue(Ui.closeEndsItsQueue(screen));
    }

    @Test
    public void checksRefuseAnIncompleteForm() throws Exception {
        // The checks run in this order: at least one photo, receiver name length, phone format, an
        // area chosen, address length and remark length.
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("至少上传一张图片！", ShadowToast.getTextOfLatestToast());
        fromGallery(0xd04020);
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("收货人姓名至少2个字符！", ShadowToast.getTextOfLatestToast());
        fill("王小明", "12912345678", "石桥路8号", "");
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("请填写一个正确的手机号码！", ShadowToast.getTextOfLatestToast());
        fill("王小明", "13912345678", "石桥路8号", "");
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("请选择收货地区！", ShadowToast.getTextOfLatestToast());
        chooseArea(0);
        // 石桥路 has 3 characters and is refused, while the 5 of 石桥路8号 pass; a remark of 201
        // characters is refused.
        fill("王小明", "13912345678", "石桥路", "");
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("详细地址至少5个字符！", ShadowToast.getTextOfLatestToast());
        fill("王小明", "13912345678", "石桥路8号", new String(new char[201]).replace('\0', '字'));
        activity.findViewById(R.id.photo_commit).performClick();
        assertEquals("备注说明不能超过200字符！", ShadowToast.getTextOfLatestToast());
        // A form refused by the local checks never disables the button.
        assertTrue(activity.findViewById(R.id.photo_commit).isEnabled());
        // The condition never holds, so this only lets pending work run up to the 300 limit. The
        // applies count must then still be 3, showing that no refused form added a row.
        Ui.idleUntil(() -> false, 300);
        assertEquals(3, applies());
    }

    @Test
    public void refusedSubmitToastsAndEnablesTheButtonAgain() throws Exception {
        fromGallery(0xd04020);
        chooseArea(0);
        fill("王小明", "13912345678", "石桥路8号", "");
        synchronized (backend) {
            // Clearing every token on the backend ends the session, so the server refuses a form
            // that passes every local check.
            backend.state().getAsJsonObject("tokens").entrySet().clear(); // the session has ended on the server
        }
        // Started activities are cleared so the final null check sees only what the failed submit
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.photo_commit).performClick();
        assertFalse(activity.findViewById(R.id.photo_commit).isEnabled());
        assertTrue(Ui.idleUntil(() -> "提交拍照订单失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failure toast the button is enabled again and no screen is opened.
        assertTrue(activity.findViewById(R.id.photo_commit).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
