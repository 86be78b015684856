/*
 * Shows the user's credit level screen, with a background picked from the "credit" string passed
 * in the Intent and a list of rows leading to profile editing, authentication screens, club
 * membership and three web pages. initView binds every view and hides each authentication row,
 * with its divider, that AccountUtils reports as done. It also counts the rows still open. Clicks
 * on all rows and the back icon go through the single onClick switch, which either starts the
 * matching activity or opens WebActivity with a "url" extra.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.utils.AccountUtils;

/**
 * 信用等级
 */
public class CreditLevelActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Row containers; rl_credit_bg only receives a background and never gets a click listener.
	 */
	private RelativeLayout rl_person, rl_IDCard, rl_profession, rl_qualifications, rl_car, rl_house, rl_ME_CLUB, rl_credit_note, rl_credit_level_worth, rl_how_get_level, rl_credit_bg;
	private ImageView iv_back;
	private TextView tv_person_completion, tv_num, tv_time;
	private String credit;
	/**
	 * Count of items still open for the user, starting at seven and lowered once per completed
	 * check in initView.
	 */
	private int num = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_level);
		// Read before initView, which compares it with "1" to "4" to choose the background.
		credit = getIntent().getStringExtra("credit");
		initView();
	}

	private void initView() {
		rl_credit_bg = (RelativeLayout) findViewById(R.id.rl_credit_bg);
		rl_person = (RelativeLayout) findViewById(R.id.rl_person);
		rl_IDCard = (RelativeLayout) findViewById(R.id.rl_IDCard);
		rl_profession = (RelativeLayout) findViewById(R.id.rl_profession);
		rl_qualifications = (RelativeLayout) findViewById(R.id.rl_qualifications);
		rl_car = (RelativeLayout) findViewById(R.id.rl_car);
		rl_house = (RelativeLayout) findViewById(R.id.rl_house);
		rl_ME_CLUB = (RelativeLayout) findViewById(R.id.rl_ME_CLUB);
		rl_credit_note = (RelativeLayout) findViewById(R.id.rl_credit_note);
		rl_credit_level_worth = (RelativeLayout) findViewById(R.id.rl_credit_level_worth);
		rl_how_get_level = (RelativeLayout) findViewById(R.id.rl_how_get_level);

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_person_completion = (TextView) findViewById(R.id.tv_person_completion);
		tv_num = (TextView) findViewById(R.id.tv_num);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		rl_person.setOnClickListener(this);
		rl_IDCard.setOnClickListener(this);
		rl_profession.setOnClickListener(this);
		rl_qualifications.setOnClickListener(this);
		rl_car.setOnClickListener(this);
		rl_house.setOnClickListener(this);
		rl_ME_CLUB.setOnClickListener(this);
		rl_credit_note.setOnClickListener(this);
		rl_credit_level_worth.setOnClickListener(this);
		rl_how_get_level.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// The update time is shown only when present, so an empty value leaves the layout's
		// default text in place.
		UserInfo userInfo = AccountUtils.getUserInfo();
		if (!TextUtils.isEmpty(userInfo.credit_update_time)) {
			tv_time.setText(userInfo.credit_update_time);
		}
		// Each of the six checks hides both the row and its separator line, so no stray divider
		// remains, and decrements num; for example, with ID and car done, num goes 7 → 6 → 5.
		if (AccountUtils.isIdAuth()) {
			findViewById(R.id.line_IDCard).setVisibility(View.GONE);
			rl_IDCard.setVisibility(View.GONE);
			num--;
		}
		if (AccountUtils.isFinishEdu()) {
			findViewById(R.id.line_qualifications).setVisibility(View.GONE);
			rl_qualifications.setVisibility(View.GONE);
			num--;
		}
		if (AccountUtils.isFinishHouse()) {
			findViewById(R.id.line_house).setVisibility(View.GONE);
			rl_house.setVisibility(View.GONE);
			num--;
		}
		if (AccountUtils.isFinishCar()) {
			findViewById(R.id.line_car).setVisibility(View.GONE);
			rl_car.setVisibility(View.GONE);
			num--;
		}
		if (AccountUtils.isFinishPro()) {
			findViewById(R.id.line_profession).setVisibility(View.GONE);
			rl_profession.setVisibility(View.GONE);
			num--;
		}
		if (AccountUtils.isVip()) {
			findViewById(R.id.line_ME_CLUB).setVisibility(View.GONE);
			rl_ME_CLUB.setVisibility(View.GONE);
			num--;
		}
		// Shows the remaining count with the 个 counter suffix, e.g. "5个"; since at most six rows
		// can be hidden, the lowest value shown is 1.
		tv_num.setText(num + "个");

		// Values 1 to 4 map to successively higher level backgrounds; any other string leaves the
		// layout's own background.
		if (credit.equalsIgnoreCase("1")) {
			rl_credit_bg.setBackground(getResources().getDrawable(R.drawable.credit_level_most_low));
		} else if (credit.equalsIgnoreCase("2")) {
			rl_credit_bg.setBackground(getResources().getDrawable(R.drawable.credit_level_most_middle));
		} else if (credit.equalsIgnoreCase("3")) {
			rl_credit_bg.setBackground(getResources().getDrawable(R.drawable.credit_level_heigh));
		} else if (credit.equalsIgnoreCase("4")) {
			rl_credit_bg.setBackground(getResources().getDrawable(R.drawable.credit_level_most_heigh));
		}

	}
	/**
	 * Starts the given activity with a plain Intent and no extras, for rows whose targets take no
	 * parameters.
	 */
	private void startAuthActivity(Class claxx) {
		Intent intent = new Intent(CreditLevelActivity.this, claxx);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.rl_person:// 个人资料
			startAuthActivity(UserDetailActivity.class);
			break;
		case R.id.rl_IDCard:// 身份证认证
			startAuthActivity(IdentityAuthActivity.class);
			break;
		case R.id.rl_profession:// 职业认证
			startAuthActivity(JobAuthActivity.class);
			break;
		case R.id.rl_qualifications:// 学历认证
			startAuthActivity(EducationAuthActivity.class);
			break;
		case R.id.rl_car:// 车产
			startAuthActivity(CarAuthActivity.class);
			break;
		case R.id.rl_house:// 房产
			startAuthActivity(HouseAuthActivity.class);
			break;
		// The club row builds its Intent inline, which has the same effect as calling
		// startAuthActivity.
		case R.id.rl_ME_CLUB:// ME俱乐部会员

			Intent meIntent = new Intent(CreditLevelActivity.this, MECLUBActivity.class);
			startActivity(meIntent);
			break;
		case R.id.rl_credit_note:// 信用记录
			// The credit record page is per user, so the current user's id is appended as the uid
			// query parameter.
			UserInfo userInfo = AccountUtils.getUserInfo();
			Intent intentCreditNote = new Intent(CreditLevelActivity.this, WebActivity.class);
			intentCreditNote.putExtra("url", "http://app.example/credit/credit/creditrecord?uid=" + userInfo.id);
			startActivity(intentCreditNote);
			break;
		case R.id.rl_credit_level_worth:// 信用等级使用价值
			// These two pages are static and use the same address for every user.
			Intent intentCreditUse = new Intent(CreditLevelActivity.this, WebActivity.class);
			intentCreditUse.putExtra("url", "http://app.example/public/page/credit/creditdegree.html");
			startActivity(intentCreditUse);
			break;
		case R.id.rl_how_get_level:// 如何提高等级
			Intent intentUpLevel = new Intent(CreditLevelActivity.this, WebActivity.class);
			intentUpLevel.putExtra("url", "http://app.example/public/page/credit/improvecredit.html");
			startActivity(intentUpLevel);
			break;
		}
	}
}
