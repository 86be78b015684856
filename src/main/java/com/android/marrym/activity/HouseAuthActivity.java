/*
 * Form for house-property verification. The user picks a housing condition, a house count when
 * that condition needs one, and a location, and attaches one proof photo. On open, setViewData
 * fills the form from the cached user's saved house record; the pickers and the gallery result
 * then overwrite those values. Submitting runs checkInput and may ask for confirmation. It then
 * shows a progress dialog and posts EVENT_SUBMIT to the handler, whose submit uploads the photo if
 * needed and sends the form as a JSON string. Outcomes go through handleTip, which clears the
 * progress dialog and shows a toast on the UI thread.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.LocationPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.android.marrym.R;
import com.android.marrym.dialog.CommonDialog;
import com.android.marrym.entity.HouseAuthInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MultiPickerManager;
import com.android.marrym.utils.PickerUtils;
import com.android.marrym.utils.UploadUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房产验证
 */
public class HouseAuthActivity extends BaseActivity {
    private TextView mTvHouseNum;
    private TextView mTvHouseCondition;
    /**
     * Read-only text filled as "item1-item2" by the location picker; checkInput requires it to be
     * non-empty and submit sends it as location.
     */
    private TextView mEtHouseAddress;
    private View mLineView2;
    /**
     * Row for the house count; its visibility, set by the chosen condition, decides whether
     * checkInput requires a count and whether submit sends "num".
     */
    private View mHouseNumView;
    private ImageView mIvUpload;
    private CommonDialog mAnewDialog;

    /**
     * Pickers are built on first use and kept, so later taps can show the same instance again.
     */
    private OptionPicker mHouseNumPicker;
    private OptionPicker mHouseInfoPicker;
    private LocationPicker mLocationPicker;

    /**
     * Condition saved on the server, passed to the condition picker as its initial selection;
     * stays null when no saved record was shown.
     */
    private String defaultHouseInfo;

    /**
     * Holds either a server URL from the saved record or a local file path picked from the
     * gallery; submit tells them apart by the "http" prefix.
     */
    private String imagePath;

    /**
     * Request codes and handler message codes are separate channels, so both being 1 does not
     * clash.
     */
    private static final int REQUEST_CODE_SYSTEM_PHOTO = 1;

