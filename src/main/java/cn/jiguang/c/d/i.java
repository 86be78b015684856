/*
 * Routes named actions, each with an optional Bundle of extras, through a lazily created singleton
 * that either starts PushService or dispatches the action to handlers in cn.jiguang.c.b and
 * cn.jiguang.c.d. Each public entry first runs a one-time setup that keeps the application
 * context, records two flags taken from cn.jiguang.f.a, and works out whether the current process
 * is the app's main one. b(Context, String, Bundle) starts PushService at once when
 * cn.jiguang.c.b.b.c() is true; otherwise it wraps the call in a j task with flag 0 and hands it
 * to cn.jiguang.c.f.d.a(). a(Context, String, Bundle) always hands on a j task with flag 1.
 * access$3700 matches an action against entries of the decoded table z and forwards its extras.
 */
package cn.jiguang.c.d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.a_2;
import cn.jiguang.service.Protocol;
import cn.jpush.android.service.PushService;

import java.util.Iterator;

public final class i {
    /**
     * Table of strings decoded once when the class loads, used for log tags, log messages, action
     * names, Bundle keys and the system service name.
     */
    static final String[] z;

    static {
        String[] stringsCaches = new String[23];
        // Index of the next table entry to fill; the switch below stores the decoded text there
        // and moves on.
        int slot = 0;
        String staticString = "";
        decode:
        while (true) {
            char[] chars = staticString.toCharArray();
            int charsLength = chars.length;
            int i = 0;
            // each character is XOR-ed with a five-value rotating key
            do {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 95;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[i] = (char) (key ^ chars[i]);
                i++;
            } while (i < charsLength);
            // Interning makes equal decoded entries share one String instance.
            String intern = new String(chars).intern();
            switch (slot) {
                case 0:
                    stringsCaches[slot] = intern;
                    slot = 1;
                    staticString = "";
                    break;
                case 1:
                    stringsCaches[slot] = intern;
                    slot = 2;
                    staticString = "";
                    break;
                case 2:
                    stringsCaches[slot] = intern;
                    slot = 3;
                    staticString = "";
                    break;
                case 3:
                    stringsCaches[slot] = intern;
                    slot = 4;
                    staticString = "";
                    break;
                case 4:
                    stringsCaches[slot] = intern;
                    slot = 5;
                    staticString = "";
                    break;
                case 5:
                    stringsCaches[slot] = intern;
                    slot = 6;
                    staticString = "";
                    break;
                case 6:
                    stringsCaches[slot] = intern;
                    slot = 7;
                    staticString = "";
                    break;
                case 7:
                    stringsCaches[slot] = intern;
                    slot = 8;
                    staticString = "";
                    break;
                case 8:
                    stringsCaches[slot] = intern;
                    slot = 9;
                    staticString = "";
                    break;
                case 9:
                    stringsCaches[slot] = intern;
                    slot = 10;
                    staticString = "";
                    break;
                case 10:
                    stringsCaches[slot] = intern;
                    slot = 11;
                    staticString = "";
                    break;
                case 11:
                    stringsCaches[slot] = intern;
                    slot = 12;
                    staticString = "";
                    break;
                case 12:
                    stringsCaches[slot] = intern;
                    slot = 13;
                    staticString = "";
                    break;
                case 13:
                    stringsCaches[slot] = intern;
                    slot = 14;
                    staticString = "";
                    break;
                case 14:
                    stringsCaches[slot] = intern;
                    slot = 15;
                    staticString = "";
                    break;
                case 15:
                    stringsCaches[slot] = intern;
                    slot = 16;
                    staticString = "";
                    break;
                case 16:
                    stringsCaches[slot] = intern;
                    slot = 17;
                    staticString = "";
                    break;
                case 17:
                    stringsCaches[slot] = intern;
                    slot = 18;
                    staticString = "";
                    break;
                case 18:
                    stringsCaches[slot] = intern;
                    slot = 19;
                    staticString = "";
                    break;
                case 19:
                    stringsCaches[slot] = intern;
                    slot = 20;
                    staticString = "";
                    break;
                case 20:
                    stringsCaches[slot] = intern;
                    slot = 21;
                    staticString = "";
                    break;
                case 21:
                    stringsCaches[slot] = intern;
                    slot = 22;
                    staticString = "";
                    break;
                // Slot 22 is the last of the 23 entries, so filling it leaves the loop.
                default:
                    stringsCaches[slot] = intern;
                    break decode;
            }
        }
        z = stringsCaches;
        // The lock object is created in the same static block, so it exists before a() can first
        // run.
        c = new Object();
    }

