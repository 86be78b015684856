/*
 * Shows a paged list of HomeInfo profiles fetched from DataService, with pull-down refresh,
 * pull-up paging and a filter popup whose chosen values become the query map of each list request.
 * Network calls run on a HandlerThread through MyHandler, which sends its four message codes to
 * requestHomeList, requestHeartbeat and shieldUser; results return to the UI thread through
 * runOnUiThread or View.post. The UI thread and the worker share currentPage, isDataover,
 * isRequesting, order and remainder_times, while the static FIRST_START flag outlives each
 * fragment instance. initViews must run before initHandler, because the handler queues the first
 * list request at once and its result is written into those views.
 */
package com.android.marrym.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.LocationPicker;
import cn.qqtheme.framework.picker.MultiPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.android.marrym.R;
import com.android.marrym.activity.ChoicenessActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.adapter.HomeAdapter;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.dialog.RefreshTipDialog;
import com.android.marrym.entity.HomeInfo;
import com.android.marrym.entity.HomeList;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.MarryUtils;
import com.android.marrym.utils.MultiPickerManager;
import com.android.marrym.utils.MyPopupWindow;
import com.android.marrym.utils.PickerUtils;
import com.android.marrym.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the title bar, the filter rows and checkboxes and the footer
 * button, as the adapter's heartbeat and shield callback, and as the list's item listener; every
 * click is routed through onClick by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeAdapter.OnHeartbeatClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Message codes for MyHandler: 1 loads the first page and 2 the next page, 3 carries "id" and
     * "type" in its Bundle, and 4 carries "uid" and "text".
     */
    private static final int EVENT_REQUEST_DATA = 1;
    private static final int EVENT_REQUEST_MORE_DATA = 2;
    private static final int EVENT_REQUEST_HEARTBEAT = 3;
    private static final int EVENT_REQUEST_SHIELD_USER = 4;

    /**
     * Rows asked for per page; this is the first argument of every getHomeList call.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Static, so it stays false for every later fragment instance once any initial load has
     * succeeded in this process.
     */
    private static boolean FIRST_START = true;
    /**
     * Page number of the next request. Refresh and filter reset it to 1, and each non-empty result
     * adds one: a refresh asks for page 1 and leaves it at 2, so the next pull-up asks for page 2
     * and leaves it at 3.
     */
    private int currentPage = 1;
    private long time;
    /**
     * Copied from the last successful response and sent only with next-page requests; initial
     * loads send an empty string instead.
     */
    private String order;
    /**
     * Stays -1 until the first successful response. Pull-down compares it with 5 to decide whether
     * a non-VIP user may refresh.
     */
    private int remainder_times= -1;// 剩余刷新次数
    /**
     * Sent as the fifth getHomeList argument only while FIRST_START is true; all other requests
     * send an empty string there.
     */
    private String first = String.valueOf(1);

    private View mTitleView;
    private MyPopupWindow mFilterPop;
    private View mLoadingView;
    private View mProgressView;
    private TextView mTvLoading;
    private ImageView mIvFilter;
    private PullToRefreshListView mListView;
    private View mFooterView;
    private HomeAdapter mAdapter;

    /**
     * Set when a next-page request returns nothing, which stops pull-up from sending more
     * requests; refresh and filter clear it.
     */
    private boolean isDataover;
    /**
     * True while the worker is inside requestHomeList; the UI triggers read it to skip sending
     * another load message meanwhile.
     */
    private boolean isRequesting;
    private Dialog mPermissionDialog;
    /**
     * A new one is created for each view in initHandler. It has one looper, so list, heartbeat and
     * shield requests run one at a time in the order they were queued.
     */
    private MyHandler mHandler;// 数据加载子线程处理器

    /**
     * Each picker is built the first time its row is clicked and kept, so a later click shows the
     * same instance again.
     */
    private LocationPicker mLocationPicker;
    private LocationPicker mNativePlacePicker;
    private MultiPicker mHeightPicker;
    private MultiPicker mAgePicker;
    private MultiPicker mEducationPicker;
    private MultiPicker mMonthlyIncomePicker;
    private OptionPicker mConstellationPicker;
    private OptionPicker mStudyAbroadExperiencePicker;
    private RefreshTipDialog mRefreshDialog;

    private TextView mTvHeight;
    private TextView mTvAge;
    private TextView mTvLocation;
    private TextView mTvConstellation;
    private TextView mTvEducation;
    private TextView mTvNativePlace;
    private TextView mTvStudyAbroadExperience;
    private TextView mTvMonthlyIncome;
    private CheckBox mCbCarAuth;
    private CheckBox mCbJobAuth;
    private CheckBox mCbHouseAuth;
    private CheckBox mCbEducationAuth;
    private CommonDialog2 mOpenVipDialog;

    /**
     * Inflates the layout and wires the views first, then starts the worker, whose first message
     * loads page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(mView);
        initHandler();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation starts its own worker thread; it ends with the view.
        mHandler.getLooper().quit();
    }

    private void initHandler() {
        // The thread owns the looper that MyHandler runs on, and onDestroyView quits that looper.
        HandlerThread mHandlerThread = new HandlerThread("");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
        // Queues the initial load, so the list is requested without any user action.
        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
    }

    /**
     * Runs on the worker looper, so every method it calls may block on the network; those methods
     * post their UI work back on their own.
     */
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what) {
                case EVENT_REQUEST_DATA:
                    requestHomeList(false);
                    break;

                case EVENT_REQUEST_MORE_DATA:
                    requestHomeList(true);
                    break;

                // The id and type come from onClickHeartbeat; type is passed on unchanged and
                // later compared with "set" on failure.
                case EVENT_REQUEST_HEARTBEAT:
                    bundle = msg.getData();
                    int id = bundle.getInt("id");
                    String type = bundle.getString("type");
                    requestHeartbeat(id, type);
                    break;

                // The uid and text come from onClickShield, which has already shown a progress
                // dialog that the result handlers dismiss.
                case EVENT_REQUEST_SHIELD_USER:
                    bundle = msg.getData();
                    int uid = bundle.getInt("uid");
                    String text = bundle.getString("text");
                    shieldUser(uid, text);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the dialog once and shows it only when the activity is not finishing and the dialog
     * is not already on screen.
     */
    private void showRefreshDialog(){
        if(null == mRefreshDialog){
            mRefreshDialog = new RefreshTipDialog(getActivity());
        }
        if(!getActivity().isFinishing() && !mRefreshDialog.isShowing()){
            mRefreshDialog.show();
        }
    }

    /**
     * findViewById
     *
     * @param mView
     */
    private void initViews(View mView) {
        // Registers mListener so that account changes redraw the rows.
        AccountUtils.addUserInfoChangeListener(mListener);

        View mFilterView = mView.findViewById(R.id.layout_filter);
        mFilterView.setOnClickListener(this);
        View mChoicenessView = mView.findViewById(R.id.tv_choiceness);
        mChoicenessView.setOnClickListener(this);

        mIvFilter = (ImageView) mView.findViewById(R.id.iv_filter);
        mTitleView = mView.findViewById(R.id.layout_title);

        mListView = (PullToRefreshListView) mView.findViewById(R.id.listview);
        // BOTH turns on the two callbacks below: pull-down for a fresh first page and pull-up for
        // the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The list stays hidden behind the loading view until handleData receives the first
        // non-empty result.
        mListView.setVisibility(View.GONE);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the last response reported exactly 5 refreshes left and the user is not
                // VIP, the refresh tip is shown in place of a request.
                if(remainder_times == 5 && !AccountUtils.isVip()){
                    showRefreshDialog();
                    // No request is sent on this branch, so the pull animation is ended by hand
                    // after 1000 ms.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    },1000);
                }else{
                    // Resets paging before the load message so that requestHomeList asks for page
                    // 1 and handleData replaces the list rather than appending.
                    if (!isRequesting) {
                        currentPage = 1;
                        isDataover = false;
                        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends nothing while a load is running or after an empty page; the pull
                // animation then stays until another load calls onRefreshComplete.
                if (!isRequesting && !isDataover) {
                    mHandler.sendEmptyMessage(EVENT_REQUEST_MORE_DATA);
                }
            }
        });
        mListView.setOnItemClickListener(this);
        initLoadingView(mView);
    }

    /**
     * An account with isplus equal to 1 gets no footer; any other account, including a null one,
     * gets it added.
     */
    private void setVipViewData() {
        UserInfo userInfo = AccountUtils.getUserInfo();
        if (userInfo != null && userInfo.isplus==1) {
            mListView.getRefreshableView().removeFooterView(mFooterView);
        } else {
            mListView.getRefreshableView().addFooterView(mFooterView, null, false);
        }
    }

    private void addFooterView() {
        // The footer gets a fixed height of 300 px, and its button is handled by the btn_open_vip
        // case of onClick.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_footer, null);
        Button mBtnOpenVip = (Button) mFooterView.findViewById(R.id.btn_open_vip);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        mFooterView.setLayoutParams(layoutParams);
        mBtnOpenVip.setOnClickListener(this);
        mListView.getRefreshableView().addFooterView(mFooterView, null, false);

        setVipViewData();
    }

    /**
     * The loading view is both a status area and a retry target: it shows a spinner with text
     * while loading, and the error or empty text afterwards.
     */
    private void initLoadingView(View mContentView) {
        mLoadingView = mContentView.findViewById(R.id.layout_loading);
        mProgressView = mContentView.findViewById(R.id.loading_progressbar);
        mTvLoading = (TextView) mContentView.findViewById(R.id.loading_textview);

        mLoadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the view retries on ACTION_DOWN, unless a load is already running.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isRequesting) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mTvLoading.setVisibility(View.VISIBLE);
                        mTvLoading.setText(R.string.loading_tip);
                        mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
                    }
                }
                // Returns false so the touch is not consumed by this listener.
                return false;
            }
        });
    }

    /**
     * Built once; its message click opens MECLUBActivity and closes the dialog.
     */
    private void showOpenVipDialog() {
        if (mOpenVipDialog == null) {
            mOpenVipDialog = new CommonDialog2(getActivity());
            mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
            mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
            mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(MECLUBActivity.class);
                    mOpenVipDialog.dismiss();
                }
            });
        }
        if (!getActivity().isFinishing() && !mOpenVipDialog.isShowing()) {
            mOpenVipDialog.show();
        }
    }

    /**
     * Reads the permission value stored under the fixed id "F00004". An empty value means no check
     * and returns true; a non-empty value with a non-VIP account shows the open-VIP dialog and
     * returns false.
     */
    private boolean checkVipPermission() {
        boolean ispermission = true;
        String id = "F00004";
        String value = AccountUtils.getPermissionValue(id);
        if (!TextUtils.isEmpty(value)) {
            if (!AccountUtils.isVip()) {
                ispermission = false;
                showOpenVipDialog();
            }
        }
        return ispermission;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                requestFilter();
                break;

            case R.id.layout_filter:
                showFilterPopupWindow();
                break;

            case R.id.tv_choiceness:
                startActivity(ChoicenessActivity.class);
                break;

            case R.id.btn_open_vip:
                startVipActivity();
                break;

            case R.id.layout_height:
                showHeightPicker();
                break;

            case R.id.layout_age:
                showAgePicker();
                break;

            case R.id.layout_location:
                showLocationPicker();
                break;

            // The five rows from here down open their pickers only when checkVipPermission passes;
            // height, age and location are not checked.
            case R.id.layout_constellation:
                if (checkVipPermission()) {
                    showConstellationPicker();
                }
                break;

            case R.id.layout_education:
                if (checkVipPermission()) {
                    showEducationPicker();
                }
                break;

            case R.id.layout_native_place:
                if (checkVipPermission()) {
                    showNativePlacePicker();
                }
                break;

            case R.id.layout_study_abroad_experience:
                if (checkVipPermission()) {
                    showStudyAbroadExperiencePicker();
                }
                break;

            case R.id.layout_monthly_income:
                if (checkVipPermission()) {
                    showMonthlyIncomePicker();
                }
                break;

            // A CheckBox toggles before its click listener runs, so setting it back to false
            // undoes a tick that the permission check refused.
            case R.id.cb_car_auth:
                if (!checkVipPermission()) {
                    mCbCarAuth.setChecked(false);
                }
                break;

            case R.id.cb_job_auth:
                if (!checkVipPermission()) {
                    mCbJobAuth.setChecked(false);
                }
                break;

            case R.id.cb_house_auth:
                if (!checkVipPermission()) {
                    mCbHouseAuth.setChecked(false);
                }
                break;

            case R.id.cb_education_auth:
                if (!checkVipPermission()) {
                    mCbEducationAuth.setChecked(false);
                }
                break;

            // Only clears the fields; nothing is reloaded until btn_ok is pressed.
            case R.id.btn_reset:
                resetSelect();
                break;
        }
    }

    private void startVipActivity() {
        Intent intent = new Intent(getActivity(), MECLUBActivity.class);
        startActivity(intent);
    }

    /**
     * The call inside resolves to Fragment.startActivity(Intent), not back to this Class overload.
     */
    private void startActivity(Class<?> claxx) {
        Intent intent = new Intent(getActivity(), claxx);
        startActivity(intent);
    }

    /**
     * Closes the popup and resets paging so that the next load starts again from page 1 with the
     * new filter map.
     */
    private void requestFilter() {
        if (mFilterPop != null) {
            if (mFilterPop.isShowing()) {
                mFilterPop.dismiss();
            }
        }
        currentPage = 1;
        isDataover = false;
        // A visible list only has its refreshing state started here and no message is sent on this
        // branch; a hidden list shows the loading spinner and queues the load directly.
        if (mListView.getVisibility() == View.VISIBLE) {
            mListView.setRefreshing(true);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            mTvLoading.setVisibility(View.VISIBLE);
            mTvLoading.setText(R.string.loading_tip);
            mHandler.sendEmptyMessage(EVENT_REQUEST_DATA);
        }
    }

    /**
     * 初始化筛选页各个页面
     *
     * @param contentView
     */
    private void initFilterViews(View contentView) {
        // Routes every filter row, checkbox and button to onClick, and keeps the value TextViews
        // and checkboxes that getSelectMap and resetSelect read.
        View mHeightView = contentView.findViewById(R.id.layout_height);
        mHeightView.setOnClickListener(this);
        View mAgeView = contentView.findViewById(R.id.layout_age);
        mAgeView.setOnClickListener(this);
        View mLocationView = contentView.findViewById(R.id.layout_location);
        mLocationView.setOnClickListener(this);
        View mConstellationView = contentView.findViewById(R.id.layout_constellation);
        mConstellationView.setOnClickListener(this);
        View mEducationView = contentView.findViewById(R.id.layout_education);
        mEducationView.setOnClickListener(this);
        View mNativePlaceView = contentView.findViewById(R.id.layout_native_place);
        mNativePlaceView.setOnClickListener(this);
        View mStudyAbroadView = contentView.findViewById(R.id.layout_study_abroad_experience);
        mStudyAbroadView.setOnClickListener(this);
        View mMonthlyIncomeView = contentView.findViewById(R.id.layout_monthly_income);
        mMonthlyIncomeView.setOnClickListener(this);


        mTvHeight = (TextView) contentView.findViewById(R.id.tv_height_filter);
        mTvAge = (TextView) contentView.findViewById(R.id.tv_age_filter);
        mTvLocation = (TextView) contentView.findViewById(R.id.tv_location_filter);
        mTvConstellation = (TextView) contentView.findViewById(R.id.tv_constellation_filter);
        mTvEducation = (TextView) contentView.findViewById(R.id.tv_education_filter);
        mTvNativePlace = (TextView) contentView.findViewById(R.id.tv_native_place_filter);
        mTvStudyAbroadExperience = (TextView) contentView.findViewById(R.id.tv_study_abroad_experience_filter);
        mTvMonthlyIncome = (TextView) contentView.findViewById(R.id.tv_monthly_income_filter);

        mCbCarAuth = (CheckBox) contentView.findViewById(R.id.cb_car_auth);
        mCbJobAuth = (CheckBox) contentView.findViewById(R.id.cb_job_auth);
        mCbHouseAuth = (CheckBox) contentView.findViewById(R.id.cb_house_auth);
        mCbEducationAuth = (CheckBox) contentView.findViewById(R.id.cb_education_auth);

        mCbCarAuth.setOnClickListener(this);
        mCbJobAuth.setOnClickListener(this);
        mCbHouseAuth.setOnClickListener(this);
        mCbEducationAuth.setOnClickListener(this);

        Button mBtnReset = (Button) contentView.findViewById(R.id.btn_reset);
        mBtnReset.setOnClickListener(this);
        Button mBtnOk = (Button) contentView.findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
    }

    private void initFilterPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_filter, null);
        // The popup fills the screen and is created only once, so the filter values it holds stay
        // between openings.
        mFilterPop = new MyPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initFilterViews(contentView);
        // Focusable plus outside-touchable lets a tap outside close it, which fires the dismiss
        // listener that puts back the title icon.
        mFilterPop.setFocusable(true);
        mFilterPop.setOutsideTouchable(true);
        mFilterPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mIvFilter.setBackgroundResource(R.drawable.icon_home_nav_selector);
            }
        });
    }

    /**
     * The dialog is built with the text of the first call only; later calls show that same dialog
     * even if the text differs.
     */
    private void showPermissionDialog(String text) {
        System.out.println("筛选界面认证 ===== "+text);
        if (mPermissionDialog == null) {
            mPermissionDialog = MarryUtils.createPermissionDialog(getActivity(), text);
        }
        if (!getActivity().isFinishing() && !mPermissionDialog.isShowing()) {
            mPermissionDialog.show();
        }
    }

    private void showFilterPopupWindow() {
        // Refreshes the stored permission map on the worker thread before the popup opens on the
        // UI thread. Any failure is swallowed and the previously stored map is used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<Map<String, String>> res = DataService.getInstance().getAllPermission();
                    // A permission map is stored only when the call succeeds with a non-empty map.
                    if (res.success) {
                        // 把接口中所需的权限全部存起来
                        if (!res.data.isEmpty()) {
                            AccountUtils.setPermissionMap(res.data);
                        }
                    }
                } catch (Exception e) {
                }
                // Posting to the list view moves the rest back to the UI thread, where dialogs and
                // the popup can be shown.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the worker was busy.
                        if (getActivity() == null) {
                            return;
                        }
                        // When the stored value for "F00004" is non-empty and the account is not
                        // ID-verified, the permission dialog is shown with that value and the
                        // popup stays closed.
                        String value = AccountUtils.getPermissionValue("F00004");
                        if (!TextUtils.isEmpty(value)) {
                            if (!AccountUtils.isIdAuth()) {
                                showPermissionDialog(value);
                                return;
                            }
                        }

                        if (mFilterPop == null) {
                            initFilterPopupWindow();
                        }
                        // The title icon is switched here and restored by the popup's dismiss
                        // listener.
                        if (!getActivity().isFinishing() && !mFilterPop.isShowing()) {
                            mIvFilter.setBackgroundResource(R.drawable.icon_home_bottom_arrow);
                            mFilterPop.showAsDropDown(mTitleView);
                        }
                    }
                });
            }
        });
    }

    private void showToast(final int rId) {
        Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from the worker. If the loading view is visible, the failure is written into it (the
     * default failure text when the message is empty); otherwise only the pull animation is ended.
     * Paging state is left as it was.
     */
    private void handleError(final boolean isMore, final String errorMessage) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mLoadingView.getVisibility() == View.VISIBLE) {
                    mProgressView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(errorMessage)) {
                        mTvLoading.setText(R.string.data_request_fail_on_screen);
                    } else {
                        mTvLoading.setText(errorMessage);
                    }
                } else {
                    mListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Called from the worker with the page just fetched; all changes to the adapter, visibility
     * and paging happen on the UI thread in the runnable.
     */
    private void handleData(final List<HomeInfo> list, final boolean isMore, final String errorMessage) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked again because the fragment may detach between posting and running.
                if (getActivity() == null) {
                    return;
                }
                if (isMore) {
                    // An empty or null next page marks the end, so pull-up stops sending requests
                    // until a refresh or filter clears the flag.
                    if (list != null && !list.isEmpty()) {
                        currentPage++;
                        mAdapter.addList(list);
                    }else{
                        isDataover = true;
                    }
                } else {
                    // The first result creates the adapter; later ones replace its contents, so a
                    // refresh never appends.
                    if (list != null && !list.isEmpty()) {
                        if (mAdapter == null) {
                            mAdapter = new HomeAdapter(getActivity(), list, HomeFragment.this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(list);
                        }
                        mLoadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // Moves past the page just shown, so the next pull-up asks for the
                        // following page.
                        currentPage++;
                    } else {
                        // An empty first page hides the list and shows the no-data text, with no
                        // spinner, in the loading view, which a touch can retry.
                        mLoadingView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                        mTvLoading.setText(R.string.not_data);
                    }
                }
                // Ends the pull animation for each outcome handled here.
                mListView.onRefreshComplete();
            }
        });
    }

    // 添加筛选条件
    private Map<String, String> getSelectMap() {
        // Returns null when the filter popup has never been built, since its views do not exist
        // yet; otherwise a map, possibly empty, with only the filled fields.
        Map<String, String> map = null;
        if (mTvHeight == null) {
            return map;
        }
        map = new HashMap<String, String>();
        // 身高
        String tempHeight = mTvHeight.getText().toString();
        if (!TextUtils.isEmpty(tempHeight)) {
            // A range such as "160-175" gives height1 160 and height2 175; a single value, such as
            // the "不限" entry, gives only height1.
            String[] arr = tempHeight.split("-");
            map.put("height1", arr[0]);
            if (arr.length > 1) {
                map.put("height2", arr[1]);
            }
        }
        // 年龄
        String tempAge = mTvAge.getText().toString();
        if (!TextUtils.isEmpty(tempAge)) {
            String[] arr = tempAge.split("-");
            map.put("age1", arr[0]);
            if (arr.length > 1) {
                map.put("age2", arr[1]);
            }

        }
        // 工作城市
        String tempLocation = mTvLocation.getText().toString();
        if (!TextUtils.isEmpty(tempLocation)) {
            map.put("workingcity", tempLocation);
        }
        // 星座
        String tempConstellation = mTvConstellation.getText().toString();
        if (!TextUtils.isEmpty(tempConstellation)) {
            map.put("constellation", tempConstellation);
        }
        // 学历
        String tempEducation = mTvEducation.getText().toString();
        if (!TextUtils.isEmpty(tempEducation)) {
            String[] arr = tempEducation.split("-");
            map.put("degree1", arr[0]);
            if (arr.length > 1) {
                map.put("degree2", arr[1]);
            }
        }
        // 月收入
        String tempMonthlyIncome = mTvMonthlyIncome.getText().toString();
        if (!TextUtils.isEmpty(tempMonthlyIncome)) {
            // Income uses "~" as the range separator because the picker items, such as the default
            // "0-3000", contain "-" themselves: "0-3000~3000-5000" gives salary1 "0-3000" and
            // salary2 "3000-5000".
            String[] arr = tempMonthlyIncome.split("~");
            map.put("salary1", arr[0]);
            if (arr.length > 1) {
                map.put("salary2", arr[1]);
            }
        }

        // 海归经验
        String tempStudyAbroadExperience = mTvStudyAbroadExperience.getText().toString();
        if (!TextUtils.isEmpty(tempStudyAbroadExperience)) {
            map.put("ishaigui", tempStudyAbroadExperience);
        }
        // 户口所在地
        String tempNativePlace = mTvNativePlace.getText().toString();
        if (!TextUtils.isEmpty(tempNativePlace)) {
            map.put("hometown", tempNativePlace);
        }

        // Each ticked checkbox adds its key with "1"; unticked ones add nothing.
        if (mCbCarAuth.isChecked()) {
            map.put("car", "1");
        }
        if (mCbJobAuth.isChecked()) {
            map.put("profession", "1");
        }
        if (mCbHouseAuth.isChecked()) {
            map.put("house", "1");
        }
        if (mCbEducationAuth.isChecked()) {
            map.put("edu_degree", "1");
        }
        return map;
    }

    /**
     * Runs on the worker. It reads the current filter map, sends one of three request forms,
     * stores the paging values from a successful response and passes the list or the error to the
     * UI thread.
     */
    private void requestHomeList(boolean isMore) {
        isRequesting = true;
        Map<String, String> map = getSelectMap();
        Response<HomeList> response = null;
        try {
            if (isMore) {
                // Next-page requests send the current time in whole seconds together with the
                // saved order.
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                response = DataService.getInstance()
                        .getHomeList(DEFAULT_PAGE_SIZE, currentPage, order, time, "", map);
            } else {
                // Only the first initial load in the process sends first; once any load succeeds,
                // FIRST_START is cleared, so a failed first load sends it again on retry.
                if(FIRST_START){
                    String firstStart = (String) SharedPreferencesUtils.getParam(getActivity(), "first_start", "");
                    response = DataService.getInstance()
                            .getHomeList(DEFAULT_PAGE_SIZE, currentPage, "", "", first, map);
                }else {
                    response = DataService.getInstance()
                            .getHomeList(DEFAULT_PAGE_SIZE, currentPage, "", "", "", map);
                }
            }
            // Keeps the order and the refresh count from the server for later pages and for the
            // pull-down check.
            if (response.success) {
                this.time = response.data.time;
                this.remainder_times = response.data.remainder_times;
                this.order = String.valueOf(response.data.order);
                FIRST_START = false;
                handleData(response.data.info, isMore, response.msg);
            } else {
                handleError(isMore, response.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(isMore, "");
        }
        // Cleared after each outcome, since the catch above handles every exception.
        isRequesting = false;
    }

    /**
     * Runs on the worker. Both outcomes post back to the UI thread and dismiss the progress dialog
     * shown by onClickShield.
     */
    private void shieldUser(int uid, String text) {
        try {
            Response res = DataService.getInstance().shieldUser(uid, text);
            if (res.success) {
                handleShieldUserSuc(uid);
            } else {
                handleTip(R.string.shield_user_fail_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.shield_user_fail_tip);
        }
    }

    /**
     * Removes the row only after the server accepted the request.
     */
    private void handleShieldUserSuc(final int uid) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.shield_user_suc_tip, Toast.LENGTH_SHORT).show();
                CommonUtils.dismissProgressDialog(getActivity());
                mAdapter.removeUser(uid);
            }
        });
    }

    /**
     * Shows the given message and dismisses the progress dialog, so a failed shield does not leave
     * the dialog up.
     */
    private void handleTip(final int rId) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
                CommonUtils.dismissProgressDialog(getActivity());
            }
        });
    }

    /**
     * Shows a failure message that depends on whether the action was "set" or not, then tells the
     * adapter to take the row's heartbeat state back for that id and type.
     */
    private void handleHeartbeatFail(final int id, final String type) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if ("set".equals(type)) {
                    Toast.makeText(getActivity(), R.string.set_heartbeat_fail_tip, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.cancel_heartbeat_fail_tip, Toast.LENGTH_SHORT).show();
                }
                mAdapter.changeHeartbeatFail(id, type);
            }
        });
    }

    /**
     * Runs on the worker; a successful call produces no callback here, and only failures reach the
     * UI.
     */
    private void requestHeartbeat(int id, String type) {
        try {
            Response response = DataService.getInstance().setHeartbeat(id, type);
            if (!response.success) {
                handleHeartbeatFail(id, type);
            }
        } catch (Exception e) {
            handleHeartbeatFail(id, type);
        }
    }

    /**
     * Clears the filter fields and unticks every checkbox, so the next getSelectMap returns an
     * empty map rather than null.
     */
    private void resetSelect() {
        mTvHeight.setText("");
        mTvAge.setText("");
        mTvLocation.setText("");
        mTvConstellation.setText("");
        mTvEducation.setText("");
        mTvNativePlace.setText("");
        mTvStudyAbroadExperience.setText("");
        mTvMonthlyIncome.setText("");

        mCbCarAuth.setChecked(false);
        mCbJobAuth.setChecked(false);
        mCbHouseAuth.setChecked(false);
        mCbEducationAuth.setChecked(false);
    }

    // 筛选，选择身高
    private void showHeightPicker() {
        // A picker that exists and is not showing is shown again; otherwise, including while it is
        // on screen, a new one is built and replaces the stored one.
        if (mHeightPicker != null && !mHeightPicker.isShowing()) {
            mHeightPicker.show();
        } else {
            // 筛选身高与实际个数有出入,需加上不限和判断
            String[] items1 = new String[72];
            // The loop fills 140 to 210, which is 71 values: items1 holds "不限" plus those 71 (72
            // slots) and items2 holds the 71 values only.
            String[] items2 = new String[71];
            items1[0] = "不限";
            int index = 1;
            for (int i = 140; i <= 210; i++) {
                items1[index] = String.valueOf(i);
                items2[index - 1] = String.valueOf(i);
                index++;
            }
            mHeightPicker = PickerUtils.showMultiPicker(getActivity(), items1, items2, "140",
                    new MultiPicker.OnMultiPickListener() {

                        @Override
                        public void onMultiPick(String item1, String item2) {
                            // An empty second value stores the first alone; otherwise the two are
                            // joined with "-", the form getSelectMap splits.
                            if (TextUtils.isEmpty(item2)) {
                                mTvHeight.setText(item1);
                            } else {
                                mTvHeight.setText(item1 + "-" + item2);
                            }
                        }
                    });
        }
    }

    // 筛选，选择年龄
    private void showAgePicker() {
        if (mAgePicker != null && !mAgePicker.isShowing()) {
            mAgePicker.show();
        } else {
            // Ages 18 to 100 are 83 values, so items1 needs 84 slots with "不限" in front and items2
            // exactly 83.
            String[] items1 = new String[84];
            String[] items2 = new String[83];
            items1[0] = "不限";
            int index = 1;
            for (int i = 18; i <= 100; i++) {
                items1[index] = String.valueOf(i);
                items2[index - 1] = String.valueOf(i);
                index++;
            }
            mAgePicker = PickerUtils.showMultiPicker(getActivity(), items1, items2, "18",
                    new MultiPicker.OnMultiPickListener() {

                        @Override
                        public void onMultiPick(String item1, String item2) {
                            if (TextUtils.isEmpty(item2)) {
                                mTvAge.setText(item1);
                            } else {
                                mTvAge.setText(item1 + "-" + item2);
                            }
                        }
                    });
        }
    }

    // 筛选，选择星座
    private void showConstellationPicker() {
        if (mConstellationPicker != null && !mConstellationPicker.isShowing()) {
            mConstellationPicker.show();
        } else {
            String[] oldArr = getResources().getStringArray(R.array.constellation_array);
            // Puts "不限" in front of the resource array, so the option list is one longer than the
            // array.
            String[] arr = new String[oldArr.length + 1];
            arr[0] = "不限";
            System.arraycopy(oldArr, 0, arr, 1, oldArr.length);
            mConstellationPicker = PickerUtils.showOptionPicker(getActivity(), arr, "",
                    new OptionPicker.OnOptionPickListener() {

                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTvConstellation.setText(item);
                        }
                    });
        }
    }

    // 筛选，选择学历
    private void showEducationPicker() {
        if (mEducationPicker != null && !mEducationPicker.isShowing()) {
            mEducationPicker.show();
        } else {
            // items1 has 9 slots, "不限" plus the copied array, so this loop needs education_array
            // to hold at most 8 entries.
            String[] items1 = new String[9];
            String[] items2 = getResources().getStringArray(R.array.education_array);
            items1[0] = "不限";
            int index = 1;
            for (int i = 0; i < items2.length; i++) {
                items1[index] = items2[i];
                index++;
            }
            mEducationPicker = PickerUtils.showMultiPicker(getActivity(), items1, items2, "小学",
                    new MultiPicker.OnMultiPickListener() {

                        @Override
                        public void onMultiPick(String item1, String item2) {
                            // The stored range is split on "-" by getSelectMap into degree1 and
                            // degree2.
                            if (TextUtils.isEmpty(item2)) {
                                mTvEducation.setText(item1);
                            } else {
                                mTvEducation.setText(item1 + "-" + item2);
                            }
                        }
                    });
        }
    }

    // 筛选，选择月收入
    private void showMonthlyIncomePicker() {
        if (mMonthlyIncomePicker != null && !mMonthlyIncomePicker.isShowing()) {
            mMonthlyIncomePicker.show();
        } else {
            // items1 has 8 slots, "不限" plus the copied array, so this loop needs
            // monthly_income_array to hold at most 7 entries.
            String[] items1 = new String[8];
            String[] items2 = getResources().getStringArray(R.array.monthly_income_array);
            items1[0] = "不限";
            int index = 1;
            for (int i = 0; i < items2.length; i++) {
                items1[index] = items2[i];
                index++;
            }
            mMonthlyIncomePicker = PickerUtils.showMultiPicker(getActivity(), items1, items2, "0-3000",
                    new MultiPicker.OnMultiPickListener() {

                        @Override
                        public void onMultiPick(String item1, String item2) {
                            if (TextUtils.isEmpty(item2)) {
                                mTvMonthlyIncome.setText(item1);
                            } else {
                                // Joined with "~" rather than "-" so that getSelectMap can split
                                // the range while each item keeps its own "-".
                                mTvMonthlyIncome.setText(item1 + "~" + item2);
                            }
                        }
                    });
        }
    }

    // 筛选，选择是否有海外留学经历
    private void showStudyAbroadExperiencePicker() {
        if (mStudyAbroadExperiencePicker != null && !mStudyAbroadExperiencePicker.isShowing()) {
            mStudyAbroadExperiencePicker.show();
        } else {
            // Only two choices; the picked text is stored as is and sent as the ishaigui value.
            String[] arr = new String[] { "不限", "有" };
            mStudyAbroadExperiencePicker = PickerUtils.showOptionPicker(getActivity(), arr, "",
                    new OptionPicker.OnOptionPickListener() {

                        @Override
                        public void onOptionPicked(int index, String item) {
                            mTvStudyAbroadExperience.setText(item);
                        }
                    });
        }
    }

    // 筛选，选择户口所在地
    private void showNativePlacePicker() {
        if (mNativePlacePicker != null && !mNativePlacePicker.isShowing()) {
            mNativePlacePicker.show();
        } else {
            // Uses the same place data as the work-city picker; a "不限" second level stores only
            // the first level, otherwise both joined with "-", sent whole as hometown.
            mNativePlacePicker = new LocationPicker(getActivity());
            mNativePlacePicker.setItems(MultiPickerManager.getOptionalData());
            mNativePlacePicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {

                @Override
                public void onLocationPick(String item1, String item2) {
                    if ("不限".equals(item2)) {
                        mTvNativePlace.setText(item1);
                    } else {
                        mTvNativePlace.setText(item1 + "-" + item2);
                    }
                }
            });
            mNativePlacePicker.show();
        }
    }

    // 筛选，选择城市
    private void showLocationPicker() {
        if (mLocationPicker != null && !mLocationPicker.isShowing()) {
            mLocationPicker.show();
        } else {
            // A "不限" second level stores only the first level; otherwise both are joined with "-"
            // and sent whole as workingcity.
            mLocationPicker = new LocationPicker(getActivity());
            mLocationPicker.setItems(MultiPickerManager.getOptionalData());
            mLocationPicker.setOnLocationPickListener(new LocationPicker.OnLocationPickListener() {

                @Override
                public void onLocationPick(String item1, String item2) {
                    if ("不限".equals(item2)) {
                        mTvLocation.setText(item1);
                    } else {
                        mTvLocation.setText(item1 + "-" + item2);
                    }
                }
            });
            mLocationPicker.show();
        }
    }

    @Override
    public void onClickHeartbeat(int id, String type) {
        // Called from the adapter on the UI thread; the network call is moved to the worker with
        // the row id and the action type in the Bundle.
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("type", type);
        msg.setData(bundle);
        msg.what = EVENT_REQUEST_HEARTBEAT;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClickShield(int id, String text) {
        // The progress dialog is shown before queueing; handleShieldUserSuc or handleTip dismisses
        // it when the worker finishes.
        CommonUtils.showProgressDialog(getActivity());
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", id);
        bundle.putString("text", text);
        msg.setData(bundle);
        msg.what = EVENT_REQUEST_SHIELD_USER;
        mHandler.sendMessage(msg);
    }

    /**
     * Registered with AccountUtils in initViews; it only redraws rows that already exist and does
     * nothing before the adapter is created.
     */
    private AccountUtils.OnUserInfoChangeListener mListener = new AccountUtils.OnUserInfoChangeListener() {

        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            if (mAdapter != null) {
                // Callers set the user on their worker threads; the rows are redrawn on the UI thread.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinds the visible rows so they reflect the changed account, such as
                        // its VIP state.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };
}
