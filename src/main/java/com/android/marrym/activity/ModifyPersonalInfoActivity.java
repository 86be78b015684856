/*
 * Shows the signed-in user's stored profile for editing and sends the edited values back to the
 * server. initViews binds the row views and then fills them from AccountUtils.getUserInfo()
 * through setViewData. onClick dispatches each row tap to a picker seeded with the stored value,
 * and each picker writes its choice into the matching TextView. Save shows a progress dialog and
 * posts EVENT_SAVE to the inherited mHandler. handleMyMessage then runs submit, which reads every
 * view into a new UserInfo, serialises it with getJSON and sends it through DataService. handleTip
 * reports the outcome, and success finishes with RESULT_OK.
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
import com.android.marrym.utils.PickerUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 个人信息修改页面
 */

public class ModifyPersonalInfoActivity extends BaseActivity {

	/**
	 * Log tag used by the two CityPickerView callbacks in onClick.
	 */
	private static final String TAG = "ModifyPersonalInfoActivity";

	/**
	 * Message code that onClick's save branch posts and handleMyMessage turns into a submit call.
	 */
	private static final int EVENT_SAVE = 1;

	/**
	 * The displayed text of these views is the only edit state: pickers write into them and submit
	 * reads them back, so no separate model of the edits is kept.
	 */
	private EditText mEtNickName;
	private TextView mTvBirthday;
	private TextView mTvHeight;
	private TextView mTvMonthlyIncome;
	private EditText mEtJob;
	private TextView mTvLocation;
	private TextView mTvMarryDate;
	private TextView mTvMarriageStatus;
	private TextView mTvNation;
	private TextView mTvDrink;
	private TextView mTvSmoke;
	private EditText mEtFamilyRank;
	private TextView mTvHasChildren;
	private TextView mTvWeight;
	private TextView mTvConstellation;
	private TextView mTvBelief;
	private TextView mTvCensusRegister;
	private TextView mTvEducation;
	// picker
	private DatePicker mBirthdayPicker;
	private OptionPicker mWeightPicker;
	private OptionPicker mHeightPicker;
	private OptionPicker mMonthlyIncomePicker;
	private OptionPicker mMarryDatePicker;
	private OptionPicker mNationPicker;
	private OptionPicker mMarryStatusPicker;
	private OptionPicker mDrinkPicker;
	private OptionPicker mSmokePicker;
	private OptionPicker mHasChildrenPicker;
	private OptionPicker mConstellationPicker;
	private OptionPicker mBeliefPicker;
	private OptionPicker mEducationPicker;
	/**
	 * These two are assigned only by showLocationPicker and showCensusRegisterPicker; the location
	 * and hometown rows in onClick use a CityPickerView instead.
	 */
	private LocationPicker mLocationPicker;
	private LocationPicker mCensusRegisterPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_personal_info);
		initViews();
		// The handler is set up after the views; it is needed only once the save button posts
		// EVENT_SAVE.
		initHandler();
	}

	/**
	 * Every row container gets this activity as its click listener, so onClick dispatches on the
	 * row's id. The inner TextView or EditText is kept for showing the value and reading it back
	 * later. Job and family rank have no row listener and are edited directly in their EditTexts.
	 */
	private void initViews() {

		setTitle(R.string.personal_info_modify);

		// Clicks on tv_right reach the tv_right case in onClick, which starts the save.
		TextView mTvSave = (TextView) findViewById(R.id.tv_right);
		mTvSave.setOnClickListener(this);

		View mNickNameView = findViewById(R.id.rl_nickname);
		mNickNameView.setOnClickListener(this);
		mEtNickName = (EditText) findViewById(R.id.et_nickname);

		View mBirthdayView = findViewById(R.id.rl_birthday);
		mBirthdayView.setOnClickListener(this);
		mTvBirthday = (TextView) findViewById(R.id.tv_birthday);

		View mHeightView = findViewById(R.id.rl_height);
		mHeightView.setOnClickListener(this);
		mTvHeight = (TextView) findViewById(R.id.tv_height);

		mTvMonthlyIncome = (TextView) findViewById(R.id.tv_monthly_income);
		View mMonthlyIncomeView = findViewById(R.id.rl_monthly_income);
		mMonthlyIncomeView.setOnClickListener(this);

		mTvLocation = (TextView) findViewById(R.id.tv_location);
		View mLocationView = findViewById(R.id.rl_location);
		mLocationView.setOnClickListener(this);

		mTvMarryDate = (TextView) findViewById(R.id.tv_marry_date);
		View mMarryDateView = findViewById(R.id.rl_marry_date);
		mMarryDateView.setOnClickListener(this);

		View mNationView = findViewById(R.id.rl_nation);
		mNationView.setOnClickListener(this);
		mTvNation = (TextView) findViewById(R.id.tv_nation);

		View mMarriageStatusView = findViewById(R.id.rl_marriage_status);
		mMarriageStatusView.setOnClickListener(this);
		mTvMarriageStatus = (TextView) findViewById(R.id.tv_marriage_status);

		mEtJob = (EditText) findViewById(R.id.et_job);

		View mDrinkView = findViewById(R.id.rl_drink);
		mDrinkView.setOnClickListener(this);
		mTvDrink = (TextView) findViewById(R.id.tv_drink);

		mTvSmoke = (TextView) findViewById(R.id.tv_smoke);
		View mSmokeView = findViewById(R.id.rl_smoke);
		mSmokeView.setOnClickListener(this);

		mEtFamilyRank = (EditText) findViewById(R.id.et_family_rank);

		View mHasChildrenView = findViewById(R.id.rl_has_children);
		mHasChildrenView.setOnClickListener(this);
		mTvHasChildren = (TextView) findViewById(R.id.tv_has_children);

		mTvWeight = (TextView) findViewById(R.id.tv_weight);
		View mWeightView = findViewById(R.id.rl_weight);
		mWeightView.setOnClickListener(this);

		mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
		View mConstellationView = findViewById(R.id.rl_constellation);
		mConstellationView.setOnClickListener(this);

		View mCensusRegisterView = findViewById(R.id.rl_census_register);
		mCensusRegisterView.setOnClickListener(this);

		View mBeliefView = findViewById(R.id.rl_belief);
		mBeliefView.setOnClickListener(this);

		View mEducationView = findViewById(R.id.rl_education);
		mEducationView.setOnClickListener(this);

		mTvCensusRegister = (TextView) findViewById(R.id.tv_census_register);
		mTvBelief = (TextView) findViewById(R.id.tv_belief);
		mTvEducation = (TextView) findViewById(R.id.tv_education);

		// Runs last because it writes into every field found above.
		setViewData();
	}

	private void setViewData() {
		UserInfo userInfo = AccountUtils.getUserInfo();
		mEtNickName.setText(userInfo.nickname);
		mTvBirthday.setText(userInfo.birth);
		// The stored height is a bare number, so "cm" is added to match the picker items, e.g.
		// "170" becomes "170cm", which submit strips again. An empty height stays empty instead of
		// showing a lone "cm".
		mTvHeight.setText(TextUtils.isEmpty(userInfo.height) ? "" : userInfo.height + "cm");
		mTvMonthlyIncome.setText(userInfo.salary);
		mTvLocation.setText(userInfo.workingcity);
		mTvMarryDate.setText(userInfo.expect_time);
		mTvNation.setText(userInfo.nation);
		mTvMarriageStatus.setText(userInfo.marriages);
		mEtJob.setText(userInfo.profession);
		mTvDrink.setText(userInfo.isdrinking);
		mTvSmoke.setText(userInfo.issmoking);
		mEtFamilyRank.setText(userInfo.home_number);
		mTvHasChildren.setText(userInfo.has_children);
		mTvWeight.setText(userInfo.weight);
		mTvConstellation.setText(userInfo.constellation);
		mTvBelief.setText(userInfo.godliness);
		mTvCensusRegister.setText(userInfo.hometown);
		mTvEducation.setText(userInfo.degree);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		UserInfo userInfo = AccountUtils.getUserInfo();
		CityPickerView mCityPickerView = new CityPickerView(this);
		switch (v.getId()) {
		case R.id.tv_right:
			// The progress dialog shown here is dismissed in handleTip on both success and
			// failure.
			if (checkInput()) {
				CommonUtils.showProgressDialog(this, getString(R.string.saveing));
				mHandler.sendEmptyMessage(EVENT_SAVE);
			}
			break;
		case R.id.rl_birthday:
			// Fallback date for the picker when no birth date is stored.
			int year = 1988, month = 1, day = 1;
			// Birth is saved as "yyyyMMdd" (dashes stripped), so "19900520" gives 1990, 5, 20. When
			// it is empty, the picker starts at 1988-01-01.
			String birthday = userInfo.birth;
			if (!TextUtils.isEmpty(birthday)) {
				birthday = birthday.replace("-", "");
				year = Integer.parseInt(birthday.substring(0, 4));
				month = Integer.parseInt(birthday.substring(4, 6));
				day = Integer.parseInt(birthday.substring(6, 8));
			}
			System.out.println(year + month + day);
			showBirthdayPicker(year, month, day);
			break;
		case R.id.rl_height:
			// Defaults to "170cm" when nothing is stored; otherwise the bare stored number gets
			// the same "cm" suffix as the height picker items.
			String height = "170cm";
			if (!TextUtils.isEmpty(userInfo.height)) {
				height = userInfo.height + "cm";
			}
			showHeightPicker(height);
			break;
		case R.id.rl_monthly_income:
			showMonthlyIncomePicker(userInfo.salary);
			break;
		case R.id.rl_location:
			mCityPickerView.setCancelable(true);
			mCityPickerView.setTitle("");
			mCityPickerView.setCancelTextColor(Color.WHITE);
			mCityPickerView.setSubmitTextColor(Color.WHITE);
			mCityPickerView.setHeadBackgroundColor(Color.parseColor("#64dce2"));
			mCityPickerView.setOnCitySelectListener(new OnSimpleCitySelectListener() {

				@Override
				public void onCitySelect(String prov, String city, String area) {
					Log.e(TAG, "省: " + prov + " 市: " + city + " 区: " + area);
					// An empty city means the province level is itself the city, so the district
					// is used as the second part; province P with area A shows "P-A", and
					// otherwise it shows "P-C" for city C.
					if (TextUtils.isEmpty(city)) {
						// 该城市是直辖市
						Log.e("直辖市", prov + area);
						mTvLocation.setText(prov + "-" + area);
					} else {
						// 地级市
						Log.e("地级市", prov + city);
						mTvLocation.setText(prov + "-" + city);
					}
				}

				// Selections that deliver only a province leave the field unchanged.
				@Override
				public void onCitySelect(String province) {
				}
			});
			mCityPickerView.show();
			break;
		case R.id.rl_marry_date:
			showMarryDatePicker(userInfo.expect_time);
			break;
		case R.id.rl_nation:
			showNationPicker(userInfo.nation);
			break;
		case R.id.rl_marriage_status:
			showMarryStatusPicker(userInfo.marriages);
			break;
		case R.id.rl_drink:
			showDrinkPicker(userInfo.isdrinking);
			break;
		case R.id.rl_smoke:
			showSmokePicker(userInfo.issmoking);
			break;
		case R.id.rl_census_register:
			mCityPickerView.setCancelable(true);
			mCityPickerView.setTitle("");
			mCityPickerView.setCancelTextColor(Color.WHITE);
			mCityPickerView.setSubmitTextColor(Color.WHITE);
			mCityPickerView.setHeadBackgroundColor(Color.parseColor("#64dce2"));
			// Same setup as the location row, but the result goes to mTvCensusRegister, which
			// submit sends as hometown.
			mCityPickerView.setOnCitySelectListener(new OnSimpleCitySelectListener() {

				@Override
				public void onCitySelect(String prov, String city, String area) {
					Log.e(TAG, "省: " + prov + " 市: " + city + " 区: " + area);
					if (TextUtils.isEmpty(city)) {
						// 该城市是直辖市
						Log.e("直辖市", prov + area);
						mTvCensusRegister.setText(prov + "-" + area);
					} else {
						// 地级市
						Log.e("地级市", prov + city);
						mTvCensusRegister.setText(prov + "-" + city);
					}
				}

				@Override
				public void onCitySelect(String province) {
				}
			});
			mCityPickerView.show();
			break;
		case R.id.rl_belief:
			showBeliefPicker(userInfo.godliness);
			break;
		case R.id.rl_has_children:
			showHasChildrenPicker(userInfo.has_children);
			break;
		case R.id.rl_weight:
			showWeightPicker(userInfo.weight);
			break;
		case R.id.rl_constellation:
			showConstellationPicker(userInfo.constellation);
			break;
		case R.id.rl_education:
			showEducationPicker(userInfo.degree);
			break;
		default:
			break;
		}

	}

	private boolean checkInput() {
		return true;
	}

	/**
	 * Builds a new UserInfo rather than changing the stored one. Fields this method doesn't set
	 * keep whatever the UserInfo constructor gives them, and getJSON leaves out null or empty
	 * ones.
	 */
	private void submit() {
		String nickName = mEtNickName.getText().toString();
		String birthday = mTvBirthday.getText().toString();
		String height = mTvHeight.getText().toString();
		String monthlyIncome = mTvMonthlyIncome.getText().toString();
		String location = mTvLocation.getText().toString();
		String marryDate = mTvMarryDate.getText().toString();
		String nation = mTvNation.getText().toString();
		String marryStatus = mTvMarriageStatus.getText().toString();
		String job = mEtJob.getText().toString();
		String drink = mTvDrink.getText().toString();
		String smoke = mTvSmoke.getText().toString();
		String rank = mEtFamilyRank.getText().toString();
		String hasChild = mTvHasChildren.getText().toString();
		String weight = mTvWeight.getText().toString();
		String constellation = mTvConstellation.getText().toString();
		String hometown = mTvCensusRegister.getText().toString();
		String education = mTvEducation.getText().toString();

		UserInfo userInfo = new UserInfo();
		userInfo.nickname = nickName;
		// Dashes are removed, so "1990-05-20" becomes "19900520", the form that onClick's birthday
		// case parses.
		userInfo.birth = birthday.replace("-", "");
		if (!TextUtils.isEmpty(height)) {
			// strip the "cm" suffix, e.g. 170cm -> 170
			height = height.substring(0, height.length() - 2);
		}
		userInfo.height = height;
		userInfo.salary = monthlyIncome;
		userInfo.workingcity = location;
		userInfo.expect_time = marryDate;
		userInfo.nation = nation;
		userInfo.marriages = marryStatus;
		userInfo.profession = job;
		userInfo.isdrinking = drink;
		userInfo.issmoking = smoke;
		userInfo.home_number = rank;// 家庭排行
		userInfo.has_children = hasChild;
		userInfo.constellation = constellation;
		userInfo.weight = weight;
		userInfo.hometown = hometown;
		userInfo.degree = education;
		userInfo.godliness = mTvBelief.getText().toString();
		String json = getJSON(userInfo);
		try {
			// Any exception from the request counts as a failed save. On success, RESULT_OK goes
			// to the calling activity before this one closes.
			Response response = DataService.getInstance().modifyUserInfo("personal_info", json);
			if (response.success) {
				handleTip(R.string.save_success_tip);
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
	 * Moves to the UI thread before touching the dialog and the Toast, so handleTip can be called
	 * from whatever thread submit runs on.
	 */
	private void handleTip(final int rId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CommonUtils.dismissProgressDialog(ModifyPersonalInfoActivity.this);
				showToast(rId);
			}
		});
	}

	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a flat JSON object by reflection over UserInfo's declared fields, with every value
	 * written as a string. Null values, empty strings and any int or long field are left out, so
	 * nickname "A" with height "170" gives {"nickname":"A","height":"170"}. A field that
	 * reflection refuses to read throws an exception that is caught, and the field is dropped. Key
	 * order follows getDeclaredFields, which Java does not guarantee.
	 */
	private String getJSON(UserInfo userInfo) {
		Field[] fields = userInfo.getClass().getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String name = f.getName();
			try {
				Object obj = f.get(userInfo);
				if (obj == null) {
					continue;
				}
				String value = obj.toString();
				// int and long fields are skipped even when they are non-zero, so only
				// non-primitive values such as strings are sent.
				if (TextUtils.isEmpty(value) || f.getType() == int.class || f.getType() == long.class) {
					continue;
				}
				// escape so user text cannot break out of the JSON string
				value = value.replace("\\", "\\\\").replace("\"", "\\\"");
				sb.append("\"").append(name).append("\":\"").append(value).append("\",");

			} catch (IllegalAccessException | IllegalArgumentException e) {
			}
		}
		// Removes the comma left after the last appended pair; with no pair, {} is sent.
		if (sb.length() > 1) {
			sb.delete(sb.length() - 1, sb.length());
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_SAVE:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Reuse path: if the picker exists and is hidden, it is shown again and the year, month and
	 * day arguments are ignored, so it keeps its last position. If it is currently showing, a new
	 * picker is built. Every show*Picker method below follows this same pattern.
	 */
	private void showBirthdayPicker(int year, int month, int day) {
		if (mBirthdayPicker != null && !mBirthdayPicker.isShowing()) {
			mBirthdayPicker.show();
			return;
		}
		int[] start = { 1900, 1, 1 };
		int[] end = { 2030, 12, 31 };
		int[] selected = { year, month, day };
		mBirthdayPicker = PickerUtils.showDatePicker(this, start, end, selected,
				new DatePicker.OnYearMonthDayPickListener() {

					@Override
					public void onDatePicked(String year, String month, String day) {
						// The picked parts are joined with dashes for display, and submit strips
						// the dashes before sending.
						mTvBirthday.setText(year + "-" + month + "-" + day);
					}
				});
	}

	private void showHeightPicker(String height) {
		if (mHeightPicker != null && !mHeightPicker.isShowing()) {
			mHeightPicker.show();
			return;
		}
		// Covers 140 to 210 cm inclusive: 210 − 140 + 1 = 71 slots, filled as "140cm" through
		// "210cm".
		String[] items = new String[71];
		int i = 0, j = 140;
		while (j <= 210) {
			items[i++] = j + "cm";
			j++;
		}
		// The selected value comes from onClick in the same "NNNcm" form as the items.
		mHeightPicker = PickerUtils.showOptionPicker(this, items, height, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvHeight.setText(item);
			}
		});
	}

	private void showMarryDatePicker(String text) {
		if (mMarryDatePicker != null && !mMarryDatePicker.isShowing()) {
			mMarryDatePicker.show();
			return;
		}
		// Items come from a string array resource, and the saved expect_time text is passed as the
		// selection.
		String[] items = getResources().getStringArray(R.array.marry_date_array);
		mMarryDatePicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvMarryDate.setText(item);
			}
		});
	}

	private void showNationPicker(String text) {
		if (mNationPicker != null && !mNationPicker.isShowing()) {
			mNationPicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.nation_array);
		mNationPicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvNation.setText(item);
			}
		});
	}

	private void showMonthlyIncomePicker(String text) {
		if (mMonthlyIncomePicker != null && !mMonthlyIncomePicker.isShowing()) {
			mMonthlyIncomePicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.monthly_income_array);
		mMonthlyIncomePicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvMonthlyIncome.setText(item);
			}
		});
	}

	private void showMarryStatusPicker(String text) {
		if (mMarryStatusPicker != null && !mMarryStatusPicker.isShowing()) {
			mMarryStatusPicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.marry_status_array);
		mMarryStatusPicker = PickerUtils.showOptionPicker(this, items, text,
				new OptionPicker.OnOptionPickListener() {

					@Override
					public void onOptionPicked(int index, String item) {
						mTvMarriageStatus.setText(item);
					}
				});
	}

	private void showDrinkPicker(String text) {
		if (mDrinkPicker != null && !mDrinkPicker.isShowing()) {
			mDrinkPicker.show();
			return;
		}
		// Drink and smoke share one item array but use separate picker instances, so each keeps
		// its own position.
		String[] items = getResources().getStringArray(R.array.drink_or_smoke_array);
		mDrinkPicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvDrink.setText(item);

			}
		});
	}

	private void showSmokePicker(String text) {
		if (mSmokePicker != null && !mSmokePicker.isShowing()) {
			mSmokePicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.drink_or_smoke_array);
		mSmokePicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvSmoke.setText(item);
			}
		});
	}

	private void showHasChildrenPicker(String text) {
		if (mHasChildrenPicker != null && !mHasChildrenPicker.isShowing()) {
			mHasChildrenPicker.show();
			return;
		}
		// Has-children uses the generic have-or-not item list.
		String[] items = getResources().getStringArray(R.array.have_or_not_array);
		mHasChildrenPicker = PickerUtils.showOptionPicker(this, items, text,
				new OptionPicker.OnOptionPickListener() {

					@Override
					public void onOptionPicked(int index, String item) {
						mTvHasChildren.setText(item);
					}
				});
	}

	private void showWeightPicker(String text) {
		if (mWeightPicker != null && !mWeightPicker.isShowing()) {
			mWeightPicker.show();
			return;
		}
		// Covers 30 to 200 KG inclusive: 200 − 30 + 1 = 171 slots. The picked text keeps its "KG"
		// suffix, and submit sends weight exactly as shown.
		String[] items = new String[171];
		int i = 0, j = 30;
		while (j <= 200) {
			items[i++] = j + "KG";
			j++;
		}
		// Unlike height, the stored weight is passed without adding a suffix.
		mWeightPicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvWeight.setText(item);
			}
		});
	}

	private void showConstellationPicker(String text) {
		if (mConstellationPicker != null && !mConstellationPicker.isShowing()) {
			mConstellationPicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.constellation_array);
		mConstellationPicker = PickerUtils.showOptionPicker(this, items, text,
				new OptionPicker.OnOptionPickListener() {

					@Override
					public void onOptionPicked(int index, String item) {
						mTvConstellation.setText(item);
					}
				});
	}

	private void showBeliefPicker(String text) {
		if (mBeliefPicker != null && !mBeliefPicker.isShowing()) {
			mBeliefPicker.show();
			return;
		}
		String[] items = getResources().getStringArray(R.array.belief_array);
		mBeliefPicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvBelief.setText(item);
			}
		});
	}

	private void showEducationPicker(String text) {
		if (mEducationPicker != null && !mEducationPicker.isShowing()) {
			mEducationPicker.show();
			return;
		}
		// The saved degree text is passed as the preselected item.
		String[] items = getResources().getStringArray(R.array.userOnly_education_array);
		mEducationPicker = PickerUtils.showOptionPicker(this, items, text, new OptionPicker.OnOptionPickListener() {

			@Override
			public void onOptionPicked(int index, String item) {
				mTvEducation.setText(item);
			}
		});
	}

	@SuppressWarnings("unused")
	private void showLocationPicker() {
		if (mLocationPicker != null && !mLocationPicker.isShowing()) {
			mLocationPicker.show();
			return;
		}
		mLocationPicker = new LocationPicker(this);
		Map<String, List<String>> data = MultiPickerManager.getOptionalData();
		data.remove("不限");
		mLocationPicker.setItems(data);
		mLocationPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {

			@Override
			public void onLocationPick(String item1, String item2) {
				mTvLocation.setText(item1 + "-" + item2);
			}
		});
		mLocationPicker.show();
	}

	@SuppressWarnings("unused")
	private void showCensusRegisterPicker() {
		if (mCensusRegisterPicker != null && !mCensusRegisterPicker.isShowing()) {
			mCensusRegisterPicker.show();
			return;
		}
		mCensusRegisterPicker = new LocationPicker(this);
		Map<String, List<String>> data = MultiPickerManager.getOptionalData();
		data.remove("不限");
		mCensusRegisterPicker.setItems(data);
		mCensusRegisterPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {

			@Override
			public void onLocationPick(String item1, String item2) {
				mTvCensusRegister.setText(item1 + "-" + item2);
			}
		});
		mCensusRegisterPicker.show();
	}
}
