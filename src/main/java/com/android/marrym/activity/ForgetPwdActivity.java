/*
 * Resets a forgotten password in two phases, driven by button clicks and BaseActivity's mHandler
 * messages. Requesting a code validates the phone; requestSmsCode then asks DataService for a
 * reset code, stores its id and the phone it was sent to, and starts a 60-second resend countdown
 * on mUiHandler. Submitting checks that the code was requested for the same phone and that both
 * passwords match. verifySmsCode then checks the code with the server, and only on success does
 * resetPassword set the new password. Results and failures are posted back with runOnUiThread,
 * which also closes the progress dialog.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.SMSCode;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.CommonUtils;

public class ForgetPwdActivity extends BaseActivity {

	/**
	 * These are the what codes sent to mHandler and read in handleMyMessage. mUiHandler reuses
	 * EVENT_RESET_PWD as its tick code without clashing, because it is a separate handler that
	 * ignores what.
	 */
	private static final int EVENT_RESET_PWD = 1;
	private static final int EVENT_CODE = 2;
	
	private EditText mEtName;
	private EditText mEtPassword;
	private EditText mEtRetryPassword;
	private TextView mTvCode;
	private TextView mTvPhoneCode;
	private EditText mEtCode;
	/**
	 * Id of the last sent code, which with phoneNumber below stays null until a code request
	 * succeeds; checkInput requires both before submitting.
	 */
	private String smsId;
	private int countdown;

	private String phoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
		initHandler();
	}

	private void initViews() {
		setTitle(R.string.find_password);
		mEtName = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtRetryPassword = (EditText) findViewById(R.id.et_retry_password);
		mTvCode = (TextView) findViewById(R.id.tv_code);
		mTvCode.setOnClickListener(this);
		Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
	}
	
	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the raw, untrimmed text, so surrounding spaces reach isPhoneNumRegex as typed.
	 */
	private boolean checkInputPhone() {
		String phone = mEtName.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.input_phone_number_tip);
			return false;
		}else{
			if(!CommonUtils.isPhoneNumRegex(phone)){
				showToast(R.string.phone_number_format_error_tip);
				return false;
			}
		}
		return true;
	}

	private boolean checkInput() {
		if(!checkInputPhone()) {
			return false;
		}
		if (TextUtils.isEmpty(mEtCode.getText())) {
			showToast(R.string.input_sms_code_tip);
			return false;
		}else{
			String phone = mEtName.getText().toString();
			// Rejects the submit if the phone was edited after the code was sent, or if no code
			// was ever sent, since smsId is the only handle verifySmsCode has.
			if(!phone.equals(phoneNumber) || TextUtils.isEmpty(smsId)){
				showToast(R.string.verification_code_error_tip);
				return false;
			}
		}
		if (TextUtils.isEmpty(mEtPassword.getText())
				|| TextUtils.isEmpty(mEtRetryPassword.getText())) {
			showToast(R.string.input_password_tip);
			return false;
		}
		String password1 = mEtPassword.getText().toString();
		String password2 = mEtRetryPassword.getText().toString();
		if(!password1.equals(password2)){
			showToast(R.string.password_not_same_tip);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkInput()) {
				CommonUtils.showProgressDialog(this);
				mHandler.sendEmptyMessage(EVENT_RESET_PWD);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_code:
			if(checkInputPhone()) {
				CommonUtils.showProgressDialog(this);
				mHandler.sendEmptyMessage(EVENT_CODE);
			}
			break;
		default:
			break;
		}
	}
	
	private void requestSmsCode() {
		final String phone = mEtName.getText().toString();
		// Any exception from the request is treated the same as a failed response: the dialog
		// closes, a toast shows and no countdown starts.
		try {
			final Response<SMSCode> response = DataService.getInstance().requestSmsCodeByType(phone, "reset");
			if(response.success ){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonUtils.dismissProgressDialog(ForgetPwdActivity.this);
						smsId = response.data.msg_id;
						// This state is written on the UI thread, the same thread that later reads
						// it in checkInput and in the ticker.
						countdown = 60;
						phoneNumber = phone;
						mUiHandler.sendEmptyMessage(EVENT_RESET_PWD);
					}
				});
			}else{
				handleTip(R.string.verification_code_send_fail_tip);
			}
		} catch (Exception e) {
			handleTip(R.string.verification_code_send_fail_tip);
		}
	}
	
	// Ticks once a second to update the resend countdown
	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Worked example: countdown starts at 60, so the first tick shows 59s. Each tick
			// reschedules itself 1000 ms later until the 60th tick brings it to 0, about 59
			// seconds after the first; the button text then resets and taps work again.
			mTvCode.setText("\"" + (--countdown) + "s\"倒计时");
			if (countdown == 0) {
				mTvCode.setText("重新验证");
				mTvCode.setTextColor(getResources().getColor(
						R.color.green_text_color));
				mTvCode.setEnabled(true);
			} else {
				sendEmptyMessageDelayed(EVENT_RESET_PWD, 1000);
				mTvCode.setTextColor(getResources().getColor(
						R.color.gray_text_color));
				mTvCode.setEnabled(false);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the countdown stops touching views once the activity is gone.
		mUiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reached from the submit path; the password is reset only after the server accepts smsId and
	 * the typed code, and any failure shows the code error toast.
	 */
	private void verifySmsCode(){
		String code = this.mEtCode.getText().toString();
		try {
			Response response = DataService.getInstance().verifySmsCode(smsId, code);
			if(response.success){
				resetPassword();
			}else{
				handleTip(R.string.verification_code_error_tip);
			}
		} catch (Exception e) {
			handleTip(R.string.verification_code_error_tip);
		}
		
	}

	private void resetPassword() {
		String phone = mEtName.getText().toString();
		String password = mEtPassword.getText().toString();
		try {
			Response response = DataService.getInstance().resetPassword(phone,
					password);
			if (response.success) {
				handleTip(R.string.reset_password_success);
				// The success tip is queued onto the UI thread before the activity closes.
				finish();
			} else {
				handleTip(R.string.reset_password_fail);
			}
		} catch (Exception e) {
			handleTip(R.string.reset_password_fail);
		}
	}
	
	/**
	 * Shared exit for every outcome of the network steps: it closes the progress dialog and shows
	 * the message on the UI thread, so it can be called from whatever thread ran the request.
	 */
	private void handleTip(final int rId){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(ForgetPwdActivity.this);
				showToast(rId);
			}
		});
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		// This is the submit path; EVENT_CODE is the code request path, and onClick sends each
		// only after validation.
		case EVENT_RESET_PWD:
			verifySmsCode();
			break;
		case EVENT_CODE:
			requestSmsCode();
			break;
		default:
			break;
		}
	}
}
