/*
 * Shows the current user's character, hobby and appearance tags as rows of text chips that wrap to
 * the screen width, and lets each group be edited in SelectTagActivity. All three groups come from
 * the comma-separated strings in the UserInfo returned by AccountUtils.getUserInfo. A one-shot
 * layout listener draws them once the width is known. Tapping a group opens the picker with a
 * sex-dependent tag array, and an OK result writes the new string back into UserInfo and redraws
 * only that group.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;

public class PersonTagActivity extends BaseActivity {

	private LinearLayout mDispositionTagLayout;
	private LinearLayout mInterestTagLayout;
	private LinearLayout mOutlineTagLayout;

	private static final int REQUEST_CODE_DISPOSITION = 1;
	private static final int REQUEST_CODE_INTEREST = 2;
	private static final int REQUEST_CODE_OUTLINE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_tag);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.person_tag);

		// set
		View mSetDispositionTagLayout = findViewById(R.id.set_disposition_tag_layout);
		mSetDispositionTagLayout.setOnClickListener(this);
		View mSetInterestTagLayout = findViewById(R.id.set_interest_tag_layout);
		mSetInterestTagLayout.setOnClickListener(this);
		View mSetOutlineTagLayout = findViewById(R.id.set_outline_tag_layout);
		mSetOutlineTagLayout.setOnClickListener(this);

		// display
		mDispositionTagLayout = (LinearLayout) findViewById(R.id.disposition_tag_layout);
		mInterestTagLayout = (LinearLayout) findViewById(R.id.interest_tag_layout);
		mOutlineTagLayout = (LinearLayout) findViewById(R.id.outline_tag_layout);

		// Widths are 0 until the first layout pass, so rendering waits for it. The listener then
		// removes itself so later layouts do not rebuild the rows. All three groups wrap to the
		// disposition layout's width minus 28dp.
		mDispositionTagLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int width = mDispositionTagLayout.getWidth() - CommonUtils
								.dip2px(PersonTagActivity.this, 28);
						UserInfo userInfo = AccountUtils.getUserInfo();
						setViewData(mDispositionTagLayout, userInfo.characterlabels, width);
						setViewData(mInterestTagLayout, userInfo.hobbylabels, width);
						setViewData(mOutlineTagLayout, userInfo.apearancelabels, width);
						mDispositionTagLayout.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
					}
				});
	}

	/**
	 * Rebuilds mLayout as a column of horizontal rows filled left to right, with n tracking the
	 * pixels already used in the current row. Each tag costs a fixed 20dp plus its measured text
	 * width, and a 10dp left margin if it is not first in its row. Example (assuming dip2px maps
	 * 10 to 10px), width 300: tag A (100px) gives n=20+100=120; tag B (150px) gives
	 * n=120+30+150=300, which still fits since 300-150-150=0; tag C (40px) gives n=330, does not
	 * fit, so a new row starts.
	 */
	private void setViewData(LinearLayout mLayout, String hobby, int width) {
		// Clearing first makes the method safe to call again with a changed string, as
		// onActivityResult does.
		mLayout.removeAllViews();
		if (!TextUtils.isEmpty(hobby)) {
			String[] arr = hobby.split(",");
			int n = 0;
			LinearLayout.LayoutParams mTagParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mTagParams.topMargin = CommonUtils.dip2px(this, 10);
			for (int i = 0; i < arr.length; i++) {
				LinearLayout mTagLayout;
				// Tags always go into the last row; the first row is created on the first
				// iteration only.
				if (mLayout.getChildCount() == 0) {
					mTagLayout = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.layout_tag2, null);
					mLayout.addView(mTagLayout, mTagParams);
				} else {
					mTagLayout = (LinearLayout) mLayout.getChildAt(mLayout
							.getChildCount() - 1);
				}

				// Empty entries such as the middle one in "a,,b" create no chip and add nothing to
				// n.
				if (!TextUtils.isEmpty(arr[i])) {
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (mTagLayout.getChildCount() == 0) {
						mParams.leftMargin = 0;
						int _20dip = CommonUtils.dip2px(this, 10f + 10f);
						n += _20dip;
					} else {
						int _10dip = CommonUtils.dip2px(this, 10f);
						mParams.leftMargin = _10dip;
						int _20dip = CommonUtils.dip2px(this, 10f + 10f);
						n += _10dip + _20dip;
					}
					TextView mTextView = (TextView) LayoutInflater.from(this)
							.inflate(R.layout.item_tag2, null);
					// The width is measured with the chip's own paint, so it matches the font the
					// chip draws with.
					float num = mTextView.getPaint().measureText(arr[i]);

					// If the tag does not fit, a new empty row is appended, n is reset and i--
					// retries the same tag in that row. An empty row takes the tag even when it is
					// wider than the row.
					if (width - n - num >= 0 || mTagLayout.getChildCount() == 0) {
						n = (int) (n + num);
						mTagLayout.addView(mTextView, mParams);
						mTextView.setText(arr[i]);
					} else {
						LinearLayout mTagLayout2 = (LinearLayout) LayoutInflater
								.from(this)
								.inflate(R.layout.layout_tag2, null);
						mLayout.addView(mTagLayout2, mTagParams);
						n = 0;
						i--;
					}
				}
			}
		}
	}

	/**
	 * Each set area opens the picker with the key naming the matching UserInfo field and its
	 * current value as the preselection. Sex 1 picks the man arrays; any other value picks the
	 * woman arrays.
	 */
	@Override
	public void onClick(View v) {
		int arrayId;
		UserInfo userInfo = AccountUtils.getUserInfo();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.set_disposition_tag_layout:
			if (userInfo.sex == 1) {
				arrayId = R.array.man_disposition_tag_array;
			} else {
				arrayId = R.array.woman_disposition_tag_array;
			}
			System.out.println("arrayId=====" + arrayId);
			startSelectTagActivity(arrayId, R.string.disposition_tag, "characterlabels",
					userInfo.characterlabels, REQUEST_CODE_DISPOSITION);
			break;
		case R.id.set_interest_tag_layout:
			startSelectTagActivity(R.array.interest_tag_array, R.string.interest_tag,
					"hobbylabels", userInfo.hobbylabels, REQUEST_CODE_INTEREST);
			break;
		case R.id.set_outline_tag_layout:
			if (userInfo.sex == 1) {
				arrayId = R.array.man_outline_tag_array;
			} else {
				arrayId = R.array.woman_outline_tag_array;
			}
			startSelectTagActivity(arrayId, R.string.outline_tag, "apearancelabels",
					userInfo.apearancelabels, REQUEST_CODE_OUTLINE);
			break;
		}
	}

	/**
	 * Packs the picker's inputs into extras and caps the selection at 5 tags. The request code
	 * tells onActivityResult which group to update.
	 */
	private void startSelectTagActivity(int arrayId, int title, String key,
			String selectArray, int requestCode) {
		Intent intent = new Intent(this, SelectTagActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("arrayId", arrayId);
		bundle.putInt("title", title);
		bundle.putString("key", key);
		bundle.putString("selectArray", selectArray);
		bundle.putInt("maxSelectCount", 5);
		System.out.println("arrayId====" + arrayId + "///title======" + title
				+ "///key======" + key + "///selectArray=====" + selectArray);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Only RESULT_OK results are handled. setResult(RESULT_OK) tells this activity's own caller
	 * that tags changed. The width is recomputed the same way as on first layout, so redrawn rows
	 * wrap like the others.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			UserInfo userInfo = AccountUtils.getUserInfo();
			int width = mDispositionTagLayout.getWidth()
					- CommonUtils.dip2px(this, 28);
			String value = data.getStringExtra("value");
			switch (requestCode) {
			case REQUEST_CODE_DISPOSITION:
				userInfo.characterlabels = value;
				setViewData(mDispositionTagLayout, userInfo.characterlabels,
						width);
				break;
			case REQUEST_CODE_INTEREST:
				userInfo.hobbylabels = value;
				setViewData(mInterestTagLayout, userInfo.hobbylabels, width);
				break;
			case REQUEST_CODE_OUTLINE:
				userInfo.apearancelabels = value;
				setViewData(mOutlineTagLayout, userInfo.apearancelabels, width);
				break;
			}
		}
	}
}
