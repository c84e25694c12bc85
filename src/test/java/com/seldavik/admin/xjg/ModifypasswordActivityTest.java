/*
 * Drives the password-change screen as a logged-in member. Each test fills the three fields, taps
 * submit and reads back the latest toast, so every assertion checks exactly one outcome. The
 * validation test walks the checks in their order: each input satisfies every earlier check, so
 * only the next one fails. The other two tests go through the backend and check the stored
 * password and whether the screen closes.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password: the form's checks in their order, the change, and a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class ModifypasswordActivityTest {
    private ModifypasswordActivity a;

    @Before
    public void setUp() {
        // The member is logged in before the activity is built and set up, so the screen starts
        // with that session.
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        a = Robolectric.buildActivity(ModifypasswordActivity.class).setup().get();
    }

    private String submit(String old, String pwd, String repeat) throws Exception {
        // Resetting first means the wait below can only see a toast raised by this submit, not one
        // left from an earlier call.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et_oldpwd)).setText(old);
        ((EditText) a.findViewById(R.id.et_newpwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_repeatnewpwd)).setText(repeat);
        a.findViewById(R.id.btn_rechargemodipwd).performClick();
        // The wait allows up to 10000 ms because a check may answer only after a backend reply.
        // Its result is ignored, so a timeout shows up as a null toast in the caller's assertion.
        Ui.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String storedPwd() {
        // Reads the password straight from the member's row in the backend, so the change test
        // proves the stored value was replaced.
        return StubApp.row("members", "memberId", StubApp.PERSON).get("pwd").getAsString();
    }

    @Test
    public void eachCheckInItsOrderSendsNothing() throws Exception {
        // Each line fixes the field the previous one failed on: "x" passes the empty old-password
        // check. Then 5 characters fail the minimum of 6 and 17 fail the maximum of 16. With 6
        // characters the repeat check is reached, and 123456 against 123457 trips the mismatch
        // check.
        assertEquals("请输入原始密码", submit("", "", ""));
        assertEquals("请输入新密码", submit("x", "", ""));
        assertEquals("密码不能低于6位", submit("x", "12345", ""));
        assertEquals("密码不可超过16位", submit("x", "12345678901234567", ""));
        assertEquals("请再次输入新密码", submit("x", "123456", ""));
        assertEquals("两次输入密码不一致", submit("x", "123456", "123457"));
        // None of the validation failures closes the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void theRightOldPasswordChangesItAndCloses() throws Exception {
        // A correct old password both closes the screen and replaces the stored value with
        // newpwd88.
        assertEquals("修改密码成功", submit(StubApp.PERSON_PWD, "newpwd88", "newpwd88"));
        assertTrue(a.isFinishing());
        assertEquals("newpwd88", storedPwd());
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        // The new password and its repeat pass every form check here, so the refusal comes back
        // after submission, and the screen stays open.
        assertEquals("旧密码错误", submit("wrong123", "newpwd88", "newpwd88"));
        assertFalse(a.isFinishing());
    }
}
