/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    /** No push core runs here: it never starts. */
    public static boolean init(Context context, boolean debug) {
        return false;
    }
}