    private static final int EVENT_SUBMIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_auth);

        initHandler();
        initViews();
    }

    private void initViews() {
        setTitle(R.string.house_property_auth);

        mTvHouseCondition = (TextView) findViewById(R.id.tv_house_condition);
        View mHouseConditionView = findViewById(R.id.rl_house_condition);
        mHouseConditionView.setOnClickListener(this);

        mEtHouseAddress = (TextView) findViewById(R.id.et_house_address);

        mLineView2 = findViewById(R.id.line2);

        mHouseNumView = findViewById(R.id.rl_house_num);
        mHouseNumView.setOnClickListener(this);

        mTvHouseNum = (TextView) findViewById(R.id.tv_house_num);

        View mHouseAddressView = findViewById(R.id.rl_house_address);
        mHouseAddressView.setOnClickListener(this);

        mIvUpload = (ImageView) findViewById(R.id.iv_upload);
        mIvUpload.setOnClickListener(this);
        Button mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        setViewData();
    }

    private void setViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        HouseAuthInfo info  = userInfo.houseinfo;
        // A house_status of 0 leaves the form empty even when a record exists. Any other status
        // pre-fills it, and status 3 also shows the hint that data under audit cannot be modified.
        if (info != null && userInfo.house_status != 0) {
            if (userInfo.house_status == 3) {
                showToast(R.string.data_audit_not_modify_tip);
            }
            mEtHouseAddress.setText(info.location);
            defaultHouseInfo = info.type;
            if (!TextUtils.isEmpty(defaultHouseInfo)) {
                mTvHouseCondition.setText(defaultHouseInfo);
                // Looks up the saved condition in the same array the picker uses, so the count row
                // follows the same rule as onOptionPicked; a saved text matching no entry leaves
                // the row as the layout set it.
                String[] array = getResources().getStringArray(R.array.house_info_array);
                for (int i = 0; i < array.length; ++i) {
                    if (array[i].equals(defaultHouseInfo)) {
                        // Every option except the last two needs a house count: with five options,
                        // indices 0 to 2 show the row and 3 and 4 hide it.
                        if (i <= array.length - 3) {
                            mLineView2.setVisibility(View.VISIBLE);
                            mHouseNumView.setVisibility(View.VISIBLE);
                            mTvHouseNum.setText(info.num);

                        } else {
                            mLineView2.setVisibility(View.GONE);
                            mHouseNumView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(info.pic)) {
                // Only the first comma-separated URL is used because this form takes one photo;
                // imagePath then starts with "http", so submit does not upload it again.
                String[] imageUris = info.pic.split(",");
                imagePath = imageUris[0];
                Picasso.with(this).load(imageUris[0]).into(mIvUpload);
            }
        }
    }

    private void showHouseInfoPicker() {
        // Reuses the kept picker when it is not on screen; when none exists yet, or the old one is
        // still showing, a new one is built through PickerUtils.
        if (mHouseInfoPicker != null && !mHouseInfoPicker.isShowing()) {
            mHouseInfoPicker.show();
        } else {
            final String[] array = getResources().getStringArray(R.array.house_info_array);
            mHouseInfoPicker = PickerUtils.showOptionPicker(HouseAuthActivity.this, array, defaultHouseInfo, new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvHouseCondition.setText(item);
                    // Same rule as in setViewData; hiding the row also drops "num" from checkInput
                    // and from the JSON, though mTvHouseNum keeps its old text.
                    if (index <= array.length - 3) {
                        mLineView2.setVisibility(View.VISIBLE);
                        mHouseNumView.setVisibility(View.VISIBLE);
                    } else {
                        mLineView2.setVisibility(View.GONE);
                        mHouseNumView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void showHouseNumPicker() {
        if (mHouseNumPicker != null && !mHouseNumPicker.isShowing()) {
            mHouseNumPicker.show();
        } else {
            // Options are the strings "1" to "10": i = 1 fills array[0] with "1", and i = 10 fills
            // array[9] with "10".
            String[] array = new String[10];
            for (int i = 1; i <= 10; i++) {
                array[i - 1] = String.valueOf(i);
            }
            mHouseNumPicker = PickerUtils.showOptionPicker(HouseAuthActivity.this, array, "",
                    new OptionPicker.OnOptionPickListener() {
                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTvHouseNum.setText(item);
                        }
                    });
        }
    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the fields in screen order and stops at the first gap, showing its hint; returns true
     * only when every required value is present.
     */
    private boolean checkInput() {
        boolean isOk = false;
        if (TextUtils.isEmpty(mTvHouseCondition.getText())) {
            showToast(R.string.select_house_condition_tip);
        } else if (mHouseNumView.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(mTvHouseNum.getText())) {
            showToast(R.string.select_house_num_tip);
        } else if (TextUtils.isEmpty(mEtHouseAddress.getText())) {
            showToast(R.string.select_house_address_tip);
        } else if (TextUtils.isEmpty(imagePath)) {
            showToast(R.string.add_house_prove_tip);
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void showLocationPicker() {
        if (mLocationPicker != null && !mLocationPicker.isShowing()) {
            mLocationPicker.show();
        } else {
            mLocationPicker = new LocationPicker(this);
            // Location options are first-level keys, each mapped to its list of second-level
            // names.
            Map<String, List<String>> map = MultiPickerManager.getOptionalData();
            // Drops the entry under this fixed key before the map reaches the picker.
            map.remove("不限");
            mLocationPicker.setItems(map);
            mLocationPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {
                @Override
                public void onLocationPick(String item1, String item2) {
                    // Two picks "A" and "B" give "A-B".
                    mEtHouseAddress.setText(item1 + "-" + item2);
                }
            });
            mLocationPicker.show();
        }
    }

    /**
     * Built once and reused. Confirming shows the progress dialog and posts the same EVENT_SUBMIT
     * as a direct submit; cancelling only closes the dialog.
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
                    CommonUtils.showProgressDialog(HouseAuthActivity.this, getString(R.string.uploading));
                    mHandler.sendEmptyMessage(EVENT_SUBMIT);
                    mAnewDialog.dismiss();
                }
            });
        }
        // Skips showing while the activity is finishing or the dialog is already up.
        if (!isFinishing() && !mAnewDialog.isShowing()) {
            mAnewDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_house_condition:
                showHouseInfoPicker();
                break;
            case R.id.rl_house_num:
                showHouseNumPicker();
                break;
            case R.id.rl_house_address:
                showLocationPicker();
                break;
            case R.id.iv_upload:
                // The chosen photo comes back through onActivityResult.
                CommonUtils.startSystemPhoto(HouseAuthActivity.this, REQUEST_CODE_SYSTEM_PHOTO);
                break;
            case R.id.btn_submit:
                if (checkInput()) {
                    UserInfo userInfo = AccountUtils.getUserInfo();
                    // A house_status of 1 asks for confirmation before resubmitting; every other
                    // status submits at once.
                    if (userInfo.house_status == 1) {
                        showAnewDialog();
                    } else {
                        CommonUtils.showProgressDialog(HouseAuthActivity.this, getString(R.string.uploading));
                        mHandler.sendEmptyMessage(EVENT_SUBMIT);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the UI thread so submit can call it whatever thread the handler runs on; the
     * progress dialog is always dismissed before the toast.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(HouseAuthActivity.this);
                showToast(rId);
            }
        });
    }

    private void submit() {
        // Upload parameters tag the file with type "house" and carry the current account token.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("type", "house");
        mParams.put("token", AccountUtils.getToken());
        // A photo kept from the earlier submission is already on the server and is sent as it is.
        String imageUrl = imagePath.startsWith("http") ? imagePath : UploadUtils.uploadFile("https://api.example/api/v2/file/upload", "uploadedfile", imagePath, mParams);
        // An empty URL means the upload gave no result, so no record is sent.
        if (TextUtils.isEmpty(imageUrl)) {
            handleTip(R.string.upload_fail);
        } else {
            // Builds the body by hand. With the count row visible it reads like
            // {"file1":"url","type":"cond","num":"2","location":"A-B"}; otherwise "num" is left
            // out.
            StringBuilder json = new StringBuilder("{\"file1\":");
            json.append("\"").append(imageUrl).append("\",")
                    .append("\"type\":").append("\"").append(mTvHouseCondition.getText().toString()).append("\",");
            if (mHouseNumView.getVisibility() == View.VISIBLE) {
                json.append("\"num\":").append("\"").append(mTvHouseNum.getText().toString()).append("\",");
            }
            json.append("\"location\":").append("\"").append(mEtHouseAddress.getText().toString()).append("\"}");
            try {
                Response response = DataService.getInstance().modifyAuth("house", json.toString());
                if (response.success) {
                    handleTip(R.string.upload_success);
                    // finish runs right after the tip is queued, so the toast still appears as the
                    // form closes; on failure the form stays open for another try.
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
        super.handleMyMessage(msg);
        switch (msg.what) {
            case EVENT_SUBMIT:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one request code is used, so any OK result is taken as the gallery photo; a
        // cancelled pick keeps the current photo.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            getSelectPhoto(imageUri);
        }
    }

    private void getSelectPhoto(Uri imageUri) {
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // Resolves the picked content URI to a file path through the MediaStore DATA column,
        // because the upload takes a path.
        Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            // An empty path keeps the previous photo and preview.
            if (!TextUtils.isEmpty(imagePath)) {
                this.imagePath = imagePath;
                // The preview loads from the URI while imagePath keeps the file path; clearing the
                // background removes whatever was drawn behind the image.
                Picasso.with(this).load(imageUri).into(mIvUpload);
                mIvUpload.setBackground(null);
            }
        }
        // The cursor is closed whether or not it had a row.
        if (c != null) {
            c.close();
        }
    }
}
