/*
 * Renders one moment as its text plus a picture grid chosen by how many thumbnail URLs it has:
 * one, two, three, or four or more. Comma-separated thumbnail and high-resolution URL strings are
 * split into the imgUrls and highImgUrls fields on every bind. resetImgViews hides every grid slot
 * before the matching slots are shown, since a recycled row may still show a different layout.
 * Thumbnails load through Picasso, and tapping the picture area opens PhotoViewByViewPagerActivity
 * with the high-resolution list.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.bean.MomentInfo;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SomeOneNewsItemAdapter extends ListAdapter {

	//存所有的图片
	private List<String> imgUrls;
	/**
	 * Sent to the photo viewer when the picture area is tapped; it is filled in parallel with
	 * imgUrls but from getPics().
	 */
	private List<String> highImgUrls;

	public SomeOneNewsItemAdapter(Context context, List<?> list) {
		super(context, list);
	}

	class ViewHolder {
		private RelativeLayout rl_imgs;
		public TextView tv_pic_count;
		private ImageView iv_firsttype;
		private ImageView iv_twotype_one;
		private ImageView iv_twotype_two;
		private ImageView iv_threetype_one;
		private ImageView iv_threetype_two;
		private ImageView iv_threetype_three;
		private ImageView iv_fourtype_one;
		private ImageView iv_fourtype_two;
		private ImageView iv_fourtype_three;
		private ImageView iv_fourtype_four;
		public TextView content;

		public void initView(View convertView) {
			content = (TextView) convertView.findViewById(R.id.content);
			tv_pic_count = (TextView) convertView.findViewById(R.id.tv_pic_count);
			//显示区
			rl_imgs = (RelativeLayout) convertView.findViewById(R.id.rl_imgs);
			//1张图片
			iv_firsttype = (ImageView) convertView.findViewById(R.id.iv_firsttype);
			//2张图片
			iv_twotype_one = (ImageView) convertView.findViewById(R.id.iv_twotype_one);
			iv_twotype_two = (ImageView) convertView.findViewById(R.id.iv_twotype_two);
			//3张图片
			iv_threetype_one = (ImageView) convertView.findViewById(R.id.iv_threetype_one);
			iv_threetype_two = (ImageView) convertView.findViewById(R.id.iv_threetype_two);
			iv_threetype_three = (ImageView) convertView.findViewById(R.id.iv_threetype_three);
			//4张图片
			iv_fourtype_one = (ImageView) convertView.findViewById(R.id.iv_fourtype_one);
			iv_fourtype_two = (ImageView) convertView.findViewById(R.id.iv_fourtype_two);
			iv_fourtype_three = (ImageView) convertView.findViewById(R.id.iv_fourtype_three);
			iv_fourtype_four = (ImageView) convertView.findViewById(R.id.iv_fourtype_four);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and tagged only when the row is first built; recycled rows reuse
		// it from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = super.getView(position, convertView, parent);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MomentInfo momentInfo = (MomentInfo) list.get(position);
		holder.content.setText(momentInfo.getWords());

		// Both lists are replaced on every bind, so no URLs carry over from an earlier moment.
		imgUrls = new ArrayList<>();
		highImgUrls = new ArrayList<>();
		// When the thumbnail string is empty, both lists stay empty and the final branch hides the
		// picture area.
		if (!TextUtils.isEmpty(momentInfo.getThumb_pics())) {
			//缩略图
			if (momentInfo.getThumb_pics().contains(",")) {
				// For "a.jpg,b.jpg,c.jpg" this yields three URLs; Java's split drops trailing
				// empty strings, so "a.jpg,b.jpg," yields two.
				String[] pics = momentInfo.getThumb_pics().split(",");
				for (String img : pics) {
					imgUrls.add(img);
				}
			} else {
				imgUrls.add(momentInfo.getThumb_pics());
			}
			//高清图
			if (momentInfo.getPics().contains(",")) {
				String[] pics = momentInfo.getPics().split(",");
				for (String img : pics) {
					highImgUrls.add(img);
				}
			} else {
				highImgUrls.add(momentInfo.getPics());
			}
		}

		// The thumbnail count alone picks the layout; a single picture hides the counter text.
		if (imgUrls.size() == 1) {
			holder.tv_pic_count.setVisibility(View.GONE);
			// All slots are hidden first so that only the slots of the chosen layout end up
			// visible.
			resetImgViews(holder);
			holder.iv_firsttype.setVisibility(View.VISIBLE);
			// Placeholder and error both use default_image; fit() scales the image to the
			// ImageView's measured bounds, and into() replaces any earlier Picasso request on that
			// view.
			Picasso.with(context)
					.load(imgUrls.get(0))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_firsttype);


		} else if (imgUrls.size() == 2) {
			holder.tv_pic_count.setVisibility(View.VISIBLE);
			// Reads "2 pictures in total"; the count is fixed here because this branch holds
			// exactly two.
			holder.tv_pic_count.setText("共2张");
			resetImgViews(holder);
			holder.iv_twotype_one.setVisibility(View.VISIBLE);
			holder.iv_twotype_two.setVisibility(View.VISIBLE);

			Picasso.with(context)
					.load(imgUrls.get(0))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_twotype_one);

			Picasso.with(context)
					.load(imgUrls.get(1))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_twotype_two);


		} else if (imgUrls.size() == 3) {
			holder.tv_pic_count.setVisibility(View.VISIBLE);
			holder.tv_pic_count.setText("共3张");
			resetImgViews(holder);
			holder.iv_threetype_one.setVisibility(View.VISIBLE);
			holder.iv_threetype_two.setVisibility(View.VISIBLE);
			holder.iv_threetype_three.setVisibility(View.VISIBLE);

			Picasso.with(context)
					.load(imgUrls.get(0))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_threetype_one);

			Picasso.with(context)
					.load(imgUrls.get(1))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_threetype_two);

			Picasso.with(context)
					.load(imgUrls.get(2))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_threetype_three);


		} else if (imgUrls.size() >= 4) {
			// With more than four, only the first four thumbnails are shown while the counter
			// gives the full total, e.g. seven URLs show four images and "共7张".
			holder.tv_pic_count.setVisibility(View.VISIBLE);
			holder.tv_pic_count.setText("共" + imgUrls.size() + "张");
			resetImgViews(holder);
			holder.iv_fourtype_one.setVisibility(View.VISIBLE);
			holder.iv_fourtype_two.setVisibility(View.VISIBLE);
			holder.iv_fourtype_three.setVisibility(View.VISIBLE);
			holder.iv_fourtype_four.setVisibility(View.VISIBLE);

			Picasso.with(context)
					.load(imgUrls.get(0))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_fourtype_one);

			Picasso.with(context)
					.load(imgUrls.get(1))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_fourtype_two);

			Picasso.with(context)
					.load(imgUrls.get(2))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_fourtype_three);

			Picasso.with(context)
					.load(imgUrls.get(3))
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.fit()
					.into(holder.iv_fourtype_four);
		} else {
			// No thumbnails: rl_imgs is hidden, which also hides every slot inside it, so
			// resetImgViews is not needed here.
			holder.tv_pic_count.setVisibility(View.GONE);
			holder.rl_imgs.setVisibility(View.GONE);
		}

		// Any tap on the picture area opens the viewer at the first image, whichever slot was
		// touched.
		holder.rl_imgs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
				intent.putExtra("index", 0);
				// The cast relies on ArrayList being Serializable, since highImgUrls is always
				// assigned an ArrayList.
				intent.putExtra("imgs", (Serializable) highImgUrls);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Besides hiding every slot, this makes rl_imgs visible again after a recycled view may have
	 * had it hidden by the no-picture branch.
	 */
	private void resetImgViews(ViewHolder holder) {
		holder.rl_imgs.setVisibility(View.VISIBLE);
		holder.iv_firsttype.setVisibility(View.GONE);
		holder.iv_twotype_one.setVisibility(View.GONE);
		holder.iv_twotype_two.setVisibility(View.GONE);
		holder.iv_threetype_one.setVisibility(View.GONE);
		holder.iv_threetype_two.setVisibility(View.GONE);
		holder.iv_threetype_three.setVisibility(View.GONE);
		//4张图片
		holder.iv_fourtype_one.setVisibility(View.GONE);
		holder.iv_fourtype_two.setVisibility(View.GONE);
		holder.iv_fourtype_three.setVisibility(View.GONE);
		holder.iv_fourtype_four.setVisibility(View.GONE);
	}


	@Override
	public int inflate() {
		return R.layout.item_someonenews_item;
	}
}
