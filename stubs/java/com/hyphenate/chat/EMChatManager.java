/* Stand-in for the Hyphenate (Easemob) chat SDK (native, not runnable here; the chat service can't be
 * had): the signed-in user's conversations and messages are kept in this process's memory. */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    /** Each signed-in user's conversations, by peer. */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();

    private synchronized Map<String, EMConversation> mine() {
        String me = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> map = store.get(me);
        if (map == null) {
            map = new LinkedHashMap<>();
            store.put(me, map);
        }
        return map;
    }

    /**
     * Does nothing here: conversations live only in this process's memory, whereas the SDK loads
     * them from its local database.
     */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    public synchronized EMConversation getConversation(String username, boolean createIfNotExists) {
        EMConversation conversation = mine().get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(username);
            mine().put(username, conversation);
        }
        return conversation;
    }

    /** Keeps the message in its conversation; it reaches no other device. */
    public synchronized void sendMessage(EMMessage message) {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new IllegalStateException("not logged in to chat");
        }
        getConversation(message.getTo(), true).appendMessage(message);
    }
}
