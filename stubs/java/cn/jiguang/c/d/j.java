/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

/** Runs an action for i: 1 handles it here, 0 hands it to the push service. */
class j implements Runnable {
    private final i owner;
    private final Context context;
    private final String action;
    private final Bundle extra;
    private final int mode;

    j(i owner, Context context, String action, Bundle extra, int mode) {
        this.owner = owner;
        this.context = context;
        this.action = action;
        this.extra = extra;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            i.access$3700(owner, action, extra);
        } else {
            i.access$3900(owner, context, action, extra);
        }
    }
}
