/*
 * Previews the photos held in the static map EditMomentActivity.selectionImage and lets the user
 * deselect or reselect each one. A ViewPager and a horizontal thumbnail strip show the same fixed
 * list imgUrls and stay in step through nowPosition and showPhotoPosition. Toggles change only
 * selectPics until the user leaves. Back, either the key or the icon, writes selectPics into the
 * shared map. Finish writes it too and, depending on PhotoWallActivity.into_type, opens
 * EditMomentActivity or sets a refresh flag, then closes both this screen and the photo wall.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.meet.adapter.ListAdapter;
import com.android.marrym.meet.view.EditMomentActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class PhotoSelectPreviewActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewPager view_pager;
	private TextView tv_position;
	private TextView tv_photo_size;
	private ImageView iv_back;
	private TextView tv_finish;
	private HorizontalPhotoAdapter horizontalPhotoAdapter;
	private HorizontalListView hz_listview;
	/**
	 * Index of the photo currently shown; it is shared by the pager, the strip and the toggle
	 * badge.
	 */
	private int nowPosition;
	/**
	 * Fixed list of every photo present on entry; pager and strip positions index into it.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Working selection; its order gives the number shown on the badge.
	 */
	private List<String> selectPics = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_select_preview);
		initView();

	}

	private void initView() {
		// Both lists start from the same map values, so every photo begins selected and the two
		// lists start in the same order.
		selectPics.addAll(EditMomentActivity.selectionImage.values());
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_photo_size = (TextView) findViewById(R.id.tv_photo_size);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		hz_listview = (HorizontalListView) findViewById(R.id.hz_listview);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		imgUrls.addAll(EditMomentActivity.selectionImage.values());
		horizontalPhotoAdapter = new HorizontalPhotoAdapter(
				PhotoSelectPreviewActivity.this, imgUrls);
		// nowPosition is still 0 here, so the first thumbnail is the one marked.
		horizontalPhotoAdapter.setSelectPosition(nowPosition);
		hz_listview.setAdapter(horizontalPhotoAdapter);
		view_pager.setAdapter(new SamplePagerAdapter());
		tv_photo_size.setText("" + imgUrls.size());
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				nowPosition = position;
				showPhotoPosition(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		hz_listview.setOnItemClickListener(this);
		iv_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		tv_position.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back writes the working selection into the shared map, then lets the default key
		// handling proceed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Map<String, String> selectMap = new HashMap<String, String>();
			for (String img : selectPics) {
				selectMap.put(img, img);
			}
			EditMomentActivity.selectionImage.clear();
			EditMomentActivity.selectionImage.putAll(selectMap);
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Map<String, String> selectMap = new HashMap<String, String>();
			for (String img : selectPics) {
				selectMap.put(img, img);
			}
			EditMomentActivity.selectionImage.clear();
			EditMomentActivity.selectionImage.putAll(selectMap);
			finish();
			break;
		case R.id.tv_position:
			// The toggle removes by value, so the same photo drops out even if its place in
			// selectPics differs from nowPosition.
			if (selectPics.contains(imgUrls.get(nowPosition))) {
				selectPics.remove(imgUrls.get(nowPosition));
				tv_position.setText("");
				tv_position.setBackground(getResources().getDrawable(
						R.drawable.check_pic_normal));
			} else {
				// Inserting at min(nowPosition, size) keeps re-added photos roughly in viewing
				// order. For example, with 2 selected and the viewer on index 4, the photo goes to
				// index 2 and the badge shows 3; on index 1 it goes to index 1 and shows 2.
				selectPics.add(Math.min(nowPosition, selectPics.size()), imgUrls.get(nowPosition));
				tv_position.setText(""
						+ (selectPics.indexOf(imgUrls.get(nowPosition)) + 1));
				tv_position.setBackground(getResources().getDrawable(
						R.drawable.green_circle));
			}
			// After the first toggle this counter shows the selected count, not the total.
			tv_photo_size.setText("" + selectPics.size());
			break;
		case R.id.tv_finish:
			// The map keys each path to itself, so duplicate paths collapse into one entry.
			Map<String, String> selectMaps = new HashMap<String, String>();
			for (String img : selectPics) {
				selectMaps.put(img, img);
			}
			// Mode "1" refills selectImgUrl and opens EditMomentActivity, "2" flags
			// UserDetailActivity for refresh, and any other value flags EditMomentActivity; all
			// three replace selectionImage.
			if (PhotoWallActivity.into_type.equalsIgnoreCase("1")) {
				EditMomentActivity.selectionImage.clear();
				EditMomentActivity.selectionImage.putAll(selectMaps);
				EditMomentActivity.selectImgUrl.clear();
				EditMomentActivity.selectImgUrl
						.addAll(EditMomentActivity.selectionImage.values());
				Intent intent = new Intent(this, EditMomentActivity.class);
				startActivity(intent);
			} else if(PhotoWallActivity.into_type.equalsIgnoreCase("2")){
				UserDetailActivity.isRefresh = true;
				EditMomentActivity.selectionImage.clear();
				EditMomentActivity.selectionImage.putAll(selectMaps);
			}else{
				EditMomentActivity.isRefresh=true;
				EditMomentActivity.selectionImage.clear();
				EditMomentActivity.selectionImage.putAll(selectMaps);
			}
			finish();
			// The static photo wall activity is also finished, so the user does not land back on
			// it.
			PhotoWallActivity.activity.finish();
			break;
		}
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ViewHolder holder = new ViewHolder();
			View item_view = LayoutInflater.from(PhotoSelectPreviewActivity.this).inflate(
					R.layout.common_photo_view_item, null);
			holder.photoView = (PhotoView) item_view.findViewById(R.id.iv_photo);
			holder.load = (ProgressBar) item_view.findViewById(R.id.prg_load);
			if (!imgUrls.get(position).contains("http")) {
				Picasso.with(PhotoSelectPreviewActivity.this)
						.load("file://" + imgUrls.get(position)).fit()
						.into(holder.photoView);
			}
			// instantiateItem returns the inflated view itself, which is why isViewFromObject can
			// compare by identity.
			container.addView(item_view, 0);
			return item_view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	static class ViewHolder {
		PhotoView photoView;
		ProgressBar load;
	}

	class HorizontalPhotoAdapter extends ListAdapter {

		/**
		 * Strip position that shows the tv_select marker; it starts at 0.
		 */
		private int select_position;

		public void setSelectPosition(int select_position) {
			this.select_position = select_position;
		}

		public HorizontalPhotoAdapter(Context context, List<?> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View root, ViewGroup parent) {
			HorizontalViewHolder horizontal;
			// The holder is created only for a fresh row and is reused through the view tag when a
			// row is recycled.
			if (root == null) {
				horizontal = new HorizontalViewHolder();
				root = super.getView(position, root, parent);
				horizontal.iv_photo = (ImageView) root
						.findViewById(R.id.iv_photo);
				horizontal.tv_select = (TextView) root
						.findViewById(R.id.tv_select);
				root.setTag(horizontal);
			} else {
				horizontal = (HorizontalViewHolder) root.getTag();
			}
			// Exactly one thumbnail, the one at select_position, shows the marker; recycled rows
			// are reset to GONE.
			if (select_position == position) {
				horizontal.tv_select.setVisibility(View.VISIBLE);
			} else {
				horizontal.tv_select.setVisibility(View.GONE);
			}
			if (!imgUrls.get(position).contains("http")) {
				Picasso.with(PhotoSelectPreviewActivity.this)
						.load("file://" + imgUrls.get(position)).fit()
						.placeholder(R.drawable.default_image).error(R.drawable.default_image).into(horizontal.iv_photo);
			}
			return root;
		}

		@Override
		public int inflate() {
			// Layout resource for each thumbnail item.
			return R.layout.item_horizomtal_photo;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		nowPosition = position;
		// Tapping a thumbnail moves the pager. If the page actually changes, onPageSelected runs
		// as well and repeats the same update.
		view_pager.setCurrentItem(position);
		showPhotoPosition(position);
	}

	static class HorizontalViewHolder {
		ImageView iv_photo;
		TextView tv_select;
	}

	private void showPhotoPosition(int position) {
		// The badge reads from nowPosition: a selected photo shows its 1-based place in selectPics
		// on a green circle, and an unselected one shows an empty normal check.
		if (selectPics.contains(imgUrls.get(nowPosition))) {
			tv_position
					.setText(""
							+ (selectPics.indexOf(imgUrls.get(nowPosition)) + 1));
			tv_position.setBackground(getResources().getDrawable(
					R.drawable.green_circle));
		} else {
			tv_position.setText("");
			tv_position.setBackground(getResources().getDrawable(
					R.drawable.check_pic_normal));
		}
		// Moving the marker and then notifying the adapter redraws the strip so the highlight
		// follows the current page.
		horizontalPhotoAdapter.setSelectPosition(nowPosition);
		horizontalPhotoAdapter.notifyDataSetInvalidated();
		horizontalPhotoAdapter.notifyDataSetChanged();
	}

}
