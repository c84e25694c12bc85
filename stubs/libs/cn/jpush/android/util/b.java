// Stand-in for an internal class of the JPush push SDK (a push service, not rebuilt), with only
// the members cn.jpush.android.a.d uses; it does nothing.
package cn.jpush.android.util;

import android.content.Context;

public class b {

    public static boolean c(Context context, String permission) {
        return false;
    }

    public static boolean u(Context context) {
        return false;
    }
}
