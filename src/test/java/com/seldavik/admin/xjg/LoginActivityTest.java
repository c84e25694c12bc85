/*
 * Robolectric tests for the login screen. Each test starts from StubApp.fresh(), opens the screen
 * with an isLoginOut extra and types into the two fields through the type helper. The tests check
 * that empty input is refused on the device, that a successful login stores the token and city and
 * opens the main screen on page 0, and that a wrong password shows the backend's message. They
 * also check the clear and show-password controls, and where the forgot, register and back
 * controls lead for each isLoginOut value. The app field reads back the preferences the screen
 * writes.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The same application context the screen writes its preferences to, so getParam sees the
     * stored token and city.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * isLoginOut may be "N", "Y" or null; the last test shows that each one changes what back
     * does.
     */
    private static LoginActivity open(String isLoginOut) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isLoginOut", isLoginOut);
        return Robolectric.buildActivity(LoginActivity.class, in).setup().get();
    }

    private static void type(LoginActivity a, String user, String pwd) {
        ((EditText) a.findViewById(R.id.login_username)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(pwd);
    }

    @Test
    public void emptyUserOrPasswordIsNotSent() {
        StubApp.fresh();
        LoginActivity a = open("N");
        // An empty password alone is enough to be refused. The toast appears right after the
        // click, and no screen is started.
        type(a, StubApp.PERSON, "");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的用户名或密码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loginStoresTokenAndCityAndOpensMainOnPage0() throws Exception {
        StubApp.fresh();
        // A site is chosen first. The assertion below still expects the member's own cityID to be
        // stored, not the site's.
        StubApp.chooseSite(2);
        LoginActivity a = open("N");
        type(a, StubApp.PERSON, StubApp.PERSON_PWD);
        a.findViewById(R.id.btn_login).performClick();
        // The screen finishing marks the end of the login; the toast and the stored values are
        // only checked after that.
        assertTrue(Ui.idleUntil(a::isFinishing, 10000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored token is looked up on the backend, which proves it belongs to PERSON and is
        // not just non-empty.
        JsonObject member = StubApp.backend().memberByToken((String) SharedPreferencesUtils.getParam(app, "token", ""));
        assertEquals(StubApp.PERSON, member.get("memberId").getAsString());
        assertEquals(member.get("cityID").getAsInt(), SharedPreferencesUtils.getParam(app, "selectedCityId", 0));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // -1 is the default, so a missing selectPager extra fails instead of passing as 0.
        assertEquals(0, main.getIntExtra("selectPager", -1));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StubApp.fresh();
        LoginActivity a = open("N");
        type(a, StubApp.PERSON, "wrong-pwd");
        a.findViewById(R.id.btn_login).performClick();
        // The toast text is the backend's refusal message. The screen stays open, starts nothing,
        // and the token keeps its empty default.
        assertTrue(Ui.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtils.getParam(app, "token", ""));
    }

    @Test
    public void clearAndShowButtonsWorkOnTheFields() {
        StubApp.fresh();
        LoginActivity a = open("N");
        EditText pwd = a.findViewById(R.id.login_password);
        type(a, StubApp.PERSON, StubApp.PERSON_PWD);
        // Typing makes the username clear icon visible. After both clear controls are tapped, the
        // fields are empty and the password clear icon is GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_username_delete_img).getVisibility());
        a.findViewById(R.id.login_username_delete).performClick();
        a.findViewById(R.id.login_password_delete).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", pwd.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.login_password_delete_img).getVisibility());

        a.findViewById(R.id.login_password_show).performClick();
        // The first tap on show switches the field to a visible-password input type; the second
        // tap restores the class-text plus password flags.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        a.findViewById(R.id.login_password_show).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }

    @Test
    public void theButtonsOpenTheirScreensAndBackFollowsIsLoginOut() {
        StubApp.fresh();
        LoginActivity a = open("N");
        a.findViewById(R.id.forget_password).performClick();
        Intent forget = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonRegisterActivity.class.getName(), forget.getComponent().getClassName());
        // Forgot-password reuses the registration screen, marked with isForget and come=login.
        assertEquals("isForget", forget.getStringExtra("isForget"));
        assertEquals("login", forget.getStringExtra("come"));
        // Both register buttons lead to ChooseStation with register=Y. isPerson is Y for the
        // personal button and N for the company button, the arrays being read in parallel.
        int[] buttons = {R.id.person_register, R.id.company_register};
        String[] isPerson = {"Y", "N"};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent choose = shadowOf(a).getNextStartedActivity();
            assertEquals(ChooseStation.class.getName(), choose.getComponent().getClassName());
            assertEquals("Y", choose.getStringExtra("register"));
            assertEquals(isPerson[i], choose.getStringExtra("isPerson"));
        }

        // With isLoginOut N, back simply finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // With Y, the back control opens the main screen on page 0 and then finishes.
        a = open("Y");
        a.findViewById(R.id.rel_login_back).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("selectPager", -1));
        assertTrue(a.isFinishing());
        // With a null isLoginOut, back leaves the screen open.
        a = open(null);
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }
}
