/* Stand-in for the Hyphenate (Easemob) chat SDK (native, not runnable here; the chat service can't be
 * had): the signed-in user's conversations and messages are kept in this process's memory. */
package com.hyphenate.chat;

public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
