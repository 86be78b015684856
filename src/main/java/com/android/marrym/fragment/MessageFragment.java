/*
 * Hosts a conversation list as a child fragment and opens a chat screen for a tapped row, filling
 * the contact's avatar and nickname from a map of user info. When the list reports its
 * conversations through onChanged, a comma-joined id string ending in "1" is posted to a
 * background handler thread. That thread calls DataService and passes a successful result to
 * handleData, which rebuilds the map on the UI thread and gives it to the list. The handler thread
 * is started in onCreateView and quit in onDestroyView.
 */
package com.android.marrym.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.marrym.R;
import com.android.marrym.activity.ChatActivity;
import com.android.marrym.entity.Contact;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.MarryUtils;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUserInfo;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment implements EaseConversationListFragment.EaseConversationListItemClickListener, EaseConversationListFragment.OnConversationListListener {
    private EaseConversationListFragment conversationListFragment;
    /**
     * Message code for handleMessage; the message's obj carries the id string built in onChanged.
     */
    private static final int EVENT_REQUEST_DATA = 1;
    private Dialog mPermissionDialog;
    private MyHandler mHandler;
    /**
     * Keyed by user id, the same value as a conversation's user name and a contact's hxid; stays
     * null until the first non-empty response arrives.
     */
    private Map<String, EaseUserInfo> map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message, container, false);
        // The handler exists before the list fragment is attached, so an onChanged call from the
        // list finds mHandler set instead of being skipped by its null check.
        initHandler();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        conversationListFragment = new EaseConversationListFragment();
        conversationListFragment.setConversationListItemClickListener(this);
        conversationListFragment.setOnConversationListListener(this);
        ft.add(R.id.container, conversationListFragment);
        ft.commit();
        initEvent(mView);
        return mView;
    }

    private void initEvent(View mView) {
        // The fixed row always opens the chat for hxid "1" with a fixed nickname and never checks
        // the permission value.
        mView.findViewById(R.id.list_itease_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contact contact = new Contact();
                contact.hxid = "1";
                contact.nickname = "小蜜管家";
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", contact);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Pending requests are dropped, the worker thread ends, and the null makes later
            // onChanged calls send nothing once the view is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    private void showPermissionDialog(String value) {
        // The dialog is built once, from the first value passed in; later calls reuse it even if
        // the value differs.
        if (mPermissionDialog == null) {
            mPermissionDialog = MarryUtils.createPermissionDialog(getActivity(), value);
        }
        if (!getActivity().isFinishing() && !mPermissionDialog.isShowing()) {
            mPermissionDialog.show();
        }
    }

    @Override
    public void onListItemClicked(EMConversation conversation, int position) {
        Contact contact = new Contact();
        // Row 0 is always treated as hxid "1", whatever conversation it holds, and skips the
        // permission check.
        if (position == 0) {
            contact.hxid = "1";
            setContact(contact);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact", contact);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            String value = AccountUtils.getPermissionValue("F00008");
            // A non-empty permission value for "F00008" blocks the chat and shows the dialog
            // instead.
            if (!TextUtils.isEmpty(value)) {
                showPermissionDialog(value);
            } else {
                contact.hxid = conversation.getUserName();
                System.out.println("获取用户Id==" + conversation.getUserName());
                setContact(contact);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("contact", contact);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void setContact(Contact contact) {
        // With no map entry for the id, only hxid "1" gets a nickname; any other contact keeps
        // null avatar and nickname.
        if (map == null || !map.containsKey(contact.hxid)) {
            if ("1".equals(contact.hxid)) {
                contact.nickname = "小蜜管家";
            }
        } else {
            EaseUserInfo userInfo = map.get(contact.hxid);
            contact.avatar = userInfo.avatar;
            contact.nickname = userInfo.nickname;
        }
    }

    private void initHandler() {
        // Each onCreateView starts a fresh thread; its looper is quit in onDestroyView.
        HandlerThread mHandlerThread = new HandlerThread("");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
    }

    private class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the worker thread, so the blocking request in requestData stays off the UI
            // thread.
            switch (msg.what) {
                case EVENT_REQUEST_DATA:
                    Log.e("获取用户Id", msg.obj.toString());
                    requestData(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }

    private void handleData(final List<EaseUserInfo> list) {
        // The map is only written here, on the UI thread. A null or empty list leaves the previous
        // map unchanged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && !list.isEmpty()) {
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // The map is cleared and rebuilt, so users missing from the latest response
                    // lose their entries. If an id appears twice, the later entry wins.
                    map.clear();
                    for (int i = 0; i < list.size(); i++) {
                        EaseUserInfo userInfo = list.get(i);
                        map.put(userInfo.id, userInfo);
                    }
                    conversationListFragment.setUserData(map);
                }
            }
        });
    }

    private void requestData(String idList) {
        try {
            // Blocking call. A failed response or an exception is dropped silently, and nothing is
            // retried until the next onChanged.
            Response<List<EaseUserInfo>> response = DataService.getInstance().getMessageUserList(idList);
            if (response.success) {
                handleData(response.data);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onChanged(List<EMConversation> list) {
        // Example: conversations "a" and "b" with map null give "a,b,1". If the map already holds
        // both, no request is sent. If it lacks "b", the request still carries every id, "a,b,1",
        // not only the missing one.
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            //map为空，直接添加要获取用户信息的id
            for (int i = 0; i < list.size(); i++) {
                EMConversation conversation = list.get(i);
                Log.e("ec", conversation.getUserName());
                sb.append(conversation.getUserName()).append(",");
            }
        } else {
            //map已获取过用户信息，遍历所有用户id,判断map中没有的id才进行添加
            boolean hasAdd = false;
            for (int i = 0; i < list.size(); i++) {
                EMConversation conversation = list.get(i);
                String userName = conversation.getUserName();
                Log.e("name", conversation.getUserName());
                sb.append(userName).append(",");
                if (!map.containsKey(userName)) {
                    hasAdd = true;
                }
            }
            if (!hasAdd) return;
        }
        // "1" always ends the string, so the fixed account's info is fetched too and the trailing
        // comma is absorbed. An empty list with map null sends just "1".
        sb.append("1");

        // mHandler is null after onDestroyView, so no request is queued once the view is gone.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = EVENT_REQUEST_DATA;
            msg.obj = sb.toString();
            Log.e("当前聊天用户列表Id", sb.toString());
            mHandler.sendMessage(msg);
        }
    }
}
