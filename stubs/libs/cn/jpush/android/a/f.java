// Stand-in for an internal class of the JPush push SDK (a push service, not rebuilt), with only
// the members cn.jpush.android.a.d uses; it does nothing.
package cn.jpush.android.a;

import android.os.Handler;

class f extends Handler {
}
