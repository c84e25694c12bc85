/*
 * Gathers readings from three helper objects built on the application context into JSON arrays and
 * a string, and drives a scan step through the handler in l. f() runs one collection pass and
 * refills v, A and z, choosing each source by a check of cn.jpush.android.util.b.c against an
 * entry of B. It then calls the subclass hook d() when q is false. e() moves p from 1 to 2, sends
 * message 1 and either starts a Wi-Fi scan or schedules message 5. g() re-arms f(), and the static
 * initializer fills B and the static defaults before any instance exists.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.ac;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {
    /**
     * Five strings filled by the static initializer; entry 0 is the fallback for a, and entries 1
     * to 4 are the names passed to cn.jpush.android.util.b.c.
     */
    private static final String[] B;
    /**
     * Set to 15000 by the static initializer and not read in this class.
     */
    public static int b_3;
    /**
     * Set true by the static initializer; when true, e() sets r instead of scheduling message 5
     * after 8000 ms.
     */
    public static boolean c;
    /**
     * Starts false, so access$6700 shows no toast unless something sets this flag.
     */
    static boolean f;
    private final Date u;
    b h;
    Context j;
    JSONArray A;
    int[] k;
    /**
     * Guard for f(): set on entry and cleared only by g(), so a second f() before g() does
     * nothing.
     */
    private boolean q;
    boolean m;
    f l;
    private int t;
    /**
     * Step state for e(), which acts only when this is 1 and then sets it to 2; access$4900 sets
     * it to 3.
     */
    int p;
    protected boolean d;
    public String a;
    j s;
    private JSONArray v;
    private g i;
    boolean x;
    private boolean y;
    long o;
    boolean r;
    int g;
    private boolean w;
    final BroadcastReceiver n;
    private boolean e;
    private String z;

    /**
     * Keeps the application context, but hands the context exactly as passed to the three helpers.
     */
    private d(Context context) {
        this.e = false;
        this.q = false;
        this.u = new Date();
        this.x = false;
        this.y = false;
        this.n = new e(this, (byte) 0);
        this.j = context.getApplicationContext();
        this.h = new b(context);
        this.s = new j(context);
        this.i = new g(context);
    }

    private d(Context context, String a) {
        this(context);
        // A null or empty name falls back to B[0].
        if (a == null || "".equals(a)) {
            this.a = B[0];
        } else {
            this.a = a;
        }
    }

    private d(Context context, String s, boolean x) {
        this(context, s);
        this.x = x;
    }

    /**
     * The only public constructor: the chain sets the context and helpers, then the name, then x,
     * and last e.
     */
    public d(Context context, String s, boolean x, boolean e) {
        this(context, s, x);
        this.e = e;
    }

    /**
     * Sets p to 3 and returns 3 whatever value is passed.
     */
    static int access$4900(d instance, int value) {
        instance.p = 3;
        return 3;
    }

    // Shows the given object as a toast while debugging is enabled.
    static void access$6700(d instance, Object o) {
        if (f) {
            o.toString();
            ac.b();
            Toast.makeText(instance.j, String.valueOf(o), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when all four checks (B[3], B[1], B[2], B[4]) pass; any single failure
     * gives false.
     */
    private static boolean a(Context context) {
        boolean granted = true;
        if (!cn.jpush.android.util.b.c(context, B[3]) || !cn.jpush.android.util.b.c(context, B[1])
                || !cn.jpush.android.util.b.c(context, B[2]) || !cn.jpush.android.util.b.c(context, B[4])) {
            granted = false;
        }
        return granted;
    }

    static boolean access$6800(d instance, Context context) {
        return a(context);
    }

    /**
     * Clears m and returns false; the boolean argument is ignored.
     */
    static boolean access$6900(d instance, boolean value) {
        instance.m = false;
        return false;
    }

    public final String a() {
        String value = this.i.d();
        // Maps a null from i.d() to "", so callers never get null.
        return value == null ? "" : value;
    }

    public final void a(JSONArray jSONArray) {
        this.v = jSONArray;
    }

    /**
     * Returns null when the B[3] check fails; otherwise prefers h.b() while h.e() is true, else v
     * as last set by f() or a(JSONArray).
     */
    public final JSONArray b() {
        if (!cn.jpush.android.util.b.c(this.j, B[3])) {
            return null;
        }
        if (this.h.e()) {
            return this.h.b();
        }
        return this.v;
    }

    public final void b(JSONArray jSONArray) {
        this.A = jSONArray;
    }

    public final JSONArray c() {
        // Returns A unchanged, which is null until b(JSONArray) or f() fills it.
        return this.A != null ? this.A : null;
    }

    public abstract void d();

    public final void e() {
        // Runs only when p is 1, so calls while p is 2 or 3 do nothing.
        if (this.p == 1) {
            CellLocation.requestLocationUpdate();
            this.p = 2;
            this.l.sendEmptyMessage(1);
            if (this.s.b().isWifiEnabled()) {
                this.s.b().startScan();
                this.r = false;
            } else if (!this.e) {
                this.l.sendEmptyMessageDelayed(5, 0);
            } else {
                this.o = System.currentTimeMillis();
                if (!c) {
                    this.l.sendEmptyMessageDelayed(5, 8000);
                } else {
                    this.r = true;
                }
            }
        }
    }

    public final void f() {
        // y blocks reentry until g(); e and x are cleared, so the test before d() depends only on
        // q.
        if (!this.y) {
            this.y = true;
            this.e = false;
            this.x = false;
            if (cn.jpush.android.util.b.c(this.j, B[3])) {
                this.v = this.h.c();
            } else {
                ac.d();
                this.v = null;
            }
            if (!cn.jpush.android.util.b.c(this.j, B[1])) {
                ac.d();
                this.A = null;
            } else if (a(this.j) || cn.jpush.android.util.b.u(this.j)) {
                this.w = this.s.a();
                if (this.w) {
                    this.A = this.s.c();
                } else {
                    this.A = null;
                }
            } else {
                this.A = null;
            }
            if (!cn.jpush.android.util.b.c(this.j, B[4])) {
                ac.d();
                this.z = "";
            } else if (this.i.a()) {
                this.i.b();
                // z and t change only when i.d() is non-null and i.e() is under 30000 ms old.
                // Example: i.e() 12000 ms ago sets t to 0 and z to i.d(); 45000 ms ago leaves z at
                // its previous value.
                if ("" != this.i.d() && this.i.d() != null && System.currentTimeMillis() - this.i.e() < 30000) {
                    this.t = 0;
                    this.z = this.i.d();
                }
            } else {
                this.z = "";
            }
            // d() is the subclass hook that runs after the fields above have been refreshed.
            if (!this.q && !this.x) {
                d();
            }
        }
    }

    public final void g() {
        // Clearing y lets the next f() run a full pass; i.c() is called only when the B[4] check
        // passes and i.a() is true.
        this.y = false;
        if (cn.jpush.android.util.b.c(this.j, B[4]) && this.i.a()) {
            this.i.c();
        }
    }

    // Decodes the obfuscated string table.
    static {
        // Each entry is rebuilt one character at a time: a character at index k is XORed with one
        // of five keys picked by k % 5, and the result is interned.
        String[] table = new String[5];
        String encoded = "";
        int step = -1;
        String[] result = table;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            // Alternates two phases: ready 0 converts the character at pos and advances pos, and
            // ready 1 checks whether pos has reached the end of the string.
            while (true) {
                if (ready == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 45;
                                break;
                            case 1:
                                key = 70;
                                break;
                            case 2:
                                key = 54;
                                break;
                            case 3:
                                key = 13;
                                break;
                            default:
                                key = 14;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // step runs default, 0, 1, 2, 3, filling table indexes 0 through 4 in order;
                    // only the last step publishes the table as B and sets b_3, c and f.
                    switch (step) {
                        case 0:
                            table[index] = value;
                            encoded = "";
                            index = 2;
                            table = result;
                            step = 1;
                            continue decode;
                        case 1:
                            table[index] = value;
                            encoded = "";
                            index = 3;
                            table = result;
                            step = 2;
                            continue decode;
                        case 2:
                            table[index] = value;
                            index = 4;
                            table = result;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            table[index] = value;
                            B = result;
                            b_3 = 15000;
                            c = true;
                            f = false;
                            break decode;
                        default:
                            table[index] = value;
                            encoded = "";
                            index = 1;
                            table = result;
                            step = 0;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }
}
