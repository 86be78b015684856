/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.d;

import android.content.Context;

class f {
    static f a() {
        return new f();
    }

    void a(Context context) {
    }
}
