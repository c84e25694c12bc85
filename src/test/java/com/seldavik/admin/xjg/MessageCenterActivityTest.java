/*
 * Robolectric test that follows the message centre from the main screen's me tab. It captures the
 * intent the tab started, builds the centre from that intent and waits for its three separately
 * filled views. It then checks each kind's unread count and newest message against the seed, the
 * screen and request code each row opens, and the result the centre sets on back. shortTime
 * rebuilds the centre's short time format from the backend's seed days, so the expectations follow
 * the day the test runs.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    /**
     * Reads a TextView's text by id; the cast fails loudly if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** "MM-dd HH:mm" of the seed's "{today+offset} time". */
    private static String shortTime(int offset, String time) {
        // substring(5) drops the first five characters of the backend's day string, leaving the
        // month-day part the centre shows before the time.
        return StubBackend.day(offset).substring(5) + " " + time;
    }

    @Test
    public void theMeTabOpensTheCentreWhichShowsCountsAndTheNewestOfEachKind() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_master).performClick();
        main.findViewById(R.id.rl_messagecenter).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MessageCenterActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The code is masked to its low 16 bits, because when a fragment starts an activity for a
        // result the support library puts the fragment's index in the upper bits.
        assertEquals(120, opened.requestCode & 0xffff);

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, opened.intent).setup().get();
        // The three views fill from separate answers, so all three must be ready before any value
        // is asserted.
        assertTrue(Ui.idleUntil(() -> text(centre, R.id.tv_indentacount).length() > 0
                && text(centre, R.id.tv_promocount).length() > 0
                && centre.findViewById(R.id.tv_registmsg).getVisibility() == View.VISIBLE, 10000));
        // seed: geren01 has one unread message of each kind
        for (int badge : new int[]{R.id.tv_accountmsg, R.id.tv_accmsg, R.id.tv_registmsg, R.id.tv_indentmsg}) {
            assertEquals("1", text(centre, badge));
        }
        assertEquals("水龙头、花洒会员价再减五十元", text(centre, R.id.tv_promocount));
        assertEquals(shortTime(-1, "09:00"), text(centre, R.id.tv_promotime));
        assertEquals("订单SO1002使用匠豆支付成功。", text(centre, R.id.tv_acountmsg));
        assertEquals(shortTime(-3, "10:14"), text(centre, R.id.tv_acounttime));
        assertEquals("您的个人资质认证已审核通过。", text(centre, R.id.tv_numberacount));
        assertEquals(shortTime(-60, "11:21"), text(centre, R.id.tv_numbertime));
        assertEquals("欢迎注册，完善资料即可享受会员价。", text(centre, R.id.tv_registeracount));
        assertEquals(shortTime(-90, "12:28"), text(centre, R.id.tv_registertime));
        assertEquals("订单SO1003已出库，请留意收货。", text(centre, R.id.tv_indentacount));
        assertEquals(shortTime(-5, "13:35"), text(centre, R.id.tv_indenttime));

        // each row opens its list: promotions plainly, the others for 121..124
        centre.findViewById(R.id.ll_promotionfavorable).performClick();
        assertEquals(PromotionFavorableActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        int[] rows = {R.id.ll_accountmessage, R.id.ll_accountnumber, R.id.ll_registauthentication, R.id.ll_indentmessage};
        Class<?>[] lists = {AccountMessageActivity.class, AccountNumberActivity.class,
                RegistAuthentionActivity.class, IntentmessageActivity.class};
        // The rows and the list classes are read in parallel, with request codes 121 to 124 in row
        // order.
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            ShadowActivity.IntentForResult list = shadowOf(centre).getNextStartedActivityForResult();
            assertEquals(lists[i].getName(), list.intent.getComponent().getClassName());
            assertEquals(121 + i, list.requestCode);
        }

        // Back sets RESULT_CODE_CENTER as the centre's result and then finishes.
        centre.onBackPressed();
        assertEquals(MessageCenterActivity.RESULT_CODE_CENTER, shadowOf(centre).getResultCode());
        assertTrue(centre.isFinishing());
    }
}
