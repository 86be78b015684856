/*
 * Drives the registration screen and all its login routes: phone registration with an SMS code,
 * account login, and QQ, Weibo and WeChat sign-in. Click handlers check input on the UI thread,
 * then post an EVENT_* message to MyHandler, which runs every network call in order on its own
 * worker looper. Each route meets in a login call that stores the server token and userResponse,
 * logs into EMClient, binds the JPush ID, fetches the user detail and then opens the next
 * activity. Results and failures go back to the UI thread through runOnUiThread or handleTip,
 * which also closes the progress dialog. A second handler on the UI thread runs the 60-tick resend
 * countdown.
 */
package com.android.marrym.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view in initViews routes through the
 * single onClick switch.
 */
public class RegisterFrament extends Fragment implements View.OnClickListener {
    /**
     * Message codes for MyHandler; they only need to be unique within that handler, since
     * HANDLER_SMS_CODE reuses the value 1 on a different handler.
     */
    private static final int EVENT_REGISTER = 1;
    private static final int EVENT_CODE = 2;
    private static final int EVENT_REQ_WX_TOKEN = 3;
    private static final int EVENT_OTHER_LOGIN = 4;
    private static final int EVENT_BIND_JPUSH_ID = 5;
    private static final int EVENT_LOGIN = 6;

    /**
     * Sent as the "type" parameter of the third-party login request so the server can tell which
     * provider supplied the openid.
     */
    private static final String LOGIN_TYPE_QQ = "qq";
    private static final String LOGIN_TYPE_WX = "wx";
    private static final String LOGIN_TYPE_WEIBO = "wb";

