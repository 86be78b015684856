/*
 * Collects an education authentication request: graduate school text, highest degree picked from a
 * fixed list and a photo chosen from the gallery. setViewData prefills these from the cached
 * UserInfo when an application exists. Submitting checks all three inputs and asks for
 * confirmation when a review is already pending. It then posts EVENT_SUBMIT, and handleMyMessage
 * calls submit. submit uploads the photo when it is a local file and sends the school, degree and
 * image URL to DataService.modifyAuth. Results come back through handleTip, and success closes the
 * screen.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.OptionPicker;

import com.android.marrym.R;
import com.android.marrym.dialog.CommonDialog;
import com.android.marrym.entity.EducationAuthInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.PickerUtils;
import com.android.marrym.utils.UploadUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 学历认证
 *
 */
public class EducationAuthActivity extends BaseActivity {

	/**
	 * EVENT_SUBMIT is a handler message id and REQUEST_CODE_SYSTEM_PHOTO is an activity request
	 * code, so sharing the value 1 causes no clash.
	 */
	private static final int EVENT_SUBMIT = 1;
	/** 请求系统相册 **/
	private static final int REQUEST_CODE_SYSTEM_PHOTO = 1;

	private EditText mEtGraduateSchool;
	private TextView mTvHighestEducation;
	private ImageView mIvUpload;
	private CommonDialog mAnewDialog;
	private OptionPicker mEducationPicker;

