/*
 * A settings screen that opens the feedback, blacklist, account-cancellation and about pages,
 * switches push notifications on and off, and logs out. The push checkbox reads and writes the
 * boolean "openPush" in a shared preferences file and starts or stops JPush to match. Logout takes
 * two steps: onClick shows a progress dialog and posts EVENT_LOGOUT to mHandler, then
 * handleMyMessage calls logout. logout calls the server and, on success, clears the local token,
 * ends the EMClient chat session and goes back to MainActivity.
 */
package com.android.marrym.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.ConstDefine;
import com.hyphenate.chat.EMClient;

/**
 * 设置页面
 * 
 */
public class SettingsActivity extends BaseActivity {
	private final static int EVENT_LOGOUT = 1;
	private RelativeLayout rl_feed_back, rl_my_black_list, rl_cancel_account,
			rl_clear_cache, rl_about_us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
		initHandler();
	}

	private void initViews() {
		setTitle(R.string.settings);
		Button mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnLogout.setOnClickListener(this);
		rl_feed_back = (RelativeLayout) findViewById(R.id.rl_feed_back);
		rl_my_black_list = (RelativeLayout) findViewById(R.id.rl_my_black_list);
		rl_cancel_account = (RelativeLayout) findViewById(R.id.rl_cancel_account);
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		CheckBox mCheckBox=(CheckBox) findViewById(R.id.cb_message_notice);
		// The file name and the key "openPush" must match savePushStatus. The
		// default of true means push counts as on until the user turns it off.
		SharedPreferences mSharedPreferences = getSharedPreferences(ConstDefine.COMMON_SHARED_FILE_NAME,Context.MODE_PRIVATE);
		boolean openPush=mSharedPreferences.getBoolean("openPush", true);
		// The checked state is set before the listener is attached, so loading it neither resumes
		// nor stops push and does not rewrite the preference.
		mCheckBox.setChecked(openPush);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The push service and the stored flag change together on each toggle, so the
					// checkbox shows the same state on the next visit.
					JPushInterface.resumePush(SettingsActivity.this);
				}else{
					JPushInterface.stopPush(SettingsActivity.this);
				}
				savePushStatus(isChecked);
			}
		});
		rl_feed_back.setOnClickListener(this);
		rl_my_black_list.setOnClickListener(this);
		rl_cancel_account.setOnClickListener(this);
		rl_clear_cache.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
	}
	
	
	private void savePushStatus(boolean flag){
		SharedPreferences mSharedPreferences = getSharedPreferences(ConstDefine.COMMON_SHARED_FILE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor=mSharedPreferences.edit();
		mEditor.putBoolean("openPush", flag);
		// commit writes the value before returning, so a read right after sees it.
		mEditor.commit();
	}

	private void clearAccount() {
		// The token is overwritten with an empty string rather than removed.
		AccountUtils.setToken(this, "");
	}

	private void logout() {
		try {
			Response response = DataService.getInstance().logout();// 退出登录
			if (response.success) {
				// On success the token is cleared first; the progress dialog opened in onClick is
				// then closed directly here, followed by the chat logout and the navigation.
				clearAccount();
				CommonUtils.dismissProgressDialog(this);
				EMClient.getInstance().logout(true);
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP removes activities stacked above an existing MainActivity, and the
				// "logout" extra carries the flag to it; this page also finishes itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("logout", true);
				startActivity(intent);
				finish();
			} else {
				// The failure paths close the progress dialog through handleTip, and
				// checkTokenInvalid is passed the failed response.
				handleTip(R.string.logout_fail);
				AccountUtils.checkTokenInvalid(response, this);
			}
		} catch (Exception e) {
			handleTip(R.string.logout_fail);
		}
	}

	/**
	 * Runs on the UI thread so logout can report from whichever thread handleMyMessage runs on.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(SettingsActivity.this);
				Toast.makeText(SettingsActivity.this, rId, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_feed_back:
			// Each navigation entry starts another screen without finishing this one, so Back
			// returns here.
			Intent feedBackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedBackIntent);
			break;
		case R.id.rl_my_black_list:
			Intent myBlackIntent = new Intent(this, MyBlankListActivity.class);
			startActivity(myBlackIntent);
			break;
		case R.id.rl_cancel_account:
			Intent cancelAccountIntent = new Intent(this,
					CancelAccountActivity.class);
			startActivity(cancelAccountIntent);
			break;
		case R.id.rl_clear_cache:
			Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_about_us:
			Intent aboutUsIntent = new Intent(this, WebActivity.class);
			aboutUsIntent.putExtra("url", "http://mmc.app.example/public/page/aboutus/aboutus.html");
			startActivity(aboutUsIntent);
			break;
		case R.id.btn_logout:
			// The dialog stays up until logout ends, and every path through logout closes it.
			CommonUtils.showProgressDialog(this, getString(R.string.logouting));
			mHandler.sendEmptyMessage(EVENT_LOGOUT);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {

		case EVENT_LOGOUT:
			logout();
			break;
		default:
			break;
		}
	}

}
