/*
 * Shows another user's profile, loaded by the uid in the launching Intent's extras. Work is queued
 * as what-codes through mHandler and run in handleMyMessage. Each request method posts its view
 * changes back with runOnUiThread. The content stays hidden behind a loading view until
 * setViewData fills the header, life-photo strip, verification badges, tag rows and mate-selection
 * text. Tapping the loading view or pulling down requests again. userInfo is assigned only in
 * setViewData. It is then read by the click handlers for moments, verification details, heartbeat,
 * chat and the detail screens.
 */
package com.android.marrym.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.marrym.R;
import com.android.marrym.entity.CarAuthInfo;
import com.android.marrym.entity.Contact;
import com.android.marrym.entity.EducationAuthInfo;
import com.android.marrym.entity.HouseAuthInfo;
import com.android.marrym.entity.IdAuthInfo;
import com.android.marrym.entity.JobAuthInfo;
import com.android.marrym.entity.LifePhoto;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.view.SomeOneNewsActivity;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MarryUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.yang.flowlayoutlibrary.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inherits mHandler, initHandler and a base onClick from BaseActivity. Messages from mHandler
 * arrive in handleMyMessage, and views use this activity as their click listener.
 */
public class LookUserDetailActivity extends BaseActivity {
    private static final String TAG = "LookUserDetailActivity";

    /**
     * Kept GONE until the first successful load. Pulling it down queues another data request.
     */
    private PullToRefreshScrollView mScrollView;
    private View mBottomLayout;

    private TextView mTvSelfIntroduction;       // 自我介绍
    private TextView mTvName;                   // 昵称
    private TextView mTvLocation;               // 居住地
    private TextView mTvAge;                    // 年龄
    private TextView mTvHeight;                 // 身高
    private ImageView mIvVip;                   // vip
    private ImageView mIvCredit;                // 信用等级
    private ImageView mIvMask;                  // 头像蒙版
    private ImageView mIvPhoto;                 // 头像
    private TextView mTvMarryDate;              // 期望时间
    private TextView mTvDynamicNum;             // 动态数

    private View mPhotoScrollView;
    private LinearLayout mPhotoLayout;          // 生活照

    private LinearLayout mAuthInfoLayout;       // 认证信息

    private TextView mTvIdAuth;
    private ImageView mIvIdAuth;
    private TextView mTvJobAuth;
    private ImageView mIvJobAuth;
    private TextView mTvEducationAuth;
    private ImageView mIvEducationAuth;
    private TextView mTvCarAuth;
    private ImageView mIvCarAuth;
    private TextView mTvHouseAuth;
    private ImageView mIvHouseAuth;

    private View mIdAuthView;
    private View mJobAuthView;
    private View mEducationAuthView;
    private View mCarAuthView;
    private View mHouseAuthView;

    /**
     * Arrow markers indexed 0 to 4 in the order ID card, job, education, car, house. These indices
     * match the selectAuthIndex values set in onClick.
     */
    private View[] mTopArrowViews = new View[5];

    /**
     * The four text rows of the shared verification-detail panel. Row 0 is shown only for the ID
     * card; the other detail setters hide it.
     */
    private TextView[] mAuthTextViews = new TextView[4];
    private LinearLayout mate_layout;
    private FlowLayout imageTagLayout;
    private LinearLayout family_info;
    private LinearLayout job_info;
    private LinearLayout emotion_experience;
    private TextView user_zeou_text;

    private TextView mTvUserInfo;                   // 个人信息
    private LinearLayout imageTag;
    private FlowLayout mMateSelectionLayout;        // TA的择偶
    private TextView mTvFamilyInfo;                 // 家庭情况
    private TextView mTvJobInfo;                    // 职业信息
    private TextView mTvEmotionExperience;          // 经验情感
    private LinearLayout mDispositionTagLayout;     // 性格标签
    private TextView mTvDispositionTag;
    private LinearLayout mInterestTagLayout;        // 兴趣
    private LinearLayout mOutlineTagLayout;         // 外形
    private TextView mTvInterestTag;
    private TextView mTvOutlineTag;

    private LinearLayout mMovieTagLayout;           // 电影
    private LinearLayout mReadTagLayout;            // 阅读
    private LinearLayout mCateTagLayout;            // 美食
    private LinearLayout mMusicTagLayout;           // 音乐
    private LinearLayout mSportTagLayout;           // 运动

    private TextView mTvMovieTag;
    private TextView mTvReadTag;
    private TextView mTvCateTag;
    private TextView mTvMusicTag;
    private TextView mTvSportTag;

    private View mInterestLayout;
    private View mOutlineLayout;
    private View mDispositionLayout;
    private View mMovieLayout;
    private View mReadingLayout;
    private View mCateLayout;
    private View mMusicLayout;
    private View mSportLayout;

    private View mLoadingView;
    private TextView mTvLoading;
    private View mProgressView;

    /**
     * True while requestData runs. The pull-down listener and the loading-view touch check it so
     * they don't queue a second data request.
     */
    private boolean isRequesting;

    /**
     * The last profile loaded. It is null until the first successful response reaches setViewData.
     */
    private UserInfo userInfo;

    private CheckBox mCbHeartbeat;

    /**
     * What-codes dispatched by handleMyMessage.
     */
    private static final int EVENT_REQUEST_DATA = 1;
    private static final int EVENT_REQUEST_BLACKLIST = 2;
    private static final int EVENT_REQUEST_HEARTBEAT = 3;
    private static final int SETUP_VISIT = 4;
    /**
     * Status value meaning a verification passed. Any other value leaves that badge disabled and
     * its detail panel closed.
     */
    private static final int AUTH_PASS = 1;
    /**
     * Index of the badge last chosen, or -1 before any tap. A second tap on the same index toggles
     * the detail panel instead of reloading it.
     */
    private int selectAuthIndex = -1;

    private Dialog mReportDialog;
    private Dialog mPermissionDialog;

    private TextView mTvBlacklist;
    /**
     * Starts false and flips only after a successful server call. It decides whether
     * requestBlacklist adds or removes, and which label the dialog shows.
     */
    private boolean isBlackList;

