/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.c.e.a.a;

public class b {
    /** Hands the bytes back unchanged. */
    public static byte[] a(byte[] data, int mode) {
        return data;
    }
}
