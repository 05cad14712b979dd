/*
 * Runs the sign-in flow end to end under Robolectric. It covers launching from SplashActivity
 * through onboarding, the two login tabs, sign-up and log-in through Firebase Auth and the local
 * quiz backend, and log-out from Home's profile tab. Before every test, setUp resets the backend
 * and signs Firebase out so no session carries over. The helpers chain: launch returns the
 * onboarding screen, walkSlidesToLogin pages through it to LoginTabActivity, and submit fills a
 * form and returns Home. assertSessionHoldsServerRecord then compares the stored session with the
 * backend's single record for that e-mail.
 */
package com.bralano.exitexam.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.activity.OnboardingActivity;
import com.bralano.exitexam.view.activity.SplashActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.ads.SessionPrefs;
import stubs.backend.QuizBackend;

/** App start, onboarding, login tabs, sign-up, log-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A static counter shared by all tests in the class; combined with System.nanoTime it keeps
     * generated e-mails distinct.
     */
    private static int emails;
    private final Context context = TestApp.context();

    @Before
    public void setUp() {
        TestApp.freshBackend();
        // Signing out here means no Firebase user from an earlier test counts as logged in.
        FirebaseAuth.getInstance().signOut();
    }

    /** The launcher as the user starts it: Splash, then the screen it opens. */
    private static OnboardingActivity launch() {
        // Builds and fully sets up the splash, then takes the onboarding activity it started.
        // Later-launch tests check that this onboarding finishes at once.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        OnboardingActivity onboarding = TestApp.next(splash, OnboardingActivity.class);
        TestApp.waitFor(() -> true);
        return onboarding;
    }

    /** Walks the five slides of a first launch with the button and returns the login screen it opens. */
    private LoginTabActivity walkSlidesToLogin() {
        OnboardingActivity onboarding = launch();
        ViewPager pager = onboarding.findViewById(R.id.onboarding);
        Button button = onboarding.findViewById(R.id.get_started_btn);
        // The indicator's first child holds one view per slide, so five children means five
        // slides.
        ViewGroup dots = (ViewGroup) ((ViewGroup) onboarding.findViewById(R.id.dots_indicator)).getChildAt(0);
        assertEquals("one dot per slide", 5, dots.getChildCount());
        int[] headings = {R.string.first_slide_title, R.string.trusted_by_20k_title, R.string.second_slide_title,
                R.string.third_slide_title, R.string.fourth_slide_title};
        // For slide i, the pager must be on index i and the heading shown. The button reads
        // next_btn except on index 4, where it reads let_get_started. Each click advances one
        // slide.
        for (int i = 0; i < headings.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            assertTrue(TestApp.texts(onboarding).contains(context.getString(headings[i])));
            assertEquals(context.getString(i == 4 ? R.string.let_get_started : R.string.next_btn), button.getText().toString());
            button.performClick();
            TestApp.waitFor(() -> true);
        }
        // After the last click, the first-time flag is stored and onboarding finishes; later
        // launches rely on that flag.
        assertTrue(SessionPrefs.getBoolean("isfirsttimescreen", context));
        assertTrue(onboarding.isFinishing());
        LoginTabActivity login = TestApp.next(onboarding, LoginTabActivity.class);
        assertNotNull("the last click opens login", login);
        return login;
    }

    private static String type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        return text;
    }

    /** Fills the form (fields and texts in pairs), presses the button and returns Home once the server has answered. */
    private static Home submit(LoginTabActivity login, int button, Object... fieldsAndTexts) {
        // Reads the varargs in pairs, an Integer field id and then its String text. An odd count
        // throws ArrayIndexOutOfBoundsException and wrong types throw ClassCastException.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            type(login, (Integer) fieldsAndTexts[i], (String) fieldsAndTexts[i + 1]);
        }
        login.findViewById(button).performClick();
        // Login finishing marks the server's answer, and the Home it started must exist. settle
        // runs before Home is returned to the caller.
        TestApp.waitFor(login::isFinishing);
        Home home = TestApp.next(login, Home.class);
        assertNotNull("lands on Home", home);
        TestApp.settle();
        return home;
    }

    private static String freshEmail() {
        // For example, the first call in a run gives new1.<nanoTime>@example.com.
        return "new" + (++emails) + "." + System.nanoTime() + "@example.com";
    }

    /** The server's user record for the e-mail, which the stored session must hold. */
    private void assertSessionHoldsServerRecord(String email) {
        JsonObject record = null;
        for (JsonElement user : QuizBackend.state().getAsJsonArray("users")) {
            // Matches e-mails ignoring case and fails on a second match, so a duplicate record
            // from sign-up is caught.
            if (email.equalsIgnoreCase(user.getAsJsonObject().get("email").getAsString())) {
                assertNull("one record per user", record);
                record = user.getAsJsonObject();
            }
        }
        assertNotNull("the server holds the user", record);
        assertTrue(SessionPrefs.isLoggedIn(context));
        for (String key : Arrays.asList("id", "name", "email", "refer_code")) {
            // The session stores the record's id under userId, while the other three keys match
            // the record's field names. The key doubles as the assertion message.
            String stored = SessionPrefs.getStringOrNull(key.equals("id") ? "userId" : key, context);
            assertEquals(key, record.get(key).getAsString(), stored);
        }
    }

    /**
     * Shared start of both the No and Yes paths: opens the profile tab, waits for the logout row,
     * clicks it and returns the confirmation dialog, which must be showing.
     */
    private static Dialog openLogoutDialog(Home home) {
        home.findViewById(R.id.nav_profile).performClick();
        TestApp.waitFor(() -> home.findViewById(R.id.logout) != null);
        home.findViewById(R.id.logout).performClick();
        TestApp.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstLaunchWalksFiveSlidesToTwoLoginTabsAndLaterLaunchesSkipThem() {
        LoginTabActivity login = walkSlidesToLogin();
        TabLayout tabs = login.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(login.getString(R.string.act_login), tabs.getTabAt(0).getText().toString());
        assertEquals(login.getString(R.string.new_act), tabs.getTabAt(1).getText().toString());
        assertTrue(TestApp.texts(login).contains(login.getString(R.string.new_act)));

        // A second launch in the same test sees the flag set by the walk, so onboarding finishes
        // straight away and opens login.
        OnboardingActivity again = launch();
        assertTrue("the slides are skipped", again.isFinishing());
        assertNotNull(TestApp.next(again, LoginTabActivity.class));
    }

    @Test
    public void laterLaunchOfLoggedInUserOpensHomeInTheStoredLanguage() {
        TestApp.logIn("abebe@example.com");
        SessionPrefs.setFlag("isfirsttimescreen", true, context);
        // With a logged-in user, the onboarding flag set and language am stored, the launch must
        // apply that locale to onboarding's resources and go to Home.
        SessionPrefs.setAppLanguage(context, "am");
        OnboardingActivity onboarding = launch();
        assertEquals("am", onboarding.getResources().getConfiguration().locale.getLanguage());
        assertNotNull("logged-in users go to Home", TestApp.next(onboarding, Home.class));
    }

    @Test
    public void signUpLogOutAndLogInAgainLandOnHomeWithTheServersRecord() {
        LoginTabActivity login = walkSlidesToLogin();
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        TestApp.waitFor(() -> true);
        String email = freshEmail();
        Home home = submit(login, R.id.signup_button, R.id.signup_name, "Hana Tesfaye", R.id.signup_email, email,
                R.id.signup_password, TestApp.PASSWORD);
        assertSessionHoldsServerRecord(email);

        openLogoutDialog(home).findViewById(R.id.tvNo).performClick();
        TestApp.waitFor(() -> true);
        assertFalse("No only closes the dialog", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());

        // Yes must clear the logged-in flag, the stored userId and the Firebase user, then open
        // login.
        openLogoutDialog(home).findViewById(R.id.tvYes).performClick();
        TestApp.waitFor(home::isFinishing);
        assertFalse(SessionPrefs.isLoggedIn(context));
        assertNull(SessionPrefs.getStringOrNull("userId", context));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        login = TestApp.next(home, LoginTabActivity.class);
        assertNotNull("Yes opens login", login);

        // Logging in again with the same e-mail must leave the session matching the one backend
        // record again.
        submit(login, R.id.login_button, R.id.login_email, email, R.id.login_password, TestApp.PASSWORD);
        assertSessionHoldsServerRecord(email);
    }

    @Test
    public void emptyFieldsShowAnErrorOnTheFieldAndSendNothing() {
        // Built directly, skipping splash and onboarding, since only the forms are under test.
        LoginTabActivity login = Robolectric.buildActivity(LoginTabActivity.class).setup().get();
        int users = QuizBackend.state().getAsJsonArray("users").size();
        // Each row holds the form's button first, then its fields.
        int[][] forms = {
                {R.id.login_button, R.id.login_email, R.id.login_password},
                {R.id.signup_button, R.id.signup_name, R.id.signup_email, R.id.signup_password}};
        for (int[] form : forms) {
            // Leaves each field empty in turn and fills the rest, giving two submissions for the
            // login form and three for sign-up.
            for (int empty = 1; empty < form.length; empty++) {
                for (int f = 1; f < form.length; f++) {
                    type(login, form[f], f == empty ? "" : "x@example.com");
                }
                login.findViewById(form[0]).performClick();
                TestApp.waitFor(() -> true);
                EditText field = login.findViewById(form[empty]);
                assertEquals(login.getString(R.string.empty_alert_msg), String.valueOf(field.getError()));
                // Clearing the error means a stale error from this round can't satisfy a later
                // check.
                field.setError(null);
            }
        }
        // After all five submissions, neither Firebase Auth nor the backend's user count may have
        // changed.
        assertNull("nothing reached auth", FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("nothing reached the server", users, QuizBackend.state().getAsJsonArray("users").size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrServerDownShowsTheMessageAndStaysOnLogin() {
        String email = freshEmail();
        // Creates the Firebase user directly and signs out, so the wrong password is rejected with
        // Firebase's own message.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, TestApp.PASSWORD);
        FirebaseAuth.getInstance().signOut();
        LoginTabActivity login = Robolectric.buildActivity(LoginTabActivity.class).setup().get();
        Button button = login.findViewById(R.id.login_button);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "wrong-password");
        button.performClick();
        TestApp.waitFor(() -> true);
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());

        QuizBackend.stop();
        type(login, R.id.login_password, TestApp.PASSWORD);
        button.performClick();
        // The button being enabled again marks the attempt with the backend stopped as over.
        TestApp.waitFor(button::isEnabled);
        assertEquals(login.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionPrefs.isLoggedIn(context));
        assertFalse(login.isFinishing());
    }
}
