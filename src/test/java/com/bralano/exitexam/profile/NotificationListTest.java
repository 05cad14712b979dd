/*
 * Robolectric tests for NotificationList, opened either through the Profile tab or built directly.
 * The stub backend's "notifications" array decides what the list shows. The tests cover rendered
 * rows, per-row backgrounds and images, rows reused while scrolling, an empty reply, a failed
 * request, and the offline snackbar with its retry.
 */
package com.bralano.exitexam.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.NotificationList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.ads.SessionPrefs;
import stubs.backend.QuizBackend;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /**
     * Builds the screen with no login and no Profile tab, for tests that need only the list.
     */
    private static NotificationList open() {
        Context context = TestApp.context();
        return Robolectric.buildActivity(NotificationList.class, new Intent(context, NotificationList.class)).setup().get();
    }

    private static boolean shows(NotificationList screen, String text) {
        return TestApp.texts(screen).contains(text);
    }

    @Test
    public void profileRowShowsTheServersNotificationsAndResetsTheCount() {
        // The saved count starts at 3 so the test can check that opening the list resets it to 0.
        SessionPrefs.setNotificationCount(3, TestApp.context());
        NotificationList screen = ProfileRows.open("abebe@example.com", R.id.notification, NotificationList.class);
        TestApp.waitFor(() -> shows(screen, "New contest"));
        // Besides the titles and messages, the rows show short texts, "We" and "Ne", that match
        // the first two letters of each title.
        assertTrue(TestApp.texts(screen).containsAll(List.of("We", "Welcome",
                "Welcome to Exit Exam! Start with a free category.", "Ne", "The weekly contest is live. Play now and win coins.")));
        View first = ProfileRows.row(screen, 0);
        View second = ProfileRows.row(screen, 1);
        // Row 0 uses the blue background and row 1 the purple one.
        assertEquals(R.drawable.blue_white_bg, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.purple_white_bg, shadowOf(second.getBackground()).getCreatedFromResId());
        // Only the second notification has a picture, so only its image view is VISIBLE.
        assertEquals(View.GONE, first.findViewById(R.id.img).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.img).getVisibility());
        assertEquals(0, SessionPrefs.getNotificationCount(screen));
    }

    @Test
    public void rowsWithoutAPictureShowNoneWhenScrolledToAfterRowsWithOne() {
        // Twelve rows are built, and only the first 4 have an image path. Scrolling through them
        // in turn binds rows without a picture after rows that had one.
        QuizBackend.edit(state -> {
            JsonArray rows = new JsonArray();
            for (int i = 0; i < 12; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("title", "Note " + i);
                row.addProperty("message", "Message " + i);
                row.addProperty("image", i < 4 ? "images/contest.png" : "");
                row.addProperty("date", "2024-09-01 10:00:00");
                rows.add(row);
            }
            state.add("notifications", rows);
        });
        NotificationList screen = open();
        TestApp.waitFor(() -> shows(screen, "Note 0"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < 12; i++) {
            list.scrollToPosition(i);
            // Idling lets the scroll lay out and bind the row. Without it, row() can return null
            // for a position not yet bound.
            ShadowLooper.idleMainLooper();
            // A row view reused from a row with a picture must still be GONE when it binds a row
            // whose image path is empty.
            assertEquals("Note " + i, i < 4 ? View.VISIBLE : View.GONE, ProfileRows.row(screen, i).findViewById(R.id.img).getVisibility());
        }
    }

    @Test
    public void anErrorReplyShowsNoNotification() {
        // An empty array counts as an error reply, and the screen shows its no-notification text.
        QuizBackend.edit(state -> state.add("notifications", new JsonArray()));
        NotificationList screen = open();
        String empty = screen.getString(R.string.no_notification);
        TestApp.waitFor(() -> shows(screen, empty));
    }

    @Test
    public void aFailedRequestEndsTheShimmerWithAMessage() {
        // With the backend stopped, the request fails. The shimmer must stop and hide, and the
        // error text must appear.
        QuizBackend.stop();
        NotificationList screen = open();
        TestApp.waitFor(() -> shows(screen, screen.getString(R.string.something_went_wrong)));
        assertFalse(screen.findViewById(R.id.shimmer_view_container).isShown());
    }

    @Test
    public void offlineShowsTheSnackbarAndRetryLoads() {
        ConnectivityManager manager = (ConnectivityManager) TestApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the network can be restored before the snackbar's
        // retry.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        NotificationList screen = open();
        TestApp.waitFor(() -> shows(screen, screen.getString(R.string.msg_no_internet)));
        assertFalse(shows(screen, "Welcome"));
        shadowOf(manager).setActiveNetworkInfo(online);
        // The snackbar's action view id comes from the Material library's resources.
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.waitFor(() -> shows(screen, "Welcome"));
    }
}
