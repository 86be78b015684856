/*
 * Hosts the login and registration fragments in one container and swaps them with a radio group;
 * the registration fragment is added only when its tab is first checked. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, forwards the code from the auth-complete
 * action to whichever fragment is visible. SSO results that come back through onActivityResult go
 * to the handler ShareUtils last kept.
 */
package com.android.marrym.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.android.marrym.R;
import com.android.marrym.fragment.LoginFragment;
import com.android.marrym.fragment.RegisterFrament;
import com.android.marrym.utils.ConstDefine;
import com.android.marrym.utils.ShareUtils;

/**
 * Log in or sign up: LoginFragment and RegisterFrament, switched by the tabs on top.
 */
public class LoginActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private LoginFragment mLoginFragment;
    private RegisterFrament mRegisterFragment;

    private final BroadcastReceiver mWxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code goes to the registration fragment only when it exists and is visible;
            // otherwise the login fragment takes it, so before the first switch it always goes to
            // login.
            String code = intent.getStringExtra("code");
            if (mRegisterFragment != null && mRegisterFragment.isVisible()) {
                mRegisterFragment.onWxReceive(code);
            } else {
                mLoginFragment.onWxReceive(code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginFragment = new LoginFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.login_content, mLoginFragment).commit();
        // Running the transaction at once attaches the fragment before any tab change or broadcast
        // can reach it.
        getSupportFragmentManager().executePendingTransactions();
        ((RadioGroup) findViewById(R.id.login_tabs)).setOnCheckedChangeListener(this);
        registerReceiver(mWxReceiver, new IntentFilter(ConstDefine.ACTION_WX_AUTH_COMPLETE));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment show = mLoginFragment;
        if (checkedId == R.id.rb_register) {
            // Created on first use; later switches only hide and show.
            if (mRegisterFragment == null) {
                mRegisterFragment = new RegisterFrament();
                getSupportFragmentManager().beginTransaction().add(R.id.login_content, mRegisterFragment).commit();
                getSupportFragmentManager().executePendingTransactions();
            }
            show = mRegisterFragment;
        }
        // If login is chosen before registration was ever made, hide is null and nothing changes,
        // since login is already the only fragment.
        Fragment hide = show == mLoginFragment ? mRegisterFragment : mLoginFragment;
        if (hide != null) {
            getSupportFragmentManager().beginTransaction().hide(hide).show(show).commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when no SSO login was started, and then the result is ignored.
        if (ShareUtils.getLastSsoHandler() != null) {
            ShareUtils.getLastSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate and runs before super's teardown.
        unregisterReceiver(mWxReceiver);
        super.onDestroy();
    }
}
