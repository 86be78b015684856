/*
 * Runs the login screen, which has two routes: phone login with an SMS code and an optional
 * invitation code, or login through QQ, Weibo or WeChat. Clicks and SDK callbacks post numbered
 * events to a handler on a worker thread, so each network call runs off the UI thread, one at a
 * time, in the order the events were posted. Both routes end in the same chain: store the server
 * token and user, log in to the EMClient chat service, bind the JPush registration ID, fetch the
 * user detail, then open the sex picker or the main screen. Each failure on the way shows a toast
 * through handleTip, which also closes the progress dialog, and most of them also clear the stored
 * token. A second handler on the UI thread runs the countdown on the resend-code button.
 */
package com.android.marrym.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.marrym.R;
import com.android.marrym.activity.ForgetPwdActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.activity.SelectSexActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.SMSCode;
import com.android.marrym.entity.User;
import com.android.marrym.entity.UserResponse;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccessTokenKeeper;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;
import com.android.marrym.utils.ShareUtils;
import com.android.marrym.utils.WXUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shares its fields between the UI thread and the worker thread: smsId, countdown and phoneNumber
 * are written on the UI thread after a code is sent, and sessionToken and userResponse are written
 * on the worker thread during login.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Time in milliseconds of the last login click that was acted on; 0 means no click has been
     * acted on since the fragment was created.
     */
    private long time1 = 0;

    private EditText mEtName;
    private EditText mEtPassword;
    private MyHandler mHandler;
    /**
     * The what codes dispatched by MyHandler; each one selects a single worker-thread step of the
     * login flow.
     */
    private static final int EVENT_OTHER_LOGIN = 4;
    private static final int EVENT_BIND_JPUSH_ID = 2;
    private static final int EVENT_LOGIN = 1;
    private static final int EVENT_CODE = 5;
    private static final int EVENT_REQ_WX_TOKEN = 3;
    private static final int EVENT_REGISTER = 6;
    private static final int VERIFICATION_CODE = 7;
    private static final int INVITATION_CODE = 8;
    /**
     * Sent to the server as the "type" parameter of a third-party login, so the server knows which
     * SDK the openid comes from.
     */
    private static final String LOGIN_TYPE_WX = "wx";
    private static final String LOGIN_TYPE_WEIBO = "wb";
    private static final String LOGIN_TYPE_QQ = "qq";
    private SsoHandler mSsoHandler;
    /**
     * Set only by the phone login and passed to the sex picker as the "token" extra.
     */
    private String sessionToken;
    /**
     * Message id returned when an SMS code is sent; login clicks are ignored while it is empty,
     * and the code check sends it together with the typed code.
     */
    private String smsId;
    /**
     * Server reply of the latest successful login; messageLogin and requestUserDetail later read
     * usr_info from it.
     */
    private UserResponse userResponse;
    private IWXAPI api;
    private TextView mTvPhoneCode;
    private TextView obtain_number;
    /**
     * Seconds left before a new code can be requested; sendSmsCode sets it to 60 and mUiHandler
     * counts it down.
     */
    private int countdown;
    private String phoneNumber;
    private EditText mEtInvitation;

    /**
     * Ignores msg.what and treats every message as one tick of the countdown, posted on the looper
     * of the thread that builds the fragment.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Decrements before displaying, so starting from 60 the first tick shows "59s" and the
            // button becomes active again on the tick that reaches 0, about 59 seconds later.
            obtain_number.setText(--countdown + "s");
            if (countdown == 0) {
                obtain_number.setText("重新获取");
                obtain_number.setTextColor(getResources().getColor(R.color.loginButton));
                obtain_number.setEnabled(true);
            } else {
                // Reschedules itself every 1000 ms until the count reaches 0, and keeps the button
                // disabled and greyed while it runs.
                sendEmptyMessageDelayed(1, 1000);
                obtain_number.setTextColor(getResources().getColor(R.color.gray_text_color));
                obtain_number.setEnabled(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_login, container, false);
        // The WeChat API object is created and registered here and used later by requestWx.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        initViews(mView);
        initHandler();
        return mView;
    }

    private void initViews(View mContentView) {
        mEtName = (EditText) mContentView.findViewById(R.id.et_phone);
        mEtName.getBackground().setAlpha(80);
        mEtPassword = (EditText) mContentView.findViewById(R.id.et_password);
        mEtPassword.getBackground().setAlpha(80);
        mEtInvitation = (EditText) mContentView.findViewById(R.id.et_Invitation);
        mEtInvitation.getBackground().setAlpha(80);
        // Checks the invitation code as soon as it is typed, without waiting for a button.
        mEtInvitation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the code is exactly 6 characters and the phone field exactly 11;
                // deleting one character and typing it again sends the check a second time.
                if (s.toString().length() == 6) {
                    Bundle bundle = new Bundle();
                    if (mEtName.getText().toString().length() ==11){
                        Message msg=mHandler.obtainMessage();
                        bundle.putString("phone", mEtName.getText().toString());
                        bundle.putString("invite_code", s.toString());
                        msg.setData(bundle);
                        msg.what=INVITATION_CODE;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });

        Button mBtnLogin = (Button) mContentView.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        TextView mTvForgetPassword = (TextView) mContentView.findViewById(R.id.tv_forget_password);
        mTvForgetPassword.setOnClickListener(this);
        ImageView mIvQQ = (ImageView) mContentView.findViewById(R.id.iv_qq);
        mIvQQ.setOnClickListener(this);
        ImageView mIvWeibo = (ImageView) mContentView.findViewById(R.id.iv_weibo);
        mIvWeibo.setOnClickListener(this);
        ImageView mIvWx = (ImageView) mContentView.findViewById(R.id.iv_weixin);
        mIvWx.setOnClickListener(this);
        TextView mTvSoftAgreement = (TextView) mContentView.findViewById(R.id.tv_soft_agreement);
        mTvSoftAgreement.setOnClickListener(this);
        obtain_number = (TextView) mContentView.findViewById(R.id.obtain_number);
        obtain_number.setOnClickListener(this);
    }

    private void initHandler() {
        // Each call starts a new thread and a MyHandler bound to its looper; onDestroyView quits
        // that looper, so the two calls are paired per view.
        HandlerThread mHandlerThread = new HandlerThread("");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
    }

    /**
     * Returns true only when both the phone and the password field are non-empty, and toasts about
     * the first empty one it finds.
     */
    private boolean checkInput() {
        boolean valid = false;
        if (TextUtils.isEmpty(mEtName.getText())) {
            showToast(R.string.input_phone_number_tip);
        } else if (TextUtils.isEmpty(mEtPassword.getText())) {
            showToast(R.string.input_password_tip);
        } else {
            valid = true;
        }
        return valid;
    }

    private void showToast(int rId) {
        Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.obtain_number:
                // Shows the progress dialog before posting, because handleTip or the success
                // runnable in sendSmsCode is what closes it again.
                if(checkInputPhone()) {
                    CommonUtils.showProgressDialog(getActivity());
                    mHandler.sendEmptyMessage(EVENT_CODE);
                }
                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(getActivity(), ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // Login works only after a code was sent successfully, since smsId is set only
                // then.
                if(!TextUtils.isEmpty(smsId)) {
                    if (time1 == 0) {
                        //第一次单击，记录时间
                        time1 = new Date().getTime();
                        mHandler.sendEmptyMessage(VERIFICATION_CODE);
                            return;
                    }

                    long time2 = new Date().getTime();
                    //同一控件点击间隔时间
                    Log.e("两次单击间隔时间", String.valueOf(time2 - time1));

                    // Debounces the button: a click at 0 ms is acted on, a click at 4000 ms is
                    // ignored, and a click at 12000 ms is acted on (12000 − 0 > 10000) and becomes
                    // the new reference time.
                    if (time2 - time1 > 10000) {
                        //使用上次点击时间(time1)与本次点击时间(time2)的时间差
                        //当前点击事件响应后，将上次点击时间(time1)重置为被消耗时间(time2)
                        time1 = time2;
                        mHandler.sendEmptyMessage(VERIFICATION_CODE);
                    }
                }
                break;
            case R.id.tv_soft_agreement:
                intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.example/public/page/agreement.html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_qq:
                onQQLogin();
                break;
            case R.id.iv_weibo:
                onWeiboLogin();
                break;
            case R.id.iv_weixin:
                requestWx();
                break;
        }
    }

    private void onWeiboLogin() {
        CommonUtils.showProgressDialog(getActivity());
        // The authorization result arrives in the anonymous listener; each failure branch closes
        // the dialog opened here through handleTip.
        mSsoHandler = ShareUtils.getSsoHandler(getActivity());
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                handleTip(R.string.login_fail);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // Only a token that passes isSessionValid is saved and used to fetch the profile;
                // anything else counts as a failed login.
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (mAccessToken.isSessionValid()) {
                    // 保存 Token
                    AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
                    UsersAPI mUsersAPI = new UsersAPI(getActivity(), "YOUR_WEIBO_APP_KEY", mAccessToken);
                    long uid = Long.parseLong(mAccessToken.getUid());
                    // The uid is passed as a string to MyRequestListener, which stores it as the
                    // openid, and as a long to the profile request.
                    mUsersAPI.show(uid, new MyRequestListener(mAccessToken.getUid()));
                } else {
                    handleTip(R.string.login_fail);
                }
            }

            @Override
            public void onCancel() {
                handleTip(R.string.login_fail);
            }
        });
    }

    /**
     * Turns the Weibo profile JSON into a User and hands it to the worker thread as a Weibo login;
     * an empty reply or a failed parse shows the failure toast.
     */
    private class MyRequestListener implements com.sina.weibo.sdk.net.RequestListener {
        String uid;

        MyRequestListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                com.sina.weibo.sdk.openapi.models.User user = com.sina.weibo.sdk.openapi.models.User.parse(response);
                if (user != null) {
                    User userInfo = new User();
                    userInfo.nickname = user.screen_name;
                    userInfo.avatar = user.avatar_large;
                    userInfo.openid = uid;
                    // "m" in any case maps to 1 and every other value, null included, maps to 2;
                    // for example "f" gives 2.
                    userInfo.gender = "m".equalsIgnoreCase(user.gender) ? 1 : 2;
                    sendOtherLoginHandler(userInfo, LOGIN_TYPE_WEIBO);
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                handleTip(R.string.login_fail);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            handleTip(R.string.login_fail);
        }
    }

    private void onQQLogin() {
        CommonUtils.showProgressDialog(getActivity());
        // If the SDK already holds a valid session, the profile is fetched right away; otherwise
        // the login screen opens, and its result comes back through onActivityResult to
        // mLoginListener.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        if (tencent.isSessionValid()) {
            requestQQUserInfo();
        } else {
            tencent.login(this, "all", mLoginListener);
        }
    }

    /**
     * 发送信息
     */
    private void sendSmsCode() {
        final String phone = mEtName.getText().toString();
        try {
            // Runs on the worker thread, so the blocking request does not freeze the UI.
            final Response<SMSCode> response = DataService.getInstance().requestSmsCode(phone);
            if (response.success) {
                // The fields and the countdown are updated on the UI thread because mUiHandler and
                // the views belong to it; the null check covers a fragment detached before the
                // runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        CommonUtils.dismissProgressDialog(getActivity());
                        smsId = response.data.msg_id;
                        countdown = 60;
                        // Stores the number the code was sent to; login uses it even if the field
                        // is edited afterwards.
                        phoneNumber = phone;
                        // Starts the countdown; mUiHandler treats any message as a tick, whatever
                        // its what value.
                        mUiHandler.sendEmptyMessage(EVENT_LOGIN);
                    }
                });

            } else {
                String errMsg = response.msg;
                // An empty server message gives the generic send-failed text, a non-empty one
                // gives a fixed wrong-number text, and in both cases the phone field is cleared.
                handleTip(TextUtils.isEmpty(errMsg) ? getString(R.string.verification_code_send_fail_tip) : "手机号码输入不正确，请重新填写");
                clearPhone();
            }
        } catch (Exception e) {
            handleTip(R.string.verification_code_send_fail_tip);
        }
    }

    /**
     * 验证验证码
     */
    private void verifySmsCode() {
        // Sends the stored smsId with the code typed in the password field; only a success goes on
        // to the phone login.
        String code = mEtPassword.getText().toString();
        try {
            Response response = DataService.getInstance().verifySmsCode(smsId, code);
            if (response.success) {
                // Posted rather than called directly, so the login step runs as its own event
                // after this one.
                mHandler.sendEmptyMessage(EVENT_LOGIN);
            } else {
                handleTip(R.string.verification_code_error_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.verification_code_error_tip);
        }
    }

    /**
     * Returns true only for a non-empty number that passes CommonUtils.isPhoneNumRegex; a number
     * that fails the regex is also wiped from the field.
     */
    private boolean checkInputPhone() {
        boolean valid = false;
        String phone = mEtName.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.input_phone_number_tip, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isPhoneNumRegex(phone)) {
            Toast.makeText(getActivity(), R.string.phone_error_text, Toast.LENGTH_SHORT).show();
            mEtName.setText("");
        } else {
            valid = true;
        }
        return valid;
    }

    private void requestQQUserInfo() {
        // Builds a new SDK instance each time; it is used only when its session is valid, as set
        // by a stored login or by initOpenidAndToken.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        if (mTencent.isSessionValid()) {
            UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
            final String openId = mTencent.getOpenId();
            mInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject json = (JSONObject) o;
                    User user = new User();
                    // optString returns an empty string for a missing key, so a partial profile
                    // still yields a User with empty fields.
                    user.nickname = json.optString("nickname");
                    String sex = json.optString("gender");
                    // Only the exact value "男" maps to 1; any other value, an empty one included,
                    // maps to 2.
                    user.gender = "男".equals(sex) ? 1 : 2;
                    user.avatar = json.optString("figureurl_qq_2");
                    user.openid = openId;
                    sendOtherLoginHandler(user, LOGIN_TYPE_QQ);
                }

                @Override
                public void onError(UiError uiError) {
                    handleTip(R.string.login_fail);
                }

                @Override
                public void onCancel() {
                    handleTip(R.string.cancel_login_tip);
                }
            });
        } else {
            handleTip(R.string.login_fail);
        }
    }

    /**
     * Packs the profile and login type into the message Bundle so otherLogin receives them on the
     * worker thread.
     */
    private void sendOtherLoginHandler(User user, String type) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putSerializable("user", user);
        data.putString("type", type);
        msg.setData(data);
        msg.what = EVENT_OTHER_LOGIN;
        mHandler.sendMessage(msg);
    }

    /**
     * Copies the token, expiry and openid from the login reply into the SDK, and only when all
     * three are non-empty; a missing key throws inside getString and is swallowed, so
     * requestQQUserInfo's validity check decides what happens next.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId))) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the QQ login result, either directly from the SDK or through onActivityResult, and
     * on success moves on to the profile request.
     */
    private IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                handleTip(R.string.login_fail);
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                initOpenidAndToken(jsonResponse);
                requestQQUserInfo();
            }
        }

        @Override
        public void onError(UiError uiError) {
            handleTip(R.string.login_fail);
        }

        @Override
        public void onCancel() {
            handleTip(R.string.cancel_login_tip);
        }

    };

    private void requestWx() {
        // Without the WeChat app installed only a toast is shown; otherwise the login result comes
        // back later through onWxReceive.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.install_wx_tip, Toast.LENGTH_SHORT).show();
        } else {
            WXUtils.wxLogin(api);
        }
    }

    /**
     * Last step of both login routes, reached on the worker thread after requestUserDetail has
     * stored the user info; it leaves by finishing the host activity.
     */
    private void handleLoginSuc() {
        handleTip(R.string.login_success);
        com.android.marrym.entity.UserInfo info = AccountUtils.getUserInfo();
        // A sex of 0 sends the user to the sex picker instead of the main screen. sessionToken is
        // assigned only by the phone login, not by the third-party login method.
        if (info.sex == 0) {
            Intent intent = new Intent(getActivity(), SelectSexActivity.class);
            intent.putExtra("token", sessionToken);
            startActivity(intent);
            getActivity().finish();
        } else {
            // 初始化加入的群组列表
            EMClient.getInstance().groupManager().loadAllGroups();
            // 初始化聊天历史消息
            EMClient.getInstance().chatManager().loadAllConversations();

            Intent intent = new Intent(getActivity(), MainActivity.class);
            Bundle bundle = new Bundle();
            // Tells MainActivity the user detail was already loaded here.
            bundle.putBoolean("isRequestUserDetail", false);
            intent.putExtras(bundle);

            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Stores the login user and the fetched detail before handleLoginSuc reads the detail back;
     * both failure paths clear the saved token, so a half-finished login is not kept.
     */
    private void requestUserDetail() {
        try {
            Response<com.android.marrym.entity.UserInfo> response = DataService.getInstance().getUserInfo();
            if (response.success) {
                AccountUtils.setUser(userResponse.usr_info);
                AccountUtils.setUserInfo(response.data);
                handleLoginSuc();
            } else {
                AccountUtils.setToken(getActivity(), "");
                handleTip(R.string.login_fail);
            }
        } catch (Exception ioe) {
            AccountUtils.setToken(getActivity(), "");
            handleTip(R.string.login_fail);
        }
    }

    private void bindJpushId() {
        // Reads the device's JPush registration ID and binds it to the token saved by the login
        // step.
        final String jpushId = JPushInterface.getRegistrationID(getActivity());
        Log.e("jPushID", jpushId);
        try {
            Response response = DataService.getInstance().bindJpushId(jpushId, AccountUtils.getToken());
            if (response.success) {
                // Only a successful bind goes on to the user-detail request.
                requestUserDetail();
            } else {
                AccountUtils.setToken(getActivity(), "");
                handleTip(R.string.login_fail);
            }
        } catch (Exception ioe) {
            AccountUtils.setToken(getActivity(), "");
            handleTip(R.string.login_fail);
        }
    }

    private void messageLogin() {
        // Called from both login methods after userResponse has been set; the user's hxid and
        // hxpwd are the chat-service credentials.
        final User user = userResponse.usr_info;
        AccountUtils.setUser(user);
        EMClient.getInstance().login(String.valueOf(user.hxid), user.hxpwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The callbacks run outside this worker thread, so the next step is posted back to
                // MyHandler.
                mHandler.sendEmptyMessage(EVENT_BIND_JPUSH_ID);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                switch (code) {
                    // 用户已登录
                    case 200:
                        // Code 200 is treated like a success and the flow goes on to the JPush
                        // bind.
                        mHandler.sendEmptyMessage(EVENT_BIND_JPUSH_ID);
                        break;
                    default:
                        // Any other error clears the saved token and logs out of the chat service;
                        // either logout result ends in the failure toast.
                        AccountUtils.setToken(getActivity(), "");
                        EMClient.getInstance().logout(true, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                handleTip(R.string.login_fail);
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                handleTip(R.string.login_fail);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        // The number the checked code was sent to, not what the field holds now.
        final String userPhone = phoneNumber;
        // Trimmed before sending; an empty invitation code is still passed to newLogin.
        String invite_code=mEtInvitation.getText().toString().trim();
        Log.e("邀请码显示",invite_code);
        try {
            final Response<UserResponse> response = DataService.getInstance().newLogin(userPhone,invite_code);
            if (response.success) {
                // A success without data or without usr_info is still a failed login, because
                // messageLogin reads usr_info.
                if (!(response.data == null || response.data.usr_info == null)) {
                    sessionToken = response.data.token;
                    AccountUtils.setToken(getActivity(), response.data.token);
                    userResponse = response.data;
                    messageLogin();
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                String errMsg = response.msg;
                // Uses the same rule as sendSmsCode: the generic text when the server gives no
                // message, the wrong-number text otherwise.
                handleTip(TextUtils.isEmpty(errMsg) ? getString(R.string.login_fail) : "手机号码输入不正确，请重新填写");
                clearPhone();
                Log.e("错误信息",errMsg);
            }
        } catch (Exception e) {
            handleTip(R.string.login_fail);
        }
    }

    /**
     * Can be called from any thread; it posts the toast to the UI thread and closes any progress
     * dialog, which is why every failure path in this class goes through it.
     */
    private void handleTip(final int rId) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, since the fragment may be detached between
                // posting and running.
                if (getActivity() == null) {
                    return;
                }
                CommonUtils.dismissProgressDialog(getActivity());
                showToast(rId);
            }
        });
    }

    /**
     * Same as the resource version, for a text built at run time.
     */
    private void handleTip(final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                CommonUtils.dismissProgressDialog(getActivity());
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Called on the worker thread: the field is cleared on the UI thread. */
    private void clearPhone() {
        // Posted to the view because it is called on the worker thread.
        mEtName.post(new Runnable() {
            @Override
            public void run() {
                mEtName.setText("");
            }
        });
    }

    private void checkInvitationCode(final String phone,String invite_code){
        try{
            // Called on the worker thread from the text watcher event; it only reports the result
            // and changes no field.
            Response response=DataService.getInstance().checkInvitationCode(phone,invite_code);
            if(response.success){
                System.out.println("邀请码验证通过");
            } else {
                Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SDK profile fields with the login type; gender becomes "1" or "2" from the mapping
     * done by the caller.
     */
    private void otherLogin(String type, User user) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("type", type);
        mParams.put("openid", user.openid);
        mParams.put("nickname", user.nickname);
        mParams.put("avatar", user.avatar);
        mParams.put("sex", String.valueOf(user.gender));
        login(mParams);
    }

    /**
     * WeChat sends only the authorization code; the server side gets the profile itself.
     */
    private void requestWxUserInfo(String code) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("type", LOGIN_TYPE_WX);
        mParams.put("code", code);
        login(mParams);
    }

    /**
     * Shared by the QQ, Weibo and WeChat routes; unlike the phone login it leaves sessionToken
     * unset.
     */
    private void login(Map<String, String> mParams) {
        try {
            Response<UserResponse> response = DataService.getInstance().otherLogin(mParams);
            if (response.success) {
                if (!(response.data == null || response.data.usr_info == null)) {
                    AccountUtils.setToken(getActivity(), response.data.token);
                    userResponse = response.data;
                    messageLogin();
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                // Both server refusal and a thrown exception use the WeChat failure text, whatever
                // the login type.
                handleTip(R.string.wx_login_fail_tip);
            }
        } catch (Exception ioe) {
            handleTip(R.string.wx_login_fail_tip);
        }
    }

    /**
     * 微信异步返回
     */
    public void onWxReceive(String code) {
        // Entry point for the WeChat result delivered outside this fragment; it shows the loading
        // dialog on the calling thread and moves the code to the worker thread as msg.obj.
        CommonUtils.showProgressDialog(getActivity(), getString(R.string.login_loading_tip));
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_REQ_WX_TOKEN;
        msg.obj = code;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录的请求码
        if (requestCode == 11101) {
            // Only the QQ request code is forwarded to the SDK, which calls mLoginListener; every
            // result still reaches the superclass.
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步
     */
    private class MyHandler extends Handler {

        /**
         * Bound to the worker looper, so every case below runs off the UI thread and one after
         * another.
         */
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // getData returns an empty Bundle when none was set, so reading it for every message
            // is harmless.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case EVENT_LOGIN:
                    login();
                    break;
                case EVENT_OTHER_LOGIN:
                    Bundle data = msg.getData();
                    String type = data.getString("type");
                    User user = null;
                    if (data.containsKey("user")) {
                        user = (User) data.getSerializable("user");
                    }
                    otherLogin(type, user);
                    break;
                case EVENT_BIND_JPUSH_ID:
                    bindJpushId();
                    break;
                case EVENT_REQ_WX_TOKEN:
                    // msg.obj holds the WeChat code placed there by onWxReceive.
                    requestWxUserInfo(msg.obj.toString());
                    break;
                case EVENT_CODE:
                    sendSmsCode();
                    break;
                case VERIFICATION_CODE:
                    verifySmsCode();
                    break;
               case INVITATION_CODE:
                    String phone=bundle.getString("phone");
                    String invitation_code=bundle.getString("invite_code");
                    checkInvitationCode(phone,invitation_code);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending worker events and countdown ticks so none runs against a destroyed
        // fragment.
        mHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        // Quitting the looper ends the worker thread created by initHandler for this view.
        super.onDestroyView();
        // Each view creation starts its own worker thread; it ends with the view.
        mHandler.getLooper().quit();
    }

}
