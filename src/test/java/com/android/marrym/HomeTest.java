/*
 * Exercises the home card list, its filter, the heartbeat and shield actions, the featured page
 * and the VIP row, all against live Backend data. home() starts the app as a given user, switches
 * to the home tab and waits for more than one row, then pauses so that the loading request has
 * finished before the test acts. card() reads the HomeInfo behind a row straight from the adapter.
 * Each test seeds its candidates before calling home(), since the list is fetched when the tab
 * opens. Server-side effects of clicks are checked by calling post() again as the other user.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.ChoicenessActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.MECLUBActivity;
import com.android.marrym.activity.WebActivity;
import com.android.marrym.entity.HomeInfo;
import com.android.marrym.fragment.ChoicenessFragment;
import com.android.marrym.fragment.HomeFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private View home(Session me) throws Exception {
        Activity main = startApp(me);
        View list = tab(main, R.id.rb_home, HomeFragment.class).getView().findViewById(R.id.listview);
        // More than one row means at least one card besides the trailing VIP row, so the tests
        // never act on an empty list.
        waitFor(() -> rows(list) > 1);
        Thread.sleep(200); // the worker ends its request after the rows show
        return list;
    }

    private static HomeInfo card(View list, int position) {
        // Only card positions hold a HomeInfo, so the trailing VIP row's position must not be
        // passed here.
        return (HomeInfo) adapter(list).getItem(position);
    }

    @Test
    public void cardsShowTheCandidatesPageByPage() throws Exception {
        // Eleven candidates in one city, with heights from i % 10: i = 0..9 gives 160..169, and i
        // = 10 gives 160 again.
        for (int i = 0; i < 11; i++) {
            newUser(2, "候选" + i, "workingcity", "江苏-南京", "height", "16" + (i % 10));
        }
        Session her = newUser(2, "小雨", "workingcity", "浙江-杭州", "height", "168");
        View list = home(newUser(1, "小明"));
        // Twelve candidates exist but eleven rows show, which with the trailing VIP row means a
        // first page of ten cards.
        assertEquals(11, rows(list));
        assertFalse(((View) list.getParent()).findViewById(R.id.loading_progressbar).isShown());
        View first = row(list, 0);
        // The candidate created last is at position 0, and the name on the row and the uid in the
        // adapter agree.
        assertEquals("小雨", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(her.id, card(list, 0).uid);
        // pull with true grows the list past one page; pull with false then brings it back to
        // exactly eleven rows.
        pull(list, true);
        waitFor(() -> rows(list) > 11);
        pull(list, false);
        waitFor(() -> rows(list) == 11);
    }

    @Test
    public void theFreeFilterNarrowsTheListAndTheGateStopsOthers() throws Exception {
        // Same city, heights 175 and 185, so the 180-190 range set below keeps only the second.
        newUser(1, "拉萨甲", "workingcity", "西藏-拉萨", "height", "175");
        newUser(1, "拉萨乙", "workingcity", "西藏-拉萨", "height", "185");
        View list = home(newUser(2, "小芳"));
        list.getRootView().findViewById(R.id.layout_filter).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filter = pop.getContentView();
        ((TextView) filter.findViewById(R.id.tv_location_filter)).setText("西藏-拉萨");
        ((TextView) filter.findViewById(R.id.tv_height_filter)).setText("180-190");
        // Confirming the popup reloads the list with the city and height range set on its text
        // views.
        filter.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rows(list) == 2); // the one card that fits, and the VIP row
        assertEquals("拉萨乙", card(list, 0).nickname);

        // A user created with 1 as the first newUser argument gets a gate dialog instead of the
        // filter popup.
        View male = home(newUser(1, "小刚"));
        male.getRootView().findViewById(R.id.layout_filter).performClick();
        // The latest dialog must also contain tv_message, so the assertion never reads some other
        // dialog that lacks it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        assertEquals("完成实名认证后才能使用筛选",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aHeartbeatReachesTheOtherUserAndAShieldedCardLeaves() throws Exception {
        Session her = newUser(2, "心动对象");
        // She is created first and he second, so she is his first card, as asserted next.
        Session me = newUser(1, "阿杰");
        View list = home(me);
        assertEquals(her.id, card(list, 0).uid);
        row(list, 0).findViewById(R.id.cb_xd).performClick();
        // heartMe asks the server as her, so this confirms that the click reached the server, not
        // just the checkbox state.
        waitFor(() -> heartMe(her).size() == 1);
        assertEquals(me.id, heartMe(her).get(0).getAsJsonObject().get("uid").getAsInt());
        // A second click on the same checkbox withdraws the heartbeat, and her list drops back to
        // empty.
        row(list, 0).findViewById(R.id.cb_xd).performClick();
        waitFor(() -> heartMe(her).size() == 0);

        // iv_close opens the shield dialog; checkbox1 picks a choice, and btn_ok confirms it.
        row(list, 0).findViewById(R.id.iv_close).performClick();
        Dialog shield = ShadowDialog.getLatestDialog();
        shield.findViewById(R.id.checkbox1).performClick();
        shield.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> card(list, 0).uid != her.id);
        // A fresh home() reloads from the server; the expression yields her.id only when the first
        // card is no longer her, so the shield must hold after reload.
        assertEquals(her.id, card(home(me), 0).uid == her.id ? -1 : her.id);
    }

    private static JsonArray heartMe(Session s) {
        try {
            // Reads her first page of up to ten heartme entries and returns data.info from the
            // reply.
            return post("heart/info", "token", s.token, "type", "heartme", "page", "1", "num", "10")
                    .getAsJsonObject("data").getAsJsonArray("info");
        } catch (Exception e) {
            // Any failure in the request or in the JSON path becomes an AssertionError with the
            // cause attached, so the method needs no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void chatFromACardIsGatedAndTheProfileRecordsTheVisit() throws Exception {
        // This candidate fills every optional profile field; 大卫, created next, leaves them unset
        // and so becomes card 0.
        newUser(1, "资料全", "workingcity", "北京-北京", "height", "180", "constellation", "白羊座", "expect_time", "一年内");
        Session him = newUser(1, "大卫");
        View list = home(newUser(2, "丽丽"));
        // Passing row 1's view as convertView makes the adapter bind 大卫 into a view that already
        // shows 资料全's fields.
        View reused = adapter(list).getView(0, row(list, 1), (android.view.ViewGroup) list);
        for (int id : new int[]{R.id.tv_age, R.id.tv_location, R.id.tv_height, R.id.tv_constellation, R.id.tv_short_desc}) {
            assertEquals(View.GONE, reused.findViewById(id).getVisibility()); // none of 资料全's values on 大卫's card
        }
        Activity main = (Activity) list.getContext();
        row(list, 0).findViewById(R.id.iv_message).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // For this user, the message icon starts ChatActivity directly, with a Contact in the
        // extras.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertNotNull(chat.getExtras().getSerializable("contact"));

        row(list, 0).findViewById(R.id.iv_photo).performClick();
        // The photo opens LookUserDetailActivity with his uid, and opening it records a visit on
        // the server, counted through visit/info.
        LookUserDetailActivity profile = follow(main);
        assertEquals(him.id, profile.getIntent().getExtras().getInt("uid"));
        waitFor(() -> listSize(him, "visit/info", "time", "0") == 1);

        View maleList = home(newUser(1, "阿亮"));
        row(maleList, 0).findViewById(R.id.iv_message).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only peek is used here, so the check consumes nothing; the dialog showing with no
        // started activity means the chat was gated.
        assertFalse(shadowOf((Activity) maleList.getContext()).peekNextStartedActivity() != null);
    }

    @Test
    public void featuredActivitiesAndAreasOpenTheirPages() throws Exception {
        newUser(2, "精选候选");
        View list = home(newUser(1, "看精选"));
        Activity main = (Activity) list.getContext();
        main.findViewById(R.id.tv_choiceness).performClick();
        // The featured page is built from the very intent the tab's link started, so it receives
        // the same extras.
        ActivityController<ChoicenessActivity> page = Robolectric.buildActivity(ChoicenessActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChoicenessActivity featured = page.get();
        View areas = featured.findViewById(R.id.listview);
        waitFor(() -> rows(areas) == 2);
        ((android.widget.ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) areas).getRefreshableView())
                .performItemClick(null, 2, 0);
        Intent web = shadowOf(featured).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().getString("url").contains("area.html?id=1&uid="));

        pull(areas, false);
        Thread.sleep(500);
        waitFor(() -> rows(areas) == 2);
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) featured.findViewById(R.id.viewpager);
        // The banner index is read after the reload, so the next check measures the auto-scroll
        // that is running after it.
        int shown = banners.getCurrentItem();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals((shown + 1) % 2, banners.getCurrentItem()); // one banner step each 3 s, after a reload too
        page.pause().stop().destroy();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals((shown + 1) % 2, banners.getCurrentItem()); // a closed page's banner stays

        // The featured tab inside MainActivity loads the same two area rows as the standalone
        // page.
        ChoicenessFragment tab = tab(main, R.id.rb_choiceness, ChoicenessFragment.class);
        View tabList = tab.getView().findViewById(R.id.listview);
        waitFor(() -> rows(tabList) == 2);
    }

    @Test
    public void theVipGateLeadsToTheClub() throws Exception {
        newUser(2, "会员候选");
        View list = home(newUser(1, "想开会员"));
        Activity main = (Activity) list.getContext();
        // The last row is the VIP row, whose button opens the club screen.
        row(list, rows(list) - 1).findViewById(R.id.btn_open_vip).performClick();
        assertEquals(MECLUBActivity.class.getName(), started(main));
    }
}
