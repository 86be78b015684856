/*
 * Displays a user's own profile read-only from a UserInfo passed as the "user" extra. initViews
 * looks up one TextView per attribute and routes every value through setText. That helper leaves a
 * view untouched when its value is null or empty, so the layout's default text stays visible.
 * Height is the only value reformatted before display.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.UserInfo;

/**
 * 个人资料
 */
public class LookPersonalInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_personal_info);
        initViews();
    }
    private void initViews() {
        setTitle(R.string.personal_info_modify);
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle holding a UserInfo under "user"; the screen has no
        // fallback for either.
        UserInfo userInfo = (UserInfo) bundle.getSerializable("user");
        
        // 昵称
        TextView mTvNickName = (TextView) findViewById(R.id.tv_nickname);
        
        // 生日
        TextView mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        
        // 身高
        TextView mTvHeight = (TextView) findViewById(R.id.tv_height);
        
        // 月收入
        TextView mTvMonthlyIncome = (TextView) findViewById(R.id.tv_monthly_income);
        
        // 居住地
        TextView mTvLocation = (TextView) findViewById(R.id.tv_location);
        
        // 理想结婚时间
        TextView mTvMarryDate = (TextView) findViewById(R.id.tv_marry_date);
        
        // 民族
        TextView mTvNation = (TextView) findViewById(R.id.tv_nation);
        
        // 婚姻状态
        TextView mTvMarriageStatus = (TextView) findViewById(R.id.tv_marriage_status);
        
        // 工作
        TextView mTvJob = (TextView) findViewById(R.id.tv_job);
        
        // 饮酒
        TextView mTvDrink = (TextView) findViewById(R.id.tv_drink);
        
        // 抽烟
        TextView mTvSmoke = (TextView) findViewById(R.id.tv_smoke);
        
        // 家中排行
        TextView mTvFamilyRank = (TextView) findViewById(R.id.tv_family_rank);
        
        // 子女情况
        TextView mTvHasChildren = (TextView) findViewById(R.id.tv_has_children);
        
        // 体重
        TextView mTvWeight = (TextView) findViewById(R.id.tv_weight);
        
        // 星座
        TextView mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
        
        // 户籍
        TextView mTvCensusRegister = (TextView) findViewById(R.id.tv_census_register);
        
        // 信仰
        TextView mTvBelief = (TextView) findViewById(R.id.tv_belief);
        
        // 学历
        TextView mTvEducation = (TextView) findViewById(R.id.tv_education);
        
        setText(mTvNickName,userInfo.nickname);
        setText(mTvBirthday,userInfo.birth);
        // A unit is appended only to a present value: "170" shows as "170cm", while an empty or
        // null height becomes "" and setText below then skips it.
        setText(mTvHeight, TextUtils.isEmpty(userInfo.height) ? "" : userInfo.height+"cm");
        setText(mTvMonthlyIncome,userInfo.salary);
        setText(mTvLocation,userInfo.workingcity);
        setText(mTvMarryDate,userInfo.expect_time);
        setText(mTvNation,userInfo.nation);
        setText(mTvMarriageStatus,userInfo.marriages);
        setText(mTvJob,userInfo.profession);
        setText(mTvDrink,userInfo.isdrinking);
        setText(mTvSmoke,userInfo.issmoking);
        setText(mTvFamilyRank,userInfo.home_number);
        setText(mTvHasChildren,userInfo.has_children);
        setText(mTvWeight,userInfo.weight);
        setText(mTvConstellation,userInfo.constellation);
        setText(mTvBelief,userInfo.godliness);
        setText(mTvCensusRegister,userInfo.hometown);
        setText(mTvEducation,userInfo.degree);
        
    }
    /**
     * Skips null and empty strings, so a view keeps whatever text its layout declares rather than
     * being blanked.
     */
    private void setText(TextView mTextView, String text){
        if(!TextUtils.isEmpty(text)){
            mTextView.setText(text);
        }
    }
}
