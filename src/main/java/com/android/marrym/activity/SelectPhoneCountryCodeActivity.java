/*
 * Shows the phone country code selection screen with its title set; the list comes entirely from
 * the layout and gets no adapter or listener here.
 */
package com.android.marrym.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.marrym.R;

public class SelectPhoneCountryCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_phone_country_code);
		initViews();
	}
	
	private void initViews() {
		setTitle(R.string.select_phone_country_code_title);
		ListView view = (ListView) findViewById(R.id.listview);
	}
}
