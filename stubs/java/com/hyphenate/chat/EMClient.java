/* Stand-in for the Hyphenate (Easemob) chat SDK (native, not runnable here; the chat service can't be
 * had): the signed-in user's conversations and messages are kept in this process's memory. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    /** The code the SDK answers with when a user is already signed in. */
    public static final int USER_ALREADY_LOGIN = 200;
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Any non-empty password is accepted and the callback runs on the caller's thread before login
     * returns, whereas the SDK checks the password with the chat server and answers on a thread of
     * its own.
     */
    public void login(String user, String password, EMCallBack callback) {
        synchronized (this) {
            if (currentUser != null) {
                callback.onError(USER_ALREADY_LOGIN, "User is already login");
                return;
            }
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                callback.onError(1, "invalid user or password");
                return;
            }
            currentUser = user;
        }
        callback.onSuccess();
    }

    /**
     * unbindToken is ignored here; the SDK uses it to unbind the device's push token.
     */
    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
