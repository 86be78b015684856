/*
 * Grid photo picker whose selection is a map shared, through the static
 * EditMomentActivity.selectionImage, with the edit and preview screens. initView reads the "code"
 * extra to pick all photos or one folder through SelectPictuerController. It also copies the
 * shared map into a local map that the adapter displays and edits. Preview and finish write the
 * adapter's selection back into the shared map, and the static into_type decides which screen is
 * flagged or opened next. onRestart re-copies the shared map so changes made in the preview show
 * up, and onDestroy resets into_type.
 */
package com.android.marrym.meet.commen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.meet.adapter.PhotoWallAdapter;
import com.android.marrym.meet.view.EditMomentActivity;

import java.util.HashMap;

public class PhotoWallActivity extends BaseActivity {
    /**
     * Set to the current instance in onCreate so other screens can reach it.
     */
    public static Activity activity;
    private TextView tvTitle;
    private TextView tv_preview;
    private TextView tv_photo_size;
    private TextView tv_finish;
    private TextView tvRight;
    private ImageView backImg;
    private GridView allImage;
    private HashMap<String, String> selectionImage;
    private PhotoWallAdapter photoWallAdapter;
    private String currentFolder = null;
    /**
     * Set by the caller before launch; "1", "2" or anything else picks the finish behaviour, and
     * onDestroy resets it to "".
     */
    public static String into_type = "";
    private int code;
    private SelectPictuerController controller;
    private boolean isLatest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_photo_wall);
        activity = this;
        initView();
        initEvent();
    }

    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_photo_size = (TextView) findViewById(R.id.tv_photo_size);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        backImg = (ImageView) findViewById(R.id.iv_back);
        allImage = (GridView) findViewById(R.id.photo_wall_grid);
        tvRight = (TextView) findViewById(R.id.tv_send);
        tvRight.setText("取消");
        tvRight.setTextColor(Color.WHITE);
        tvRight.setVisibility(View.VISIBLE);
        controller = new SelectPictuerController(PhotoWallActivity.this, false);

        // Code ONE_FOLDER shows the folder given by "folderPath". Code ALL shows all photos under the
        // title 照片. Any other code, -1 included, loads nothing.
        code = getIntent().getIntExtra("code", -1);
        tvRight.setVisibility(View.VISIBLE);
        if (code == SelectPictuerController.ONE_FOLDER) {
            // 获取要显示的文件夹目录
            String folderPath = getIntent().getStringExtra("folderPath");
            // Parsed as isLatest || (folderPath non-null and different). Since currentFolder
            // starts null, any non-null folder path is loaded on first creation.
            if (isLatest || folderPath != null
                    && !folderPath.equals(currentFolder)) {
                this.currentFolder = folderPath;
                controller.updateView(
                        SelectPictuerController.ONE_FOLDER,
                        currentFolder);
            }
        } else if (code == SelectPictuerController.ALL) {
            controller
                    .updateView(SelectPictuerController.ALL,
                            null);
            tvTitle.setText("照片");
        }
        // The adapter keeps this exact map object, so later updates must clear and refill it
        // rather than replace it.
        selectionImage = new HashMap<>();
        selectionImage.putAll(EditMomentActivity.selectionImage);
        updateButton(EditMomentActivity.selectionImage.size());

        tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the preview is not opened.
                if (photoWallAdapter.getSelectionMap().size() == 0) {
                    Toast.makeText(PhotoWallActivity.this, "请选择照片",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The shared map is replaced by the adapter's selection before the preview
                    // starts.
                    EditMomentActivity.selectionImage.clear();
                    EditMomentActivity.selectionImage.putAll(photoWallAdapter.getSelectionMap());
                    Intent intent = new Intent(PhotoWallActivity.this, PhotoSelectPreviewActivity.class);
                    startActivity(intent);
                }
            }
        });
        tv_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "1" also rebuilds selectImgUrl from the selected map values and opens
                // EditMomentActivity. "2" flags UserDetailActivity for refresh. Any other value
                // flags EditMomentActivity. Every case then closes this screen.
                if (into_type.equalsIgnoreCase("1")) {
                    EditMomentActivity.selectionImage.clear();
                    EditMomentActivity.selectionImage.putAll(photoWallAdapter
                            .getSelectionMap());
                    EditMomentActivity.selectImgUrl.clear();
                    EditMomentActivity.selectImgUrl.addAll(EditMomentActivity.selectionImage.values());
                    Intent intent = new Intent(PhotoWallActivity.this, EditMomentActivity.class);
                    startActivity(intent);
                } else if (into_type.equalsIgnoreCase("2")) {
                    UserDetailActivity.isRefresh = true;
                    EditMomentActivity.selectionImage.clear();
                    EditMomentActivity.selectionImage.putAll(photoWallAdapter
                            .getSelectionMap());

                } else {
                    EditMomentActivity.isRefresh = true;
                    EditMomentActivity.selectionImage.clear();
                    EditMomentActivity.selectionImage.putAll(photoWallAdapter
                            .getSelectionMap());
                }
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the preview, the shared map may have changed, so the local map and the
        // count are refreshed in place and the grid redrawn.
        selectionImage.clear();
        selectionImage.putAll(EditMomentActivity.selectionImage);
        updateButton(EditMomentActivity.selectionImage.size());
        photoWallAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Cleared so a later launch that does not set into_type falls to the default branch.
        into_type = "";
        super.onDestroy();
    }

    protected void initEvent() {
        // Must run after initView, which creates controller and selectionImage; the adapter is
        // built from both.
        photoWallAdapter = new PhotoWallAdapter(this, controller.getList(),
                selectionImage);
        allImage.setAdapter(photoWallAdapter);
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoWallActivity.this.finish();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoWallActivity.this.finish();
            }
        });
    }

    /**
     * 选择或取消图片时更新按钮
     */
    public void updateButton(int size) {
        tv_photo_size.setText(size + "");
    }
}
