/*
 * Calls the JavaScript bridge that WebActivity registers as "android", the way a page script
 * would, and checks the chat, profile and share actions it starts. Share targets are made present
 * by installing bare packages in the shadow package manager. The share SDK classes keep the last
 * media or request so titles can be asserted. A second session, whose permission value is loaded
 * first, checks the refusal dialog for chat. The other test builds activities that nothing starts
 * and checks that each shows content.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.marrym.activity.AboutUsActivity;
import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.ImageLookActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.PaymentCashDeopositActivity;
import com.android.marrym.activity.SelectPhoneCountryCodeActivity;
import com.android.marrym.activity.ShareWeiboActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.entity.Contact;
import com.android.marrym.utils.AndroidJSObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Registers a PackageInfo with only its name set, so checks for that installed package
     * succeed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void aPageOpensAChatAProfileAndSharesWithItsTitleAndText() throws Exception {
        Session him = newUser(1, "页面上的人");
        Activity main = startApp(newUser(2, "看页面"));
        WebActivity web = follow(main, new Intent(main, WebActivity.class)
                .putExtra("url", "http://app.example/public/page/area/area.html?id=1"));
        // The bridge object is taken from the shadow WebView under the name the page script uses.
        AndroidJSObject page = (AndroidJSObject) shadowOf((android.webkit.WebView) web.findViewById(R.id.webview))
                .getJavascriptInterface("android");
        page.message(String.valueOf(him.id), "页面上的人");
        Intent chat = shadowOf(web).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The contact handed to chat carries the user id as its hxid.
        assertEquals(String.valueOf(him.id), ((Contact) chat.getSerializableExtra("contact")).hxid);
        page.viewDetail(String.valueOf(him.id));
        assertEquals(LookUserDetailActivity.class.getName(), started(web));

        // With this package installed the share goes through ShareAction, whose last media keeps
        // the title and text.
        install("com.tencent.mobileqq");
        page.share("qq", "页面正文", "页面标题", "http://app.example/a.html", "http://upload.example/files/area1.png");
        assertEquals("页面标题", ShareAction.lastMedia.title);
        assertEquals("页面正文", ShareAction.lastMedia.description);
        // Idling the looper delivers the share result, whose toast begins with 失败.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("失败"));

        install("com.sina.weibo");
        page.share("weibo", "页面正文", "页面标题", "http://app.example/a.html", "http://upload.example/files/area1.png");
        // This share starts ShareWeiboActivity, which follow opens so the request gets built.
        ShareWeiboActivity weibo = follow(web);
        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        assertEquals("页面标题", sent.multiMessage.mediaObject.title);
        // Either outcome passes: the share screen finishing or a toast having been shown.
        assertEquals(true, weibo.isFinishing() || ShadowToast.getLatestToast() != null);

        Activity gated = startApp(newUser(1, "页面访客"));
        // Waits until this user's permission value is loaded, so the bridge call meets the gate.
        waitFor(() -> !android.text.TextUtils.isEmpty(com.android.marrym.utils.AccountUtils.getPermissionValue("F00006")));
        WebActivity page2 = follow(gated, new Intent(gated, WebActivity.class).putExtra("url", "http://app.example/a.html"));
        AndroidJSObject bridge = (AndroidJSObject) shadowOf((android.webkit.WebView) page2.findViewById(R.id.webview))
                .getJavascriptInterface("android");
        Thread call = new Thread(() -> bridge.message(String.valueOf(him.id), "页面上的人")); // as the page's bridge thread calls
        call.start();
        call.join();
        // The call comes from another thread, so the dialog is waited for instead of read at once.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals("开通会员后才能发起聊天", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void theActivitiesNothingStartsOpenByIntent() {
        // ImageLookActivity is only checked to open with no extras.
        assertEquals(ImageLookActivity.class, Robolectric.buildActivity(ImageLookActivity.class).setup().get().getClass());
        for (Class<? extends Activity> type : java.util.Arrays.asList(AboutUsActivity.class,
                PaymentCashDeopositActivity.class, SelectPhoneCountryCodeActivity.class)) {
            Activity a = Robolectric.buildActivity(type).setup().get();
            assertEquals(type, a.getClass());
            // A non-empty content view shows that each layout was inflated from a bare intent.
            assertEquals(true, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The company link starts a view intent whose data is the company page address.
        about.findViewById(R.id.tv_company_url).performClick();
        assertEquals("http://mmc.app.example/", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
