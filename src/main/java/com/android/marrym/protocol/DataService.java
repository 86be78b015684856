/*
 * Wraps each server call the app makes in one method that returns only after HttpClient.post hands
 * back the reply text. Each method builds a map of string form parameters and posts it to one
 * endpoint. It then turns the reply into a Response whose generic type matches the expected data.
 * Most calls add the session token from AccountUtils; the login, registration, password reset,
 * SMS, activity and update calls do not. An empty or null reply never gives a null result: it
 * yields a new Response with success set to false, while a non-empty reply is parsed by Gson or,
 * in two methods, by hand with org.json. Network and parse failures are not caught here and reach
 * the caller as exceptions.
 */
package com.android.marrym.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.android.marrym.entity.ActivityInfo;
import com.android.marrym.entity.AliPayInfo;
import com.android.marrym.entity.GetTopic;
import com.android.marrym.entity.GetTopicList;
import com.android.marrym.entity.HeartbeatInfo;
import com.android.marrym.entity.HomeList;
import com.android.marrym.entity.IndustryInfo;
import com.android.marrym.entity.ListResponse;
import com.android.marrym.entity.MessageList;
import com.android.marrym.entity.PrefectureInfo;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.SMSCode;
import com.android.marrym.entity.UpdateVersion;
import com.android.marrym.entity.UserInfo;
import com.android.marrym.entity.UserLimit;
import com.android.marrym.entity.UserResponse;
import com.android.marrym.entity.UserTopicBean;
import com.android.marrym.entity.VipInfo;
import com.android.marrym.entity.WxPayInfo;
import com.android.marrym.utils.AccountUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.EaseUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object provide data service for the whole application
 *
 */
public class DataService {
    /**
     * Private so that getInstance is the only way to get the object; the class has no fields, so
     * every method keeps its state in its own locals.
     */
    private DataService() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first reads its
     * field, so the single instance is built lazily and exactly once without explicit locking.
     */
    private static class DataServiceHolder {
        private static DataService mDataService = new DataService();
    }

    public static DataService getInstance() {
        return DataServiceHolder.mDataService;
    }

