/*
 * Covers the moments pages: one user's timeline, a moment's detail with photos and comment
 * replies, the recommend feed's avatar links, stored notices and the photo viewer. photoMoment
 * seeds a moment through the same two server calls, upload and then publish. page() opens
 * SomeOneNewsActivity for a given user, with id, name and sex extras. Tests start the app as a
 * second user before opening pages. They wait on rows or drawables because content arrives
 * asynchronously, and follow() turns each started intent into a built activity so a chain of
 * screens can be walked.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.view.EditMomentActivity;
import com.android.marrym.meet.view.FreshNewDetailActivity;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.meet.view.RecommendFragment;
import com.android.marrym.meet.view.SomeOneNewsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MomentPagesTest {

    /** A moment with one photo, made through the app's two calls. */
    static void photoMoment(Session s, String words) throws Exception {
        // The upload reply's data carries the pics and thumb_pics strings, which are passed
        // unchanged to publish_moments with type open and an empty tid.
        JsonObject pics = upload("moments/upload", s.token, "file1").getAsJsonObject("data");
        post("moments/publish_moments", "token", s.token, "content", words, "type", "open",
                "pics", pics.get("pics").getAsString(), "thumb_pics", pics.get("thumb_pics").getAsString(), "tid", "");
    }

    private static SomeOneNewsActivity page(Session of) {
        // The class is named by package and class name, so no Context is needed to build the
        // intent.
        Intent open = new Intent().setClassName("com.android.marrym", SomeOneNewsActivity.class.getName())
                .putExtra("id", String.valueOf(of.id)).putExtra("name", "").putExtra("sex", "1");
        return Robolectric.buildActivity(SomeOneNewsActivity.class, open).setup().get();
    }

    @Test
    public void oneUsersMomentsByDateOpenTheirDetailAndPhotos() throws Exception {
        Session author = newUser(1, "写日记");
        photoMoment(author, "第一天");
        // A wallpaper is uploaded as well, so the page's iv_bg gets an image loaded through
        // Picasso, checked by its drawable's class name.
        upload("file/wallpaper", author.token, "uploadedfile");
        startApp(newUser(2, "读日记"));
        SomeOneNewsActivity news = page(author);
        View list = news.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        android.widget.ImageView wallpaper = (android.widget.ImageView) news.findViewById(R.id.iv_bg);
        waitFor(() -> wallpaper.getDrawable() != null && wallpaper.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        View day = row(list, 0);
        // The moment was posted just now, so its row's date reads as today in dd/MM.
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date()), ((TextView) day.findViewById(R.id.tv_time)).getText().toString());
        ((ListView) day.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        FreshNewDetailActivity detail = follow(news);
        assertEquals("第一天", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        // tv_only_three on the detail opens the photo viewer for the moment's pictures.
        click(detail, R.id.tv_only_three);
        Activity viewer = follow(detail);
        assertEquals(PhotoViewByViewPagerActivity.class, viewer.getClass());
    }

    @Test
    public void aPosterOpensTheirProfileAndOnesOwnPageStartsANewMoment() throws Exception {
        Session other = newUser(1, "别人");
        photoMoment(other, "别人的动态");
        Session me = newUser(2, "自己");
        Activity main = startApp(me);
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        waitFor(() -> meet.getChildFragmentManager().getFragments() != null && meet.getChildFragmentManager().getFragments().size() > 1);
        // Index 1 of the meet tab's child fragments is the RecommendFragment whose feed is read
        // here.
        View feed = ((RecommendFragment) meet.getChildFragmentManager().getFragments().get(1)).getView().findViewById(R.id.listview);
        waitFor(() -> rows(feed) > 0);
        row(feed, 0).findViewById(R.id.headImage).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(LookUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        // Someone else's avatar opens LookUserDetailActivity, with that poster's id as uid.
        assertEquals(other.id, profile.getExtras().get("uid"));

        post("moments/publish_moments", "token", me.token, "content", "我的", "type", "open", "pics", "", "thumb_pics", "", "tid", "");
        com.android.marrym.Backend.pull(feed, false);
        // After the refresh, item 0 holds the moment just posted, so the avatar clicked next is
        // one's own.
        waitFor(() -> "我的".equals(((com.android.marrym.meet.bean.RecommendBean) adapter(feed).getItem(0)).getWords()));
        row(feed, 0).findViewById(R.id.headImage).performClick();
        // One's own avatar opens UserDetailActivity instead of the profile viewer.
        assertEquals(UserDetailActivity.class.getName(), started(main));

        SomeOneNewsActivity mine = page(me);
        View list = mine.findViewById(R.id.listview);
        // One's own page with one moment shows two rows, while the other user's page with one
        // moment showed one.
        waitFor(() -> rows(list) == 2);
        row(list, 0).findViewById(R.id.iv_edit).performClick();
        // In the popup opened by iv_edit, the words entry starts EditMomentActivity.
        popup().findViewById(R.id.words).performClick();
        assertEquals(EditMomentActivity.class.getName(), started(mine));
    }

    @Test
    public void noticesAreKeptOnTheDeviceAndReadBack() throws Exception {
        Activity main = startApp(newUser(2, "看通知"));
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        meet.getView().findViewById(R.id.iv_notice).performClick();
        Activity first = follow(main);
        assertEquals(0, ((ListView) first.findViewById(R.id.lv_message)).getCount());
        meet.getView().findViewById(R.id.iv_notice).performClick();
        Activity again = follow(main);
        // The first visit lists no notices and the second lists two, with no server call made by
        // the test in between.
        assertEquals(2, ((ListView) again.findViewById(R.id.lv_message)).getCount());
    }

    @Test
    public void aReplyInTheDetailShowsUnderTheCommentItAnswers() throws Exception {
        Session author = newUser(1, "细节作者");
        photoMoment(author, "长文");
        // The moment's mid is read back through moments/someone_info, since publish is not used
        // for its reply here.
        String mid = post("moments/someone_info", "token", author.token, "id", String.valueOf(author.id), "page", "1",
                "num", "10").getAsJsonObject("data").getAsJsonArray("moments_info").get(0).getAsJsonObject().get("mid").getAsString();
        post("moments/publish_comments", "token", author.token, "mid", mid, "content", "第一条", "cid", "");
        // An empty cid makes both top-level comments, so they sit at adapter positions 0 and 1.
        post("moments/publish_comments", "token", author.token, "mid", mid, "content", "第二条", "cid", "");
        startApp(newUser(2, "回复者"));
        SomeOneNewsActivity news = page(author);
        View list = news.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        ((ListView) row(list, 0).findViewById(R.id.listview)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        FreshNewDetailActivity detail = follow(news);
        ListView comments = (ListView) detail.findViewById(R.id.xyq_comments_listView);
        // The view for position 1 is built directly from the adapter, and a long click on its
        // content opens the comment popup.
        comments.getAdapter().getView(1, null, comments).findViewById(R.id.content).performLongClick();
        popup().findViewById(R.id.rl_comment_or_del).performClick();
        View input = detail.findViewById(R.id.inputContentView);
        ((android.widget.EditText) input.findViewById(R.id.inputContent)).setText("回复第二条");
        input.findViewById(R.id.sendContent).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 3);
        // The reply lands at position 2, right after 第二条, the comment it answers.
        assertEquals("回复第二条", ((com.android.marrym.meet.bean.Comment) comments.getAdapter().getItem(2)).getC_content());
    }

    @Test
    public void eachPageOfThePhotoViewerShowsItsPhoto() throws Exception {
        Session s = newUser(1, "两张图");
        java.util.ArrayList<String> urls = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two uploads give two file URLs, one per viewer page.
            urls.add(upload("file/upload", s.token, "uploadedfile").getAsJsonObject("data").get("file_url").getAsString());
        }
        startApp(s);
        PhotoViewByViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewByViewPagerActivity.class, new Intent()
                .setClassName("com.android.marrym", PhotoViewByViewPagerActivity.class.getName())
                .putExtra("index", 0).putExtra("imgs", urls)).setup().get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager);
        // Both pages must exist as children and each must already hold a drawable, so the page not
        // selected is loaded too.
        waitFor(() -> pages.getChildCount() == 2 && loaded(pages, 0) && loaded(pages, 1));
    }

    private static boolean loaded(android.view.ViewGroup pages, int i) {
        // A page counts as loaded once its iv_photo has any drawable.
        return ((android.widget.ImageView) pages.getChildAt(i).findViewById(R.id.iv_photo)).getDrawable() != null;
    }
}