	/** 本地相册绝对路径 **/
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_auth);
		initViews();
		initHandler();
	}

	private void initViews() {
		setTitle(R.string.education_auth_title);
		mEtGraduateSchool = (EditText) findViewById(R.id.et_graduate_school);

		View mHighestEducation = findViewById(R.id.rl_highest_education);
		mHighestEducation.setOnClickListener(this);
		mTvHighestEducation = (TextView) findViewById(R.id.tv_highest_education);

		mIvUpload = (ImageView) findViewById(R.id.iv_upload);
		mIvUpload.setOnClickListener(this);

		Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setOnClickListener(this);
		setViewData();
	}

	private void setViewData() {
		UserInfo userInfo = AccountUtils.getUserInfo();
		EducationAuthInfo info = userInfo.edu_degree_info;
		// Per these branches, edu_status 0 means nothing submitted, 1 pending review and 3
		// approved; an approved record is still shown, together with a toast saying it can't be
		// modified.
		if (info == null || userInfo.edu_status == 0) {// 认证为空或未申请认证
			return;
		}
		if (userInfo.edu_status == 3) {// 审核通过
			showToast(R.string.data_audit_not_modify_tip);
		}
		mEtGraduateSchool.setText(info.school);
		mTvHighestEducation.setText(info.degree);
		if (!TextUtils.isEmpty(info.pic)) {
			// pic holds comma-separated URLs and only the first is used; storing it in imagePath
			// lets a resubmission pass checkInput without picking a new photo.
			String[] imageUris = info.pic.split(",");
			imagePath = imageUris[0];
			Picasso.with(this).load(imageUris[0]).into(mIvUpload);
		}
	}

	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks run in the order school, degree, photo, and only the first missing input is reported.
	 */
	private boolean checkInput() {
		boolean valid = false;
		if (TextUtils.isEmpty(mEtGraduateSchool.getText())) {
			showToast(R.string.input_graduate_school_tip);
		} else if (TextUtils.isEmpty(mTvHighestEducation.getText())) {
			showToast(R.string.select_highest_education_tip);
		} else if (TextUtils.isEmpty(imagePath)) {
			showToast(R.string.add_education_auth_image_tip);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Built once and reused; confirming shows the progress dialog and posts EVENT_SUBMIT just as
	 * the direct path in onClick does, while cancelling only closes the dialog.
	 */
	private void showAnewDialog() {
		if (mAnewDialog == null) {
			mAnewDialog = new CommonDialog(this);
			mAnewDialog.setMessage(R.string.anew_submit_auth_message);
			mAnewDialog.setLeftButtonText(R.string.cancel);
			mAnewDialog.setRightButtonText(R.string.ok);
			mAnewDialog.setOnLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAnewDialog.dismiss();
				}
			});
			mAnewDialog.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.showProgressDialog(EducationAuthActivity.this,
							getString(R.string.uploading));
					mHandler.sendEmptyMessage(EVENT_SUBMIT);
					mAnewDialog.dismiss();
				}
			});
		}
		if (!isFinishing() && !mAnewDialog.isShowing()) {
			mAnewDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_highest_education:// 最高学历
				showEducationPicker();
				break;
			case R.id.iv_upload:
				CommonUtils.startSystemPhoto(this, REQUEST_CODE_SYSTEM_PHOTO);
				break;
			case R.id.btn_submit:// 提交
				if (checkInput()) {
					UserInfo userInfo = AccountUtils.getUserInfo();
					// A request already under review (status 1) is replaced only after the user
					// confirms; any other status submits immediately.
					if (userInfo.edu_status == 1) {// 审核中
						showAnewDialog();
					} else {
						CommonUtils.showProgressDialog(this, getString(R.string.uploading));
						mHandler.sendEmptyMessage(EVENT_SUBMIT);
					}
				}
				break;
		}
	}

	/**
	 * Posts to the UI thread and closes the progress dialog opened before submitting, then shows
	 * the toast.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(EducationAuthActivity.this);
				showToast(rId);
			}
		});
	}

	private void submit() {
		// upload image
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("type", "edu_degree");
		mParams.put("token", AccountUtils.getToken());
		// A photo kept from the earlier submission is already on the server and is sent as it is.
		String imageUrl = imagePath.startsWith("http") ? imagePath : UploadUtils.uploadFile("https://app.example/api/v2/file/upload", "uploadedfile", imagePath, mParams);

		// An empty result from UploadUtils.uploadFile counts as a failed upload, and nothing is
		// sent to modifyAuth.
		if (TextUtils.isEmpty(imageUrl)) {// 上传图片失败
			handleTip(R.string.upload_fail);
		} else {
			// Produces {"file1":"<url>","school":...,"degree":...}; school and degree go through
			// JSONObject.quote for escaping, while the URL is placed between plain quotes.
			StringBuilder json = new StringBuilder("{\"file1\":");
			json.append("\"").append(imageUrl).append("\",");
			json.append("\"school\":").append(JSONObject.quote(mEtGraduateSchool.getText().toString())).append(",");
			json.append("\"degree\":").append(JSONObject.quote(mTvHighestEducation.getText().toString())).append("}");

			try {
                Response response = DataService.getInstance().modifyAuth("edu_degree", json.toString());
				if (response.success) {
					handleTip(R.string.upload_success);
					// On success the activity closes right after queueing the toast.
					finish();
				} else {
					handleTip(R.string.upload_fail);
				}
			} catch (Exception e) {
				handleTip(R.string.upload_fail);
			}
		}
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
			case EVENT_SUBMIT:
				submit();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the current photo as it was.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Uri imageUri = data.getData();
		getSelectPhoto(imageUri);
	}

	private void getSelectPhoto(Uri imageUri) {
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		// Resolves the content Uri to a file path through the MediaStore DATA column, because
		// uploadFile takes a path; an empty path keeps the previous photo.
		Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(filePathColumns[0]);
			String imagePath = c.getString(columnIndex);
			c.close();

			if (!TextUtils.isEmpty(imagePath)) {
				this.imagePath = imagePath;
				// The preview loads from the Uri, and clearing the background leaves only the
				// chosen photo visible in the view.
				Picasso.with(this).load(imageUri).into(mIvUpload);
				mIvUpload.setBackground(null);
			}
		}
	}

	private void showEducationPicker() {
		// An existing picker that is not on screen is shown again with its state kept; otherwise a
		// new one is built from highest_education_array and writes the chosen item into
		// mTvHighestEducation, which checkInput and submit read.
		if (mEducationPicker != null && !mEducationPicker.isShowing()) {
			mEducationPicker.show();
		} else {
			mEducationPicker = PickerUtils.showOptionPicker(this,
                    getResources().getStringArray(R.array.highest_education_array), "",
                    new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvHighestEducation.setText(item);
                }
            });
		}
	}
}
