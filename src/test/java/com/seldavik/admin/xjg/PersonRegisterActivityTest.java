/*
 * Drives PersonRegisterActivity under Robolectric against the StubApp backend. It covers personal
 * and company registration, password reset reached from login or from payment, the order of the
 * form checks, the code button and its countdown, and the screen's side links. Each test starts
 * from StubApp.fresh(), so rows one test creates never reach the next. The helpers form one path:
 * askCode fills the phone, taps the code button and reads the stored code from the backend; submit
 * taps complete and waits for a toast; logIn follows the started intent into LoginActivity and on
 * to MainActivity.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonRegisterActivityTest {
    /**
     * Phone that has no account yet: registration can get a code for it, while a reset with it is
     * refused as unknown.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Builds the screen from one string extra and adds the come extra only when it is non-null;
     * setup() takes it through create, start and resume, so its views and listeners are ready to
     * click.
     */
    private static PersonRegisterActivity open(String key, String value, String come) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonRegisterActivity.class);
        i.putExtra(key, value);
        if (come != null) {
            i.putExtra("come", come);
        }
        return Robolectric.buildActivity(PersonRegisterActivity.class, i).setup().get();
    }

    /**
     * Sets the text directly, which fires the field's text watchers as typing would; it works on
     * any activity, LoginActivity included.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // types the phone, asks for the code and returns the one the stand-in kept for it
    private static String askCode(Activity a, String phone) throws Exception {
        // The code is read back from the backend rather than from the screen, so the wait below
        // polls backend state until the code request has been served.
        type(a, R.id.et_register_phone, phone);
        a.findViewById(R.id.btn_register_get_yzm).performClick();
        assertTrue(Ui.idleUntil(() -> code(phone) != null, 10000));
        return code(phone);
    }

    /**
     * Reads phoneCodes from the backend's JSON state while holding the backend's lock, as every
     * read of that state here does. It returns null when there is no phoneCodes object or no entry
     * for the phone, which is how the tests tell that no code was issued.
     */
    private static String code(String phone) {
        StubBackend b = StubApp.backend();
        synchronized (b) {
            JsonObject codes = b.state().getAsJsonObject("phoneCodes");
            JsonElement c = codes == null ? null : codes.get(phone);
            return c == null ? null : c.getAsString();
        }
    }

    /**
     * Fills both password fields; the tests vary the pair to reach the mismatch and length checks.
     */
    private static void passwords(Activity a, String pwd, String repeat) {
        type(a, R.id.et_register_password, pwd);
        type(a, R.id.et_register_repeat_password, repeat);
    }

    // submits and waits for the screen's answer: a toast after the Volley reply
    private static void submit(Activity a) throws Exception {
        // Clearing the last toast first means the wait can only end on a toast from this click;
        // otherwise a toast left from an earlier step, such as the refused username, would end it
        // at once.
        ShadowToast.reset();
        a.findViewById(R.id.register_complete).performClick();
        assertTrue(Ui.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
    }

    // LoginActivity as the screen opened it: logs in with these and reaches MainActivity
    private static void logIn(Intent loginIntent, String user, String pwd) throws Exception {
        // Fails unless the started intent targets LoginActivity, then builds that activity from
        // that same intent so whatever extras it carries are used.
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, pwd);
        login.findViewById(R.id.btn_login).performClick();
        // Success is LoginActivity finishing and then starting MainActivity.
        assertTrue(Ui.idleUntil(login::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalRegistrationFromLoginThroughAStationThenLogsInWithTheNewAccount() throws Exception {
        StubApp.fresh();
        Intent li = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, li).setup().get();
        // The personal-register link goes through ChooseStation first; its started intent is fed
        // straight into the station screen.
        login.findViewById(R.id.person_register).performClick();
        ChooseStation station = Robolectric.buildActivity(ChooseStation.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = station.findViewById(R.id.station_list);
        // The station list fills only after a backend reply, so the test waits for an adapter
        // holding the two stations.
        assertTrue(Ui.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Row 1 is the station whose city the new member and the saved selectedCityId later carry
        // as 2.
        Ui.tapRow(list, 1);
        station.findViewById(R.id.register_next).performClick();
        Intent ri = shadowOf(station).getNextStartedActivity();
        // ChooseStation passes isPerson=Y on to the registration screen.
        assertEquals("Y", ri.getStringExtra("isPerson"));
        PersonRegisterActivity a = Robolectric.buildActivity(PersonRegisterActivity.class, ri).setup().get();

        type(a, R.id.et_register_yzm, askCode(a, NEW_PHONE));
        passwords(a, "newpass1", "newpass1");
        submit(a);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // For a personal account the member row is keyed by memberId equal to the phone, with
        // userType "0".
        JsonObject m = StubApp.row("members", "memberId", NEW_PHONE);
        assertEquals("0", m.get("userType").getAsString());
        assertEquals(2, m.get("cityID").getAsInt());

        logIn(shadowOf(a).getNextStartedActivity(), NEW_PHONE, "newpass1");
        // After login the chosen city is kept in shared preferences; 0 is only the default read
        // when the key is missing.
        assertEquals(2, SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "selectedCityId", 0));
    }

    @Test
    public void aWrongCodeIsRefusedAndCreatesNoMember() throws Exception {
        StubApp.fresh();
        PersonRegisterActivity a = open("isPerson", "Y", null);
        String right = askCode(a, NEW_PHONE);
        // Picks a code that surely differs from the issued one: if the backend issued 000000 the
        // test types 000001, otherwise it types 000000.
        type(a, R.id.et_register_yzm, right.equals("000000") ? "000001" : "000000");
        passwords(a, "newpass1", "newpass1");
        submit(a);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code starts no LoginActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void companyRegistrationRefusesATakenUserNameThenRegistersOneThatLogsIn() throws Exception {
        StubApp.fresh();
        // isPerson=N puts the screen in company mode, shown by its title and by the extra username
        // and company fields.
        PersonRegisterActivity a = open("isPerson", "N", null);
        assertEquals("企业用户注册", ((TextView) a.findViewById(R.id.tv_register_title)).getText().toString());
        // StubApp.COMPANY is a username the backend already holds, so the first submit passes the
        // local checks and is refused by the server.
        type(a, R.id.et_register_username, StubApp.COMPANY);
        type(a, R.id.et_register_yzm, askCode(a, NEW_PHONE));
        passwords(a, "corppass", "corppass");
        type(a, R.id.et_register_company_name, "远帆建材有限公司");
        type(a, R.id.et_register_company_address, "西岭市松林区江边路2号");
        submit(a);
        assertEquals("用户名存在！", ShadowToast.getTextOfLatestToast());
        // The refusal leaves no member carrying the new phone.
        assertNull(StubApp.row("members", "phone", NEW_PHONE));

        // Only the username changes; the same code is submitted again and is still accepted.
        type(a, R.id.et_register_username, "yuanfan01");
        submit(a);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject m = StubApp.row("members", "memberId", "yuanfan01");
        // Company accounts get userType "1", and the phone is kept as contacterPhone rather than
        // as the memberId.
        assertEquals("1", m.get("userType").getAsString());
        assertEquals(NEW_PHONE, m.get("contacterPhone").getAsString());
        assertEquals("远帆建材有限公司", m.get("enterpriseName").getAsString());
        logIn(shadowOf(a).getNextStartedActivity(), "yuanfan01", "corppass");
    }

    @Test
    public void resetFromLoginSetsThePasswordThatLoginThenTakes() throws Exception {
        StubApp.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The forget-password link opens this same screen in reset mode, as its title shows.
        login.findViewById(R.id.forget_password).performClick();
        PersonRegisterActivity a = Robolectric.buildActivity(PersonRegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("找回密码", ((TextView) a.findViewById(R.id.tv_register_title)).getText().toString());

        // 13800000001 belongs to StubApp.PERSON, whose stored pwd the reset rewrites.
        type(a, R.id.et_register_yzm, askCode(a, "13800000001"));
        passwords(a, "reset666", "reset666");
        submit(a);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("reset666", StubApp.row("members", "memberId", StubApp.PERSON).get("pwd").getAsString());
        // After the reset the screen starts LoginActivity, where the new password works.
        logIn(shadowOf(a).getNextStartedActivity(), StubApp.PERSON, "reset666");
    }

    @Test
    public void resetFromPaymentAnswers232AndClosesASecondLater() throws Exception {
        StubApp.fresh();
        // Reset mode entered from payment, through the isForget extra and come=pay.
        PersonRegisterActivity a = open("isForget", "isForget", "pay");
        type(a, R.id.et_register_yzm, askCode(a, "13800000001"));
        passwords(a, "reset666", "reset666");
        submit(a);
        // The success toast comes first and the screen stays open. Only after the main looper is
        // advanced by one second does it finish, with RESULT_CODE_BJ and no activity started.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(PersonRegisterActivity.RESULT_CODE_BJ, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theChecksComeInOrderOnAnEmptyForm() throws Exception {
        StubApp.fresh();
        PersonRegisterActivity a = open("isPerson", "Y", null);
        // Tapping the agreement box unticks it, which is why the last personal check below ends on
        // the agreement toast.
        a.findViewById(R.id.cb_register).performClick();
        int[] fields = {R.id.et_register_phone, R.id.et_register_yzm, R.id.et_register_password,
                R.id.et_register_repeat_password};
        String[] toasts = {"手机号码不能为空！", "验证码不能为空！", "请设置密码！", "请设置重复密码！", "密码不一致！"};
        // Each click is refused by the first check still failing, and then that field is filled:
        // phone, code and password with 12345, and repeat with 1234. The fifth click therefore
        // reaches the mismatch toast, which is reported before the length of 12345 is judged; the
        // five-digit phone gets past the emptiness check.
        for (int i = 0; i < toasts.length; i++) {
            a.findViewById(R.id.register_complete).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(a, fields[i], i == 3 ? "1234" : "12345");
            }
        }
        // Length bounds: 5 characters is too short, 21 is too long, and 6 passes on to the
        // agreement check.
        passwords(a, "12345", "12345");
        a.findViewById(R.id.register_complete).performClick();
        assertEquals("密码长度不能少于6位！", ShadowToast.getTextOfLatestToast());
        passwords(a, "123456789012345678901", "123456789012345678901");
        a.findViewById(R.id.register_complete).performClick();
        assertEquals("密码长度不能大于20位！", ShadowToast.getTextOfLatestToast());
        passwords(a, "123456", "123456");
        a.findViewById(R.id.register_complete).performClick();
        assertEquals("同意小匠哥协议后才能注册！", ShadowToast.getTextOfLatestToast());

        PersonRegisterActivity c = open("isPerson", "N", null);
        // In company mode the username is checked before anything else, even the phone.
        c.findViewById(R.id.register_complete).performClick();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        // The underscore makes ab_1 fail the letters-or-digits rule; abcd1 passes.
        type(c, R.id.et_register_username, "ab_1");
        c.findViewById(R.id.register_complete).performClick();
        assertEquals("用户名只能是4至20位的字母或数字！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_register_username, "abcd1");
        type(c, R.id.et_register_phone, NEW_PHONE);
        type(c, R.id.et_register_yzm, "123456");
        passwords(c, "123456", "123456");
        c.findViewById(R.id.register_complete).performClick();
        assertEquals("请填写公司名称！", ShadowToast.getTextOfLatestToast());
        // A 50-character company name is refused, and one of 49 is let through to the address
        // check.
        type(c, R.id.et_register_company_name, new String(new char[50]).replace('\0', '名'));
        c.findViewById(R.id.register_complete).performClick();
        assertEquals("公司名称不能超过50个字符！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_register_company_name, new String(new char[49]).replace('\0', '名'));
        c.findViewById(R.id.register_complete).performClick();
        assertEquals("请填写公司地址！", ShadowToast.getTextOfLatestToast());
        // None of the refused submits started another screen.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void theCodeNeedsAPhoneOfTheRightFormAndAnAnswerThatLetsItGoThenCountsDown60s() throws Exception {
        StubApp.fresh();
        PersonRegisterActivity a = open("isPerson", "Y", null);
        Button get = a.findViewById(R.id.btn_register_get_yzm);
        // 12912345678 differs from the accepted 139 and 199 numbers only in its second digit, and
        // the format toast shows up without any wait for a reply.
        type(a, R.id.et_register_phone, "12912345678");
        get.performClick();
        assertEquals("请填写一个正确的手机号！", ShadowToast.getTextOfLatestToast());

        // registering a phone that exists stops with the server's msg
        ShadowToast.reset();
        // 13800000001 is already registered, so the server's answer stops the code request: no
        // code is stored and the button stays enabled.
        type(a, R.id.et_register_phone, "13800000001");
        get.performClick();
        assertTrue(Ui.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("手机号码存在", ShadowToast.getTextOfLatestToast());
        assertNull(code("13800000001"));
        assertTrue(get.isEnabled());

        // resetting a phone that doesn't exist stops too
        PersonRegisterActivity r = open("isForget", "isForget", "login");
        ShadowToast.reset();
        type(r, R.id.et_register_phone, NEW_PHONE);
        r.findViewById(R.id.btn_register_get_yzm).performClick();
        assertTrue(Ui.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("手机号码不存在", ShadowToast.getTextOfLatestToast());
        assertNull(code(NEW_PHONE));

        // Only a request the server lets through stores a six-digit code, disables the button and
        // starts the countdown text.
        assertTrue(askCode(a, NEW_PHONE).matches("\\d{6}"));
        assertFalse(get.isEnabled());
        assertTrue(get.getText().toString().endsWith("秒后可重发"));
        // After 30 seconds the button is still disabled; 31 more, 61 in all, take it past the
        // 60-second countdown, and it then offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(get.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(get.isEnabled());
        assertEquals("重新发送", get.getText().toString());
    }

    @Test
    public void aPhoneOf19xGetsACodeAndClosingEndsTheRequestThreads() throws Exception {
        StubApp.fresh();
        // The controller is kept so the test can close the screen afterwards.
        ActivityController<PersonRegisterActivity> screen = Robolectric.buildActivity(PersonRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonRegisterActivity.class).putExtra("isPerson", "Y")).setup();
        // A 19x number passes the format check just as 13x does.
        assertTrue(askCode(screen.get(), "19912345678").matches("\\d{6}"));
        // Closing the screen through its controller must end the request queue the screen used.
        assertTrue(Ui.closeEndsItsQueue(screen));
    }

    @Test
    public void theAgreementPersonalRowClearIconsEyesAndBack() {
        StubApp.fresh();
        PersonRegisterActivity a = open("isPerson", "N", null);
        ShadowActivity sa = shadowOf(a);
        // The agreement link opens Activity_shbz tagged from=register.
        a.findViewById(R.id.agree_register).performClick();
        Intent shbz = sa.getNextStartedActivity();
        assertEquals(Activity_shbz.class.getName(), shbz.getComponent().getClassName());
        assertEquals("register", shbz.getStringExtra("from"));
        // The personal row starts this screen again, in personal mode.
        a.findViewById(R.id.rel_register_person).performClick();
        Intent person = sa.getNextStartedActivity();
        assertEquals(PersonRegisterActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("Y", person.getStringExtra("isPerson"));

        // The clear icon shows only while the company name has text; tapping it empties the field
        // and hides the icon again.
        type(a, R.id.et_register_company_name, "远帆");
        assertTrue(a.findViewById(R.id.register_companyName_del_img).isShown());
        a.findViewById(R.id.register_companyName_del).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.et_register_company_name)).getText().toString());
        assertFalse(a.findViewById(R.id.register_companyName_del_img).isShown());

        EditText pwd = a.findViewById(R.id.et_register_password);
        // The eye toggles the password field between visible-password input and the masked
        // class-text plus password type.
        a.findViewById(R.id.register_password_show).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        a.findViewById(R.id.register_password_show).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        // Back finishes the screen.
        a.findViewById(R.id.register_back).performClick();
        assertTrue(a.isFinishing());
    }
}
