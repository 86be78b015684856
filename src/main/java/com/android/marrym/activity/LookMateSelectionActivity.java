/*
 * Displays a user's spouse-selection criteria read-only. A UserInfo passed as the "user" extra is
 * unpacked once in initViews, and each of its ma_ fields is copied straight into its own TextView.
 * Nothing is edited or sent back, and the screen keeps no state beyond its views.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.UserInfo;

/**
 * 配偶标准
 */
public class LookMateSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_mate_selection);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.spouse_standard);
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle holding a UserInfo under "user"; this screen has no
        // fallback for a missing bundle or user.
        UserInfo userInfo = (UserInfo) bundle.getSerializable("user");

        // The free-text criteria box, filled last from ma_matestandard.
        TextView mTvMateStandard = (TextView) findViewById(R.id.edittext);
        
        // 年龄
        TextView mTvAge = (TextView) findViewById(R.id.tv_age);
        
        // 身高
        TextView mTvHeight = (TextView) findViewById(R.id.tv_height);
        
        // 月收入
        TextView mTvMonthlyIncome = (TextView) findViewById(R.id.tv_monthly_income);
        
        // 所在地
        TextView mTvLocation = (TextView) findViewById(R.id.tv_location);
        
        // 户籍
        TextView mTvCensusRegister = (TextView) findViewById(R.id.tv_census_register);
        
        // 婚姻状态
        TextView mTvMarriageStatus = (TextView) findViewById(R.id.tv_marriage_status);
        
        // 饮酒
        TextView mTvDrink = (TextView) findViewById(R.id.tv_drink);
        
        // 抽烟
        TextView mTvSmoke = (TextView) findViewById(R.id.tv_smoke);
        
        // 信仰
        TextView mTvBelief = (TextView) findViewById(R.id.tv_belief);
        
        // 子女情况
        TextView mTvHasChildren = (TextView) findViewById(R.id.tv_has_children);
        
        // 体重
        TextView mTvWeight = (TextView) findViewById(R.id.tv_weight);
        
        // 星座
        TextView mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
        
        // 学历
        TextView mTvEducation = (TextView) findViewById(R.id.tv_education);
        
        // Values go in unchecked, unlike the personal-info screen's helper: a null field sets
        // empty text on the TextView instead of keeping the layout's default text.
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
        mTvMateStandard.setText(userInfo.ma_matestandard);
    }
}
