/*
 * A first-login step that records the user's sex. Tapping either option stores "1" or "2" in mSex
 * and opens SelectSexDialog. Confirming sends EVENT_SET_SEX to the worker thread, which calls
 * DataService.setSex with mSex. Back on the main thread, a failure shows a toast; a success
 * updates the cached profile, moves on to UserOnlyMessageActivity and closes this screen.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.dialog.SelectSexDialog;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;

/**
 * After the first login: the user picks a sex, confirms it, and goes on to the first profile.
 */
public class SelectSexActivity extends BaseActivity {
    private static final int EVENT_SET_SEX = 1;
    /**
     * Set on the main thread before the message is sent and read by the worker, so it holds the
     * option tapped last.
     */
    private String mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sex);
        initHandler();
        findViewById(R.id.tv_man).setOnClickListener(this);
        findViewById(R.id.tv_woman).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_man || v.getId() == R.id.tv_woman) {
            // Man maps to "1" and woman to "2"; the same string is later parsed into the cached
            // sex, for example "2" becomes 2.
            mSex = v.getId() == R.id.tv_man ? "1" : "2";
            final SelectSexDialog dialog = new SelectSexDialog(this);
            dialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling only closes the dialog; mSex keeps the tapped value until the
                    // next tap overwrites it.
                    dialog.dismiss();
                }
            });
            dialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(EVENT_SET_SEX);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        if (msg.what != EVENT_SET_SEX) {
            return;
        }
        Response response;
        try {
            response = DataService.getInstance().setSex(mSex);
        } catch (Exception e) {
            // After any exception, the main-thread step below still runs with a new Response; when
            // its msg is null, the toast shows save_fail_tip.
            response = new Response();
        }
        final Response result = response;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!result.success) {
                    Toast.makeText(SelectSexActivity.this, result.msg == null ? getString(R.string.save_fail_tip) : result.msg,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The cache may be empty, and then only the server-side change is made.
                if (AccountUtils.getUserInfo() != null) {
                    AccountUtils.getUserInfo().sex = Integer.parseInt(mSex);
                }
                Intent intent = new Intent(SelectSexActivity.this, UserOnlyMessageActivity.class);
                // The nickname is passed as "name", or an empty string when no profile is cached.
                intent.putExtra("name", AccountUtils.getUserInfo() == null ? "" : AccountUtils.getUserInfo().nickname);
                startActivity(intent);
                finish();
            }
        });
    }
}
