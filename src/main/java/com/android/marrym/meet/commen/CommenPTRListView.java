/*
 * Wires a pull-to-refresh list to a paged HTTP request. init finds the list and empty view in a
 * root view, attaches the optional header, the refresh listener and the caller's adapter, then
 * fires the first request. Each request runs on a new thread that posts SUCCESS with the body, or
 * FAIL, to the handler. On success the handler reads the "data" object, takes the array under the
 * ListCallBack's key, parses it into the callback's class and appends it to the callback's list.
 * The page counter is shared: the listener sets it, and the handler uses it to clear or roll back.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.marrym.R;
import com.android.marrym.protocol.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class CommenPTRListView {
	/**
	 * Message.what codes sent from the request thread to the handler.
	 */
	public final static int SUCCESS = 1;
	public final static int FAIL = 2;
	private PullToRefreshListView pullToRefreshListView;
	private RequestDao dao;
	private TextView empty_view;
	private ListCallBack listCallBack;
	private RefreshHeadCallBack refreshHeadCallBack;
	private Context context;
	private View headView;
	private HeadViewCallback headViewCallback=null;
	/**
	 * The default "" leaves empty_view untouched in every case; "1" and "2" select the handler's
	 * empty-list messages.
	 */
	private String empty_type="";


	/**
	 * The five constructors differ only in which optional pieces they store. Each one assigns
	 * fields before calling init, because init adds headView and at once starts the first request,
	 * which uses dao, listCallBack and the callbacks.
	 */
	public CommenPTRListView(Context context, View mRootView, RequestDao dao,
			View headV, ListCallBack listCallBack) {
		this.listCallBack = listCallBack;
		this.dao = dao;
		this.context = context;
		this.headView = headV;
		init(mRootView);
	}

	public CommenPTRListView(Context context, View mRootView, RequestDao dao,
			View headV, ListCallBack listCallBack, RefreshHeadCallBack refreshHeadCallBack) {
		this.listCallBack = listCallBack;
		this.dao = dao;
		this.context = context;
		this.headView = headV;
		this.refreshHeadCallBack=refreshHeadCallBack;
		init(mRootView);
	}
	
	
	
	public CommenPTRListView(Context context, View mRootView, RequestDao dao,
			View headV, ListCallBack listCallBack,HeadViewCallback headViewCallback) {
		this.listCallBack = listCallBack;
		this.headViewCallback=headViewCallback;
		this.dao = dao;
		this.context = context;
		this.headView = headV;
		init(mRootView);
	}

	public CommenPTRListView(Context context, View mRootView, RequestDao dao,
			View headV, ListCallBack listCallBack,String empty_type,RefreshHeadCallBack refreshHeadCallBack) {
		this.listCallBack = listCallBack;
		this.dao = dao;
		this.context = context;
		this.headView = headV;
		this.empty_type=empty_type;
		this.refreshHeadCallBack=refreshHeadCallBack;
		init(mRootView);
	}

	/**
	 * No header view is set here, so nothing is added above the list and the header callback is
	 * never reached.
	 */
	public CommenPTRListView(Context context, View mRootView, RequestDao dao,
			ListCallBack listCallBack) {
		this.listCallBack = listCallBack;
		this.dao = dao;
		this.context = context;
		init(mRootView);
	}

	/**
	 * Requires mRootView to contain a PullToRefreshListView with id listview and a TextView with
	 * id empty_view; otherwise the casts or the setMode call throw.
	 */
	private void init(View mRootView) {
		pullToRefreshListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.listview);
		empty_view = (TextView) mRootView.findViewById(R.id.empty_view);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pullToRefreshListView.setMode(Mode.BOTH);
		if (headView != null) {
			// The header is added before setAdapter, because older Android versions reject
			// addHeaderView once an adapter is set.
			pullToRefreshListView.getRefreshableView().addHeaderView(headView);
		}
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		pullToRefreshListView.setAdapter(listCallBack.getAdapter());
		// This first request sends dao's params exactly as supplied; page is put into them only by
		// later pulls.
		startRequestList(dao);
	}

	/**
	 * Page number starting at 1. It is only written into dao's params by the refresh listener, and
	 * the handler reads it to decide whether to clear or roll back.
	 */
	private int page=1;
	private int num = 10;

	// 刷新监听
	OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Resetting to 1 makes the handler clear the list before adding the fresh first page.
			page=1;
			HashMap<String, String> p = dao.getParams();
			p.put("page",page+"");
			dao.setParams(p);
			startRequestList(dao);
			// The header refresh is triggered right after the list request thread starts, without
			// waiting for its result.
			if (refreshHeadCallBack!=null) {
				refreshHeadCallBack.refreshHead();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request, and the handler steps it back on FAIL; for
			// example, 3 becomes 4 here and returns to 3 if the request fails.
			page++;
			HashMap<String, String> p = dao.getParams();
			p.put("page",page+"");
			dao.setParams(p);
			startRequestList(dao);

		}
	};

	/**
	 * Field initializers run before constructor bodies, so handler and refreshListener exist when init
	 * uses them. Without a Looper argument the handler binds to the constructing thread's Looper,
	 * so construct on the main thread; messages then run there and may touch views.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				try {
					// Clearing waits until a page-1 response arrives, so the old rows stay visible
					// during a pull-down.
					if(page==1){
						listCallBack.getList().clear();
					}
					
					// Header data is extracted only when both a header view and its callback were
					// supplied, which only the HeadViewCallback constructor does.
					if (headView != null&&headViewCallback!=null) {
						// A nested lookup: for a body {"data":{"head":{...}}} with key "head", the
						// inner call returns the data object's text and the outer call returns the
						// head value as text.
						String headViewData=getKeyResult(getKeyResult((String) msg.obj, "data"),
								headViewCallback.parseHeadViewJsonKey());
						headViewCallback.headviewData(headViewData);
					}
					
					String jsonKey = getKeyResult(getKeyResult((String) msg.obj, "data"),
							listCallBack.parseJsonKey());
					// parseToObjectList yields an empty list on any parse problem, so a bad page
					// adds nothing, though a page-1 response has already cleared the list.
					listCallBack.getList().addAll(
							parseToObjectList(jsonKey,
									listCallBack.parseClass()));
					listCallBack.getAdapter().notifyDataSetChanged();
					// Stops the pull-to-refresh indicator once the adapter has been told about the
					// new rows.
					pullToRefreshListView.onRefreshComplete();
					// The empty message depends on the whole accumulated list, not just this page.
					if (listCallBack.getList().size() == 0) {
						if(empty_type.equalsIgnoreCase("1")){
							empty_view.setText("请在“我的主页”中，填写你的所在地");
							empty_view.setVisibility(View.VISIBLE);
						}else if(empty_type.equalsIgnoreCase("2")){
							empty_view.setText("你还没有关注其他人");
							empty_view.setVisibility(View.VISIBLE);
						}
					} else {
						// With the default "" type, empty_view is neither shown nor hidden here.
						if (!"".equalsIgnoreCase(empty_type))
							empty_view.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pullToRefreshListView.onRefreshComplete();
				}
			} else if (msg.what == FAIL) {
				// A failed next page is asked for again on the next pull-up.
				if (page > 1) {
					page--;
				}
				pullToRefreshListView.onRefreshComplete();
			}
			// Returning false lets Handler.handleMessage run next; it is not overridden, so
			// nothing more happens.
			return false;
		}
	});

	/**
	 * Each call starts its own thread and earlier requests are never cancelled, so overlapping
	 * pulls deliver results to the handler in the order they finish.
	 */
	private void startRequestList(final RequestDao dao) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// The post blocks this worker thread, and dao's URL and params are read at
					// send time.
					result = HttpClient.getInstance().post(dao.getReqUrl(),
							dao.getParams());
					Log.i("LogUtils", "url=======" + dao.getReqUrl());
					Log.i("LogUtils", "params=======" + dao.getParams());
					Log.i("LogUtils", "json=======" + result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null or empty body, as after an IOException, counts as failure (one FAIL).
				if (!TextUtils.isEmpty(result)) {
					Message message = handler.obtainMessage();
					message.what = SUCCESS;
					message.obj = result;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					message.what = FAIL;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * Parses json as an array and turns each element into clazz by re-reading the element's JSON
	 * text. Any exception, such as non-array or malformed input, replaces the result with a new
	 * empty list and drops any elements already parsed.
	 */
	public static <T> List<T> parseToObjectList(String json, Class<T> clazz) throws JSONException {
		List<T> resultList;
		try {
			JSONArray jsonArray = JSON.parseArray(json);
			Iterator<Object> iterator = jsonArray.iterator();
			resultList = new ArrayList<T>();
			while (iterator.hasNext()) {
				T t = JSON.parseObject(iterator.next().toString(), clazz);
				resultList.add(t);
			}
		} catch (Exception e) {
			resultList = new ArrayList<T>();
		}
		return resultList;
	}

	/**
	 * Returns "" when json cannot be parsed as a JSON object.
	 */
	public static String getKeyResult(String json, String key) {
		String result;
		try {
			JSONObject jsonObject = JSON.parseObject(json);
			// getString returns a nested object as its JSON text, which is what lets calls be
			// chained. A missing key gives null, and feeding that null into a further call ends in
			// the catch and yields "".
			result = jsonObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * 根据文件名从assets中得到内容
	 */
	public String getFromAssets(String fileName) {
		// Lines are concatenated with no separator, so line breaks are dropped; for example, lines
		// "a" and "b" give "ab". Any failure returns "".
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Returns the inner ListView that holds the rows and the header view.
	 */
	public ListView getListView() {
		return pullToRefreshListView.getRefreshableView();
	}
	
	public PullToRefreshListView getPullToRefreshListView(){
		return pullToRefreshListView;
	}
}
