/*
 * Hosts three feed pages in a ViewPager, each with a title and a dot, plus buttons for posting and
 * for notices. Whether a page is reached by swipe or by tapping its title, all titles are first
 * reset to the plain style and then the chosen one is highlighted. The post button opens a bottom
 * popup whose choices lead to EditMomentActivity or PhotoAlbumActivity. The camera and album
 * choices pass their setup through static fields on those classes, not only through extras. A
 * camera shot comes back through onActivityResult, which reads the file path that was saved in
 * strPath before the camera started.
 */
package com.android.marrym.meet.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.adapter.MeetPagerAdapter;
import com.android.marrym.meet.commen.BottomPopupWindow;
import com.android.marrym.meet.commen.InputMethodManagerUtils;
import com.android.marrym.meet.commen.PhotoAlbumActivity;
import com.android.marrym.meet.commen.PhotoWallActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈主界面
 */
public class MeetFragment extends Fragment implements View.OnClickListener {

    private TextView tv_local_tile;
    private TextView tv_recommend_title;
    private TextView tv_follow_title;
    private View dot1;
    private View dot2;
    private View dot3;
    private ImageView iv_edit;
    private ImageView iv_notice;
    private ViewPager vp_content;
    private MeetPagerAdapter adapter;
    /**
     * Order matters: indexes 0, 1 and 2 here match the cases in the page listener and the title
     * taps.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_local_tile = (TextView) view.findViewById(R.id.tv_local_tile);
        tv_recommend_title = (TextView) view
                .findViewById(R.id.tv_recommend_title);
        tv_follow_title = (TextView) view.findViewById(R.id.tv_follow_title);
        dot1 = view.findViewById(R.id.dot1);
        dot2 = view.findViewById(R.id.dot2);
        dot3 = view.findViewById(R.id.dot3);
        iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        iv_notice = (ImageView) view.findViewById(R.id.iv_notice);
        vp_content = (ViewPager) view.findViewById(R.id.vp_content);
        fragments.add(new LocalFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new FollowFragment());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new MeetPagerAdapter(getChildFragmentManager(), fragments);
        vp_content.setAdapter(adapter);
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The soft keyboard is hidden on each page change, before the titles are restyled.
                InputMethodManagerUtils.hideSoftInput(getActivity(),
                        vp_content);
                switch (position) {
                    case 0:
                        selectOne();
                        break;

                    case 1:
                        selectTwo();
                        break;
                    case 2:
                        selectThree();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the middle page, index 1.
        vp_content.setCurrentItem(1);
        iv_edit.setOnClickListener(this);
        iv_notice.setOnClickListener(this);
        tv_local_tile.setOnClickListener(this);
        tv_recommend_title.setOnClickListener(this);
        tv_follow_title.setOnClickListener(this);
    }

    /**
     * reset must come first; otherwise it would undo the highlight. The chosen title grows from 13
     * to 16, which setTextSize(float) reads as sp.
     */
    private void selectOne() {
        reset();
        tv_local_tile.setTextColor(Color.parseColor("#ffffff"));
        dot1.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_local_tile.setTextSize(16);
    }

    private void selectTwo() {
        reset();
        tv_recommend_title.setTextColor(Color.parseColor("#ffffff"));
        dot2.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_recommend_title.setTextSize(16);
    }

    private void selectThree() {
        reset();
        tv_follow_title.setTextColor(Color.parseColor("#ffffff"));
        dot3.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_follow_title.setTextSize(16);
    }

