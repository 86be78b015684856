/*
 * Lists the chat client's conversations in a ListView. refresh rebuilds the shared list on resume
 * and whenever the fragment becomes visible again, and the inner adapter reads that same list to
 * draw its rows. Display names and avatars come from a map of user info keyed by id. The map is
 * first filled from the local database in onCreateView, and setUserData later merges new entries
 * and writes each one back. After every rebuild a copy of the list goes to the optional change
 * listener, and row clicks pass the conversation and its position to the optional click listener.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.adapter.ListAdapter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.db.EaseUIDBUtils;
import com.hyphenate.easeui.domain.EaseUserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat conversations, newest first, with the assistant ("1") always in row 0. Names and
 * avatars come from the user data handed in, kept in EaseUIDBUtils between visits.
 */
public class EaseConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The user name of the conversation pinned at row 0.
     */
    private static final String ASSISTANT = "1";
    /**
     * Cleared and refilled in place rather than replaced; the adapter, getView and onItemClick all
     * index into this one instance.
     */
    private final List<EMConversation> conversationList = new ArrayList<>();
    /**
     * Keyed by each info's id, which getView matches against a conversation's user name.
     */
    private final Map<String, EaseUserInfo> userData = new HashMap<>();
    private EaseConversationListItemClickListener itemClickListener;
    private OnConversationListListener listListener;
    private ConversationAdapter adapter;
    private EaseUIDBUtils dbUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
        dbUtils = new EaseUIDBUtils(getActivity());
        List<EaseUserInfo> known = dbUtils.getAll();
        // getAll may give null, which leaves the map empty until setUserData is called.
        if (known != null) {
            for (EaseUserInfo info : known) {
                userData.put(info.id, info);
            }
        }
        adapter = new ConversationAdapter();
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** Reloads the conversations and tells the listener. */
    public void refresh() {
        conversationList.clear();
        // Without a signed-in user the list stays empty, but the adapter and the listener are
        // still told.
        if (EMClient.getInstance().getCurrentUser() != null) {
            List<EMConversation> others = new ArrayList<>();
            for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
                // The assistant is skipped here and added separately. Conversations with no last
                // message are dropped, so the comparator never sees a null message.
                if (!ASSISTANT.equals(conversation.getUserName()) && conversation.getLastMessage() != null) {
                    others.add(conversation);
                }
            }
            Collections.sort(others, new Comparator<EMConversation>() {
                @Override
                public int compare(EMConversation a, EMConversation b) {
                    // The arguments are swapped to sort by last-message time, newest first: with
                    // times 500 and 900, the 900 conversation comes first.
                    return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
                }
            });
            // The true argument asks for the assistant conversation to be created if it is
            // missing, so row 0 exists even before any message with it.
            conversationList.add(EMClient.getInstance().chatManager().getConversation(ASSISTANT, true));
            conversationList.addAll(others);
        }
        adapter.notifyDataSetChanged();
        if (listListener != null) {
            // The listener gets a copy, so it can keep or change the list without touching the one
            // the adapter reads.
            listListener.onChanged(new ArrayList<>(conversationList));
        }
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnConversationListListener(OnConversationListListener listener) {
        listListener = listener;
    }

    public void setUserData(Map<String, EaseUserInfo> map) {
        for (EaseUserInfo info : map.values()) {
            userData.put(info.id, info);
            // Before onCreateView, dbUtils is null, so entries still enter the map but are not
            // saved.
            if (dbUtils != null) {
                dbUtils.addOrUpdate(info);
            }
        }
        // Guarded the same way for calls made before the view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // Positions index conversationList directly, since no header rows are added to this
            // list view.
            itemClickListener.onListItemClicked(conversationList.get(position), position);
        }
    }

    private class ConversationAdapter extends ListAdapter {
        ConversationAdapter() {
            super(getActivity(), conversationList);
        }

        @Override
        public int inflate() {
            return R.layout.ease_row_chat_history;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView produces the row view, which the lines below then fill.
            convertView = super.getView(position, convertView, parent);
            EMConversation conversation = conversationList.get(position);
            EaseUserInfo info = userData.get(conversation.getUserName());
            // With no stored info, or an empty nickname, a conversation with user 42 shows "42".
            String name = info != null && !TextUtils.isEmpty(info.nickname) ? info.nickname : conversation.getUserName();
            ((TextView) convertView.findViewById(R.id.name)).setText(name);
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.message)).setText(last == null ? "" : last.getBody().getMessage());
            // A null path makes Picasso show only the placeholder, so unknown users get the
            // default avatar.
            Picasso.with(getActivity()).load(info == null || TextUtils.isEmpty(info.avatar) ? null : info.avatar)
                    .placeholder(R.drawable.icon_default_avatar).into((ImageView) convertView.findViewById(R.id.avatar));
            return convertView;
        }
    }

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation, int position);
    }

    public interface OnConversationListListener {
        void onChanged(List<EMConversation> list);
    }
}
