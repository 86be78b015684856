/*
 * Runs the membership purchase screen: it loads plan offers, builds one card per plan, and a card
 * tap opens a payment dialog that starts an Alipay or WeChat payment. Work is funneled through
 * handleMyMessage: EVENT_REQUEST_DATA fetches the plan list and EVENT_REQUEST_PAY fetches payment
 * data for the chosen method. Results and errors are applied inside runOnUiThread. The loading
 * overlay's visibility tells handleError which of the two stages failed. A successful Alipay
 * result marks the account as plus, broadcasts that, and closes the screen.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.marrym.R;
import com.android.marrym.dialog.AliPayDialog;
import com.android.marrym.entity.AliPayInfo;
import com.android.marrym.entity.PayResult;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.entity.VipInfo;
import com.android.marrym.entity.WxPayInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * me club界面
 */

public class MECLUBActivity extends BaseActivity {
	/**
	 * Message codes read in handleMyMessage: the initial load and overlay retry send 1, and the
	 * pay dialog's confirm button sends 2.
	 */
	private static final int EVENT_REQUEST_DATA = 1;
	private static final int EVENT_REQUEST_PAY = 2;
	private IWXAPI api;
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_get_free_vip;
	private ScrollView mScrollView;
	/**
	 * True only while requestList runs; the retry overlay ignores touches during that time.
	 */
	private boolean isRequesting;
	private View mLoadingView;
	private View mProgressView;
	private TextView mTvLoading;
	private AliPayDialog mPayDialog;
	private Bundle mPayBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_club);
		initHandler();
		initView();
	}

	private void initLoadingView() {
		mLoadingView = findViewById(R.id.loadinglayout);
		mTvLoading = (TextView) findViewById(R.id.loading_textview);
		mProgressView = findViewById(R.id.loading_progressbar);
		// 请求失败之后
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A retry starts on touch down only when no request is running; the touch is
				// always consumed, so nothing under the overlay reacts.
				if (!isRequesting && event.getAction() == MotionEvent.ACTION_DOWN) {
					mTvLoading.setText(R.string.loading_tip);
					mProgressView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
				}
				return true;
			}
		});
	}

	private void initView() {
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", false);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_get_free_vip = (TextView) findViewById(R.id.tv_get_free_vip);
		tv_get_free_vip.setOnClickListener(this);
		tv_title.setText("ME CLUB会员中心");

		initLoadingView();
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		// The first plan request is queued only after initLoadingView, so handleError can already
		// read the overlay's visibility.
		mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_get_free_vip:
			// 获取免费VIP,跳转到Webview界面
			UserInfo userInfo = AccountUtils.getUserInfo();
			Intent inviteIntent = new Intent(this, WebActivity.class);
			// The invite page comes from the stored UserInfo, with a platform parameter appended
			// after a leading "&".
			inviteIntent.putExtra("url", userInfo.invite_page + "&system=android");
			inviteIntent.putExtra("icon", "隐藏");
			startActivity(inviteIntent);
			break;
		default:
			break;
		}
	}

	private void showToast(int rId) {
		Toast.makeText(this, rId, Toast.LENGTH_SHORT).show();
	}

	private void handleError() {
		// The overlay stays visible only until the plan list loads, so a visible overlay means the
		// list request failed and a hidden one means a payment request failed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 加载列表界面数据
				if (mLoadingView.getVisibility() == View.VISIBLE) {
					mProgressView.setVisibility(View.GONE);
					mTvLoading.setText(R.string.data_request_fail_on_screen);
				} else {
					// 加载支付数据
					CommonUtils.dismissProgressDialog(MECLUBActivity.this);
					Toast.makeText(MECLUBActivity.this, "微信支付数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 数据返回之后
	 * 
	 * @param list
	 *            VipInfo集合
	 */
	private void handleData(final List<VipInfo> list) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty or null list still hides the overlay and shows the scroll view, leaving
				// the page without cards.
				if (list != null && !list.isEmpty()) {
					LinearLayout mVipListLayout = (LinearLayout) findViewById(R.id.vip_list_layout);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are converted from dp so card spacing looks the same across screen
					// densities.
					mParams.topMargin = CommonUtils.dip2px(MECLUBActivity.this, 20);
					mParams.leftMargin = CommonUtils.dip2px(MECLUBActivity.this, 14);
					mParams.rightMargin = CommonUtils.dip2px(MECLUBActivity.this, 14);
					for (int i = 0; i < list.size(); i++) {
						VipInfo info = list.get(i);
						// 设置数据
						setVipInfoViewData(info, mVipListLayout, mParams, i);
					}
				}
				mLoadingView.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 设置数据
	 */
	private void setVipInfoViewData(final VipInfo info, LinearLayout mVipListLayout, LinearLayout.LayoutParams mParams, int i) {
		System.out.println("填充布局下标===" + i);
		View mView = LayoutInflater.from(MECLUBActivity.this).inflate(R.layout.layout_open_vip, null);
		// 热门
		ImageView imageView_hot = (ImageView) mView.findViewById(R.id.hot);
		// 皇冠
		ImageView imageView_crown = (ImageView) mView.findViewById(R.id.crown);
		// vip时间段
		TextView mTvDate = (TextView) mView.findViewById(R.id.tv_date);
		// vip金额
		TextView mTvPrice = (TextView) mView
				.findViewById(R.id.tv_price);
		// vip说明
		TextView mTvTip = (TextView) mView.findViewById(R.id.tv_tip);
		// 会员升级
		TextView mTvStatic = (TextView) mView.findViewById(R.id.tv_static);
		// 最受欢迎
		TextView mTvStatic2 = (TextView) mView.findViewById(R.id.tv_stati2);
		// 超值套餐
		TextView mTvStatic3 = (TextView) mView.findViewById(R.id.tv_static3);
		// Card style depends on position, not on plan data: cards 0 and 1 show the upgrade label,
		// 2 and 3 the hot badge and popular label, 4 the crown background and value label, and any
		// later card keeps the layout defaults.
		switch (i) {
		case 0:
		case 1:
			mView.setBackgroundResource(R.drawable.vip_bug_bg);
			mTvStatic.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 3:
			mView.setBackgroundResource(R.drawable.vip_bug_bg);
			imageView_hot.setVisibility(View.VISIBLE);
			imageView_crown.setVisibility(View.GONE);
			mTvStatic2.setVisibility(View.VISIBLE);
			break;
		case 4:
			mView.setBackgroundResource(R.drawable.vip_crown);
			imageView_crown.setVisibility(View.VISIBLE);
			imageView_hot.setVisibility(View.GONE);
			mTvStatic3.setVisibility(View.VISIBLE);
			break;
		}

		mTvDate.setText(info.title);
		mTvPrice.setText(info.price);
		mTvTip.setText(info.desc);
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The captured plan supplies the dialog's amount and the ptype that is later sent
				// with the pay request.
				showPayDialog(info.price, info.ptype);
			}
		});
		mVipListLayout.addView(mView, mParams);
	}

	/**
	 * 请求会员套餐列表
	 */
	private void requestList() {
		// Reset after the try block, so the flag clears after success, a failed response or an
		// exception alike.
		isRequesting = true;
		try {
			Response<List<VipInfo>> response = DataService.getInstance().getVipList(); // 获取网络数据
			if (response.success) { // 数据请求成功
				handleData(response.data);
			} else { // 数据请求失败，根据需求进行处理
				handleError();
			}
		} catch (Exception e) { // 请求过程中捕获到异常
			handleError();
		}
		isRequesting = false;
	}

	/**
	 * 显示支付弹窗
	 * 
	 * @param price
	 *            需要支付的金额,例如:120.00
	 * @param ptype
	 *            支付类型
	 */
	private void showPayDialog(final String price, final int ptype) {
		// The dialog and bundle are built once and reused for every card, so the listeners set
		// below are replaced on each call and always point at the newest price and ptype.
		if (mPayDialog == null) {
			mPayBundle = new Bundle();
			mPayDialog = new AliPayDialog(this);
			mPayDialog.setLeftButtonText(R.string.cancel);
			mPayDialog.setOnLeftClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPayDialog.dismiss();
				}
			});
			mPayDialog.setRightButtonText(R.string.ok);
		}
		// The chosen method lives as long as the reused dialog, whose radio keeps showing it.
		final Bundle bundle = mPayBundle;
		mPayDialog.setMoney(price);// 设置金额
		mPayDialog.setZhiFuBaoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择支付方式
				bundle.putString("type", "ali_app");
			}
		});
		mPayDialog.setWeiXinClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择支付方式
				bundle.putString("type", "wx_app");
			}
		});
		// ptype travels in msg.obj and the chosen method in the message data, and handleMyMessage
		// reads both back.
		mPayDialog.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPayDialog.dismiss();
				CommonUtils.showProgressDialog(MECLUBActivity.this, getString(R.string.request_pay_tip));
				// 请求支付信息
				Message msg = mHandler.obtainMessage();
				msg.what = EVENT_REQUEST_PAY;
				msg.obj = ptype;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});

		// Prevents showing on a finishing activity or stacking the same dialog twice.
		if (!isFinishing() && !mPayDialog.isShowing()) {
			mPayDialog.show();
		}
	}

	/**
	 * 支付成功
	 */
	private void handlePaySuccess() {
		CommonUtils.dismissProgressDialog(MECLUBActivity.this);
		showToast(R.string.pay_success);
		UserInfo userInfo = AccountUtils.getUserInfo();
		// The broadcast fires only on the first upgrade; an account already marked plus just gets
		// the toast before the screen closes.
		if (userInfo.isplus != 1) {

			userInfo.isplus = 1;
			Intent intent = new Intent("com.android.marrym.ACTION_OPEN_VIP_SUCCESS");
			sendBroadcast(intent);
		}
		finish();
	}

	/**
	 * 请求支付宝支付信息并调起支付
	 */
	private void requestPay(final String type, final int ptype) {
		try {
			// aliPay
			Response<AliPayInfo> response = DataService.getInstance().requestAliPayInfo(type, ptype);
			if (response.success) { // 数据请求成功
				final AliPayInfo info = response.data;
				PayTask aliPay = new PayTask(MECLUBActivity.this);
				// Alipay's result map is wrapped in PayResult, and only its status decides success
				// below.
				Map<String, String> result = aliPay.payV2(info.payinfo, true);
				final PayResult payResult = new PayResult(result);
				final String resultStatus = payResult.getResultStatus();
				payResult.getResult();

				// UI changes are posted with runOnUiThread, so they run on the main thread
				// whatever thread the payment call returned on.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							handlePaySuccess();
						} else {
							// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
							CommonUtils.dismissProgressDialog(MECLUBActivity.this);
							Toast.makeText(MECLUBActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else { // 数据请求失败，根据需求进行处理
				handleError();
			}
		} catch (final Exception e) { // 请求过程中捕获到异常
			handleError();
		}
	}

	/**
	 * 请求微信支付信息并调起支付
	 */
	private void requestWxPay(final String type, final int ptype) {
		// The WeChat request is built from the fields the server returns, including its sign; only
		// packageValue and extData are fixed here.
		api.registerApp("YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		try {
			Response<WxPayInfo> response = DataService.getInstance().requestWxPayInfo(type, ptype);
			if (response.success) { // 数据请求成功
				req.appId = response.data.payinfo.appid;
				req.partnerId = response.data.payinfo.partnerid;
				req.prepayId = response.data.payinfo.prepayid;
				req.nonceStr = response.data.payinfo.noncestr;
				req.timeStamp = response.data.payinfo.timestamp;
				req.packageValue = "Sign=WXPay";
				req.sign = response.data.payinfo.sign;
				req.extData = "app data"; // optional
				api.sendReq(req);
			} else {
				// On failure the error text is read from response.data, so the response is
				// expected to carry data even when success is false.
				final String retmsg = response.data.retmsg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.dismissProgressDialog(MECLUBActivity.this);
						Toast.makeText(MECLUBActivity.this, "返回错误" + retmsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handleMyMessage(Message msg) {
		switch (msg.what) {
		case EVENT_REQUEST_DATA:
			requestList();
			break;
		case EVENT_REQUEST_PAY:
			// The dialog's confirm button boxed ptype into msg.obj.
			int ptype = (Integer) msg.obj;
			String type = msg.getData().getString("type");
			// 如果没有选中支付框，默认支付宝支付
			if (type == null) {
				type = "ali_app";
			}
			// Any value other than "ali_app", including "wx_app", takes the WeChat path. Example:
			// ptype 3 with no method chosen becomes requestPay("ali_app", 3).
			if (type.equals("ali_app")) {
				// 请求支付宝支付
				requestPay(type, ptype);
			} else {
				// 请求微信支付
				System.out.println("走微信支付");
				requestWxPay(type, ptype);
			}
			break;
		default:
			break;
		}
	}

}
