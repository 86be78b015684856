/*
 * Edits the account's partner-preference criteria. initViews registers this activity as click
 * listener on each row and fills the row labels from the ma_ fields of AccountUtils.getUserInfo(),
 * and from then on those labels hold the working state. A row click opens a picker whose callback
 * writes the chosen text back into its label. The save button shows a progress dialog and posts
 * EVENT_SAVE to mHandler. handleMyMessage then calls submit, which reads every label, serialises
 * the values with getJSON and sends them through DataService, dismissing the dialog with a toast
 * on each outcome and finishing with RESULT_OK on success.
 */
package com.android.marrym.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.LocationPicker;
import cn.qqtheme.framework.picker.MultiPicker;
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
import com.android.marrym.utils.PickerUtils;

import java.lang.reflect.Field;

public class ModifyMateSelectionActivity extends BaseActivity {
    private static final String TAG = "ModifyMateSelectionActivity";
    /**
     * Message code posted by the save click and matched in handleMyMessage to start submit.
     */
    private static final int EVENT_SAVE = 1;
    /**
     * Free-text criteria box; unlike the picker rows, its content is sent as typed, and only an
     * exact "不限" is cleared.
     */
    private EditText mEtMateStandard;
    private TextView mTvAge;
    private TextView mTvHeight;
    private TextView mTvMonthlyIncome;
    private TextView mTvLocation;
    private TextView mTvMarriageStatus;
    private TextView mTvBelief;
    private TextView mTvHasChildren;
    private TextView mTvConstellation;
    private TextView mTvEducation;
    /**
     * Cached pickers. Each show method builds a new one when the field is null or the cached one
     * is currently showing, and otherwise calls show() again on the cached instance.
     */
    private LocationPicker mLocationPicker;
    private OptionPicker mMarryStatusPicker;
    private OptionPicker mBeliefPicker;
    private OptionPicker mHasChildrenPicker;
    private OptionPicker mConstellationPicker;
    private MultiPicker mEducationPicker;
    private OptionPicker mMonthlyIncomePicker;
    private MultiPicker mHeightPicker;
    private MultiPicker mAgePicker;
    private TextView mTvDrink;
    private TextView mTvSmoke;
    private TextView mTvWeight;
    private TextView mTvCensusRegister;
    private OptionPicker mSmokePicker;
    private OptionPicker mDrinkPicker;
    private LocationPicker mCensusRegisterPicker;
    private MultiPicker mWeightPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mate_selection);
        // Views are wired before initHandler runs, but the save click, which needs mHandler, can
        // only be delivered after onCreate has returned, so the handler exists by then.
        initViews();
        initHandler();
    }

    /**
     * Looks up every label, registers this activity as click listener on each rl_ row and on the
     * tv_right save button, then fills the labels. onClick dispatches on these view ids.
     */
    private void initViews() {
        setTitle(R.string.modify_mate_selection_title);
        mEtMateStandard = (EditText) findViewById(R.id.edittext);
        TextView mTvSave = (TextView) findViewById(R.id.tv_right);
        mTvSave.setOnClickListener(this);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        View mAgeView = findViewById(R.id.rl_age);
        mAgeView.setOnClickListener(this);
        View mHeightView = findViewById(R.id.rl_height);
        mHeightView.setOnClickListener(this);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mTvMonthlyIncome = (TextView) findViewById(R.id.tv_monthly_income);
        View mMonthlyIncomeView = findViewById(R.id.rl_monthly_income);
        mMonthlyIncomeView.setOnClickListener(this);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        View mLocationView = findViewById(R.id.rl_location);
        mLocationView.setOnClickListener(this);
        View mCensusRegisterView = findViewById(R.id.rl_census_register);
        mCensusRegisterView.setOnClickListener(this);
        mTvCensusRegister = (TextView) findViewById(R.id.tv_census_register);
        View mMarriageStatusView = findViewById(R.id.rl_marriage_status);
        mMarriageStatusView.setOnClickListener(this);
        mTvMarriageStatus = (TextView) findViewById(R.id.tv_marriage_status);
        View mDrinkView = findViewById(R.id.rl_drink);
        mDrinkView.setOnClickListener(this);
        mTvDrink = (TextView) findViewById(R.id.tv_drink);
        mTvSmoke = (TextView) findViewById(R.id.tv_smoke);
        View mSmokeView = findViewById(R.id.rl_smoke);
        mSmokeView.setOnClickListener(this);
        mTvBelief = (TextView) findViewById(R.id.tv_belief);
        View mBeliefView = findViewById(R.id.rl_belief);
        mBeliefView.setOnClickListener(this);
        View mHasChildrenView = findViewById(R.id.rl_has_children);
        mHasChildrenView.setOnClickListener(this);
        mTvHasChildren = (TextView) findViewById(R.id.tv_has_children);
        mTvWeight = (TextView) findViewById(R.id.tv_weight);
        View mWeightView = findViewById(R.id.rl_weight);
        mWeightView.setOnClickListener(this);
        mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
        View mConstellationView = findViewById(R.id.rl_constellation);
        mConstellationView.setOnClickListener(this);
        View mEducationView = findViewById(R.id.rl_education);
        mEducationView.setOnClickListener(this);
        mTvEducation = (TextView) findViewById(R.id.tv_education);

        setViewData();
    }

    /**
     * Shows the stored ma_ prefixed values. submit later writes the unprefixed fields of a fresh
     * UserInfo, so the two sides use different field names for the same criteria.
     */
    public void setViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        mTvAge.setText(userInfo.ma_age);
        mTvHeight.setText(userInfo.ma_height);
        mTvMonthlyIncome.setText(userInfo.ma_salary);
        mTvLocation.setText(userInfo.ma_workingcity);
        mTvCensusRegister.setText(userInfo.ma_hometown);
        mTvMarriageStatus.setText(userInfo.ma_marriages);
        mTvDrink.setText(userInfo.ma_isdrinking);
        mTvSmoke.setText(userInfo.ma_issmoking);
        mTvBelief.setText(userInfo.ma_godliness);
        mTvHasChildren.setText(userInfo.ma_has_children);
        mTvWeight.setText(userInfo.ma_weight);
        mTvConstellation.setText(userInfo.ma_constellation);
        mTvEducation.setText(userInfo.ma_edu_degree);
        mEtMateStandard.setText(userInfo.ma_matestandard);
    }

    /**
     * Runs when handleMyMessage receives EVENT_SAVE. Each label's "不限" entry becomes an empty
     * string, and getJSON then omits it, so an unrestricted criterion is left out of the request
     * rather than sent as text.
     */
    private void submit() {
        String mateStandard = mEtMateStandard.getText().toString();
        String age = mTvAge.getText().toString();
        String height = mTvHeight.getText().toString();
        String monthlyIncome = mTvMonthlyIncome.getText().toString();
        String location = mTvLocation.getText().toString();
        String marryStatus = mTvMarriageStatus.getText().toString();
        String drink = mTvDrink.getText().toString();
        String smoke = mTvSmoke.getText().toString();
        String hasChild = mTvHasChildren.getText().toString();
        String weight = mTvWeight.getText().toString();
        String constellation = mTvConstellation.getText().toString();
        String education = mTvEducation.getText().toString();
        String hometown = mTvCensusRegister.getText().toString();
        String belief = mTvBelief.getText().toString();
        // A new object rather than the cached account info, so only the fields assigned below can
        // carry values into getJSON.
        UserInfo userInfo = new UserInfo();
        userInfo.age = age.equals("不限") ? "" : age;
        userInfo.height = height.equals("不限") ? "" : height;
        userInfo.salary = monthlyIncome.equals("不限") ? "" : monthlyIncome;
        userInfo.workingcity = location.equals("不限") ? "" : location;
        userInfo.marriages = marryStatus.equals("不限") ? "" : marryStatus;
        userInfo.isdrinking = drink.equals("不限") ? "" : drink;
        userInfo.issmoking = smoke.equals("不限") ? "" : smoke;
        userInfo.has_children = hasChild.equals("不限") ? "" : hasChild;
        userInfo.constellation = constellation.equals("不限") ? "" : constellation;
        // The weight picker labels values with a KG suffix, which is stripped before sending. For
        // example "50KG-60KG" becomes "50-60", and "不限" still maps to an empty string.
        userInfo.weight = weight.replaceAll("KG", "").equals("不限") ? "" : weight.replaceAll("KG", "");
        userInfo.education_degree = education.equals("不限") ? "" : education;
        userInfo.hometown = hometown.equals("不限") ? "" : hometown;
        userInfo.matestandard = mateStandard.equals("不限") ? "" : mateStandard;
        // Belief is checked against "无" rather than "不限", because the belief picker uses its
        // resource array as is, without a prepended "不限" item.
        userInfo.godliness = belief.equals("无") ? "" : belief;

        String json = getJSON(userInfo);
        try {
            // Any exception thrown by the request is caught below and reported like a failed
            // response, so the progress dialog is dismissed on every path through this method.
            Response response = DataService.getInstance().modifyUserInfo("mate_standard", json);
            if (response.success) {
                handleTip(R.string.save_success_tip);
                // The caller receives RESULT_OK only on success. On failure the activity stays
                // open so the user can retry.
                setResult(RESULT_OK);
                finish();
            } else {
                handleTip(R.string.save_fail_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.save_fail_tip);
        }
    }

    /**
     * runOnUiThread executes the Runnable immediately when already on the UI thread and posts it
     * otherwise. That lets submit report its result from whichever thread mHandler delivers on,
     * closing the dialog opened by the save click before the toast appears.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(ModifyMateSelectionActivity.this);
                showToast(rId);
            }
        });
    }

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a flat JSON object by reflection over UserInfo's declared fields. Getting a field
     * that reflection may not access throws, and that field is skipped by the empty catch.
     * Reflection does not promise any field order, so key order in the output can vary.
     */
    private String getJSON(UserInfo userInfo) {
        Field[] fields = userInfo.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String name = f.getName();
            try {
                Object obj = f.get(userInfo);
                if (obj != null) {
                    String value = obj.toString();
                    // Null values, empty strings, and int and long fields are all left out. For
                    // example, a criterion set to "不限" becomes an empty string in submit and
                    // therefore never reaches the JSON.
                    if (!TextUtils.isEmpty(value) && f.getType() != int.class && f.getType() != long.class) {
                        // escape characters that would break out of the JSON string
                        String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        // Each pair is written as "name":"value", followed by a comma that the
                        // step after the loop trims off the last pair.
                        sb.append("\"").append(name).append("\":\"").append(escaped).append("\",");
                    }
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
            }
        }
        // Drops the comma after the last appended pair, so {"age":"25-30", becomes
        // {"age":"25-30"}. With no pair there is no comma, and {} is sent.
        if (sb.length() > 1) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append("}");
        return sb.toString();
    }

    private boolean checkInput() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new city picker is built on every click, including rows that never use it, so each of
        // the two location rows gets a fresh listener bound to its own label.
        CityPickerView mCityPickerView = new CityPickerView(this);
        switch (v.getId()) {
            case R.id.rl_age:
                showAgePicker();
                break;
            case R.id.rl_height:
                showHeightPicker();
                break;
            case R.id.rl_monthly_income:
                showMonthlyIncomePicker();
                break;
            case R.id.rl_location:
                mCityPickerView.setCancelable(true);
                mCityPickerView.setTitle(""); // 设置标题
                mCityPickerView.setCancelTextColor(Color.WHITE); // 设置Item文字--取消的颜色
                mCityPickerView.setSubmitTextColor(Color.WHITE); // 设置Item文字--确认的颜色
                mCityPickerView.setHeadBackgroundColor(Color.parseColor("#64dce2")); // 设置头部的背景颜色
                // The selection is written as province-city. When city is empty, as for
                // province-level municipalities, the area takes its place. For example, prov P,
                // city empty, area A gives "P-A", and prov P, city C gives "P-C".
                mCityPickerView.setOnCitySelectListener(new OnSimpleCitySelectListener() {
                    @Override
                    public void onCitySelect(String str) {

                    }

                    @Override
                    public void onCitySelect(String prov, String city, String area) {
                        // 选择的区域数据
                        Log.e(TAG, "省: " + prov + " 市: " + city + " 区: " + area);
                        if (TextUtils.isEmpty(city)) {
                            // 直辖市和特别行政区只设置省级 和地区（如：市辖区 县）
                            Log.e("直辖市", prov + area);
                            mTvLocation.setText(prov + "-" + area);
                        } else {
                            Log.e("地级市", prov + city);
                            mTvLocation.setText(prov + "-" + city);
                        }
                    }
                });
                //点击弹出城市选择器
                mCityPickerView.show();
                break;
            case R.id.rl_census_register:
                mCityPickerView.setCancelable(true);
                 mCityPickerView.setTitle(""); // 设置标题
                mCityPickerView.setCancelTextColor(Color.WHITE); // 设置Item文字--取消的颜色
                mCityPickerView.setSubmitTextColor(Color.WHITE); // 设置Item文字--确认的颜色
                mCityPickerView.setHeadBackgroundColor(Color.parseColor("#64dce2")); // 设置头部的背景颜色

                // Same layout and province-city rule as the location row, but the result is
                // written to the census-register label.
                mCityPickerView.setOnCitySelectListener(new OnSimpleCitySelectListener() {
                    @Override
                    public void onCitySelect(String str) {

                    }

                    @Override
                    public void onCitySelect(String prov, String city, String area) {
                        // 选择的区域数据
                        Log.e(TAG, "省: " + prov + " 市: " + city + " 区: " + area);
                        if (TextUtils.isEmpty(city)) {
                            // 直辖市和特别行政区只设置省级 和地区（如：市辖区 县）
                            Log.e("直辖市", prov + area);
                            mTvCensusRegister.setText(prov + "-" + area);}
                            else {
                                Log.e("地级市", prov + city);
                                mTvCensusRegister.setText(prov + "-" + city);
                            }
                    }
                });
                //点击弹出城市选择器
                mCityPickerView.show();
                break;
            case R.id.rl_marriage_status:
                showMarryStatusPicker();
                break;
            case R.id.rl_drink:
                showDrinkPicker();
                break;
            case R.id.rl_smoke:
                showSmokePicker();
                break;
            case R.id.rl_belief:
                showBeliefPicker();
                break;
            case R.id.rl_has_children:
                showHasChildrenPicker();
                break;
            case R.id.rl_weight:
                showWeightPicker();
                break;
            case R.id.rl_constellation:
                showConstellationPicker();
                break;
            case R.id.rl_education:
                showEducationPickers();
                break;
            // tv_right is the save button registered in initViews. Saving goes through the handler
            // rather than calling submit directly, so the request runs from handleMyMessage.
            case R.id.tv_right:
                if (checkInput()) {
                    // This dialog is dismissed only by handleTip, which submit reaches on success,
                    // on failure and on an exception.
                    CommonUtils.showProgressDialog(this, getString(R.string.saveing));
                    mHandler.sendEmptyMessage(EVENT_SAVE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first column is "不限" followed by ages 18 to 100, which is 84 entries. The second column
     * is 18 to 100 only, which is 83 entries. The loop index runs one ahead of the second array:
     * age 18 lands at items1[1] and items2[0], and age 100 lands at items1[83] and items2[82].
     */
    private void showAgePicker() {
        if (mAgePicker == null || mAgePicker.isShowing()) {
            String[] items1 = new String[100 - 18 + 2];
            String[] items2 = new String[100 - 18 + 1];
            items1[0] = "不限";
            for (int i = 18, index = 1; i <= 100; i++, index++) {
                items1[index] = String.valueOf(i);
                items2[index - 1] = String.valueOf(i);
            }
            mAgePicker = PickerUtils.showMultiPicker(this, items1, items2, "18", new MultiPicker.OnMultiPickListener() {
                @Override
                public void onMultiPick(String item1, String item2) {
                    // When the second column gives an empty value, only the first is shown, such
                    // as "不限". Otherwise both are joined as a range, such as "25-30", which submit
                    // sends unchanged.
                    if (TextUtils.isEmpty(item2)) {
                        mTvAge.setText(item1);
                    } else {
                        mTvAge.setText(item1 + "-" + item2);
                    }
                }
            });

        } else {
            mAgePicker.show();
        }
    }

    /**
     * Same two-column layout as the age picker, for heights 140 to 210. The first column has "不限"
     * plus 71 values, 72 entries in all, and the second has the 71 values alone.
     */
    private void showHeightPicker() {
        if (mHeightPicker == null || mHeightPicker.isShowing()) {
            String[] items1 = new String[210 - 140 + 2];
            String[] items2 = new String[210 - 140 + 1];
            items1[0] = "不限";
            for (int i = 140, index = 1; i <= 210; i++, index++) {
                items1[index] = String.valueOf(i);
                items2[index - 1] = String.valueOf(i);
            }
            mHeightPicker = PickerUtils.showMultiPicker(this, items1, items2, "140", new MultiPicker.OnMultiPickListener() {
                @Override
                public void onMultiPick(String item1, String item2) {
                    if (TextUtils.isEmpty(item2)) {
                        mTvHeight.setText(item1);
                    } else {
                        mTvHeight.setText(item1 + "-" + item2);
                    }
                }
            });
        } else {
            mHeightPicker.show();
        }
    }

    /**
     * Weights run from 30 to 200, with "不限" plus 171 values in the first column. Every value
     * carries a KG suffix in the label, which submit strips before sending.
     */
    private void showWeightPicker() {
        if (mWeightPicker == null || mWeightPicker.isShowing()) {
            String[] items1 = new String[200 - 30 + 2];
            String[] items2 = new String[200 - 30 + 1];
            items1[0] = "不限";
            for (int i = 30, index = 1; i <= 200; i++, index++) {
                items1[index] = i + "KG";
                items2[index - 1] = i + "KG";
            }
            mWeightPicker = PickerUtils.showMultiPicker(this, items1, items2, "30KG", new MultiPicker.OnMultiPickListener() {
                @Override
                public void onMultiPick(String item1, String item2) {
                    if (TextUtils.isEmpty(item2)) {
                        mTvWeight.setText(item1);
                    } else {
                        mTvWeight.setText(item1 + "-" + item2);
                    }
                }
            });
        } else {
            mWeightPicker.show();
        }
    }

    /**
     * Copies the resource array one slot to the right so that "不限" sits at index 0 and resource
     * entry k sits at arr[k+1]. The same prepend is used by the drink, smoke, constellation and
     * has-children pickers.
     */
    private void showMonthlyIncomePicker() {
        if (mMonthlyIncomePicker == null || mMonthlyIncomePicker.isShowing()) {
            String[] oldArr = getResources().getStringArray(R.array.monthly_income_array);
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);

            mMonthlyIncomePicker = PickerUtils.showOptionPicker(this, arr, "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvMonthlyIncome.setText(item);
                }
            });

        } else {
            mMonthlyIncomePicker.show();
        }
    }

    /**
     * Uses its resource array as is, with no "不限" item prepended. Whatever unrestricted choice the
     * array holds therefore reaches submit only if it is spelled "不限".
     */
    private void showMarryStatusPicker() {
        if (mMarryStatusPicker == null || mMarryStatusPicker.isShowing()) {
            mMarryStatusPicker = PickerUtils.showOptionPicker(this, getResources().getStringArray(R.array.marry_status_array2), "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvMarriageStatus.setText(item);
                }
            });
        } else {
            mMarryStatusPicker.show();
        }
    }

    /**
     * No "不限" is prepended here either. submit treats "无" as the no-value choice for belief.
     */
    private void showBeliefPicker() {
        if (mBeliefPicker == null || mBeliefPicker.isShowing()) {
            mBeliefPicker = PickerUtils.showOptionPicker(this, getResources().getStringArray(R.array.belief_array), "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvBelief.setText(item);
                }
            });
        } else {
            mBeliefPicker.show();
        }
    }

    /**
     * Drink and smoke share the same resource array, but each keeps its own cached picker and
     * label.
     */
    private void showDrinkPicker() {
        if (mDrinkPicker == null || mDrinkPicker.isShowing()) {
            String[] oldArr = getResources().getStringArray(R.array.drink_or_smoke_array);
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);
            mDrinkPicker = PickerUtils.showOptionPicker(this, arr, "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvDrink.setText(item);
                }
            });
        } else {
            mDrinkPicker.show();
        }
    }

    private void showSmokePicker() {
        if (mSmokePicker == null || mSmokePicker.isShowing()) {
            String[] oldArr = getResources().getStringArray(R.array.drink_or_smoke_array);
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);
            mSmokePicker = PickerUtils.showOptionPicker(this, arr, "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvSmoke.setText(item);
                }
            });
        } else {
            mSmokePicker.show();
        }
    }

    private void showConstellationPicker() {
        if (mConstellationPicker == null || mConstellationPicker.isShowing()) {
            String[] oldArr = getResources().getStringArray(R.array.constellation_array);
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);
            mConstellationPicker = PickerUtils.showOptionPicker(this, arr, "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvConstellation.setText(item);
                }
            });
        } else {
            mConstellationPicker.show();
        }
    }

    private void showHasChildrenPicker() {
        if (mHasChildrenPicker == null || mHasChildrenPicker.isShowing()) {
            String[] oldArr = getResources().getStringArray(R.array.have_or_not_array);
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);
            mHasChildrenPicker = PickerUtils.showOptionPicker(this, arr, "", new OptionPicker.OnOptionPickListener() {
                @Override
                public void onOptionPicked(int index, String item) {
                    mTvHasChildren.setText(item);
                }
            });
        } else {
            mHasChildrenPicker.show();
        }
    }

    /**
     * Unlike the other rows, this always builds a new picker and never reuses mEducationPicker. It
     * edits the array returned by getStringArray in place, overwriting entry 0 with "不限".
     */
    private void showEducationPickers() {
        String[] oldArr = getResources().getStringArray(R.array.userOnly_education_array);
        String[] items2 = new String[oldArr.length-1];
        oldArr[0] = "不限";
        // The loop copies resource entries 1 to 7 into items2[0] to items2[6]; the oldArr
        // assignment writes each element onto itself. The resource array must therefore have at
        // least 8 entries, or the loop indexes out of bounds.
        for (int i = 1, index = 1; i < 8; i++, index++) {
            oldArr[index] = oldArr[i];
            items2[index-1] = oldArr[i];
        }
        // The first column is the edited array, starting with "不限". The second column starts at
        // resource entry 1. The range is joined with a dash, as in the age picker.
        mEducationPicker = PickerUtils.showMultiPicker(this, oldArr, items2, "小学", new MultiPicker.OnMultiPickListener() {
            @Override
            public void onMultiPick(String item1, String item2) {
                if (TextUtils.isEmpty(item2)) {
                    mTvEducation.setText(item1);
                } else {
                    mTvEducation.setText(item1 + "-" + item2);
                }
            }
        });
    }

    /**
     * Fills a two-level LocationPicker from MultiPickerManager.getOptionalData(). A second-level
     * pick of "不限" keeps only the first level, and any other pick gives "first-second". Both
     * branches end with show().
     */
    private void showLocationPicker() {
        if (mLocationPicker == null || mLocationPicker.isShowing()) {
            mLocationPicker = new LocationPicker(this);
            mLocationPicker.setItems(MultiPickerManager.getOptionalData());
            mLocationPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {
                @Override
                public void onLocationPick(String item1, String item2) {
                    if ("不限".equals(item2)) {
                        mTvLocation.setText(item1);
                    } else {
                        mTvLocation.setText(item1 + "-" + item2);
                    }
                }
            });
            mLocationPicker.show();
        } else {
            mLocationPicker.show();
        }
    }

    /**
     * Same two-level picker and "不限" rule as showLocationPicker, but it caches its own instance
     * and writes to the census-register label.
     */
    private void showCensusRegisterPicker() {
        if (mCensusRegisterPicker == null || mCensusRegisterPicker.isShowing()) {
            mCensusRegisterPicker = new LocationPicker(this);
            mCensusRegisterPicker.setItems(MultiPickerManager.getOptionalData());
            mCensusRegisterPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {
                @Override
                public void onLocationPick(String item1, String item2) {
                    if ("不限".equals(item2)) {
                        mTvCensusRegister.setText(item1);
                    } else {
                        mTvCensusRegister.setText(item1 + "-" + item2);
                    }
                }
            });
            mCensusRegisterPicker.show();
        } else {
            mCensusRegisterPicker.show();
        }
    }

    /**
     * BaseActivity's handling runs first. EVENT_SAVE then triggers submit, which reports its
     * result through handleTip.
     */
    @Override
    public void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        switch (msg.what) {
            case EVENT_SAVE:
                submit();
                break;
        }
    }
}
