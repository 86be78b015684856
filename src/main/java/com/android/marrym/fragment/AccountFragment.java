/*
 * Shows the signed-in user's account page: profile, credit level, membership status and the
 * follow, visit and concern counts, with links to the related screens. Each view creation starts a
 * background HandlerThread whose MyHandler runs requestUserDetail; a request is sent when the view
 * is created, on every resume and on each pull-to-refresh. A successful response is stored through
 * AccountUtils and copied into the count fields, then setViewData posts the UI update to the main
 * thread; a failure posts a toast instead. isRequesting is the shared flag that stops resume and
 * refresh from queuing a request while one is in progress.
 */
package com.android.marrym.fragment;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.CreditLevelActivity;
import com.android.marrym.activity.HeartbeatActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.activity.ModifyPersonalInfoActivity;
import com.android.marrym.activity.SettingsActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.activity.VIPFunctionActivity;
import com.android.marrym.activity.VisitRecordActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.dialog.UserMessageDialog;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.MarryUtils;
import com.android.marrym.utils.PicassoCircleTransform;
import com.android.marrym.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AccountFragment extends Fragment implements View.OnClickListener {

  /**
   * Message code for MyHandler; it is the only code the handler acts on.
   */
  private static final int EVENT_REQUEST_USER_DETAIL = 1;

  private MyHandler mHandler;
  private TextView mBtnMeHome;
  private Dialog mPermissionDialog;
  private CommonDialog2 mOpenVipDialog;
  private PullToRefreshScrollView mScrollView;
  private ImageView mIvAvatar;
  private ImageView mIvVip, mTopView;
  private TextView vipday, grade_text; // 会员时间
  private TextView mTvInfoIntegrity;
  private TextView mTvName, mTvCredit;
  private TextView mTvHeartbeatNum;
  private TextView mTvRecentVisitNum;
  private TextView mTvConcernNum;
  private ImageView select_sex;

  /**
   * Set by requestUserDetail on the worker thread and read on the main thread in onResume and the
   * refresh listener. It only becomes true once the worker starts a request, so messages sent
   * before that can still queue further requests, which then run one after another.
   */
  private boolean isRequesting;
  @SuppressWarnings("deprecation")
  private Target mTarget = new Target() {
    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }
  };

  /**
   * Kept in a field so the target stays reachable while Picasso loads, since Picasso holds targets
   * weakly. It receives the avatar after PicassoCircleTransform has run and crops it to a square
   * before display.
   */
  private Target mAvatarTarget = new Target() {
    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      try {
        // For landscape images the crop keeps the centre. For example, 300x200 gives x = 100, so a
        // 200x200 square starts at column 50. Otherwise the top-left width-by-width square is
        // kept, so 200x300 keeps the top 200 rows.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap newBitmap;
        if (width > height) {
          int x = width - height;
          newBitmap = Bitmap.createBitmap(bitmap, x / 2, 0, height, height);
        } else {
          newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width);
        }

        mIvAvatar.setImageBitmap(newBitmap);
      } catch (OutOfMemoryError e) {
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }
  };
  @SuppressWarnings("deprecation")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views must be bound before initHandler runs, because its first request can complete and call
    // setViewData, which writes to these views.
    View mView = inflater.inflate(R.layout.fragment_account, container, false);
    initViews(mView);
    initHandler();
    return mView;
  }

  private void initHandler() {
    // The handler runs on this thread, so user-detail requests run one at a time, in the order
    // they were sent, off the main thread.
    HandlerThread mHandlerThread = new HandlerThread("");
    mHandlerThread.start();
    mHandler = new MyHandler(mHandlerThread.getLooper());
    mHandler.sendEmptyMessage(EVENT_REQUEST_USER_DETAIL);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A request is sent on every resume unless one is already in progress, so the page refreshes
    // when the user returns from the screens it opens.
    if (!isRequesting) {
      mHandler.sendEmptyMessage(EVENT_REQUEST_USER_DETAIL);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops requests still waiting in the queue. A request that has already started still
    // finishes, and its UI callbacks check getActivity() for null.
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each view creation starts its own worker thread; it ends with the view.
    mHandler.getLooper().quit();
  }

  private void initViews(View mView) {
    View mSettingsView = mView.findViewById(R.id.rl_settings);
    mSettingsView.setOnClickListener(this);

    mScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.scrollview);
    // Only pull-down is enabled, so the pull-up callback below never triggers a load.
    mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The spinner is stopped by setViewData or handleTip, so a pull that is skipped because a
        // request is in progress is ended when that request finishes.
        if (!isRequesting) {
          mHandler.sendEmptyMessage(EVENT_REQUEST_USER_DETAIL);
        }
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase refreshView) {

      }
    });

    mIvAvatar = (ImageView) mView.findViewById(R.id.iv_avatar);

    mTvInfoIntegrity = (TextView) mView.findViewById(R.id.tv_info_integrity);
    mTvName = (TextView) mView.findViewById(R.id.tv_name);
    mIvVip = (ImageView) mView.findViewById(R.id.iv_vip);
    mTvCredit = (TextView) mView.findViewById(R.id.tv_credit);
    mBtnMeHome = (TextView) mView.findViewById(R.id.btn_me_home);
    mBtnMeHome.setOnClickListener(this);
    mTvHeartbeatNum = (TextView) mView.findViewById(R.id.tv_heartbeat_num);
    mTvRecentVisitNum = (TextView) mView.findViewById(R.id.tv_recent_visit_num);
    mTvConcernNum = (TextView) mView.findViewById(R.id.tv_concern_num);
    rl_credit_level = (RelativeLayout) mView.findViewById(R.id.rl_credit_level);
    rl_vip_center = (RelativeLayout) mView.findViewById(R.id.rl_vip_center);
    rl_invite_friend = (RelativeLayout) mView.findViewById(R.id.rl_invite_friend);
    select_sex = (ImageView) mView.findViewById(R.id.user_sex);
    View mVipFunction = mView.findViewById(R.id.rl_vip);
    mVipFunction.setOnClickListener(this);

    View mHeartbeatView = mView.findViewById(R.id.ll_heartbeat);
    mHeartbeatView.setOnClickListener(this);

    View mVisitView = mView.findViewById(R.id.ll_visit);
    mVisitView.setOnClickListener(this);

    View mConcernView = mView.findViewById(R.id.ll_concern);
    mConcernView.setOnClickListener(this);

    rl_credit_level.setOnClickListener(this);
    rl_vip_center.setOnClickListener(this);
    rl_invite_friend.setOnClickListener(this);
    mTopView = (ImageView) mView.findViewById(R.id.iv_top);
    vipday = (TextView) mView.findViewById(R.id.vip_day);
    vipPageLayout = (LinearLayout) mView.findViewById(R.id.user_page);
    creditImage = (ImageView) mView.findViewById(R.id.credit_image);
    grade_text = (TextView) mView.findViewById(R.id.view_Grade);
    vipLayout = (RelativeLayout) mView.findViewById(R.id.vip_fenlei_Layout);
    guan_icon = (ImageView) mView.findViewById(R.id.guan_icon);
    xin_icon = (ImageView) mView.findViewById(R.id.xin_icon);
    lai_icon = (ImageView) mView.findViewById(R.id.lai_icon);
  }

  /**
   * The dialog is built once and reused. Its message click opens the membership club screen and
   * then dismisses the dialog.
   */
  private void showOpenVipDialog() {
    if (mOpenVipDialog == null) {
      mOpenVipDialog = new CommonDialog2(getActivity());
      mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
      mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
      mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), MECLUBActivity.class);
          startActivity(intent);
          mOpenVipDialog.dismiss();
        }
      });
    }
    // Showing a dialog for a finishing activity would fail, and the isShowing check avoids showing
    // it twice.
    if (!getActivity().isFinishing() && !mOpenVipDialog.isShowing()) {
      mOpenVipDialog.show();
    }
  }

  /**
   * Users without ID verification get the permission dialog. Verified users who are not VIP get
   * the open-VIP dialog. Verified VIP users get nothing. The permission dialog is created once
   * with the first value, and later values do not change it.
   */
  private void showPermissionDialog(String value) {
    if (!AccountUtils.isIdAuth()) {
      if (mPermissionDialog == null) {
        mPermissionDialog = MarryUtils.createPermissionDialog(getActivity(), value);
      }
      if (!getActivity().isFinishing() && !mPermissionDialog.isShowing()) {
        mPermissionDialog.show();
      }
    }else if(!AccountUtils.isVip()){
      showOpenVipDialog();
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {
      case R.id.ll_heartbeat:
        // Heartbeat and concern open the same activity and differ only in the isConcern flag. Each
        // click also hides that section's new-item badge, which setViewData turns on.
        startHeartbeatActivity(false);
        xin_icon.setVisibility(View.GONE);

        break;
      case R.id.ll_concern:
        startHeartbeatActivity(true);
        guan_icon.setVisibility(View.GONE);
        break;
      case R.id.ll_visit:
        intent = new Intent(getActivity(), VisitRecordActivity.class);
        startActivity(intent);
        lai_icon.setVisibility(View.GONE);
        break;
      case R.id.rl_credit_level:
        intent = new Intent(getActivity(), CreditLevelActivity.class);
        // The credit level is passed as a String: a credit of 3 becomes "3".
        intent.putExtra("credit",AccountUtils.getUserInfo().credit+"");
        System.out.println("传递信息"+"== "+AccountUtils.getUserInfo().credit);
        startActivity(intent);
        break;
      case R.id.rl_vip:
        intent = new Intent(getActivity(), VIPFunctionActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_vip_center:
        intent = new Intent(getActivity(), MECLUBActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_invite_friend:
        UserInfo userInfo = AccountUtils.getUserInfo();
        Intent inviteIntent = new Intent(getActivity(), WebActivity.class);
        inviteIntent.putExtra("url", userInfo.invite_page + "&system=android");
        startActivity(inviteIntent);

        break;
      case R.id.rl_settings:
        intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
        break;
      case R.id.btn_me_home:
        // Opens the user's own detail page only once user info has been loaded.
        if (null != AccountUtils.getUserInfo()) {
          intent = new Intent(getActivity(), UserDetailActivity.class);
          startActivity(intent);
        }
        break;
      default:
        break;
    }
  }

  private void startHeartbeatActivity(boolean concern) {
    Intent intent = new Intent(getActivity(), HeartbeatActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean("isConcern", concern);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * 设置信用等级
   *
   * @param credit
   */
  private void setCreditLevel(int credit) {
    switch (credit) {
      case 1:
        mTvCredit.setText("低");
        mTvCredit.setVisibility(View.VISIBLE);
        creditImage.setImageResource(R.drawable.low);
        break;
      case 2:
        mTvCredit.setText("中");
        mTvCredit.setVisibility(View.VISIBLE);
        creditImage.setImageResource(R.drawable.in);
        break;
      case 3:
        mTvCredit.setText("高");
        mTvCredit.setVisibility(View.VISIBLE);
        creditImage.setImageResource(R.drawable.high);
        break;
      case 4:
        mTvCredit.setText("极高");
        mTvCredit.setVisibility(View.VISIBLE);
        creditImage.setImageResource(R.drawable.veryhigh);
        break;
      default:
        mTvCredit.setVisibility(View.GONE);
        break;
    }
  }

  private void setViewData() {
    // Called from the worker thread. The view update is posted to the main thread, and both checks
    // skip it if the fragment is no longer attached to an activity.
    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }
        UserInfo userInfo = AccountUtils.getUserInfo();
        mTvInfoIntegrity.setText("资料完整度" + userInfo.totalpercent + "%");
        select_sex.setImageResource(userInfo.sex == 1 ? R.drawable.my_many : R.drawable.my_women);
        // The nickname is saved to preferences only when none is stored yet, so an existing stored
        // value is never overwritten here.
        String nickname = (String) SharedPreferencesUtils.getParam(getActivity(), "nickname", "");
        if (TextUtils.isEmpty(nickname)) {
          SharedPreferencesUtils.setParam(getActivity(), "nickname", userInfo.nickname);
        }
        mTvName.setText(userInfo.nickname);
        setCreditLevel(userInfo.credit);


        // A badge appears when the newly fetched count differs from the count saved last time, and
        // then the new count is saved. For example, saved 3 and fetched 5 shows the badge and
        // saves 5. A later fetch of 5 leaves the badge as it was until the user clicks the
        // section. With the default of 0, a fetched 0 shows no badge.
        int xinnum =((int) SharedPreferencesUtils.getParam(getActivity(), "follownum", 0));
        if (xin_num !=xinnum){
          xin_icon.setVisibility(View.VISIBLE);
        }
        SharedPreferencesUtils.setParam(getActivity(),"follownum",xin_num);

        mTvHeartbeatNum.setText(String.valueOf(userInfo.follownum));

        int fangnum = ((int) SharedPreferencesUtils.getParam(getActivity(), "visitnum", 0));
        if (lai_num !=fangnum){
          lai_icon.setVisibility(View.VISIBLE);
        }
        SharedPreferencesUtils.setParam(getActivity(),"visitnum",lai_num);

        mTvRecentVisitNum.setText(String.valueOf(userInfo.visitnum));
        mTvConcernNum.setText(String.valueOf(userInfo.count_myfollow));

        // The avatar is loaded into mAvatarTarget, which circle-transforms and then square-crops
        // it.
        Picasso.with(getActivity())
          .load(userInfo.avatar)
          .transform(new PicassoCircleTransform())
          .into(mAvatarTarget);
        Picasso.with(getActivity())
          .load(userInfo.avatar)
          .into(mTarget);
        System.out.println("获取是否开通会员===="+userInfo.plus_type);
        // Any non-null plus_type counts as membership. A non-member hides these views as
        // INVISIBLE, so they still take up layout space. An unknown type, or an empty plus_desc,
        // leaves the previous text in place.
        if(userInfo.plus_type!=null){
          vipday.setVisibility(View.VISIBLE);
          vipPageLayout.setVisibility(View.VISIBLE);
          vipLayout.setVisibility(View.VISIBLE);
          if(!TextUtils.isEmpty(userInfo.plus_desc)){
            vipday.setText(userInfo.plus_desc);
          }
          switch (userInfo.plus_type) {
            case "1":
              grade_text.setText("月度会员");
              break;
            case "2":
              grade_text.setText("季度会员");
              break;
            case "3":
              grade_text.setText("半季度会员");
              break;
            case "4":
              grade_text.setText("年度会员");
              break;
            case "5":
              grade_text.setText("终身会员");
              break;
            default:
              break;
          }

        }else{
          vipday.setVisibility(View.INVISIBLE);
          vipPageLayout.setVisibility(View.INVISIBLE);
          vipLayout.setVisibility(View.INVISIBLE);
        }
        String height = userInfo.height;
        String workingcity = userInfo.workingcity;
        // The prompt to complete the profile appears only when both height and working city are
        // empty. The dialog is built once and is not shown again while it is already on screen.
        if(TextUtils.isEmpty(height)&& TextUtils.isEmpty(workingcity)){
          initMessageDialog();
          if(!messageDialog.isShowing()){
          messageDialog.show();
          }
        }
        // Ends the pull-to-refresh animation on success, just as handleTip does on failure.
        mScrollView.onRefreshComplete();
      }
    });
  }

  private void handleTip(final  int rId) {
    if (getActivity() == null) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }
        mScrollView.onRefreshComplete();
        Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Runs on the handler thread and blocks on the network call. On success, the user info is stored
   * globally and the counts are kept for the badge comparison before the UI is updated. Any
   * exception, such as a failed call or a missing response, ends in the same failure toast.
   * isRequesting is cleared after both paths.
   */
  private void requestUserDetail() {
    try {
      isRequesting = true;
      Response<UserInfo> response = DataService.getInstance().getUserInfo();
      if(response.success) {
        AccountUtils.setUserInfo(response.data);
        guan_num =response.data.count_myfollow;
        xin_num =response.data.follownum;
        lai_num =response.data.visitnum;
        setViewData();
      } else {
        System.out.println("这里请求错误回调失败");
        // Lets AccountUtils inspect the failed response for an invalid token, using the current
        // activity, before the toast is shown.
        AccountUtils.checkTokenInvalid(response, getActivity());
        handleTip(R.string.data_request_fail_on_screen);
      }
    } catch(Exception e) {
      System.out.println("走的这里？抛异常");
      handleTip(R.string.data_request_fail_on_screen);
    }
    isRequesting = false;
  }
  private  UserMessageDialog messageDialog; // 个人资料完善度弹框
/**
 * Counts from the latest successful response. They are written on the worker thread and read by
 * setViewData on the main thread.
 */
private int guan_num,xin_num,lai_num;
  private ImageView xin_icon,guan_icon,lai_icon;
  private RelativeLayout  vipLayout;
  private LinearLayout vipPageLayout;
  private ImageView creditImage;
  private RelativeLayout  rl_credit_level, rl_vip_center,rl_invite_friend;
  /**
   * Builds the dialog only once. Cancel just closes it, and OK opens the screen for editing
   * personal info before closing it.
   */
  private void initMessageDialog() {
    if(messageDialog==null){
      messageDialog = new UserMessageDialog(getActivity());
      messageDialog.setLeftButtonText(R.string.cancel);

      messageDialog.setOnLeftClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          messageDialog.dismiss();
        }
      });
      messageDialog.setRightButtonText(R.string.ok);
      messageDialog.setOnRightClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(getActivity(), ModifyPersonalInfoActivity.class));
          messageDialog.dismiss();
        }
      });
    }
  }

  /**
   * Bound to the looper passed in, so handleMessage runs on the background thread. Any message
   * code other than the user-detail request is ignored.
   */
  private class MyHandler extends Handler {

    MyHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case EVENT_REQUEST_USER_DETAIL:
          requestUserDetail();
          break;

        default:
          break;
      }
    }
  }
}
