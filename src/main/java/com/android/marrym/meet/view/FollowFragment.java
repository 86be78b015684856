/*
 * Shows the user's feed in a pull-to-refresh list under a header with the user's nickname, avatar
 * and a topic picture. onCreateView calls initView to build the header, the adapter and a
 * CommenPTRListView that loads RecommendBean entries, then calls initHandler. initHandler starts a
 * worker thread that fetches the recommended topic and posts its picture, id and name back to the
 * UI thread. The list field is shared with the adapter and with CommenPTRListView through the
 * ListCallBack getters, and the refrashListByAdd/Del callbacks edit it in place before notifying
 * the adapter. When the public static isRefrashList flag is true at resume, it triggers a delayed
 * reload.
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
import android.widget.RelativeLayout;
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

public class FollowFragment extends Fragment implements ListCallBack,AdapterView.OnItemClickListener ,RefrashListCallBack,RefreshHeadCallBack{
	private CommenPTRListView ptrListView;
	private RecommendAdapter adapter;
	/**
	 * Raw list of RecommendBean entries (cast on read in the refresh callbacks); the same object
	 * is given to RecommendAdapter and returned from getList.
	 */
	private List list;    
	private HiddenKeyBookLayout hkbL;
	private InputContentView inputContentView;
	/**
	 * When true at onResume, it is cleared and a list reload runs one second later.
	 */
	public static boolean isRefrashList=false;
	
	View headView;
	
	private TextView nickname;
	private SimpleDraweeView mIvBg;
	

	 private MyHandler mHandler;
	 /**
	  * Passed to getRecommend as the kind of topic to fetch for the header.
	  */
	 private int type = 2;
	 /**
	  * Set on the UI thread once the header request succeeds; until then a tap on the header
	  * picture sends a null t_id extra.
	  */
	 private String today_tid;
	 private String today_tname;
	/**
	 * Message code that makes the worker handler run the header-topic request.
	 */
	private static final int REQUEST_HEAD_NAME = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commen_ptr_listview, container, false);
		// initView must run first because the worker's result is applied to mIvBg, which initView
		// assigns.
		initView(view);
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
		 	// Each view creation gets its own thread, and the message sent right after queues the
		 	// single header request on it.
		 	HandlerThread mHandlerThread = new HandlerThread("");
	        mHandlerThread.start();
	        mHandler = new MyHandler(mHandlerThread.getLooper());
	        mHandler.sendEmptyMessage(REQUEST_HEAD_NAME);
		
	}
	/**
	 * Bound to the worker looper, so handleMessage and request run off the UI thread; unknown
	 * message codes are ignored.
	 */
	private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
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
				 // Blocking call on the worker thread; the views it feeds may only be touched
				 // through runOnUiThread below.
				 final  Response<UserTopicBean>  response = DataService.getInstance().getRecommend(type);
			 	// On failure only the server message is logged, and any exception is printed;
			 	// either way the header keeps its current picture and ids.
			 	if(response.success){
			 		getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
				 			mIvBg.setImageURI(response.data.topic_info.today_tpic);
				 			today_tid = response.data.topic_info.today_tid;
				 			today_tname = response.data.topic_info.today_tname;
						}
					});
			 	}else{
			 		Log.e("请求回调", response.msg);
			 	}
			} catch (Exception e) {
				System.out.println("数据解析异常");
				e.printStackTrace();
			}
		}
    }
	private void initView(View view) {
		inputContentView=(InputContentView) view.findViewById(R.id.inputContentView);
		headView=LayoutInflater.from(getActivity()).inflate(R.layout.headview_recomend, null);
		nickname=(TextView) headView.findViewById(R.id.nickname);
		// The nickname is read once here and is not refreshed by refreshHead.
		nickname.setText(AccountUtils.getUserInfo().nickname);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		mIvBg = (SimpleDraweeView) headView.findViewById(R.id.iv_bg);
		mIvBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserTopicDetailActivity.class).putExtra("t_id", today_tid));
			}
		});
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvBg.getLayoutParams();
			// With no avatar URL the default icon is shown; otherwise Picasso loads it into
			// mAvatarTarget, which crops it to a square.
			if(TextUtils.isEmpty(AccountUtils.getUserInfo().avatar)){
				((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
			} else {
				Picasso.with(getActivity()).load(!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar) ? AccountUtils.getUserInfo().avatar : null).into(mAvatarTarget);
			}
			headView.findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the avatar opens SomeOneNewsActivity for the current user, passing
					// id and sex as strings and an empty name.
					Intent i = new Intent(getActivity(), SomeOneNewsActivity.class);
					String id = AccountUtils.getUserInfo().id + "";
					i.putExtra("id", id);
					i.putExtra("name", "");
					i.putExtra("sex", String.valueOf(AccountUtils.getUserInfo().sex));
					Log.e("获取性别",String.valueOf(AccountUtils.getUserInfo().sex));
					startActivity(i);
				}
			});
			((ImageView) headView.findViewById(R.id.iv_avatar)).setCropToPadding(true);
		list=new ArrayList();
		adapter=new RecommendAdapter(getActivity(),list,this);
		
		// List source for CommenPTRListView: the moments endpoint with list params built from "3";
		// this fragment serves as both the list and the head callback.
		RequestDao dao = new RequestDao();
		dao.setReqUrl("https://api.example/api/v2/moments/info");
		dao.setParams(RequestParams.getMomentListParams("3"));
		ptrListView = new CommenPTRListView(getActivity(), view,dao,headView,this,"2",this);
		
		((PullToRefreshListView) view.findViewById(R.id.listview)).getRefreshableView().setOnItemClickListener(this);
		hkbL = (HiddenKeyBookLayout) view.findViewById(R.id.hkbL);

        // Close the input view once the layout grows by more than a third of the screen height (keyboard hidden)
        inputContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if((oldBottom == 0 || bottom == 0 || oldBottom - bottom <= getActivity().getWindowManager().getDefaultDisplay().getHeight()/3)
						&& oldBottom != 0 && bottom != 0 && bottom - oldBottom > getActivity().getWindowManager().getDefaultDisplay().getHeight()/3) {
					inputContentView.closeViewNoCloseInput();
				}
			}
		});
	}
	/**
	 * Loads the user's wallpaper into iv_bg at full screen width and 62% of that as height,
	 * center-cropped; on a 1080 px wide screen that is 1080×669.
	 */
	private void setWallPaper() {
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		String wallpaper = AccountUtils.getUserInfo().wallpaper;
		Picasso picasso = Picasso.with(getActivity());
		if(TextUtils.isEmpty(wallpaper)){
			wallpaper = "";
		}
		picasso.load(wallpaper).placeholder(R.drawable.my_nes_banner).error(R.drawable.my_nes_banner)
			.resize(dm.widthPixels, (int) (dm.widthPixels * 0.62)).centerCrop()
			.into((ImageView) headView.findViewById(R.id.iv_bg));
	}
	/**
	 * Held in a field so the target stays reachable while Picasso, which keeps targets weakly,
	 * finishes loading.
	 */
	private Target mAvatarTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Crops the loaded avatar to a square whose side is the shorter edge.
			int width;
			int height;
			Bitmap newBitmap;
			try {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				// Wide image, e.g. 300×200: w is 100, so the crop starts at x=50 and takes the
				// centred 200×200 square.
				if (width > height) {
					int w = width-height;
					newBitmap = Bitmap.createBitmap(bitmap, w/2, 0,
							height, height);// 裁切
				} else {
					// Tall or square image, e.g. 200×300: the top 200×200 square is kept.
					newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							width, width);// 裁切
				}
				((ImageView) headView.findViewById(R.id.iv_avatar)).setImageBitmap(newBitmap);
			} catch (OutOfMemoryError e) {
				// Out of memory while cropping: the source is recycled and the avatar keeps the
				// default icon set in onPrepareLoad.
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
	 * Blurs a loaded bitmap with radius 25 and shows it as the header background; a failed load
	 * leaves the view unchanged.
	 */
	Target target = new Target() {
		

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
		
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(getActivity(),
					bitmap, 25f);
			((ImageView) headView.findViewById(R.id.iv_bg)).setImageBitmap(blurBitmap);
			

		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

		}
	};
	
	/**
	 * Tells the list loader which bean type to parse each item of the "info" array into.
	 */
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
	public String parseJsonKey() {
		return "info";
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before posting, so later resumes do not schedule another reload.
		if(isRefrashList){
			isRefrashList=false;
			// Created in onResume, so the handler uses the main looper and the delayed reload runs
			// on the UI thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refrashList();
				}
			}, 1000);
		}
	}
	public void refrashList(){
		// Puts the pull-to-refresh view into its refreshing state, which starts a reload as if the
		// user had pulled down.
		ptrListView.getPullToRefreshListView().setRefreshing(true);
	}
	@Override
	public InputContentView getInputContentView() {
		return inputContentView;
	}
	@Override
	public void refrashListByAdd(Comment comments, int tposition, int cposition, String type) {
		// A "comment" is appended to item tposition's comments; a "reply" goes right after the
		// comment it answers, e.g. cposition 2 inserts at index 3; other types only notify.
		if(type.equalsIgnoreCase("comment"))
			((RecommendBean)list.get(tposition)).getComments().add(comments);
		else if(type.equalsIgnoreCase("reply"))
			((RecommendBean)list.get(tposition)).getComments().add(cposition+1,comments);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void refrashListByDel(int tPosition, int cPosition, String type) {
		// "new" removes the whole entry at tPosition and "comment" removes one comment at
		// cPosition; both positions must be in range.
		if(type.equalsIgnoreCase("new"))list.remove(tPosition);
		else if(type.equalsIgnoreCase("comment"))((RecommendBean)list.get(tPosition)).getComments().remove(cPosition);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void refreshHead() {
		// Reloads the avatar through the cropping target and, when SomeOneNewsActivity holds a
		// static bitmap, uses it as the header background.
		Picasso.with(getActivity()).load(!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar) ? AccountUtils.getUserInfo().avatar : null).into(mAvatarTarget);
		if(SomeOneNewsActivity.bitmap!=null){
			((ImageView)headView.findViewById(R.id.iv_bg)).setImageBitmap(SomeOneNewsActivity.bitmap);
		}
	}

}
