/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

class a {
    static a a() {
        return new a();
    }

    static void a(Context context, String name, long connection, Bundle extra, Context appContext) {
    }
}
