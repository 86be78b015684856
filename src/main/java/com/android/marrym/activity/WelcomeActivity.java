/*
 * Shows a three-page swipeable intro built from three inflated guide layouts. The start_login view
 * on the third page opens LoginActivity and closes this screen.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.adapter.ViewPagerAdatper;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<View> list;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.welcome_vp);
        list = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(WelcomeActivity.this);
        View guideOne = inflater.inflate(R.layout.guide_one, null);
        View guideTwo = inflater.inflate(R.layout.guide_two, null);
        View guideThree = inflater.inflate(R.layout.guide_three, null);
        // Only the third page has this view, so login is reachable only by swiping to the end.
        textView = (TextView) guideThree.findViewById(R.id.start_login);
        list.add(guideOne);
        list.add(guideTwo);
        list.add(guideThree);
        // The pages are shown in the order they were added to the list.
        mViewPager.setAdapter(new ViewPagerAdatper(list,WelcomeActivity.this));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
                // finish removes the intro from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }
}
