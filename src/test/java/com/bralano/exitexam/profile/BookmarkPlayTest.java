/*
 * Robolectric tests for BookmarkPlay, the timed quiz over bookmarked questions that the list's
 * Play button opens. start() can first replace user "1"'s bookmarks. It then opens the list
 * through the Profile tab, taps Play, builds the activity from the captured intent and keeps its
 * controller in play. Time moves only when seconds() idles the main looper. That drives both the
 * one-second step after a pick and the countdown ring. Options are found by their text, not by
 * their slot, and their backgrounds are compared by drawable resource id.
 */
package com.bralano.exitexam.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.utils.helper.CircleTimer;
import com.bralano.exitexam.utils.helper.TouchImageView;
import com.bralano.exitexam.view.activity.BookmarkList;
import com.bralano.exitexam.view.activity.BookmarkPlay;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

import stubs.backend.QuizBackend;

@RunWith(RobolectricTestRunner.class)
public class BookmarkPlayTest {

    /**
     * LAYOUTS and TEXTS run in parallel: index i is option slot i, from A to E.
     */
    private static final int[] LAYOUTS = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};
    private static final int[] TEXTS = {R.id.btnOpt1, R.id.btnOpt2, R.id.btnOpt3, R.id.btnOpt4, R.id.btnOpt5};

    /**
     * Set by start() and destroyed in tearDown. A test that destroys it itself sets it to null so
     * tearDown does not destroy it twice.
     */
    private ActivityController<BookmarkPlay> play;
    /**
     * The list is kept so that a test can inspect its rows after Play has been tapped.
     */
    private BookmarkList list;

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    @After
    public void tearDown() {
        if (play != null) {
            play.pause().stop().destroy();
        }
    }

    /** Abebe's bookmarks (3 and 5 unless given) in the list, and the play screen its Play button opens. */
    private BookmarkPlay start(String... bookmarks) {
        if (bookmarks.length > 0) {
            JsonArray ids = new JsonArray();
            for (String id : bookmarks) {
                ids.add(id);
            }
            QuizBackend.edit(state -> state.getAsJsonObject("bookmarks").add("1", ids));
        }
        list = ProfileRows.open("abebe@example.com", R.id.Bookmark, BookmarkList.class);
        TestApp.waitFor(() -> list.findViewById(R.id.btnPlay).isShown());
        list.findViewById(R.id.btnPlay).performClick();
        // Robolectric records the intent instead of starting it, so the play screen is built from
        // that intent explicitly.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BookmarkPlay.class.getName(), intent.getComponent().getClassName());
        play = Robolectric.buildActivity(BookmarkPlay.class, intent).setup();
        return play.get();
    }

    private static String text(BookmarkPlay screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Position (0 = A) of the shown option with this text. */
    private static int slot(BookmarkPlay screen, String option) {
        for (int i = 0; i < TEXTS.length; i++) {
            if (screen.findViewById(LAYOUTS[i]).isShown() && text(screen, TEXTS[i]).equals(option)) {
                return i;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static View option(BookmarkPlay screen, String option) {
        return screen.findViewById(LAYOUTS[slot(screen, option)]);
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Idling the main looper for s seconds moves the clock forward and runs every posted task and
     * timer that falls due in that time.
     */
    private static void seconds(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void picksAreScoredAndTheEndShowsTheCompletePanel() {
        BookmarkPlay screen = start();
        assertEquals("1/2", text(screen, R.id.tvIndex));
        assertEquals("The derivative of x^2 is", text(screen, R.id.txtQuestion));
        View right = option(screen, "2x");
        right.performClick();
        assertEquals(R.drawable.right_gradient, background(right));

        // One second after a pick, the screen moves to the next question.
        seconds(1);
        assertEquals("2/2", text(screen, R.id.tvIndex));
        assertEquals("The unit of force is the", text(screen, R.id.txtQuestion));
        View wrong = option(screen, "Joule");
        wrong.performClick();
        assertEquals(R.drawable.wrong_gradient, background(wrong));
        // A wrong pick colours itself with the wrong drawable and marks the right option with the
        // right one.
        assertEquals(R.drawable.right_gradient, background(option(screen, "Newton")));

        seconds(1);
        // After the last question, the completion panel replaces both the question and the ring.
        assertTrue(screen.findViewById(R.id.alertLyt).isShown());
        assertEquals(screen.getString(R.string.all_complete_msg), text(screen, R.id.tvAlert));
        assertFalse(screen.findViewById(R.id.innerLayout).isShown());
        assertFalse(screen.findViewById(R.id.circleTimer).isShown());
    }

    @Test
    public void showAnswerNamesTheLetterOfTheRightOption() {
        BookmarkPlay screen = start();
        screen.findViewById(R.id.btnAnswer).performClick();
        // Only letters A to D can be produced here. For example, "2x" in slot 2 gives 'C'.
        assertEquals(screen.getString(R.string.true_ans) + "ABCD".charAt(slot(screen, "2x")), text(screen, R.id.btnAnswer));
    }

    @Test
    public void theRingCountsDownAndTimingOutMovesOn() {
        BookmarkPlay screen = start();
        CircleTimer ring = screen.findViewById(R.id.circleTimer);
        // After 10 s the ring reads 20, within 1. It is white at that point and red by 25 s. The
        // timeout falls between 25 s and 31 s, which moves the screen from 1/2 to 2/2.
        seconds(10);
        assertEquals(20, ring.getCurrentProgress(), 1);
        assertEquals(Color.parseColor("#FFFFFF"), ring.getProgressColor());
        seconds(15);
        assertEquals(Color.RED, ring.getProgressColor());
        assertEquals("1/2", text(screen, R.id.tvIndex));
        seconds(6);
        assertEquals("2/2", text(screen, R.id.tvIndex));
    }

    @Test
    public void pauseAndResumeKeepTheTimeLeft() {
        BookmarkPlay screen = start();
        seconds(10);
        play.pause();
        seconds(60);
        play.resume();
        seconds(19);
        assertEquals("1/2", text(screen, R.id.tvIndex));
        seconds(2);
        assertEquals("2/2", text(screen, R.id.tvIndex));
    }

    @Test
    public void backWithinTheSecondAfterAPickLeavesNothingRunning() {
        // The test destroys the screen itself, then clears earlier vibrations. Forty idle seconds
        // would fire any timer left running, and neither a buzz nor a registered image observer
        // may remain.
        BookmarkPlay screen = start();
        option(screen, "2x").performClick();
        screen.onBackPressed();
        play.pause().stop().destroy();
        play = null;
        ShadowVibrator.reset();
        seconds(40);
        assertEquals("no timeout buzzes after leaving", 0, shadowOf(screen.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void trueFalseKeepsItsOrderAndImageQuestionsZoom() {
        // Question index 4 gets an image. The bookmarks 6 then 5 give a true/false question first
        // and that image question second.
        QuizBackend.edit(state -> state.getAsJsonArray("questions").get(4).getAsJsonObject().addProperty("image", "images/force.png"));
        BookmarkPlay screen = start("6", "5");
        // List row 1 holds question 5, which now shows the image in the list too.
        ImageView listImage = ProfileRows.row(list, 1).findViewById(R.id.queImg);
        assertTrue(listImage.isShown());
        assertEquals("True", text(screen, R.id.btnOpt1));
        assertEquals("False", text(screen, R.id.btnOpt2));
        // A true/false question shows only two options, in True, False order.
        assertFalse(screen.findViewById(R.id.c_layout).isShown());
        assertFalse(screen.findViewById(R.id.d_layout).isShown());
        option(screen, "True").performClick();

        seconds(1);
        TouchImageView image = screen.findViewById(R.id.imgQuestion);
        assertFalse(screen.findViewById(R.id.txtQuestion).isShown());
        assertEquals("The unit of force is the", text(screen, R.id.tvImgQues));
        assertTrue(image.isShown());
        // Both images load asynchronously, so the test waits for their drawables before zooming.
        TestApp.waitFor(() -> image.getDrawable() != null && listImage.getDrawable() != null);
        screen.findViewById(R.id.imgZoom).performClick();
        // One tap on the zoom button sets the zoom to 1.25.
        assertEquals(1.25f, image.getCurrentZoom(), 0.001f);
    }
}
