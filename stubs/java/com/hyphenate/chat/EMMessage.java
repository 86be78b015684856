/* Stand-in for the Hyphenate (Easemob) chat SDK (native, not runnable here; the chat service can't be
 * had): the signed-in user's conversations and messages are kept in this process's memory. */
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final EMTextMessageBody body;
    private final long time = System.currentTimeMillis();

    private EMMessage(String from, String to, EMTextMessageBody body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Returns the text body type itself, while Hyphenate's getBody returns the general
     * EMMessageBody, which callers cast.
     */
    public EMTextMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return time;
    }
}