    /**
     * Stays 0 when the Intent carries no extras.
     */
    private int uid;
    /**
     * Filled by ButterKnife.bind in onCreate. setViewData makes each section and its divider
     * visible only when the matching text is non-empty.
     */
    @Bind(R.id.view1)
    View occupationLine;
    @Bind(R.id.view2)
    View feelingLine;
    @Bind(R.id.view3)
    View familyLine;
    @Bind(R.id.Occupation_layout)
    LinearLayout occupationLayout;
    @Bind(R.id.family_layout)
    LinearLayout familyLayout;
    @Bind(R.id.feeling_layout)
    LinearLayout feelingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bind must follow setContentView so the ids exist in the view tree. initHandler runs
        // before initViews because initViews sends the first messages through mHandler. initData
        // runs before initViews so that the first request already carries uid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_user_detail);
        ButterKnife.bind(this);
        initHandler();
        initData();
        initViews();
    }

    private void initData() {
        // Bundle.getInt returns 0 when the "uid" key is absent.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            uid = bundle.getInt("uid");
        }
    }

    /**
     * Looks up every view and routes their clicks to this activity's onClick. It then hides the
     * content and bottom bar, and queues the first data request and a visit record.
     */
    private void initViews() {
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        ImageView mIvMore = (ImageView) findViewById(R.id.iv_more);
        mIvMore.setOnClickListener(this);

        mScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only pull-down is enabled, so onPullUpToRefresh is never reached.
        mScrollView.setMode(Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // A pull during a running request queues nothing. That request's own result or
                // error ends the refresh indicator.
                if (!isRequesting) {
                    mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        mate_layout = (LinearLayout) findViewById(R.id.mate_layout);

        family_info = (LinearLayout) findViewById(R.id.ll_family_info);
        job_info = (LinearLayout) findViewById(R.id.ll_job_info);
        emotion_experience = (LinearLayout) findViewById(R.id.ll_emotion_experience);

        mBottomLayout = findViewById(R.id.ll_bottom);

        // Both stay hidden until setViewData runs, so only the loading view shows at first.
        mScrollView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);

        mTvSelfIntroduction = (TextView) findViewById(R.id.tv_self_introduction);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvHeight = (TextView) findViewById(R.id.tv_height);
        mIvVip = (ImageView) findViewById(R.id.iv_vip);
        mIvCredit = (ImageView) findViewById(R.id.iv_credit);
        mIvMask = (ImageView) findViewById(R.id.iv_mask);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mIvPhoto.setOnClickListener(this);
        mTvMarryDate = (TextView) findViewById(R.id.tv_marry_date);

        mPhotoScrollView = findViewById(R.id.photo_scrollview);
        mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        mTvDynamicNum = (TextView) findViewById(R.id.tv_dynamic_num);

        mAuthInfoLayout = (LinearLayout) findViewById(R.id.auth_info_layout);

        mTvIdAuth = (TextView) findViewById(R.id.tv_id_auth);
        mIvIdAuth = (ImageView) findViewById(R.id.iv_id_auth);
        mTvJobAuth = (TextView) findViewById(R.id.tv_job_auth);
        mIvJobAuth = (ImageView) findViewById(R.id.iv_job_auth);
        mTvEducationAuth = (TextView) findViewById(R.id.tv_education_auth);
        mIvEducationAuth = (ImageView) findViewById(R.id.iv_education_auth);
        mTvCarAuth = (TextView) findViewById(R.id.tv_car_auth);
        mIvCarAuth = (ImageView) findViewById(R.id.iv_car_auth);
        mTvHouseAuth = (TextView) findViewById(R.id.tv_house_auth);
        mIvHouseAuth = (ImageView) findViewById(R.id.iv_house_auth);

        mIdAuthView = findViewById(R.id.ll_id_auth);
        mJobAuthView = findViewById(R.id.ll_job_auth);
        mEducationAuthView = findViewById(R.id.ll_education_auth);
        mCarAuthView = findViewById(R.id.ll_car_auth);
        mHouseAuthView = findViewById(R.id.ll_house_auth);

        mIdAuthView.setOnClickListener(this);
        mJobAuthView.setOnClickListener(this);
        mEducationAuthView.setOnClickListener(this);
        mCarAuthView.setOnClickListener(this);
        mHouseAuthView.setOnClickListener(this);

        imageTagLayout = (FlowLayout) findViewById(R.id.tv_user_info);
        mMateSelectionLayout = (FlowLayout) findViewById(R.id.tv_mate_selection);
        user_zeou_text = (TextView) findViewById(R.id.user_zeou_text);

        mTvFamilyInfo = (TextView) findViewById(R.id.tv_family_info);
        mTvJobInfo = (TextView) findViewById(R.id.tv_job_info);
        mTvEmotionExperience = (TextView) findViewById(R.id.tv_emotion_experience);
        mDispositionTagLayout = (LinearLayout) findViewById(R.id.disposition_tag_layout);
        mTvDispositionTag = (TextView) findViewById(R.id.tv_disposition_tag);
        mInterestTagLayout = (LinearLayout) findViewById(R.id.interest_tag_layout);
        mOutlineTagLayout = (LinearLayout) findViewById(R.id.outline_tag_layout);
        mTvInterestTag = (TextView) findViewById(R.id.tv_interest_tag);
        mTvOutlineTag = (TextView) findViewById(R.id.tv_outline_tag);

        mMovieTagLayout = (LinearLayout) findViewById(R.id.movie_tag_layout);
        mReadTagLayout = (LinearLayout) findViewById(R.id.reading_tag_layout);
        mCateTagLayout = (LinearLayout) findViewById(R.id.cate_tag_layout);
        mMusicTagLayout = (LinearLayout) findViewById(R.id.music_tag_layout);
        mSportTagLayout = (LinearLayout) findViewById(R.id.sport_tag_layout);

        mTvMovieTag = (TextView) findViewById(R.id.tv_movie_tag);
        mTvReadTag = (TextView) findViewById(R.id.tv_read_tag);
        mTvCateTag = (TextView) findViewById(R.id.tv_cate_tag);
        mTvMusicTag = (TextView) findViewById(R.id.tv_music_tag);
        mTvSportTag = (TextView) findViewById(R.id.tv_sport_tag);

        mCbHeartbeat = (CheckBox) findViewById(R.id.cb_xd);
        mCbHeartbeat.setOnClickListener(this);
        View mMessageView = findViewById(R.id.ll_message);
        mMessageView.setOnClickListener(this);

        // Order must match the badge indices used in onClick and changeAuthArrow.
        mTopArrowViews[0] = findViewById(R.id.iv_id_auth_arrow);
        mTopArrowViews[1] = findViewById(R.id.iv_job_auth_arrow);
        mTopArrowViews[2] = findViewById(R.id.iv_education_auth_arrow);
        mTopArrowViews[3] = findViewById(R.id.iv_car_auth_arrow);
        mTopArrowViews[4] = findViewById(R.id.iv_house_auth_arrow);

        mAuthTextViews[0] = (TextView) findViewById(R.id.textview1);
        mAuthTextViews[1] = (TextView) findViewById(R.id.textview2);
        mAuthTextViews[2] = (TextView) findViewById(R.id.textview3);
        mAuthTextViews[3] = (TextView) findViewById(R.id.textview4);

        mDispositionLayout = findViewById(R.id.disposition_layout);
        mInterestLayout = findViewById(R.id.interest_layout);
        mOutlineLayout = findViewById(R.id.outline_layout);
        mMovieLayout = findViewById(R.id.movie_layout);
        mReadingLayout = findViewById(R.id.reading_layout);
        mCateLayout = findViewById(R.id.cate_layout);
        mMusicLayout = findViewById(R.id.music_layout);
        mSportLayout = findViewById(R.id.sport_layout);

        View mDynamicView = findViewById(R.id.rl_dynaimc);
        mDynamicView.setOnClickListener(this);
        View mPersonalInfoView = findViewById(R.id.user_info_layout);
        mPersonalInfoView.setOnClickListener(this);
        View mMateSelectionView = findViewById(R.id.mate_layout);
        mMateSelectionView.setOnClickListener(this);

        initLoadingView();

        // SETUP_VISIT is queued here before vid is assigned. setViewData queues it again once vid
        // holds the loaded user's id.
        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
        mHandler.sendEmptyMessage(SETUP_VISIT);
    }

    /**
     * String form of the loaded user's id, passed to requestSetupVisit. It is null until
     * setViewData runs.
     */
    private String vid;

    /**
     * Runs on the UI thread, posted by requestData. It fills every section from info, then swaps
     * the loading view for the content and ends any pull refresh.
     */
    private void setViewData(final UserInfo info) {
        userInfo = info;
        //查看一次以后就添加一次
        vid = String.valueOf(info.id);
        mHandler.sendEmptyMessage(SETUP_VISIT);

        mTvSelfIntroduction.setText(info.introduction);
        mTvName.setText(info.nickname);
        // An empty age or height is shown as 0. For example, age "" gives "0岁" and height "170"
        // gives "170cm".
        mTvAge.setText(new StringBuilder()
                .append(TextUtils.isEmpty(info.age) ? "0" : info.age)
                .append("岁").toString());
        mTvLocation.setText(info.workingcity);
        mTvHeight.setText(new StringBuilder()
                .append(TextUtils.isEmpty(info.height) ? "0" : info.height)
                .append("cm").toString());
        // The VIP icon shows only when isplus equals 1.
        mIvVip.setVisibility(info.isplus == 1 ? View.VISIBLE : View.GONE);
        mTvMarryDate.setText(info.expect_time);
        // ta_dynamic_num is formatted with count_moments and then parsed as HTML, so markup inside
        // that string resource is rendered.
        mTvDynamicNum.setText(Html.fromHtml(getString(R.string.ta_dynamic_num,
                info.count_moments)));

        setCredit(info.credit);
        setImagePhoto(info);
        setPhotoLayout(info);
        setAuthInfo(info);
        setUserInfoData(info);
        setMateSelection(info);


        // Each of the three sections is only ever switched to VISIBLE here. Nothing in this method
        // sets them back to GONE.
        if (!TextUtils.isEmpty(info.familystu)){
            familyLayout.setVisibility(View.VISIBLE);
            familyLine.setVisibility(View.VISIBLE);
            mTvFamilyInfo.setText(info.familystu);
        }

        if (!TextUtils.isEmpty(info.professionstu)){
            occupationLayout.setVisibility(View.VISIBLE);
            occupationLine.setVisibility(View.VISIBLE);
            mTvJobInfo.setText(info.professionstu);
        }

        if (!TextUtils.isEmpty(info.emotionstu)){
            feelingLayout.setVisibility(View.VISIBLE);
            feelingLine.setVisibility(View.VISIBLE);
            mTvEmotionExperience.setText(info.emotionstu);
        }

        // The tag rows wrap by the pixel width of mDispositionTagLayout, which is only known after
        // layout. Filling them waits for the next global layout pass, and the listener removes
        // itself at the end so it runs once per setViewData call.
        mTvEmotionExperience.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // One width, from the disposition layout, is used for all eight tag
                        // groups.
                        int width = mDispositionTagLayout.getWidth();

                        System.out.println("性格标签展示===="+info.characterlabels);
                        setViewData(mDispositionTagLayout,
                                info.characterlabels, width,
                                mTvDispositionTag,
                                getResources().getColor(R.color.tag_text_color1),
                                mDispositionLayout);

                        setViewData(mInterestTagLayout, info.hobbylabels, width,
                                mTvInterestTag,
                                getResources().getColor(R.color.tag_text_color2),
                                mInterestLayout);

                        setViewData(mOutlineTagLayout, info.apearancelabels,
                                width,
                                mTvOutlineTag,
                                getResources().getColor(R.color.tag_text_color3),
                                mOutlineLayout);

                        setViewData(mMovieTagLayout, info.hobmovie, width,
                                mTvMovieTag,
                                getResources().getColor(R.color.black_text_color2),
                                mMovieLayout);

                        setViewData(mReadTagLayout, info.hobreading, width,
                                mTvReadTag,
                                getResources().getColor(R.color.black_text_color2),
                                mReadingLayout);

                        setViewData(mCateTagLayout, info.hobfood, width,
                                mTvCateTag,
                                getResources().getColor(R.color.black_text_color2),
                                mCateLayout);

                        setViewData(mMusicTagLayout, info.hobmusic, width,
                                mTvMusicTag,
                                getResources().getColor(R.color.black_text_color2),
                                mMusicLayout);

                        setViewData(mSportTagLayout, info.hobsports, width,
                                mTvSportTag,
                                getResources().getColor(R.color.black_text_color2),
                                mSportLayout);

                        mTvEmotionExperience.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
        // Checked only when is_follow is exactly "1". A null or any other string leaves it
        // unchecked, because equals is called on the literal.
        mCbHeartbeat.setChecked("1".equals(info.is_follow));

        mLoadingView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mScrollView.onRefreshComplete();
    }

    /**
     * Lays out the comma-separated tags in hobby as rows of inflated layout_tag2 children of
     * mLayout, wrapping by measured text width. n tracks the pixels already taken on the current
     * row. An empty hobby hides mContentView and removes the label's top offset. If mLeftTextView
     * is an ImageView, its layout params must be RelativeLayout.LayoutParams for the cast to work.
     */
    private void setViewData(LinearLayout mLayout, String hobby, int width,
                             View mLeftTextView, int textColor, View mContentView) {
        // Clearing first means a second call rebuilds the rows instead of appending to the old
        // ones.
        mLayout.removeAllViews();
        if (TextUtils.isEmpty(hobby)) {
            if (mLeftTextView instanceof ImageView) {
                RelativeLayout.LayoutParams mImageParams = (RelativeLayout.LayoutParams) mLeftTextView
                        .getLayoutParams();
                mImageParams.topMargin = 0;
                mLeftTextView.setLayoutParams(mImageParams);
            } else {
                mLeftTextView.setPadding(0, 0, 0, 0);
            }
            mContentView.setVisibility(View.GONE);
        } else {
            mContentView.setVisibility(View.VISIBLE);
            if (mLeftTextView instanceof ImageView) {
                RelativeLayout.LayoutParams mImageParams = (RelativeLayout.LayoutParams) mLeftTextView
                        .getLayoutParams();
                mImageParams.topMargin = CommonUtils.dip2px(this, 9);
                mLeftTextView.setLayoutParams(mImageParams);
            } else {
                mLeftTextView.setPadding(0, CommonUtils.dip2px(this, 5), 0, 0);
            }
            // String.split drops trailing empty strings. Empty entries in the middle, as in
            // "a,,b", are skipped by the isEmpty check below.
            String[] arr = hobby.split(",");
            int n = CommonUtils.dip2px(this, 10);
            for (int i = 0; i < arr.length; i++) {
                LinearLayout mTagLayout = null;
                // The first tag creates the first row. Later tags go to whichever row is currently
                // last.
                if (mLayout.getChildCount() == 0) {
                    mTagLayout = (LinearLayout) LayoutInflater.from(this)
                            .inflate(R.layout.layout_tag2, null);
                    LayoutParams mTagParams = new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    mLayout.addView(mTagLayout, mTagParams);
                } else {
                    mTagLayout = (LinearLayout) mLayout.getChildAt(mLayout
                            .getChildCount() - 1);
                }
                if (!TextUtils.isEmpty(arr[i])) {
                    LayoutParams mParams = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

                    // A row's first tag adds 24dp with no left margin; later tags add a 14dp gap
                    // plus 24dp. Example: if 10dp, 14dp and 24dp come back as 20, 28 and 48 px and
                    // width is 600, a first tag measuring 100 px gives n = 20+48+100 = 168. A
                    // second 100 px tag tests 600-(168+28+48)-100 = 256 ≥ 0, so it fits and n
                    // becomes 344.
                    if (0 == mTagLayout.getChildCount()) {
                        mParams.leftMargin = 0;
                        int _24dip = CommonUtils.dip2px(this, 24);
                        n = n + _24dip;
                    } else {
                        int _14dip = CommonUtils.dip2px(this, 14);
                        mParams.leftMargin = _14dip;
                        int _24dip = CommonUtils.dip2px(this, 24);
                        n = n + _14dip + _24dip;
                    }

                    TextView mTextView = (TextView) LayoutInflater.from(this)
                            .inflate(R.layout.item_tag, null);
                    mTextView.setTextColor(textColor);
                    // Measures with the inflated view's paint before setText, so the tag's text
                    // size and font from item_tag are what count.
                    float num = mTextView.getPaint().measureText(arr[i]);
                    // Adding to n only when the tag fits keeps n equal to the space really used on
                    // the row. An empty row takes the tag even when it is wider than the row.
                    if (width - n - num >= 0 || 0 == mTagLayout.getChildCount()) {
                        n = (int) (n + num);
                        mTagLayout.addView(mTextView, mParams);
                        mTextView.setText(arr[i]);
                    } else {
                        // 当前行放不下，换新行后重试这个标签
                        LinearLayout mTagLayout2 = (LinearLayout) LayoutInflater
                                .from(this).inflate(R.layout.layout_tag2, null);
                        LayoutParams mTagParams = new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);

                        // Rows after the first get a 14dp top gap.
                        mTagParams.topMargin = CommonUtils.dip2px(this, 14);
                        mLayout.addView(mTagLayout2, mTagParams);

                        // The new row starts its count at 20dp, not the 10dp used for the first
                        // row. The retried tag then adds its 24dp as that row's first child.
                        n = CommonUtils.dip2px(this, 20);
                        // The retry always succeeds, because the new empty row is now the last
                        // child and an empty row accepts any tag. So the loop cannot repeat the
                        // same index forever.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * 个人认证信息
     *
     * @param info
     */
    private void setAuthInfo(final UserInfo info) {
        // Each badge's text, icon and container are enabled only for a passed status. The disabled
        // look marks a missing verification, and onClick checks the status again before opening
        // details.
        mTvIdAuth.setEnabled(AUTH_PASS == info.id_status);
        mIvIdAuth.setEnabled(AUTH_PASS == info.id_status);
        mIdAuthView.setEnabled(AUTH_PASS == info.id_status);

        mTvJobAuth.setEnabled(AUTH_PASS == info.pro_status);
        mIvJobAuth.setEnabled(AUTH_PASS == info.pro_status);
        mJobAuthView.setEnabled(AUTH_PASS == info.pro_status);

        mTvEducationAuth.setEnabled(AUTH_PASS == info.edu_status);
        mIvEducationAuth.setEnabled(AUTH_PASS == info.edu_status);
        mEducationAuthView.setEnabled(AUTH_PASS == info.edu_status);

        mTvCarAuth.setEnabled(AUTH_PASS == info.car_status);
        mIvCarAuth.setEnabled(AUTH_PASS == info.car_status);
        mCarAuthView.setEnabled(AUTH_PASS == info.car_status);

        mTvHouseAuth.setEnabled(AUTH_PASS == info.house_status);
        mIvHouseAuth.setEnabled(AUTH_PASS == info.house_status);
        mHouseAuthView.setEnabled(AUTH_PASS == info.house_status);
    }

    /**
     * 个人资料
     *
     * @param info
     */
    private void setUserInfoData(final UserInfo info) {
        // Builds chips only from non-empty fields, in the fixed order city, age, height, salary,
        // expected time. For example, age "28" with an empty height yields "28岁" and no height
        // chip.
        System.out.println("个人信息展示===="+info);
        List<String> list = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.workingcity)) {
            list.add(info.workingcity);
        }
        if (!TextUtils.isEmpty(info.age)) {
            list.add(info.age + "岁");
        }

        if (!TextUtils.isEmpty(info.height)) {
            list.add(info.height + "cm");
        }

        if (!TextUtils.isEmpty(info.salary)) {
            list.add(info.salary);
        }

        if (!TextUtils.isEmpty(info.expect_time)) {
            list.add(info.expect_time);
        }

        System.out.println("显示个人信息标签===" + sb.toString());
        imageTagLayout.setBackgroundResource(R.color.custonm_yag_color);
        imageTagLayout.setFlowLayout(list, new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {

            }
        });
    }

    private void setMateSelection(final UserInfo info) {
        List<String> list = new ArrayList<String>();
        // Values equal to "不限" are left out. For example, ma_height "不限" adds no chip, while
        // ma_age "25" adds "25岁".
        if (!TextUtils.isEmpty(info.ma_age) && !info.ma_age.equals("不限")) {
            list.add(info.ma_age + "岁");
        }

        if (!TextUtils.isEmpty(info.ma_height) && !info.ma_height.equals("不限")) {
            list.add(info.ma_height + "cm");
        }

        if (!TextUtils.isEmpty(info.ma_salary) && !info.ma_salary.equals("不限")) {
            list.add(info.ma_salary);
        }

        if (!TextUtils.isEmpty(info.ma_workingcity) && !info.ma_workingcity.equals("不限")) {
            list.add(info.ma_workingcity);
        }

        if (!TextUtils.isEmpty(info.ma_marriages) && !info.ma_marriages.equals("不限")) {
            list.add(info.ma_marriages);
        }

        // The fallback sentence is chosen only when all five fields tested here are empty. A field
        // set to "不限" counts as present, so a profile whose fields are all "不限" reaches the else
        // branch with an empty chip list.
        if (TextUtils.isEmpty(info.ma_age) && TextUtils.isEmpty(info.ma_height) && TextUtils.isEmpty(info.ma_salary)
                && TextUtils.isEmpty(info.ma_workingcity) && TextUtils.isEmpty(info.ma_hometown)) {
            // 没有择偶要求时，按自己的城市和年龄前后三岁给出默认描述
            user_zeou_text.setVisibility(View.VISIBLE);
            // A non-empty age must parse as an integer, or parseInt throws NumberFormatException.
            // Example: age "28" in a given city produces the range 25岁到31岁.
            int userage = TextUtils.isEmpty(info.age) ? 0 : Integer.parseInt(info.age);
            String city = info.workingcity;
            int ageSmall = userage - 3;
            int ageLarge = userage + 3;
            user_zeou_text.setText("希望你在" + city + "，" + ageSmall + "岁到"
                    + ageLarge + "岁之间，但这不是硬性要求。爱情更需要眼缘，快来了解我吧。");

        } else {
            mMateSelectionLayout.setVisibility(View.VISIBLE);
            mMateSelectionLayout.setBackgroundResource(R.color.custonm_yag_color);
            mMateSelectionLayout.setFlowLayout(list, new FlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(String s) {
                }
            });
        }

    }

    /**
     * Sizes the avatar as a square with sides equal to the screen width, scaled with FIT_XY. The
     * mask gets the same square only when an avatar URL exists.
     */
    private void setImagePhoto(final UserInfo info) {
        // 设置大头照大小
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                width, width);
        mIvPhoto.setLayoutParams(mParams);
        mIvPhoto.setScaleType(ScaleType.FIT_XY);
        // 显示图像
        if (!TextUtils.isEmpty(info.avatar)) {
            // 设置头像蒙版
            mIvMask.setLayoutParams(mParams);
            mIvMask.setBackgroundResource(R.drawable.user_detail_photo_mask);
            // Loads into mTarget, which crops and scales the bitmap before setting it. Holding the
            // Target in a field keeps it referenced for the whole load, since Picasso keeps
            // targets only weakly.
            Picasso.with(this).load(info.avatar).into(mTarget);
        }
    }

    /**
     * Shows at most ten life photos as 100dp center-cropped thumbnails. imgUrl fills as the loop
     * runs, and the thumbnail click handlers read it later, so by then it holds every shown URL.
     * Each handler passes its own captured index to the pager.
     */
    private void setPhotoLayout(final UserInfo info) {
        mPhotoLayout.removeAllViews();
        final List<String> imgUrl = new ArrayList<String>();
        List<LifePhoto> list = info.life_pic;
        if (null != list && !list.isEmpty()) {
            final int width = CommonUtils.dip2px(this, 100);
            for (int i = 0; i < list.size(); i++) {
                final int index = i;
                LifePhoto lp = list.get(i);
                View mView = LayoutInflater.from(this).inflate(
                        R.layout.layout_photo_imageview, null);
                ImageView mImageView = (ImageView) mView
                        .findViewById(R.id.imageview);
                Picasso.with(this).load(lp.src).resize(width, width)
                        .centerCrop().into(mImageView);
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LookUserDetailActivity.this,
                                PhotoViewByViewPagerActivity.class);
                        intent.putExtra("index", index);
                        // imgUrl is an ArrayList, which is Serializable, so it can travel as an
                        // Intent extra.
                        intent.putExtra("imgs", (Serializable) imgUrl);
                        startActivity(intent);
                    }
                });

                // The "look all" overlay goes only on the last thumbnail shown (at most ten).
                if (i == Math.min(list.size(), 10) - 1) {
                    // 设置蒙版
                    View mMaskView = mView.findViewById(R.id.iv_mask);
                    // With 15 photos the overlay goes on index 9, the tenth thumbnail; with 3
                    // photos it goes on index 2.
                    View mLookAllView = mView.findViewById(R.id.tv_look_all);
                    ImageView imageView = (ImageView) mView.findViewById(R.id.all_imagle);
                    mMaskView.setVisibility(View.VISIBLE);
                    mLookAllView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    mLookAllView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LookUserDetailActivity.this,
                                    LookAllPhotoActivity.class);
                            intent.putExtra("name", info.nickname);
                            // The "look all" screen receives the full life_pic list, including
                            // photos beyond the ten shown here.
                            intent.putExtra("list", (Serializable) info.life_pic);
                            startActivity(intent);
                        }
                    });
                }

                mPhotoLayout.addView(mView);
                // Each of the (at most ten) thumbnails has its URL in the pager's list.
                imgUrl.add(list.get(i).src);

                // The break comes after imgUrl.add, so the tenth thumbnail's URL is still recorded
                // before the loop stops.
                if (i == 9) {
                    break;
                }
            }
            mPhotoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The strip is visible only when there is at least one life photo.
            mPhotoScrollView.setVisibility(View.VISIBLE);
        } else {
            mPhotoScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Credit levels 1 to 4 each map to a badge drawable. Any other value, such as 0, hides the
     * badge.
     */
    private void setCredit(int credit) {
        mIvCredit.setVisibility(View.VISIBLE);
        switch (credit) {
            case 1:
                mIvCredit.setBackgroundResource(R.drawable.low);
                break;

            case 2:
                mIvCredit.setBackgroundResource(R.drawable.in);
                break;

            case 3:
                mIvCredit.setBackgroundResource(R.drawable.high);
                break;

            case 4:
                mIvCredit.setBackgroundResource(R.drawable.veryhigh);
                break;

            default:
                mIvCredit.setVisibility(View.GONE);
                break;
        }
    }

    private void initLoadingView() {
        mLoadingView = findViewById(R.id.loadinglayout);
        mTvLoading = (TextView) findViewById(R.id.loading_textview);
        mProgressView = findViewById(R.id.loading_progressbar);
        // Reacts only to ACTION_DOWN, so one tap queues at most one request. It restores the tip
        // text and spinner that handleError replaced. Returning true consumes every touch, so
        // views under the loading layer get none while it shows.
        mLoadingView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isRequesting && MotionEvent.ACTION_DOWN == event.getAction()) {
                    mTvLoading.setText(R.string.loading_tip);
                    mProgressView.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                }
                return true;
            }
        });
    }

    /**
     * Crops the avatar to a square from the shorter side, centred horizontally and taken from the
     * top. It scales up when that side is shorter than the screen width. Example: an 800x600
     * bitmap on a 1080 px screen gives newWidth 600, scale 1.8 and x = 100. The 600x600 crop
     * becomes 1080x1080. If the bitmap is too large for memory, the source bitmap is recycled and
     * the photo is left unset.
     */
    private Target mTarget = new Target() {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
            if (null != bitmap) {
                try {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(
                            outMetrics);
                    int width = outMetrics.widthPixels;
                    int bWidth = bitmap.getWidth();
                    int bHeight = bitmap.getHeight();
                    int newWidth = bWidth > bHeight ? bHeight : bWidth;
                    if (newWidth < width) {
                        float scale = (float) width / (float) newWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        int x = 0;
                        if (bWidth > bHeight) {
                            x = (bWidth - bHeight) / 2;
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, 0,
                                newWidth, newWidth, matrix, true);
                        mIvPhoto.setImageBitmap(newBitmap);
                    } else {
                        int x = 0;
                        if (bWidth > bHeight) {
                            x = (bWidth - bHeight) / 2;
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, 0,
                                newWidth, newWidth);
                        mIvPhoto.setImageBitmap(newBitmap);
                    }
                } catch (java.lang.OutOfMemoryError e) {
                    if (null != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private void showToast(int rId) {
        Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * While the loading view is still up, meaning nothing has loaded yet, it shows the failure
     * text and hides the spinner so a tap can retry. Otherwise the failure came from a pull
     * refresh, and only the refresh indicator is stopped.
     */
    private void handleError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (View.VISIBLE == mLoadingView.getVisibility()) {
                    mProgressView.setVisibility(View.GONE);
                    mTvLoading.setText(R.string.data_request_fail_on_screen);
                } else {
                    mScrollView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Makes a blocking call for uid's profile, with isRequesting set around it. A success flag
     * posts setViewData to the UI thread, while a failure flag or any exception goes to
     * handleError.
     */
    private void requestData() {
        isRequesting = true;
        try {
            final Response<UserInfo> response = DataService.getInstance()
                    .getUserInfo(uid);
            if (response.success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewData(response.data);
                    }
                });
            } else {
                handleError();
            }
        } catch (Exception e) {
            handleError();
        }
        isRequesting = false;
    }

    /**
     * Builds the bottom sheet once and caches it in mReportDialog. The blacklist label is reset on
     * every call from isBlackList. The isFinishing check keeps the dialog from being shown on an
     * activity that is closing.
     */
    private void showReportDialog() {
        if (null == mReportDialog) {
            mReportDialog = new Dialog(this, R.style.dialog_style_default);
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_user_bottom, null);
            mTvBlacklist = (TextView) dialogView.findViewById(R.id.tv_blacklist);
            mTvBlacklist.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog opened here is dismissed by handleTip once
                    // requestBlacklist finishes.
                    CommonUtils.showProgressDialog(LookUserDetailActivity.this);
                    mHandler.sendEmptyMessage(EVENT_REQUEST_BLACKLIST);
                    mReportDialog.dismiss();
                }
            });
            View mReportView = dialogView.findViewById(R.id.tv_report);
            mReportView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LookUserDetailActivity.this,
                            ReportUserActivity.class);
                    Bundle bundle = new Bundle();
                    // uid is known from the start, before the profile has loaded.
                    bundle.putLong("id", uid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    mReportDialog.dismiss();
                }
            });
            View mCancelView = dialogView.findViewById(R.id.tv_cancel);
            mCancelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReportDialog.dismiss();
                }
            });

            // Places the sheet at the bottom of the screen, full width, with no decor padding.
            Window window = mReportDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            mReportDialog.setContentView(dialogView);
        }
        if (isBlackList) {
            mTvBlacklist.setText(R.string.cancel_blacklist);
        } else {
            mTvBlacklist.setText(R.string.blacklist2);
        }
        if (!this.isFinishing()) {
            if (!mReportDialog.isShowing()) {
                mReportDialog.show();
            }
        }
    }

    /**
     * Closes the progress dialog and shows the result toast, both on the UI thread.
     */
    private void handleTip(final int rId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.dismissProgressDialog(LookUserDetailActivity.this);
                Toast.makeText(LookUserDetailActivity.this, rId,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Calls remove when already blacklisted and add otherwise. Tips are chosen before isBlackList
     * flips, so they describe the action just tried. Example: starting false, a success shows
     * blacklist_success_tip and sets true, so the next dialog reads cancel_blacklist.
     */
    private void requestBlacklist() {
        try {
            Response response = null;
            if (isBlackList) {
                response = DataService.getInstance().cancelBlacklistUser(uid);
            } else {
                response = DataService.getInstance().blacklistUser(uid);
            }
            if (response.success) {
                if (isBlackList) {
                    handleTip(R.string.cancel_blacklist_success_tip);
                } else {
                    handleTip(R.string.blacklist_success_tip);
                }
                isBlackList = !isBlackList;
            } else {
                if (isBlackList) {
                    handleTip(R.string.cancel_blacklist_fail_tip);
                } else {
                    handleTip(R.string.blacklist_fail_tip);
                }
            }
        } catch (Exception e) {
            if (isBlackList) {
                handleTip(R.string.cancel_blacklist_fail_tip);
            } else {
                handleTip(R.string.blacklist_fail_tip);
            }
        }
    }

    /**
     * Only the ID-card view makes row 0 visible, disabled and black. The other detail setters hide
     * it, so switching between badges relies on this method to show it again. userInfo.idinfo must
     * be non-null here.
     */
    private void setIdCardAuthLayout() {
        mAuthTextViews[0].setVisibility(View.VISIBLE);
        mAuthTextViews[0].setEnabled(false);
        mAuthTextViews[0].setTextColor(getResources().getColor(
                R.color.black_text_color));
        IdAuthInfo info = userInfo.idinfo;
        mAuthTextViews[0].setText(info.cardname);
        mAuthTextViews[1].setText(info.cardnum);
        mAuthTextViews[2].setText(info.way);
        mAuthTextViews[3].setText(getString(R.string.auth_pass_date,
                info.pass_time));
    }

    /**
     * Expects userInfo.profession_info to be non-null. Rows 1 to 3 get job, method and pass date.
     */
    private void setJobAuthLayout() {
        JobAuthInfo info = userInfo.profession_info;
        mAuthTextViews[0].setVisibility(View.GONE);
        mAuthTextViews[1].setText(info.job);
        mAuthTextViews[2].setText(info.way);
        mAuthTextViews[3].setText(getString(R.string.auth_pass_date,
                info.pass_time));
    }

    /**
     * Uses school and degree in rows 1 and 2, then the pass date.
     */
    private void setEducationAuthLayout() {
        EducationAuthInfo info = userInfo.edu_degree_info;
        mAuthTextViews[0].setVisibility(View.GONE);
        mAuthTextViews[1].setText(info.school);
        mAuthTextViews[2].setText(info.degree);
        mAuthTextViews[3].setText(getString(R.string.auth_pass_date,
                info.pass_time));
    }

    /**
     * Expects userInfo.carinfo to be non-null. The car brand goes in row 1.
     */
    private void setCarAuthLayout() {
        CarAuthInfo info = userInfo.carinfo;
        mAuthTextViews[0].setVisibility(View.GONE);
        mAuthTextViews[1].setText(info.brand);
        mAuthTextViews[2].setText(info.way);
        mAuthTextViews[3].setText(getString(R.string.auth_pass_date,
                info.pass_time));
    }

    /**
     * Expects userInfo.houseinfo to be non-null. The house location goes in row 1.
     */
    private void setHouseAuthLayout() {
        HouseAuthInfo info = userInfo.houseinfo;
        mAuthTextViews[0].setVisibility(View.GONE);
        mAuthTextViews[1].setText(info.location);
        mAuthTextViews[2].setText(info.way);
        mAuthTextViews[3].setText(getString(R.string.auth_pass_date,
                info.pass_time));
    }

    /**
     * flag true forces the panel open; flag false toggles it. Only the arrow at selectAuthIndex
     * shows, and only while the panel is open. Example: with the panel open on index 1, a second
     * job tap hides the panel and all arrows, and a third tap on it opens the panel again.
     */
    private void changeAuthArrow(boolean flag) {
        boolean visible = mAuthInfoLayout.getVisibility() == View.GONE;
        if (flag) {
            visible = flag;
        }
        mAuthInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mTopArrowViews.length; i++) {
            if (i == selectAuthIndex && visible) {
                mTopArrowViews[i].setVisibility(View.VISIBLE);
            } else {
                mTopArrowViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Puts the checkbox back to its state before the click: a failed "set" unchecks it, and a
     * failed "cancel" checks it again.
     */
    private void handleHeartbeatFail(final String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("set".equals(type)) {
                    showToast(R.string.set_heartbeat_fail_tip);
                    mCbHeartbeat.setChecked(false);
                } else {
                    showToast(R.string.cancel_heartbeat_fail_tip);
                    mCbHeartbeat.setChecked(true);
                }
            }
        });
    }

    /**
     * Sends the follow change for userInfo.id. On success the checkbox keeps the state the user
     * chose. The checkbox is re-enabled on every path, including failures and exceptions.
     */
    private void requestHeartbeat(final String type) {
        try {
            Response response = DataService.getInstance().setHeartbeat(
                    userInfo.id, type);
            if (!response.success) {
                handleHeartbeatFail(type);
            }
        } catch (Exception e) {
            handleHeartbeatFail(type);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCbHeartbeat.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. This switch then handles this screen's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_more:
                showReportDialog();
                break;

            case R.id.rl_dynaimc:
                // The moments screen gets the id and sex as strings, plus the nickname.
                Intent intent1 = new Intent(this, SomeOneNewsActivity.class);
                intent1.putExtra("id",
                        String.valueOf(userInfo.id));
                intent1.putExtra("name", userInfo.nickname);
                intent1.putExtra("sex",
                        String.valueOf(userInfo.sex));
                startActivity(intent1);
                break;

            // Tapping the open badge again toggles the panel. A badge that is not AUTH_PASS still
            // takes the index but leaves the panel and arrows unchanged, so a later tap on it
            // counts as a repeat and toggles the panel.
            case R.id.ll_id_auth:
                if (selectAuthIndex == 0) {
                    changeAuthArrow(false);
                } else {
                    selectAuthIndex = 0;
                    if (AUTH_PASS == userInfo.id_status) {
                        setIdCardAuthLayout();
                        changeAuthArrow(true);
                    }
                }
                break;

            case R.id.ll_job_auth:
                if (selectAuthIndex == 1) {
                    changeAuthArrow(false);
                } else {
                    selectAuthIndex = 1;
                    if (AUTH_PASS == userInfo.pro_status) {
                        setJobAuthLayout();
                        changeAuthArrow(true);
                    }
                }
                break;

            case R.id.ll_education_auth:
                if (selectAuthIndex == 2) {
                    changeAuthArrow(false);
                } else {
                    selectAuthIndex = 2;
                    if (AUTH_PASS == userInfo.edu_status) {
                        setEducationAuthLayout();
                        changeAuthArrow(true);
                    }
                }
                break;

            case R.id.ll_car_auth:
                if (selectAuthIndex == 3) {
                    changeAuthArrow(false);
                } else {
                    selectAuthIndex = 3;
                    if (AUTH_PASS == userInfo.car_status) {
                        setCarAuthLayout();
                        changeAuthArrow(true);
                    }
                }
                break;

            case R.id.ll_house_auth:
                if (selectAuthIndex == 4) {
                    changeAuthArrow(false);
                } else {
                    selectAuthIndex = 4;
                    if (AUTH_PASS == userInfo.house_status) {
                        setHouseAuthLayout();
                        changeAuthArrow(true);
                    }
                }
                break;

            case R.id.user_info_layout:
                startDetailActivity(LookPersonalInfoActivity.class);
                break;

            case R.id.mate_layout:
                startDetailActivity(LookMateSelectionActivity.class);
                break;

            case R.id.ll_message:
                startMessage();
                break;

            // The checkbox has already toggled when the click arrives, so its new state picks
            // "set" or "cancel". It stays disabled until requestHeartbeat finishes, which blocks
            // overlapping requests.
            case R.id.cb_xd:
                String type = "cancel";
                if (mCbHeartbeat.isChecked()) {
                    type = "set";
                }
                mCbHeartbeat.setEnabled(false);
                Message msg = mHandler.obtainMessage();
                msg.what = EVENT_REQUEST_HEARTBEAT;
                msg.obj = type;
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Passes the whole loaded profile under "user" to the detail screen.
     */
    private void startDetailActivity(Class<?> claxx) {
        Intent intent = new Intent(this, claxx);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The dialog is built on the first call with that call's value. Later calls show the same
     * dialog again.
     */
    private void showPermissionDialog(String value) {
        if (null == mPermissionDialog) {
            mPermissionDialog = MarryUtils.createPermissionDialog(this, value);
        }
        if (!this.isFinishing()) {
            if (!mPermissionDialog.isShowing()) {
                mPermissionDialog.show();
            }
        }
    }

    /**
     * Tries to refresh the cached permission map, keeping the old one when the call fails or
     * returns nothing. A non-empty value under either key opens a dialog instead of chat, with the
     * first key checked first. Otherwise chat starts with a Contact whose hxid is the user id as a
     * string.
     */
    private void startMessage() {
        try {
            Response<Map<String, String>> response = DataService.getInstance()
                    .getAllPermission();
            if (response.success && !response.data.isEmpty()) {
                AccountUtils.setPermissionMap(response.data);
            }
        } catch (Exception e) {
        }

        String value1 = AccountUtils.getPermissionValue("F00007");
        String value2 = AccountUtils.getPermissionValue("F00008");
        if (!TextUtils.isEmpty(value1)) {
            showPermissionDialog(value1);
        } else if (!TextUtils.isEmpty(value2)) {
            showPermissionDialog(value2);
        } else {
            Contact contact = new Contact();
            contact.userid = userInfo.id;
            contact.hxid = String.valueOf(userInfo.id);
            contact.nickname = userInfo.nickname;
            contact.avatar = userInfo.avatar;
            Intent intent = new Intent(this, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact", contact);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Dispatches queued what-codes. EVENT_REQUEST_HEARTBEAT expects msg.obj to be the "set" or
     * "cancel" string put there by onClick.
     */
    @Override
    public void handleMyMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_DATA:
                requestData();
                break;

            case EVENT_REQUEST_BLACKLIST:
                requestBlacklist();
                break;

            case EVENT_REQUEST_HEARTBEAT:
                String type = msg.obj.toString();
                requestHeartbeat(type);
                break;

            case SETUP_VISIT:
                //浏览查看的动作
                requestSetupVisit(vid);
                break;

        }
    }

    //浏览查看的动作
    private void requestSetupVisit(String vid) {
        // Reports a visit to the profile vid. The server's msg is logged whether the call succeeds
        // or fails, and exceptions are only printed.
        try {
            Log.e("进入请求后查看Id", vid);
            Response response = DataService.getInstance().getSetupVisit(vid);
            if (response.success) {
                Log.e(TAG, response.msg);
            } else {
                Log.e(TAG, response.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
