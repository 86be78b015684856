/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.b;

public class b {
    public static int a_4;

    /** Whether the push core is in this process: never here. */
    public static boolean c() {
        return false;
    }
}
