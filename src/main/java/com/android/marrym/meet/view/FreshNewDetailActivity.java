/*
 * Shows the detail page of one post taken from the "bean" intent extra: author name, text, time,
 * round avatar, pictures, like count and comments. onCreate reads the bean, initView binds views,
 * adapters and the popup, and initData fills the views and wires the like, comment and delete
 * actions. Liking and commenting each first send a permission request about the post's author, and
 * only a passing reply goes on to the like request or the comment input. The comments list and the
 * bean are shared state: the adapter and input view report changes through the RefrashListCallBack
 * methods, which edit the list. showCommentsAndPraise then recomputes the outer block's visibility
 * from the two inner rows.
 */
package com.android.marrym.meet.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.meet.adapter.RecommenCommenAdapter;
import com.android.marrym.meet.adapter.RecommendPhotoAdapter;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.HiddenKeyBookLayout;
import com.android.marrym.meet.commen.InputContentView;
import com.android.marrym.meet.commen.NoScrollGridView;
import com.android.marrym.meet.commen.NoScrollListView;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.commen.PopupWindowItem;
import com.android.marrym.meet.commen.PopupWindowTitle;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.ListUtils;
import com.android.marrym.utils.MarryUtils;
import com.android.marrym.utils.PicassoCircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事详情
 */
public class FreshNewDetailActivity extends BaseActivity implements OnClickListener, RefrashListCallBack {
	/**
	 * Backed by the same comments list instance, so every change to comments must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	private RecommenCommenAdapter recommenCommenAdapter;

	private RelativeLayout xyq_comments_layout;

	private NoScrollListView xyq_comments_listView;

	private RecommendBean bean;

	/**
	 * Handed to the comment adapter by reference; its contents are cleared and refilled, but the
	 * field is never reassigned, so the adapter keeps seeing it.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private InputContentView inputContentView;
	private HiddenKeyBookLayout hkbL;
	private ImageView iv_back;// 返回按钮
	private TextView tv_title;
	private NoScrollGridView sg_gridview;
	private RecommendPhotoAdapter recommendPhotoAdapter;
	/**
	 * Shared with the photo adapter in the same way; only its contents change, in initData's
	 * multi-picture branch.
	 */
	private List<String> picUrls = new ArrayList<String>();
	private TextView tv_del;// 删除

	/**
	 * Built lazily on the first refused like or comment and then reused by both, so it keeps the
	 * message it was first built with.
	 */
	private Dialog mPermissionDialog;

	private CommonDialog2 mOpenVipDialog;
	public PopupWindowTitle titlePopup;
	public RelativeLayout popu;

