/*
 * Activity with no layout or behaviour of its own beyond the platform's default creation.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.os.Bundle;

public class ImageLookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
