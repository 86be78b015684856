/*
 * Robolectric tests for editing one's own profile. Each test opens the user's detail page from the
 * account tab, opens an editor that the page started for a result, and saves. It then checks the
 * change through user/checkinfo data or through another user's view of the profile. home sets the
 * me field that info reads, so home must run first in every test. open and done work as a pair
 * around each child: open builds the activity the page started, and done takes that same pending
 * start and passes the child's result code and intent back to the page.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.marrym.activity.EditIntroductionActivity;
import com.android.marrym.activity.InterestHobbyTagActivity;
import com.android.marrym.activity.ModifyMateSelectionActivity;
import com.android.marrym.activity.ModifyPersonalInfoActivity;
import com.android.marrym.activity.PersonTagActivity;
import com.android.marrym.activity.SelectTagActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.fragment.AccountFragment;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.commen.PhotoWallActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Set by home; info uses its token.
     */
    private Session me;

    /** The own profile page, opened from the account tab. */
    private ActivityController<UserDetailActivity> home(String... profile) throws Exception {
        // The profile arguments go straight to newUser, so a test can seed fields such as
        // characterlabels, hobmovie or birth.
        me = newUser(2, "改资料", profile);
        // isRequesting is static, so a value left by an earlier test in the same class loader
        // would carry over. It is cleared before a new page starts.
        UserDetailActivity.isRequesting = false;
        Activity main = startApp(me);
        tab(main, R.id.rb_account, AccountFragment.class).getView().findViewById(R.id.btn_me_home).performClick();
        ActivityController<UserDetailActivity> c = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The profile loads asynchronously. A non-empty name is taken as the sign that it has
        // arrived.
        waitFor(() -> ((TextView) c.get().findViewById(R.id.tv_name)).getText().length() > 0);
        return c;
    }

    private JsonObject info() throws Exception {
        return post("user/checkinfo", "token", me.token).getAsJsonObject("data");
    }

    /** Opens what the page started for a result, and hands the result back when it finishes. */
    private static <T extends Activity> T open(Activity from) throws Exception {
        // peek leaves the pending start-for-result in place, so done can later take that same
        // intent with getNextStartedActivityForResult.
        return follow(from, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /**
     * Call this once per open, after the child has finished. It consumes the next pending start of
     * from, so calls out of order would pass a result to the wrong request.
     */
    private static void done(Activity from, Activity child) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void theIntroductionIsEditedAndAnEmptyOneRefused() throws Exception {
        UserDetailActivity page = home().get();
        click(page, R.id.rl_introduction);
        EditIntroductionActivity edit = open(page);
        // Saving an empty introduction keeps the editor open and shows a non-empty toast.
        click(edit, R.id.tv_save);
        assertFalse(edit.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        type(edit, R.id.edittext, "喜欢旅行和摄影");
        click(edit, R.id.tv_save);
        waitFor(edit::isFinishing);
        done(page, edit);
        waitFor(() -> "喜欢旅行和摄影".equals(((TextView) page.findViewById(R.id.tv_introduction)).getText().toString()));

        // A second user starts the app and opens LookUserDetailActivity for me.id, which must show
        // the same introduction.
        startApp(newUser(1, "来访者"));
        Activity other = Robolectric.buildActivity(com.android.marrym.activity.LookUserDetailActivity.class, new Intent()
                .setClassName("com.android.marrym", com.android.marrym.activity.LookUserDetailActivity.class.getName())
                .putExtra("uid", me.id)).setup().get();
        waitFor(() -> "喜欢旅行和摄影".equals(((TextView) other.findViewById(R.id.tv_self_introduction)).getText().toString()));
    }

    @Test
    public void tagsAreChosenWithACustomOneAndAnEmptyChoiceRefused() throws Exception {
        UserDetailActivity page = home().get();
        click(page, R.id.rl_person_tag);
        PersonTagActivity tags = open(page);
        click(tags, R.id.set_disposition_tag_layout);
        SelectTagActivity select = open(tags);
        ((ListView) select.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        click(select, R.id.edit_my_tag_layout);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.et_input)).setText("爱笑");
        custom.findViewById(R.id.btn_ok).performClick();
        click(select, R.id.tv_right);
        waitFor(select::isFinishing);
        String labels = info().get("characterlabels").getAsString();
        assertTrue(labels.contains("爱笑") && labels.split(",").length == 2);

        click(page, R.id.rl_interest_tag);
        InterestHobbyTagActivity hobbies = open(page);
        click(hobbies, R.id.set_movie_tag_layout);
        SelectTagActivity movies = open(hobbies);
        click(movies, R.id.tv_right);
        // Submitting with nothing selected shows the should_select_one_submit_tip toast.
        assertEquals(movies.getString(R.string.should_select_one_submit_tip), ShadowToast.getTextOfLatestToast());
        ((ListView) movies.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        click(movies, R.id.tv_right);
        waitFor(movies::isFinishing);
        // The saved hobmovie must equal the movie_tag_array entry at the clicked position, 1.
        assertEquals(movies.getResources().getStringArray(R.array.movie_tag_array)[1], info().get("hobmovie").getAsString());
    }

    @Test
    public void aTagWiderThanARowTakesARowOfItsOwn() throws Exception {
        // Builds a 400-character string by filling a char array of NULs and replacing each NUL
        // with one character, making a tag wider than any row.
        String wide = new String(new char[400]).replace('\0', '长');
        UserDetailActivity page = home("characterlabels", wide, "hobmovie", wide).get();
        click(page, R.id.rl_person_tag);
        PersonTagActivity tags = open(page);
        // A single over-wide tag must still give exactly one child in the layout, so it is placed
        // on a row of its own.
        waitFor(() -> ((android.view.ViewGroup) tags.findViewById(R.id.disposition_tag_layout)).getChildCount() == 1);
        click(page, R.id.rl_interest_tag);
        InterestHobbyTagActivity hobbies = open(page);
        waitFor(() -> ((android.view.ViewGroup) hobbies.findViewById(R.id.movie_tag_layout)).getChildCount() == 1);
    }

    @Test
    public void mateCriteriaAndPersonalInfoAreSavedWithTheirPickers() throws Exception {
        // birth is seeded as 19950308. After pickInDialog with no position, the picker must show
        // 1995-03-08, and the stored value must stay in the undashed form.
        UserDetailActivity page = home("birth", "19950308").get();
        click(page, R.id.rl_mate_selection);
        ModifyMateSelectionActivity mate = open(page);
        click(mate, R.id.rl_education);
        // The label picked at position 5 is read back from the screen, not written out here, and
        // ma_edu_degree must then hold that same label.
        pickInDialog(5);
        String education = ((TextView) mate.findViewById(R.id.tv_education)).getText().toString();
        click(mate, R.id.tv_right);
        waitFor(mate::isFinishing);
        assertEquals(education, info().get("ma_edu_degree").getAsString());

        click(page, R.id.rl_personal_info);
        ModifyPersonalInfoActivity personal = open(page);
        click(personal, R.id.rl_birthday);
        pickInDialog();
        assertEquals("1995-03-08", ((TextView) personal.findViewById(R.id.tv_birthday)).getText().toString());
        click(personal, R.id.rl_belief);
        pickInDialog();
        String belief = ((TextView) personal.findViewById(R.id.tv_belief)).getText().toString();
        click(personal, R.id.tv_right);
        waitFor(personal::isFinishing);
        assertEquals(belief, info().get("godliness").getAsString());
        assertEquals("19950308", info().get("birth").getAsString());
    }

    @Test
    public void lifePhotosAreAddedViewedMadeTheAvatarAndDeleted() throws Exception {
        newImage();
        android.net.Uri removed = newImage(); // picked too, then gone from the device before the upload
        ActivityController<UserDetailActivity> c = home();
        UserDetailActivity page = c.get();
        click(page, R.id.tv_add_photo);
        PhotoWallActivity wall = tickInAlbum(page, 0, 1);
        click(wall, R.id.tv_finish);
        // Images.FILES maps the image's last path segment to its file path. Deleting that file
        // after both photos are picked leaves one photo that can be uploaded, hence the grid count
        // of 1.
        new java.io.File(Images.FILES.get(removed.getLastPathSegment())).delete();
        // Pausing and resuming the page comes before the grid is read, as when it returns to the
        // foreground.
        c.pause().resume();
        GridView grid = (GridView) page.findViewById(R.id.gv_photos);
        waitFor(() -> grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        // The viewer intent is kept and used twice: first to make the photo the avatar, then to
        // delete the photo.
        Intent view = shadowOf(page).getNextStartedActivity();
        PhotoViewByViewPagerActivity viewer = follow(page, view);
        click(viewer, R.id.tv_confirm_bg);
        // info declares Exception, so the condition catches it and reports false until avatar is
        // no longer JSON null.
        waitFor(() -> {
            try {
                return !info().get("avatar").isJsonNull();
            } catch (Exception e) {
                return false;
            }
        });
        PhotoViewByViewPagerActivity again = follow(page, view);
        click(again, R.id.tv_del);
        waitFor(() -> {
            try {
                // An empty life_pic array shows that the only uploaded photo was deleted.
                return info().getAsJsonArray("life_pic").size() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
