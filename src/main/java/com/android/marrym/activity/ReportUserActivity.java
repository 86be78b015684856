/*
 * Reports the user whose id arrives in the "id" extra. The form has a report type picked from an
 * option list, free text and an optional photo from the system gallery. Submitting checks that a
 * type was picked, shows a progress dialog and posts EVENT_SUBMIT to the handler. reportUser then
 * uploads the photo, if any, before calling DataService.reportUser. Every outcome is shown as a
 * toast on the UI thread.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.PickerUtils;
import com.android.marrym.utils.UploadUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ReportUserActivity extends BaseActivity {

	/**
	 * Stays 0 when the intent has no extras.
	 */
	private long id;

	private static final int EVENT_SUBMIT = 1;

	private OptionPicker mTypePicker;

	private TextView mTvType;
	private TextView mTvNum;
	private ImageView mIvUpload;
	private EditText mEtContent;
	/**
	 * The picked type as a 1-based index, sent as a string. It stays 0 until a type is picked.
	 */
	private int selectIndex;
	
	/**
	 * Set only by getSelectPhoto after a gallery pick yields a non-empty file path.
	 */
	private String imagePath;

	private static final int REQUEST_CODE_SYSTEM_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_user);
		initHandler();
		initData();
		initViews();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getLong("id");
		}
	}

	private void initViews() {
		setTitle(R.string.report);

		View mSubmitView = findViewById(R.id.tv_right);
		mSubmitView.setOnClickListener(this);

		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvType.setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_content);
		mIvUpload = (ImageView) findViewById(R.id.iv_upload);
		mIvUpload.setOnClickListener(this);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		mEtContent.addTextChangedListener(mTextWatcher);
	}

	/**
	 * The first call builds the picker through PickerUtils. Later calls reshow that same instance,
	 * so it keeps its last selection.
	 */
	private void showTypePicker() {
		if (mTypePicker != null && !mTypePicker.isShowing()) {
			mTypePicker.show();
		} else {
			mTypePicker = PickerUtils.showOptionPicker(this,
					getResources().getStringArray(R.array.report_type_array),
					"", new OptionPicker.OnOptionPickListener() {

						@Override
						public void onOptionPicked(int index, String item) {
							// Shifted by one, so picking the first entry sends "1".
							selectIndex = index + 1;
							mTvType.setText(item);
						}
					});
		}
	}

	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dismisses the submit progress dialog and shows the message on the UI thread, because it is
	 * called from reportUser.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(ReportUserActivity.this);
				showToast(rId);
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only displays the count, for example "12/500"; the limit itself is not enforced
			// here.
			mTvNum.setText(s.length() + "/500");
		}
	};

	/**
	 * The type label still reading the report_type placeholder means no type was picked yet.
	 */
	private boolean checkInput() {
		String text = mTvType.getText().toString();
		if (getString(R.string.report_type).equals(text)) {
			showToast(R.string.select_report_type_tip);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_upload:
			CommonUtils.startSystemPhoto(this, REQUEST_CODE_SYSTEM_PHOTO);
			break;
		case R.id.tv_right:
			if (checkInput()) {
				CommonUtils.showProgressDialog(this);
				// The progress dialog shown here is dismissed by handleTip, which every success
				// and failure branch of reportUser calls.
				mHandler.sendEmptyMessage(EVENT_SUBMIT);
			}
			break;
		case R.id.tv_type:
			showTypePicker();
			break;
		}
	}

	/**
	 * With no photo, an empty imageUrl is sent. If a photo was chosen but the upload returns an
	 * empty URL, the report is not sent at all. The type, content and URL go to
	 * DataService.reportUser, and only response.success counts as success.
	 */
	private void reportUser() {
		String imageUrl = "";
		// 如果有图片, 先上传图片
		if (!TextUtils.isEmpty(imagePath)) {
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("type", "report");
			mParams.put("token", AccountUtils.getToken());
			imageUrl = UploadUtils.uploadFile("https://upload.example/api/v2/file/upload",
					"uploadedfile", imagePath, mParams);
			if (TextUtils.isEmpty(imageUrl)) {
				handleTip(R.string.report_fail);
				return;
			}
		}
		String content = mEtContent.getText().toString();
		try {
			Response response = DataService.getInstance().reportUser(
					String.valueOf(id), String.valueOf(selectIndex), content,
					imageUrl);
			if (response.success) {
				handleTip(R.string.report_success);
				// The toast is already posted, so it still appears after the activity closes.
				finish();
			} else {
				handleTip(R.string.report_fail);
			}
		} catch (Exception e) {
			handleTip(R.string.report_fail);
		}
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_SUBMIT:
			reportUser();
			break;
		}
	}

	/**
	 * Turns the gallery URI into a file path through the MediaStore DATA column. The path is
	 * stored and the preview shown only when a non-empty path comes back, so uploads use a file
	 * path rather than the URI.
	 */
	private void getSelectPhoto(Uri imageUri, int requestCode) {
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = getContentResolver().query(imageUri, filePathColumns, null,
				null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String imagePath = c.getString(columnIndex);
			c.close();
			if (!TextUtils.isEmpty(imagePath)) {
				this.imagePath = imagePath;
				Picasso.with(this).load(imageUri).into(mIvUpload);
				// Removing the background lets the picked image replace the placeholder look of
				// the upload button.
				mIvUpload.setBackground(null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every OK result is treated as a gallery pick, since that is the only request started
		// here.
		if (resultCode == RESULT_OK) {
			Uri imageUri = data.getData();
			getSelectPhoto(imageUri, requestCode);
		}
	}
}
