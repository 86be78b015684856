/*
 * Robolectric tests of the account tab that run the real app against the server process that
 * Backend starts. Each test makes fresh users through the server's endpoints and sets up follows
 * or visits with post. It then starts the app as one user and clicks through the tab and the
 * screens the tab opens. Loads that finish on worker threads are awaited with waitFor. Screens
 * opened by a click are either built with follow or only checked by class name with started.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.activity.CreditLevelActivity;
import com.android.marrym.activity.HeartbeatActivity;
import com.android.marrym.activity.IdentityAuthActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.activity.ModifyPersonalInfoActivity;
import com.android.marrym.activity.VIPFunctionActivity;
import com.android.marrym.activity.VisitRecordActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.fragment.AccountFragment;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Checks the account radio button, then gives the view of the AccountFragment found among the
     * support fragments.
     */
    private static View account(Activity main) {
        return tab(main, R.id.rb_account, AccountFragment.class).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryCountsHeartbeatsAndVisitsAndPromptsForTheProfile() throws Exception {
        // The owner has sex 2 and the fan sex 1. The fan both follows and visits the owner, so
        // each count should show 1.
        Session me = newUser(2, "账户主");
        Session fan = newUser(1, "粉丝");
        post("user/follow", "token", fan.token, "fuid", String.valueOf(me.id), "type", "set");
        post("visit/set_visit", "token", fan.token, "vid", String.valueOf(me.id));
        Activity main = startApp(me);
        View page = account(main);
        // Waits for the heartbeat count of 1, then expects the visit count and the heart icon to
        // be shown by the same point.
        waitFor(() -> "1".equals(text(page, R.id.tv_heartbeat_num)));
        assertEquals("1", text(page, R.id.tv_recent_visit_num));
        assertEquals(View.VISIBLE, page.findViewById(R.id.xin_icon).getVisibility());
        // A profile prompt dialog is expected; its tip text is the first child of the OK button's
        // parent.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.user_message_dialog_tip),
                ((TextView) ((ViewGroup) prompt.findViewById(R.id.btn_ok).getParent()).getChildAt(0)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        // Confirming the prompt must open the personal-info editor.
        assertEquals(ModifyPersonalInfoActivity.class.getName(), started(main));

        // A second visitor raises the visit count to 2, which must show once the pull-down reload
        // below has finished.
        post("visit/set_visit", "token", newUser(1, "又一位").token, "vid", String.valueOf(me.id));
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.scrollview);
        pull(scroll, false);
        waitFor(() -> "2".equals(text(page, R.id.tv_recent_visit_num)));
        // The pause lets the reload's worker finish before the session is ended on the server.
        Thread.sleep(200); // the worker ends its request after the counts show
        // Logs the user out on the server and starts another refresh; the test passes as long as
        // the refreshing state ends.
        post("user/logout", "token", me.token);
        scroll.setRefreshing();
        waitFor(() -> !scroll.isRefreshing());
    }

    /**
     * Reads HeartbeatActivity's private viewList by reflection to reach one tab's page. It waits
     * until that page's list has rows, then gives the inner ListView.
     */
    @SuppressWarnings("unchecked")
    private static ListView tabList(HeartbeatActivity a, int index) throws Exception {
        java.lang.reflect.Field f = HeartbeatActivity.class.getDeclaredField("viewList");
        f.setAccessible(true);
        View list = ((List<View>) f.get(a)).get(index).findViewById(R.id.listview);
        waitFor(() -> rows(list) > 0);
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
    }

    @Test
    public void heartbeatListsOpenProfilesCancelAndGateWhoLikesMe() throws Exception {
        Session me = newUser(1, "双向");
        Session her = newUser(2, "她");
        // The two users follow each other, so she appears both in my heartbeats and in the list of
        // who likes me.
        post("user/follow", "token", me.token, "fuid", String.valueOf(her.id), "type", "set");
        post("user/follow", "token", her.token, "fuid", String.valueOf(me.id), "type", "set");
        Activity main = startApp(me);
        account(main).findViewById(R.id.ll_concern).performClick();
        HeartbeatActivity hearts = follow(main);
        ListView mine = tabList(hearts, 0);
        // Item positions on the inner list include its header row, so position 1 is the first
        // user. row(mine, 0) below addresses the app's adapter directly instead.
        mine.performItemClick(null, 1, 0);
        Intent profile = shadowOf(hearts).getNextStartedActivity();
        assertEquals(LookUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(her.id, profile.getExtras().getInt("uid"));
        // Clicking the row's checkbox cancels the heartbeat; the server's list is polled until it
        // is empty.
        row(mine, 0).findViewById(R.id.checkbox).performClick();
        waitFor(() -> listSize(me, "heart/info", "type", "myheart") == 0);

        // The second tab is gated, so clicking her row must show the membership dialog instead of
        // opening a profile.
        click(hearts, R.id.rb_heartbeat);
        tabList(hearts, 1).performItemClick(null, 1, 0);
        assertEquals("实名认证并开通会员后才能查看谁对我心动",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void visitorsAreListedAndAllButTheFirstAreGated() throws Exception {
        // Two different visitors, so the list should settle at exactly two rows.
        Session me = newUser(2, "被访问");
        post("visit/set_visit", "token", newUser(1, "访客一").token, "vid", String.valueOf(me.id));
        post("visit/set_visit", "token", newUser(1, "访客二").token, "vid", String.valueOf(me.id));
        Activity main = startApp(me);
        account(main).findViewById(R.id.ll_visit).performClick();
        VisitRecordActivity visits = follow(main);
        View list = visits.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
        // Position 1, the first visitor, opens a profile. Position 2, the second visitor, starts
        // nothing and shows a dialog instead.
        rows.performItemClick(null, 1, 0);
        assertEquals(LookUserDetailActivity.class.getName(), started(visits));
        rows.performItemClick(null, 2, 0);
        assertEquals(null, started(visits));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void creditVipSwitchesAndInviteOpenTheirScreens() throws Exception {
        Session me = newUser(1, "看信用");
        Activity main = startApp(me);
        View page = account(main);
        page.findViewById(R.id.rl_credit_level).performClick();
        CreditLevelActivity credit = follow(main);
        click(credit, R.id.rl_credit_note);
        Intent web = shadowOf(credit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The credit note opens a web page whose url extra ends with the user's id as the uid
        // parameter.
        assertTrue(web.getExtras().getString("url").endsWith("uid=" + me.id));
        click(credit, R.id.rl_IDCard);
        assertEquals(IdentityAuthActivity.class.getName(), started(credit));
        click(credit, R.id.rl_ME_CLUB);
        assertEquals(MECLUBActivity.class.getName(), started(credit));

        page.findViewById(R.id.rl_vip).performClick();
        VIPFunctionActivity vip = follow(main);
        CheckBox stealth = (CheckBox) vip.findViewById(R.id.cb_hide);
        // For this new user, ticking the hide option is undone, and the dialog that appears offers
        // the club screen through its textview2.
        stealth.performClick();
        assertFalse(stealth.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.textview2).performClick();
        assertEquals(MECLUBActivity.class.getName(), started(vip));

        page.findViewById(R.id.rl_invite_friend).performClick();
        String invite = shadowOf(main).getNextStartedActivity().getExtras().getString("url");
        // The invite page's url must contain the user's id and end with the system parameter.
        assertTrue(invite.contains("uid=" + me.id) && invite.endsWith("&system=android"));
    }
}
