// Stand-in for an internal class of the JPush push SDK (a push service, not rebuilt), with only
// the members cn.jpush.android.a.d uses; it does nothing.
package cn.jpush.android.util;

public class ac {

    public static void b() {
    }

    public static void d() {
    }
}
