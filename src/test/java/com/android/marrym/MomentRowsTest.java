/*
 * Robolectric tests that drive the moments feed as a second user, then check each action by
 * reading the moment back from the backend through post. The helpers build on each other. feed
 * opens the moments tab and returns the recommended list. actions and comment reach into row 0 of
 * that list. input climbs the view tree to the comment box, and send fills and submits it. count
 * and post0 turn a failed backend read into a fixed value, so they can be used inside waitFor
 * conditions.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.PopupWindowTitle;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.meet.view.RecommendFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MomentRowsTest {

    /**
     * Publishes an open text moment with empty pics, thumb_pics and tid as the given user, and
     * returns the mid from the response's data object.
     */
    private static String publish(Session s, String words) throws Exception {
        return post("moments/publish_moments", "token", s.token, "content", words, "type", "open", "pics", "",
                "thumb_pics", "", "tid", "").getAsJsonObject("data").get("mid").getAsString();
    }

    private static JsonObject moment(Session s, String mid) throws Exception {
        return post("moments/moments_detail", "token", s.token, "mid", mid).getAsJsonObject("data");
    }

    /** The recommended feed of the moments tab, with the newest moment on row 0. */
    private static View feed(Activity main) throws Exception {
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        // The child fragment at index 1 is read next, so the condition requires at least two child
        // fragments and also guards against a null list.
        waitFor(() -> meet.getChildFragmentManager().getFragments() != null && meet.getChildFragmentManager().getFragments().size() > 1);
        // Index 1 is the recommend page, the same page MomentsTest reaches through the recommend
        // title.
        View list = ((RecommendFragment) meet.getChildFragmentManager().getFragments().get(1)).getView().findViewById(R.id.listview);
        waitFor(() -> rows(list) > 0);
        return list;
    }

    private static PopupWindowTitle actions(View list) {
        row(list, 0).findViewById(R.id.popu).performClick();
        // This relies on the popup opened from row 0 being the most recent popup window
        // Robolectric recorded.
        return (PopupWindowTitle) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View comment(View list, int index) {
        ListView comments = (ListView) row(list, 0).findViewById(R.id.xyq_comments_listView);
        // The row view comes straight from the nested comments adapter, so index is an adapter
        // position: 0 is the oldest comment, the one added before the app started.
        return comments.getAdapter().getView(index, null, comments).findViewById(R.id.content);
    }

    /** The comment box of the feed that holds this list. */
    private static View input(View list) {
        View v = list;
        // The comment box is outside the list, so the search climbs one parent at a time until an
        // ancestor's subtree contains it.
        while (v.findViewById(R.id.inputContentView) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.inputContentView);
    }

    private static void send(View list, String text) {
        View input = input(list);
        ((EditText) input.findViewById(R.id.inputContent)).setText(text);
        input.findViewById(R.id.sendContent).performClick();
    }

    @Test
    public void likeCommentReplyCopyAndDeleteOnesOwnComment() throws Exception {
        Session author = newUser(1, "发帖人");
        String mid = publish(author, "有人点赞吗");
        // Adding this comment before the viewer starts gives row 0 one existing comment, which is
        // comment 0 in the copy and reply steps below.
        post("moments/publish_comments", "token", author.token, "mid", mid, "content", "沙发", "cid", "");
        Session me = newUser(2, "路人");
        View list = feed(startApp(me));
        assertEquals(mid, ((RecommendBean) adapter(list).getItem(0)).getMid());

        actions(list).getPriase().performClick();
        waitFor(() -> count(me, mid, "count_thumbs_up") == 1 && ShadowToast.getLatestToast() != null);
        // The toast is cleared so the unlike wait needs a new toast rather than the one left by
        // the like.
        ShadowToast.reset();
        actions(list).getPriase().performClick();
        waitFor(() -> count(me, mid, "count_thumbs_up") == 0 && ShadowToast.getLatestToast() != null);

        actions(list).getComment().performClick();
        waitFor(() -> input(list).getVisibility() == View.VISIBLE);
        send(list, "写得好");
        // The comment count goes from 1, the author's comment, to 2.
        waitFor(() -> count(me, mid, "count_comment") == 2);

        comment(list, 0).performLongClick();
        popup().findViewById(R.id.rl_copy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying comment 0 must put the author's first comment on the clipboard.
        assertEquals("沙发", clip.getPrimaryClip().getItemAt(0).getText().toString());
        comment(list, 0).performLongClick();
        // On another user's comment this entry starts a reply, so the text sent next becomes
        // comment 2 and its c_name must be the author's name.
        popup().findViewById(R.id.rl_comment_or_del).performClick();
        send(list, "同意");
        waitFor(() -> count(me, mid, "count_comment") == 3);
        JsonObject reply = moment(me, mid).getAsJsonArray("comments").get(2).getAsJsonObject();
        assertEquals("发帖人", reply.get("c_name").getAsString());

        // Comment 1 is the viewer's own. For it the same entry leads to a delete option, and
        // deleting takes the count from 3 back to 2.
        comment(list, 1).performLongClick();
        popup().findViewById(R.id.rl_comment_or_del).performClick();
        popup().findViewById(R.id.del).performClick();
        waitFor(() -> count(me, mid, "count_comment") == 2);
    }

    /**
     * Returns -1 when the request or the field lookup throws. No expected count is -1, so a failed
     * read just leaves the condition false.
     */
    private static int count(Session s, String mid, String key) {
        try {
            return moment(s, mid).get(key).getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void deleteOnesOwnMoment() throws Exception {
        Session me = newUser(1, "删动态");
        String mid = publish(me, "马上删掉");
        View list = feed(startApp(me));
        assertEquals(mid, ((RecommendBean) adapter(list).getItem(0)).getMid());
        // Row 0 is the user's own moment, which is why a tv_del control is present on it.
        row(list, 0).findViewById(R.id.tv_del).performClick();
        waitFor(() -> !post0(me, mid));
    }

    /**
     * Returns the success flag of a detail request and true on any exception, so the deletion wait
     * ends only on a response that reports success as false.
     */
    private static boolean post0(Session s, String mid) {
        try {
            return post("moments/moments_detail", "token", s.token, "mid", mid).get("success").getAsBoolean();
        } catch (Exception e) {
            return true;
        }
    }
}