    /**
     * Login by phone number, optionally with an invitation code.
     * @param phone who user will login to server by the phone.
     * @param invite_code
     * @return
     * @throws Exception
     */
    public Response<UserResponse> newLogin(String phone, String invite_code) throws Exception{
        // Sends phone, invite_code and the fixed source value, but no pwd, to the same endpoint
        // that login uses; a null invite_code is still put into the map, and HttpClient decides
        // how to encode it.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("phone", phone);
        mParams.put("source", "sourcechannel");
        mParams.put("invite_code", invite_code);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/login", mParams);
        Response<UserResponse> mResponse = null;
        // TextUtils.isEmpty is true for both a null and a zero-length reply, so either one takes
        // the else branch below; every method in this class follows the same split.
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full generic type Response<UserResponse>,
            // which erasure would otherwise lose, so Gson builds data as a UserResponse and not as
            // a generic map.
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserResponse>>() {
            }.getType());
        } else {
            // Gives callers a non-null object whose success is false when no reply text came back,
            // so they can test success without a null check; errorcode and data keep the defaults
            // Response declares.
            mResponse = new Response<UserResponse>();
            mResponse.success = false;
        }
        return mResponse;
    }
    /**
     * Login with password
     * @param username
     * @param password
     * @return
     * @throws Exception
     */
    public Response<UserResponse> login(String username, String password) throws Exception {
        // Uses the same endpoint as newLogin but sends different parameters: pwd is sent, and
        // source and invite_code are not.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("phone", username);
        mParams.put("pwd", password);

        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/login", mParams);
        Response<UserResponse> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserResponse>>() {
            }.getType());
        } else {
            mResponse = new Response<UserResponse>();
            mResponse.success = false;
        }
        return mResponse;
    }

    /**
     * Through the server request a text of SMS identification number.
     * @param username
     * @return
     * @throws Exception
     */
    public Response<SMSCode> requestSmsCode(String username) throws Exception {
        // Sends only the phone; requestSmsCodeByType posts to the same endpoint with an extra type
        // field, so this is that call with type left out.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("phone", username);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/sms/sendsms", mParams);
        Response<SMSCode> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<SMSCode>>() {
            }.getType());
        } else {
            mResponse = new Response<SMSCode>();
            mResponse.success = false;
        }
        return mResponse;
    }
    /**
     * Request an SMS identification number for the given purpose type.
     * @param username
     * @param type 
     * @return
     * @throws Exception
     */
    public Response<SMSCode> requestSmsCodeByType(String username, String type) throws Exception {
        Map<String, String> mParams = new HashMap<String, String>();
        // Same request as requestSmsCode plus type, which is passed through unchanged, so the
        // caller must supply a value the server accepts.
        mParams.put("phone", username);
        mParams.put("type", type);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/sms/sendsms", mParams);
        Response<SMSCode> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<SMSCode>>() {
            }.getType());
        } else {
            mResponse = new Response<SMSCode>();
            mResponse.success = false;
        }
        return mResponse;
    }
    /**
     * Check the identification number is correct.
     * @param smsId 
     * @param smsCode 
     * @return
     * @throws Exception
     */
    public Response verifySmsCode(String smsId, String smsCode) throws Exception {
        Map<String, String> mParams = new HashMap<String, String>();
        // The parameters are renamed on the wire: smsId is sent as msgid and smsCode as code, with
        // no token.
        mParams.put("msgid", smsId);
        mParams.put("code", smsCode);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/sms/checksms", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            // Raw Response type: Gson resolves the unbound data field to Object, so any data here
            // arrives as Gson's generic maps, lists, strings, numbers or booleans and not as an
            // entity class.
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    /**
     * The request carries only phone and pwd; no SMS code and no token is sent with it.
     */
    public Response register(String username, String password) throws Exception {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("phone", username);
        mParams.put("pwd", password);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/register", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }
    /**
     * Check the invitation code for the phone number on the server
     * @param phone 
     * @param invitation 
     * @return
     * @throws Exception
     */
    public Response checkInvitationCode(String phone, String invitation) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Unlike newLogin, which sends invite_code as part of login, this sends it with the
        // current token and phone and gets back only a raw Response.
        map.put("token", AccountUtils.getToken());
        map.put("phone", phone);
        map.put("invite_code", invitation);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/check_invite_code", map);
        Response response = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            response = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            response = new Response();
            response.success = false;
        }

        return response;
    }
    /**
     * The logout method
     *
     * @return
     * @throws Exception
     */
    public Response logout() throws Exception {
        Map<String, String> mParams = new HashMap<String, String>();
        // Sends only the token; nothing in this method clears it, so AccountUtils still returns
        // the same token after the call.
        mParams.put("token", AccountUtils.getToken());
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/logout", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response resetPassword(String username, String new_password) throws Exception{
        // The fixed type value reset goes out with phone and the new pwd; no token or SMS code is
        // included in this request.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("phone", username);
        mParams.put("pwd", new_password);
        mParams.put("type", "reset");
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/reset", mParams);
        // Lets try parse thd response json data to the Response entity
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)){
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>(){}.getType());
        }else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<List<ActivityInfo>> requestActivityList() throws Exception {
        // Posts an empty parameter map with no token; the reply's data is parsed into a list of
        // ActivityInfo.
        Map<String, String> mParams = new HashMap<String, String>();
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/activity/backinfo", mParams);
        Response<List<ActivityInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<List<ActivityInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<List<ActivityInfo>>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<List<PrefectureInfo>> requestPrefectureInfo(int currentPage, int pageSize) throws Exception {
        Map<String, String> mParams = new HashMap<String, String>();
        // The signature takes the page first and the size second, and they go out as page and num:
        // requestPrefectureInfo(2, 20) sends page=2 and num=20.
        mParams.put("token", AccountUtils.getToken());
        mParams.put("num", String.valueOf(pageSize));
        mParams.put("page", String.valueOf(currentPage));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/specialarea/areas", mParams);
        Response<List<PrefectureInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<List<PrefectureInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<List<PrefectureInfo>>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response identityAuth(String nickname, String sex, String file1, String file2) throws Exception {
        // Reads and encodes no files: file1 and file2 go out as ordinary string fields next to
        // nickname and sex, exactly as the caller passed them.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("nickname", nickname);
        mParams.put("sex", sex);
        mParams.put("file1", file1);
        mParams.put("file2", file2);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/idcardcheck/upload", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<UserInfo> getUserInfo() throws Exception {
        // This overload identifies the user by the token alone; getUserInfo(int) adds a uid and
        // posts to a different endpoint, but both parse into Response<UserInfo>.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/checkinfo", mParams);
        // Prints the raw reply text to standard output before the emptiness check, so a null reply
        // prints as null.
        System.out.println("提交后的数据返回的json数据===" + strResult);
        Response<UserInfo> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserInfo>>() {
            }.getType());
            System.out.println("返回的是true===" + mResponse);
        } else {
            mResponse = new Response<UserInfo>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response modifyUserInfo(String type, String userValue) throws Exception {
        // modifyAuth builds an identical token, type and val map for a different endpoint, so the
        // two methods differ only in where the request goes.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("val", userValue);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/modify/info", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;

    }

    /**
     * @param num
     * @param page
     * @param order 
     * @param time
     * @param first 
     * @param map extra search parameters, added to the request as they are
     * @return
     * @throws Exception
     */
    public Response<HomeList> getHomeList(int num, int page, String order, String time, String first, Map<String, String> map) throws Exception {
        // Fixed parameters are put first and the entries of map are copied after them, so a key in
        // map that matches a fixed one wins: map {num=50} makes getHomeList(10, 1, ...) send
        // num=50 with page=1.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("num", String.valueOf(num));
        mParams.put("page", String.valueOf(page));
        mParams.put("time", time);
        // For a String argument String.valueOf picks its Object overload, so a null order is sent
        // as the text null, while a null time or first is put into the map as a real null.
        mParams.put("order", String.valueOf(order));
        mParams.put("first", first);
        // A null map is allowed and adds nothing; its values are copied as they are, nulls
        // included.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mParams.put(entry.getKey(), entry.getValue());
            }
        }
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/search/info", mParams);
        Response<HomeList> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<HomeList>>() {
            }.getType());
        } else {
            mResponse = new Response<HomeList>();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response setHeartbeat(long id, String type) throws Exception {
        // The long id is sent in decimal form as fuid, so 42L becomes 42; type is passed through
        // unchanged.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("fuid", String.valueOf(id));
        mParams.put("type", type);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/follow", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response modifyAuth(String type, String userInfo) throws Exception {
        // Same map shape as modifyUserInfo, with userInfo sent as val.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("val", userInfo);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/modify/auth", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<ListResponse<HeartbeatInfo>> getHeartbeatList(String type, int page, int num) throws Exception {
        // The argument order is type, page, num, and each int is sent in decimal form; data is
        // parsed into a ListResponse of HeartbeatInfo, the same type that getVisitRecordList
        // returns.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("page", String.valueOf(page));
        mParams.put("num", String.valueOf(num));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/heart/info", mParams);
        Response<ListResponse<HeartbeatInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<ListResponse<HeartbeatInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<ListResponse<HeartbeatInfo>>();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<ListResponse<HeartbeatInfo>> getVisitRecordList(int page, int num, long time) throws Exception {
        // The long time is sent in decimal form next to page and num; the reply is parsed into the
        // same ListResponse of HeartbeatInfo as getHeartbeatList, though from a different
        // endpoint.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("page", String.valueOf(page));
        mParams.put("num", String.valueOf(num));
        mParams.put("time", String.valueOf(time));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/visit/info", mParams);
        Response<ListResponse<HeartbeatInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<ListResponse<HeartbeatInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<ListResponse<HeartbeatInfo>>();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response getSetupVisit(String visit_id) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // visit_id goes out as vid together with the token, and only a raw Response comes back.
        map.put("token", AccountUtils.getToken());
        map.put("vid", visit_id);
        String response = HttpClient.getInstance().post("https://api.service.example/api/v2/visit/set_visit", map);
        Response ary = null;
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            ary = gson.fromJson(response, new TypeToken<Response>() {
            }.getType());
        } else {
            ary = new Response();
            ary.success = false;
        }
        return ary;
    }

    public Response<UserInfo> getUserInfo(int uid) throws Exception {
        // uid is logged at error level under the tag uid and also sent in decimal form; the user
        // is chosen by uid, while the token still goes with the request.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("uid", String.valueOf(uid));
        Log.e("uid", String.valueOf(uid));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/user_detail", mParams);
        Response<UserInfo> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserInfo>>() {
            }.getType());
            System.out.println("接口请求返回数据======" + mResponse.toString());
        } else {
            mResponse = new Response<UserInfo>();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response shieldUser(int uid, String reason) throws Exception {
        // Names the target user through buid, the same field that blacklistUser and
        // cancelBlacklistUser use, and also sends the reason text.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("buid", String.valueOf(uid));
        mParams.put("reason", reason);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/shield", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response blacklistUser(int uid) throws Exception {
        // blacklistUser and cancelBlacklistUser build identical token and buid maps and differ
        // only in endpoint, so the action taken depends only on which method is called.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("buid", String.valueOf(uid));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/black", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response cancelBlacklistUser(int uid) throws Exception {
        // Counterpart of blacklistUser, with the same parameters in decimal form.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("buid", String.valueOf(uid));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/white", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<List<IndustryInfo>> getIndustryData() throws Exception {
        // Parsed by hand instead of with Gson because data is an object whose keys vary, so it
        // does not fit a class with fixed fields.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        Response<List<IndustryInfo>> mResponse = null;
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/post/lists", mParams);
        if (!TextUtils.isEmpty(strResult)) {
            mResponse = new Response<List<IndustryInfo>>();
            // The JSONObject constructor throws JSONException on text that is not a JSON object,
            // and that exception leaves this method.
            JSONObject json = new JSONObject(strResult);
            // optBoolean and optInt return false and 0 when a key is missing or of another kind,
            // so a reply without them reads as a failure with errorcode 0.
            mResponse.success = json.optBoolean("success");
            mResponse.errorcode = json.optInt("errorcode");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // each key of "data" is an industry name mapped to an array of its entries
                JSONArray names = data.names();
                // names() returns null for an empty data object, and in that case mResponse.data
                // stays unset instead of becoming an empty list.
                if (names != null) {
                    List<IndustryInfo> infos = new ArrayList<IndustryInfo>();
                    for (int i = 0; i < names.length(); i++) {
                        IndustryInfo info = new IndustryInfo();
                        info.name = names.optString(i);
                        // For data {"A":["x","y"],"B":[]} this gives two entries: name A with
                        // array {x, y}, and name B with an empty array. A key whose value is not
                        // an array leaves array unset, but its entry is still added.
                        JSONArray array = data.optJSONArray(info.name);
                        if (array != null) {
                            info.array = new String[array.length()];
                            for (int j = 0; j < array.length(); j++) {
                                info.array[j] = array.optString(j);
                            }
                        }
                        infos.add(info);
                    }
                    mResponse.data = infos;
                }
            }
        } else {
            mResponse = new Response<List<IndustryInfo>>();
            mResponse.success = false;
        }

        return mResponse;
    }

    /**
     * Jpush Id is bound with users
     * @param jpushId 
     * @param token
     * @return 
     * @throws Exception
     */
    public Response bindJpushId(String jpushId, String token) throws Exception {
        // Takes the token as an argument instead of reading AccountUtils.getToken(), so it sends
        // whatever token the caller holds; jpushId goes out as jpid.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", token);
        mParams.put("jpid", jpushId);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/jpbind", mParams);

        // Lets try parse thd response json data to the Response entity
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<UserResponse> otherLogin(Map<String, String> mParams) throws Exception {
        // The caller's map is posted as it is, and the same instance is handed to HttpClient. No
        // token, source or other field is added, so the map must already hold every parameter this
        // login needs.
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/oauth/login", mParams);
        Response<UserResponse> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserResponse>>() {
            }.getType());
        } else {
            mResponse = new Response<UserResponse>();
            mResponse.success = false;
        }

        return mResponse;
    }
    public Response<List<EaseUserInfo>> getMessageUserList(String ids) throws Exception{
        // ids is a single string sent verbatim, with no splitting or joining here; data is parsed
        // straight into a list of EaseUserInfo.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("ids", ids);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/get_basic_info", mParams);
        Response<List<EaseUserInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<List<EaseUserInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<List<EaseUserInfo>>();
            mResponse.success = false;
        }

        return mResponse;
    }
    public Response reportUser(String uid, String type, String content, String pic) throws Exception{
        // The uid argument goes out as objid and pic as pics; type and content pass through
        // unchanged.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("content", content);
        mParams.put("objid", uid);
        mParams.put("pics", pic);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/feedback/report", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }

        return mResponse;
    }
    public Response setSex(String sex)throws Exception{
        // Sends only the token and sex to an endpoint of its own; identityAuth also sends a sex
        // field, but as part of a different request.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("sex", sex);
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/set_sex", mParams);
        Response mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response>() {
            }.getType());
        } else {
            mResponse = new Response();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<List<VipInfo>>getVipList()throws Exception{
        // Needs nothing but the token; data is parsed into a list of VipInfo.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/user/plus", mParams);
        Response<List<VipInfo>> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<List<VipInfo>>>() {
            }.getType());
        } else {
            mResponse = new Response<List<VipInfo>>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<AliPayInfo> requestAliPayInfo(String type, int ptype) throws Exception{
        // ptype is sent in decimal form next to type, the token and the same fixed source value
        // that newLogin sends.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("source", "sourcechannel");
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("ptype", String.valueOf(ptype));

        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/payment/pluspay", mParams);
        Response<AliPayInfo> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            // requestWxPayInfo builds exactly this map for the same endpoint; the two methods
            // differ only in the class Gson fills from data, so that class must match what the
            // server returns for the given type and ptype.
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<AliPayInfo>>() {
            }.getType());
        } else {
            mResponse = new Response<AliPayInfo>();
            mResponse.success = false;
        }
        
        return mResponse;
    }

    public Response<WxPayInfo> requestWxPayInfo(String type, int ptype) throws Exception{
        // The request matches requestAliPayInfo field for field; only the TypeToken below differs.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("source", "sourcechannel");
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", type);
        mParams.put("ptype", String.valueOf(ptype));

        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/payment/pluspay", mParams);
        Response<WxPayInfo> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<WxPayInfo>>() {
            }.getType());
        } else {
            mResponse = new Response<WxPayInfo>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<Map<String, String>> getAllPermission() throws Exception{
         // Posts to the same endpoint as getUserAllLimit, but flattens data.info into a map of
         // strings instead of binding the reply to a class.
         Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        Response<Map<String, String>> mResponse = null;
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/permission/overall", mParams);
        if (!TextUtils.isEmpty(strResult)) {
            mResponse = new Response<Map<String, String>>();
            JSONObject json = new JSONObject(strResult);
            mResponse.success = json.optBoolean("success");
            mResponse.errorcode = json.optInt("errorcode");
            JSONObject data = json.optJSONObject("data");
            if(data!=null){
                JSONObject info  =data.optJSONObject("info");
                JSONArray arr = info.names();
                // names() returns null for an empty info object, and then mResponse.data stays
                // unset.
                if(arr!=null){
                    Map<String, String> map  = new HashMap<String, String>();
                    for(int i=0;i<arr.length();i++){
                        String ele = arr.optString(i);
                        // getString turns non-string values into text, so info {"a":1,"b":true}
                        // yields a=1 and b=true as strings; each key comes from names(), so the
                        // lookup always finds it.
                        String value = info.getString(ele);
                        map.put(ele, value);
                    }
                    mResponse.data = map;
                }
            }
        } else {
            mResponse = new Response<Map<String, String>>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<UserLimit> getUserAllLimit() throws Exception{
        // Same request as getAllPermission, but Gson binds the whole reply, so data is read as a
        // UserLimit object and not flattened through an info member.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/permission/overall", mParams);
        Response<UserLimit> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserLimit>>() {
            }.getType());
        } else {
            mResponse = new Response<UserLimit>();
            mResponse.success = false;
        }

        return mResponse;
    }

    public Response<UpdateVersion> checkUpdate() throws Exception{
        // Sends no parameters at all, not even a token; data is parsed into UpdateVersion.
        Map<String, String> mParams = new HashMap<String, String>();
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/version/latest", mParams);
        Response<UpdateVersion> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UpdateVersion>>() {
            }.getType());
        } else {
            mResponse = new Response<UpdateVersion>();
            mResponse.success = false;
        }

        return mResponse;
    }
    public Response<UserTopicBean> getRecommend(int type) throws Exception{
        // Only type varies between calls: the page field, named pag here, is fixed at 1 and num at
        // 2, so every call asks for page 1 with a count of 2.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("token", AccountUtils.getToken());
        mParams.put("type", String.valueOf(type));
        mParams.put("pag", String.valueOf(1));
        mParams.put("num", String.valueOf(2));
        // time is the current time in whole seconds: a currentTimeMillis of 12345678 gives 12345
        // after integer division by 1000.
        mParams.put("time",String.valueOf(System.currentTimeMillis()/1000));
        String strResult = HttpClient.getInstance().post("https://api.service.example/api/v2/moments/info", mParams);
        Response<UserTopicBean> mResponse = null;
        if (!TextUtils.isEmpty(strResult)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(strResult, new TypeToken<Response<UserTopicBean>>() {
            }.getType());
        } else {
            mResponse = new Response<UserTopicBean>();
            mResponse.success = false;
        }

        return mResponse;
    }


    /**
     * 获取热门话题
     * @param page  
     * @param num
     * @return
     * @throws Exception
     */
    public Response<ListResponse<GetTopic>> getTopic(int page, int num) throws Exception{
        // Page and count are sent in decimal form with the token; data is parsed into a
        // ListResponse of GetTopic.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AccountUtils.getToken());
        map.put("page", String.valueOf(page));
        map.put("num", String.valueOf(num));
        String result = HttpClient.getInstance().post("https://api.service.example/api/v2/moments/getTopics", map);
        Response<ListResponse<GetTopic>> mResponse = null;
        if(!TextUtils.isEmpty(result)){
            Gson gson = new Gson();
            mResponse = gson.fromJson(result, new TypeToken<Response<ListResponse<GetTopic>>>(){
            }.getType());
        }else{
            mResponse = new Response<ListResponse<GetTopic>>();
            mResponse.success = false;

        }
        return mResponse;
    }

    public Response<GetTopicList> getTopicList(String t_id, int page, int num, String time) throws Exception{
        // t_id goes out as tid, and time is the caller's string sent unchanged, unlike
        // getRecommend, which computes its own time; data becomes a GetTopicList.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AccountUtils.getToken());
        map.put("page", String.valueOf(page));
        map.put("num", String.valueOf(num));
        map.put("time", time);
        map.put("tid", t_id);
        String result = HttpClient.getInstance().post("https://api.service.example/api/v2/moments/getTopicInfo", map);
        Response<GetTopicList> mResponse = null;
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(result, new TypeToken<Response<GetTopicList>>() {
            }.getType());
        } else {
            // The diamond takes its type, Response<GetTopicList>, from the declared variable.
            mResponse = new Response<>();
            mResponse.success = false;
        }
        return mResponse;
    }

    public Response<MessageList> getMessageList(int page, int num, String time) throws Exception{
        // Sends the same page, num and time fields as getTopicList, without tid; data is parsed
        // into a MessageList.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", AccountUtils.getToken());
        map.put("page", String.valueOf(page));
        map.put("num", String.valueOf(num));
        map.put("time", time);
        String result = HttpClient.getInstance().post("https://api.service.example/api/v2/msglist/info", map);
        Response<MessageList> mResponse = null;
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            mResponse = gson.fromJson(result, new TypeToken<Response<MessageList>>() {
            }.getType());
        } else {
            mResponse = new Response<>();
            mResponse.success = false;
        }
        return mResponse;
    }
  
    
}
