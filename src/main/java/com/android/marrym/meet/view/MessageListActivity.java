/*
 * Lists the notices stored in the local LitePal table for NewNoticeBean, with a back icon that
 * closes the screen. It also serves as a ListCallBack, giving NewNoticeBean as the parse class and
 * "data" as the JSON key, but initView fills the list straight from the database.
 */
package com.android.marrym.meet.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.meet.adapter.MessageListAdapter;
import com.android.marrym.meet.bean.NewNoticeBean;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.ListCallBack;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ListCallBack, View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private CommenPTRListView commenPTRListView;
    private ListView lv_message;
    private MessageListAdapter messageListAdapter;
    /**
     * Raw list shared by the adapter and getList.
     */
    private List list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
    }

    private void initView() {
        list = new ArrayList();
        lv_message = (ListView) findViewById(R.id.lv_message);
        // Reads every stored notice at this moment.
        List<NewNoticeBean> beans = DataSupport.findAll(NewNoticeBean.class);
        // When the table is empty, two sample notices are saved. beans was read before they were
        // saved, so this screen shows an empty list and the samples appear on the next open.
        if(beans!=null&& beans.size() ==0){
            NewNoticeBean bean  = new NewNoticeBean();
            bean.setAvatar("");
            bean.setNickname("张三");
            bean.setContent("123456");
            bean.setTime("18:40");
            bean.save();
            NewNoticeBean bean1  = new NewNoticeBean();
            bean1.setAvatar("");
            bean1.setNickname("李四");
            bean1.setContent("654321");
            bean1.setTime("18:60");
            bean1.save();
        }

        // Guards against a null result so that addAll below always gets a list.
        if (beans == null) {
            beans = new ArrayList<NewNoticeBean>();
        }
        list.addAll(beans);
        // The adapter reads the same list object that getList returns.
        messageListAdapter = new MessageListAdapter(this, list);
        lv_message.setAdapter(messageListAdapter);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public Class<?> parseClass() {
        return NewNoticeBean.class;
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public BaseAdapter getAdapter() {
        return messageListAdapter;
    }

    @Override
    public String parseJsonKey() {
        return "data";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon is handled; it closes the activity.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
