package com.android.marrym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.marrym.activity.LauncherActivity;
import com.android.marrym.activity.LoginActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.activity.WelcomeActivity;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.android.marrym")).setup().get();
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void newInstallShowsTheGuideThenLogin() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.start_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesStraightToTheTabs() {
        AccountUtils.setToken(RuntimeEnvironment.getApplication(), "a-token");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "nickname", "小王");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.putExtra("isRequestUserDetail", false)).setup().get();
        assertNotNull(main.getMRadioGroup());
        main.getMRadioGroup().check(R.id.rb_meet);
        assertNotNull(main.getMeetFragment().getView());
    }
}
