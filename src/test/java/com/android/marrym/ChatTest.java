/*
 * Drives the chat flow under Robolectric against live Backend data. Users are created on the
 * server and the app is started as one of them. A ChatActivity is then opened directly with a
 * Contact extra, and the message tab is read back. The helper chat() is the shared step for the
 * first two tests; the last test instead starts with a token the server has already logged out.
 * Rows are polled with waitFor because they arrive from worker threads, and each
 * getNextStartedActivity call consumes one started intent, in order.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.LoginActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.entity.Contact;
import com.android.marrym.fragment.MessageFragment;
import com.android.marrym.utils.AccountUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Opens the chat with a peer as the app's cards and profiles do, and sends a message in it. */
    private static void chat(Activity from, Session peer, String text) {
        Contact contact = new Contact();
        // The peer's numeric id, as a string, is the only peer value the chat screen gets here;
        // the first test checks that the message list hands this same string back.
        contact.hxid = String.valueOf(peer.id);
        Intent open = new Intent(from, ChatActivity.class).putExtra("contact", contact);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Sending with an empty input must add no row, so the count is still 0 before any text is
        // typed.
        click(chat, R.id.btn_send);
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_messages)).getCount());
        type(chat, R.id.et_message, text);
        // After typing, the same button adds exactly one row to the screen's own list, so the send
        // shows locally and not only on the server.
        click(chat, R.id.btn_send);
        assertEquals(1, ((ListView) chat.findViewById(R.id.lv_messages)).getCount());
    }

    @Test
    public void aSentMessageListsThePeerByNameBelowTheAssistant() throws Exception {
        Session peer = newUser(1, "聊天男");
        Activity main = startApp(newUser(2, "聊天女"));
        chat(main, peer, "你好");
        View list = tab(main, R.id.rb_message, MessageFragment.class).getView().findViewById(R.id.list);
        // Both conditions are polled together, because the row count alone could pass while row 1
        // has no nickname yet; after this, the asserts below read a settled row.
        waitFor(() -> rows(list) == 2 && "聊天男".equals(((TextView) row(list, 1).findViewById(R.id.name)).getText().toString()));
        assertEquals("你好", ((TextView) row(list, 1).findViewById(R.id.message)).getText().toString());
        // Row 0 keeps the assistant's name even after a new conversation, so conversations are
        // placed below it.
        assertEquals("小蜜管家", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        ((ListView) list).performItemClick(null, 1, 0);
        // Clicking row 1 starts a chat whose Contact carries the same id string that chat() put
        // in, so the row keeps the id it was opened with.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(peer.id), ((Contact) open.getSerializableExtra("contact")).hxid);
        ((ListView) list).performItemClick(null, 0, 0);
        // Both row 0 and the view with id list_itease_layout open a chat with hxid "1", so the
        // assistant entry is reachable from two places.
        assertEquals("1", ((Contact) shadowOf(main).getNextStartedActivity().getSerializableExtra("contact")).hxid);
        main.findViewById(R.id.list_itease_layout).performClick();
        assertEquals("1", ((Contact) shadowOf(main).getNextStartedActivity().getSerializableExtra("contact")).hxid);
    }

    @Test
    public void theChatGateStopsAPeerChatForAUserWithoutTheRight() throws Exception {
        Session peer = newUser(2, "被联系");
        Activity main = startApp(newUser(1, "无权限"));
        // The chat is opened only once AccountUtils returns a non-empty value for this permission
        // key, so the gate below is tested against a loaded value.
        waitFor(() -> !"".equals(String.valueOf(AccountUtils.getPermissionValue("F00008"))));
        chat(main, peer, "在吗");
        View list = tab(main, R.id.rb_message, MessageFragment.class).getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 2);
        ((ListView) list).performItemClick(null, 1, 0);
        // getNextStartedActivity returns null, so the row click started nothing; the gate dialog's
        // text is checked instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("开通会员后才能发起聊天",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void anInvalidTokenLogsOutOfChatAndGoesBackToLogin() throws Exception {
        Session s = newUser(1, "过期");
        // The session is logged out on the server before the app starts, so the app's first
        // request with this token is refused.
        post("user/logout", "token", s.token);
        Activity main = startApp(s);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // follow builds the activity that main started; the asserts show it is MainActivity again,
        // with the chat client logged out, and that it goes on to start LoginActivity.
        Activity again = follow(main);
        assertEquals(MainActivity.class, again.getClass());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), started(again));
    }
}
