/*
 * Shows and refreshes the signed-in user's profile. Every reload follows one path:
 * EVENT_REQUEST_DATA on the worker thread fetches the profile, and show() fills the text, tags,
 * avatar and photo grid on the main thread. onResume, a successful edit result and the end of a
 * photo upload each trigger a reload. Photos chosen on other screens arrive through
 * EditMomentActivity.selectionImage and the static isRefresh flag; onResume uploads them instead
 * of reloading. isRequesting suppresses the reload in onResume while an upload or the photo viewer
 * is pending.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.entity.LifePhoto;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.meet.commen.PhotoAlbumActivity;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.commen.PhotoWallActivity;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.EditMomentActivity;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.protocol.DataService;
import com.android.marrym.protocol.ServerUrl;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own profile: the introduction, tags, mate criteria and life photos, each
 * with the screen that edits it.
 */
public class UserDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Public and static, so it is set outside this class and read and reset here; it has effect
     * only when selected images are waiting.
     */
    public static boolean isRefresh;
    /**
     * Set to true while an upload runs and after opening the photo viewer; while it is true,
     * onResume does not reload. Only mUploadHandler clears it.
     */
    public static boolean isRequesting;
    private static final int EVENT_REQUEST_DATA = 1;
    /**
     * The request code for all edit screens; it shares the value 1 with EVENT_REQUEST_DATA, but
     * request codes and message codes are separate.
     */
    private static final int REQUEST_EDIT = 1;
    private final List<LifePhoto> mPhotos = new ArrayList<>();
    private BaseAdapter mPhotoAdapter;
    private UserInfo mUserInfo;

    /**
     * Receives the upload result on the main thread; whatever the outcome, it clears isRequesting
     * and reloads, so the grid shows what the server holds.
     */
    private final Handler mUploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            isRequesting = false;
            Toast.makeText(UserDetailActivity.this, msg.what == RequestUtils.FAIL ? R.string.upload_fail
                    : R.string.upload_success, Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setTitle(R.string.my_home);
        initHandler();
        for (int id : new int[]{R.id.rl_introduction, R.id.rl_person_tag, R.id.rl_interest_tag, R.id.rl_mate_selection,
                R.id.rl_personal_info, R.id.tv_add_photo}) {
            findViewById(id).setOnClickListener(this);
        }
        mPhotoAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(UserDetailActivity.this) : (ImageView) convertView;
                // Rows are a fixed 200 pixels high, and photos are cropped to fill the cell.
                view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 200));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A recycled view is reloaded in place, so it shows the placeholder until the new
                // photo arrives.
                Picasso.with(UserDetailActivity.this).load(mPhotos.get(position).src).placeholder(R.drawable.default_image).into(view);
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        grid.setAdapter(mPhotoAdapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upload path runs only when the flag is set and images are waiting; a set flag with
        // no images falls through to the reload check and stays set.
        if (isRefresh && !EditMomentActivity.selectionImage.isEmpty()) {
            isRefresh = false;
            isRequesting = true;
            // The paths are copied and the shared selection is cleared before the upload, so a
            // later resume does not send the same images again.
            List<String> paths = new ArrayList<>(EditMomentActivity.selectionImage.values());
            EditMomentActivity.selectionImage.clear();
            RequestUtils.uploadFile(ServerUrl.PICTURE_UPLOAD, paths, RequestParams.getBaseParams(), mUploadHandler, 0);
        } else if (!isRequesting) {
            mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
        }
    }

    @Override
    public void handleMyMessage(Message msg) {
        if (msg.what != EVENT_REQUEST_DATA) {
            return;
        }
        try {
            // A blocking call on the worker thread; if it throws, the error is only printed and
            // the screen stays as it was.
            final Response<UserInfo> response = DataService.getInstance().getUserInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A success without data is treated like a failure and passed to
                    // checkTokenInvalid.
                    if (response.success && response.data != null) {
                        AccountUtils.refreshUserInfo(response.data);
                        show(response.data);
                    } else {
                        AccountUtils.checkTokenInvalid(response, UserDetailActivity.this);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show(UserInfo info) {
        mUserInfo = info;
        ((TextView) findViewById(R.id.tv_name)).setText(info.nickname);
        ((TextView) findViewById(R.id.tv_introduction)).setText(info.introduction);
        ((TextView) findViewById(R.id.tv_tags)).setText(join(info.characterlabels, info.apearancelabels, info.hobbylabels,
                info.hobmovie, info.hobreading, info.hobfood, info.hobmusic, info.hobsports));
        // An empty avatar becomes null so Picasso shows the placeholder, since Picasso rejects an
        // empty path.
        Picasso.with(this).load(TextUtils.isEmpty(info.avatar) ? null : info.avatar).placeholder(R.drawable.icon_default_avatar)
                .transform(new PicassoCircleTransform()).into((ImageView) findViewById(R.id.iv_avatar));
        mPhotos.clear();
        if (info.life_pic != null) {
            mPhotos.addAll(info.life_pic);
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the non-empty parts with commas and no spaces; for example ("a", "", null, "b") gives
     * "a,b", and all-empty input gives "".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() == 0 ? "" : ",").append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoViewByViewPagerActivity.class);
        intent.putExtra("index", position);
        intent.putExtra("type", "1");
        // Copied into an ArrayList so the photos can be passed as one Serializable extra along
        // with the tapped index.
        intent.putExtra("imgs", (Serializable) new ArrayList<>(mPhotos));
        // Set so the resume after the viewer closes skips the reload.
        isRequesting = true;
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_introduction:
                Bundle bundle = new Bundle();
                bundle.putInt("titleId", R.string.self_introduction);
                bundle.putString("type", "personal_info");
                bundle.putString("key", "introduction");
                bundle.putStringArray("exampleArray", getResources().getStringArray(R.array.introduction_example_array));
                bundle.putString("hint", getString(R.string.input_introduction_hint));
                // Pre-fills the editor with the current introduction, or an empty string before
                // the first load completes.
                bundle.putString("content", mUserInfo == null ? "" : mUserInfo.introduction);
                startActivityForResult(new Intent(this, EditIntroductionActivity.class).putExtras(bundle), REQUEST_EDIT);
                break;
            case R.id.rl_person_tag:
                startActivityForResult(new Intent(this, PersonTagActivity.class), REQUEST_EDIT);
                break;
            case R.id.rl_interest_tag:
                startActivityForResult(new Intent(this, InterestHobbyTagActivity.class), REQUEST_EDIT);
                break;
            case R.id.rl_mate_selection:
                startActivityForResult(new Intent(this, ModifyMateSelectionActivity.class), REQUEST_EDIT);
                break;
            case R.id.rl_personal_info:
                startActivityForResult(new Intent(this, ModifyPersonalInfoActivity.class), REQUEST_EDIT);
                break;
            case R.id.tv_add_photo:
                // A static field set before the album opens; the album screen gets no extra from
                // here.
                PhotoWallActivity.into_type = "2";
                startActivity(new Intent(this, PhotoAlbumActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from an edit screen triggers a reload; a cancelled edit leaves the data
        // as shown.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
        }
    }
}
