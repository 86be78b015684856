/*
 * Runs the signed-in shell: five bottom tabs, each backed by a fragment that is created on first
 * show and afterwards only hidden or shown. The order of TAB_IDS matches the indexes of newTab.
 * Before any layout, it checks the intent for a log-out or an invalid token and, if either is set,
 * resets the session and hands over to LoginActivity. Otherwise it starts the worker thread and
 * queues a user-detail request, which fetches the profile and permissions off the main thread.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.fragment.AccountFragment;
import com.android.marrym.fragment.ChoicenessFragment;
import com.android.marrym.fragment.HomeFragment;
import com.android.marrym.fragment.MessageFragment;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;

import java.util.Map;

/**
 * The main screen: the bottom tabs. Each tab's fragment is made once and then shown or hidden.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The only message handleMyMessage acts on.
     */
    private static final int EVENT_REQUEST_USER_DETAIL = 1;
    private static final int[] TAB_IDS = {R.id.rb_home, R.id.rb_choiceness, R.id.rb_meet, R.id.rb_message, R.id.rb_account};
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView; when it leaves, the rest of onCreate is skipped, so
        // mRadioGroup and mHandler stay null.
        if (leaveForLogin(getIntent())) {
            return;
        }
        setContentView(R.layout.activity_main);
        initHandler();
        mRadioGroup = (RadioGroup) findViewById(R.id.main_tabs);
        mRadioGroup.setOnCheckedChangeListener(this);
        // AccountFragment alone keeps the nickname that the launcher routes on, so it starts now.
        showTab(4);
        showTab(0);
        // Defaults to true, so only an intent that sets the extra to false skips the fetch.
        if (getIntent().getBooleanExtra("isRequestUserDetail", true)) {
            mHandler.sendEmptyMessage(EVENT_REQUEST_USER_DETAIL);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A main screen that is already running can be ended the same way; the return value is not
        // needed here.
        leaveForLogin(intent);
    }

    /** After a log-out or an invalid token the session ends and login opens. */
    private boolean leaveForLogin(Intent intent) {
        boolean tokenInvalid = intent.getBooleanExtra("tokenInvalid", false);
        if (!tokenInvalid && !intent.getBooleanExtra("logout", false)) {
            return false;
        }
        // Only an invalid token clears the stored token; a plain log-out leaves it and clears the
        // rest of the session.
        if (tokenInvalid) {
            AccountUtils.setToken(this, "");
        }
        AccountUtils.clearListener();
        AccountUtils.setUserInfo(null);
        AccountUtils.clearPermission();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return true;
    }

    /**
     * Index 4, and any other value, gives AccountFragment.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new ChoicenessFragment();
            case 2:
                return new MeetFragment();
            case 3:
                return new MessageFragment();
            default:
                return new AccountFragment();
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every other existing fragment is hidden, so at most one tab is visible after the commit.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index && mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = newTab(index);
            ft.add(R.id.main_content, mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        // Run synchronously, so mFragments and the visible fragment agree as soon as showTab
        // returns; getMeetFragment relies on this.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a checked radio id to its index; an id not in TAB_IDS changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        if (msg.what != EVENT_REQUEST_USER_DETAIL) {
            return;
        }
        try {
            final Response<UserInfo> response = DataService.getInstance().getUserInfo();
            // Both outcomes are applied on the main thread: the profile goes into AccountUtils,
            // and a failed response goes to checkTokenInvalid.
            if (response.success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountUtils.setUserInfo(response.data);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountUtils.checkTokenInvalid(response, MainActivity.this);
                    }
                });
            }
            // Fetched after the profile whatever its outcome, but skipped if getUserInfo threw;
            // the permission map is stored from this worker thread.
            Response<Map<String, String>> permissions = DataService.getInstance().getAllPermission();
            if (permissions.success) {
                AccountUtils.setPermissionMap(permissions.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the meet tab's fragment and switches the UI to that tab only when it was never
     * created; if it already exists, the current tab stays.
     */
    public MeetFragment getMeetFragment() {
        if (mFragments[2] == null) {
            // Checking the tab shows it, which creates the fragment.
            mRadioGroup.check(R.id.rb_meet);
        }
        return (MeetFragment) mFragments[2];
    }

    public RadioGroup getMRadioGroup() {
        return mRadioGroup;
    }
}
