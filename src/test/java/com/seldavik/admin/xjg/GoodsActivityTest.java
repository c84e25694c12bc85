/*
 * Robolectric tests for the goods detail screen. Each test sets up the shared stub backend with
 * StubApp.loggedIn or StubApp.fresh, opens the screen for a goods id and waits until the page has
 * loaded. The tests check the prices shown for approved members and guests, the redirects to
 * login, the product-library and cart buttons, and the property sheet that picks an SKU and adds
 * it to the cart. The helpers open that sheet's dialog, tap a property value by its exact text and
 * read cart rows straight from the backend, so assertions see what was stored as well as what is
 * shown.
 */
package com.seldavik.admin.xjg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldavik.stub.StubBackend;
import com.seldavik.testing.StubApp;
import com.seldavik.testing.Ui;
import com.seldavik.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

    // approveStatus as the home page stores it from the hot list (1 approved member, 0 guest)
    private static GoodsActivity open(int goodsId, int approveStatus) throws InterruptedException {
        // The flag is stored before the activity is built, so it is already in place at the
        // screen's first lifecycle call. 1 gives the member layout (member price, struck market
        // price, bean line); 0 gives the guest layout, as detailShowsPriceByApproveStatus shows.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "approveStatus", approveStatus);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", goodsId);
        GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class, i).setup().get();
        // Both the name and the cart count must be non-empty, so callers never assert against a
        // half-filled page; the assertion fails if they are not filled within the 10000 bound
        // passed to Ui.idleUntil.
        assertTrue(Ui.idleUntil(() -> text(a.findViewById(R.id.goods_name)).length() > 0
                && text(a.findViewById(R.id.goods_car_num)).length() > 0, 10000));
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    // the sheet that "加入购物车" opens
    private static View openSheet(GoodsActivity a) {
        // The click only schedules the dialog; idling the main looper lets it show, so that
        // ShadowDialog.getLatestDialog returns this sheet rather than an earlier dialog or null.
        a.findViewById(R.id.goods_add_to_car).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view is returned, so findViewById reaches every view in the sheet, including
        // the price, stock and confirm views.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    // taps the value's tag in the sheet's property list
    private static void choose(View sheet, String value) {
        // The search is limited to the property list, so a value whose text also appears elsewhere
        // in the sheet is never tapped by mistake. The value is the assertNotNull message, so a
        // missing tag names itself in the failure.
        TextView tag = find(sheet.findViewById(R.id.goods_details_property_listView1), value);
        assertNotNull(value, tag);
        tag.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals value, checking
     * children in index order; it returns null when nothing matches.
     */
    private static TextView find(View v, String value) {
        if (v instanceof TextView && value.equals(text(v))) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), value);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static JsonObject cartRow(String memberId, int skuId) {
        StubBackend b = StubApp.backend();
        // The backend is locked here as everywhere else in these tests that read or change its
        // rows. The deep copy gives the caller a snapshot that later requests cannot alter. The
        // first row with the skuId wins, and null means the member has no cart row for that SKU.
        synchronized (b) {
            for (JsonObject r : b.rows("carts", "memberId", memberId)) {
                if (r.get("skuId").getAsInt() == skuId) return r.deepCopy();
            }
            return null;
        }
    }

    @Test
    public void detailShowsPriceByApproveStatus() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        // Goods 103 opened as an approved member: the member price, the market price with its
        // label and the bean line are all shown.
        GoodsActivity member = open(103, 1);
        assertEquals("增压花洒套装", text(member.findViewById(R.id.goods_name)));
        assertEquals("￥499.00", text(member.findViewById(R.id.goods_hyj)));
        TextView market = member.findViewById(R.id.goods_scj);
        assertEquals(View.VISIBLE, market.getVisibility());
        assertEquals("售价:￥599.00", market.getText().toString());
        // Exactly one StrikethroughSpan must lie over the market price text, so it is shown
        // crossed out.
        assertEquals(1, ((Spanned) market.getText()).getSpans(0, market.length(), StrikethroughSpan.class).length);
        assertEquals("购买可获得匠豆49个", text(member.findViewById(R.id.goods_jd)));
        assertEquals(View.VISIBLE, member.findViewById(R.id.ll_goods_details_isShowJd).getVisibility());
        assertEquals("月销量120笔", text(member.findViewById(R.id.goods_xl)));
        assertEquals("明川", text(member.findViewById(R.id.goods_spmc)));
        // The image indicator reads 1/2 (first of two images), and the seeded cart count is shown
        // in brackets.
        assertEquals("1/2", text(member.findViewById(R.id.iv_num)));
        assertEquals("(3)", text(member.findViewById(R.id.goods_car_num)));

        // For a guest (0) on goods 102, only the single price stays visible; both the market price
        // and the bean row are GONE.
        GoodsActivity guest = open(102, 0);
        assertEquals("￥459.00", text(guest.findViewById(R.id.goods_hyj)));
        assertEquals(View.GONE, guest.findViewById(R.id.goods_scj).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ll_goods_details_isShowJd).getVisibility());
    }

    @Test
    public void withoutTokenDetailAndLibraryOpenLogin() throws Exception {
        // With no token the screen starts LoginActivity by itself. The wait polls
        // peekNextStartedActivity, which leaves the intent queued, so getNextStartedActivity can
        // then take it.
        StubApp.fresh();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", 101);
        GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class, i).setup().get();
        assertTrue(Ui.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("N", login.getStringExtra("isLoginOut"));
        // Without a login the cart count falls back to (0).
        assertEquals("(0)", text(a.findViewById(R.id.goods_car_num)));

        // The product-library button also sends a guest to login instead of sending a request.
        a.findViewById(R.id.goods_yrcpk).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryAddSendsTheGoodsAndShowsTheServersMessage() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        GoodsActivity a = open(103, 1);
        a.findViewById(R.id.goods_yrcpk).performClick();
        // The toast text is the message the backend returned, so the test waits for that exact
        // text.
        assertTrue(Ui.idleUntil(() -> "成功移入产品库1件商品".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The stored library row for goodsID 103 must belong to the member who pressed the button.
        assertEquals(StubApp.PERSON, StubApp.row("goodLibs", "goodsID", 103).get("memberId").getAsString());

        a.findViewById(R.id.goods_gwc).performClick();
        assertEquals(ShopCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartSheetAddsTheMatchedSkuWithinItsStock() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        GoodsActivity a = open(103, 1);
        View sheet = openSheet(a);
        // Choosing both values matches one SKU, whose own stock (2) and price (519.00) replace the
        // goods' values in the sheet.
        choose(sheet, "加长款");
        choose(sheet, "银色");
        assertEquals("库存2件", text(sheet.findViewById(R.id.goods_details_product_kucun)));
        assertEquals("￥519.00", text(sheet.findViewById(R.id.goods_details_product_price)));
        EditText num = ShadowDialog.getLatestDialog().findViewById(R.id.et_goods_details_chooseType);
        // The quantity is already equal to the stock of 2, so pressing plus must refuse with a
        // toast and leave the box at 2.
        num.setText("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goods_chooseType_add).performClick();
        assertEquals("商品已超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals("2", num.getText().toString());

        // On confirm the cart count goes from (3) to (4). The stored row is for SKU 1032 with
        // buyCount 2, the quantity typed in. SKU 1031 gets no row, so only the matched SKU is
        // added, and the dialog is dismissed afterwards.
        sheet.findViewById(R.id.goods_details_product_qd).performClick();
        assertTrue(Ui.idleUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast())
                && "(4)".equals(text(a.findViewById(R.id.goods_car_num))), 10000));
        assertEquals(2, cartRow(StubApp.PERSON, 1032).get("buyCount").getAsInt());
        assertNull(cartRow(StubApp.PERSON, 1031));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skuMatchFollowsTheChosenValuesAndOffersOnlyExistingOnes() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        GoodsActivity a = open(108, 1);
        View sheet = openSheet(a);
        // 家用工具箱 has no 蓝色 小号: choosing 小号 greys 蓝色 out, and tapping it chooses nothing
        choose(sheet, "小号");
        // The prompt still asks only for the colour, proving that the greyed-out tap chose
        // nothing.
        choose(sheet, "蓝色");
        assertEquals("请选择：颜色 ", text(sheet.findViewById(R.id.tv_goods_details_choose)));
        choose(sheet, "红色");
        assertEquals("已选择：红色 小号 ", text(sheet.findViewById(R.id.tv_goods_details_choose)));
        assertEquals("￥199.00", text(sheet.findViewById(R.id.goods_details_product_price)));
        assertEquals("库存60件", text(sheet.findViewById(R.id.goods_details_product_kucun)));
        // another value in one row: the SKU of the new pair
        choose(sheet, "大号");
        choose(sheet, "蓝色");
        assertEquals("已选择：蓝色 大号 ", text(sheet.findViewById(R.id.tv_goods_details_choose)));
        assertEquals("￥259.00", text(sheet.findViewById(R.id.goods_details_product_price)));
        assertEquals("库存90件", text(sheet.findViewById(R.id.goods_details_product_kucun)));
        assertEquals("￥259.00", text(a.findViewById(R.id.goods_hyj)));
    }

    @Test
    public void confirmWithAPropertyUnchosenToastsItsName() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        GoodsActivity a = open(103, 1);
        View sheet = openSheet(a);
        // With nothing chosen, the toast lists every unchosen property name in order, each
        // followed by a space.
        sheet.findViewById(R.id.goods_details_product_qd).performClick();
        assertEquals("请选择：颜色 规格 ", ShadowToast.getTextOfLatestToast());
        // Once the colour is chosen, only the size is left in the toast.
        choose(sheet, "白色");
        sheet.findViewById(R.id.goods_details_product_qd).performClick();
        assertEquals("请选择：规格 ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmAddsTheOneSkuOfAGoodsWithoutPropertiesAndNoneForACombinationNoSkuHas() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        StubBackend b = StubApp.backend();
        // The seed is changed under the backend lock before either screen is opened, so both
        // screens load the changed goods.
        synchronized (b) {
            // 不锈钢菜刀 keeps one SKU, with no property
            JsonArray knife = b.find("goods", "goodsId", 109).getAsJsonArray("skuList");
            // Removing index 1 leaves a single SKU, and its property list is emptied.
            knife.remove(1);
            knife.get(0).getAsJsonObject().add("skuProperty", new JsonArray());
            // 家用工具箱 gets a third property: each two of 红色, 大号 and 甲 go together, all three don't
            JsonArray box = b.find("goods", "goodsId", 108).getAsJsonArray("skuList");
            // Styles go to SKUs 0, 1 and 2 in order, giving them 甲, 乙 and 甲.
            String[] styles = {"甲", "乙", "甲"};
            for (int i = 0; i < styles.length; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("propertyName", "款式");
                p.addProperty("propertyValue", styles[i]);
                box.get(i).getAsJsonObject().getAsJsonArray("skuProperty").add(p);
            }
        }
        // A goods with one SKU and no properties needs no choice: confirm adds that SKU with
        // buyCount 1.
        GoodsActivity one = open(109, 1);
        openSheet(one).findViewById(R.id.goods_details_product_qd).performClick();
        assertTrue(Ui.idleUntil(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, cartRow(StubApp.PERSON, 1091).get("buyCount").getAsInt());

        GoodsActivity a = open(108, 1);
        View sheet = openSheet(a);
        choose(sheet, "红色");
        choose(sheet, "大号");
        choose(sheet, "甲");
        sheet.findViewById(R.id.goods_details_product_qd).performClick();
        // The three chosen values are each paired in some SKU, but no SKU has all three, so
        // confirm refuses with a toast.
        assertEquals("亲，此规格暂无商品哦！", ShadowToast.getTextOfLatestToast());
        // 红色 大号 乙 is a SKU; back to 甲, that SKU is not the one added
        choose(sheet, "乙");
        choose(sheet, "甲");
        sheet.findViewById(R.id.goods_details_product_qd).performClick();
        assertEquals("亲，此规格暂无商品哦！", ShadowToast.getTextOfLatestToast());
        // assertFalse with a 2000 bound: no cart row for SKU 1082 may appear in that time, so the
        // refused confirms sent nothing.
        assertFalse(Ui.idleUntil(() -> cartRow(StubApp.PERSON, 1082) != null, 2000));
    }

    @Test
    public void closingThePageEndsItsRequestThreads() throws Exception {
        StubApp.loggedIn(StubApp.PERSON, StubApp.PERSON_PWD);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("goodsId", 103);
        // The controller is kept instead of the activity, because Ui.closeEndsItsQueue needs it to
        // drive the close.
        ActivityController<GoodsActivity> page = Robolectric.buildActivity(GoodsActivity.class, i).setup();
        // Waiting for the cart count means the page's first requests have been answered before it
        // is closed.
        assertTrue(Ui.idleUntil(() -> text(page.get().findViewById(R.id.goods_car_num)).length() > 0, 10000));
        assertTrue(Ui.closeEndsItsQueue(page));
    }
}
