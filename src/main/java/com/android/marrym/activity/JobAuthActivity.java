/*
 * Collects a professional-verification request (industry, job title, company, kind of proof
 * document and one photo) and submits it. Saved data from UserInfo.profession_info is pre-filled
 * when pro_status is non-zero. Industry comes back from SelectIndustryActivity and the photo from
 * the system picker through onActivityResult, while the proof type comes from an OptionPicker.
 * Submitting validates the fields, asks for confirmation when pro_status is 1, shows a progress
 * dialog and sends message 1 to mHandler. handleMyMessage then runs submit, which uploads the
 * photo when needed and posts the JSON.
 */
package com.android.marrym.activity;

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
import com.android.marrym.entity.JobAuthInfo;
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

public class JobAuthActivity extends BaseActivity {
    /**
     * Request codes that tell the industry result apart from the photo result in onActivityResult.
     */
    private static final int REQUEST_CODE_INDUSTRY = 1;
    private static final int REQUEST_CODE_SYSTEM_PHOTO = 2;
    private EditText mEtJobTitle;
    private EditText mEtCompany;
    private CommonDialog mAnewDialog;
    private TextView mTvJobAuthData;
    private TextView mTvIndustry;
    private OptionPicker mInfoPicker;
    private TextView mTvExample;
    private ImageView mIvExample;
    private ImageView mIvUpload;
    /**
     * Holds either a local file path from the gallery or, when pre-filled, the first URL from the
     * saved pic list; submit tells them apart by the "http" prefix.
     */
    private String imagePath;
    private View mLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_auth);
        initViews();
        initHandler();
    }

    private void initViews() {
        setTitle(R.string.job_auth);
        mTvIndustry = (TextView) findViewById(R.id.tv_industry);
        View mIndustryView = findViewById(R.id.rl_industry);
        mIndustryView.setOnClickListener(this);
        mEtJobTitle = (EditText) findViewById(R.id.et_job_title);
        mEtCompany = (EditText) findViewById(R.id.et_company);
        mTvJobAuthData = (TextView) findViewById(R.id.tv_job_auth_data);
        View mJobAuthDataView = findViewById(R.id.rl_job_auth_data);
        mJobAuthDataView.setOnClickListener(this);
        mIvUpload = (ImageView) findViewById(R.id.iv_upload);
        mIvUpload.setOnClickListener(this);
        Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mTvExample = (TextView) findViewById(R.id.tv_example);
        mIvExample = (ImageView) findViewById(R.id.iv_example);
        mLine = findViewById(R.id.tv_line);
        setViewData();
    }

    /**
     * Pre-fills the form from the stored record. A pro_status of 0 leaves the form blank. Status 3
     * also shows the data_audit_not_modify_tip toast, but the fields are still filled and stay
     * editable.
     */
    private void setViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        JobAuthInfo info = userInfo.profession_info;
        if (info != null && userInfo.pro_status != 0) {
          
            if (userInfo.pro_status == 3) {
                showToast(R.string.data_audit_not_modify_tip);
            }
            mEtCompany.setText(info.company);
            mTvIndustry.setText(info.profession);
            mEtJobTitle.setText(info.job);
            if (!TextUtils.isEmpty(info.pic)) {
                // pic may hold several comma-separated URLs. Only the first is shown and kept, so
                // resubmitting without a new photo sends that URL back unchanged.
                String[] imageUris = info.pic.split(",");
                imagePath = imageUris[0];
                Picasso.with(this).load(imageUris[0]).into(mIvUpload);
            }

        }

    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 校验用户输入是否正确
     */
    private boolean checkInput() {
        // Checks run in form order and stop at the first empty field, so at most one toast
        // appears; the proof-type text can only be set through the picker.
        boolean flag = false;
        if (TextUtils.isEmpty(mTvIndustry.getText())) {
            showToast(R.string.select_hangye_tip);
        } else if (TextUtils.isEmpty(mEtJobTitle.getText())) {
            showToast(R.string.input_guard_job_tip);
        } else if (TextUtils.isEmpty(mEtCompany.getText())) {
            showToast(R.string.input_company_tip);
        } else if (TextUtils.isEmpty(mTvJobAuthData.getText())) {
            showToast(R.string.select_auth_data_tip);
        } else if (TextUtils.isEmpty(imagePath)) {
            showToast(R.string.add_auth_photo_tip);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * The dialog is built once and reused, and its confirm button starts the same upload path as a
     * direct submit. The isFinishing check keeps the dialog from being shown on an activity that
     * is closing.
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
                    CommonUtils.showProgressDialog(JobAuthActivity.this, getString(R.string.uploading));
                    // Message 1 reaches handleMyMessage, which calls submit whatever the message
                    // is.
                    mHandler.sendEmptyMessage(1);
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
        case R.id.btn_submit: // 提交
            if (checkInput()) {
                UserInfo userInfo = AccountUtils.getUserInfo();
                // A pro_status of 1 goes through the confirm dialog before uploading; any other
                // status uploads directly.
                if (userInfo.pro_status == 1) {
                    showAnewDialog();
                } else {
                    CommonUtils.showProgressDialog(this, getString(R.string.uploading));
                    mHandler.sendEmptyMessage(1);
                }
            }
            break;
        case R.id.iv_upload: // 点击上传图片
            CommonUtils.startSystemPhoto(this, REQUEST_CODE_SYSTEM_PHOTO);
            break;
        case R.id.rl_industry: // 行业选择
            Intent intent = new Intent(this,SelectIndustryActivity.class);
            startActivityForResult(intent, REQUEST_CODE_INDUSTRY);

            break;
        case R.id.rl_job_auth_data: // 申请资料
            showInfoPicker();
            break;
        default:
            break;
        }

    }

    /**
     * Dismisses the progress dialog and shows the toast on the UI thread, so it can be called from
     * whichever thread runs submit.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(JobAuthActivity.this);
                showToast(rId);
            }
        });
    }

    /**
     * Uploads the photo when imagePath is local, then builds the JSON and sends it through
     * DataService.modifyAuth. An empty URL, a response without success or an exception each end in
     * the upload_fail toast; only success finishes the activity.
     */
    private void submit() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("type", "profession");
        mParams.put("token", AccountUtils.getToken());
        // A photo kept from the earlier submission is already on the server and is sent as it is.
        String imageUrl = imagePath.startsWith("http") ? imagePath : UploadUtils.uploadFile("https://upload.example/api/v2/file/upload", "uploadedfile", imagePath, mParams);

        if (TextUtils.isEmpty(imageUrl)) { // 上传失败
            handleTip(R.string.upload_fail);
        } else {
            // User text goes through JSONObject.quote, which adds the surrounding quotes and
            // escapes quote and backslash characters. The result has the form
            // {"file1":"<url>","profession":"…","job":"…","company":"…"}.
            StringBuilder json = new StringBuilder("{");
            json.append("\"file1\":").append("\"").append(imageUrl).append("\",");
            json.append("\"profession\":").append(JSONObject.quote(mTvIndustry.getText().toString())).append(",");
            json.append("\"job\":").append(JSONObject.quote(mEtJobTitle.getText().toString())).append(",");
            json.append("\"company\":").append(JSONObject.quote(mEtCompany.getText().toString())).append("}");
            try {
                Response response = DataService.getInstance().modifyAuth("profession", json.toString());
                if (response.success) {
                    handleTip(R.string.upload_success);
                    // Finishing only on success keeps the form filled, so the user can retry after
                    // a failure.
                    finish();
                } else {
                    // 修改失败
                    handleTip(R.string.upload_fail);
                }
            } catch (Exception e) {
                handleTip(R.string.upload_fail);
            }
        }
    }

    /**
     * The picker is built on first use and reused afterwards. Choices come from auth_data_array,
     * and the first four map by index to the example images in arr. A choice beyond those hides
     * the example image, its caption and the divider line.
     */
    private void showInfoPicker() {
        if (mInfoPicker != null && !mInfoPicker.isShowing()) {
            mInfoPicker.show();
        } else {
            final String[] stringArray = getResources().getStringArray(R.array.auth_data_array);
            final int[] arr = { R.drawable.icon_company_badge, R.drawable.icon_company_prove,
                    R.drawable.icon_company_card, R.drawable.icon_company_email };
            mInfoPicker = PickerUtils.showOptionPicker(this, stringArray, "",
                    new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTvJobAuthData.setText(item);
                            mTvExample.setText(item);
                            boolean flag = index < arr.length;
                            if (flag) {
                                mIvExample.setBackgroundResource(arr[index]);
                            }

                            mIvExample.setVisibility(flag ? View.VISIBLE : View.GONE);
                            mTvExample.setVisibility(flag ? View.VISIBLE : View.GONE);
                            mLine.setVisibility(flag ? View.VISIBLE : View.GONE);
                        }
                    });
        }
    }
    
    /**
     * Resolves the picked content Uri to a file path through the MediaStore DATA column, because
     * submit uploads by path. The preview itself loads from the Uri. If the cursor is empty or the
     * path blank, imagePath keeps its previous value, and the cursor is closed in every case.
     */
    private void getSelectPhoto(Uri imageUri, int requestCode) {
        // 选取图片
        String[] filePathColumns = { MediaStore.Images.Media.DATA };
        Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            if (!TextUtils.isEmpty(imagePath)) {
                this.imagePath = imagePath;
                Picasso.with(this).load(imageUri).into(mIvUpload);
                // Clears the background so it no longer shows behind the picked photo.
                mIvUpload.setBackground(null);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_INDUSTRY:
                // SelectIndustryActivity returns the chosen industry name under "select".
                String item = data.getExtras().getString("select");
                mTvIndustry.setText(item);
                break;
            case REQUEST_CODE_SYSTEM_PHOTO:
                Uri imageUri = data.getData();
                getSelectPhoto(imageUri, requestCode);
                break;
            default:
                break;
            }

        }

    }

    @Override
    public void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        submit();

    }

}
