/*
 * Shows a pull-to-refresh list of FollowBean entries loaded from the heart endpoint with type
 * "heartme". initView creates the list and FollowAdapter and builds a RequestDao. It hands both to
 * CommenPTRListView, which calls back through the ListCallBack getters for the list, the adapter,
 * the bean class and the "info" JSON key.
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

public class FollowMeFragment extends Fragment implements ListCallBack {
	private CommenPTRListView listView;
	private FollowAdapter adapter;
	private List list;   

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commen_ptr_listview , container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		list = new ArrayList();
		adapter = new FollowAdapter(getActivity(), list);
		
		RequestDao dao=new RequestDao();
		dao.setReqUrl("https://api.example/api/v2/heart/info");
		// Starts from the shared list paging params and adds the type, so this screen differs from
		// other heart lists only by that value.
		HashMap<String, String> params = RequestParams.getListBaseParams();
		params.put("type", "heartme");
		dao.setParams(params);
		listView = new CommenPTRListView(getActivity(), view,dao,this);
		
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
