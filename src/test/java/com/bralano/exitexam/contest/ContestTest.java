/*
 * Robolectric tests that drive the contest screens against a stub quiz backend, which is reset
 * before each test. The helpers chain together. home logs a user in and builds Home, and contests
 * clicks Home's contest card and takes the ContestActivity that was started. page reaches through
 * the ViewPager to one tab's RecyclerView, and text and texts read what rows and dialogs show.
 * Each test clicks rows and buttons, then checks the views and the backend state that coins reads.
 * PaymentTest and TournamentTest in this package reuse home, coins, opened and texts.
 */
package com.bralano.exitexam.contest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.*;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.TimeUnit;

import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** The contest tabs and their rows (ContestActivity, ContestListFragment). */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

    @Before
    public void setUp() {
        // Resetting the backend gives every test the same users, coins and contests, so
        // QuizBackend.edit calls made in one test do not leak into the next.
        TestApp.freshBackend();
    }

    /** Logs in; Home's next start loads the coins of the user (index in the server's list). */
    static Home home(String email, int user) {
        TestApp.logIn(email);
        // Home is built only after TestApp.waitFor sees LoginTabActivity.firstLogin cleared, so
        // its start follows the finished login.
        TestApp.waitFor(() -> !LoginTabActivity.firstLogin);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        TestApp.waitFor(() -> ApiConstants.coins == coins(user));
        return home;
    }

    static int coins(int user) {
        // The backend state is read anew on each call, so after a paid entry it gives the new
        // balance, such as 110 in livePlayPaysTheEntryAndOpensTheTournament.
        return QuizBackend.state().getAsJsonArray("users").get(user).getAsJsonObject().get("coins").getAsInt();
    }

    /** The activity of the type that the app started, set up; other starts are passed over. */
    static <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> type) {
        // Each pass peeks at the head of the started-activity queue. A start of another class is
        // consumed so the next pass sees the one after it. The condition holds only when the head
        // names the wanted class, so skipped starts are gone for any later opened call.
        TestApp.waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        // At this point the queue head is the wanted intent, and TestApp.next gets that activity
        // from it.
        return TestApp.next(from, type);
    }

    /** Home's contest card opens the contests. */
    private static ContestActivity contests(Home home) {
        home.findViewById(R.id.ContestCard).performClick();
        ContestActivity contests = opened(home, ContestActivity.class);
        // Only the live tab (0) and past tab (2) are waited on, because
        // tooFewCoinsAnErrorReplyAndOffline removes the upcoming contest and leaves its tab with
        // no rows.
        TestApp.waitFor(() -> page(contests, 0).getChildCount() > 0 && page(contests, 2).getChildCount() > 0);
        return contests;
    }

    private static RecyclerView page(ContestActivity contests, int page) {
        // This relies on the ViewPager's child order matching the tab position and on all three
        // pages being attached.
        return ((ViewPager) contests.findViewById(R.id.viewPager)).getChildAt(page).findViewById(R.id.recycleview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView that isShown, in
     * layout order. The list has one entry per TextView, so a check like contains("15") must match
     * a whole text.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof in the loop condition ends the walk at leaves, so non-group views add at
        // most their own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void contestCardOpensLiveUpcomingAndPastTabs() {
        ContestActivity contests = contests(home("abebe@example.com", 0));
        TabLayout tabs = contests.findViewById(R.id.tabLayout);
        // The tab titles and the first row names follow the backend's seeded contests in live,
        // upcoming and past order.
        int[] titles = {R.string.live, R.string.upcoming, R.string.past};
        String[] names = {"Weekly Challenge", "Physics Cup", "Summer Sprint"};
        for (int i = 0; i < 3; i++) {
            assertEquals(contests.getString(titles[i]), tabs.getTabAt(i).getText());
            assertEquals(names[i], text(page(contests, i).getChildAt(0), R.id.txttitle));
        }
    }

    @Test
    public void livePlayPaysTheEntryAndOpensTheTournament() {
        ContestActivity contests = contests(home("abebe@example.com", 0));
        // Clicking Play on the first live row must charge the entry fee. The wait on coins(0) ==
        // 110 reads the backend balance, not the screen.
        page(contests, 0).getChildAt(0).findViewById(R.id.btnplay).performClick();
        TestApp.waitFor(() -> coins(0) == 110);
        // The tournament intent carries the contest id as the string "1" plus the title, and the
        // list screen finishes itself.
        Intent play = opened(contests, TournamentPlay.class).getIntent();
        assertEquals("1", play.getStringExtra("id"));
        assertEquals("Weekly Challenge", play.getStringExtra("title"));
        assertTrue(contests.isFinishing());
    }

    @Test
    public void rowsShowTheirPageAndPastPlayOpensTheReward() {
        ContestActivity contests = contests(home("abebe@example.com", 0));
        View live = page(contests, 0).getChildAt(0);
        assertEquals(contests.getString(R.string.ends_on), text(live, R.id.txtdateheader));
        // The end date is either a day count ("3 days", "1 day") or an hh:mm:ss countdown. The
        // shown text is the failure message.
        assertTrue(text(live, R.id.txtendDate), text(live, R.id.txtendDate).matches("\\d+ days?|\\d\\d:\\d\\d:\\d\\d"));
        // Clicks on lytmain toggle the description: the first click shows it, the second sets it
        // GONE.
        live.findViewById(R.id.lytmain).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.txtdesc).getVisibility());
        live.findViewById(R.id.lytmain).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.txtdesc).getVisibility());
        live.findViewById(R.id.imgInfo).performClick();
        TestApp.waitFor(() -> true);
        // The prize dialog shows rank and amount as separate TextViews, top_user plus a number and
        // then " - N coins". That is why containsAll looks for the pieces one by one.
        List<String> prizes = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prizes.toString(), prizes.containsAll(List.of(contests.getString(R.string.top_user) + "1",
                " - 100 coins", contests.getString(R.string.top_user) + "3", " - 25 coins")));

        View upcoming = page(contests, 1).getChildAt(0);
        // Upcoming rows swap the header to start_on and show the start date as "15-Dec". Play and
        // the participant count are INVISIBLE, which keeps their space in the row.
        assertEquals(List.of(contests.getString(R.string.start_on), "15-Dec"),
                List.of(text(upcoming, R.id.txtdateheader), text(upcoming, R.id.txtendDate)));
        assertEquals(View.INVISIBLE, upcoming.findViewById(R.id.btnplay).getVisibility());
        assertEquals(View.INVISIBLE, upcoming.findViewById(R.id.lytparticipats).getVisibility());

        View past = page(contests, 2).getChildAt(0);
        // On past rows the play button is relabelled leaderboard, and clicking it opens
        // RewardActivity for that contest.
        assertEquals(contests.getString(R.string.leaderboard), text(past, R.id.btnplay));
        past.findViewById(R.id.btnplay).performClick();
        RewardActivity reward = opened(contests, RewardActivity.class);
        assertTrue(TestApp.texts(reward).contains("Contest 3"));
    }

    @Test
    public void theLiveCountdownShowsInAnotherDeviceLanguage() {
        // The default locale is saved and restored in finally, so French does not carry into later
        // tests even when the wait fails. The countdown must still match the same digit pattern
        // under French.
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            View live = page(contests(home("abebe@example.com", 0)), 0).getChildAt(0);
            TestApp.waitFor(() -> text(live, R.id.txtendDate).matches("\\d+ days?|\\d\\d:\\d\\d:\\d\\d"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void liveRowsScrolledIntoViewCountDownToTheirOwnEnd() {
        // Replaces the contest list with 24 copies of the first contest: copies 0–11 end on 30-Dec
        // and 12–23 on 31-Dec. Removing the original last makes copy 0 the first row.
        QuizBackend.edit(state -> {
            com.google.gson.JsonArray all = state.getAsJsonArray("contests");
            for (int i = 0; i < 24; i++) {
                com.google.gson.JsonObject copy = all.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("end_date", i < 12 ? "30-Dec" : "31-Dec");
                all.add(copy);
            }
            all.remove(0);
        });
        RecyclerView live = page(contests(home("abebe@example.com", 0)), 0);
        // Remembers the countdown of the first row, which belongs to the 30-Dec half, before any
        // scrolling recycles row views.
        String earlier = text(live.getChildAt(0), R.id.txtendDate);
        // Scrolling one position at a time, with 100 ms of main-looper time each, lets row views
        // be recycled and rebound for later positions.
        for (int position = 1; position < 24; position++) {
            live.scrollToPosition(position);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // After scrolling to position 23, child 0 shows a later row. For ten ticks of 100 ms its
        // text must never equal the earlier row's countdown, which catches a recycled view still
        // counting to the old row's end.
        for (int tick = 0; tick < 10; tick++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertNotEquals("a row of the first half", earlier, text(live.getChildAt(0), R.id.txtendDate));
        }
    }

    @Test
    public void contestsLeftBeforeTheReplyArrivesLetTheAppGoOn() {
        // Storing userId directly lets ContestActivity be built without going through the login
        // flow.
        app.ads.SessionPrefs.setString("userId", "1", TestApp.context());
        ActivityController<ContestActivity> left;
        synchronized (QuizBackend.class) { // the server answers only once the screen is gone
            left = Robolectric.buildActivity(ContestActivity.class).setup();
            // Three fragments means all three tab pages exist before the screen is paused, stopped
            // and destroyed.
            TestApp.waitFor(() -> left.get().getSupportFragmentManager().getFragments().size() == 3);
            left.pause().stop().destroy();
        }
        // The lock is released here, so the reply reaches a destroyed activity. The test passes
        // only if settling raises nothing and the activity stays destroyed.
        TestApp.settle();
        assertTrue(left.get().isDestroyed());
    }

    @Test
    public void tooFewCoinsAnErrorReplyAndOffline() {
        // Removing contests[1] leaves the upcoming tab empty, so it must show "No upcoming
        // contest".
        QuizBackend.edit(state -> state.getAsJsonArray("contests").remove(1));
        // User index 3 has no coins. Tapping Play must show the not_enough_entry_coin dialog and
        // leave the backend balance at 0.
        ContestActivity contests = contests(home("newcomer-contest@example.com", 3));
        assertTrue(TestApp.texts(contests).contains("No upcoming contest"));
        page(contests, 0).getChildAt(0).findViewById(R.id.btnplay).performClick();
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains(contests.getString(R.string.not_enough_entry_coin)));
        assertEquals(0, coins(3));

        ConnectivityManager network = (ConnectivityManager) TestApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly built ContestActivity must show msg_no_internet
        // instead of loading contests.
        shadowOf(network).setActiveNetworkInfo(null);
        ContestActivity offline = Robolectric.buildActivity(ContestActivity.class).setup().get();
        TestApp.waitFor(() -> TestApp.texts(offline).contains(offline.getString(R.string.msg_no_internet)));
    }
}
