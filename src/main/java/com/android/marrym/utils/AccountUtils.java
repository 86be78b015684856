/*
 * Holds session state for the whole process in static fields: the login token, the user objects,
 * listeners for user info changes, and a permission map. The token lives both in memory and in
 * SharedPreferences, and getToken(Context) reloads it from storage when memory is empty. Setting
 * or refreshing the user info tells every registered listener. A response with the token-invalid
 * error code sends the app back to MainActivity.
 */
package com.android.marrym.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.marrym.activity.MainActivity;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.User;
import com.android.marrym.entity.UserInfo;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountUtils {

    private static String token;

    private static User user;

    private static UserInfo userInfo;

    private static List<OnUserInfoChangeListener> listeners;

    private static Map<String, String> permissionMap;

    /**
     * Reads only the in-memory token. After a process restart this stays false until
     * getToken(Context) or setToken has run.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(token);
    }

    public static String getToken() {
        return token;
    }

    public static String getToken(Context context) {
        if (TextUtils.isEmpty(token)) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(ConstDefine.COMMON_SHARED_FILE_NAME,
                    Context.MODE_PRIVATE);
            // A missing preference gives an empty string, never null. While the token stays empty,
            // each call reads storage again.
            token = mSharedPreferences.getString(ConstDefine.SHARED_KEY_TOKEN_NAME, "");
        }
        return token;
    }

    public static void setToken(Context context, String t) {
        // The memory copy is set before the write, so isLogin reflects the new token at once.
        // commit() then writes it to storage before returning.
        token = t;
        SharedPreferences mSharedPreferences = context.getSharedPreferences(ConstDefine.COMMON_SHARED_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(ConstDefine.SHARED_KEY_TOKEN_NAME, t);
        mEditor.commit();
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        AccountUtils.user = user;
    }

    /**
     * 获取用过用户信息，若为null ，则新创建一个内容全部为空的UserInfo
     *
     * @return
     */
    public static UserInfo getUserInfo() {
        // When no info has been set, each call returns a different empty object, so changes made
        // to it are not kept.
        return userInfo != null ? userInfo : new UserInfo();
    }

    /**
     * 设置用户信息，设置的同时，将会通知已经调用过addUserInfoChangeListener的页面
     *
     * @param userInfo
     */
    public static void setUserInfo(UserInfo userInfo) {
        AccountUtils.userInfo = userInfo;
        if (listeners != null) {
            for (OnUserInfoChangeListener listener : listeners) {
                // Listeners are called even when the new value is null.
                listener.onUserInfoChanged(AccountUtils.userInfo);
            }
        }
    }

    public static void checkTokenInvalid(Response<?> response, Activity activity) {
        // errorcode -1 表示token失效
        if (response.errorcode == ConstDefine.ERROR_CODE_TOKEN_INVALID && activity != null) {
            // Acts only when a token is stored. It logs out of the chat client, reopens
            // MainActivity with CLEAR_TOP and the extra tokenInvalid set to true, and finishes the
            // current activity. The token itself is not cleared here.
            if (!TextUtils.isEmpty(getToken(activity))) {
                EMClient.getInstance().logout(true);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tokenInvalid", true);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    public static boolean isVip() {
        //判断会员才用isplus。
        return userInfo != null ? userInfo.isplus == 1 : false;
    }

    public static boolean isIdAuth() {
        return userInfo != null ? (1 == userInfo.id_status) : false;
    }

    public static boolean isFinishEdu() {
        return userInfo != null ? userInfo.edu_status == 1 : false;
    }

    public static boolean isFinishHouse() {
        return userInfo != null ? userInfo.house_status == 1 : false;
    }

    public static boolean isFinishPro() {
        return userInfo != null ? userInfo.pro_status == 1 : false;
    }

    public static boolean isFinishCar() {
        return userInfo != null ? userInfo.car_status == 1 : false;
    }

    /**
     * 根据参数为null与否，判断是否重置userInfo<br>
     * 无论userInfo是否为null，都将通知已调用过addUserInfoChangeListener的页面重新加载userInfo
     *
     * @param detail
     */
    public static void refreshUserInfo(UserInfo detail) {
        // A null argument keeps the current info, but listeners are still told, so they can reload
        // it.
        if (detail != null) {
            userInfo = detail;
        }
        if (listeners != null) {
            for (OnUserInfoChangeListener listener : listeners) {
                listener.onUserInfoChanged(userInfo);
            }
        }
    }

    /**
     * 添加用户信息变化监听
     *
     * @param listener
     */
    public static void addUserInfoChangeListener(OnUserInfoChangeListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<OnUserInfoChangeListener>();
            }
            // Null listeners are ignored. Adding the same listener twice makes it get every
            // notification twice.
            listeners.add(listener);
        }
    }

    public interface OnUserInfoChangeListener {
        public void onUserInfoChanged(UserInfo userDetail);
    }

    /**
     * 清除listener引用
     */
    public static void clearListener() {
        if (listeners != null) {
            listeners.clear();
        }
        // Setting the list to null lets the next add create a fresh list.
        listeners = null;
    }

    public static void setPermissionMap(Map<String, String> map) {
        permissionMap = map;
    }

    public static Map<String, String> getPermissionMap() {
        return permissionMap;
    }

    public static String getPermissionValue(String id) {
        // Returns null when the map is unset, empty, or has no entry for the id.
        return permissionMap != null && !permissionMap.isEmpty() ? permissionMap.get(id) : null;
    }

    public static void clearPermission() {
        if (permissionMap != null) {
            // The stored reference is the map given to setPermissionMap, so clearing it also
            // empties that caller's map.
            permissionMap.clear();
            permissionMap = null;
        }
    }
}
