/*
 * Shows a one-to-one text chat with the contact passed in the "contact" extra, using the Hyphenate
 * client. showMessages rebuilds mRows from the stored conversation and refreshes the list. Sending
 * goes through the chat manager and then calls showMessages again, so the list is always fully
 * re-read rather than appended to. The contact's hxid is both the conversation key and the
 * recipient.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.Contact;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the "contact" extra: its messages, a text field and a send button.
 */
public class ChatActivity extends BaseActivity {
    private Contact mContact;
    private EditText mEtMessage;
    private final List<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        // The title falls back to the hxid when the nickname is empty; showMessages later reuses
        // this title as the other side's label.
        setTitle(TextUtils.isEmpty(mContact.nickname) ? mContact.hxid : mContact.nickname);
        mEtMessage = (EditText) findViewById(R.id.et_message);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRows);
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(mAdapter);
        findViewById(R.id.btn_send).setOnClickListener(this);
        showMessages();
    }

    private void showMessages() {
        mRows.clear();
        // Null when there is no conversation with this hxid yet, which leaves the list empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(mContact.hxid, false);
        if (conversation != null) {
            String me = EMClient.getInstance().getCurrentUser();
            for (EMMessage message : conversation.getAllMessages()) {
                // Messages sent by the signed-in user get the fixed self label; every other
                // message gets the screen title, for example the contact's nickname.
                String who = message.getFrom() != null && message.getFrom().equals(me) ? "我" : getTitle().toString();
                mRows.add(who + "：" + message.getBody().getMessage());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_send) {
            String text = mEtMessage.getText().toString().trim();
            // Blank or whitespace-only input is ignored without a tip.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, mContact.hxid));
            // The field is cleared, and the list is then rebuilt from the conversation.
            mEtMessage.setText("");
            showMessages();
        }
    }
}
