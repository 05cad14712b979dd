/*
 * Plays the robot battle through the real screens. play logs in, taps Home's play-with-AI card,
 * waits for the category on CategoryActivity, taps it and builds RobotPlayActivity from the intent
 * that screen started. Time moves only through idle, which advances the main looper's clock and
 * runs what comes due, so the ring, the robot's pick and the move to the next question are checked
 * at exact seconds. Each test starts on reseeded backend data, which fixes the question sets per
 * category; one test adds questions through QuizBackend.edit before playing.
 */
package com.bralano.exitexam.battle;

import static com.bralano.exitexam.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bralano.exitexam.R;
import com.bralano.exitexam.utils.helper.CircleTimer;
import com.bralano.exitexam.view.activity.CategoryActivity;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.activity.RobotPlayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ads.SessionPrefs;
import stubs.backend.QuizBackend;

/** The robot battle, from Home's play-with-AI card through a category. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RobotBattleTest.RealViewAnimator.class)
public class RobotBattleTest {

    /**
     * Runs ViewAnimator's own code: Robolectric's ShadowViewAnimator keeps a child index of its own that
     * ViewSwitcher.getNextView never reads, so a TextSwitcher shows the old text after every second
     * setText (robolectric/robolectric#3319).
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    @Before
    public void setUp() {
        // Reseeds the backend before each test, so every test finds the same question sets.
        freshBackend();
    }

    static void idle(long ms) {
        // idle(0) runs only tasks already due without moving the clock; idle(5000) moves it five
        // seconds and fires the ticks that fall within them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View withText(View root, String text) {
        // Depth-first: returns the first TextView whose whole text equals the given one and that
        // is on screen; partial matches and hidden views are skipped, and null means no match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text: the click lands on the nearest view that handles it. */
    static void click(View root, String text) {
        View v = withText(root, text);
        assertNotNull("shown: " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Runs what the click posted, such as the score update, without moving the clock.
        idle(0);
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // A TextSwitcher holds two TextViews; only the current one has the text on screen.
        if (v instanceof TextSwitcher) v = ((TextSwitcher) v).getCurrentView();
        return ((TextView) v).getText().toString();
    }

    static Drawable.ConstantState background(View options, String option) {
        // Drawables from one resource share a ConstantState, so tests compare this by identity
        // with right_gradient or wrong_gradient to tell how the option was marked.
        return ((View) withText(options, option).getParent()).getBackground().getConstantState();
    }

    static int ring(Activity a) {
        // Read as seconds left: a ring at 30 reads 25 after idle(5000).
        return ((CircleTimer) a.findViewById(R.id.circleTimer)).getCurrentProgress();
    }

    static ActivityController<RobotPlayActivity> play(String category) {
        Home home = logIn("abebe@example.com");
        home.findViewById(R.id.play_with_ai).performClick();
        CategoryActivity categories = next(home, CategoryActivity.class);
        // The category list fills from a server reply, so the name is awaited before tapping.
        waitFor(() -> withText(categories.getWindow().getDecorView(), category) != null);
        click(categories.getWindow().getDecorView(), category);
        // The game is built from the intent the tap started, extras included, as the category
        // screen asked.
        ActivityController<RobotPlayActivity> game = Robolectric.buildActivity(RobotPlayActivity.class, shadowOf(categories).getNextStartedActivity()).setup();
        // Options show once questions have arrived; one more second then passes, and the tests'
        // ring readings start from there.
        waitFor(() -> game.get().findViewById(R.id.innerLayout).isShown());
        idle(1000);
        // Returns the controller so a test can drive pause, stop, restart and destroy.
        return game;
    }

    static RobotPlayActivity startGame(String category) {
        return play(category).get();
    }

    @Test
    public void robotBattleScoresPicksShowsTheRobotsChoiceAndEndsInTheResult() {
        // Set before the game starts; option text must then measure 24 sp converted to pixels.
        SessionPrefs.setFontSizePref(context(), "24");
        RobotPlayActivity game = startGame("Mathematics");
        TextView option = game.findViewById(R.id.btnOpt1);
        float px24 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, game.getResources().getDisplayMetrics());
        assertEquals(px24, option.getTextSize(), 0.01f);
        View options = game.findViewById(R.id.innerLayout);
        // Right options of the four seeded Mathematics questions, in the order they are asked.
        String[] right = {"42", "20", "2x", "56"};
        for (int i = 0; i < right.length; i++) {
            assertEquals((i + 1) + "/4", text(game, R.id.tvIndex));
            int left = ring(game);
            idle(5000);
            assertEquals("the ring counts the seconds down", left - 5, ring(game));
            click(options, right[i]);
            // A right pick raises the player's score to the question number: 1 after the first, 4
            // after the last.
            assertEquals(String.valueOf(i + 1), text(game, R.id.right_p1));
            int labels = 0;
            for (int id : new int[]{R.id.p2ans_a, R.id.p2ans_b, R.id.p2ans_c, R.id.p2ans_d, R.id.p2ans_e}) {
                labels += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            // Exactly one of the five robot labels is visible, on the option the robot chose.
            assertEquals("the robot's label on the one option it chose", 1, labels);
            idle(1000);
        }
        Dialog result = ShadowDialog.getLatestDialog();
        // If the robot also got all four right, the result dialog shows the draw message;
        // otherwise the player, with 4, wins.
        if (text(game, R.id.right_p2).equals("4")) {
            assertEquals(game.getString(R.string.msg_draw_game), ((TextView) result.findViewById(R.id.tv_message)).getText().toString());
            return;
        }
        assertEquals(game.getString(R.string.congrats), ((TextView) result.findViewById(R.id.txt_result_title)).getText().toString());
        assertEquals(game.getString(R.string.winner), ((TextView) result.findViewById(R.id.winnerstatus)).getText().toString());
        // Play next finishes this game and starts a new one, back at 1/4 with a score of 0.
        result.findViewById(R.id.tvPlayNext).performClick();
        assertTrue(game.isFinishing());
        RobotPlayActivity again = next(game, RobotPlayActivity.class);
        waitFor(() -> again.findViewById(R.id.innerLayout).isShown());
        idle(1000);
        assertEquals("1/4", text(again, R.id.tvIndex));
        assertEquals("0", text(again, R.id.right_p1));
    }

    @Test
    public void theRobotPicksAShownOptionAndItsLabelIsGreenOnlyWhenRight() {
        // Seven deep copies of the sixth seeded question, with ids 20 to 26, bring the Physics
        // round to the ten questions the index counts.
        QuizBackend.edit(state -> {
            JsonArray questions = state.getAsJsonArray("questions");
            for (int i = 0; i < 7; i++) {
                JsonObject trueFalse = questions.get(5).getAsJsonObject().deepCopy();
                trueFalse.addProperty("id", String.valueOf(20 + i));
                questions.add(trueFalse);
            }
        });
        RobotPlayActivity game = startGame("Physics");
        Drawable.ConstantState right = game.getDrawable(R.drawable.right_gradient).getConstantState();
        for (int i = 1; i <= 10; i++) {
            assertEquals(i + "/10", text(game, R.id.tvIndex));
            // The player always taps the first option; idle(0) then lets the robot's label appear.
            game.findViewById(R.id.a_layout).performClick();
            idle(0);
            View label = null;
            for (int id : new int[]{R.id.p2ans_a, R.id.p2ans_b, R.id.p2ans_c, R.id.p2ans_d, R.id.p2ans_e}) {
                // Keeps the visible label among the five.
                label = game.findViewById(id).getVisibility() == View.VISIBLE ? game.findViewById(id) : label;
            }
            assertTrue("the robot picks an option shown", label.isShown());
            // The robot's option counts as right when its layout got the right_gradient
            // background.
            boolean onRight = ((View) label.getParent()).getBackground().getConstantState() == right;
            // The label's color follows that: right_dark on the right option, wrong_dark on any
            // other.
            assertEquals(game.getColor(onRight ? R.color.right_dark : R.color.wrong_dark), ((TextView) label).getCurrentTextColor());
            idle(1000);
        }
    }

    @Test
    public void theClockStopsWhileTheScreenIsAwayAndGoesOnWhenItIsBack() {
        ActivityController<RobotPlayActivity> controller = play("Programming");
        RobotPlayActivity game = controller.get();
        idle(5000);
        int left = ring(game);
        // With the screen paused and stopped, ten seconds pass and the ring does not move.
        controller.pause().stop();
        idle(10000);
        assertEquals(left, ring(game));
        // Back in the foreground the clock resumes: five seconds lower the ring by five from where
        // it stopped.
        controller.restart().resume();
        idle(5000);
        assertEquals(left - 5, ring(game));
        controller.pause().stop().destroy();
        // After destroy, no ContentObserver remains registered on the external images URI.
        assertTrue(shadowOf(game.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void trueFalseKeepsTheServersOrderAndAnImageQuestionShowsItsImage() {
        RobotPlayActivity game = startGame("Physics");
        View options = game.findViewById(R.id.innerLayout);
        // Newton answers the first Physics question; a second later a true/false question follows.
        click(options, "Newton");
        idle(1000);
        assertEquals("True", text(game, R.id.btnOpt1));
        assertEquals("False", text(game, R.id.btnOpt2));
        // A two-option question hides the third and fourth option layouts.
        assertFalse(game.findViewById(R.id.c_layout).isShown());
        assertFalse(game.findViewById(R.id.d_layout).isShown());
        // Answering it leads to a question that shows an image.
        click(options, "True");
        idle(1000);
        assertTrue(game.findViewById(R.id.imgQuestion).isShown());
    }

    @Test
    public void timeoutsScoreBothWrongAndAllTimeoutsEndInTheDrawDialog() {
        RobotPlayActivity game = startGame("Programming");
        for (int i = 1; i <= 3; i++) {
            assertEquals(i + "/3", text(game, R.id.tvIndex));
            // Each of the three Programming questions goes unanswered; at 25 seconds the ring is
            // red.
            idle(25000);
            assertEquals("red in the last seconds", Color.RED, ((CircleTimer) game.findViewById(R.id.circleTimer)).getProgressColor());
            // Six more seconds time the question out, and neither side scores.
            idle(6000);
            assertEquals("0", text(game, R.id.right_p1));
            assertEquals("0", text(game, R.id.right_p2));
        }
        // Ending 0 to 0 brings the draw dialog, whose OK closes the game.
        Dialog draw = ShadowDialog.getLatestDialog();
        assertTrue(draw.isShowing());
        assertEquals(game.getString(R.string.msg_draw_game), ((TextView) draw.findViewById(R.id.tv_message)).getText().toString());
        draw.findViewById(R.id.btn_ok).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingAsksFirstStayingResumesTheClockAndAWrongPickShowsTheRightOption() {
        RobotPlayActivity game = startGame("Programming");
        idle(10000);
        int left = ring(game);
        game.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.msg_alert_leave), ((TextView) leave.findViewById(R.id.tv_message)).getText().toString());
        idle(10000);
        // While the leave prompt is up, ten seconds pass with the ring unchanged; choosing to stay
        // restarts it from that reading.
        assertEquals("the clock stops while asking", left, ring(game));
        leave.findViewById(R.id.btnNo).performClick();
        idle(5000);
        assertEquals(left - 5, ring(game));
        View options = game.findViewById(R.id.innerLayout);
        // A wrong pick keeps the score at 0, marks const with wrong_gradient and shows final, the
        // right option, with right_gradient.
        click(options, "const");
        assertEquals("0", text(game, R.id.right_p1));
        assertSame(game.getDrawable(R.drawable.wrong_gradient).getConstantState(), background(options, "const"));
        assertSame(game.getDrawable(R.drawable.right_gradient).getConstantState(), background(options, "final"));
        // Quitting asks through a dialog; its OK finishes the game.
        game.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(game.isFinishing());
    }
}
