/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.b;

import android.content.Context;
import android.os.Bundle;

public class e {
    private static final e INSTANCE = new e();
    private Context context;

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context;
    }

    public void f() {
    }

    public void a(Bundle extra) {
    }

    public void b(Bundle extra) {
    }

    public Context b() {
        return context;
    }

    public void a(String name, Bundle extra, String value) {
    }

    public void a(String name, Bundle extra) {
    }

    public static void a(byte[] data, String name, int code) {
    }
}
