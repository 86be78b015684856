/*
 * Fills in the identity, car, house, education and job verification screens and checks that each
 * submission reaches the server. screen() creates one user per test the first time it is called
 * and starts the app for that user once, so every screen in a test acts as the same account.
 * submit() checks that a first submit without the photo is held, then adds the photo, waits for
 * the screen to finish, and reads the named status field back through info().
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.android.marrym.activity.CarAuthActivity;
import com.android.marrym.activity.EducationAuthActivity;
import com.android.marrym.activity.HouseAuthActivity;
import com.android.marrym.activity.IdentityAuthActivity;
import com.android.marrym.activity.JobAuthActivity;
import com.android.marrym.activity.SelectIndustryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    /**
     * JUnit makes a new instance for each test, so this starts null and each test gets its own
     * user.
     */
    private Session me;

    private <T extends Activity> T screen(Class<T> type) throws Exception {
        if (me == null) {
            me = newUser(1, "认证者");
            startApp(me);
        }
        // Later screens in the same test are built without restarting the app and reuse the first
        // login.
        return Robolectric.buildActivity(type).setup().get();
    }

    private JsonObject info() throws Exception {
        // Read from the server on every call, so values after a submit are current.
        return post("user/checkinfo", "token", me.token).getAsJsonObject("data");
    }

    /** Submits; a submission without its photo stays on the screen, one with it goes in review. */
    private void submit(Activity a, String status, Runnable photo) throws Exception {
        click(a, R.id.btn_submit);
        // The first submit, made without the photo, must leave the activity open.
        assertFalse(a.isFinishing());
        photo.run();
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        // The named status field, such as car_status, must read 2 once the screen has finished.
        assertEquals(2, info().get(status).getAsInt());
    }

    private static Runnable photo(Activity a, int view) {
        // Deferred so that submit can run the photo step between its two clicks.
        return () -> {
            click(a, view);
            try {
                pickImage(a);
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so pickImage's failure is wrapped to
                // fail the test.
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void identityWithTwoPhotosGoesInReview() throws Exception {
        IdentityAuthActivity a = screen(IdentityAuthActivity.class);
        type(a, R.id.et_nickname, "认证者");
        type(a, R.id.et_real_name, "张三");
        type(a, R.id.et_card_number, "110101199003071234");
        // The first photo goes in up front; the second is the one submit withholds, so a submit
        // with only one photo is refused.
        photo(a, R.id.iv_upload1).run();
        submit(a, "id_status", photo(a, R.id.iv_upload2));
        JsonObject id = info().getAsJsonObject("idinfo");
        assertEquals("张三", id.get("true_cardname").getAsString());
        // pic holds comma-separated entries, two here, one per upload slot.
        assertEquals(2, id.get("pic").getAsString().split(",").length);
    }

    @Test
    public void carHouseAndEducationGoInReview() throws Exception {
        CarAuthActivity car = screen(CarAuthActivity.class);
        click(car, R.id.rl_car_condition);
        pickInDialog();
        click(car, R.id.rl_car_num);
        pickInDialog();
        type(car, R.id.et_car_brand, "大众");
        submit(car, "car_status", photo(car, R.id.iv_upload));
        assertEquals("大众", info().getAsJsonObject("carinfo").get("brand").getAsString());
        startApp(me);
        CarAuthActivity again = screen(CarAuthActivity.class);
        type(again, R.id.et_car_brand, "丰田");
        // On the second car screen a single submit with only the brand changed finishes it, so a
        // photo is not asked for again.
        click(again, R.id.btn_submit);
        waitFor(again::isFinishing);
        assertEquals("丰田", info().getAsJsonObject("carinfo").get("brand").getAsString());

        HouseAuthActivity house = screen(HouseAuthActivity.class);
        click(house, R.id.rl_house_condition);
        pickInDialog();
        click(house, R.id.rl_house_num);
        pickInDialog();
        click(house, R.id.rl_house_address);
        pickInDialog(1, 1);
        submit(house, "house_status", photo(house, R.id.iv_upload));

        EducationAuthActivity edu = screen(EducationAuthActivity.class);
        type(edu, R.id.et_graduate_school, "复旦大学");
        click(edu, R.id.rl_highest_education);
        pickInDialog(1);
        submit(edu, "edu_status", photo(edu, R.id.iv_upload));
        // The degree picked at index 1 is stored on the server as 本科.
        assertEquals("本科", info().getAsJsonObject("edu_degree_info").get("degree").getAsString());
    }

    @Test
    public void aJobWithItsIndustryGoesInReview() throws Exception {
        JobAuthActivity job = screen(JobAuthActivity.class);
        click(job, R.id.rl_industry);
        // The industry picker is started for a result; peeking leaves it queued so its request can
        // be consumed when the result is delivered below.
        SelectIndustryActivity industries = follow(job, shadowOf(job).peekNextStartedActivityForResult().intent);
        ListView left = (ListView) industries.findViewById(R.id.listview);
        // Waits until the five industries are listed on the left before choosing the one at index
        // 1.
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 5);
        left.performItemClick(null, 1, 0);
        ((ListView) industries.findViewById(R.id.listview_right)).performItemClick(null, 0, 0);
        click(industries, R.id.tv_ok);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to the job screen by hand.
        shadowOf(job).receiveResult(shadowOf(job).getNextStartedActivityForResult().intent,
                shadowOf(industries).getResultCode(), shadowOf(industries).getResultIntent());
        type(job, R.id.et_job_title, "会计");
        type(job, R.id.et_company, "某某公司");
        click(job, R.id.rl_job_auth_data);
        pickInDialog();
        submit(job, "pro_status", photo(job, R.id.iv_upload));
        // The chosen left and right items map to the profession 银行职员 on the server.
        assertEquals("银行职员", info().getAsJsonObject("profession_info").get("profession").getAsString());
    }
}
