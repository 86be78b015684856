/*
 * Exercises topic screens: opening today's topic from the meet tab, liking and joining with a
 * post, deleting one's own post, paging past topics, and paging a topic's posts. Posts are seeded
 * through the publish endpoint, and listSize reads counts from the same topic endpoint, so UI rows
 * can be compared with what the server returns. Each test starts the app for its user and follows
 * started intents into the detail screens.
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

import com.android.marrym.activity.UserTopicActivity;
import com.android.marrym.activity.UserTopicDetailActivity;
import com.android.marrym.meet.commen.PopupWindowTitle;
import com.android.marrym.meet.view.EditMomentActivity;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.meet.view.RecommendFragment;
import com.android.marrym.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Test
    public void todaysTopicOpensWithItsPostsToLikeAndJoin() throws Exception {
        Session poster = newUser(1, "话题达人");
        post("moments/publish_moments", "token", poster.token, "content", "我的理想型", "type", "open", "pics", "",
                "thumb_pics", "", "tid", "1");
        Session me = newUser(2, "参与者");
        // The baseline is read from the server after the seed post, so the row count can be
        // matched whatever earlier posts topic 1 already holds.
        int before = listSize(me, "moments/getTopicInfo", "tid", "1", "time", "0");
        Activity main = startApp(me);
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        // The child fragment list can be null or short at first; the header used is the second
        // child fragment.
        waitFor(() -> meet.getChildFragmentManager().getFragments() != null && meet.getChildFragmentManager().getFragments().size() > 1);
        View head = ((RecommendFragment) meet.getChildFragmentManager().getFragments().get(1)).getView();
        Thread.sleep(300);
        waitFor(() -> true);
        // Clicking the header image starts the topic screen, passing the topic id as t_id.
        head.findViewById(R.id.iv_bg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("t_id"));
        // The intent just consumed is handed to follow, which builds the detail activity from it.
        UserTopicDetailActivity topic = follow(main, open);
        ListView list = (ListView) topic.findViewById(R.id.comments_layout);
        waitFor(() -> rows(list) == before);
        assertEquals("#说说你的理想型#", ((TextView) topic.findViewById(R.id.topic_name)).getText().toString());

        // Rules where liking is open and commenting is not.
        AccountUtils.setPermissionMap(java.util.Collections.singletonMap("F00016", "完成实名认证后才能评论"));
        // The row's popu button opens a popup; the latest popup window is cast to PopupWindowTitle
        // to reach its like control.
        row(list, 0).findViewById(R.id.popu).performClick();
        ((PopupWindowTitle) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getPriase().performClick();
        // The like is confirmed on the adapter's first item, whose is_thumbs_up becomes "1".
        waitFor(() -> "1".equals(adapterInfo(list).is_thumbs_up));

        click(topic, R.id.canyu_topic);
        EditMomentActivity edit = follow(topic);
        type(edit, R.id.shuoshuo_edit, "我也来说说");
        click(edit, R.id.tv_send);
        waitFor(edit::isFinishing);
        // Joining adds exactly one post to the server count; for example, a baseline of 3 gives 4.
        assertEquals(before + 1, listSize(me, "moments/getTopicInfo", "tid", "1", "time", "0"));
    }

    @Test
    public void deletingOnesOwnPostTakesItsRowOut() throws Exception {
        Session me = newUser(2, "删帖人");
        post("moments/publish_moments", "token", me.token, "content", "要删的", "type", "open", "pics", "",
                "thumb_pics", "", "tid", "3");
        Activity main = startApp(me);
        // Topic 3 gets posts only in this test, so its list should hold exactly the one row just
        // seeded.
        UserTopicDetailActivity topic = follow(main, new Intent(main, UserTopicDetailActivity.class).putExtra("t_id", "3"));
        ListView list = (ListView) topic.findViewById(R.id.comments_layout);
        waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.tv_del).performClick();
        waitFor(() -> rows(list) == 0);
        assertEquals(0, listSize(me, "moments/getTopicInfo", "tid", "3", "time", "0"));
    }

    /**
     * The first adapter item, which is the row liked above.
     */
    private static com.android.marrym.entity.Info adapterInfo(ListView list) {
        return (com.android.marrym.entity.Info) adapter(list).getItem(0);
    }

    @Test
    public void pastTopicsPageByPageOpenTheirDetail() throws Exception {
        Activity main = startApp(newUser(1, "看往期"));
        UserTopicActivity past = follow(main, new Intent(main, UserTopicActivity.class));
        View list = past.findViewById(R.id.listview);
        // The first page shows four past topics; pull(list, true) loads the next page, bringing a
        // fifth row.
        waitFor(() -> rows(list) == 4);
        pull(list, true);
        waitFor(() -> rows(list) == 5);
        row(list, 4).findViewById(R.id.topic_image).performClick();
        // The fifth row's image opens its own topic, with t_id 5.
        assertEquals("5", shadowOf(past).getNextStartedActivity().getStringExtra("t_id"));
    }

    @Test
    public void aTopicsPostsLoadPageByPageAtTheBottom() throws Exception {
        Session poster = newUser(2, "刷话题");
        // Twelve posts make one page of ten plus a second page of two.
        for (int i = 0; i < 12; i++) {
            post("moments/publish_moments", "token", poster.token, "content", "美食" + i, "type", "open", "pics", "",
                    "thumb_pics", "", "tid", "4");
        }
        Activity main = startApp(poster);
        UserTopicDetailActivity topic = follow(main, new Intent(main, UserTopicDetailActivity.class).putExtra("t_id", "4"));
        ListView list = (ListView) topic.findViewById(R.id.comments_layout);
        waitFor(() -> rows(list) == 10);
        // Selecting the last row scrolls to the bottom, which loads the remaining two.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list) == 12);
    }
}
