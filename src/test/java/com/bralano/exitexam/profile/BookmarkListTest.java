/*
 * Robolectric tests for the bookmark list that the Profile tab opens. Deletes are checked on the
 * server through QuizBackend state, where user "1"'s bookmark array is stored. Tests seed a local
 * preference flag or the server's bookmark array, or log in as a user with no bookmarks, then
 * check the rows, the Play button and the empty message.
 */
package com.bralano.exitexam.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.BookmarkList;
import com.bralano.exitexam.view.activity.SettingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.ads.SessionPrefs;
import stubs.backend.QuizBackend;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListTest {

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /**
     * Returns the JSON text of user "1"'s bookmark array, or "[]" when the key is absent. This
     * lets "[]" match both an emptied array and a removed key.
     */
    private static String serverBookmarks() {
        JsonElement marks = QuizBackend.state().getAsJsonObject("bookmarks").get("1");
        return marks == null ? "[]" : marks.toString();
    }

    /**
     * Row 0's question text is used to wait until the list has rebound after a delete, not just
     * until the server has changed.
     */
    private static String firstQuestion(BookmarkList screen) {
        return ((TextView) ProfileRows.row(screen, 0).findViewById(R.id.tvQuestion)).getText().toString();
    }

    @Test
    public void profileRowListsBookmarksAndDeleteRemovesThemOnTheServer() {
        // The local flag question_3 is set first so that the test can check that deleting that
        // bookmark clears it.
        SessionPrefs.setBoolean(TestApp.context(), "question_3", true);
        BookmarkList screen = ProfileRows.open("abebe@example.com", R.id.Bookmark, BookmarkList.class);
        TestApp.waitFor(() -> ProfileRows.row(screen, 1) != null);
        String answer = screen.getString(R.string.answerbookmark);
        assertTrue(TestApp.texts(screen).containsAll(List.of("1", "The derivative of x^2 is", answer + "2x",
                screen.getString(R.string.extra_note) + "The derivative of x^n is n x^(n-1).",
                "2", "The unit of force is the", answer + "Newton")));
        assertTrue(screen.findViewById(R.id.btnPlay).isShown());

        ProfileRows.row(screen, 0).findViewById(R.id.imgDelete).performClick();
        // The wait needs both conditions: the server keeps only "5", and the second question has
        // moved up to row 0.
        TestApp.waitFor(() -> serverBookmarks().equals("[\"5\"]") && firstQuestion(screen).equals("The unit of force is the"));
        assertFalse(SessionPrefs.getBoolean("question_3", screen));
        assertTrue(screen.findViewById(R.id.btnPlay).isShown());

        // Deleting the last bookmark leaves "[]". The empty message then shows and the Play button
        // hides.
        ProfileRows.row(screen, 0).findViewById(R.id.imgDelete).performClick();
        TestApp.waitFor(() -> serverBookmarks().equals("[]"));
        assertTrue(screen.findViewById(R.id.emptyMsg).isShown());
        assertFalse(screen.findViewById(R.id.btnPlay).isShown());
    }

    @Test
    public void aRowRefilledAfterADeleteShowsNoImageOfTheDeletedQuestion() {
        // The order 7 then 3 puts a question that has an image first. After it is deleted, the row
        // view showing question 3 must not keep the old image.
        JsonArray marks = new JsonArray();
        marks.add("7");
        marks.add("3");
        QuizBackend.edit(state -> state.getAsJsonObject("bookmarks").add("1", marks));
        BookmarkList screen = ProfileRows.open("abebe@example.com", R.id.Bookmark, BookmarkList.class);
        TestApp.waitFor(() -> ProfileRows.row(screen, 1) != null);
        assertTrue(ProfileRows.row(screen, 0).findViewById(R.id.queImg).isShown());

        ProfileRows.row(screen, 0).findViewById(R.id.imgDelete).performClick();
        TestApp.waitFor(() -> serverBookmarks().equals("[\"3\"]") && firstQuestion(screen).equals("The derivative of x^2 is"));
        assertFalse(ProfileRows.row(screen, 0).findViewById(R.id.queImg).isShown());
    }

    @Test
    public void noBookmarksShowsTheEmptyMessageAndTheMenuOpensSettings() {
        // This user has no bookmarks. The settings menu item works from the empty state too.
        BookmarkList screen = ProfileRows.open("t7.nomarks@example.com", R.id.Bookmark, BookmarkList.class);
        TestApp.waitFor(() -> screen.findViewById(R.id.emptyMsg).isShown());
        assertFalse(screen.findViewById(R.id.btnPlay).isShown());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.setting));
        assertNotNull(TestApp.next(screen, SettingActivity.class));
    }
}
