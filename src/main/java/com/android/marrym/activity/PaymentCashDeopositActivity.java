/*
 * Opens the cash deposit payment screen by setting its layout and title, with no other behaviour.
 */
package com.android.marrym.activity;

import android.os.Bundle;

import com.android.marrym.R;

public class PaymentCashDeopositActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_cash_deposit);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.payment_cash_deposit_title);
	}
}
