/*
 * Robolectric tests of the account management screen for the person and the company accounts. Each
 * test logs in through StubApp and waits until the profile shows the account name. It then clicks
 * a row or the log-out button and checks the activity started, its extras and the stored token.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account management: the profile, the password and certification forms, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AcoutmanageActivityTest {

    /**
     * The account name showing the member id is the sign that the profile request has finished.
     */
    private static AcoutmanageActivity open(String member, String pwd) throws Exception {
        StubApp.loggedIn(member, pwd);
        AcoutmanageActivity a = Robolectric.buildActivity(AcoutmanageActivity.class).setup().get();
        assertTrue(Ui.idleUntil(() -> member.equals(((TextView) a.findViewById(R.id.tv_acoutname)).getText().toString()), 10000));
        return a;
    }

    /**
     * Returns the intent the click started, or null when it started none.
     */
    private static Intent click(AcoutmanageActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aPersonSeesTheProfileAndOpensThePasswordAndPersonalForms() throws Exception {
        AcoutmanageActivity a = open(StubApp.PERSON, StubApp.PERSON_PWD);
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.tv_acoutphone)).getText().toString());
        assertEquals(ModifypasswordActivity.class.getName(), click(a, R.id.rl_modifypassword).getComponent().getClassName());
        // For a person, the certification row opens the personal form with the member id, phone
        // and approval status.
        Intent i = click(a, R.id.rl_aptitude);
        assertEquals(QualificationsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(StubApp.PERSON, i.getStringExtra("memberId"));
        assertEquals("13800000001", i.getStringExtra("phoneNum"));
        assertEquals("accept", i.getStringExtra("approveStatusCode"));
    }

    @Test
    public void aCompanyOpensTheCompanyFormWithItsDetails() throws Exception {
        // For a company, the same row opens the company form, carrying the company's name,
        // contact, phone, address and user type 1.
        Intent i = click(open(StubApp.COMPANY, StubApp.COMPANY_PWD), R.id.rl_aptitude);
        assertEquals(AptitudeverifyCompanyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("青石装饰工程有限公司", i.getStringExtra("enterpriseName"));
        assertEquals("周一帆", i.getStringExtra("contacterName"));
        assertEquals("13800000002", i.getStringExtra("contacterPhone"));
        assertEquals("东湖市湖滨区望江路18号", i.getStringExtra("companyAddress"));
        assertEquals("1", i.getStringExtra("userType"));
        assertEquals("accept", i.getStringExtra("approveStatusCode"));
    }

    @Test
    public void logOutClearsTheTokenAndTheLoginScreensBackGoesHome() throws Exception {
        AcoutmanageActivity a = open(StubApp.PERSON, StubApp.PERSON_PWD);
        Intent login = click(a, R.id.btn_loginout);
        // The token key is left holding an empty string rather than removed, since the default "x"
        // is not returned.
        assertEquals("", SharedPreferencesUtils.getParam(a, "token", "x"));
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Y", login.getStringExtra("isLoginOut"));

        // The login screen opened by log-out, with isLoginOut set to Y, sends Back to the main
        // screen's pager 0.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        l.onBackPressed();
        Intent home = shadowOf(l).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("selectPager", -1));
    }
}
