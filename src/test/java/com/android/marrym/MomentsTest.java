/*
 * Robolectric tests for writing moments: switching the pages of the moments tab, publishing a text
 * moment, and attaching camera and album photos. Each result is checked in the UI and through
 * feed, which reads page 1 of up to 10 moments of one feed type from the backend. Each test
 * creates its own user and starts the app as that user, then works from the MeetFragment's edit
 * button.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.PhotoSelectPreviewActivity;
import com.android.marrym.meet.commen.PhotoWallActivity;
import com.android.marrym.meet.view.EditMomentActivity;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.meet.view.RecommendFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    /**
     * The tests read feed type "1" after a text moment and type "2" after a photo moment, and look
     * only at the entry at index 0.
     */
    static JsonArray feed(Session s, String type) throws Exception {
        return post("moments/info", "token", s.token, "type", type, "page", "1", "num", "10")
                .getAsJsonObject("data").getAsJsonArray("info");
    }

    @Test
    public void theFeedsSwitchAndATextMomentIsPublishedIntoThem() throws Exception {
        Session me = newUser(2, "发动态", "workingcity", "广东-深圳");
        Activity main = startApp(me);
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        ViewPager pages = (ViewPager) meet.getView().findViewById(R.id.vp_content);
        meet.getView().findViewById(R.id.tv_local_tile).performClick();
        // Page order differs from the title order: local is page 0, recommend is page 1 and follow
        // is page 2.
        assertEquals(0, pages.getCurrentItem());
        meet.getView().findViewById(R.id.tv_follow_title).performClick();
        assertEquals(2, pages.getCurrentItem());
        meet.getView().findViewById(R.id.tv_recommend_title).performClick();
        assertEquals(1, pages.getCurrentItem());

        meet.getView().findViewById(R.id.iv_edit).performClick();
        popup().findViewById(R.id.words).performClick();
        EditMomentActivity edit = follow(main);
        click(edit, R.id.tv_send);
        // Sending with no text must be refused. The sleep and the always-true waitFor give any
        // reaction that arrives later room to run before the editor is checked as still open.
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(edit.isFinishing());
        type(edit, R.id.shuoshuo_edit, "今天天气真好");
        click(edit, R.id.tv_send);
        waitFor(edit::isFinishing);
        edit.finish();

        View list = ((RecommendFragment) meet.getChildFragmentManager().getFragments().get(1)).getView().findViewById(R.id.listview);
        // The recommend list is pulled to reload it. The published words must then appear in row 0
        // and as the newest backend entry of type "1".
        pull(list, false);
        waitFor(() -> rows(list) > 0 && "今天天气真好".equals(((RecommendBean) adapter(list).getItem(0)).getWords()));
        assertEquals("今天天气真好", feed(me, "1").get(0).getAsJsonObject().get("words").getAsString());
    }

    @Test
    public void photosFromTheCameraAndTheAlbumGoWithTheMoment() throws Exception {
        // Two images are placed on the device first, so the album has something to tick.
        newImage();
        newImage();
        Session me = newUser(1, "晒照片");
        Activity main = startApp(me);
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        meet.getView().findViewById(R.id.iv_edit).performClick();
        popup().findViewById(R.id.photograph).performClick();
        answerCamera(main);
        // The editor is built by hand from the intent the main activity started, so its controller
        // can be paused and resumed later.
        ActivityController<EditMomentActivity> editing = Robolectric.buildActivity(EditMomentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EditMomentActivity edit = editing.get();
        GridView grid = (GridView) edit.findViewById(R.id.choose_iamge_gridview);
        // Two tiles: the camera photo plus the add tile.
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        popup().findViewById(R.id.photowall).performClick();
        PhotoWallActivity wall = tickInAlbum(edit, 0, 1, 1, 1);
        click(wall, R.id.tv_preview);
        PhotoSelectPreviewActivity preview = follow(wall);
        click(preview, R.id.tv_position);
        // The two tv_position clicks change the preview's count from 2 to 3, so the second click
        // reverses the first.
        assertEquals("2", ((TextView) preview.findViewById(R.id.tv_photo_size)).getText().toString());
        click(preview, R.id.tv_position);
        assertEquals("3", ((TextView) preview.findViewById(R.id.tv_photo_size)).getText().toString());
        click(preview, R.id.tv_finish);
        // The editor is paused and resumed, as when it returns to the foreground, before the grid
        // is counted again at four tiles.
        editing.pause().resume();
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        // After tile 0 is deleted, three tiles remain. The moment is sent with two picture URLs,
        // so one tile is the add tile.
        assertEquals(3, grid.getAdapter().getCount());

        type(edit, R.id.shuoshuo_edit, "两张照片");
        click(edit, R.id.tv_send);
        waitFor(edit::isFinishing);
        String pics = feed(me, "2").get(0).getAsJsonObject().get("pics").getAsString();
        // pics is a comma-separated string, so two photos give two parts, each expected to be an
        // http URL.
        assertEquals(2, pics.split(",").length);
        assertTrue(pics.startsWith("http://"));
    }

    @Test
    public void nineAlbumPhotosHideTheAddTileAndADeletionShowsItAgain() throws Exception {
        for (int i = 0; i < 9; i++) {
            newImage();
        }
        Activity main = startApp(newUser(1, "九张图"));
        MeetFragment meet = tab(main, R.id.rb_meet, MeetFragment.class);
        meet.getView().findViewById(R.id.iv_edit).performClick();
        popup().findViewById(R.id.photowall).performClick();
        PhotoWallActivity wall = tickInAlbum(main, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        click(wall, R.id.tv_finish);
        EditMomentActivity edit = follow(wall);
        GridView grid = (GridView) edit.findViewById(R.id.choose_iamge_gridview);
        // Nine photos plus the add tile make ten positions. At the limit of nine, the add tile at
        // position 9 is kept, but its image is GONE.
        assertEquals(10, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(9, null, grid);
        assertEquals(View.GONE, tile.findViewById(R.id.image).getVisibility());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        // After one photo is deleted, the add tile moves to position 8. The old tile is passed as
        // convertView, so a recycled view must also be set back to VISIBLE.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(8, tile, grid).findViewById(R.id.image).getVisibility());
    }
}
