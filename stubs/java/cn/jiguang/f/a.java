/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.f;

import android.content.Context;

public class a {
    public static boolean p(Context context) {
        return false;
    }

    public static boolean q(Context context) {
        return false;
    }
}
