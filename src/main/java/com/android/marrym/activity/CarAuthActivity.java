/*
 * Lets the user fill in and submit car details for verification: a purchase condition from a
 * picker, a count for the first three conditions, a brand and one photo. setViewData restores an
 * earlier submission from the cached user info, and checkInput gates the submit button. A
 * confirmation dialog comes first when car_status is 1. The submit is queued as EVENT_SUBMIT on
 * the handler from initHandler; submit uploads a locally picked photo, builds a JSON string, sends
 * it with modifyAuth and reports the outcome through handleTip on the UI thread.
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
import com.android.marrym.entity.CarAuthInfo;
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
 * 车身份认证
 */
public class CarAuthActivity extends BaseActivity {

    /**
     * Request code for the system photo picker; onActivityResult does not compare it, so any OK
     * result is treated as a picked photo.
     */
    private static final int REQUEST_CODE_SYSTEM_PHOTO = 1;
    /**
     * Handler message code; it shares the value 1 with the request code, but the two travel on
     * separate channels.
     */
    private static final int EVENT_SUBMIT = 1;

    private TextView mTvCarCondition;
    private EditText mEtCarBrand;
    private ImageView mIvUpload;

    /**
     * Either a local file path from the media store or an http URL restored from the earlier
     * submission; submit uploads only the former.
     */
    private String imagePath;
    private OptionPicker mBuyCarPicker;
    private OptionPicker mBuyCarNumPicker;
    private View mCarNumView;
    private TextView mTvCarNum;

    /**
     * Condition text restored from the earlier submission, used as the condition picker's initial
     * choice.
     */
    private String defaultBuyCarInfo;

