/*
 * Shows a pull-to-refresh list of FollowBean entries fetched from the heart info endpoint with the
 * type "myheart". onCreateView inflates the shared list layout, and initView wires the request,
 * list and adapter into a CommenPTRListView, passing this fragment as its ListCallBack. The list
 * view then reaches the data list, adapter, item class and JSON key through the four callback
 * methods.
 */
package com.android.marrym.meet.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.marrym.R;
import com.android.marrym.meet.adapter.FollowAdapter;
import com.android.marrym.meet.bean.FollowBean;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.ListCallBack;
import com.android.marrym.meet.commen.RequestDao;
import com.android.marrym.meet.commen.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注列表页面
 * 
 */
public class MyFollowFragment extends Fragment implements ListCallBack {

	private CommenPTRListView listView;
	private List list;
	private FollowAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commen_ptr_listview, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// One List object is both passed to the adapter and returned by getList, so both see the
		// same entries.
		list = new ArrayList();
		adapter = new FollowAdapter(getActivity(),list);
		RequestDao dao = new RequestDao();
		dao.setReqUrl("https://api.datingapp.example/api/v2/heart/info");
		HashMap<String, String> params = RequestParams.getListBaseParams();
		params.put("type", "myheart");
		dao.setParams(params);
		listView = new CommenPTRListView(getActivity(), view, dao,this);
	}

	@Override
	public Class<?> parseClass() {
		return FollowBean.class;
	}

	@Override
	public List getList() {
		return list;
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String parseJsonKey() {
		return "info";
	}

}
