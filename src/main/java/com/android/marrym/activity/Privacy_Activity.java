/*
 * Sets only the layout and the title; BaseActivity wires the back view once setContentView runs,
 * so nothing more is needed.
 */
package com.android.marrym.activity;

import android.os.Bundle;

import com.android.marrym.R;

/**
 * The privacy statement of the identity verification.
 */
public class Privacy_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        setTitle(R.string.privacy_title);
    }
}
