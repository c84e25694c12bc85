/*
 * Robolectric tests of certification: QualificationsActivity for a person,
 * AptitudeverifyCompanyActivity for a company, and PrivilegeActivity, which leads to one of them
 * by userType. Forms are opened with the member's data and approveStatusCode as extras. The
 * backend's member row is set to match under the StubApp.backend() lock, and is read back after a
 * submit to check what was stored. Helpers set fields, read texts and press a button to get its
 * toast. ask and addPhoto walk the add-photo dialog and answer the camera or gallery intent
 * through Device, which those tests install first.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.testing.Device;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal and company certification, and the privileges page between them. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * Returns the stored member row itself. Tests change it to set what the screen will load, and
     * read it to see what a submit saved, always under the backend lock.
     */
    private static JsonObject member(String id) {
        return StubApp.backend().find("members", "memberId", id);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clears the toast record first, so the text returned can only come from this click.
     */
    private static String toastOf(Activity a, int button) {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aRefusedPersonResubmitsAndTheFormLocksInReview() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // One base intent. Each screen gets a copy plus its own approveStatusCode, so the two
        // builds never share extras.
        Intent accepted = new Intent().putExtra("memberId", StubApp.PERSON).putExtra("phoneNum", "13800000001");
        QualificationsActivity done = Robolectric.buildActivity(QualificationsActivity.class,
                new Intent(accepted).putExtra("approveStatusCode", "accept")).setup().get();
        // An accepted form is read-only: its fields are disabled and the resubmit button is gone.
        assertEquals("审核通过", text(done, R.id.tv_state));
        assertFalse(done.findViewById(R.id.et_username).isEnabled());
        assertEquals(View.GONE, done.findViewById(R.id.btn_recherstate).getVisibility());

        synchronized (StubApp.backend()) {
            // The stored status is set to refuse as well, matching the extra the form is opened
            // with.
            member(StubApp.PERSON).addProperty("approveStatusCode", "refuse");
        }
        QualificationsActivity a = Robolectric.buildActivity(QualificationsActivity.class,
                new Intent(accepted).putExtra("approveStatusCode", "refuse")).setup().get();
        assertEquals("审核不通过", text(a, R.id.tv_state));
        assertEquals("重新提交审核", text(a, R.id.btn_recherstate));
        set(a, R.id.et_username, "");
        // Each step below leaves exactly one field wrong, so each toast names that field's check.
        // The name needs at least two characters. A number starting 12 is refused, and the one
        // starting 199 is accepted.
        assertEquals("请填写用户姓名", toastOf(a, R.id.btn_recherstate));
        set(a, R.id.et_username, "林");
        assertEquals("用户名最少两个字", toastOf(a, R.id.btn_recherstate));
        set(a, R.id.et_username, "林小禾");
        set(a, R.id.et_userphone, "");
        assertEquals("请填写手机号码", toastOf(a, R.id.btn_recherstate));
        set(a, R.id.et_userphone, "12800000001");
        assertEquals("请填写正确的手机号码", toastOf(a, R.id.btn_recherstate));

        set(a, R.id.et_userphone, "19900000009");
        a.findViewById(R.id.btn_recherstate).performClick();
        // A good submit puts the form in review, with the same lock as the accepted state, and
        // stores the new name and phone.
        assertTrue(Ui.idleUntil(() -> "审核中".equals(text(a, R.id.tv_state)), 10000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.et_userphone).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.btn_recherstate).getVisibility());
        synchronized (StubApp.backend()) {
            assertEquals("林小禾", member(StubApp.PERSON).get("name").getAsString());
            assertEquals("19900000009", member(StubApp.PERSON).get("phoneno").getAsString());
        }
    }

    @Test
    public void thePrivilegesPageLeadsToTheFormOfTheUserType() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        PrivilegeActivity a = Robolectric.buildActivity(PrivilegeActivity.class,
                new Intent().putExtra("userType", "1")).setup().get();
        assertTrue(Ui.webPage(a.findViewById(R.id.wb_gmxz)).contains("认证特权"));
        a.findViewById(R.id.rl_gmxz).performClick();
        assertEquals(AptitudeverifyCompanyActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        PrivilegeActivity p = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
        p.findViewById(R.id.rl_gmxz).performClick();
        assertEquals(QualificationsActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    // Taps the add-photo cell and the source in its dialog; returns the started intent.
    private static ShadowActivity.IntentForResult ask(AptitudeverifyCompanyActivity a, int source) {
        a.findViewById(R.id.photo_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(source).performClick();
        // Returns the intent together with its request code, so it can be answered as a result.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    // Asks as above and answers the started intent as the device does.
    private static void addPhoto(AptitudeverifyCompanyActivity a, int source) throws Exception {
        ShadowActivity.IntentForResult asked = ask(a, source);
        // The camera option must start an image-capture intent and the gallery option a pick
        // intent. Each is then answered through Device.shoot or Device.pick.
        if (source == R.id.tv_select_camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            Device.shoot(a, asked, 0x336699);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            Device.pick(a, asked, 0x993366);
        }
    }

    @Test
    public void aRefusedCompanyResubmitsWithPhotos() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Device.install();
        synchronized (StubApp.backend()) {
            member(StubApp.COMPANY).addProperty("approveStatusCode", "refuse");
        }
        Intent i = new Intent().putExtra("enterpriseName", "青石装饰工程有限公司").putExtra("contacterName", "周一帆")
                .putExtra("contacterPhone", "13800000002").putExtra("companyAddress", "东湖市湖滨区望江路18号")
                .putExtra("userType", "1").putExtra("approveStatusCode", "refuse");
        AptitudeverifyCompanyActivity a = Robolectric.buildActivity(AptitudeverifyCompanyActivity.class, i).setup().get();
        assertEquals("审核不通过", text(a, R.id.tv_companyshzt));
        assertEquals("重新提交审核", text(a, R.id.btn_camSubmit));
        // The extras prefill the form, as the contact name shows.
        assertEquals("周一帆", text(a, R.id.et_linkman));

        // With the prefilled fields but no photo, the submit is refused.
        assertEquals("请至少上传一张资质照片", toastOf(a, R.id.btn_camSubmit));
        addPhoto(a, R.id.tv_select_camera);
        addPhoto(a, R.id.tv_select_gallery);
        addPhoto(a, R.id.tv_select_camera);
        assertEquals(3, a.campostImageAdapter.getCount());
        // Three photos is the limit; after that, the add cell only shows a toast.
        assertEquals("最多上传3张照片", toastOf(a, R.id.photo_add));

        set(a, R.id.et_companyAdress, "");
        // Each new break below is added while the earlier ones stay broken. So each toast proves
        // its field is checked before all the broken ones. The order is company name, contact
        // empty, contact length, phone, address.
        assertEquals("请填写公司详细地址", toastOf(a, R.id.btn_camSubmit));
        set(a, R.id.et_userPhone, "1380000000");
        assertEquals("请填写正确的手机号码", toastOf(a, R.id.btn_camSubmit));
        set(a, R.id.et_linkman, "周");
        assertEquals("最少两位用户名", toastOf(a, R.id.btn_camSubmit));
        set(a, R.id.et_linkman, "");
        assertEquals("请填写用户名", toastOf(a, R.id.btn_camSubmit));
        set(a, R.id.et_campanyName, "");
        assertEquals("请填写公司名称", toastOf(a, R.id.btn_camSubmit));

        set(a, R.id.et_campanyName, "青石装饰工程有限公司");
        set(a, R.id.et_linkman, "周二帆");
        set(a, R.id.et_userPhone, "13800000012");
        set(a, R.id.et_companyAdress, "东湖市青石区工业大道8号");
        a.findViewById(R.id.btn_camSubmit).performClick();
        // The submit shows an uploading progress dialog, which closes when the upload ends. The
        // success toast, MainActivity on page 3 and a locked form follow.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(Ui.visibleTexts(progress.getWindow().getDecorView()).contains("正在上传"));
        assertTrue(Ui.idleUntil(() -> !progress.isShowing(), 10000));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("selectPager", -1));
        assertFalse(a.findViewById(R.id.et_campanyName).isEnabled());
        synchronized (StubApp.backend()) {
            JsonObject m = member(StubApp.COMPANY);
            assertEquals("周二帆", m.get("contacterName").getAsString());
            assertEquals("东湖市青石区工业大道8号", m.get("companyAddress").getAsString());
            JsonArray papers = m.getAsJsonArray("memberPaper");
            // memberPaper gets one entry per uploaded photo: three here, with the last picture url
            // ending in .png.
            assertEquals(3, papers.size());
            assertTrue(papers.get(2).getAsJsonObject().get("paperPicUrl").getAsString().endsWith(".png"));
        }
    }

    // The file the viewer is asked to show for photo i.
    private static Uri viewed(AptitudeverifyCompanyActivity a, int i) {
        // Tapping a grid cell starts a viewer whose data is the photo's file Uri. Reading it also
        // takes that intent off the queue.
        Ui.tapRow((AdapterView<?>) a.findViewById(R.id.gv_comPhoto), i);
        return shadowOf(a).getNextStartedActivity().getData();
    }

    @Test
    public void aCompanyPhotoKeepsItsFileWhateverTheCameraOrGalleryAnswers() throws Exception {
        StubApp.loggedIn(StubApp.COMPANY, StubApp.COMPANY_PWD);
        Device.install();
        // The controller is kept because the screen's close is checked at the end.
        ActivityController<AptitudeverifyCompanyActivity> screen = Robolectric.buildActivity(AptitudeverifyCompanyActivity.class).setup();
        AptitudeverifyCompanyActivity a = screen.get();
        // a camera that answers with an empty intent, then one that answers with a thumbnail
        File empty = Device.shoot(a, ask(a, R.id.tv_select_camera), 0x336699, new Intent());
        // Device.shoot returns the file the capture was asked to write. Both camera answers must
        // keep that file, as the viewer checks below show.
        File thumb = Device.shoot(a, ask(a, R.id.tv_select_camera), 0x669933,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // a gallery picture with no file on the device is not taken
        Device.pickWithoutFile(a, ask(a, R.id.tv_select_gallery));
        // A picked picture with no file only shows a toast and adds nothing, leaving two photos.
        assertEquals("无法读取该图片！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.campostImageAdapter.getCount());
        assertEquals(Uri.fromFile(empty), viewed(a, 0));
        assertEquals(Uri.fromFile(thumb), viewed(a, 1));

        set(a, R.id.et_campanyName, "青石装饰工程有限公司");
        set(a, R.id.et_linkman, "周一帆");
        set(a, R.id.et_userPhone, "19912345678");
        set(a, R.id.et_companyAdress, "东湖市湖滨区望江路18号");
        a.findViewById(R.id.btn_camSubmit).performClick();
        assertTrue(Ui.idleUntil(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000));
        synchronized (StubApp.backend()) {
            // Only the two kept photos are uploaded.
            assertEquals(2, member(StubApp.COMPANY).getAsJsonArray("memberPaper").size());
        }
        assertTrue(Ui.closeEndsItsQueue(screen));
    }
}