    private CommonDialog mAnewDialog;
    /**
     * Index picked in the condition list. It starts at 0 and only the picker sets it, so a brand
     * is demanded until an index of 3 or more is chosen.
     */
    private int carIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_auth);
        initViews();
        initHandler();
    }

    private void initViews() {
        setTitle(R.string.car_auth);
        mTvCarCondition = (TextView) findViewById(R.id.tv_car_condition);
        View mCarConditionView = findViewById(R.id.rl_car_condition);
        mCarConditionView.setOnClickListener(this);
        mEtCarBrand = (EditText) findViewById(R.id.et_car_brand);
        View mCarBrandView = findViewById(R.id.rl_car_brand);
        mCarBrandView.setOnClickListener(this);
        mIvUpload = (ImageView) findViewById(R.id.iv_upload);
        mIvUpload.setOnClickListener(this);
        Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mCarNumView = findViewById(R.id.rl_car_num);
        mCarNumView.setOnClickListener(this);
        mTvCarNum = (TextView) findViewById(R.id.tv_car_num);
        setViewData();
    }

    private void setViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        CarAuthInfo info = userInfo.carinfo;
        // Nothing is restored when there is no saved car info or car_status is 0, so the form
        // stays empty.
        if (info == null || userInfo.car_status == 0) {
            return;
        }

        // Status 3 shows a tip, but the fields are still filled in below.
        if (userInfo.car_status == 3) {
            showToast(R.string.data_audit_not_modify_tip);
        }

        mEtCarBrand.setText(info.brand);
        if (!TextUtils.isEmpty(info.type)) {
            defaultBuyCarInfo = info.type;
            mTvCarCondition.setText(defaultBuyCarInfo);
            // The restored text is matched against the same array the picker uses. An entry at
            // index 3 or later hides the count row; an earlier one shows it with the saved count.
            // If no entry matches, the row keeps its layout visibility.
            String[] array = getResources().getStringArray(R.array.buy_car_condition_array);
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(defaultBuyCarInfo)){
                    if (i >= 3){//其他
                        mCarNumView.setVisibility(View.GONE);
                    } else {
                        mTvCarNum.setText(info.num);
                        mCarNumView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(info.pic)) {
            // pic may hold several comma-separated URLs. Only the first is shown and kept, and
            // because it starts with http, submit sends it without uploading it again.
            String[] imageUris = info.pic.split(",");
            imagePath = imageUris[0];
            Picasso.with(this)
                    .load(imageUris[0])
                    .into(mIvUpload);
        }
    }

    private void showToast(int rId){
        Toast.makeText(this,rId,Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order and only the first failure is toasted; for example, with no condition
     * chosen a missing photo is not reported.
     */
    private boolean checkInput(){
        boolean valid = false;
        if (TextUtils.isEmpty(mTvCarCondition.getText())){
            showToast(R.string.select_buy_car_condition_tip);
        }else if (mCarNumView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mTvCarNum.getText())){
            showToast(R.string.select_buy_car_num_tip);
        }else if (carIndex <3 && TextUtils.isEmpty(mEtCarBrand.getText())){
            showToast(R.string.input_car_brand_tip);
        }else if(TextUtils.isEmpty(imagePath)){
            showToast(R.string.add_car_id_tip);
        }else{
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_car_condition:
                showBuyCarConditionPicker();
                break;
            case R.id.rl_car_num:
                showBuyCarNumPicker();
                break;
            case R.id.iv_upload:
                CommonUtils.startSystemPhoto(this,REQUEST_CODE_SYSTEM_PHOTO);
                break;
            // With car_status 1 the user must confirm a resubmission first. Both paths end by
            // showing the progress dialog and queueing EVENT_SUBMIT.
            case R.id.btn_submit:
                if (checkInput()){
                    UserInfo userInfo = AccountUtils.getUserInfo();
                    if (userInfo.car_status == 1){
                        showAnewDialog();
                    }else{
                        CommonUtils.showProgressDialog(this, getString(R.string.uploading));
                        mHandler.sendEmptyMessage(EVENT_SUBMIT);
                    }
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused; its right button repeats the direct submit path and
     * then dismisses the dialog.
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
                    CommonUtils.showProgressDialog(CarAuthActivity.this, getString(R.string.uploading));
                    mHandler.sendEmptyMessage(EVENT_SUBMIT);
                    mAnewDialog.dismiss();
                }
            });
        }

        // Showing a dialog on a finishing activity can fail with a bad window token, and a second
        // show is skipped while the dialog is already up.
        if (!isFinishing() && !mAnewDialog.isShowing()) {
            mAnewDialog.show();
        }
    }

    /**
     * A picker built earlier that is not on screen is shown again; otherwise PickerUtils builds
     * one with defaultBuyCarInfo preselected.
     */
    private void showBuyCarConditionPicker() {
        if (mBuyCarPicker != null && !mBuyCarPicker.isShowing()) {
            mBuyCarPicker.show();
        } else {
            mBuyCarPicker = PickerUtils.showOptionPicker(this, getResources().getStringArray(R.array.buy_car_condition_array), defaultBuyCarInfo, new OptionPicker.OnOptionPickListener() {

                @Override
                public void onOptionPicked(int index, String item) {
                    carIndex = index;
                    // This uses the same threshold as setViewData: picking index 3 or later hides
                    // the count row, so checkInput and submit then ignore the count.
                    if (index >= 3){
                        mCarNumView.setVisibility(View.GONE);
                    } else{ 
                        mCarNumView.setVisibility(View.VISIBLE);
                    }
                    mTvCarCondition.setText(item);
                }
            });
        }
    }

    private void showBuyCarNumPicker() {
        if (mBuyCarNumPicker != null && !mBuyCarNumPicker.isShowing()) {
            mBuyCarNumPicker.show();
        } else {
            // The choices are the strings "1" to "10", with index i-1 holding i.
            String[] items = new String[10];
            for (int i = 1; i <= 10; i++) {
                items[i - 1] = String.valueOf(i);
            }
            mBuyCarNumPicker = PickerUtils.showOptionPicker(this, items, "", new OptionPicker.OnOptionPickListener() {

                @Override
                public void onOptionPicked(int index, String item) {
                    mTvCarNum.setText(item);
                }
            });
        }
    }

    /**
     * Dismisses the progress dialog and toasts from the UI thread, so submit can call it from
     * whatever thread the handler processes messages on.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(CarAuthActivity.this);
                showToast(rId);
            }
        });
    }

    private void submit() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("type", "car");
        mParams.put("token", AccountUtils.getToken());
        // A photo kept from the earlier submission is already on the server and is sent as it is.
        String imageUrl = imagePath.startsWith("http") ? imagePath : UploadUtils.uploadFile("https://upload.example/api/v2/file/upload", "uploadedfile", imagePath, mParams);
        // An empty result from uploadFile means the upload failed, and nothing is sent to
        // modifyAuth.
        if (TextUtils.isEmpty(imageUrl)) {
            handleTip(R.string.upload_fail);
        } else {
            StringBuilder json = new StringBuilder();
            json.append("{\"file1\":");
            json.append("\"").append(imageUrl).append("\",");
            // brand is free user input, so it is escaped
            json.append("\"brand\":").append(JSONObject.quote(mEtCarBrand.getText().toString())).append(",");
            json.append("\"type\":").append("\"").append(mTvCarCondition.getText().toString()).append("\"");

            if (mCarNumView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mTvCarNum.getText())){
                json.append(",\"num\":").append("\"").append(mTvCarNum.getText().toString()).append("\"");
            }
            
            json.append("}");
            try {
                // Any exception from modifyAuth is reported the same way as an unsuccessful
                // response.
                Response response = DataService.getInstance().modifyAuth("car", json.toString());
                if (response.success) {
                    handleTip(R.string.upload_success);
                    // The screen closes only on success; after a failure the form stays open for
                    // another try.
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

    /**
     * Resolves the picked content URI to a file path through the media store's DATA column. A null
     * cursor, an empty result or an empty path leaves the current photo unchanged. The preview
     * itself is loaded from the URI.
     */
    private void getSelectPhoto(Uri imageUri, int requestCode) {
        // 查询选择图片
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(imageUri, filePathColumn, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // 返回第一行
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close();
            if (!TextUtils.isEmpty(imagePath)) {
                this.imagePath = imagePath;
                Picasso.with(this)
                        .load(imageUri)
                        .into(mIvUpload);
                // Clears the view's background once a picked image has been set on it.
                mIvUpload.setBackground(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does not carry RESULT_OK, so only successful picks reach
        // getSelectPhoto.
        if (resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            getSelectPhoto(imageUri, requestCode);
        }
    }
}
