/*
 * Composes and publishes a moment with optional photos. The chosen photos live in two static
 * collections: selectImgUrl, the ordered list the grid shows, and selectionImage, a map keyed by
 * file path. onResume rebuilds the list from the map when isRefresh is true, and onDestroy clears
 * both collections. Sending posts the text at once when no photo is chosen; otherwise it uploads
 * the files first, and the handler publishes with the returned picture paths. After a successful
 * publish, the handler sets reload flags on the screens chosen by into_type and closes the
 * activity.
 */
package com.android.marrym.meet.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.meet.commen.BottomPopupWindow;
import com.android.marrym.meet.commen.ClickCallBack;
import com.android.marrym.meet.commen.PhotoAlbumActivity;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.ListUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMomentActivity extends BaseActivity implements View.OnClickListener, ClickCallBack {
	private GridView choose_iamge_gridview;
	private SelectPhotoAdapter selectPhotoAdapter;
	/**
	 * With nine photos the adapter hides the add tile, so no further photo can be picked from the
	 * grid.
	 */
	public final static int selectImageMax = 9;
	/**
	 * Static, so the selection survives between instances of this activity until onDestroy clears
	 * it.
	 */
	public static List<String> selectImgUrl = new ArrayList<String>();
	/**
	 * Both key and value are the file path, so adding the same path twice keeps one entry.
	 * Iteration order is not insertion order, so a rebuild in onResume may reorder the grid.
	 */
	public static HashMap<String, String> selectionImage = new HashMap<String, String>();
	//拍照请求码
	public static int REQUEST_CAMERA = 999;
	/**
	 * Path of the file the camera is asked to write. It is set just before the camera starts and
	 * read when the camera result comes back.
	 */
	private String strPath;
	private ImageView iv_back;
	private TextView tv_back;
	private EditText shuoshuo_edit;
	private TextView tv_title;
	private TextView tv_send;
	private TextView t_nickname;
	private String t_name;
	private TextView tv_content_length;
	private String t_id;
	private String thumb_pics;
	/**
	 * When true, the next onResume copies selectionImage into the grid list and then resets the
	 * flag.
	 */
	public static boolean isRefresh;
	/**
	 * Read after a successful publish. The value 1 flags the single-user moments list for reload,
	 * 2 flags the three feed fragments, and any other value flags none.
	 */
	public static int into_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_moment);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_content_length = (TextView) findViewById(R.id.tv_content_length);
		shuoshuo_edit = (EditText) findViewById(R.id.shuoshuo_edit);
		choose_iamge_gridview = (GridView) findViewById(R.id.choose_iamge_gridview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_send = (TextView) findViewById(R.id.tv_send);
		t_nickname = (TextView) findViewById(R.id.t_nickname);
		tv_title.setText("记录中");
		tv_send.setText("发送");
		tv_send.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		t_name = intent.getStringExtra("t_name");
		t_id = intent.getStringExtra("t_id");
		System.out.println("传递t_name" + t_name + "传递t_id" + t_id);
		// The topic label shows only when a topic name was passed in. t_id is sent with the moment
		// whether or not it is null.
		if (!TextUtils.isEmpty(t_name)) {
			t_nickname.setVisibility(View.VISIBLE);
			t_nickname.setText("# " + t_name +" #");
		}
		// The adapter is given the static list itself, so changes to selectImgUrl appear after
		// notifyDataSetChanged.
		selectPhotoAdapter = new SelectPhotoAdapter(EditMomentActivity.this, selectImgUrl, EditMomentActivity.this);
		choose_iamge_gridview.setAdapter(selectPhotoAdapter);
		shuoshuo_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 1000; for example, 37 characters reads
				// "37/1000".
				tv_content_length.setText(shuoshuo_edit.getText().toString().length() + "/1000");
			}
		});
		iv_back.setVisibility(View.GONE);
		tv_back.setVisibility(View.VISIBLE);
		tv_send.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_send.setTextColor(Color.parseColor("#65C5C8"));
	}

	/*
  发送动态，有图片时先上传图片
 */
	private void send() {
		// With no photos, the publish request goes out at once with empty picture fields.
		// Otherwise the files are uploaded first, and the handler publishes when the upload reply,
		// tagged 100, comes back.
		if (selectImgUrl.size() == 0) {
			RequestUtils.post("https://api.moments.example/api/v2/moments/publish_moments", RequestParams.getPublishMoment("open", shuoshuo_edit.getText().toString(),
					"", "", t_id), handler, 0);
		} else {
			RequestUtils.uploadFileNotCompress("https://api.moments.example/api/v2/moments/upload", selectImgUrl, RequestParams.getBaseParams(),
					handler, 100);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send:
				send();
				break;
			case R.id.tv_back:
				finish();
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acts only when the flag is set and the map has entries, so an empty map leaves the
		// current list untouched.
		if (isRefresh && selectionImage.size() > 0) {
			selectImgUrl.clear();
			selectImgUrl.addAll(convertMapToArrayList(selectionImage));
			// Passes size + 1 so the add tile counts when sizing the grid.
			setListViewHeightBasedOnChildren(choose_iamge_gridview, selectImgUrl.size() + 1);
			selectPhotoAdapter.notifyDataSetChanged();
			isRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static collections stops an old selection from appearing the next time this
		// screen opens.
		selectImgUrl.clear();
		selectionImage.clear();
	}

	@Override
	public void onClick(String type, int position) {
		// A delete tap removes that photo. An image tap acts only on the add tile, whose position
		// equals the list size; for example, position 3 with three photos opens the picker.
		if (type.equals("delete")) {
			updateSelectImage(position);
		} else {
			if (type.equals("image")) {
				if (position == selectImgUrl.size()) {
					showBottom();
				}
			}
		}
	}

	/**
	 * 重写回调的方法
	 *
	 * @param requestCode 请求码
	 * @param resultCode  结果
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request code 0 return here without reaching the superclass.
		if (requestCode == 0) {
			return;
		}
		// The camera wrote to strPath, so that path is added to both the list and the map to keep
		// them in step.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			selectImgUrl.add(strPath);
			selectionImage.put(strPath, strPath);
			setListViewHeightBasedOnChildren(choose_iamge_gridview, selectImgUrl.size() + 1);
			selectPhotoAdapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//选择拍照或从相册选取图片
	public void showBottom() {
		final BottomPopupWindow pw = new BottomPopupWindow(this, R.layout.bottom_pop_send_news);
		pw.showPopup(getWindow().getDecorView());
		// The shared popup layout also holds a words option; it is hidden here, leaving
		// photograph, album and cancel.
		pw.getContentView().findViewById(R.id.words).setVisibility(View.GONE);
		pw.getContentView().findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoGraph();
				pw.dismiss();
			}
		});
		pw.getContentView().findViewById(R.id.photowall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditMomentActivity.this, PhotoAlbumActivity.class);
				// REORDER_TO_FRONT brings an existing album activity forward instead of stacking
				// another. The album is started without a request code, so nothing comes back
				// through onActivityResult.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				pw.dismiss();
			}
		});
		pw.getContentView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

	}

	public void updateSelectImage(int position) {
		// The map entry must be removed before the list entry, because its key is read from the
		// list at that position.
		selectionImage.remove(selectImgUrl.get(position));
		selectImgUrl.remove(position);
		setListViewHeightBasedOnChildren(choose_iamge_gridview, selectImgUrl.size() + 1);
		selectPhotoAdapter.notifyDataSetChanged();
	}

	class SelectPhotoAdapter extends com.android.marrym.meet.adapter.ListAdapter {
		private ClickCallBack clickCallBack;

		public SelectPhotoAdapter(Context context, List<?> list, ClickCallBack clickCallBack) {
			super(context, list);
			this.clickCallBack = clickCallBack;
		}

		@Override
		public int inflate() {
			return R.layout.item_recommend_photo;
		}

		@Override
		public int getCount() {
			// One extra cell after the photos holds the add tile.
			return list.size() + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = super.getView(position, convertView, parent);
				holder.image = ((ImageView) convertView.findViewById(R.id.image));
				holder.deleteImg = ((ImageView) convertView.findViewById(R.id.iv_delete));
				convertView.setTag(holder);
			} else {
				holder = ((ViewHolder) convertView.getTag());
			}
			// A reused cell may be the add tile hidden at nine images.
			holder.image.setVisibility(View.VISIBLE);
			// The cell at list.size is the add tile, and both the placeholder and the error
			// drawable show the add icon whatever the load does.
			if (position == list.size()) {
				Picasso.with(context).load("file://").placeholder(R.drawable.icon_add_photo)
						.error(R.drawable.icon_add_photo).into(holder.image);
				// With nine photos the add tile sits at position 9 and is hidden.
				if (position == selectImageMax) {
					holder.image.setVisibility(View.GONE);
				}
				holder.deleteImg.setVisibility(View.GONE);
			} else if (position < list.size()) {
				Picasso.with(context).load("file://" + list.get(position)).fit().into(holder.image);
				holder.deleteImg.setVisibility(View.VISIBLE);
			}
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ListUtils.isEmpty(list)) {
						return;
					}
					// Position equals list.size only on the add tile, whose delete icon is hidden.
					if (position <= list.size()) {
						clickCallBack.onClick("delete", position);
					}
				}
			});
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickCallBack.onClick("image", position);
				}
			});
			return convertView;
		}
	}

	//拍照
	private void photoGraph() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time in milliseconds, so each shot gets a new name in
			// the external storage root.
			File file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) +
					".JPEG");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			strPath = file.getPath();
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the map's values in its iteration order. Values equal keys here, so the result is the
	 * chosen paths.
	 */
	public ArrayList convertMapToArrayList(HashMap<String, String> map) {
		ArrayList values = new ArrayList();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			values.add(entry.getValue());
		}
		return values;
	}

	/**
	 * Sizes the grid to hold all its rows without scrolling. It measures the first cell of each
	 * row at unspecified size and adds 10 px per row. For example, 4 cells in 3 columns measures
	 * cells 0 and 3, giving two rows.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView, int allCount) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			//得到列数
			int col = listView.getNumColumns();
			for (int i = 0; i < allCount; i += col) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight() + 10;
			}
			//得到总高度
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(12, 12, 12, 12);
			listView.setLayoutParams(params);
		}

	}

	static class ViewHolder {
		private ImageView image;
		private ImageView deleteImg;
	}

	/**
	 * 上传和发表的回调
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// FAIL means a failed request, 100 is the image upload result, and DEFALT_SUCCESS is the publish
			// result.
			switch (msg.what) {
				// A failed request shows a toast and closes the progress dialog, so neither the
				// upload nor the publish continues.
				case RequestUtils.FAIL:
					Toast.makeText(EditMomentActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					CommonUtils.dismissProgressDialog(EditMomentActivity.this);
					break;
				case 100:
					//上传图片成功后所返回的

					String result = (String) msg.obj;
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a true success flag goes on to publish; otherwise the dialog
							// closes and nothing is posted.
							if (jsonObject.getBoolean("success")) {
								JSONObject data = jsonObject.getJSONObject("data");
								String thumb_pics = data.getString("thumb_pics");
								String pics = data.getString("pics");
								System.out.println("t_id请求发布" + t_id + "t_name" + t_name);
								// Publishes with the server's thumbnail and picture paths and the
								// text as it is now, so edits made during the upload are included.
								RequestUtils.post("https://api.moments.example/api/v2/moments/publish_moments", RequestParams.getPublishMoment("open", shuoshuo_edit.getText().toString(),
										thumb_pics, pics, t_id), handler, 0);
							} else {
								CommonUtils.dismissProgressDialog(EditMomentActivity.this);
							}
						} catch (JSONException e) {
							CommonUtils.dismissProgressDialog(EditMomentActivity.this);
							e.printStackTrace();
						}
					}
					break;
				// The dialog closes first, so it is gone whatever the reply holds. A false success
				// leaves the screen open with no message.
				case RequestUtils.DEFALT_SUCCESS:
					CommonUtils.dismissProgressDialog(EditMomentActivity.this);
					//发表动态后返回的
					String result1 = (String) msg.obj;
					if (result1 != null) {
						try {
							JSONObject jsonObject = new JSONObject(result1);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								// Sets the static reload flags so the chosen lists fetch again,
								// then finishes this screen.
								if (into_type==1) {
									SomeOneNewsActivity.isRefrashList=true;
								} else if (into_type==2) {
									RecommendFragment.isRefrashList=true;
									FollowFragment.isRefrashList=true;
									LocalFragment.isRefrashList=true;
								}
								Toast.makeText(EditMomentActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
			return true;
		}
	});


}
