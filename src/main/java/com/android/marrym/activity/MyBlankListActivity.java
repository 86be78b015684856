/*
 * Lists the users the current account has blacklisted and lets one be removed. load() builds a
 * CommenPTRListView over a RequestDao for the blacklist URL and passes this activity as its
 * ListCallBack, which supplies mList, mAdapter, the BlackListBean class and the "info" key.
 * Tapping a row asks for confirmation, and the confirmed bean goes to the worker thread, which
 * calls DataService. Then, on the main thread, it shows a toast and drops the row from mList if
 * the server agreed.
 */
package com.android.marrym.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.BlackListAdapter;
import com.android.marrym.entity.BlackListBean;
import com.android.marrym.entity.Response;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.ListCallBack;
import com.android.marrym.meet.commen.RequestDao;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.protocol.DataService;
import com.android.marrym.protocol.ServerUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The users I blacklisted; tapping one offers to take them off the list.
 */
public class MyBlankListActivity extends BaseActivity implements ListCallBack {
    /**
     * The message handleMyMessage acts on; msg.obj carries the BlackListBean.
     */
    private static final int EVENT_CANCEL_BLACKLIST = 1;
    private final List<BlackListBean> mList = new ArrayList<>();
    private BlackListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_blank_list);
        setTitle(R.string.blacklist_title);
        initHandler();
        // Built before load(), so getAdapter() already returns it once the list view holds this
        // callback.
        mAdapter = new BlackListAdapter(this, mList);
        load();
    }

    private void load() {
        RequestDao dao = new RequestDao();
        dao.setReqUrl(ServerUrl.BLACK_LIST);
        dao.setParams(RequestParams.getListBaseParams());
        CommenPTRListView listView = new CommenPTRListView(this, getWindow().getDecorView(), dao, this);
        listView.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // The row's bean comes from the list's own adapter, not from an index into mList.
                final BlackListBean bean = (BlackListBean) parent.getItemAtPosition(position);
                new AlertDialog.Builder(MyBlankListActivity.this)
                        .setMessage(getString(R.string.cancel_blacklist) + " " + bean.getNickname())
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bean travels in the message, so the worker thread handles
                                // exactly the row that was confirmed.
                                mHandler.sendMessage(mHandler.obtainMessage(EVENT_CANCEL_BLACKLIST, bean));
                            }
                        }).show();
            }
        });
    }

    @Override
    public void handleMyMessage(Message msg) {
        if (msg.what != EVENT_CANCEL_BLACKLIST) {
            return;
        }
        final BlackListBean bean = (BlackListBean) msg.obj;
        boolean ok;
        try {
            // A uid that is not a number throws here and counts as a failure, as does any error
            // from the request.
            Response response = DataService.getInstance().cancelBlacklistUser(Integer.parseInt(bean.getUid()));
            ok = response.success;
        } catch (Exception e) {
            ok = false;
        }
        // Copied into a final variable so the Runnable can read it.
        final boolean success = ok;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyBlankListActivity.this, success ? R.string.cancel_blacklist_success_tip
                        : R.string.cancel_blacklist_fail_tip, Toast.LENGTH_SHORT).show();
                if (success) {
                    // Removed by equality with the bean, on the main thread where the adapter
                    // reads the list, and only after a successful response.
                    mList.remove(bean);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public List getList() {
        // The same list instance the adapter shows, so what the list view fills through this
        // callback appears in the rows.
        return mList;
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public Class<?> parseClass() {
        return BlackListBean.class;
    }

    @Override
    public String parseJsonKey() {
        return "info";
    }
}
