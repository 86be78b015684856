/*
 * Shows one user's moments feed under a header with that user's wallpaper and avatar, and lets the
 * owner post new moments or upload a new wallpaper. The intent extras id, name and sex set the
 * header background, the title, and whether the viewer is the feed's owner. A CommenPTRListView
 * runs the request, hands the user_info part to headviewData and fills the shared list through the
 * adapter. Camera and picker results come back through onActivityResult. A wallpaper upload ends
 * in the Handler, which shows the static bitmap stored before the upload began.
 */
package com.android.marrym.meet.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.meet.adapter.SomeOneNewsAdapter;
import com.android.marrym.meet.bean.MomentInfo;
import com.android.marrym.meet.bean.SomeOneUserInfo;
import com.android.marrym.meet.commen.BottomPopupWindow;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.HeadViewCallback;
import com.android.marrym.meet.commen.ListCallBack;
import com.android.marrym.meet.commen.PhotoAlbumActivity;
import com.android.marrym.meet.commen.PhotoWallActivity;
import com.android.marrym.meet.commen.RequestDao;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.SelectPicUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SomeOneNewsActivity extends BaseActivity implements ListCallBack, HeadViewCallback , OnClickListener{
	private List list;
	private SomeOneNewsAdapter newsAdapter;
	private View headView;
	/**
	 * Request code for the camera capture started in showBottom and matched in onActivityResult.
	 */
	public static final int REQUEST_CAMERA = 99;
	private String id;
	/**
	 * True when the logged-in user's id matches the id extra; it picks the title, the avatar
	 * target and the placeholder row in getList.
	 */
	private boolean isOwns;
	private String name;
	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout footView;
	private CommenPTRListView commenPTRListView;
	/**
	 * Static flag that other screens can set; onResume clears it and starts a refresh from the
	 * top.
	 */
	public static boolean isRefrashList = false;
	private String sex;
	/**
	 * Path of the photo file the camera is asked to write, kept until the camera result arrives.
	 */
	private String strPath;
	/**
	 * Static so the upload Handler can show the same picture that onActivityResult decoded before
	 * the upload.
	 */
	public static Bitmap bitmap;
	private ImageView imageViewline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_someone_news);
		
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		System.out.println("接受传递过来的性别=="+sex);
		imageViewline = (ImageView) findViewById(R.id.null_message_line);

		headView = LayoutInflater.from(this).inflate(R.layout.headview_recomend, null);
		
		// Sex "1" shows the man background and "2" the woman background; null or any other value
		// shows neither.
		if (sex != null) {
			switch (sex){
			case "1":
				headView.findViewById(R.id.iv_bg_man).setVisibility(View.VISIBLE);
				break;
					
			case "2":
				headView.findViewById(R.id.iv_bg_woman).setVisibility(View.VISIBLE);
				break;
			}
		}
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The current user's numeric id becomes a string and is compared case-insensitively with
		// the id extra.
		if ((AccountUtils.getUserInfo().id + "").equalsIgnoreCase(id)) {
			tv_title.setText("我的新鲜事");
			isOwns = true;
		}
		else {
			isOwns = false;
			tv_title.setText(name + "的新鲜事");
		}
		iv_back.setOnClickListener(this);

		// open own profile, or the viewed user's profile
		headView.findViewById(R.id.iv_avatar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOwns) {
					Intent intent = new Intent(SomeOneNewsActivity.this,UserDetailActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SomeOneNewsActivity.this,LookUserDetailActivity.class);
					// The id extra must parse as a decimal integer here, or Integer.valueOf
					// throws.
					intent.putExtra("uid", Integer.valueOf(id));
					startActivity(intent);
				}
			}
		}) ;
		list = new ArrayList();
		// The adapter holds this same list instance, so rows that getList adds are visible to it
		// without copying.
		newsAdapter = new SomeOneNewsAdapter(this, list, isOwns);


		RequestDao dao = new RequestDao();
		dao.setReqUrl("https://api.example/api/v2/moments/someone_info");
		dao.setParams(RequestParams.getSomeOneMoments(id));
		// The activity passes itself as both list and header callback, so the key, class and list
		// methods below serve this view.
		commenPTRListView = new CommenPTRListView(this, getWindow().getDecorView(), dao, headView, this, this);

		headView.findViewById(R.id.iv_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOwns) {
				}

			}
		});
	}

	@Override
	public void headviewData(String result) {
		if (result != null) {
			Log.i("LogUtils", "headview_json=====" + result);
			try {
				// Only the first parsed user is used; a null or empty result leaves the header
				// unchanged.
				List<SomeOneUserInfo> someOneUserInfos = CommenPTRListView.parseToObjectList(result,SomeOneUserInfo.class);
				if (someOneUserInfos!= null &&someOneUserInfos.size() > 0) {
					// An empty wallpaper URL falls back to the bundled banner instead of a network
					// load.
					if (TextUtils.isEmpty(someOneUserInfos.get(0).getWallpaper())) {
						((ImageView)headView.findViewById(R.id.iv_bg)).setImageResource(R.drawable.my_nes_banner);
					} else {
						Picasso.with(this).load(someOneUserInfos.get(0).getWallpaper()).into((ImageView) headView.findViewById(R.id.iv_bg));
					}
					if(TextUtils.isEmpty(someOneUserInfos.get(0).getAvatar())){
						((ImageView)headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
					}else{
						// The avatar goes through a Target rather than straight into the view, so
						// the bitmap can be cropped square first.
						Picasso.with(this).load(someOneUserInfos.get(0).getAvatar()).into(mAvatarTarget);
						((ImageView)headView.findViewById(R.id.iv_avatar)).setCropToPadding(true);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Picasso keeps only a weak reference to a Target, so it is held in a field to keep it alive
	 * while it loads.
	 */
	private Target mAvatarTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			try {
				// crop to a square: centred horizontally, from the top vertically
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				// Example: 300x200 gives retX 100, so the crop starts at x 50 and is 200x200;
				// 200x300 gives a 200x200 crop starting at 0,0.
				int retX = w > h ? w - h : 0;
				int retY = w > h ? 0 : h - w;
				bitmap = w > h ? Bitmap.createBitmap(bitmap, retX / 2, retY, h, h)
						: Bitmap.createBitmap(bitmap, retX, 0, w, w);

				((ImageView) headView.findViewById(R.id.iv_avatar)).setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
		}
	};

	/**
	 * Bottom sheet whose change item opens the album picker through SelectPicUtil; its result
	 * comes back in onActivityResult.
	 */
	private void showChangeWallpaperPop() {
		final BottomPopupWindow pw = new BottomPopupWindow(this,R.layout.bottom_pop_change_wallet);
		pw.showPopup(getWindow().getDecorView());
		pw.getContentView().findViewById(R.id.tv_change_wallet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicUtil.getByAlbum(SomeOneNewsActivity.this);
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
	public String parseJsonKey() {
		// JSON key under which the moment rows sit in the response.
		return "moments_info";
	}

	@Override
	public String parseHeadViewJsonKey() {

		// JSON key whose content is passed to headviewData.
		return "user_info";
	}

	@Override
	public Class<?> parseClass() {
		return MomentInfo.class;
	}

	@Override
	public List getList() {
		// On the owner's own empty feed, a MomentInfo with mid "own" is added, so the list holds
		// at least one row.
		if (isOwns && list.size() == 0) {
			MomentInfo momentInfo = new MomentInfo();
			momentInfo.setMid("own");
			list.add(momentInfo);
		}
		return list;
	}

	@Override
	public BaseAdapter getAdapter() {
		return newsAdapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefrashList) {
			isRefrashList = false;
			// The refresh is forced to pull from the start so that it reloads the first page.
			commenPTRListView.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			commenPTRListView.getPullToRefreshListView().setRefreshing(false);
		}
	}
	public void showBottom()
	{
		// Bottom sheet with four choices: write text, take a photo, pick from the album, or
		// cancel.
		final BottomPopupWindow pw = new BottomPopupWindow(this,R.layout.bottom_pop_send_news);
		pw.showPopup(getWindow().getDecorView());

		//发字符
		pw.getContentView().findViewById(R.id.words).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SomeOneNewsActivity.this,EditMomentActivity.class);
				// EditMomentActivity reads its static into_type, so it is set before the editor
				// starts.
				EditMomentActivity.into_type = 1;
				startActivity(intent);
				pw.dismiss();
			}
		});

		//拍照
		pw.getContentView().findViewById(R.id.photograph).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The file is named after the current time in milliseconds, so each capture
					// gets a new name.
					File file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis())
							+ ".JPEG");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

					// Saved now because the camera result intent is not read for the path;
					// onActivityResult uses this field.
					strPath = file.getPath();

					startActivityForResult(intent, REQUEST_CAMERA);

				}catch (Exception e)
				{
					e.printStackTrace();
				}

				pw.dismiss();


			}
		});

		//相册
		pw.getContentView().findViewById(R.id.photowall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMomentActivity.into_type = 1;
				Intent intent = new Intent(SomeOneNewsActivity.this,PhotoAlbumActivity.class);
				PhotoWallActivity.into_type = "1";
				startActivity(intent);
				pw.dismiss();
			}
		});

		//取消
		pw.getContentView().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A request code of 0 is ignored completely, and the superclass is not called for it.
		if (requestCode != 0) {
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
		
				// The single photo replaces any earlier selection: the map is keyed by path, and
				// its values are copied into the URL list the editor reads.
				EditMomentActivity.selectionImage.clear();
				EditMomentActivity.selectionImage.put(strPath, strPath);
				EditMomentActivity.selectImgUrl.clear();
				EditMomentActivity.selectImgUrl.addAll(EditMomentActivity.selectionImage.values());
			
				Intent intent = new Intent(this,EditMomentActivity.class);
				EditMomentActivity.into_type = 1;
				startActivity(intent);
			
			
			}
			
			// Every non-zero result also goes to SelectPicUtil, which returns a bitmap only for
			// its own requests.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 获得bitmap.
			bitmap = com.android.marrym.utils.SelectPicUtil.onActivityResult(this, requestCode, resultCode, data,dm.widthPixels, (int)(dm.widthPixels * 0.62), 10,6);
			if (bitmap != null) {
				String url = "https://api.example/api/v2/file/wallpaper";
				String file = "//sdcard/wallert.jpg";
				HashMap<String, String> params = RequestParams.getBaseParams();
				// The upload reports back through the handler field, whose callback runs on this
				// activity's thread.
				RequestUtils.uploadOneFile(url, file, params, handler, 0);
			}
		
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Only what DEFALT_SUCCESS is acted on; success shows the new wallpaper and flags the three feed
	 * fragments to reload.
	 */
	Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages other than DEFALT_SUCCESS are ignored but still reported as handled.
			switch (msg.what) {
				case RequestUtils.DEFALT_SUCCESS:
					String result = (String) msg.obj;
					if (result != null) {
						try {
							JSONObject object = new JSONObject(result);
							// getBoolean throws JSONException when "success" is missing, and that
							// is only logged.
							boolean success = object.getBoolean("success");
							if (success) {
								((ImageView)headView.findViewById(R.id.iv_bg)).setImageBitmap(bitmap);
								// Sets the three fragments' static flags so they reload their
								// lists next time.
								FollowFragment.isRefrashList = true;
								LocalFragment.isRefrashList = true;
								RecommendFragment.isRefrashList = true;
							} else {
								Toast.makeText(SomeOneNewsActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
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
