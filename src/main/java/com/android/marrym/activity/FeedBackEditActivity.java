/*
 * Collects a feedback text, a contact phone number and optionally one photo, then sends them to
 * the server. Photos come from the camera or a content picker through showBottom and
 * onActivityResult. They are kept as local paths in imgUrl and shown in a grid by FeedBackAdapter,
 * which adds a trailing add cell. On submit, if a photo exists the first one is uploaded, and
 * handler feeds the upload reply into the feedback post; otherwise the feedback is posted
 * directly. The progress dialog opened in onClick is closed by the handler branch that ends the
 * request chain.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.meet.adapter.ListAdapter;
import com.android.marrym.meet.commen.BottomPopupWindow;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.SelectPicUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackEditActivity extends BaseActivity implements OnClickListener {
	private EditText feedback_edit, et_tel;
	private TextView tv_send, tv_title;
	private ImageView iv_back;
	FeedBackAdapter adapter;
	/**
	 * Local file paths of the chosen photos, in pick order; the adapter renders one cell per
	 * entry, and only the entry at index 0 is ever uploaded.
	 */
	private List<String> imgUrl = new ArrayList<String>();
	private GridView choose_iamge_gridview;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * camera results from picker results.
	 */
	public static final int REQUEST_ALBUM = 998;
	public static final int REQUEST_CAMERA = 999;
	/**
	 * Path of the file the camera app was asked to write; it is set just before launching the
	 * capture so onActivityResult can add it once the result comes back OK.
	 */
	private String camera_pic_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_edit);
		initView();

	}

	/**
	 * Binds the views and attaches the adapter over imgUrl before any photo is picked, so the grid
	 * starts with only the add cell.
	 */
	private void initView() {
		choose_iamge_gridview = (GridView) findViewById(R.id.choose_iamge_gridview);
		feedback_edit = (EditText) findViewById(R.id.feedback_edit);
		et_tel = (EditText) findViewById(R.id.et_tel);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		adapter = new FeedBackAdapter(FeedBackEditActivity.this, imgUrl);
		choose_iamge_gridview.setAdapter(adapter);
		tv_title.setText("意见反馈");
		tv_send.setText("提交");
		tv_send.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);

	}

	/**
	 * Message codes here come from the network calls: 100 is the upload result that onClick asks
	 * for, and RequestUtils' success and failure codes are the submit outcomes.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Upload finished: msg.obj is the server's reply text, passed unchanged as the file
			// field of the feedback so the submit request refers to the uploaded file. A null
			// reply ends the chain here with a failure toast.
			case 100:
				String fileJson = (String) msg.obj;

				if (fileJson != null) {

					RequestUtils.post("https://app.example/api/v2/feedback/submit", RequestParams.getSubmitFeedBack(feedback_edit.getText()
							.toString().trim(), et_tel.getText().toString().trim(), fileJson), handler, 0);

				} else {
					Toast.makeText(FeedBackEditActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					CommonUtils.dismissProgressDialog(FeedBackEditActivity.this);
				}
				break;

			// The dialog is closed first so every outcome below leaves the screen usable,
			// including an unparsable reply whose JSONException is only printed; the activity
			// closes only when the reply's success flag is true.
			case RequestUtils.DEFALT_SUCCESS:
				CommonUtils.dismissProgressDialog(FeedBackEditActivity.this);
				String json = (String) msg.obj;
				if (json != null) {
					try {
						JSONObject json1 = new JSONObject(json);
						if (json1.getBoolean("success")) {
							Toast.makeText(FeedBackEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FeedBackEditActivity.this, "提交失败", Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case RequestUtils.FAIL:
				Toast.makeText(FeedBackEditActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				CommonUtils.dismissProgressDialog(FeedBackEditActivity.this);
				break;

			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Grid adapter over the photo paths: cells 0 to size-1 show picked photos, and the extra last
	 * cell is the add button that opens showBottom.
	 */
	class FeedBackAdapter extends ListAdapter {

		@SuppressWarnings("rawtypes")
		public FeedBackAdapter(Context context, List<?> list) {
			super(context, list);
		}

		// One extra cell for the "add photo" button
		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = super.getView(position, convertView, parent);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.deleteImg = (ImageView) convertView.findViewById(R.id.iv_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Add cell. Worked example: with one photo picked, getCount is 2 and this cell is at
			// position 1, so it is hidden and no second photo can be added through the grid,
			// matching the single upload in onClick.
			if (position == list.size()) {
				Picasso.with(context).load("file://").placeholder(R.drawable.icon_add_photo)
						.error(R.drawable.icon_add_photo).into(holder.image);

				if (position == 1) {
					holder.image.setVisibility(View.GONE);
				}
				holder.deleteImg.setVisibility(View.GONE);
			} else if (position < list.size()) {
				Picasso.with(context).load("file://" + list.get(position)).fit().into(holder.image);
				holder.deleteImg.setVisibility(View.VISIBLE);
			}
			// Only the add cell reacts to taps; taps on photo cells do nothing because their
			// position is below list.size().
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == list.size()) {
						showBottom();
					}
				}
			});

			holder.deleteImg.setVisibility(View.GONE);

			return convertView;
		}

		@Override
		public int inflate() {
			return R.layout.item_recommend_photo;
		}

	}

	static class ViewHolder {
		private ImageView image, deleteImg;
	}

	/**
	 * Shows the bottom sheet with the text option hidden. Each remaining option dismisses the
	 * sheet after acting, and camera or album results come back in onActivityResult with the
	 * matching request code.
	 */
	private void showBottom() {
		final BottomPopupWindow pw = new BottomPopupWindow(FeedBackEditActivity.this, R.layout.bottom_pop_send_news);
		pw.showPopup(getWindow().getDecorView());
		View words = pw.getContentView().findViewById(R.id.words);
		words.setVisibility(View.GONE);
		pw.getContentView().findViewById(R.id.photograph).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture target is named by the current time in milliseconds under the
					// external storage root, so each shot gets a new file.
					File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".JPEG");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					camera_pic_path = file.getPath();
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (Exception e) {
				}
				pw.dismiss();
			}
		});
		pw.getContentView().findViewById(R.id.photowall).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 相册
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("image/*");
				startActivityForResult(getAlbum, REQUEST_ALBUM);
				pw.dismiss();

			}
		});
		pw.getContentView().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Input is checked first; the progress dialog shown here stays up until handler receives a
		// result.
		case R.id.tv_send:
			if (validate()) {
				CommonUtils.showProgressDialog(FeedBackEditActivity.this);
				// With a photo, only imgUrl.get(0) is uploaded, and the submit waits for the
				// upload reply tagged 100. Without a photo, the feedback is posted at once with an
				// empty file field.
				if (imgUrl.size() > 0) {
					RequestUtils.uploadFile("https://app.example/api/v2/file/upload", "uploadedfile", imgUrl.get(0),
							RequestParams.getUploadFeedBackFile(), handler, 100);
				} else {
					RequestUtils.post("https://app.example/api/v2/feedback/submit", RequestParams.getSubmitFeedBack(feedback_edit.getText()
							.toString().trim(), et_tel.getText().toString().trim(), ""), handler, 0);

				}
			}

			break;

		default:

			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: the description
	 * is non-empty, the contact is non-empty, and the contact matches CommonUtils.isPhoneNumRegex.
	 * The text is trimmed before every check.
	 */
	private boolean validate() {

		if (TextUtils.isEmpty(feedback_edit.getText().toString().trim())) {
			Toast.makeText(FeedBackEditActivity.this, "请输入问题描述", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
			Toast.makeText(FeedBackEditActivity.this, "请输入联系方式", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!CommonUtils.isPhoneNumRegex(et_tel.getText().toString().trim())) {
			Toast.makeText(FeedBackEditActivity.this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, leaving imgUrl unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
			case REQUEST_CAMERA:
				imgUrl.add(camera_pic_path);
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_ALBUM:
				// Picker results give a content Uri, which SelectPicUtil.dealUri turns into one
				// whose path is stored; notifyDataSetChanged then adds a cell for it.
				uri = data.getData();
				uri = SelectPicUtil.dealUri(FeedBackEditActivity.this, uri);
				imgUrl.add(uri.getPath());
				adapter.notifyDataSetChanged();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
