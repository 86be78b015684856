/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.b;

import java.util.concurrent.atomic.AtomicLong;

public class g {
    /** The connection handle; 0 means not connected. */
    public static final AtomicLong a_4 = new AtomicLong();
}
