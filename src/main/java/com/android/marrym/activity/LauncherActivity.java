/*
 * Splash screen that waits 2.5 seconds and then opens either the main screen or the welcome flow.
 * The choice depends on the stored token and the nickname saved in SharedPreferences: MainActivity
 * needs both to be non-empty, and otherwise WelcomeActivity opens. The splash finishes itself, so
 * Back does not return to it.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.marrym.R;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.SharedPreferencesUtils;

/**
 * 登陆欢迎界面
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Any message triggers redirect; onCreate posts the only one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            redirect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mHandler.sendEmptyMessageDelayed(1, 2500);
    }

    private void redirect() {
        String token = AccountUtils.getToken(this);
        String nickname = (String) SharedPreferencesUtils.getParam(this, "nickname", "");
        String height = (String) SharedPreferencesUtils.getParam(this, "height", "");
        String location = (String) SharedPreferencesUtils.getParam(this, "location", "");
        String birthday = (String) SharedPreferencesUtils.getParam(this, "birthday", "");
        String marryDate = (String) SharedPreferencesUtils.getParam(this, "marryDate", "");
        
        Log.e("用户昵称",nickname);
        Log.e("用户身高",height);
        Log.e("用户所在地",location);
        Log.e("用户出生日期",birthday);
        Log.e("用户期望结婚时间",marryDate);
        Intent intent = null;
        // Height, location, birthday and marryDate are read only for logging and do not affect
        // which screen opens.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(nickname)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the splash drops the pending redirect.
        mHandler.removeCallbacksAndMessages(null);
    }

}
