package com.bralano.exitexam.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.Home;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.ApiRequests;
import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** The leaderboard tab. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /** Selects the tab; the home tab (with its own list) is gone once the rank panel is there. */
    private static void openTab(Home home) {
        home.findViewById(R.id.nav_leaderboard).performClick();
        TestApp.waitFor(() -> home.findViewById(R.id.rankLyt) != null);
    }

    /**
     * Adds ten more players (score 0, ranks 3 to 12: two pages of PAGE_LIMIT 10), opens the tab and
     * returns the board's list once it has its first page.
     */
    private static RecyclerView boardOfTwelve(Home home) {
        AtomicInteger signedUp = new AtomicInteger();
        for (int rank = 3; rank <= 12; rank++) {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.USER_SIGNUP, "1");
            params.put(ApiConstants.FIREBASE_ID, "t6-player-" + rank);
            params.put(ApiConstants.EMAIL, "t6-player-" + rank + "@example.com");
            params.put(ApiConstants.NAME, "Player " + rank);
            ApiRequests.startSecondarySession((ok, reply) -> signedUp.incrementAndGet(), params);
        }
        TestApp.waitFor(() -> signedUp.get() == 10);
        openTab(home);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        TestApp.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Scrolls the list to its last row, then runs the main looper for the time given. */
    private static int scrollToEnd(RecyclerView list, long millis) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void boardShowsPodiumMyRankAndPagesToTheLastRank() {
        TestApp.freshBackend();
        Home home = TestApp.logIn("abebe@example.com");
        RecyclerView list = boardOfTwelve(home);
        List<String> texts = TestApp.texts(home);
        // podium: Sara (1), Abebe (2), Player 3; the list from rank 4; my rank panel: 2, Abebe
        assertTrue(texts.toString(), texts.containsAll(List.of("Sara Tesfaye", "Player 3", "4", "Player 4")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rankLyt).getVisibility());
        assertEquals("2", ((android.widget.TextView) home.findViewById(R.id.rankLyt).findViewById(R.id.tvRank)).getText());

        // scrolling to the end shows the loading row, then the next page (ranks 11, 12)
        TestApp.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return TestApp.texts(home).contains("Player 12");
        });
        TestApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return list.getAdapter().getItemCount() == 10; // podium + ranks 4..12, no loading row
        });
    }

    @Test
    public void offlineShowsTheMessageAndReloadFetchesTheBoard() {
        TestApp.freshBackend();
        Home home = TestApp.logIn("abebe@example.com");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openTab(home);
        ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(home.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        home.findViewById(R.id.reload).performClick();
        TestApp.waitFor(() -> flipper.getDisplayedChild() == 2);
        assertTrue(TestApp.texts(home).contains("Sara Tesfaye"));
    }

    /** A failed first page shows the reload page. */
    @Test
    public void aFailedFirstPageShowsTheReloadPage() {
        TestApp.freshBackend();
        Home home = TestApp.logIn("abebe@example.com");
        QuizBackend.stop();
        openTab(home);
        ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
        TestApp.waitFor(() -> flipper.getDisplayedChild() == 1);
        assertTrue(home.findViewById(R.id.reload).isShown());
    }

    /** A failed next page drops its loading row, and the next scroll loads that page. */
    @Test
    public void aFailedNextPageIsLoadedByTheNextScroll() {
        TestApp.freshBackend();
        Home home = TestApp.logIn("abebe@example.com");
        RecyclerView list = boardOfTwelve(home);
        JsonObject players = QuizBackend.state();
        QuizBackend.stop();
        TestApp.waitFor(() -> scrollToEnd(list, 50) == 9); // podium + ranks 4..10 + the loading row
        TestApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return list.getAdapter().getItemCount() == 8;
        });

        TestApp.freshBackend();
        QuizBackend.edit(s -> players.entrySet().forEach(e -> s.add(e.getKey(), e.getValue())));
        list.scrollToPosition(0); // the user scrolls back up, then down again
        TestApp.waitFor(() -> scrollToEnd(list, 1000) > 0 && TestApp.texts(home).contains("Player 11"));
    }
}
