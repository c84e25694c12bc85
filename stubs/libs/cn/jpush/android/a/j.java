// Stand-in for an internal class of the JPush push SDK (a push service, not rebuilt), with only
// the members cn.jpush.android.a.d uses; it does nothing.
package cn.jpush.android.a;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONArray;

class j {

    j(Context context) {
    }

    WifiManager b() {
        return null;
    }

    boolean a() {
        return false;
    }

    JSONArray c() {
        return new JSONArray();
    }
}
