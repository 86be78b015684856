/*
 * Feeds a list of user cards built from HomeInfo entries. When the signed-in account's isplus flag
 * is not 1, it appends one extra last row that sends the viewer to the membership screen. getCount
 * and getItemViewType each read the account from AccountUtils on every call, so the row count and
 * the last row's type follow that flag. Follow toggles and shield causes go out through
 * OnHeartbeatClickListener, and callers write results back with changeHeartbeatFail and
 * removeUser. A background MyHandler refreshes the permission map when a message icon is tapped,
 * and the click then reads stored permission values to choose between a permission dialog and a
 * chat.
 */
package com.android.marrym.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.dialog.UserShieldDialog;
import com.android.marrym.entity.Contact;
import com.android.marrym.entity.HomeInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MarryUtils;
import com.android.marrym.views.MoreTextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<HomeInfo> list;
	/**
	 * Screen width in pixels, read once; used as both width and height of every photo so each
	 * photo is square.
	 */
	private int width;
	/**
	 * Reassigned from AccountUtils on every getCount call; praise reads its id, so it is null
	 * until the list has been counted at least once.
	 */
	private UserInfo userInfo;
	private Dialog mPermissionDialog;
	/**
	 * One dialog shared by all rows; showUserShieldDialog replaces its click listener on each call
	 * so the uid matches the row tapped.
	 */
	private UserShieldDialog mDialog;

	/**
	 * Keeps the caller's list object itself, so addList, removeUser and follow clicks change that
	 * list in place; the started HandlerThread gives MyHandler a looper off the main thread for
	 * requestPermission.
	 */
	public HomeAdapter(Context context, List<HomeInfo> list,
			OnHeartbeatClickListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		this.width = context.getResources().getDisplayMetrics().widthPixels;
		HandlerThread mHandlerThread = new HandlerThread("");
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());
	}

	/**
	 * Null or empty input is ignored; otherwise rows are appended to the current list, which must
	 * accept addAll.
	 */
	public void addList(List<HomeInfo> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference; with null, a member account sees no rows and any other account
	 * sees only the membership row.
	 */
	public void setList(List<HomeInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Updates only the first row whose uid matches: "set" writes 2 and anything else writes 1, the
	 * reverse of what the checkbox click writes. Example: a check writes isfollow 1 and sends
	 * "set"; calling this with "set" writes 2, so the heart shows unchecked again.
	 */
	public void changeHeartbeatFail(int uid, String status) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				HomeInfo info = list.get(i);
				if (info.uid == uid) {
					if ("set".equals(status)) {
						info.isfollow = 2;
					} else {
						info.isfollow = 1;
					}
					break;
				}
			}
			// Notifies even when no uid matched.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Example: a list of 10 gives 10 rows for an isplus 1 account and 11 otherwise, the
		// eleventh being the membership row.
		int count = 1;
		userInfo = AccountUtils.getUserInfo();
		
		//非土豪用户，添加item，显示充值页面
		if (userInfo != null && userInfo.isplus == 1) {
			count = list == null ? 0 : list.size();
		} else {
			count = list == null ? 1 : list.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row through ViewHolder, then fills it as the membership row or as a user
	 * card; listeners are attached again on every call so they capture this position and info.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home, null);
			holder = new ViewHolder();
			holder.mIvPhoto = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.mIvClose = (ImageView) convertView
					.findViewById(R.id.iv_close);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mIvVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.mIvCredit = (ImageView) convertView
					.findViewById(R.id.iv_credit);
			holder.mCbXd = (CheckBox) convertView.findViewById(R.id.cb_xd);
			holder.mIvMessage = (ImageView) convertView
					.findViewById(R.id.iv_message);
			holder.mTvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.mTvLocation = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.mTvConstellation = (TextView) convertView
					.findViewById(R.id.tv_constellation);
			holder.mTvMonthlyIncome = (TextView) convertView
					.findViewById(R.id.tv_monthly_income);
			holder.mTvMarryDate = (TextView) convertView
					.findViewById(R.id.tv_short_desc);
			holder.mAuthLayout = (LinearLayout) convertView
					.findViewById(R.id.auth_layout);
			holder.mTvHeight = (TextView) convertView
					.findViewById(R.id.tv_height);

			holder.mMoreDesc = (MoreTextView) convertView
					.findViewById(R.id.moreview);

			// Photo height is set to the screen width, matching the resize(width, width) crop
			// below.
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, width);
			holder.mIvPhoto.setLayoutParams(mParams);
			holder.mContentView = convertView.findViewById(R.id.content_layout);
			holder.mVipLayout = convertView.findViewById(R.id.vip_layout);
			holder.mBtnOpenVip = (Button) convertView
					.findViewById(R.id.btn_open_vip);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 1 only occurs at the last position for a non-member account, and that position
		// equals list.size(), so the list is never indexed there.
		int type = getItemViewType(position);
		if (type == 1) { // 最后的一个item，开通vip以查看更多有缘人
			holder.mContentView.setVisibility(View.GONE);
			holder.mVipLayout.setVisibility(View.VISIBLE);
			holder.mBtnOpenVip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MECLUBActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			holder.mContentView.setVisibility(View.VISIBLE);
			holder.mVipLayout.setVisibility(View.GONE);
			final HomeInfo info = list.get(position);
			Picasso.with(context).load(info.avatar).resize(width, width)
					.centerCrop().into(holder.mIvPhoto);
			holder.mTvName.setText(info.nickname);
			holder.mTvAge.setText(info.age + "岁");

			if (info.age != 0) {
				holder.mTvAge.setVisibility(View.VISIBLE);
				holder.mTvAge.setText(info.age + "岁");
				holder.mTvAge.setBackgroundResource(R.drawable.user_home_text);
			} else {
				// A reused row may still show the previous user's values; each one
				// left out of this user's card is hidden.
				holder.mTvAge.setVisibility(View.GONE);
			}
			// workingcity, height and constellation are trimmed without a null check, so they must
			// be non-null strings.
			if (info.workingcity.trim().length() > 0) {
				holder.mTvLocation.setVisibility(View.VISIBLE);
				holder.mTvLocation.setText(info.workingcity);
				holder.mTvLocation
						.setBackgroundResource(R.drawable.user_home_text);

			} else {
				holder.mTvLocation.setVisibility(View.GONE);
			}
			// Height needs at least two non-space characters to show, while location and
			// constellation need one.
			if (info.height.trim().length() > 1) {
				holder.mTvHeight.setVisibility(View.VISIBLE);
				holder.mTvHeight.setText(info.height + "cm");
				holder.mTvHeight
						.setBackgroundResource(R.drawable.user_home_text);
			} else {
				holder.mTvHeight.setVisibility(View.GONE);
			}
			if (info.constellation.trim().length() > 0) {
				holder.mTvConstellation.setVisibility(View.VISIBLE);
				holder.mTvConstellation.setText(info.constellation);
				holder.mTvConstellation
						.setBackgroundResource(R.drawable.user_home_text);
			} else {
				holder.mTvConstellation.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(info.expect_time)) {
				holder.mTvMarryDate.setVisibility(View.VISIBLE);
				holder.mTvMarryDate.setText(info.expect_time);
			} else {
				holder.mTvMarryDate.setVisibility(View.GONE);
			}

			holder.mIvVip.setVisibility(info.isplus == 1 ? View.VISIBLE
					: View.GONE);

			// Credit 1 to 4 picks a badge; any other value hides it.
			setCreditImage(info.credit, holder.mIvCredit);
			holder.mMoreDesc.setText(info.introduction);
			// Each rebind collapses the description, so a reused row does not keep another user's
			// expanded state.
			holder.mMoreDesc.setExpand(false // 默认收起
			);

			// Only isfollow 1 shows checked.
			holder.mCbXd.setChecked(info.isfollow == 1);
			holder.mCbXd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled before onClick runs, so isChecked is the
					// new state: checked writes isfollow 1 and sends "set", unchecked writes 2 and
					// sends "cancel". With no listener nothing is stored and the box keeps its
					// toggled look until rebind.
					if (listener != null) {
						CheckBox mCheckbox = (CheckBox) v;
						int follow = 2;
						String status = "cancel";
						if (mCheckbox.isChecked()) {
							follow = 1;
							status = "set";
						}
						// Stored before the listener call so a redraw during the request keeps the
						// new state; changeHeartbeatFail can put it back.
						list.get(position).isfollow = follow;
						listener.onClickHeartbeat(info.uid, status);
					}
				}
			});

			holder.mIvClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showUserShieldDialog(info.uid);
				}
			});

			holder.mIvMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检测权限
					mHandler.sendEmptyMessage(REQUEST_PERMISSION);

					// The refresh posted above runs on the background thread, so these reads may
					// still see the map stored by an earlier refresh. The first key with a
					// non-empty value is shown in the permission dialog; the chat opens only when
					// both are empty.
					String permissionValue = AccountUtils
							.getPermissionValue("F00005");
					String permissionValue1 = AccountUtils
							.getPermissionValue("F00008");

					if (!TextUtils.isEmpty(permissionValue)) {
						showPermissionDialog(permissionValue);
					} else if (!TextUtils.isEmpty(permissionValue1)) {
						showPermissionDialog(permissionValue1);
					} else {
						Contact contact = new Contact();
						contact.userid = info.uid;
						// The chat id is the uid as a decimal string, e.g. uid 1024 gives "1024".
						contact.hxid = String.valueOf(info.uid);
						contact.nickname = info.nickname;
						contact.avatar = info.avatar;
						Intent intent = new Intent(context,
								ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("contact", contact);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			// Opens the detail screen with only the uid, under the key "uid".
			holder.mIvPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入个人详情
					Intent intent = new Intent(context,
							LookUserDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("uid", info.uid);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * 请求用户权限
	 */
	private void requestPermission() {
		// Runs on the MyHandler thread. The map is stored only when the response succeeds with
		// non-empty data; any exception is dropped and the previous map stays.
		try {
			Response<Map<String, String>> response = DataService.getInstance()
					.getAllPermission();
			if (response.success && !response.data.isEmpty()) {
				AccountUtils.setPermissionMap(response.data);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 检查点亮权限
	 */
	private void praise() {
		// Needs userInfo set by getCount. The reply Handler is created on the calling thread, so
		// that thread needs a Looper. A data.info equal to the key (ignoring case) gives one
		// toast, any other info the other, while a missing info, success false or FAIL gives the
		// failure toast; JSON errors are only printed.
		Log.e("当前用户Id", String.valueOf(userInfo.id));
		RequestUtils.post(
				"https://app.example/api/v2/permission/each_other",
				RequestParams.getPermission(String.valueOf(userInfo.id)),
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == RequestUtils.DEFALT_SUCCESS) {
							String obj = (String) msg.obj;
							if (obj != null) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(obj);
									if (jsonObject.getBoolean("success")) {
										JSONObject data = jsonObject
												.getJSONObject("data");

										if (data.has("info")) {
											String info = data.getString("info");
											if (!"F00005"
													.equalsIgnoreCase(info)) {
												Toast.makeText(context,
														"用户身份认证通过",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(context,
														"您已被改用户拉黑，无法点赞",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(context, "检测权限失败",
													Toast.LENGTH_SHORT).show();

										}

									} else {
										Toast.makeText(context, "检测权限失败",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (msg.what == RequestUtils.FAIL) {
							Toast.makeText(context, "检测权限失败",
									Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				}), 0);

	}
	//========权限类处理========
		private void showPermissionDialog(String info) {
			// Created once with the first info text; later calls show that same dialog even when
			// info differs.
			if (mPermissionDialog == null) {
				mPermissionDialog = MarryUtils.createPermissionDialog(context,
						info);
			}
			// Casts context to Activity, so the adapter must be built with an Activity; the check
			// keeps a finishing activity from showing the dialog.
			if (!((Activity) context).isFinishing()) {
				if (!mPermissionDialog.isShowing()) {
					mPermissionDialog.show();
				}
			}
		}

		//在后台线程中请求用户权限的handler
		private MyHandler mHandler;

		//========权限类处理========

		private class MyHandler extends Handler {

			public MyHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case REQUEST_PERMISSION:
						requestPermission();
						break;
					default:
						break;
				}
			}
		}

		/**
		 * Message code shared by the message-icon click and MyHandler.
		 */
		private final static int REQUEST_PERMISSION = 1;

	private void showUserShieldDialog(final int uid) {
		if (mDialog == null) {
			mDialog = new UserShieldDialog(context);
		}
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selected causes are joined with commas and no spaces, e.g. ["a","b"] gives
				// "a,b"; with nothing selected or no listener the dialog just closes.
				List<String> list = mDialog.getSelectCause();
				if (list != null && !list.isEmpty()) {
					if (listener != null) {
						String cause = "";
						for (int i = 0; i < list.size(); i++) {
							cause += list.get(i);
							if (i < list.size() - 1) {
								cause += ",";
							}
						}
						listener.onClickShield(uid, cause);
					}
				}
				mDialog.dismiss();
			}
		});
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * Rebuilds tags in the order identity, house, car, education: the first verified item gets the
	 * prefix text joined to its name and later ones get only the name. Example: house and car
	 * verified give the prefix plus "房", then "车".
	 */
	private void setAuthView(LinearLayout authLayout, HomeInfo info) {
		if (info.id_status != 1 && info.car_status != 1
				&& info.house_status != 1 && info.edu_status != 1) {
			authLayout.setVisibility(View.INVISIBLE);
		}

		authLayout.removeAllViews();

		boolean add = false;
		String verify = "已认证";
		if (info.id_status == 1) {
			add = true;
			verify += "身份";
			addTextView(authLayout, verify);
		}
		if (info.house_status == 1) {
			if (add) {
				addTextView(authLayout, "房");
			} else {
				add = true;
				verify = verify + "房";
				addTextView(authLayout, verify);
			}
		}
		if (info.car_status == 1) {
			if (add) {
				addTextView(authLayout, "车");
			} else {
				add = true;
				verify = verify + "车";
				addTextView(authLayout, verify);
			}
		}
		if (info.edu_status == 1) {
			if (add) {
				addTextView(authLayout, "学历");
			} else {
				verify = verify + "学历";
				addTextView(authLayout, verify);
			}
		}
		authLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes only the first row with that uid and notifies only when one was found.
	 */
	public void removeUser(int uid) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				HomeInfo info = list.get(i);
				if (info.uid == uid) {
					list.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Each tag gets a 10dp left margin converted to pixels for this screen.
	 */
	private void addTextView(LinearLayout mLayout, String text) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(
				R.layout.item_home_auth_tag, null);
		view.setText(text);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.leftMargin = CommonUtils.dip2px(context, 10.0F);
		mLayout.addView(view, mParams);
	}

	private void setCreditImage(int credit, ImageView imageView) {
		// Made visible first so a view hidden for an earlier user shows again when this credit has
		// a badge.
		imageView.setVisibility(View.VISIBLE);
		switch (credit) {
		case 1:
			imageView.setImageResource(R.drawable.low);
			break;
		case 2:
			imageView.setImageResource(R.drawable.in);
			break;
		case 3:
			imageView.setImageResource(R.drawable.high);
			break;
		case 4:
			imageView.setImageResource(R.drawable.veryhigh);
			break;
		default:
			imageView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public int getViewTypeCount() {
		// 0 : 普通;1 : 开通vip
		return 2;
	}

	/**
	 * Reads the account again, separately from getCount, to decide whether the last position is
	 * the membership row.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if (position == getCount() - 1) {
			UserInfo userInfo = AccountUtils.getUserInfo();
			//检测非vip
			if (userInfo == null || userInfo.isplus != 1) {
				type = 1;
			}
		}
		return type;
	}

	/**
	 * Holds a row's views so findViewById runs only when the row is first inflated.
	 */
	private static class ViewHolder {
		ImageView mIvPhoto;
		TextView mTvName, mTvAge, mTvLocation, mTvConstellation,
				mTvMonthlyIncome, mTvHeight, mTvMarryDate;
		ImageView mIvVip, mIvCredit, mIvMessage, mIvClose;
		CheckBox mCbXd;
		LinearLayout mAuthLayout;
		MoreTextView mMoreDesc;
		View mContentView;
		View mVipLayout;
		Button mBtnOpenVip;
	}

	/**
	 * May be null; every use checks it first.
	 */
	private OnHeartbeatClickListener listener;

	/**
	 * onClickHeartbeat receives "set" or "cancel"; onClickShield receives the comma-joined causes.
	 */
	public interface OnHeartbeatClickListener {

		void onClickHeartbeat(int uid, String status);

		void onClickShield(int uid, String cause);
	}
}
