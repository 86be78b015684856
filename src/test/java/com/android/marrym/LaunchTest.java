/*
 * Checks where launch leads. LauncherActivity is built from the package's launch intent, and the
 * main looper is advanced past the splash delay. The next started activity is then read: the guide
 * for a fresh install, or the tabs when a token is stored. The last test opens the main tabs and
 * the login screen, then collects the thread behind every fragment's mHandler field by reflection.
 * It checks that these threads all end once the activities are destroyed.
 */
package com.android.marrym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.android.marrym.activity.LauncherActivity;
import com.android.marrym.activity.LoginActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.activity.WelcomeActivity;
import com.android.marrym.meet.view.MeetFragment;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.android.marrym")).setup().get();
        // Advancing the main looper by 2.5 s runs the launcher's delayed step, which by then has
        // started the next activity.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void newInstallShowsTheGuideThenLogin() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
        // The guide has three pages, and the login button is pressed on the last one, at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.start_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
        left.get().onBackPressed(); // back during the splash: the app stays closed
        left.pause().stop().destroy();
        // The looper is idled past the splash time after the launcher is destroyed, so a delayed
        // start would have fired by now; none must appear.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void storedSessionGoesStraightToTheTabs() {
        // A stored token and nickname are enough for launch to choose MainActivity instead of the
        // guide.
        AccountUtils.setToken(RuntimeEnvironment.getApplication(), "a-token");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "nickname", "小王");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.putExtra("isRequestUserDetail", false)).setup().get();
        assertNotNull(main.getMRadioGroup());
        // Checking rb_meet must create the meet fragment with a view.
        main.getMRadioGroup().check(R.id.rb_meet);
        assertNotNull(main.getMeetFragment().getView());
    }

    @Test
    public void theScreensWorkerThreadsEndWithThem() throws Exception {
        Backend.startApp(Backend.newUser(2, "来回切换"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Backend.click(login.get(), R.id.rb_register);
        Backend.tab(main.get(), R.id.rb_choiceness, Fragment.class);
        Backend.tab(main.get(), R.id.rb_message, Fragment.class);
        Fragment meet = Backend.tab(main.get(), R.id.rb_meet, MeetFragment.class);
        // The meet tab's child fragments are created asynchronously, so the test waits until all
        // three are present before reading them.
        Backend.waitFor(() -> meet.getChildFragmentManager().getFragments() != null
                && meet.getChildFragmentManager().getFragments().size() == 3);
        List<Fragment> all = new ArrayList<>(meet.getChildFragmentManager().getFragments());
        // Fragments from the meet tab's child manager, the main tabs and the login screen are
        // pooled so that every mHandler is found.
        all.addAll(main.get().getSupportFragmentManager().getFragments());
        all.addAll(login.get().getSupportFragmentManager().getFragments());
        List<Thread> workers = new ArrayList<>();
        for (Fragment f : all) {
            // Support fragment lists can hold null entries, and those contribute no fields.
            for (Field h : f == null ? new Field[0] : f.getClass().getDeclaredFields()) {
                if (h.getName().equals("mHandler")) {
                    h.setAccessible(true);
                    // The thread comes from the handler's Looper, so it is the worker thread that
                    // the fragment owns.
                    workers.add(((Handler) h.get(f)).getLooper().getThread());
                }
            }
        }
        assertEquals(9, workers.size()); // four tabs, the three feeds, log in and sign up
        main.pause().stop().destroy();
        login.pause().stop().destroy();
        for (Thread t : workers) {
            // Each thread gets up to 2 s to end after the destroy, and the failure message names
            // the thread still alive.
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }
}
