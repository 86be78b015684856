/*
 * Shows a list of photos as swipeable full-screen pages and, for the owner's own photos, lets the
 * user delete the current photo or make it the avatar. onCreate reads the intent extras into the
 * parallel lists lifePhotos and imgurl, then initView wires the pager, the "n/total" counter and
 * the two action buttons. SamplePagerAdapter inflates one page per URL and loads it with Picasso
 * into a per-page Target that picks a scale type from the bitmap's shape. A button click posts a
 * request through RequestUtils with what 100 or 101, and the handler parses the reply, updates
 * flags on other activities and closes this screen.
 */
package com.android.marrym.meet.commen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.activity.LookAllPhotoActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.entity.LifePhoto;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.ListUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 功能描述：分页查看图片，可删除图片或设为头像
 *
 */
public class PhotoViewByViewPagerActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager mViewPager;
    /**
     * 图片数据源
     */
    private List<String> imgurl = new ArrayList<String>();
    /**
     * Filled only for types "1" and "2", in the same order as imgurl, so a pager position indexes
     * the same photo in both lists.
     */
    private List<LifePhoto> lifePhotos = new ArrayList<>();
    /**
     * Start page from the "index" extra, 0 when absent.
     */
    private int currentIndex;
    private TextView index;
    private RelativeLayout rl_operate_my_photowall;
    private TextView tv_del;
    private TextView tv_confirm_bg;
    /**
     * Taken from the "type" extra and may be null; "1" shows the delete and set-avatar bar.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_photo_view_viewpager);
        currentIndex = getIntent().getIntExtra("index", 0);
        type = getIntent().getStringExtra("type");

        // For types "1" and "2" the "imgs" extra is a list of LifePhoto, and each src is copied
        // into imgurl. Otherwise it is a plain list of URL strings.
        if (type != null && ("1".equalsIgnoreCase(type) || "2".equalsIgnoreCase(type))) {
            System.out.println("传递图片URL地址" + getIntent().getSerializableExtra("imgs"));
            lifePhotos.addAll((List<LifePhoto>) getIntent().getSerializableExtra("imgs"));
            for (LifePhoto lifePhoto : lifePhotos) {
                imgurl.add(lifePhoto.src);
            }
        } else {
            imgurl.addAll((List<String>) getIntent().getSerializableExtra("imgs"));
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        index = (TextView) findViewById(R.id.index);

        rl_operate_my_photowall = (RelativeLayout) findViewById(R.id.rl_operate_my_photowall);
        tv_del = (TextView) findViewById(R.id.tv_del);
        tv_confirm_bg = (TextView) findViewById(R.id.tv_confirm_bg);
        if ("1".equalsIgnoreCase(type)) {
            rl_operate_my_photowall.setVisibility(View.VISIBLE);
            index.setVisibility(View.GONE);
        }
        tv_del.setOnClickListener(this);
        tv_confirm_bg.setOnClickListener(this);

        // The adapter must be set before setCurrentItem, or the pager has no pages to move to.
        mViewPager.setAdapter(new SamplePagerAdapter());
        if (currentIndex >= 0)
            mViewPager.setCurrentItem(currentIndex);

        if (!ListUtils.isEmpty(imgurl)) {
            // Read after setCurrentItem, so with index 2 and five photos the counter shows "3/5".
            index.setText((mViewPager.getCurrentItem() + 1) + "/" + imgurl.size());
            // A single photo needs no counter, so it is hidden.
            if (imgurl.size() == 1) {
                index.setVisibility(View.GONE);
            }
        }

        // Keeps one page on each side of the current one alive, so its Picasso load can finish
        // before the user swipes to it.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the pager's current item, which equals position once a page is selected.
                index.setText((mViewPager.getCurrentItem() + 1) + "/" + imgurl.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    static class ViewHolder {
        PhotoView photoView;
        ProgressBar load;
    }

    /**
     * 图片分页适配器
     *
     */
    class SamplePagerAdapter extends PagerAdapter {
        /**
         * Overwritten on every instantiateItem; Target callbacks use the holder passed to
         * target(), not this field.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return imgurl.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new holder is created per page, with its own Picasso target (kept in the page's
            // tag) that writes to that holder.
            holder = new ViewHolder();
            View view = LayoutInflater.from(PhotoViewByViewPagerActivity.this).inflate(R.layout.common_photo_view_item, null);
            holder.photoView = (PhotoView) view.findViewById(R.id.iv_photo);
            holder.load = (ProgressBar) view.findViewById(R.id.prg_load);
            // Only URLs containing "http" are loaded, so other pages keep an empty PhotoView.
            if (imgurl.get(position).contains("http")) {
                Target pageTarget = target(holder);
                // The tag keeps a strong reference to the Target for the page's lifetime, because
                // Picasso holds targets only weakly and would otherwise drop the callback.
                view.setTag(pageTarget);
                Picasso.with(PhotoViewByViewPagerActivity.this).load(imgurl.get(position)).into(pageTarget);
            }
            // Index 0 places the page first among the container's children; the pager positions
            // pages itself.
            container.addView(view, 0);
            holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap anywhere on the photo closes the viewer.
                    finish();
                }
            });
            return view;
        }

        Target target(final ViewHolder holder) {
            return new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.load.setVisibility(View.GONE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    // Tall images fill the whole view when they are relatively taller than the
                    // screen; all others are letterboxed. For example, on a 1080x1920 screen
                    // (ratio 1.78), a 1000x3000 bitmap (ratio 3.0) gets FIT_XY and a 1000x1500 one
                    // (ratio 1.5) gets FIT_CENTER.
                    if (bitmap.getHeight() > bitmap.getWidth()) {

                        if (((float) bitmap.getHeight() / bitmap.getWidth()) >= ((float) outMetrics.heightPixels / outMetrics.widthPixels)) {

                            holder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    } else if (bitmap.getHeight() < bitmap.getWidth()) {
                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    holder.photoView.setImageBitmap(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Shows the spinner while Picasso fetches; both the loaded and failed
                    // callbacks hide it again.
                    holder.load.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    holder.load.setVisibility(View.GONE);
                }
            };
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page View returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity test, because instantiateItem returns the page view itself as the key.
            return view == object;
        }

    }

    /**
     * Server replies: what 100 is the delete result, 101 the set-avatar result, FAIL a failed
     * request. A reply without a boolean "success" throws JSONException and shows the failure
     * toast.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String jsonString = (String) msg.obj;
                    if (jsonString != null) {
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            if (json.getBoolean("success")) {
                                // When opened with isRefrashByDel, the deleted index and a refresh
                                // flag are left in static fields on LookAllPhotoActivity.
                                if (getIntent().getBooleanExtra("isRefrashByDel", false)) {
                                    LookAllPhotoActivity.deletePosition = mViewPager.getCurrentItem();
                                    LookAllPhotoActivity.isRefrash = true;
                                }

                                // Clears the shared request flag on UserDetailActivity before this
                                // screen closes.
                                UserDetailActivity.isRequesting = false;
                                finish();
                                Toast.makeText(PhotoViewByViewPagerActivity.this,
                                        "删除成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PhotoViewByViewPagerActivity.this,
                                        "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(PhotoViewByViewPagerActivity.this,
                                    "删除失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PhotoViewByViewPagerActivity.this,
                                "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 101:
                    String jsonString1 = (String) msg.obj;
                    if (jsonString1 != null) {
                        try {
                            JSONObject json = new JSONObject(jsonString1);
                            if (json.getBoolean("success")) {
                                if (!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar)) {
                                    // The avatar URL may stay the same while its image changes, so
                                    // Picasso's cached copy is dropped to force a new fetch.
                                    Picasso.with(PhotoViewByViewPagerActivity.this).invalidate(
                                            AccountUtils.getUserInfo().avatar);//清除头像的图片缓存
                                }

                                if (getIntent().getBooleanExtra("isRefrashByDel", false)) {
                                    // Closes the LookAllPhotoActivity instance held in its static
                                    // field as well, so both screens go away after the avatar
                                    // changes.
                                    LookAllPhotoActivity.activity.finish();
                                }
                                UserDetailActivity.isRequesting = false;
                                finish();
                                Toast.makeText(PhotoViewByViewPagerActivity.this,
                                        "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PhotoViewByViewPagerActivity.this,
                                        "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(PhotoViewByViewPagerActivity.this,
                                    "设置失败", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PhotoViewByViewPagerActivity.this,
                                "设置失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RequestUtils.FAIL:
                    Toast.makeText(PhotoViewByViewPagerActivity.this,
                            "请求失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_del:
                // The photo id comes from lifePhotos at the pager's current position. The reply
                // returns to handler as what 100.
                RequestUtils.post("https://api.example/api/v2/picture/del_pic",
                        RequestParams.getDelMyPhoto("" + lifePhotos.get(mViewPager.getCurrentItem()).id), handler, 100);
                break;
            case R.id.tv_confirm_bg:
                // Same id lookup as delete; the reply returns as what 101.
                RequestUtils.post("https://api.example/api/v2/picture/set_avatar",
                        RequestParams.getSetMyBg("" + lifePhotos.get(mViewPager.getCurrentItem()).id), handler, 101);
                System.out.println("viewpager获取的数据==");
                System.out.println("获取的图片Id===" + lifePhotos.get(mViewPager.getCurrentItem()).id);
                break;
        }
    }
}
