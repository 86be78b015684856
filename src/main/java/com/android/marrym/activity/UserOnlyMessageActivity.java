/*
 * Shows the signed-in user's profile form and saves it back through DataService. onCreate binds
 * the views and queues OBTAIN_HEAD_IMAGE, whose handler fetches the user record, caches it in
 * AccountUtils and loads the avatar into headImage through mAvatarTarget. Taps on height, birth
 * date and marriage date open pickers seeded from that cached record, and each picker writes its
 * choice into a TextView; the city picker does the same. The save button queues UPLOAD_MESSAGE and
 * then USER_INTRODUCT. upload reads those TextViews back, builds a JSON object by reflection and
 * on success moves to MainActivity, while requestUserIntroduce sends the EditText introduction as
 * a separate request.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.LocationPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.airsaid.pickerviewlibrary.CityPickerView;
import com.airsaid.pickerviewlibrary.listener.OnSimpleCitySelectListener;
import com.android.marrym.R;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MultiPickerManager;
import com.android.marrym.utils.PicassoCircleTransform;
import com.android.marrym.utils.PickerUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class UserOnlyMessageActivity extends BaseActivity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.marry_date)
    RelativeLayout marryDate;
    @Bind(R.id.Location)
    RelativeLayout Location;
    @Bind(R.id.date)
    RelativeLayout date;
    @Bind(R.id.layout_title)
    RelativeLayout layoutTitle;
    @Bind(R.id.headImage)
    ImageView headImage;
    @Bind(R.id.nickname)
    TextView nickname;
    /**
     * Receives "province-city" text from the city picker. upload sends it unchanged as
     * workingcity.
     */
    @Bind(R.id.clityText)
    TextView cityText;
    /**
     * Holds the birth date as year-month-day joined by dashes, which upload removes.
     */
    @Bind(R.id.Birth)
    TextView Birth;
    /**
     * Holds the chosen item from marry_date_array, which upload sends as expect_time.
     */
    @Bind(R.id.marry)
    TextView marry;
    @Bind(R.id.button_into)
    Button buttonInto;
    @Bind(R.id.height)
    RelativeLayout height;
    @Bind(R.id.examine)
    TextView examine;
    /**
     * Holds the chosen height as displayed, for example "170cm". upload strips the last two
     * characters before sending it.
     */
    @Bind(R.id.nickText)
    TextView heightText;
    @Bind(R.id.left_image)
    ImageView leftImage;
    @Bind(R.id.left_image1)
    ImageView leftImage1;
    @Bind(R.id.left_image2)
    ImageView leftImage2;
    /**
     * Holds free-text introduction input. requestUserIntroduce sends it on its own, not together
     * with the other fields.
     */
    @Bind(R.id.personal)
    EditText personal;
    @Bind(R.id.onle)
    TextView onle;
    /**
     * Message codes for mHandler, dispatched in handleMyMessage: 2 fetches the profile and avatar,
     * 1 saves the picked fields, and 3 saves the introduction.
     */
    private static final int OBTAIN_HEAD_IMAGE = 2;
    private static final int UPLOAD_MESSAGE = 1;
    private static final int USER_INTRODUCT = 3;

    /**
     * Each picker is created on first use and kept, so later taps reopen the same instance instead
     * of building a new one.
     */
    private DatePicker mBirthdayPicker;
    private LocationPicker mLocationPicker;
    private OptionPicker mHeightPicker;
    private OptionPicker mMarryDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_only_message);
        // Binding has to come before initEvent, which reads nickname and examine.
        ButterKnife.bind(this);
        initEvent();
        initHandler();

        // Starts the profile fetch. The avatar appears only if requestUserDetail succeeds.
        mHandler.sendEmptyMessage(OBTAIN_HEAD_IMAGE);
    }

    private void initEvent() {
        setTitle("个人信息");
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            nickname.setText(name);
        }
        // An alpha of 100 out of 255 leaves the examine background about 39% opaque.
        examine.getBackground().setAlpha(100);
    }

    @OnClick({R.id.iv_back, R.id.tv_title, R.id.layout_title, R.id.headImage, R.id.nickname,
            R.id.height, R.id.Location, R.id.date, R.id.marry_date, R.id.button_into})
    public void onViewClicked(View view) {
        // Read from the cache filled by requestUserDetail on every click. The height, date and
        // marry_date cases use it to preselect their picker.
        UserInfo userInfo = AccountUtils.getUserInfo();
        String str = "";
        // Ids listed in @OnClick that have no case here (tv_title, layout_title, headImage,
        // nickname) match nothing and do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.height:
                // For example, a cached height of "165" preselects "165cm". An empty one falls
                // back to "170cm", one of the 140–210 cm entries.
                str = "170cm";
                if (!TextUtils.isEmpty(userInfo.height)) {
                    str = userInfo.height + "cm";
                }
                showHeightPicker(str);
                break;
            case R.id.Location:
                final CityPickerView mCityPickerView = new CityPickerView(this);
                mCityPickerView.setCancelable(true);
                mCityPickerView.setTitle("");
                mCityPickerView.setCancelTextColor(Color.WHITE);//设置取消选项的字体颜色
                mCityPickerView.setSubmitTextColor(Color.WHITE);
                mCityPickerView.setHeadBackgroundColor(Color.parseColor("#64dce2"));
                mCityPickerView.setOnCitySelectListener(new OnSimpleCitySelectListener() {
                    @Override
                    public void onCitySelect(String prov, String city, String area) {
                        Log.e("EMGcmListenerService", "省: " + prov + " 市: " + city + " 区: " + area);
                        // When the picker returns an empty city, province and area form the text;
                        // for example, prov A and area B give "A-B".
                        if (TextUtils.isEmpty(city)) {
                            Log.e("直辖市", prov + area);
                            cityText.setText(prov + "-" + area);
                        } else {
                            Log.e("地级市", prov + city);
                            cityText.setText(prov + "-" + city);
                        }
                    }

                    @Override
                    public void onCitySelect(String str) {
                    }
                });
                mCityPickerView.show();
                break;
            case R.id.date:
                int year = 1988;
                int month = 1;
                int day = 1;
                String birthday = userInfo.birth;
                // birth is read as eight digits, yyyyMMdd. For example, "19880615" gives year
                // 1988, month 6 and day 15. With no stored birth date the picker opens at
                // 1988-1-1.
                if (!TextUtils.isEmpty(birthday)) {
                    year = Integer.parseInt(birthday.substring(0, 4));
                    month = Integer.parseInt(birthday.substring(4, 6));
                    day = Integer.parseInt(birthday.substring(6, 8));
                }
                showBirthdayPicker(year, month, day);
                break;

            case R.id.marry_date:
                showMarryDatePicker(userInfo.expect_time);
                break;
            case R.id.button_into:
                CommonUtils.showProgressDialog(this);
                // Both messages go to the same handler in this order, so upload runs before
                // requestUserIntroduce. The introduction is queued whether or not the checks in
                // upload pass.
                mHandler.sendEmptyMessage(UPLOAD_MESSAGE);
                mHandler.sendEmptyMessage(USER_INTRODUCT);
                break;
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        // handleTip and setViewData post their view work with runOnUiThread, so those UI updates
        // do not depend on which thread this handler runs on.
        switch (msg.what) {
            case UPLOAD_MESSAGE:
                upload();
                break;

            case OBTAIN_HEAD_IMAGE:
                requestUserDetail();
                break;
            case USER_INTRODUCT:
                requestUserIntroduce();
                break;
        }

    }

    private void requestUserDetail() {
        try {
            // On success the fetched record replaces the cached UserInfo before setViewData reads
            // it back; otherwise the failed response goes to checkTokenInvalid. Any exception is
            // caught and ignored, leaving the form as it is.
            Response<UserInfo> response = DataService.getInstance().getUserInfo();
            if (response.success) {
                AccountUtils.setUserInfo(response.data);
                setViewData();
                System.out.println("数据请求成功");
            } else {
                AccountUtils.checkTokenInvalid(response, UserOnlyMessageActivity.this);
            }
        } catch (Exception e) {

        }

    }

    //上传个人介绍
    private void requestUserIntroduce() {
        // Empty text skips the request entirely. The check is made on the untrimmed text, but it
        // is the trimmed value that gets sent.
        if (!TextUtils.isEmpty(personal.getText().toString())) {
            String introductions = personal.getText().toString().trim();
            // For example, the text He said "hi" becomes {"introduction":"He said \"hi\""}.
            String value = "{\"introduction\":\"" + escapeJson(introductions) + "\"}";
            try {
                Response response = DataService.getInstance().modifyUserInfo("personal_info", value);
                if (response.success) {
                    handleTip(R.string.save_success_tip);
                    UserInfo userInfo = AccountUtils.getUserInfo();
                    // Updates the cached record so it matches what the server accepted.
                    userInfo.introduction = introductions;
                    System.out.println("个人介绍上传成功");
                } else {
                    System.out.println("个人介绍上传失败");

                }
            } catch (Exception e) {
                // An exception shows save_fail_tip and, through handleTip, closes the progress
                // dialog.
                handleTip(R.string.save_fail_tip);

            }
        }

    }

    // 转义用户输入，使其可安全放入 JSON 字符串
    private static String escapeJson(String text) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a\b"c becomes a\\b\"c.
        return text.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }


    private void setViewData() {
        // Picasso requires into to be called on the main thread, so the load is posted there
        // whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = AccountUtils.getUserInfo();
                // requestUserDetail has just set the cached record. Picasso hands the loaded
                // bitmap to mAvatarTarget, which crops it into headImage.
                Picasso.with(UserOnlyMessageActivity.this).load(userInfo.avatar).transform(new PicassoCircleTransform()).into(mAvatarTarget);
            }
        });
    }

    private void upload() {
        // Reads back the text the pickers wrote, so the values are in display form, such as
        // "170cm" for height.
        String height = heightText.getText().toString().trim();
        String location = cityText.getText().toString().trim();
        String birthday = Birth.getText().toString().trim();
        String marryDate = marry.getText().toString().trim();
        UserInfo userInfo = new UserInfo();
        // Drops the two-character "cm" suffix, so "170cm" becomes "170". Empty text is left
        // unchanged, because taking a substring of it would throw.
        userInfo.height = TextUtils.isEmpty(height) ? height : height.substring(0, height.length() - 2);
        userInfo.workingcity = location;
        // Removing the dashes gives the digit-only form that the date case of onViewClicked
        // parses; for example, "1988-06-15" becomes "19880615".
        userInfo.birth = birthday.replace("-", "");
        userInfo.expect_time = marryDate;
        // All four texts must be non-empty. Otherwise nothing is sent, and the progress dialog
        // opened by the save button is closed here.
        if (TextUtils.isEmpty(height) || TextUtils.isEmpty(location) || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(marryDate)) {
            Toast.makeText(UserOnlyMessageActivity.this, "请选择每一项信息", Toast.LENGTH_SHORT).show();
            CommonUtils.dismissProgressDialog(this);
        } else {
            // The JSON holds only fields of this fresh UserInfo whose values are non-empty and not
            // int or long. That means the four values set above, plus any other field whose
            // default value passes the same checks.
            String json = getJSON(userInfo);
            try {
                Response response = DataService.getInstance().modifyUserInfo("personal_info", json);
                if (response.success) {
                    handleTip(R.string.save_success_tip);
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // profile was saved; then MainActivity opens and this screen closes.
                    setResult(RESULT_OK);
                    startActivity(new Intent(UserOnlyMessageActivity.this, MainActivity.class));
                    finish();
                } else {
                    handleTip(R.string.onle_message);
                }
            } catch (Exception e) {
                handleTip(R.string.onle_message);
            }
        }


    }

    //反射
    private String getJSON(UserInfo userInfo) {
        // Java does not fix the order of getDeclaredFields, so the key order in the output can
        // vary. A field that Field.get cannot read throws IllegalAccessException and is skipped.
        Field[] fields = userInfo.getClass().getDeclaredFields();
        StringBuilder builder = new StringBuilder("{");
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String key = f.getName();
            try {
                Object o = f.get(userInfo);

                if (o != null) {
                    String value = o.toString();
                    // Null values, empty strings and int or long fields are left out. Every other
                    // value is written as a quoted string via toString; for example, height "170"
                    // adds "height":"170",.
                    if (!TextUtils.isEmpty(value) && f.getType() != int.class && f.getType() != long.class) {
                        builder.append("\"").append(key).append("\":\"").append(value).append("\",");
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
            }

        }
        // Removes the comma after the last pair before the object is closed.
        builder.delete(builder.length() - 1, builder.length());
        builder.append("}");
        return builder.toString();
    }

    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog opened by the save button before showing the tip;
                // both the success and the failure paths go through here.
                CommonUtils.dismissProgressDialog(UserOnlyMessageActivity.this);
                showToast(rId);
            }
        });
    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();

    }

    private void showHeightPicker(String height) {
        // A hidden picker that already exists is shown again as it was built, so the height
        // argument only applies when a picker is created. A picker that is already showing is
        // replaced by a new one.
        if (mHeightPicker != null && !mHeightPicker.isShowing()) {
            mHeightPicker.show();
        } else {
            // 140 to 210 inclusive is 71 values, which fills the array exactly: index 0 holds
            // "140cm" and index 70 holds "210cm".
            String data[] = new String[71];
            int index = 0;
            for (int i = 140; i <= 210; i++) {
                data[index++] = i + "cm";
            }
            mHeightPicker = PickerUtils.showOptionPicker(this, data, height, new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    heightText.setText(item);
                }
            });
        }
    }

    private void showLocationPicker() {
        if (mLocationPicker != null && !mLocationPicker.isShowing()) {
            mLocationPicker.show();
        } else {
            mLocationPicker = new LocationPicker(this);
            Map<String, List<String>> data = MultiPickerManager.getOptionalData();
            data.remove("不限");
            mLocationPicker.setItems(data);
            mLocationPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {
                @Override
                public void onLocationPick(String item1, String item2) {
                    cityText.setText(item1 + "-" + item2);
                }
            });
            mLocationPicker.show();
        }
    }

    private void showBirthdayPicker(int year, int month, int day) {
        if (mBirthdayPicker != null && !mBirthdayPicker.isShowing()) {
            mBirthdayPicker.show();
        } else {
            // Dates can be picked from 1900-01-01 to 2030-12-31. The given year, month and day
            // seed only the first selection, since the picker is reused afterwards.
            mBirthdayPicker = PickerUtils.showDatePicker(this, new int[]{1900, 1, 1}, new int[]{2030, 12, 31}, new int[]{year, month, day}, new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    // The text is joined with dashes so that upload can strip them back to a
                    // digits-only birth date.
                    Birth.setText(year + "-" + month + "-" + day);
                }
            });
        }
    }

    private void showMarryDatePicker(String text) {
        if (mMarryDatePicker != null && !mMarryDatePicker.isShowing()) {
            mMarryDatePicker.show();
        } else {
            // The options come from marry_date_array. expect_time preselects the matching option,
            // but only when the picker is first built.
            mMarryDatePicker = PickerUtils.showOptionPicker(this, getResources().getStringArray(R.array.marry_date_array), text, new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    marry.setText(item);
                }
            });
        }
    }

    /**
     * Kept in a field because Picasso holds its targets weakly, and a target referenced nowhere
     * else could be collected before the image arrives.
     */
    private Target mAvatarTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                Bitmap newImage;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Crops the bitmap to a square. A wide image keeps its centre: 300x200 starts at x
                // = 50 and takes 200x200. A tall or square image keeps the top-left square of
                // width by width.
                if (width > height) {
                    int marginX = width - height;
                    newImage = Bitmap.createBitmap(bitmap, marginX / 2, 0, height, height);
                } else {
                    newImage = Bitmap.createBitmap(bitmap, 0, 0, width, width);
                }
                headImage.setImageBitmap(newImage);
            } catch (OutOfMemoryError e) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }
    };

    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Centres the square on the longer side. For example, 300x200 gives size 200, x 50 and y
        // 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }
}
