/*
 * Edits one free-text profile field, chosen by the caller through Intent extras: title, request
 * type, JSON key, hint, starting content and optional example texts. Typing updates a character
 * counter. When examples are given, a "look" link opens a popup that cycles through them. Saving
 * checks that the text is not empty, shows a progress dialog and posts EVENT_SAVE. handleMyMessage
 * then calls save, which sends the field through DataService, updates the cached UserInfo on
 * success and returns RESULT_OK.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 编辑自我介绍等文本信息
 *
 */
public class EditIntroductionActivity extends BaseActivity {

	/**
	 * Message id that handleMyMessage maps to save.
	 */
	private static final int EVENT_SAVE = 1;

	private TextView mTvWords;
	private EditText mEtContent;
	private View mExampleView;
	private TextView mTvExample, mTvChangeExample;
	private PopupWindow mPopupWindow;

	/**
	 * Position in exampleArr of the example shown in the popup; it starts at 0 and wraps around.
	 */
	private int index;
	private int titleId;
	private String type;
	private String key;
	private String hint;
	private String content;
	private String[] exampleArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_introduction);
		initData();
		initViews();
		initHandler();
	}

	private void initData() {
		// hint and content default to empty strings when absent, but type, key and exampleArr stay
		// null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titleId = bundle.getInt("titleId");
			type = bundle.getString("type");
			key = bundle.getString("key");
			exampleArr = bundle.getStringArray("exampleArray");
			hint = bundle.getString("hint", "");
			content = bundle.getString("content", "");
			System.out.println("titleId===" + titleId + " type==" + type + " exampleArr ==" + exampleArr + "hint ==" + hint + "content== "+ content+ "key"+ key);
		}
	}

	private void initViews() {
		setTitle(titleId);
		TextView mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(this);
		mTvWords = (TextView) findViewById(R.id.tv_words);
		mEtContent = (EditText) findViewById(R.id.edittext);
		mEtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length against 300; the watcher is attached before
				// setText(content), so the counter is already filled for preset text.
				mTvWords.setText(s.length() + "/300");
			}
		});

		mEtContent.setHint(hint);
		mEtContent.setText(content);
		// The example link stays hidden unless at least one example exists, so showLookOther and
		// the change-example click are reachable only with a non-empty array.
		if (exampleArr == null || exampleArr.length == 0) {
			return;
		}
		mTvLook = (TextView) findViewById(R.id.tv_look);
		mTvLook.setOnClickListener(this);
		mTvLook.setVisibility(View.VISIBLE);

	}

	private TextView mTvLook;

	private void setExampleViewData(View mView) {
		mExampleView = mView.findViewById(R.id.ll_example);
		mTvExample = (TextView) mView.findViewById(R.id.tv_example);
		mTvChangeExample = (TextView) mView.findViewById(R.id.tv_change_example);
		mTvChangeExample.setOnClickListener(this);

		// Fills the popup with the example at the current index; this runs once, when the popup is
		// first inflated.
		mTvExample.setText(exampleArr[index]);
	}

	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	private void showLookOther() {
		// The popup is built once and reused; a background drawable is set because PopupWindow
		// needs one for outside touches to dismiss it.
		if (mPopupWindow == null) {
			View mView = LayoutInflater.from(this).inflate(R.layout.layout_example, null);
			setExampleViewData(mView);
			mPopupWindow = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
			// 设置点击窗口外边窗口消失
			mPopupWindow.setOutsideTouchable(true);
		}
		// The popup drops down from the look link, shifted 45dp right and 10dp down, converted to
		// pixels for the screen density.
		int y = CommonUtils.dip2px(this, 10);
		int x = CommonUtils.dip2px(this, 45);

		if (!isFinishing() && !mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(mTvLook, x, y);
		}
	}

	private boolean checkInput() {
		boolean valid = false;
		if (TextUtils.isEmpty(mEtContent.getText())) {
			Toast.makeText(this, getString(R.string.input_introduction_tip, getString(titleId)), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Both handleTip overloads post to the UI thread through runOnUiThread and close the progress
	 * dialog opened by onClick before the toast, so they work from whichever thread save runs on.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(EditIntroductionActivity.this);
				showToast(rId);
			}
		});
	}

	private void handleTip(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(EditIntroductionActivity.this);
				Toast.makeText(EditIntroductionActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void save() {
		String introduction = mEtContent.getText().toString();
		// Builds a one-key JSON object; JSONObject.quote adds the quotes and escapes the text,
		// e.g. key introduction and text He said "hi" give {"introduction":"He said \"hi\""}.
		String value = "{\"" + key + "\":" + JSONObject.quote(introduction) + "}";

		try {
            Response response = DataService.getInstance().modifyUserInfo(type, value);
			if (response.success) {
				handleTip(R.string.save_success_tip);

				// 修改本地introduction
				UserInfo userInfo = AccountUtils.getUserInfo();
				userInfo.introduction = introduction;

				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// Uses the server's message, falling back to the generic failure text when it is
				// empty.
				handleTip(TextUtils.isEmpty(response.msg) ? getString(R.string.save_fail_tip) : response.msg);
			}
		} catch (Exception e) {
			handleTip(R.string.save_fail_tip);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_save:
				if (checkInput()) {
					CommonUtils.showProgressDialog(this, getString(R.string.saveing));
					mHandler.sendEmptyMessage(EVENT_SAVE);
				}
				break;
			case R.id.tv_look:
				showLookOther();
				break;
			case R.id.tv_change_example:
				// Advances to the next example and wraps from the last to the first, e.g. with
				// three examples 0 → 1 → 2 → 0.
				if (index == exampleArr.length - 1) {
					index = 0;
				} else {
					index++;
				}
				mTvExample.setText(exampleArr[index]);
				break;
		}
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
			case EVENT_SAVE:
				save();
				break;
		}
	}
}
