/*
 * Reads order state for assertions and sets up the userType preference. userType copies a member's
 * seeded value into prefs, code reads a row's order from the list's adapter, and status reads the
 * server-side status from a copy of the backend row.
 */
package com.seldavik.testing;

import android.widget.ListView;

import com.seldavik.entity.OrderDetailsBean;
import com.seldavik.util.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;

/** Test helper for the order screens: the member's userType pref, the rows' orders, an order's state on the server. */
public final class Orders {
    private Orders() {
    }

    /** Stores the member's userType as MainActivity.saveUserType does after a login (0 personal, 1 company, 2 sub-account). */
    public static void userType(String memberId) {
        String type = StubApp.backend().find("members", "memberId", memberId).get("userType").getAsString();
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "userType", type);
    }

    /** The order code of row i of a list bound to an IndentAdapter or AttachToPayAdapter. */
    public static String code(ListView list, int i) {
        // The cast fails unless the adapter's items are OrderDetailsBean.PageList objects.
        return ((OrderDetailsBean.PageList) list.getAdapter().getItem(i)).getOrderCode();
    }

    /** The order's orderStatusCode in the backend's state. */
    public static String status(String orderCode) {
        return StubApp.row("orders", "orderCode", orderCode).get("orderStatusCode").getAsString();
    }
}