    private void reset() {
        tv_local_tile.setTextColor(Color.parseColor("#969696"));
        tv_recommend_title.setTextColor(Color.parseColor("#969696"));
        tv_follow_title.setTextColor(Color.parseColor("#969696"));
        dot1.setBackgroundColor(Color.parseColor("#969696"));
        dot2.setBackgroundColor(Color.parseColor("#969696"));
        dot3.setBackgroundColor(Color.parseColor("#969696"));
        tv_local_tile.setTextSize(13);
        tv_recommend_title.setTextSize(13);
        tv_follow_title.setTextSize(13);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_local_tile:
                // selectOne is called here as well as from the page listener; running it twice
                // gives the same result, because reset runs first each time.
                if (vp_content.getCurrentItem() != 0) {
                    vp_content.setCurrentItem(0);
                    selectOne();
                }
                break;
            case R.id.tv_recommend_title:
                if (vp_content.getCurrentItem() != 1) {
                    vp_content.setCurrentItem(1);
                    selectTwo();
                }
                break;
            case R.id.tv_follow_title:
                if (vp_content.getCurrentItem() != 2) {
                    vp_content.setCurrentItem(2);
                    selectThree();
                }
                break;
            case R.id.iv_edit: {// 发布

                showBottom();

                break;
            }
            case R.id.iv_notice: {// 通知
                Intent intent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Request code that marks a result from the camera launched in showBottom.
     */
    public static final int REQUEST_CAMERA = 10;
    /**
     * Set just before the camera starts and read back when its result arrives.
     */
    private String strPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 returns early and skips the call to super.
            case 0:
                return;
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The static selection map and list are cleared and refilled with the one
                    // photo path, used as both key and value, so the editor opens with just this
                    // image.
                    EditMomentActivity.selectionImage.clear();
                    EditMomentActivity.selectionImage.put(strPath, strPath);
                    EditMomentActivity.selectImgUrl.clear();
                    EditMomentActivity.selectImgUrl.addAll(EditMomentActivity.selectionImage.values());
                    Intent intent = new Intent(getActivity(),
                            EditMomentActivity.class);
                    // into_type is static, so it must be set before the activity starts.
                    EditMomentActivity.into_type = 2;
                    startActivity(intent);
                }
                break;
        }
        // Every request code except 0 ends up here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showBottom() {
        final BottomPopupWindow pw = new BottomPopupWindow(getActivity(),
                R.layout.bottom_pop_send_news);
        // The popup is anchored to the activity's decor view.
        pw.showPopup(getActivity().getWindow().getDecorView());
        pw.getContentView().findViewById(R.id.words)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), EditMomentActivity.class);
                        EditMomentActivity.into_type = 2;
                        // Empty topic extras open the editor without a topic.
                        intent.putExtra("t_name", "");
                        intent.putExtra("t_id", "");
                        startActivity(intent);
                        pw.dismiss();

                    }
                });
        // 拍照
        pw.getContentView().findViewById(R.id.photograph)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file is named from the current milliseconds plus ".JPEG" and
                            // sits in the root of external storage; the camera writes there
                            // through EXTRA_OUTPUT.
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    String.valueOf(System.currentTimeMillis())
                                            + ".JPEG");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(file));
                            // Saved before launching the camera, because onActivityResult only
                            // knows which file to use through this field.
                            strPath = file.getPath();
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } catch (Exception e) {
                            // A failure to start the camera is only printed, and the popup is
                            // still dismissed below.
                            e.printStackTrace();
                        }
                        pw.dismiss();

                    }
                });
        // 手机相册

        pw.getContentView().findViewById(R.id.photowall)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditMomentActivity.into_type = 2;
                        Intent intent = new Intent(getActivity(),
                                PhotoAlbumActivity.class);
                        // This into_type is a String, unlike the int into_type on
                        // EditMomentActivity.
                        PhotoWallActivity.into_type = "1";
                        startActivity(intent);
                        pw.dismiss();

                    }
                });
        // 取消
        pw.getContentView().findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                    }
                });

    }

    /**
     * 有新通知，变红点图标
     */
    public void showRed() {
        // Switches to the red-dot icon; nothing in this class switches it back.
        iv_notice.setImageResource(R.drawable.my_friend_circel_notice_have);
    }

    public ImageView getIv_notice() {
        return iv_notice;
    }
}
