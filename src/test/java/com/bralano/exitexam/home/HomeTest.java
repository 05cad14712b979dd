/*
 * Robolectric tests of Home after login, run against a freshly reset QuizBackend. They cover
 * bottom navigation, settings copied into ApiConstants and SessionPrefs, feed content and
 * sections, offline start, maintenance, a blocked user, the slider, the messaging token and a
 * failed room request. Tests change the server JSON before or after login, then poll with
 * TestApp.waitFor, because the app handles network replies asynchronously. Connectivity is
 * switched through the ConnectivityManager shadow and time through ShadowLooper. QuizBackend.stop
 * makes the following requests fail.
 */
package com.bralano.exitexam.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.mainfragment.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** Home's tabs and update check, the settings, the feed, the slider, the messaging token. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared by the SessionPrefs reads and the connectivity lookups below.
     */
    private final Context context = TestApp.context();

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    @Test
    public void bottomNavigationOpensEachTabAndNoUpdateIsOfferedWithoutPlayStore() {
        Home home = Feed.logIn("abebe@example.com");
        // The current tab is the child fragment manager's primary navigation fragment, read after
        // each click.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // tabs[i] must show screens[i]; home comes last, so the loop ends back on the starting
        // tab.
        int[] tabs = {R.id.nav_statistics, R.id.nav_leaderboard, R.id.nav_profile, R.id.nav_home};
        Class<?>[] screens = {StatisticsFragment.class, AllLeaderboardFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(R.id.bottom_navigation).findViewById(tabs[i]).performClick();
            // One waitFor pass after the click, as Feed.tap does, before the fragment is checked.
            TestApp.waitFor(() -> true);
            assertEquals(screens[i], host.getChildFragmentManager().getPrimaryNavigationFragment().getClass());
        }
        // Feed.logIn already took the splash and onboarding intents off the list, so any intent
        // left would come from Home itself.
        assertNull("no update flow (no Play Store here)", Feed.started(home));
    }

    @Test
    public void launchCopiesTheServerSettings() {
        // The settings change before login, so the launch request returns them. Removing AD_TYPE
        // checks the fallback: addtype is stored as "0".
        Feed.settings(s -> {
            s.addProperty(ApiConstants.SHARE_TEXT, "Study with me");
            s.addProperty(ApiConstants.QUIZ_TIMER, "45");
            s.addProperty(ApiConstants.OPTION_E_MODE, "0");
            s.remove(ApiConstants.AD_TYPE);
        });
        Feed.logIn("abebe@example.com");
        // The timer reaching 45 marks the settings reply as handled; the other copied values are
        // read after it.
        TestApp.waitFor(() -> ApiConstants.quizTimer == 45);
        assertEquals("Study with me", ApiConstants.shareText);
        assertEquals("0", SessionPrefs.getStringOrNull("addtype", context));
        assertFalse(SessionPrefs.getBoolean("e_mode", context));
        assertFalse(SessionPrefs.getBoolean("lang_mode", context));
        assertEquals("language mode off resets the language", "-1", SessionPrefs.getLanguage(context));
    }

    @Test
    public void feedGreetsListsCategoriesCachesBookmarksAndClosesTheUsersOldRooms() {
        // Before Home opens, a group room OLD01 is written with this user as host; the last wait
        // passes once Home has removed it.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("abebe@example.com", TestApp.PASSWORD);
        DatabaseReference room = FirebaseDatabase.getInstance().getReference(ApiConstants.MODE_GROUP).child("OLD01");
        room.child(ApiConstants.KEY_HOST).setValue(auth.getCurrentUser().getUid());
        Home home = Feed.open("abebe@example.com");
        assertTrue(TestApp.texts(home).containsAll(Arrays.asList("Hello, Abebe Kebede", "Mathematics", "Physics", "Programming")));
        assertTrue(home.findViewById(R.id.lytContest).isShown() && home.findViewById(R.id.battle_mode_parent).isShown());
        // The bookmark cache appears as SessionPrefs booleans named question_<id>, here for ids 3
        // and 5.
        TestApp.waitFor(() -> SessionPrefs.getBoolean("question_3", home) && SessionPrefs.getBoolean("question_5", home));
        // Feed.read runs again on each poll until the room reads null.
        TestApp.waitFor(() -> Feed.read(room) == null);
    }

    @Test
    public void offlineStartShowsTheNoInternetPageAndReloadLoadsTheFeed() {
        Feed.logIn("abebe@example.com");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so that it can be restored before reload.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // main_flipper page 1 is the no-internet page; page 2 is the feed that Feed.open waits
        // for.
        assertEquals(1, Feed.page(home));
        assertEquals(home.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.reload).performClick();
        TestApp.waitFor(() -> Feed.page(home) == 2 && TestApp.texts(home).contains("Mathematics"));
    }

    @Test
    public void sectionsFollowTheProfileFlagsAndMaintenanceShowsItsDialogOnPullToRefresh() throws Exception {
        Home home = Feed.open("abebe@example.com");
        // Turning the flags off on the server only shows after a refresh, hence the pull.
        Feed.settings(s -> {
            s.addProperty(ApiConstants.KEY_LEARNING_FLAG, "0");
            s.addProperty(ApiConstants.CONTEST_MODE, "0");
            s.addProperty(ApiConstants.BATTLE_MODE, "0");
        });
        Feed.pull(home);
        TestApp.waitFor(() -> !home.findViewById(R.id.lytLearning).isShown() && !home.findViewById(R.id.lytContest).isShown()
                && !home.findViewById(R.id.battle_mode_parent).isShown());
        Feed.settings(s -> {
            // Maintenance is also read on refresh; its message fills the dialog's text view.
            s.addProperty(ApiConstants.MAINTENANCE, "1");
            s.addProperty(ApiConstants.MAINTENANCE_MESSAGE, "Back at noon");
        });
        Feed.pull(home);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Back at noon", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aBlockedUserIsSignedOutAndSentToLogin() {
        Home home = TestApp.logIn("dawit@example.com");
        // Home finishes for this account; the next started screen must be login, with the userId
        // pref cleared and Firebase signed out.
        TestApp.waitFor(home::isFinishing);
        assertEquals(LoginTabActivity.class.getName(), Feed.started(home));
        assertNull(SessionPrefs.getStringOrNull("userId", home));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void sliderShowsTheSlidesAndAdvancesEveryThreeSecondsAndAnEmptyListHidesIt() {
        QuizBackend.edit(s -> s.add("slider", new JsonArray()));
        Home home = Feed.open("abebe@example.com");
        // A full second of wall time gives a late slider reply the chance to show the card before
        // it is asserted hidden.
        long until = System.currentTimeMillis() + 1000;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(home.findViewById(R.id.card).isShown());

        // After the reset the slider has two slides again; a new Home is built without a second
        // login.
        TestApp.freshBackend();
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = again.findViewById(R.id.view_pager);
        TestApp.waitFor(() -> again.findViewById(R.id.card).isShown());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(TestApp.texts(again).contains("Weekly Challenge is live"));
        // Each 3 s of looper time moves one slide: 0 → 1, then from the last slide back to 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aNewMessagingTokenGoesToTheServerThePrefsAndTheDatabase() {
        Home home = Feed.logIn("sara@example.com");
        // The token must reach three places: user 2's FCM_ID on the server, the fcm pref and
        // user/<uid>/fcm_id in the database.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestApp.waitFor(() -> token.equals(Feed.user("2").get(ApiConstants.FCM_ID).getAsString())
                && token.equals(SessionPrefs.getStringOrNull("fcm", home)));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(token, Feed.read(FirebaseDatabase.getInstance().getReference("user").child(uid).child("fcm_id")));
    }

    /** A failed room request closes the progress dialog and says so. */
    @Test
    public void aFailedRoomRequestClosesTheProgressDialog() {
        Home home = Feed.open("abebe@example.com");
        // The backend stops only after the feed has loaded, so the room request is the first to
        // fail.
        QuizBackend.stop();
        home.findViewById(R.id.oneVsOneBattle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCreate).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        // The ProgressDialog must close on failure, followed by the something_went_wrong toast.
        TestApp.waitFor(() -> !progress.isShowing());
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
