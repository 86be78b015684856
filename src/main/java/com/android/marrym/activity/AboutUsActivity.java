/*
 * Shows the about screen with the installed version name, a back button and a company link.
 * initView binds the views, fills in the title and version text and routes clicks to onClick. In
 * onClick the back button closes the screen and the link text is opened as a URI through an
 * ACTION_VIEW intent.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.marrym.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_visition_code;
    private RelativeLayout rl_go_to_star;
    private TextView tv_company_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_visition_code = (TextView) findViewById(R.id.tv_visition_code);
        rl_go_to_star = (RelativeLayout) findViewById(R.id.rl_go_to_star);
        tv_company_url = (TextView) findViewById(R.id.tv_company_url);

        tv_title.setText("关于我们");
        // The suffix follows the name, so version 1.2.3 reads as "1.2.3v".
        tv_visition_code.setText(getLocalVersionName() + "v");

        iv_back.setOnClickListener(this);
        rl_go_to_star.setOnClickListener(this);
        tv_company_url.setOnClickListener(this);
    }

    /**
     * 返回当前程序版本名
     */
    private String getLocalVersionName() {
        // This value is kept when the package lookup throws, so the label always shows something.
        String versionName = "1.0.0";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_company_url:
                // The displayed text itself is the address; the view intent lets the system choose
                // an app that handles the URI.
                Uri uri = Uri.parse(tv_company_url.getText().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);

                break;
            default:
        }
    }
}
