/*
 * Drives the log-in and sign-up screens under Robolectric through the shared Backend helpers, then
 * checks each outcome twice: once on screen (toasts, started activities, dialogs) and once by
 * posting to the server directly. login() resets the backend and logs the chat client out before
 * building LoginActivity, so every test starts with no signed-in chat user. smsLogin chains the
 * steps in the order the screen needs: phone, code request, code entry, an optional phone edit,
 * then submit. It returns either the refusal toast or the class name of the next activity. Users
 * made by newUser provide ready accounts whose phone and token later steps reuse.
 */
package com.android.marrym;

import static com.android.marrym.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.marrym.activity.ForgetPwdActivity;
import com.android.marrym.activity.IdentityAuthActivity;
import com.android.marrym.activity.LoginActivity;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.activity.Privacy_Activity;
import com.android.marrym.activity.SelectSexActivity;
import com.android.marrym.activity.UserOnlyMessageActivity;

import com.android.marrym.utils.AccountUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Because the chat client is logged out here, the chat user found after a login can only come
     * from that login, which the first test asserts.
     */
    private LoginActivity login() throws Exception {
        start();
        EMClient.getInstance().logout(true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Phone, "get code", then the code read from the outbox (or the one given), then the phone
     * field edited to another number (when one is given), then "log in".
     */
    private String smsLogin(Activity a, String phone, String code, String editedPhone) throws Exception {
        type(a, R.id.et_phone, phone);
        click(a, R.id.obtain_number);
        // The code button turns disabled once the request is accepted and the countdown starts, so
        // the outbox is read only after a code can exist.
        waitFor(() -> !a.findViewById(R.id.obtain_number).isEnabled());
        // With a null code the real one is fetched for the phone; a given code is typed as is, to
        // provoke refusal.
        type(a, R.id.et_password, code == null ? smsCode(phone) : code);
        if (editedPhone != null) {
            type(a, R.id.et_phone, editedPhone);
        }
        // Cleared so that the toast awaited below can only come from this login attempt and not
        // from the code request.
        ShadowToast.reset();
        click(a, R.id.btn_login);
        // A given code means refusal is expected, so the method waits for a toast rather than a
        // started activity; for example, "000000x" returns the error tip text.
        if (code != null) {
            waitFor(() -> ShadowToast.getLatestToast() != null);
            return ShadowToast.getTextOfLatestToast();
        }
        // peek waits without consuming the intent; getNextStartedActivity then removes it, so a
        // later call sees the next one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void smsLoginOfANewPhoneAsksForTheSexAndAKnownOneEntersTheTabs() throws Exception {
        // A fresh number has no account, so its first login goes to sex selection and also signs
        // the chat client in as that user.
        String phone = newPhone();
        assertEquals(SelectSexActivity.class.getName(), smsLogin(login(), phone, null, null));
        assertEquals(AccountUtils.getUser().hxid, EMClient.getInstance().getCurrentUser());
        // An account made by newUser goes straight to the tabs; its login passes the first phone
        // as the edited field to show the field is ignored after the check.
        Session known = newUser(1, "老张");
        // The session is the checked number's, whatever the field holds by then.
        assertEquals(MainActivity.class.getName(), smsLogin(login(), known.phone, null, phone));
        assertEquals(known.phone, AccountUtils.getUser().phone);
    }

    @Test
    public void aBadPhoneGetsNoCodeAndAWrongCodeIsRefused() throws Exception {
        Activity a = login();
        // The screen's own phone check refuses this number, and the toast is read without waiting,
        // so the refusal happens during the click.
        type(a, R.id.et_phone, "23800000000");
        click(a, R.id.obtain_number);
        assertEquals(a.getString(R.string.phone_error_text), ShadowToast.getTextOfLatestToast());
        // A new login screen is used so the refused number does not carry over; the
        // seven-character code is answered with the error tip.
        assertEquals(a.getString(R.string.verification_code_error_tip), smsLogin(login(), newPhone(), "000000x", null));
    }

    @Test
    public void invitationCodesAreCheckedWhileTyping() throws Exception {
        Session inviter = newUser(2, "小美");
        String page = post("user/checkinfo", "token", inviter.token).getAsJsonObject("data").get("invite_page").getAsString();
        // Keeps only the upper-case letters and digits after code=; for example, ...?code=AB12&x
        // yields AB12.
        String code = page.replaceAll(".*code=([A-Z0-9]+).*", "$1");
        Activity a = login();
        type(a, R.id.et_phone, newPhone());
        type(a, R.id.et_Invitation, "ZZZZZ1");
        // No button is pressed: the check runs as the field changes, and an unknown code raises
        // the invalid-code toast.
        waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        type(a, R.id.et_Invitation, code);
        // The fixed pause gives the valid code's check time to answer, so the zero count below
        // shows it raised no toast.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerWithAPasswordThenLogsIn() throws Exception {
        LoginActivity a = login();
        click(a, R.id.rb_register);
        // The register page is the second fragment; its views are found through the fragment's
        // root because ids such as et_phone also exist on the log-in page.
        View page = a.getSupportFragmentManager().getFragments().get(1).getView();
        String phone = newPhone();
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        page.findViewById(R.id.tv_code).performClick();
        waitFor(() -> !page.findViewById(R.id.tv_code).isEnabled());
        ((EditText) page.findViewById(R.id.et_code)).setText(smsCode(phone));
        ((EditText) page.findViewById(R.id.et_password)).setText("secret1");
        page.findViewById(R.id.btn_register).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SelectSexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the chosen password through the endpoint confirms the server stored it,
        // apart from what the UI shows.
        assertTrue(post("user/login", "phone", phone, "pwd", "secret1").get("success").getAsBoolean());
    }

    @Test
    public void aForgottenPasswordIsResetBySms() throws Exception {
        Session s = newUser(1, "阿强");
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(a, R.id.et_phone, s.phone);
        click(a, R.id.tv_code);
        waitFor(() -> !a.findViewById(R.id.tv_code).isEnabled());
        type(a, R.id.et_code, smsCode(s.phone));
        type(a, R.id.et_password, "newpass1");
        type(a, R.id.et_retry_password, "newpass1");
        click(a, R.id.btn_submit);
        // The reset screen finishing marks success; the new password then logs in at the server.
        waitFor(a::isFinishing);
        assertTrue(post("user/login", "phone", s.phone, "pwd", "newpass1").get("success").getAsBoolean());
    }

    @Test
    public void sexThenFirstProfileThenTheTabsAndTheNextStartSkipsLogin() throws Exception {
        Session s = newUser(0, "小兰");
        FragmentActivity sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
        // The token is stored on the sex screen after it is built, so the requests it makes next
        // carry this user.
        com.android.marrym.utils.AccountUtils.setToken(sex, s.token);
        click(sex, R.id.tv_woman);
        // Choosing a sex opens a confirm dialog, and only its OK button sends the choice on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(sex).peekNextStartedActivity() != null);
        UserOnlyMessageActivity form = follow(sex);
        ((TextView) form.findViewById(R.id.nickText)).setText("165cm");
        ((TextView) form.findViewById(R.id.clityText)).setText("上海-上海");
        ((TextView) form.findViewById(R.id.Birth)).setText("1995-03-08");
        ((TextView) form.findViewById(R.id.marry)).setText("一年内");
        // The four profile fields were set straight on their TextViews rather than through their
        // pickers before this submit.
        click(form, R.id.button_into);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        MainActivity main = follow(form);
        // Waiting for a stored nickname makes sure the main screen has finished its first profile
        // load before the server is queried.
        waitFor(() -> !"".equals(com.android.marrym.utils.SharedPreferencesUtils.getParam(main, "nickname", "")));
        // The city put in clityText is what the server keeps as workingcity.
        assertEquals("上海-上海", post("user/checkinfo", "token", s.token).getAsJsonObject("data").get("workingcity").getAsString());
        // Starting the app again with the session opens MainActivity directly, so a saved login
        // skips the log-in screen.
        assertEquals(MainActivity.class, startApp(s).getClass());
    }

    @Test
    public void identityCanBeSkippedAndThePrivacyStatementRead() throws Exception {
        // Needed here because no newUser call has set the backend up.
        start();
        Activity a = Robolectric.buildActivity(IdentityAuthActivity.class).setup().get();
        click(a, R.id.See_text);
        // Consuming the privacy intent leaves the skip button's intent as the next one started.
        assertEquals(Privacy_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.tv_skip);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