    /**
     * Bound to a HandlerThread looper, so everything it dispatches runs off the UI thread, one
     * message at a time.
     */
    private MyHandler mHandler;
    private EditText mEtName;
    private TextView mTvPhoneCode;
    private EditText mEtCode;
    private TextView mTvCode;
    private EditText mEtPassword;
    private IWXAPI api;
    private SsoHandler mSsoHandler;
    /**
     * smsId and phoneNumber are set together on the UI thread once a code has been sent, and
     * checkRegisterInput compares against them before registration is allowed.
     */
    private String smsId;
    private String phoneNumber;
    /**
     * Written by either login method and read afterwards by messageLogin and requestUserDetail;
     * the EVENT_* order keeps those reads after the write.
     */
    private UserResponse userResponse;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_register, container, false);
        // The WeChat API is created and registered here so that requestWx can check the install
        // and start the authorization.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        initViews(mView);
        initHandler();
        return mView;
    }

    private void initHandler() {
        // A new worker thread is started on every view creation; onDestroyView quits its looper,
        // which ends the thread.
        HandlerThread mHandlerThread = new HandlerThread("");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
    }

    private void initViews(View mContentView) {
        mEtName = (EditText) mContentView.findViewById(R.id.et_phone);
        // Drawable alpha runs from 0 to 255, so 80 leaves the field backgrounds about 31% opaque
        // (80 / 255 ≈ 0.31).
        mEtName.getBackground().setAlpha(80);
        mEtPassword = (EditText) mContentView.findViewById(R.id.et_password);
        mEtPassword.getBackground().setAlpha(80);
        mEtCode = (EditText) mContentView.findViewById(R.id.et_code);
        mTvCode = (TextView) mContentView.findViewById(R.id.tv_code);
        mTvCode.setOnClickListener(this);
        Button mBtnRegister = (Button) mContentView.findViewById(R.id.btn_register);
        mBtnRegister.setOnClickListener(this);
        TextView mTvSoftAgreement = (TextView) mContentView.findViewById(R.id.tv_soft_agreement);
        mTvSoftAgreement.setOnClickListener(this);
        ImageView mIvQQ = (ImageView) mContentView.findViewById(R.id.iv_qq);
        mIvQQ.setOnClickListener(this);
        ImageView mIvWeibo = (ImageView) mContentView.findViewById(R.id.iv_weibo);
        mIvWeibo.setOnClickListener(this);
        ImageView mIvWx = (ImageView) mContentView.findViewById(R.id.iv_weixin);
        mIvWx.setOnClickListener(this);
    }

    /**
     * Returns true only for a non-empty number that passes CommonUtils.isPhoneNumRegex; otherwise
     * it shows the toast that matches the first failed check.
     */
    private boolean checkInputPhone() {
        boolean valid = false;
        String phone = mEtName.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), R.string.input_phone_number_tip, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isPhoneNumRegex(phone)) {
            Toast.makeText(getActivity(), R.string.phone_number_format_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }
    /**
     * Checks run in order: phone, then a non-empty code, then that a code was sent for exactly
     * this number, then the password. Only the first failure is reported.
     */
    private boolean checkRegisterInput() {
        boolean valid = false;
        if (checkInputPhone()) {
            String code = mEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getActivity(), R.string.input_sms_code_tip, Toast.LENGTH_SHORT).show();
            } else {
                String phone = mEtName.getText().toString();
                // If the user requested a code for one number and then edited the field, phone no
                // longer equals phoneNumber. The verification error is then shown even when a code
                // is typed, and no request is made.
                if (phone.equals(phoneNumber) && !TextUtils.isEmpty(smsId)) {
                    String password = mEtPassword.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.input_password_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        valid = true;
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.verification_code_error_tip, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return valid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued work on both handlers so that pending network steps or countdown ticks
        // do not run against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation starts its own worker thread; it ends with the view.
        mHandler.getLooper().quit();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                if (checkInputPhone()) {
                    CommonUtils.showProgressDialog(getActivity());
                    // Only the message is queued here; requestSmsCode reads the phone field again
                    // when the worker gets to it.
                    mHandler.sendEmptyMessage(EVENT_CODE);
                }
                break;
            case R.id.tv_soft_agreement:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://agreement.example/public/page/agreement.html");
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
            case R.id.btn_register:
                // The dialog opened here stays up through verification, registration and the
                // automatic login, and is closed by whichever step reports the final tip.
                if (checkRegisterInput()) {
                    CommonUtils.showProgressDialog(getActivity());
                    mHandler.sendEmptyMessage(EVENT_REGISTER);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The progress dialog opens before authorization; every callback path either ends in
     * handleTip, which closes it, or passes on to the profile request and the server login.
     */
    private void onWeiboLogin() {
        CommonUtils.showProgressDialog(getActivity());
        mSsoHandler = ShareUtils.getSsoHandler(getActivity());
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException exception) {
                handleTip(R.string.login_fail);
            }

            @Override
            public void onComplete(Bundle bundle) {
                // A valid session is stored through AccessTokenKeeper before the profile lookup,
                // so the Weibo token is kept even if the later server login fails.
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (mAccessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
                    UsersAPI mUsersAPI = new UsersAPI(getActivity(), "YOUR_WEIBO_APP_KEY", mAccessToken);
                    // UsersAPI.show takes the uid as a long. The original string uid is still
                    // passed to MyRequestListener, where it becomes the openid.
                    long uid = Long.parseLong(mAccessToken.getUid());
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
     * An existing valid Tencent session skips the login UI and goes straight to the profile
     * request; otherwise login with scope "all" reports to mLoginListener.
     */
    private void onQQLogin() {
        CommonUtils.showProgressDialog(getActivity());
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        if (tencent.isSessionValid()) {
            requestQQUserInfo();
        } else {
            tencent.login(this, "all", mLoginListener);
        }
    }
    /**
     * Turns the Weibo profile JSON into the app's User and hands it to the worker thread; an empty
     * response or a failed parse ends with login_fail.
     */
    private class MyRequestListener implements RequestListener {
        String uid;
        MyRequestListener(String uid) {
            this.uid = uid;
        }
        @Override
        public void onWeiboException(WeiboException exception) {
            handleTip(R.string.login_fail);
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
                    // The gender code is 1 when the Weibo gender is "m" in any case and 2 for any
                    // other value, null included. For example "M" gives 1 and "f" gives 2.
                    userInfo.gender = "m".equalsIgnoreCase(user.gender) ? 1 : 2;
                    sendOtherLoginHandler(userInfo, LOGIN_TYPE_WEIBO);
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                handleTip(R.string.login_fail);
            }
        }
    }
    /**
     * A fresh Tencent instance is fetched here instead of a stored one; it must already carry a
     * valid session, set either by a past login or by initOpenidAndToken.
     */
    private void requestQQUserInfo() {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        if (mTencent.isSessionValid()) {
            UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
            final String openId = mTencent.getOpenId();
            mInfo.getUserInfo(new IUiListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject)response;
                    User user = new User();
                    user.nickname = json.optString("nickname");
                    String sex = json.optString("gender");
                    // The gender code is 1 only when the QQ gender string equals this literal
                    // exactly; any other or missing value gives 2, the same coding as the Weibo
                    // path.
                    user.gender = "男".equals(sex)? 1 : 2;
                    user.avatar = json.optString("figureurl_qq_2");
                    user.openid = openId;
                    sendOtherLoginHandler(user, LOGIN_TYPE_QQ);
                }
                @Override
                public void onError(UiError uiError) {
                }
            });
        } else {
            handleTip(R.string.login_fail);
        }
    }
    /**
     * Packs the User as a Serializable and the provider type into the message Bundle, under the
     * keys that MyHandler reads back for EVENT_OTHER_LOGIN.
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
     * Handles the result of the QQ login screen. A successful result first installs the token and
     * openid on the Tencent instance, then requests the profile.
     */
    private IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onCancel() {
            handleTip(R.string.cancel_login_tip);
        }

        @Override
        public void onComplete(Object response) {
            // A null result is treated as a failed login, so the profile request is never made
            // without a token.
            if (null == response) {
                handleTip(R.string.login_fail);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // Must run before requestQQUserInfo, which checks isSessionValid and reads getQQToken
            // and getOpenId from the instance that was just updated.
            initOpenidAndToken(jsonResponse);
            requestQQUserInfo();
        }
        @Override
        public void onError(UiError uiError) {
            handleTip(R.string.login_fail);
        }
    };

    /**
     * getString throws when a key is missing, and the catch drops the exception, so nothing is
     * stored. requestQQUserInfo then goes to its login_fail branch if the session is not valid.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty before any of them is applied, so the instance
            // never gets a token without a matching openid.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }
    /**
     * If WeChat is installed, WXUtils.wxLogin starts the authorization. The result comes back
     * later through onWxReceive, not through this method.
     */
    private void requestWx() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.install_wx_tip, Toast.LENGTH_SHORT).show();
        } else {
            WXUtils.wxLogin(api);
        }
    }

    /**
     * Runs on the worker thread. On success it moves to the UI thread to record the code's id and
     * start the countdown; on failure it shows the server message, or a default message when that
     * is empty.
     */
    private void requestSmsCode() {
        final String phone = mEtName.getText().toString();
        try {
            final Response<SMSCode> response = DataService.getInstance().requestSmsCode(phone);
            if (response.success) {
                // smsId, phoneNumber, countdown and the label are touched only on the UI thread,
                // the same thread as onClick, checkRegisterInput and mUiHandler.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached between the network reply and this
                        // runnable running, and getActivity is then null.
                        if (getActivity() == null) {
                            return;
                        }
                        CommonUtils.dismissProgressDialog(getActivity());
                        smsId = response.data.msg_id;
                        System.out.println("smsID========"+response.data.msg_id);
                        // Starts at 60. The first tick runs at once and shows 59, and each later
                        // tick follows 1000 ms after the one before.
                        countdown = 60;
                        phoneNumber = phone;
                        mUiHandler.sendEmptyMessage(HANDLER_SMS_CODE);
                    }
                });
            } else {
                // The server's own message is preferred; the default resource text is used only
                // when response.msg is null or empty.
                String errMsg = response.msg;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.verification_code_send_fail_tip);
                }
                handleTip(errMsg);
            }
        } catch (Exception e) {
            handleTip(R.string.verification_code_send_fail_tip);
        }
    }
    /**
     * getActivity is checked twice: once because runOnUiThread needs a live activity, and again
     * inside the runnable because the fragment can detach before it runs.
     */
    private void handleTip(final String text) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every failure path and the login success message go through here, so this is the
                // one place that closes the progress dialog on those paths.
                if (getActivity() == null) {
                    return;
                }
                CommonUtils.dismissProgressDialog(getActivity());
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void handleTip(final int rId) {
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
                Toast.makeText(getActivity(), rId, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Checks the typed code against the server using smsId. Only a successful check leads to
     * register(), still on the worker thread, so a bad code never creates an account.
     */
    private void verifySmsCode() {
        String code = mEtCode.getText().toString();
        try {
            final Response response = DataService.getInstance().verifySmsCode(smsId, code);
            if (response.success) {
                // register is called directly instead of through a new message, so verification
                // and registration run back to back in one handler step.
                register();
            } else {
                handleTip(R.string.verification_code_error_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.verification_code_error_tip);
        }
    }
    /**
     * Reads phone and password again from the views on the worker thread. On success it switches
     * to the UI thread to start the automatic login.
     */
    private void register() {
        String phone = mEtName.getText().toString();
        String password = mEtPassword.getText().toString();
        try {
            final Response response = DataService.getInstance().register(phone, password);
            if (response.success) {
                // The first dialog is closed and a new one with the auto-login text is opened, so
                // one dialog is shown through the whole login chain that follows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        CommonUtils.dismissProgressDialog(getActivity());
                        Toast.makeText(getActivity(), R.string.register_success_tip, Toast.LENGTH_LONG).show();
                        // EVENT_LOGIN makes login() send the same phone and password that were
                        // just registered.
                        CommonUtils.showProgressDialog(getActivity(), getString(R.string.auto_login_tip));
                        mHandler.sendEmptyMessage(EVENT_LOGIN);
                    }
                });
            } else {
                String errMsg = response.msg;
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.register_fail_tip);
                }
                handleTip(errMsg);
            }
        } catch (Exception e) {
            handleTip(R.string.register_fail_tip);
        }
    }
    /**
     * The WeChat auth code is passed to the server as it is, along with the wx type; the server
     * does the exchange, and the shared login(Map) does the rest.
     */
    private void requestWxUserInfo(String code) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("type", LOGIN_TYPE_WX);
        mParams.put("code", code);
        login(mParams);
    }
    /**
     * Shared by the WeChat, QQ and Weibo paths. Any non-success or exception shows the
     * wx_login_fail_tip message, whatever the provider type.
     */
    private void login(Map<String, String> mParams) {
        try {
            final Response<UserResponse> response = DataService.getInstance().otherLogin(mParams);
            if (response.success) {
                // Both data and usr_info must be present, because messageLogin reads hxid and
                // hxpwd from usr_info and requestUserDetail stores it later.
                if (null != response.data && null != response.data.usr_info) {
                    AccountUtils.setToken(getActivity(), response.data.token);
                    userResponse = response.data;
                    messageLogin();
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                handleTip(R.string.wx_login_fail_tip);
            }
        } catch (Exception e) {
            handleTip(R.string.wx_login_fail_tip);
        }
    }
    /**
     * Logs into EMClient with the credentials from userResponse. Success is passed back to the
     * worker as EVENT_BIND_JPUSH_ID, because the rest of the chain uses blocking DataService
     * calls.
     */
    private void messageLogin() {
        User user = userResponse.usr_info;
        // hxid is turned into a string with String.valueOf because EMClient.login takes a string
        // user name.
        EMClient.getInstance().login(String.valueOf(user.hxid), user.hxpwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                mHandler.sendEmptyMessage(EVENT_BIND_JPUSH_ID);
        }

        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int code, String s) {
            System.out.println("--------"+code+", "+s);
            // Any chat login failure resets the stored server token, so a half-finished login does
            // not leave this attempt's token behind.
            AccountUtils.setToken(getActivity(), "");
            switch (code) {
                // error 200: log out the existing chat session before reporting failure
                case 200:
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            handleTip(R.string.login_fail);
                        }
                        @Override
                        public void onProgress(int i, String s) {
                        }
                        @Override
                        public void onError(int i, String s) {
                            handleTip(R.string.login_fail);
                        }
                    });
                    break;
                default:
                    handleTip(R.string.login_fail);
                    break;
            }
        }
    });
}

    /**
     * Builds the request for the QQ and Weibo paths. gender is sent as "sex", so 1 becomes "1" and
     * 2 becomes "2".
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
     * Sends the device's JPush registration ID with the token saved by login. Only success moves
     * on to the detail request; any failure resets the token.
     */
    private void bindJpushId() {
        String jpushId = JPushInterface.getRegistrationID(getActivity());
        Log.d("jpushId", jpushId);
        try {
            // AccountUtils.getToken is expected to return the token stored a moment earlier in
            // login or login(Map) on this same worker thread.
            Response response = DataService.getInstance().bindJpushId(jpushId, AccountUtils.getToken());
            if (response.success) {
                requestUserDetail();
            } else {
                AccountUtils.setToken(getActivity(), "");
                handleTip(R.string.login_fail);
            }
        } catch (Exception e) {
            AccountUtils.setToken(getActivity(), "");
            handleTip(R.string.login_fail);
        }
    }
    /**
     * Last network step. On success it stores the login user and the fetched detail through
     * AccountUtils before handleLoginSuc reads the detail back.
     */
    private void requestUserDetail() {
        try {
            Response<com.android.marrym.entity.UserInfo> response = DataService.getInstance().getUserInfo();
            if (response.success) {
                // usr_info comes from the earlier login response held in userResponse, not from
                // this detail response.
                AccountUtils.setUser(userResponse.usr_info);
                AccountUtils.setUserInfo(response.data);
                handleLoginSuc();
            } else {
                AccountUtils.setToken(getActivity(), "");
                handleTip(R.string.login_fail);
            }
        } catch (Exception e) {
            AccountUtils.setToken(getActivity(), "");
            handleTip(R.string.login_fail);
        }
    }
    /**
     * Runs on the worker thread. The success toast is posted to the UI thread, and then the
     * activity is chosen from the stored detail's sex value.
     */
    private void handleLoginSuc() {
        handleTip(R.string.login_success);
        com.android.marrym.entity.UserInfo info = AccountUtils.getUserInfo();
        // A sex value of 0 sends the user to SelectSexActivity; any other value goes to
        // MainActivity. Both finish the current activity.
        if (info.sex == 0) {
            Intent intent = new Intent(getActivity(), SelectSexActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            // Loads EMClient groups and conversations before MainActivity starts;
            // isRequestUserDetail is false because the detail was just stored above.
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
            Intent intent = new Intent(getActivity(), MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRequestUserDetail", false);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        }
    }
    /**
     * Phone and password login, used only after a successful registration. It is the same as
     * login(Map) except that every failure shows login_fail.
     */
    private void login() {
        String userName = mEtName.getText().toString();
        String password = mEtPassword.getText().toString();
        try {
            final Response<UserResponse> response = DataService.getInstance().login(userName, password);
            if (response.success) {
                if (null != response.data && null != response.data.usr_info) {
                    AccountUtils.setToken(getActivity(), response.data.token);
                    userResponse = response.data;
                    messageLogin();
                } else {
                    handleTip(R.string.login_fail);
                }
            } else {
                handleTip(R.string.login_fail);
            }
        } catch (Exception e) {
            handleTip(R.string.login_fail);
        }
    }
    /**
     * Since a single looper runs every case, network steps never overlap. A second tap queues its
     * work behind the first instead of running beside it.
     */
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Each case calls one step of a flow; later steps are started by posting the next
            // EVENT_* from callbacks or from the UI thread.
            switch (msg.what) {
                case EVENT_REGISTER:
                    verifySmsCode();
                    break;
                case EVENT_CODE:
                    requestSmsCode();
                    break;
                case EVENT_REQ_WX_TOKEN:
                    requestWxUserInfo(msg.obj.toString());
                    break;
                case EVENT_OTHER_LOGIN:
                    Bundle data = msg.getData();
                    String type = data.getString("type");
                    User user = null;
                    // user stays null when the Bundle has no "user" key; sendOtherLoginHandler
                    // always puts that key in.
                    if (data.containsKey("user")) {
                        user = (User) data.getSerializable("user");
                    }
                    otherLogin(type, user);
                    break;
                case EVENT_BIND_JPUSH_ID:
                    bindJpushId();
                    break;
                case EVENT_LOGIN:
                    login();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Seconds left before the code can be requested again. requestSmsCode sets it, and only
     * mUiHandler's ticks lower it.
     */
    private int countdown;
/**
 * Used only with mUiHandler, so its value does not collide with EVENT_REGISTER on MyHandler.
 */
private static final int HANDLER_SMS_CODE = 1;
// Ticks the SMS code countdown once per second and re-enables the button at zero
private Handler mUiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        // Each tick lowers countdown before showing it. With a start of 60, 59 appears at once,
        // and countdown reaches 0 on the 60th tick, about 59 seconds later.
        mTvCode.setText("\"" + (--countdown) + "s\"倒计时");
        // At zero no more ticks are scheduled and the label becomes clickable again. Every other
        // tick schedules the next one and keeps the label disabled.
        if (countdown == 0) {
            mTvCode.setText("重新验证");
            mTvCode.setTextColor(getResources().getColor(R.color.green_text_color));
            mTvCode.setEnabled(true);
        } else {
            sendEmptyMessageDelayed(HANDLER_SMS_CODE, 1000);
            mTvCode.setTextColor(getResources().getColor(R.color.gray_text_color));
            mTvCode.setEnabled(false);
        }
    }
};
    /**
     * Entry point for the WeChat auth code, called from outside this fragment. It shows the
     * loading dialog and passes the code to the worker as msg.obj, which requestWxUserInfo
     * receives as a string.
     */
    public void onWxReceive(String code) {
        CommonUtils.showProgressDialog(getActivity(), getString(R.string.login_loading_tip));
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_REQ_WX_TOKEN;
        msg.obj = code;
        mHandler.sendMessage(msg);
    }
}
