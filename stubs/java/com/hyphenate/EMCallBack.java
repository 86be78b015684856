/* Stand-in for the Hyphenate (Easemob) chat SDK (native, not runnable here; the chat service can't be
 * had): the signed-in user's conversations and messages are kept in this process's memory. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
