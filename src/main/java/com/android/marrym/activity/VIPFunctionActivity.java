/*
 * Lets the user switch three account options on and off: the user-info fields is_stealth_visit,
 * is_hide_listfriend and is_hide_lowcredit. initView sets each checkbox from the cached user info
 * and gives each one a click listener. For a non-VIP user the listener shows one shared upgrade
 * dialog and unticks the box. For a VIP user it stores the option code ("1", "2" or "3") in `type`
 * and posts it. When the response arrives, the handler reads `type` and the ticked state of the
 * matching box, then writes "1" (ticked) or "2" (unticked) back into the cached user info.
 */
package com.android.marrym.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vip功能设置界面
 */
public class VIPFunctionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to option code "1" and to the user-info field is_stealth_visit.
     */
    private CheckBox cb_hide;
    /**
     * Bound to option code "2" and to the user-info field is_hide_listfriend.
     */
    private CheckBox cb_shield_phone_friends;
    /**
     * Bound to option code "3" and to the user-info field is_hide_lowcredit.
     */
    private CheckBox cb_sheild_low;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Built the first time a non-VIP user taps any of the three boxes, then reused by all three
     * listeners. Tapping its message opens MECLUBActivity and closes the dialog.
     */
    private CommonDialog2 mOpenVipDialog;

    private boolean isFirst;
    /**
     * Option code of the most recent request. The handler reads it to decide which user-info field
     * to update, so it must be set before the post. Only the last code is kept.
     */
    private String type = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_function);
        // The layout must be inflated before initView can look up the views and attach listeners.
        initView();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cb_hide = (CheckBox) findViewById(R.id.cb_hide);
        cb_shield_phone_friends = (CheckBox) findViewById(R.id.cb_shield_phone_friends);
        cb_sheild_low = (CheckBox) findViewById(R.id.cb_sheild_low);
        // A CheckBox toggles its own state before onClick runs, so the box already shows the new
        // state when this code runs.
        cb_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upgrade dialog is built only once; later taps reach the null check and skip
                // straight to showing it.
                if (!AccountUtils.isVip()) {
                    if (mOpenVipDialog == null) {
                        mOpenVipDialog = new CommonDialog2(VIPFunctionActivity.this);
                        mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
                        mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
                        mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(VIPFunctionActivity.this, MECLUBActivity.class);
                                startActivity(intent);
                                mOpenVipDialog.dismiss();
                            }
                        });
                    }

                    // isFinishing keeps a dialog from being shown on an activity whose window is
                    // going away. isShowing keeps rapid taps from calling show twice.
                    if (!isFinishing() && !mOpenVipDialog.isShowing()) {
                        mOpenVipDialog.show();
                    }
                    // Undoes the toggle the click already made, so a non-VIP user can never leave
                    // the box ticked.
                    cb_hide.setChecked(false);
                } else {
                    // The request carries only the option code, not the ticked state. The new
                    // state reaches the user info only in the handler, after a successful
                    // response.
                    type = "1";
                    RequestUtils.post("https://api.example/api/v2/user/vip_function", RequestParams.getVipFunction(type), handler, 0);
                }
            }
        });

        // Same flow as cb_hide, for option code "2".
        cb_shield_phone_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountUtils.isVip()) {
                    if (mOpenVipDialog == null) {
                        mOpenVipDialog = new CommonDialog2(VIPFunctionActivity.this);
                        mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
                        mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
                        mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(VIPFunctionActivity.this, MECLUBActivity.class);
                                startActivity(intent);
                                mOpenVipDialog.dismiss();
                            }
                        });
                    }

                    if (!isFinishing() && !mOpenVipDialog.isShowing()) {
                        mOpenVipDialog.show();
                    }
                    // Undoes the click's toggle for a non-VIP user.
                    cb_shield_phone_friends.setChecked(false);
                } else {
                    type = "2";
                    RequestUtils.post("https://api.example/api/v2/user/vip_function", RequestParams.getVipFunction(type), handler, 0);
                }
            }
        });

        // Same flow as cb_hide, for option code "3".
        cb_sheild_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AccountUtils.isVip()) {
                    if (mOpenVipDialog == null) {
                        mOpenVipDialog = new CommonDialog2(VIPFunctionActivity.this);
                        mOpenVipDialog.setMessage1(R.string.vip_permission_tip1);
                        mOpenVipDialog.setMessage2(R.string.vip_permission_tip2);
                        mOpenVipDialog.setOnMessageClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(VIPFunctionActivity.this, MECLUBActivity.class);
                                startActivity(intent);
                                mOpenVipDialog.dismiss();
                            }
                        });
                    }

                    if (!isFinishing() && !mOpenVipDialog.isShowing()) {
                        mOpenVipDialog.show();
                    }
                    // Undoes the click's toggle for a non-VIP user.
                    cb_sheild_low.setChecked(false);
                } else {
                    type = "3";
                    RequestUtils.post("https://api.example/api/v2/user/vip_function", RequestParams.getVipFunction(type), handler, 0);
                }
            }
        });

        tv_title.setText("VIP功能");
        iv_back.setOnClickListener(this);

        // The cached value "1" ticks the box and "2" unticks it. Any other value, including null,
        // leaves the layout's default in place; equalsIgnoreCase on the literal returns false for
        // null rather than throwing.
        if ("1".equalsIgnoreCase(AccountUtils.getUserInfo().is_stealth_visit)) {
            cb_hide.setChecked(true);
        } else if ("2".equalsIgnoreCase(AccountUtils.getUserInfo().is_stealth_visit)) {
            cb_hide.setChecked(false);
        }

        // Same "1"/"2" mapping for is_hide_listfriend.
        if ("1".equalsIgnoreCase(AccountUtils.getUserInfo().is_hide_listfriend)) {
            cb_shield_phone_friends.setChecked(true);
        } else if ("2".equalsIgnoreCase(AccountUtils.getUserInfo().is_hide_listfriend)) {
            cb_shield_phone_friends.setChecked(false);
        }

        // Same "1"/"2" mapping for is_hide_lowcredit.
        if ("1".equalsIgnoreCase(AccountUtils.getUserInfo().is_hide_lowcredit)) {
            cb_sheild_low.setChecked(true);
        } else if ("2".equalsIgnoreCase(AccountUtils.getUserInfo().is_hide_lowcredit)) {
            cb_sheild_low.setChecked(false);
        }

    }


    /**
     * The handler is created during field initialisation, on the thread that builds the activity,
     * so its callback runs on that thread's looper and can read the checkboxes directly.
     * RequestUtils.post is given this handler and reports back with the codes DEFALT_SUCCESS or
     * FAIL.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case RequestUtils.DEFALT_SUCCESS:
                    // On success the message object is taken to be the raw response body as a
                    // string.
                    String jsonStr = (String) message.obj;
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            // getBoolean throws JSONException if "success" is missing or is not a
                            // boolean. That exception is caught below, and no field is updated.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // Example: a VIP user ticks cb_hide, so `type` becomes "1". On
                                // success cb_hide is ticked, so is_stealth_visit becomes "1".
                                // Unticking it and getting another success writes "2".
                                if ("1".equals(type)) {
                                    if (cb_hide.isChecked()) {
                                        AccountUtils.getUserInfo().is_stealth_visit = "1";
                                    } else {
                                        AccountUtils.getUserInfo().is_stealth_visit = "2";
                                    }
                                } else if ("2".equals(type)) {
                                    if (cb_shield_phone_friends.isChecked()) {
                                        AccountUtils.getUserInfo().is_hide_listfriend = "1";
                                    } else {
                                        AccountUtils.getUserInfo().is_hide_listfriend = "2";
                                    }
                                } else if ("3".equals(type)) {
                                    if (cb_sheild_low.isChecked()) {
                                        AccountUtils.getUserInfo().is_hide_lowcredit = "1";
                                    } else {
                                        AccountUtils.getUserInfo().is_hide_lowcredit = "2";
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Only a toast is shown here; the cached user info is left as it was.
                case RequestUtils.FAIL:
                    Toast.makeText(VIPFunctionActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Of the views, only the back arrow registers this listener; every other id falls to the
     * default branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

}