    /**
     * Monitor that serializes creation of the singleton.
     */
    private static Object c;

    private static i d_3;

    /**
     * Creates the single instance on first call while holding c, so concurrent first callers all
     * get the same object.
     */
    public static i a() {
        synchronized (c) {
            if (d_3 == null) {
                d_3 = new i();
            }
        }
        return d_3;
    }

    /**
     * Set once setup in b(Context) has finished; later calls skip the setup.
     */
    private boolean a_4;

    /**
     * Result of cn.jiguang.f.a.p at setup, returned by a(Context) and needed before f_2 can be
     * true.
     */
    private boolean e_3;

    /**
     * True only when both e_3 and cn.jiguang.f.a.q(context) were true at setup.
     */
    private boolean f_2;

    /**
     * Application context kept for later dispatch, so that a short-lived context passed by a
     * caller is not held.
     */
    Context b_3;

    /**
     * True when the current process name equals the package name, which on Android is the app's
     * default process.
     */
    boolean g_2;

    /**
     * One-time setup shared by all public entry points; a_4 is set only at the end, so if any step
     * throws, the next call runs the whole setup again.
     */
    private void b(Context context) {
        if (!this.a_4) {
            this.b_3 = context.getApplicationContext();

            this.e_3 = cn.jiguang.f.a.p(context);
            if (!this.e_3) {
                // When e_3 is false, the static field cn.jiguang.c.b.b.a_4 is reset to 0.
                cn.jiguang.c.b.b.a_4 = 0;
            }

            this.f_2 = this.e_3 && cn.jiguang.f.a.q(context);
            if (!this.f_2) {
                // Runs whenever f_2 ends up false, whether because e_3 or the q check failed.
                f.a().a(context);
            }

            Context context2 = this.b_3;
            // Finds this process's name by matching its pid among the running app processes; if
            // there is no match, the name stays the empty string.
            int pid = android.os.Process.myPid();
            String string = "";
            ActivityManager activityManager = (ActivityManager) context2.getSystemService(z[19]);
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo next = iterator.next();
                if (next.pid == pid) {
                    string = next.processName;
                    break;
                }
            }

            String packageName = this.b_3.getPackageName();

            // Compares against the package name so that code elsewhere can tell the main process
            // from other processes of the same app.
            this.g_2 = (string != null && packageName != null && this.b_3.getPackageName().equals(string));

            this.a_4 = true;
        }
    }

    // Handles an action forwarded from the service side
    static void access$3700(i instance, String action, Bundle extra) {
        cn.jiguang.d.d.c(z[0], new StringBuilder(z[6]).append(action).append(z[1]).append(extra).toString());
        cn.jiguang.c.b.e.a().a(instance.b_3);
        if (action.equals(z[11])) {
            // A value of 0 in cn.jiguang.c.b.g.a_4 makes both of these actions call e.f() instead
            // of going further.
            if (cn.jiguang.c.b.g.a_4.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            }
        } else if (action.equals(z[10])) {
            if (cn.jiguang.c.b.g.a_4.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            } else {
                // The payload bytes pass through b.a with argument 1 before being sent along with
                // the current value of g.a_4 and the option read from the extras.
                byte[] data = cn.jiguang.c.e.a.a.b.a(extra.getByteArray(z[2]), 1);
                int option = extra.getInt(z[4]);
                Protocol.SendData(cn.jiguang.c.b.g.a_4.get(), data, option);
            }
        } else if (z[7].equals(action)) {
            cn.jiguang.c.b.e.a().b(extra);
        } else if (z[12].equals(action)) {
            cn.jiguang.c.b.e.a().a(extra);
        } else if (action.equals(z[5])) {
            String string = extra.getString(z[13]);
            a.a();
            // Passes the current g.a_4 value and e.b() to a.a along with the stored context, the
            // string from the extras and the extras themselves.
            a.a(instance.b_3, string, cn.jiguang.c.b.g.a_4.get(), extra, cn.jiguang.c.b.e.a().b());
        } else if (action.equals(z[3])) {
            String string = extra.getString(z[13]);
            cn.jiguang.c.b.e.a().a(string, extra, a_2.f);
        } else if (action.equals(z[9])) {
            String string = extra.getString(z[13]);
            cn.jiguang.c.b.e manager = cn.jiguang.c.b.e.a();
            String value = a_2.f;
            manager.a(string, extra);
        } else if (action.equals(z[15])) {
            byte[] byteArray = extra.getByteArray(z[2]);
            int code = extra.getInt(z[14]);
            String string = extra.getString(z[13]);
            cn.jiguang.c.b.e.a();
            // Calls the static overload of e.a with the payload bytes, the string and the int code
            // read from the extras.
            cn.jiguang.c.b.e.a(byteArray, string, code);
        } else {
            cn.jiguang.d.d.g(z[0], new StringBuilder(z[8]).append(action).toString());
        }
    }

    /**
     * Static bridge to c that takes the instance as an argument but does not use it.
     */
    static boolean access$3900(i instance, Context context, String action, Bundle extra) {
        return c(context, action, extra);
    }

    /**
     * Logs, runs setup, fills b_3 if it is still null, then queues a j task with flag 1 rather
     * than handling the action on the caller's thread.
     */
    public final void a(final Context context, final String action, final Bundle extra) {
        String debug = z[0];
        String infor = new StringBuilder(z[18]).append(action).append(z[1]).append(extra == null ? z[17] : extra.toString()).toString();

        cn.jiguang.d.d.c(debug, infor);
        b(context);
        if (this.b_3 == null) {
            this.b_3 = context.getApplicationContext();
        }
        cn.jiguang.c.f.d.a().a(new j(this, context, action, extra, 1));
    }

    /**
     * Runs setup if needed and returns the e_3 flag recorded then.
     */
    public final boolean a(Context context) {
        b(context);
        return this.e_3;
    }

    public final void b(final Context context, final String action, final Bundle extra) {
        {
            String debug = z[0];
            String infor = new StringBuilder(z[22]).append(action).append(z[1]).append(extra == null ? z[17] : extra.toString()).toString();
            cn.jiguang.d.d.c(debug, infor);
        }

        // A failed JCoreInterface.init logs a warning and drops the action before any setup runs.
        if (!JCoreInterface.init(context, false)) {
            String debug = z[0];
            cn.jiguang.d.d.g(debug, z[20]);
            return;
        }

        b(context);
        if (context == null) {
            String debug = z[0];
            cn.jiguang.d.d.g(debug, z[21]);
            return;
        }

        // When cn.jiguang.c.b.b.c() is false, the start is deferred to a j task with flag 0;
        // otherwise PushService is started straight away on this thread.
        if (!cn.jiguang.c.b.b.c()) {
            cn.jiguang.c.f.d.a().a(new j(this, context, action, extra, 0));
        } else {
            c(context, action, extra);
        }
    }

    /**
     * Builds an explicit Intent for PushService with the given action and any extras and starts
     * it; returns true if startService returned without throwing, and false if it threw
     * SecurityException, which is logged. Other exceptions reach the caller.
     */
    static boolean c(Context context, String action, Bundle extra) {
        boolean started = false;
        try {
            Intent i = new Intent(context, PushService.class);
            i.setAction(action);
            if (extra != null) {
                i.putExtras(extra);
            }
            context.startService(i);
            started = true;
        } catch (SecurityException e) {
            cn.jiguang.d.d.h(z[0], new StringBuilder(z[16]).append(e.getMessage()).toString());
        }
        return started;
    }

}