	private LinearLayout praise_comments_layout;
	private LinearLayout layout_xyq_praise_view;
	private TextView xyq_praise_view;// 点赞数
	private TextView tv_praise_line;
	private TextView tv_name;
	private TextView content;
	private TextView tv_time;
	private ImageView headImage;
	public ImageView tv_only_one;// 图片
	public ImageView tv_only_two;// 图片
	public ImageView tv_only_three;// 图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freashnew_detail);
		// Precondition: the intent must carry a RecommendBean under "bean", since initView reads
		// its mid and initData reads most of its fields.
		bean = (RecommendBean) getIntent().getSerializableExtra("bean");
		initView();
		initData(bean);
	}

	private void initView() {
		inputContentView = (InputContentView) findViewById(R.id.inputContentView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		content = (TextView) findViewById(R.id.content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_del = (TextView) findViewById(R.id.tv_del);// 删除
		xyq_praise_view = (TextView) findViewById(R.id.xyq_praise_view);
		tv_praise_line = (TextView) findViewById(R.id.tv_praise_line);
		headImage = (ImageView) findViewById(R.id.headImage);
		tv_only_one = (ImageView) findViewById(R.id.tv_only_one);
		tv_only_two = (ImageView) findViewById(R.id.tv_only_two);
		tv_only_three = (ImageView) findViewById(R.id.tv_only_three);
		iv_back = (ImageView) findViewById(R.id.iv_back);// 返回按钮
		sg_gridview = (NoScrollGridView) findViewById(R.id.sg_gridview);
		praise_comments_layout = (LinearLayout) findViewById(R.id.praise_comments_layout);
		layout_xyq_praise_view = (LinearLayout) findViewById(R.id.layout_xyq_praise_view);
		xyq_comments_layout = (RelativeLayout) findViewById(R.id.xyq_comments_layout);
		xyq_comments_listView = (NoScrollListView) findViewById(R.id.xyq_comments_listView);
		popu = (RelativeLayout) findViewById(R.id.popu);
		// Both adapters are created here over the shared lists, before initData fills those lists.
		recommendPhotoAdapter = new RecommendPhotoAdapter(this, picUrls);
		sg_gridview.setAdapter(recommendPhotoAdapter);
		recommenCommenAdapter = new RecommenCommenAdapter(this, comments, this);
		recommenCommenAdapter.setType("detail");
		xyq_comments_listView.setAdapter(recommenCommenAdapter);
		// The comment adapter is given the post's mid, so bean must already be set when initView
		// runs.
		recommenCommenAdapter.setMid(bean.getMid());
		// The popup is sized from 200 x 30 dp converted to pixels; its two actions are the comment
		// and like entries whose click listeners initData sets.
		titlePopup = new PopupWindowTitle(this, ListUtils.dip2px(
				this, 200), ListUtils.dip2px(this, 30));
		titlePopup.addAction(new PopupWindowItem(this, "评论",
				R.drawable.common_icon_comment));
		titlePopup.addAction(new PopupWindowItem(this, "点赞",
				R.drawable.zan));
		tv_title.setText(getResources().getString(R.string.news_detail_title));
		hkbL = (HiddenKeyBookLayout) findViewById(R.id.hkbL);
		// 隐藏键盘
		hkbL.setOnResizeListener(new HiddenKeyBookLayout.InputListener() {
			@Override
			public void OnInputListener(boolean isHideInput) {
				if (isHideInput) {
					inputContentView.closeViewNoCloseInput();
				}
			}
		});
		iv_back.setOnClickListener(this);
	}

	/**
	 * Fills every view from the bean and wires all click handlers; the final call sets up the like
	 * and comment area.
	 */
	private void initData(final RecommendBean bean) {
		tv_name.setText(bean.getNickname());
		content.setText(bean.getWords());
		tv_time.setText(bean.getPublish_time());
		// The avatar is loaded through a Target rather than straight into headImage, so the bitmap
		// can be cropped to a square before it is shown.
		Picasso.with(this)
				.load(bean.getAvatar())
				.transform(new PicassoCircleTransform())
				.into(new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						headImage
								.setImageResource(R.drawable.icon_default_circle_avatar);
					}
					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							LoadedFrom from) {
						try {
							// Landscape images are cropped to a centred square: 300x200 gives x
							// offset (300-200)/2 = 50 and a 200x200 square. Otherwise the top-left
							// w x w part is kept, so 200x300 keeps the top 200 rows.
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();
							Bitmap squareBitmap;
							if (w > h) {
								squareBitmap = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h);
							} else {
								squareBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, w);
							}
							headImage.setImageBitmap(squareBitmap);
						} catch (OutOfMemoryError err) {
							// On OutOfMemoryError the loaded bitmap is recycled and headImage
							// keeps the placeholder set in onPrepareLoad.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						headImage
								.setImageResource(R.drawable.icon_default_circle_avatar);
					}
				});
		// Pictures are shown only when thumb_pics is non-empty. pics is split into the full-size
		// list highImgs and thumb_pics into the shown list imgs, so "a,b,c" gives three entries at
		// matching indexes.
		if (!TextUtils.isEmpty(bean.getThumb_pics())) {
			final List<String> highImgs = new ArrayList<String>();
			if (bean.getPics().contains(",")) {
				for (String string : bean.getPics().split(",")) {
					highImgs.add(string);
				}
			} else {
				highImgs.add(bean.getPics());
			}
			List<String> imgs = new ArrayList<String>();
			
			if (bean.getThumb_pics().contains(",")) {
				for (String string : bean.getThumb_pics().split(",")) {
					imgs.add(string);
				}
			} else {
				imgs.add(bean.getThumb_pics());
			}
			// A single thumbnail uses image_type to pick one of three single-image views: "1", "2"
			// or "3" (case-insensitive) shows that view and hides the grid. Any other value, null
			// included, hides all four picture views.
			if (imgs.size()==1) {
				String image_type = bean.getImage_type();
				if ("1".equalsIgnoreCase(image_type)) {
					tv_only_one.setVisibility(View.VISIBLE);
					tv_only_two.setVisibility(View.GONE);
					tv_only_three.setVisibility(View.GONE);
					Picasso.with(this).load(imgs.get(0))
							.placeholder(R.drawable.default_image)
							.error(R.drawable.default_image).into(tv_only_one);
					
					sg_gridview.setVisibility(View.GONE);
					// Tapping the single image opens the viewer at index 0 with the full-size
					// list, not the thumbnail.
					tv_only_one.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FreshNewDetailActivity.this, PhotoViewByViewPagerActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("imgs", (Serializable)highImgs);
							startActivity(intent);
						}
					});
				} else if ("2".equalsIgnoreCase(image_type)) {
					tv_only_two.setVisibility(View.VISIBLE);
					tv_only_one.setVisibility(View.GONE);
					tv_only_three.setVisibility(View.GONE);
					Picasso.with(this).load(imgs.get(0))
							.placeholder(R.drawable.default_image)
							.error(R.drawable.default_image).into(tv_only_two);
					sg_gridview.setVisibility(View.GONE);
					tv_only_two.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FreshNewDetailActivity.this, PhotoViewByViewPagerActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("imgs", (Serializable)highImgs);
							startActivity(intent);
						}
					});
				} else if ("3".equalsIgnoreCase(image_type)) {
					tv_only_three.setVisibility(View.VISIBLE);
					tv_only_one.setVisibility(View.GONE);
					tv_only_two.setVisibility(View.GONE);
					Picasso.with(this).load(imgs.get(0))
							.placeholder(R.drawable.default_image)
							.error(R.drawable.default_image).into(tv_only_three);
					sg_gridview.setVisibility(View.GONE);
					tv_only_three.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FreshNewDetailActivity.this, PhotoViewByViewPagerActivity.class);
							intent.putExtra("index", 0);
							intent.putExtra("imgs", (Serializable)highImgs);
							startActivity(intent);
						}
					});
				} else {
					tv_only_one.setVisibility(View.GONE);
					tv_only_two.setVisibility(View.GONE);
					tv_only_three.setVisibility(View.GONE);
					sg_gridview.setVisibility(View.GONE);
				}
			} else {
				// Two or more thumbnails use the grid instead: picUrls is refilled in place, then
				// the full-size list is handed to the adapter for its viewer.
				tv_only_one.setVisibility(View.GONE);
				tv_only_two.setVisibility(View.GONE);
				tv_only_three.setVisibility(View.GONE);
				sg_gridview.setVisibility(View.VISIBLE);
				picUrls.clear();
				picUrls.addAll(imgs);
				recommendPhotoAdapter.notifyDataSetChanged();
				recommendPhotoAdapter.setHighImg(highImgs);
			}
		} else {
			// With no thumbnails every picture view is hidden.
			tv_only_one.setVisibility(View.GONE);
			tv_only_two.setVisibility(View.GONE);
			tv_only_three.setVisibility(View.GONE);
			sg_gridview.setVisibility(View.GONE);
		}
		// Each time the popup opens, its like label is reset from is_thumbs_up: "2" shows the like
		// text and any other value shows the cancel text, so it follows each toggle made by
		// praise().
		popu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
				titlePopup.getPraiseTxt().setText(
						bean.getIs_thumbs_up()
								.equalsIgnoreCase("2") ? "点赞" : "取消");
			}
		});
		titlePopup.getPriase().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty permission value for F00015 means liking needs isIdAuth();
				// unverified users get the permission dialog and the popup stays open. An empty
				// value lets anyone like.
				String msg = AccountUtils.getPermissionValue("F00015");
				if (!TextUtils.isEmpty(msg)) {
					if (AccountUtils.isIdAuth()) {
						praise();
						titlePopup.dismiss();
					} else {
						if (mPermissionDialog == null) {
							mPermissionDialog = MarryUtils
									.createPermissionDialog(
											FreshNewDetailActivity.this, msg);
						}
						// The dialog is shown only while the activity is not finishing and the
						// dialog is not already up, so repeated taps do not stack it.
						if (!FreshNewDetailActivity.this.isFinishing()
								&& !mPermissionDialog.isShowing()) {
							mPermissionDialog.show();
						}
					}
				} else {
					praise();
					titlePopup.dismiss();
				}
			}
		});
		titlePopup.getComment().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same gate as the like action, but keyed on F00016 and leading to
						// comment().
						String msg = AccountUtils.getPermissionValue("F00016");
						if (!TextUtils.isEmpty(msg)) {
							if (AccountUtils.isIdAuth()) {
								comment();
								titlePopup.dismiss();
							} else {
								if (mPermissionDialog == null) {
									mPermissionDialog = MarryUtils
											.createPermissionDialog(
													FreshNewDetailActivity.this,
													msg);
								}
								if (!FreshNewDetailActivity.this.isFinishing()
										&& !mPermissionDialog.isShowing()) {
									mPermissionDialog.show();
								}
							}
						} else {
							comment();
							titlePopup.dismiss();
						}
					}
				});
		// Delete is shown only when the signed-in user's id, as a string, equals the post's uid
		// (case-insensitive), so only the author can delete.
		tv_del.setVisibility(
				("" + AccountUtils.getUserInfo().id)
						.equalsIgnoreCase(bean.getUid()) ? View.VISIBLE
						: View.GONE);// 只显示自己
		// Tapping delete sends the delete request; the reply goes to the handler field declared
		// below.
		tv_del.setTextColor(Color.parseColor("#4e4e4e"));
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply arrives at the handler field as what DEFALT_SUCCESS, and a successful reply
				// closes this page.
				RequestUtils.post("https://server.example/api/v2/moments/del",
						RequestParams.getDelMoment(bean.getMid()), handler, 0);
			}
		});
		displayPraiseAndCommentView(bean);
	}

	/**
	 * Sets the initial layout of the like and comment block. It is hidden when there are no
	 * comments and no likes. The divider shows only when both exist: with count "3" and no
	 * comments, the like row shows while the divider and comment area are hidden.
	 */
	private void displayPraiseAndCommentView(final RecommendBean recommendBean) {
		if (ListUtils.isEmpty(recommendBean.getComments())
				&& isPraiseEmpty(recommendBean.getCount_thumbs_up())) {
			praise_comments_layout.setVisibility(View.GONE);
		} else {
			if (!ListUtils.isEmpty(recommendBean.getComments())
					&& !isPraiseEmpty(recommendBean.getCount_thumbs_up())) {
				tv_praise_line.setVisibility(View.VISIBLE);
			} else {
				tv_praise_line.setVisibility(View.GONE);
			}
			if (!isPraiseEmpty(recommendBean.getCount_thumbs_up())) {
				layout_xyq_praise_view.setVisibility(View.VISIBLE);
				xyq_praise_view.setText(recommendBean.getCount_thumbs_up());
			} else {
				layout_xyq_praise_view.setVisibility(View.GONE);
			}
			if (!ListUtils.isEmpty(recommendBean.getComments())) {
				xyq_comments_layout.setVisibility(View.VISIBLE);
				// The bean's comments are copied into the shared list instead of replacing it,
				// which keeps the adapter's reference valid.
				comments.clear();
				comments.addAll(recommendBean.getComments());
				recommenCommenAdapter.notifyDataSetChanged();
			} else {
				xyq_comments_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only null and the exact string "0" count as no likes; "" or "00" would count as non-empty.
	 */
	private boolean isPraiseEmpty(String praiseNum) {
		if (praiseNum == null || praiseNum.equalsIgnoreCase("0")) {
			return true;
		}
		return false;
	}

	/**
	 * Two requests in sequence: the permission check on the author's uid, then, if it passes, the
	 * thumbs-up request, whose reply goes to a plain Handler and is not read. The local state
	 * flips right after that request is sent, before any reply. Example: is_thumbs_up "1" with
	 * count "5" becomes "2" and "4"; "2" with "5" becomes "1" and "6". The count must be a decimal
	 * integer string.
	 */
	private void praise() {
		RequestUtils.post("https://server.example/api/v2/permission/each_other",
				RequestParams.getPermission(bean.getUid()), new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// what DEFALT_SUCCESS carries the response body in obj, and what FAIL is treated as a failed
				// permission check.
				if (msg.what == RequestUtils.DEFALT_SUCCESS) {
					String response = (String) msg.obj;
					if (response == null) {
						return false;
					}
					JSONObject obj;
					try {
						// A reply missing "success" or "data" raises JSONException, which is only
						// printed, so the user sees no toast in that case.
						obj = new JSONObject(response);
						if (obj.getBoolean("success")) {
							JSONObject data = obj.getJSONObject("data");
							if (data.has("info")) {
								String info = data.getString("info");
								// Any info value other than F00025 lets the like go ahead; F00025
								// shows a refusal toast and changes nothing.
								if (!"F00025"
										.equalsIgnoreCase(info)) {
									RequestUtils.post("https://server.example/api/v2/moments/thumbs_up",
											RequestParams.getThumbsUp(bean
													.getMid()), new Handler(),
											RequestUtils.THUMBS_UP);
									if (bean.getIs_thumbs_up()
											.equalsIgnoreCase("1")) {
										Toast.makeText(FreshNewDetailActivity.this, "取消点赞成功",
												Toast.LENGTH_SHORT).show();
										bean.setIs_thumbs_up("2");
										bean.setCount_thumbs_up((Integer
												.valueOf(bean
														.getCount_thumbs_up()) - 1)
												+ "");
									} else {
										Toast.makeText(FreshNewDetailActivity.this, "点赞成功",
												Toast.LENGTH_SHORT).show();
										bean.setIs_thumbs_up("1");
										bean.setCount_thumbs_up((Integer
												.valueOf(bean
														.getCount_thumbs_up()) + 1)
												+ "");
									}
									// The row is hidden again when an unlike brings the count down
									// to "0".
									xyq_praise_view.setText(bean.getCount_thumbs_up());
									layout_xyq_praise_view
											.setVisibility(isPraiseEmpty(bean.getCount_thumbs_up()) ? View.GONE
													: View.VISIBLE);
									// showCommentsAndPraise() reads the current visibilities, so the
									// praise row's visibility must be set before this call.
									showCommentsAndPraise();
								} else {
									Toast.makeText(FreshNewDetailActivity.this, "您已被改用户拉黑，无法点赞", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(FreshNewDetailActivity.this, "检测权限失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(FreshNewDetailActivity.this, "检测权限失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == RequestUtils.FAIL) {
					Toast.makeText(FreshNewDetailActivity.this, "检测权限失败", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}), 0);
	}

	/**
	 * Runs the same permission check as praise(); on a pass it opens the input panel instead of
	 * sending anything. The map tells the input view which post (mid) and success code (COMMENT)
	 * to use. Passing this activity as the callback lets the posted comment come back through
	 * refrashListByAdd.
	 */
	private void comment() {
		RequestUtils.post("https://server.example/api/v2/permission/each_other",
				RequestParams.getPermission(bean.getUid()), new Handler(new Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == RequestUtils.DEFALT_SUCCESS) {
							String response = (String) msg.obj;
							if (response == null) {
								return false;
							}
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								if (obj.getBoolean("success")) {
									JSONObject data = obj.getJSONObject("data");
									if (data.has("info")) {
										String info = data.getString("info");
										if (!"F00025"
												.equalsIgnoreCase(info)) {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("successWhat", String.valueOf(RequestUtils.COMMENT));
											map.put("mid", bean.getMid());
											map.put("tPosition", "0");
											inputContentView.showView("comment", map,
													FreshNewDetailActivity.this);
										} else {
											Toast.makeText(FreshNewDetailActivity.this, "您已被改用户拉黑，无法评论", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(FreshNewDetailActivity.this, "检测权限失败",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(FreshNewDetailActivity.this, "检测权限失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (msg.what == RequestUtils.FAIL) {
							Toast.makeText(FreshNewDetailActivity.this, "检测权限失败", Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				}), 0);
	}

	/**
	 * Only the back button is routed here; any other id falls through the switch and is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Left empty: this page updates the list through refrashListByAdd and refrashListByDel.
	 */
	@Override
	public void refrashList() {
	}

	/**
	 * Gives the adapter access to this page's input panel, so replies to comments use the same
	 * view.
	 */
	@Override
	public InputContentView getInputContentView() {
		return inputContentView;
	}

	@Override
	public void refrashListByAdd(Comment comment, int tPosition,
			int cPosition, String type) {
		// "comment" appends to the end. "reply" inserts right after the comment it answers, so
		// cPosition 2 puts the reply at index 3.
		if (type.equalsIgnoreCase("comment")) {
			comments.add(comment);
		} else if (type.equalsIgnoreCase("reply")) {
			comments.add(cPosition + 1, comment);
		}
		// The comment area must be made visible before showCommentsAndPraise(), or the outer block
		// would stay hidden.
		xyq_comments_layout.setVisibility(View.VISIBLE);
		showCommentsAndPraise();
		recommenCommenAdapter.notifyDataSetChanged();
	}

	@Override
	public void refrashListByDel(int tPosition, int cPosition, String type) {
		if (type.equalsIgnoreCase("new")) {
			finish();
			SomeOneNewsActivity.isRefrashList=true;
		} else if (type.equalsIgnoreCase("comment")) {
			comments.remove(cPosition);
			// When the last comment goes, the comment area is hidden before showCommentsAndPraise
			// runs, so the outer block can collapse if the like row is also hidden.
			if (comments.size()==0) {
				xyq_comments_layout.setVisibility(View.GONE);
			}
			showCommentsAndPraise();
			recommenCommenAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the outer block only when both inner rows are GONE. Otherwise it shows the block and
	 * re-derives the like row from the bean's count. The divider tv_praise_line is not updated
	 * here; only displayPraiseAndCommentView sets it.
	 */
	private void showCommentsAndPraise() {
		if (layout_xyq_praise_view.getVisibility() == View.GONE
				&& xyq_comments_layout.getVisibility() == View.GONE) {
			praise_comments_layout.setVisibility(View.GONE);
		} else {
			praise_comments_layout.setVisibility(View.VISIBLE);
			if (!isPraiseEmpty(bean.getCount_thumbs_up())) {
				layout_xyq_praise_view.setVisibility(View.VISIBLE);
			} else {
				layout_xyq_praise_view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This handles only the delete request (what DEFALT_SUCCESS) and returns true for every message, so all
	 * messages are consumed here.
	 */
	Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RequestUtils.DEFALT_SUCCESS:
				String response = (String) msg.obj;
				// A null body is ignored and the page stays open.
				if (response == null) {
					break;
				}
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					// Only a reply with "success" true closes the page, through the "new" branch
					// of refrashListByDel; a false value leaves it open with no message.
					if (obj.getBoolean("success")) {
						refrashListByDel(0,0,"new");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			return true;
		}
	});
}
