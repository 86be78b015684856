/* Stand-in for the old Weibo SDK (its API is not served; sign-in and share can't be had here): no
 * Weibo client is there, so nothing signs in or is shared, and each call says so. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String screen_name;
    public String avatar_large;
    public String gender;

    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Reads only three fields; Weibo's User.parse fills many more, such as id and
            // location.
            User u = new User();
            u.screen_name = o.optString("screen_name");
            u.avatar_large = o.optString("avatar_large");
            u.gender = o.optString("gender");
            return u;
        } catch (JSONException e) {
            return null;
        }
    }
}
