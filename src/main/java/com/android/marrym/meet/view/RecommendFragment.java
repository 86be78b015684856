/*
 * Builds the recommend feed: a pull-to-refresh list of RecommendBean moments under a header
 * showing the user's nickname, avatar and today's topic image. initView creates the header,
 * adapter and CommenPTRListView, with this fragment serving as the list, refresh and header
 * callback. initHandler then starts a worker thread whose MyHandler fetches the topic through
 * DataService and posts the image, id and name back to the UI thread. The comment callbacks edit
 * the shared list in place and notify the adapter, and onResume can trigger a delayed list refresh
 * through the static isRefrashList flag.
 */
package com.android.marrym.meet.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.UserTopicDetailActivity;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserTopicBean;
import com.android.marrym.meet.adapter.RecommendAdapter;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.HiddenKeyBookLayout;
import com.android.marrym.meet.commen.InputContentView;
import com.android.marrym.meet.commen.ListCallBack;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.commen.RefreshHeadCallBack;
import com.android.marrym.meet.commen.RequestDao;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.BlurBitmapUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面
 * 
 */
public class RecommendFragment extends Fragment implements ListCallBack,
		AdapterView.OnItemClickListener, RefrashListCallBack, RefreshHeadCallBack {

	/**
	 * Sent both as the moment-list parameter and to getRecommend in the header request.
	 */
	private int type = 2;
	private CommenPTRListView ptrListView;
	private List list;
	private RecommendAdapter adapter;
	private HiddenKeyBookLayout hkbL;
	private InputContentView inputContentView;
	/**
	 * Shared by all instances; when onResume finds it true, it clears it and refreshes the list a
	 * second later.
	 */
	public static boolean isRefrashList = false;
	private SimpleDraweeView mIvBg;
	private static final int REQUEST_HEAD_NAME = 1;
	/**
	 * Bound to the looper of the worker thread made in initHandler, so its messages run off the UI
	 * thread.
	 */
	private MyHandler mHandler;
	View headView;
	private TextView nickname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commen_ptr_listview, container, false);
		initView(view);
		// Runs after initView because the request's UI-thread step writes to mIvBg, which initView
		// assigns.
		initHandler();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each view creation starts its own worker thread; it ends with the view.
		mHandler.getLooper().quit();
	}

	private void initHandler() {
		HandlerThread mHandlerThread = new HandlerThread("");
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());
		// The single message queued here makes the worker fetch the header topic once per view
		// creation.
		mHandler.sendEmptyMessage(REQUEST_HEAD_NAME);
	}

	private void initView(View view) {

		this.inputContentView = (InputContentView) view
				.findViewById(R.id.inputContentView);

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.headview_recomend, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mIvBg = (SimpleDraweeView) headView.findViewById(R.id.iv_bg);

		nickname = (TextView) headView.findViewById(R.id.nickname);
		nickname.setText(AccountUtils.getUserInfo().nickname);

		mIvBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// today_tid stays null until the header request succeeds, so a click before then
				// sends a null "t_id" extra.
				Log.e("当前话题Id", String.valueOf(today_tid));
				Intent intent = new Intent(getActivity(),
						UserTopicDetailActivity.class);
				intent.putExtra("t_id", today_tid);
				startActivity(intent);
			}
		});
		// An empty avatar shows the default icon; otherwise Picasso loads it into mAvatarTarget,
		// which crops it square.
		if (TextUtils.isEmpty(AccountUtils.getUserInfo().avatar)) {
			((ImageView) headView.findViewById(R.id.iv_avatar))
					.setImageResource(R.drawable.icon_default_avatar);
		} else {
			Picasso.with(getActivity())
					.load(!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar) ? AccountUtils
							.getUserInfo().avatar : "")
					.into(mAvatarTarget);
		}
			headView.findViewById(R.id.iv_avatar).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens SomeOneNewsActivity for the signed-in user, passing id and sex
							// as strings and an empty name.
							Intent i = new Intent(getActivity(),
									SomeOneNewsActivity.class);
							i.putExtra("id", AccountUtils.getUserInfo().id + "");
							i.putExtra("name", "");
							i.putExtra("sex", AccountUtils.getUserInfo().sex + "");
							startActivity(i);
						}
					});
			((ImageView) headView.findViewById(R.id.iv_avatar))
					.setCropToPadding(true);

		list = new ArrayList();
		adapter = new RecommendAdapter(getActivity(), list, this);
		RequestDao dao = new RequestDao();
		dao.setReqUrl("https://api.datingapp.example/api/v2/moments/info");
		// type 2 goes out as a string parameter, the same value getRecommend receives in the
		// header request.
		dao.setParams(RequestParams.getMomentListParams(type + ""));
		ptrListView = new CommenPTRListView(getActivity(), view, dao,
				headView, this, this);
		PullToRefreshListView p = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		p.getRefreshableView().setOnItemClickListener(this);

		hkbL = (HiddenKeyBookLayout) view.findViewById(R.id.hkbL);
		inputContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The negated first clause is true exactly when the later clauses hold, so the
				// test passes only when both bottoms are non-zero and the bottom edge moved down
				// by more than a third of the display height. For example, on a 1920-pixel
				// display, oldBottom 1000 and bottom 1800 gives 800 > 640, which closes the
				// content view.
				if (!(oldBottom == 0
						|| bottom == 0
						|| (oldBottom - bottom <= getActivity()
								.getWindowManager().getDefaultDisplay()
								.getHeight() / 3) ? false : true)
						&& oldBottom != 0
						&& bottom != 0
						&& bottom - oldBottom > getActivity()
								.getWindowManager().getDefaultDisplay()
								.getHeight() / 3) {
					inputContentView.closeViewNoCloseInput();
				}
			}
		});
	}

	/**
	 * 设置背景横幅
	 */
	private void setWallPaper() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		String wallpaper = AccountUtils.getUserInfo().wallpaper;
		// The banner is sized to the screen width and 62% of it, then centre-cropped; on a
		// 1080-pixel-wide screen that is 1080 by 669, since the int cast drops the .6.
		Picasso.with(getActivity())
				.load(!TextUtils.isEmpty(wallpaper) ? wallpaper : "")
				.placeholder(R.drawable.my_nes_banner)
				.error(R.drawable.my_nes_banner)
				.resize(dm.widthPixels, (int) (dm.widthPixels * 0.62))
				.centerCrop().into((ImageView) headView.findViewById(R.id.iv_bg));
	}

	@Override
	public Class<?> parseClass() {
		return RecommendBean.class;
	}

	@Override
	public List getList() {
		return list;
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefrashList) {
			isRefrashList = false;
			// new Handler() binds to the calling thread's looper, and onResume runs on the UI
			// thread, so the delayed refresh runs there too.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					refrashList();
				}
			}, 1000);
		}
	}

	@Override
	public void refrashList() {
		// Switches the wrapped pull-to-refresh view into its refreshing state.
		ptrListView.getPullToRefreshListView().setRefreshing(true);
	}

	@Override
	public InputContentView getInputContentView() {
		return inputContentView;
	}

	@Override
	public String parseJsonKey() {
		return "info";
	}

	@Override
	public void refrashListByAdd(Comment comment, int tPosition, int cPosition,
			String type) {
		// A "comment" is appended to the moment's comments; a "reply" is inserted right after the
		// comment it answers, so cPosition 2 puts it at index 3. Any other type leaves the data as
		// is but still notifies the adapter. tPosition must be a valid index into list.
		if (type.equalsIgnoreCase("comment")) {
			((RecommendBean) list.get(tPosition)).getComments().add(comment);
		} else if (type.equalsIgnoreCase("reply")) {
			((RecommendBean) list.get(tPosition)).getComments().add(
					cPosition + 1, comment);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void refrashListByDel(int tPosition, int rPosition, String type) {
		// "new" removes the whole moment at tPosition and "comment" removes its comment at
		// rPosition; any other type changes nothing.
		if (type.equalsIgnoreCase("new")) {
			this.list.remove(tPosition);
		} else if (type.equalsIgnoreCase("comment")) {
			((RecommendBean) list.get(tPosition)).getComments()
					.remove(rPosition);
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the worker looper; only REQUEST_HEAD_NAME does any work.
	 */
	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_HEAD_NAME:
				request();
				break;
			default:
				break;
			}

		}

		private void request() {
			try {
				// getRecommend blocks this worker thread, not the UI thread; any exception,
				// including one from reading a null response, is caught and printed.
				final Response<UserTopicBean> response = DataService
						.getInstance().getRecommend(type);
				if (response.success) {
					// The view write and the topic fields are set on the UI thread, the same
					// thread where the banner click listener reads today_tid.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mIvBg.setImageURI(response.data.topic_info.today_tpic);
							RecommendFragment.this.today_tid = response.data.topic_info.today_tid;
							RecommendFragment.this.today_tname = response.data.topic_info.today_tname;
						}
					});
				} else {
					Log.e("请求回调", response.msg);
				}
			} catch (Exception e) {
				System.out.println("数据解析异常");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refreshHead() {
	}

	/**
	 * Filled from the header request; today_tid becomes the topic extra when the banner is
	 * clicked.
	 */
	private String today_tid;
	private String today_tname;

	/**
	 * Kept in a field because Picasso holds targets only weakly.
	 */
	private Target mAvatarTarget = new Target() {
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

			((ImageView) headView.findViewById(R.id.iv_avatar))
					.setImageResource(R.drawable.icon_default_avatar);
		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmapSource,
				Picasso.LoadedFrom from) {
			try {
				Bitmap newMap;
				int width = bitmapSource.getWidth();
				int height = bitmapSource.getHeight();
				// Crops to a square of the shorter side. Wider images are cut centred: 400×300
				// starts at x 50 and gives 300×300. Taller ones keep the top: 300×400 keeps the
				// top 300 rows.
				if (width > height) {
					int dx = width - height;
					newMap = Bitmap.createBitmap(bitmapSource, dx / 2, 0,
							height, height);
				} else {
					newMap = Bitmap.createBitmap(bitmapSource, 0, 0, width,
							width);
				}
				((ImageView) headView.findViewById(R.id.iv_avatar))
						.setImageBitmap(newMap);
			} catch (OutOfMemoryError ex) {
				// On out-of-memory the source bitmap is recycled and the avatar keeps whatever it
				// showed before.
				if (bitmapSource != null && !bitmapSource.isRecycled()) {
					bitmapSource.recycle();
				}
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

			((ImageView) headView.findViewById(R.id.iv_avatar))
					.setImageResource(R.drawable.icon_default_avatar);
		}
	};

	/**
	 * Blurs a loaded image with radius 25 and shows it as the banner; load start and failure leave
	 * the banner unchanged.
	 */
	Target target = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(getActivity(), bitmap, 25f);
			((ImageView) headView.findViewById(R.id.iv_bg))
					.setImageBitmap(blurBitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

		}
	};

}
