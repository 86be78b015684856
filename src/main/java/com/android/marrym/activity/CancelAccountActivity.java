/*
 * Sends the typed cancellation reason to the server and reports the outcome. onClick validates the
 * text and posts it through RequestUtils, which reports back to mUiHandler. That handler shows a
 * toast and closes the screen only on success. No worker thread is started here.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.CommonUtils;

/**
 * Asks to cancel the account, with the user's reason.
 */
public class CancelAccountActivity extends BaseActivity {
    private static final String CANCEL_ACCOUNT_URL = "https://api.service.example/api/v2/user/cancel";
    private EditText mEtReason;

    /**
     * Bound to the main looper, so it can show a toast and finish directly.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Success needs both the success code and a value of exactly "true" under the
            // "success" key; a failure code, a missing key or "false" all count as failure.
            boolean ok = msg.what == RequestUtils.DEFALT_SUCCESS && "true".equals(CommonUtils.getKeyResult((String) msg.obj, "success"));
            Toast.makeText(CancelAccountActivity.this, ok ? R.string.submit_success_tip : R.string.submit_fail_tip,
                    Toast.LENGTH_SHORT).show();
            if (ok) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        setTitle(R.string.cancel_account);
        mEtReason = (EditText) findViewById(R.id.et_reason);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the back view first.
        super.onClick(v);
        if (v.getId() == R.id.btn_submit) {
            String reason = mEtReason.getText().toString().trim();
            // The text is trimmed first, so a reason of only spaces gets the tip and no request is
            // sent.
            if (TextUtils.isEmpty(reason)) {
                Toast.makeText(this, R.string.input_cancel_reason_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            RequestUtils.post(CANCEL_ACCOUNT_URL, RequestParams.getCancelAccount(reason), mUiHandler, 0);
        }
    }
}
