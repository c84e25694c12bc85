// Stand-in for an internal class of the JPush push SDK (a push service, not rebuilt), with only
// the members cn.jpush.android.a.d uses; it does nothing.
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class e extends BroadcastReceiver {

    e(d owner, byte unused) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
