/*
 * Lets the user pick tags from a string-array resource, add custom ones, and save them to the
 * server as one comma-joined JSON field. The caller's extras set the array, the title, the JSON
 * key, the selection cap and a comma list of tags already chosen, and TagListAdapter holds the
 * selection state. Submit builds the JSON in getJson and posts it to mHandler as EVENT_SUBMIT.
 * handleMyMessage then calls submit, which on success returns the plain comma text under "value"
 * through setResult and closes the page.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.adapter.TagListAdapter;
import com.android.marrym.dialog.EditCustomTagDialog;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.CommonUtils;

import java.util.List;

/**
 * 选择标签页面
 * 
 */
public class SelectTagActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private final static int EVENT_SUBMIT=1;
	private TagListAdapter mAdapter;
	private String[] selectArray;
	private int arrayId;
	private int titleId;
	/**
	 * key names the JSON field built in getJson; tagText holds the same tags as plain comma-joined
	 * text without escaping, is rebuilt by each getJson call, and is what the caller gets back.
	 */
	private String key,tagText;
	private int maxSelectCount;//最大选择个数
	private EditCustomTagDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tag);
		// initData must run before initViews, which reads titleId, arrayId, selectArray and
		// maxSelectCount from it.
		initData();
		initViews();
		initHandler();
	}
	
	private void initData(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			arrayId=bundle.getInt("arrayId");
			titleId=bundle.getInt("title");
			key=bundle.getString("key");
			maxSelectCount=bundle.getInt("maxSelectCount");
			String selectStr=bundle.getString("selectArray");
			System.out.println("显示传递过来的标签===="+selectStr+"arrayId======"+arrayId);
			// A missing or empty string leaves selectArray null, and it is passed to the adapter
			// as is; otherwise "a,b" becomes ["a","b"].
			if(!TextUtils.isEmpty(selectStr)){
				selectArray=selectStr.split(",");
			}
		}
	}
	
	private void initViews(){
		setTitle(titleId);
		TextView mTvSubmit=(TextView) findViewById(R.id.tv_right);
		mTvSubmit.setOnClickListener(this);
		ListView mListView=(ListView) findViewById(R.id.listview);
		mAdapter=new TagListAdapter(this, getResources().getStringArray(arrayId), selectArray, maxSelectCount);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		View mEditMyTagLayout=findViewById(R.id.edit_my_tag_layout);
		mEditMyTagLayout.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection is kept only in the adapter, together with the cap given to it in initViews;
		// onClick reads it back through getSelectList.
		mAdapter.setSelect(position);
	}
	
	/**
	 * Posts to the UI thread so submit can report from whichever thread handleMyMessage runs on,
	 * and it closes the progress dialog opened in onClick.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(SelectTagActivity.this);
				showToast(rId);
			}
		});
	}
	
	private void submit(String json){
		try {
			// The request always uses the field name "hobby"; key only shapes the JSON body.
			Response response=DataService.getInstance().modifyUserInfo("hobby", json);
			// On success the caller gets tagText under "value" and the page finishes; a failed
			// response or any exception only shows the failure toast and leaves the page open.
			if(response.success){
				handleTip(R.string.submit_success_tip);
				Intent intent=new Intent();
				intent.putExtra("value", tagText);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				handleTip(R.string.submit_fail_tip);
			}
		} catch (Exception e) {
			handleTip(R.string.submit_fail_tip);
		}
	}
	
	private void showToast(int rId){
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Example: key "tags" and list ["a","b\"c"] give {"tags":"a,b\\\"c"} in JSON and tagText
	 * a,b"c, because the escaping applies only to the JSON.
	 */
	private String getJson(List<String> list){
		tagText="";
		StringBuilder sb=new StringBuilder("{\""+key+"\":\"");
        for(int i=0;i<list.size();i++){
        	// 转义引号和反斜杠，避免自定义标签破坏 JSON 结构
        	sb.append(list.get(i).replace("\\", "\\\\").replace("\"", "\\\""));
        	tagText+=list.get(i);
        	// Commas go only between items, so neither output ends with one.
        	if(i<list.size()-1){
        		sb.append(",");
        		tagText+=",";
        	}
        }
        sb.append("\"}");
        return sb.toString();
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			List<String> list=mAdapter.getSelectList();
			// A null or empty list from the adapter is treated as nothing selected.
			if(list!=null && !list.isEmpty()){
				// This dialog is closed by handleTip, which submit calls on every outcome.
				CommonUtils.showProgressDialog(this);
				String json=getJson(list);
				Message msg=mHandler.obtainMessage();
				msg.what=EVENT_SUBMIT;
				msg.obj=json;
				mHandler.sendMessage(msg);
			}else{
				showToast(R.string.should_select_one_submit_tip);
			}
			break;
        case R.id.edit_my_tag_layout:
        	showCustomTagDialog();
			break;
		default:
			break;
		}
	}
	
	private void showCustomTagDialog(){
		// The dialog and its confirm listener are created once and reused on later opens.
		if(mDialog==null){
			mDialog=new EditCustomTagDialog(this);
			mDialog.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String input=mDialog.getInputValue();
					// Empty input keeps the dialog open with a hint toast; otherwise the tag goes
					// to the adapter and the dialog closes.
					if(TextUtils.isEmpty(input)){
						showToast(R.string.input_custom_tag_hint);
					}else{
						mAdapter.addCustomTag(input);
						mDialog.dismiss();
					}
				}
			});
		}
		// Nothing is shown while the activity is finishing or the dialog is already up; the field
		// is cleared so a previous entry does not reappear.
		if(!isFinishing()&&!mDialog.isShowing()){
			mDialog.setInputValue("");
			mDialog.show();
		}
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_SUBMIT:
			// msg.obj is the JSON string that onClick built with getJson.
			submit(msg.obj.toString());
			break;

		default:
			break;
		}
	}
}
