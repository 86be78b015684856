/*
 * Robolectric tests of another user's profile as a logged-in viewer sees it: following,
 * blacklisting, chatting, reporting, and opening photos, moments, personal info and mate criteria.
 * profile starts the app as the viewer and builds LookUserDetailActivity for the target's uid. It
 * returns once the name is shown. Each action is then checked either by the class of the next
 * activity the page started or by list sizes read from the backend through listSize.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.LookAllPhotoActivity;
import com.android.marrym.activity.LookMateSelectionActivity;
import com.android.marrym.activity.LookPersonalInfoActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.ReportUserActivity;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.view.SomeOneNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private LookUserDetailActivity profile(Session me, Session of) throws Exception {
        startApp(me);
        // The page is told whose profile to show through the uid extra, and the intent names the
        // component explicitly so Robolectric can build the activity from it.
        Intent open = new Intent().putExtra("uid", of.id);
        LookUserDetailActivity a = Robolectric.buildActivity(LookUserDetailActivity.class,
                open.setClassName("com.android.marrym", LookUserDetailActivity.class.getName())).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_name)).getText().length() > 0);
        return a;
    }

    @Test
    public void followBlacklistAndChatFromAProfile() throws Exception {
        String wide = new String(new char[400]).replace('\0', '长'); // a tag wider than the row
        Session him = newUser(1, "志强", "height", "180", "workingcity", "北京-北京", "hobbylabels", wide);
        Session me = newUser(2, "晓晓");
        LookUserDetailActivity a = profile(me, him);
        assertEquals("志强", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // The hobby tag seeded at 400 characters must still take exactly one child of
        // interest_tag_layout.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.interest_tag_layout)).getChildCount() == 1);
        // cb_xd toggles. The first click puts the target into the viewer's myheart list, and the
        // second click takes it out again.
        a.findViewById(R.id.cb_xd).performClick();
        waitFor(() -> listSize(me, "heart/info", "type", "myheart") == 1);
        a.findViewById(R.id.cb_xd).performClick();
        waitFor(() -> listSize(me, "heart/info", "type", "myheart") == 0);

        a.findViewById(R.id.iv_more).performClick();
        // The blacklist entry in the more dialog also toggles, taking user/blacklist from 1 back
        // to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist).performClick();
        waitFor(() -> listSize(me, "user/blacklist") == 1);
        a.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist).performClick();
        waitFor(() -> listSize(me, "user/blacklist") == 0);

        a.findViewById(R.id.ll_message).performClick();
        // The wait is for any pending started activity. started then has to name ChatActivity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), started(a));
    }

    @Test
    public void reportAUserWithTypeTextAndPicture() throws Exception {
        Session him = newUser(1, "被举报");
        LookUserDetailActivity profile = profile(newUser(2, "举报人"), him);
        profile.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        ReportUserActivity a = follow(profile);
        a.findViewById(R.id.tv_right).performClick();
        // Submitting before a report type is picked shows select_report_type_tip.
        assertEquals(a.getString(R.string.select_report_type_tip), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_type).performClick();
        pickInDialog();
        type(a, R.id.et_content, "资料虚假");
        a.findViewById(R.id.iv_upload).performClick();
        // pickImage answers the picture chooser that iv_upload opened.
        pickImage(a);
        a.findViewById(R.id.tv_right).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());

        post("user/cancel", "token", him.token); // a profile that no longer loads can still be reported
        LookUserDetailActivity gone = Robolectric.buildActivity(LookUserDetailActivity.class, new Intent()
                .setClassName("com.android.marrym", LookUserDetailActivity.class.getName()).putExtra("uid", him.id)).setup().get();
        TextView loading = (TextView) gone.findViewById(R.id.loading_textview);
        // With the account cancelled, the page shows data_request_fail_on_screen in
        // loading_textview, yet the more menu must still open.
        waitFor(() -> gone.getString(R.string.data_request_fail_on_screen).equals(loading.getText().toString()));
        gone.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        // Even without loaded profile data, the report screen gets the target's id as the long
        // extra id.
        assertEquals(him.id, shadowOf(gone).getNextStartedActivity().getExtras().getLong("id"));
    }

    @Test
    public void theirMomentsPhotosInfoAndCriteriaOpen() throws Exception {
        Session him = newUser(1, "有照片", "nation", "汉族");
        // Mate criteria are sent as a JSON string in val. Its education_degree value is what
        // LookMateSelectionActivity must show below.
        post("modify/info", "token", him.token, "type", "mate_standard", "val", "{\"age\":\"25-30\",\"education_degree\":\"本科\"}");
        upload("picture/upload", him.token, "file0");
        upload("picture/upload", him.token, "file0");
        LookUserDetailActivity a = profile(newUser(2, "看照片"), him);
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.photo_layout);
        waitFor(() -> strip.getChildCount() == 2);
        // With two photos, the first thumbnail hides tv_look_all and the second one carries it,
        // opening LookAllPhotoActivity.
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.tv_look_all).getVisibility());
        strip.getChildAt(0).findViewById(R.id.imageview).performClick();
        assertEquals(PhotoViewByViewPagerActivity.class.getName(), started(a));
        strip.getChildAt(1).findViewById(R.id.tv_look_all).performClick();
        assertEquals(LookAllPhotoActivity.class.getName(), started(a));
        a.findViewById(R.id.rl_dynaimc).performClick();
        assertEquals(SomeOneNewsActivity.class.getName(), started(a));
        a.findViewById(R.id.user_info_layout).performClick();
        Activity info = follow(a);
        assertEquals(LookPersonalInfoActivity.class, info.getClass());
        assertEquals("汉族", ((TextView) info.findViewById(R.id.tv_nation)).getText().toString());
        assertEquals("个人资料", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        a.findViewById(R.id.mate_layout).performClick();
        Activity mate = follow(a);
        assertEquals(LookMateSelectionActivity.class, mate.getClass());
        assertEquals("本科", ((TextView) mate.findViewById(R.id.tv_education)).getText().toString());
    }

    @Test
    public void aLongPhotoStripEndsInLookAllAndEachThumbnailOpensItsPhoto() throws Exception {
        Session him = newUser(1, "照片多");
        // Eleven photos are uploaded, but the strip holds ten, so index 9 is both a thumbnail and
        // the look-all entry.
        for (int i = 0; i < 11; i++) {
            upload("picture/upload", him.token, "file0");
        }
        LookUserDetailActivity a = profile(newUser(2, "看很多"), him);
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.photo_layout);
        waitFor(() -> strip.getChildCount() == 10);
        strip.getChildAt(9).findViewById(R.id.imageview).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        // The viewer gets index 9 and an imgs list of 10, the photos in the strip rather than all
        // eleven.
        assertEquals(9, viewer.getIntExtra("index", -1));
        assertEquals(10, ((java.util.List<?>) viewer.getSerializableExtra("imgs")).size());
        strip.getChildAt(9).findViewById(R.id.tv_look_all).performClick();
        assertEquals(LookAllPhotoActivity.class.getName(), started(a));
    }
}
