/* Stand-in for the push SDK internal that cn/jiguang/c/d/i.java names (the SDK is not served); plain, does no push work. */
package cn.jiguang.service;

public class Protocol {
    /** No connection exists: nothing is sent. */
    public static int SendData(long connection, byte[] data, int option) {
        return -1;
    }
}
