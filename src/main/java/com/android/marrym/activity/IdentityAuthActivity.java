/*
 * Form for identity verification: nickname, real name, ID card number and two card photos,
 * pre-filled from the cached user. Photos come from the gallery under two request codes, and the
 * code decides which slot a result fills. Submitting validates with checkUpload, may ask for
 * confirmation, then posts EVENT_UPLOAD. upload then sends any local photos to the file endpoint
 * before posting the JSON record. isRedirectSetSex, fixed when the views are built, decides
 * whether a skip link is offered and where a successful submit leads.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.dialog.CommonDialog;
import com.android.marrym.entity.IdAuthInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.ConstDefine;
import com.android.marrym.utils.UploadUtils;
import com.hyphenate.chat.EMClient;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IdentityAuthActivity extends BaseActivity {
    /**
     * Handler message that runs upload; it is a separate channel from the request codes, so
     * sharing the value 1 does not clash.
     */
    private static final int EVENT_UPLOAD = 1;

    /**
     * The two request codes tell the photo slots apart when the gallery result returns.
     */
    private static final int REQUEST_CODE_SYSTEM_PHOTO_1 = 1;

    private static final int REQUEST_CODE_SYSTEM_PHOTO_2 = 2;
    private EditText mEtNickname;
    private EditText mEtRealName;
    private EditText mEtCardNum;

    private ImageView mIvUpload1;
    private ImageView mIvUpload2;
    private CommonDialog mAnewDialog;

    private TextView See_text;
    /**
     * Each holds either a server URL from the saved record or a local file path; upload sends only
     * the local ones.
     */
    private String imagePath1;
    private String imagePath2;

    /**
     * True when the cached user's sex is 0; set once in initViews.
     */
    private boolean isRedirectSetSex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth);

        initViews();
        initHandler();
    }

    private void initViews() {
        setTitle(R.string.identity_auth);

        Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        UserInfo userInfo = AccountUtils.getUserInfo();
        TextView mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mTvSkip.setOnClickListener(this);
        isRedirectSetSex = (userInfo.sex == 0);
        // The skip link is offered only to users with sex 0.
        if (!isRedirectSetSex) {
            mTvSkip.setVisibility(View.GONE);
        }
        mEtNickname = (EditText) findViewById(R.id.et_nickname);
        mEtRealName = (EditText) findViewById(R.id.et_real_name);
        mEtCardNum = (EditText) findViewById(R.id.et_card_number);

        mIvUpload1 = (ImageView) findViewById(R.id.iv_upload1);
        mIvUpload2 = (ImageView) findViewById(R.id.iv_upload2);

        See_text = (TextView) findViewById(R.id.See_text);

        mIvUpload1.setOnClickListener(this);
        mIvUpload2.setOnClickListener(this);
        See_text.setOnClickListener(this);

        setViewData();
    }

    private void setViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        mEtNickname.setText(userInfo.nickname);
        IdAuthInfo info = userInfo.idinfo;
        // An id_status of 0 leaves every field but the nickname blank; status 3 also shows the
        // hint that data under audit cannot be modified.
        if (info != null && userInfo.id_status != 0) {
            if (userInfo.id_status == 3) {
                showToast(R.string.data_audit_not_modify_tip);
            }
            mEtRealName.setText(info.true_cardname);
            mEtCardNum.setText(info.true_cardnum);
            if (!TextUtils.isEmpty(info.pic)) {
                // Pictures are comma-separated URLs: "a,b" fills both slots, while a lone "a"
                // fills only the first, and checkUpload then asks for the second photo.
                String[] imageUris = info.pic.split(",");
                imagePath1 = imageUris[0];
                Picasso.with(this).load(imageUris[0]).into(mIvUpload1);
                if (imageUris.length >= 2) {
                    imagePath2 = imageUris[1];
                    Picasso.with(this).load(imageUris[1]).into(mIvUpload2);
                }
            }
        }
    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the fields top to bottom and shows the first missing one's hint; both photos are
     * required.
     */
    private boolean checkUpload() {
        boolean isOk = false;
        if (TextUtils.isEmpty(mEtNickname.getText())) {
            showToast(R.string.input_nickname_tip);
        } else if (TextUtils.isEmpty(mEtRealName.getText())) {
            showToast(R.string.input_real_name_tip);
        } else if (TextUtils.isEmpty(mEtCardNum.getText())) {
            showToast(R.string.input_card_number_tip);
        } else if (TextUtils.isEmpty(imagePath1)
                || TextUtils.isEmpty(imagePath2)) {
            showToast(R.string.add_id_card_photo_tip);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Built once and reused; confirming shows progress and posts the same EVENT_UPLOAD as a direct
     * submit.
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
                    CommonUtils.showProgressDialog(IdentityAuthActivity.this, getString(R.string.uploading));
                    mHandler.sendEmptyMessage(EVENT_UPLOAD);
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
            case R.id.iv_upload1:
                CommonUtils.startSystemPhoto(IdentityAuthActivity.this, REQUEST_CODE_SYSTEM_PHOTO_1);
                break;
            case R.id.iv_upload2:
                CommonUtils.startSystemPhoto(IdentityAuthActivity.this, REQUEST_CODE_SYSTEM_PHOTO_2);
                break;
            case R.id.btn_submit:
                if (checkUpload()) {
                    UserInfo userInfo = AccountUtils.getUserInfo();
                    // An id_status of 1 asks for confirmation before resubmitting.
                    if (userInfo.id_status == 1) {
                        showAnewDialog();
                    } else {
                        CommonUtils.showProgressDialog(IdentityAuthActivity.this, getString(R.string.uploading));
                        mHandler.sendEmptyMessage(EVENT_UPLOAD);
                    }
                }
                break;
            case R.id.tv_skip:
                // Opens the main screen without submitting; this activity is not finished here.
                startMainActivity();
                break;
            case R.id.See_text:
                startActivity(new Intent(IdentityAuthActivity.this, Privacy_Activity.class));
                break;
            default:
                break;
        }
    }


    private void getSelectPhoto(Uri imageUri, int requestCode) {
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // Resolves the picked URI to a file path via the MediaStore DATA column, since uploads
        // take a path.
        Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            c.close();
            // An empty path keeps the slot's previous photo.
            if (!TextUtils.isEmpty(imagePath)) {
                // The request code picks the slot; any other code is ignored.
                if (REQUEST_CODE_SYSTEM_PHOTO_1 == requestCode) {
                    imagePath1 = imagePath;

                    System.out.println("从系统相册传递获取图片路径");

                    Log.e("从系统相册传递获取图片路径", imagePath1);

                    Picasso.with(this).load(imageUri).into(mIvUpload1);
                    mIvUpload1.setBackground(null);
                } else if (REQUEST_CODE_SYSTEM_PHOTO_2 == requestCode) {
                    imagePath2 = imagePath;
                    Picasso.with(this).load(imageUri).into(mIvUpload2);
                    mIvUpload2.setBackground(null);
                }
            }
        }
    }

    private void startMainActivity() {
        // Loads all chat groups and conversations through EMClient before the main screen opens.
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRequestUserDetail", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void upload() {
        // The same parameters, type "idcard" and the current token, go with both file uploads.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("type", "idcard");
        mParams.put("token", AccountUtils.getToken());
        String imageUrl1 = imagePath1;
        // A path starting with "http" is a kept server photo and is sent unchanged. If either
        // upload fails, the method stops with upload_fail and sends no record.
        if (!imagePath1.startsWith("http")) {
            imageUrl1 = UploadUtils.uploadFile("https://api.example/api/v2/file/upload", "uploadedfile", imagePath1, mParams);
            if (TextUtils.isEmpty(imageUrl1)) {
                handleTip(R.string.upload_fail);
                return;
            }
        }
        String imageUrl2 = imagePath2;
        if (!imagePath2.startsWith("http")) {
            imageUrl2 = UploadUtils.uploadFile("https://api.example/api/v2/file/upload", "uploadedfile", imagePath2, mParams);
            if (TextUtils.isEmpty(imageUrl2)) {
                handleTip(R.string.upload_fail);
                return;
            }
        }
        // Only the nickname is trimmed; the name and card number are sent as typed.
        String nickName = mEtNickname.getText().toString().trim();
        // The result reads like
        // {"file1":"u1","file2":"u2","nickname":"n","cardname":"c","cardnum":"123"}.
        StringBuilder json = new StringBuilder("{\"file1\":");
        json.append("\"").append(imageUrl1).append("\",")
                .append("\"file2\":").append("\"").append(imageUrl2).append("\",");
        // user-typed values are quoted and escaped so they cannot break the JSON
        json.append("\"nickname\":").append(JSONObject.quote(nickName)).append(",");
        json.append("\"cardname\":").append(JSONObject.quote(mEtRealName.getText().toString())).append(",");
        json.append("\"cardnum\":").append(JSONObject.quote(mEtCardNum.getText().toString())).append("}");
        try {
            Response response = DataService.getInstance().modifyAuth("idcard", json.toString());
            if (response.success) {
                handleTip(R.string.upload_success);
                // Users with sex 0 go straight to the main screen, others get the
                // ACTION_OPEN_VIP_SUCCESS broadcast; either way the form then closes.
                if (isRedirectSetSex) {
                    startMainActivity();
                } else {
                    Intent intent = new Intent(ConstDefine.ACTION_OPEN_VIP_SUCCESS);
                    sendBroadcast(intent);
                }
                finish();
            } else {
                handleTip(R.string.upload_fail);
            }
        } catch (Exception e) {
            // An exception from the request is reported the same as a rejected response.
            handleTip(R.string.upload_fail);
        }
    }

    /**
     * Runs on the UI thread so upload can call it from the handler; dismisses the progress dialog,
     * then shows the toast.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(IdentityAuthActivity.this);
                showToast(rId);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing; the request code is passed on to choose the slot.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            getSelectPhoto(imageUri, requestCode);
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        // Only EVENT_UPLOAD is acted on; other messages are ignored.
        switch (msg.what) {
            case EVENT_UPLOAD:
                upload();
                break;
            default:
                break;
        }
    }
}
