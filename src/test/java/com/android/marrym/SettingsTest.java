/*
 * Robolectric tests of the settings reached from the account tab: the push switch and rows that
 * open other pages, logging out, the blacklist, account cancellation, help and feedback, and the
 * paid club with its payment paths. settings creates a user, starts the app, opens the settings
 * screen and keeps the session and main activity in fields. Results are checked on the device
 * through JPush state, shared preferences, toasts, dialogs and started activities. They are also
 * checked on the backend, where an errorcode of -1 from user/checkinfo is expected once the
 * session has ended.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.android.marrym.activity.CancelAccountActivity;
import com.android.marrym.activity.FeedBackEditActivity;
import com.android.marrym.activity.FeedbackActivity;
import com.android.marrym.activity.LoginActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.activity.MyBlankListActivity;
import com.android.marrym.activity.SettingsActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.activity.WelcomeActivity;
import com.android.marrym.fragment.AccountFragment;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Filled by settings, or directly by the club test; me keeps the token for backend checks
     * after the UI has moved on.
     */
    private Session me;
    private Activity main;

    private SettingsActivity settings() throws Exception {
        me = newUser(1, "设置者");
        main = startApp(me);
        tab(main, R.id.rb_account, AccountFragment.class).getView().findViewById(R.id.rl_settings).performClick();
        return follow(main);
    }

    @Test
    public void pushSwitchesOffAndOnAndEachRowOpensItsPage() throws Exception {
        SettingsActivity s = settings();
        CheckBox push = (CheckBox) s.findViewById(R.id.cb_message_notice);
        // The first click must stop JPush and store openPush as false in common_shared. The second
        // click must start push again.
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(s));
        // The default true means the assertion also fails if openPush was never written.
        assertFalse(s.getSharedPreferences("common_shared", Context.MODE_PRIVATE).getBoolean("openPush", true));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(s));
        // Clearing the cache is only clicked; none of its effects are checked.
        click(s, R.id.rl_clear_cache);
        click(s, R.id.rl_feed_back);
        assertEquals(FeedbackActivity.class.getName(), started(s));
        click(s, R.id.rl_my_black_list);
        assertEquals(MyBlankListActivity.class.getName(), started(s));
        click(s, R.id.rl_cancel_account);
        assertEquals(CancelAccountActivity.class.getName(), started(s));
        click(s, R.id.rl_about_us);
        // About us goes through WebActivity with a url extra that contains aboutus.
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getExtras().getString("url").contains("aboutus"));
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartShowsTheGuide() throws Exception {
        SettingsActivity s = settings();
        click(s, R.id.btn_logout);
        // Logging out finishes settings. The activity it starts is MainActivity, which in turn
        // starts LoginActivity.
        waitFor(s::isFinishing);
        Activity again = follow(s);
        assertEquals(MainActivity.class, again.getClass());
        assertEquals(LoginActivity.class.getName(), started(again));
        // Logging out must also leave EMClient with no current user and make the backend reject
        // the old token with errorcode -1.
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(-1, post("user/checkinfo", "token", me.token).get("errorcode").getAsInt());
        // A new start with whatever session is stored must land on WelcomeActivity.
        assertEquals(WelcomeActivity.class, startAppAsIs().getClass());
    }

    /** Starts the app with whatever session the device keeps. */
    private static Activity startAppAsIs() throws Exception {
        com.android.marrym.activity.LauncherActivity l = org.robolectric.Robolectric.buildActivity(
                com.android.marrym.activity.LauncherActivity.class).setup().get();
        // Advancing the main looper by 2500 ms runs any work the launcher posted for that span
        // before its next started activity is built.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return follow(l);
    }

    @Test
    public void theBlacklistListsAndReleasesAUserAndTheAccountIsCancelled() throws Exception {
        SettingsActivity s = settings();
        Session him = newUser(2, "拉黑对象");
        // The user is blacklisted directly on the backend, so the blacklist page opens with
        // exactly one row.
        post("user/black", "token", me.token, "buid", String.valueOf(him.id));
        click(s, R.id.rl_my_black_list);
        MyBlankListActivity black = follow(s);
        View list = black.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView().performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listSize(me, "user/blacklist") == 0);

        click(s, R.id.rl_cancel_account);
        CancelAccountActivity cancel = follow(s);
        type(cancel, R.id.et_reason, "已经找到对象");
        click(cancel, R.id.btn_submit);
        // Cancelling either starts another screen or finishes the page. Either way, the old token
        // must then get errorcode -1.
        waitFor(() -> shadowOf(cancel).peekNextStartedActivity() != null || cancel.isFinishing());
        assertEquals(-1, post("user/checkinfo", "token", me.token).get("errorcode").getAsInt());
    }

    @Test
    public void helpPagesOpenAndFeedbackIsSentWithAPhoto() throws Exception {
        SettingsActivity s = settings();
        click(s, R.id.rl_feed_back);
        FeedbackActivity help = follow(s);
        ((ListView) help.findViewById(R.id.listview1)).performItemClick(null, 0, 0);
        // Row 0 of the help list opens a page whose url contains help1.
        assertTrue(shadowOf(help).getNextStartedActivity().getExtras().getString("url").contains("help1"));
        click(help, R.id.tv_send);
        FeedBackEditActivity edit = follow(help);
        click(edit, R.id.tv_send);
        // Sending with no description must show the description-required toast.
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.feedback_edit, "找不到筛选按钮");
        type(edit, R.id.et_tel, "13800138000");
        GridView grid = (GridView) edit.findViewById(R.id.choose_iamge_gridview);
        // On an empty grid, tile 0 is the add tile. After one album image is picked, the grid
        // holds that image plus the add tile, 2.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        popup().findViewById(R.id.photowall).performClick();
        pickImage(edit);
        assertEquals(2, grid.getAdapter().getCount());
        click(edit, R.id.tv_send);
        waitFor(edit::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClubListsPackagesAndAPaymentAnswersUnpaid() throws Exception {
        me = newUser(1, "想付费");
        main = startApp(me);
        // The club page is opened directly from main with an explicit intent.
        MECLUBActivity club = follow(main, new Intent(main, MECLUBActivity.class));
        ViewGroup packages = (ViewGroup) club.findViewById(R.id.vip_list_layout);
        // The club is expected to list five packages once loaded.
        waitFor(() -> packages.getChildCount() == 5);
        packages.getChildAt(0).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // Confirming with the preselected payment must end in the expected failure toast and a
        // closed dialog.
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "微信支付数据请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        packages.getChildAt(1).performClick();
        pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.zhifubao).performClick();
        pay.findViewById(R.id.weixin).performClick();
        // Choosing zhifubao and then weixin must leave zhifubao unchecked, so the two act as one
        // choice.
        assertFalse(((android.widget.RadioButton) pay.findViewById(R.id.zhifubao)).isChecked());
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("返回错误"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // isplus in the stored user info must stay 0 after the failed payment.
        assertEquals(0, com.android.marrym.utils.AccountUtils.getUserInfo().isplus);
        // The toast is reset so the third package's wait needs a new error toast.
        ShadowToast.reset();
        packages.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("返回错误"));

        // A progress dialog is shown first, so the check below can see the payment entry activity
        // close it.
        com.android.marrym.utils.CommonUtils.showProgressDialog(club);
        com.android.marrym.wxapi.WXPayEntryActivity entry = org.robolectric.Robolectric.buildActivity(
                com.android.marrym.wxapi.WXPayEntryActivity.class).setup().get();
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        // ERR_COMM is the WeChat SDK's general error code. Handling it must dismiss the dialog and
        // finish the entry activity.
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_COMM;
        entry.onResp(resp);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(entry.isFinishing());

        click(club, R.id.tv_get_free_vip);
        // The free VIP link opens a page whose url must end with &system=android.
        assertTrue(shadowOf(club).getNextStartedActivity().getExtras().getString("url").endsWith("&system=android"));
    }
}
