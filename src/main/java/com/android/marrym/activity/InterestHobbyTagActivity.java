/*
 * Shows the user's five hobby categories (movies, books, food, music, sport) as wrapped rows of
 * tag chips and lets each category be edited in SelectTagActivity. The first layout pass gives the
 * movie container a width, and that width minus 28dp becomes the row width for all five
 * containers. setViewData then splits each comma-separated hobby string into as many rows as it
 * needs. Clicking a category header opens the picker with the current string and a request code.
 * On RESULT_OK the returned value is written into the UserInfo object from AccountUtils, and only
 * that category is laid out again.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;

public class InterestHobbyTagActivity extends BaseActivity {      
    /**
     * Request codes tie each result in onActivityResult back to the category that was opened, so
     * they must stay distinct.
     */
    private static final int REQUEST_CODE_MOVIE = 1;    
    private static final int REQUEST_CODE_BOOKS = 2;
    private static final int REQUEST_CODE_CATE = 3;
    private static final int REQUEST_CODE_MUSIC = 4;
    private static final int REQUEST_CODE_SPORT = 5;
    /**
     * Containers that hold the tag rows for each category; in the shown code they are filled only
     * by setViewData.
     */
    private LinearLayout mMovieTagLayout;
    private LinearLayout mBooksTagLayout;
    private LinearLayout mCateTagLayout;
    private LinearLayout mMusicTagLayout;
    private LinearLayout mSportTagLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_hobby_tag);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.hobbies_and_interests);
        // The clickable category headers are only needed for their listeners, so they stay local;
        // their clicks arrive in onClick through this.
        View mSetMovieTagLayout = findViewById(R.id.set_movie_tag_layout);
        mSetMovieTagLayout.setOnClickListener(this);
        View mSetBooksTagLayout = findViewById(R.id.set_books_tag_layout);
        mSetBooksTagLayout.setOnClickListener(this);
        View mSetCateTagLayout = findViewById(R.id.set_cate_tag_layout);
        mSetCateTagLayout.setOnClickListener(this);
        View mSetMusicTagLayout = findViewById(R.id.set_music_tag_layout);
        mSetMusicTagLayout.setOnClickListener(this);
        View mSetSportTagLayout = findViewById(R.id.set_sport_tag_layout);
        mSetSportTagLayout.setOnClickListener(this);
        mMovieTagLayout = (LinearLayout) findViewById(R.id.movie_tag_layout);
        mBooksTagLayout = (LinearLayout) findViewById(R.id.books_tag_layout);
        mCateTagLayout = (LinearLayout) findViewById(R.id.cate_tag_layout);
        mMusicTagLayout = (LinearLayout) findViewById(R.id.music_tag_layout);
        mSportTagLayout = (LinearLayout) findViewById(R.id.sport_tag_layout);
        //布局完成之后的监听，此时才能拿到宽度
        mMovieTagLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width is 0 before layout, which is why it is read here. Every category uses the
                // movie container's width less 28dp, so all five containers are treated as equally
                // wide.
                int width = mMovieTagLayout.getWidth() - CommonUtils.dip2px(InterestHobbyTagActivity.this,28f);
                UserInfo userInfo = AccountUtils.getUserInfo();
                setViewData(mMovieTagLayout, userInfo.hobmovie, width);
                setViewData(mBooksTagLayout, userInfo.hobreading, width);
                setViewData(mCateTagLayout, userInfo.hobfood, width);
                setViewData(mMusicTagLayout, userInfo.hobmusic, width);
                setViewData(mSportTagLayout, userInfo.hobsports, width);
                // Removing the listener makes the fill run once. Without it, every later layout
                // pass would rebuild all five containers, including the passes caused by adding
                // the tags themselves.
                mMovieTagLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    //根据标签数据和标签数据需要展示的widget去动态设置数据
    private void setViewData(LinearLayout mLayout , String hobby, int width){
        // Clearing first lets this run again after an edit without duplicating rows; a null or
        // empty string leaves the container empty.
        mLayout.removeAllViews();
        if(TextUtils.isEmpty(hobby)){
            return;
        }
        // Empty pieces, such as those from a leading or doubled comma, are skipped below and
        // produce no chip.
        String[] arr = hobby.split(",");
        //当前行已占用的宽度
        int n = 0;
        LinearLayout mTagLayout;
        LinearLayout.LayoutParams mTagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row, the first included, gets a 10dp gap above it.
        mTagParams.topMargin = CommonUtils.dip2px(this,10f);
        
        for(int i=0; i<arr.length; i++){
            // A tag always goes into the last row, which may have been opened by the overflow
            // branch below.
            if(mLayout.getChildCount() == 0){//还没有行布局  新建一个
                mTagLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_tag2, null);
                mLayout.addView(mTagLayout,mTagParams);
            }else{                          //用最后一个行布局去使用
                mTagLayout = (LinearLayout)mLayout.getChildAt(mLayout.getChildCount()-1);
            }
            if(!TextUtils.isEmpty(arr[i])){
                LinearLayout.LayoutParams mParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                //确定文本框的间距
                if(mTagLayout.getChildCount() == 0){
                    mParams.leftMargin = 0;
                }else{
                    int _10dip = CommonUtils.dip2px(this,10f);//文本框左边距
                    mParams.leftMargin = _10dip;  
                    int _20dip = CommonUtils.dip2px(this,20f);//文本view左右内间距 *2
                    n = n + _10dip + _20dip;
                }
                //每次添加一个textview的时候都会去测量文字的宽度，如果放不下就不要添加了 重新新增一行
                TextView mTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tag2, null);
                // Measured with the inflated view's paint before it is attached, so the result
                // depends on the text size set in item_tag2.
                float num = mTextView.getPaint().measureText(arr[i]);
                // A tag wider than a whole row still goes into an empty row, on its own.
                if((width-n-num)>=0 || mTagLayout.getChildCount() == 0){
                    n = (int) (n+num);
                    mTagLayout.addView(mTextView,mParams);
                    mTextView.setText(arr[i]);
                }else{
                    // i-- makes the loop retry the same tag on the fresh row. There the empty-row
                    // test accepts it unconditionally, so the retry cannot repeat forever.
                    i--;
                    mTagLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_tag2, null);
                    mLayout.addView(mTagLayout,mTagParams);
                    n = 0;
                }
            }
        }
    }
    
    /**
     * Opens the tag picker for one category. arrayId supplies the choices, selectArray the current
     * comma string and key the UserInfo field name, and at most 8 tags may be chosen. The result
     * returns to onActivityResult under requestCode.
     */
    private void startSelectTagActivity(int arrayId, int title, String key, String selectArray, int requestCode) {
        Intent intent = new Intent(this, SelectTagActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("arrayId", arrayId);
        bundle.putInt("title", title);
        bundle.putString("key", key);
        bundle.putString("selectArray", selectArray);
        bundle.putInt("maxSelectCount", 8);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);//回调传值
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so each case can pass the category's current value as the
        // preselection.
        UserInfo userInfo = AccountUtils.getUserInfo();
        super.onClick(v);
        switch (v.getId()) {
        case R.id.set_movie_tag_layout:
            startSelectTagActivity(R.array.movie_tag_array, R.string.movie, "hobmovie", userInfo.hobmovie, REQUEST_CODE_MOVIE);
            break;
        case R.id.set_books_tag_layout:
            startSelectTagActivity(R.array.book_tag_array, R.string.books, "hobreading", userInfo.hobreading, REQUEST_CODE_BOOKS);
            break;
        case R.id.set_cate_tag_layout:
            startSelectTagActivity(R.array.cate_tag_array, R.string.cate, "hobfood", userInfo.hobfood, REQUEST_CODE_CATE);
            break;
        case R.id.set_music_tag_layout:
            startSelectTagActivity(R.array.music_tag_array, R.string.music, "hobmusic", userInfo.hobmusic, REQUEST_CODE_MUSIC);
            break;
        case R.id.set_sport_tag_layout:
            startSelectTagActivity(R.array.sport_tag_array, R.string.sport, "hobsports", userInfo.hobsports, REQUEST_CODE_SPORT);
            break;
        default:
            break;
        }
    }
    
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // setResult(RESULT_OK) reports a change to whoever opened this screen, and a cancelled
        // pick changes nothing. The row width is recomputed as in initViews, since layout has
        // already happened by now.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            UserInfo userInfo = AccountUtils.getUserInfo();
            int width = mMovieTagLayout.getWidth() - CommonUtils.dip2px(this,28f);
            // The picker returns the new selection under "value" as a comma-separated string; it
            // replaces the field in memory, and only that category is redrawn.
            String value = data.getStringExtra("value");
            switch (requestCode) {
            case REQUEST_CODE_MOVIE:
                userInfo.hobmovie = value;
                setViewData(mMovieTagLayout, userInfo.hobmovie, width);
                break;
            case REQUEST_CODE_BOOKS:
                userInfo.hobreading = value;
                setViewData(mBooksTagLayout, userInfo.hobreading, width);
                break;
            case REQUEST_CODE_CATE:
                userInfo.hobfood = value;
                setViewData(mCateTagLayout, userInfo.hobfood, width);
                break;
            case REQUEST_CODE_MUSIC:
                userInfo.hobmusic = value;
                setViewData(mMusicTagLayout, userInfo.hobmusic, width);
                break;
            case REQUEST_CODE_SPORT:
                userInfo.hobsports = value;
                setViewData(mSportTagLayout, userInfo.hobsports, width);
                break;
            default:
                break;
            }
        }
    }
}
