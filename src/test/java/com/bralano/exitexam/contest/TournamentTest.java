/*
 * Tests a contest from play to review, with TournamentPlay started directly from an intent and the
 * user id fixed to "2". page finds the resumed fragment's view, and option finds an answer row by
 * its visible text. look reads the drawable resource behind a background to tell chosen, right,
 * wrong and attended states apart. grid opens the question-number dialog, and submit clicks Submit
 * and reads the stored score from the backend. Contest "1" has three questions, and the tests move
 * through them with Next and the grid.
 */
package com.bralano.exitexam.contest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.utils.helper.TouchImageView;
import com.bralano.exitexam.view.activity.TournamentPlay;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import app.ads.SessionPrefs;
import stubs.backend.QuizBackend;

/** Playing a contest (TournamentPlay, QuestionFragment, the grid, ReviewFragment). */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

    @Before
    public void setUp() {
        TestApp.freshBackend();
        // submit reads contest_scores under key "2", so this id must match it.
        SessionPrefs.setString("userId", "2", TestApp.context());
    }

    /** TournamentPlay as the contest list starts it. */
    private static ActivityController<TournamentPlay> start(String contestId) {
        // Uses the same "id" and "title" extras that the contest list was seen to send in
        // ContestTest.
        Intent intent = new Intent(TestApp.context(), TournamentPlay.class).putExtra("id", contestId).putExtra("title", "Cup");
        return Robolectric.buildActivity(TournamentPlay.class, intent).setup();
    }

    private static TournamentPlay play(String contestId) {
        return start(contestId).get();
    }

    private static TournamentPlay live() {
        TournamentPlay play = play("1");
        // page is null until a question fragment is resumed, so the wait ends once the first
        // question is on screen.
        TestApp.waitFor(() -> page(play) != null);
        return play;
    }

    /** The page on screen (the one resumed). */
    private static View page(TournamentPlay play) {
        // The resumed fragment is taken as the one on screen, since other pages in the manager are
        // not resumed.
        for (Fragment f : play.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The option row showing the text. */
    private static ViewGroup option(TournamentPlay play, String text) {
        // Checks rows a to d in order and matches whole TextView texts, so "15" does not match
        // "150". An AssertionError naming the text is thrown when no row shows it.
        for (int id : new int[]{R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout}) {
            ViewGroup row = page(play).findViewById(id);
            if (ContestTest.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text);
    }

    private static int look(View view) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // tests compare with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int label(TournamentPlay play, String text) {
        // Child 0 of an option row is its letter label, whose background marks the choice.
        return look(option(play, text).getChildAt(0));
    }

    /** Opens the question grid; its number cells. */
    private static List<View> grid(TournamentPlay play) {
        play.findViewById(R.id.btnGrid).performClick();
        RecyclerView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Three cells, one per question in contest "1".
        TestApp.waitFor(() -> numbers.getChildCount() == 3);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            cells.add(numbers.getChildAt(i).findViewById(R.id.tvQueNo));
        }
        return cells;
    }

    private static int submit(TournamentPlay play) {
        play.findViewById(R.id.btnSubmit).performClick();
        TestApp.waitFor(() -> play.findViewById(R.id.tvScore).isShown());
        // The score is read for contest "1" and user "2" only, so submit suits tests that play
        // contest 1.
        return QuizBackend.state().getAsJsonObject("contest_scores").getAsJsonObject("1").get("2").getAsInt();
    }

    private static String text(TournamentPlay play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    @Test
    public void contestIsAnsweredPagedThroughTheGridSubmittedAndReviewed() {
        TournamentPlay play = live();
        assertEquals("1/3", text(play, R.id.tvCount));
        option(play, "15").performClick();
        play.findViewById(R.id.btnNext).performClick();
        option(play, "90 C").performClick();
        List<View> cells = grid(play);
        // After answering questions 1 and 2, their cells are attended and cell 3 keeps the default
        // background.
        assertEquals(List.of(R.drawable.ic_attended_bg, R.drawable.ic_attended_bg, R.drawable.bottom_view_bg),
                List.of(look(cells.get(0)), look(cells.get(1)), look(cells.get(2))));
        // Tapping a cell closes the grid dialog and jumps to that question, here 3/3.
        cells.get(2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3/3", text(play, R.id.tvCount));

        // One of three answers is right. In review "15" is marked right, and on page 2 the chosen
        // "90 C" is wrong while "100 C" is marked right.
        assertEquals(1, submit(play));
        assertEquals(play.getString(R.string.score_out_of_total, 1, 3), text(play, R.id.tvScore));
        assertEquals(R.drawable.right_gradient, look(option(play, "15")));
        play.findViewById(R.id.btnNext).performClick();
        assertEquals(R.drawable.wrong_gradient, look(option(play, "90 C")));
        assertEquals(R.drawable.right_gradient, look(option(play, "100 C")));
    }

    @Test
    public void aSecondTapClearsTheChoiceAndAChoiceSurvivesPagingBack() {
        TournamentPlay play = live();
        option(play, "15").performClick();
        assertEquals(R.drawable.opation_bgblue, label(play, "15"));
        // A second tap on the same option clears it back to the border background.
        option(play, "15").performClick();
        assertEquals(R.drawable.opation_border, label(play, "15"));
        option(play, "14").performClick();
        // Jumping to page 3 and back makes page 1 be built again, and the choice of "14" must come
        // back while "15" stays cleared.
        grid(play).get(2).performClick();
        grid(play).get(0).performClick();
        assertEquals("page 1 is built again", "1/3", text(play, R.id.tvCount));
        assertEquals(R.drawable.opation_bgblue, label(play, "14"));
        assertEquals(R.drawable.opation_border, label(play, "15"));
        assertEquals("the cleared right answer scores nothing", 0, submit(play));
    }

    @Test
    public void aRightAnswerWrittenWithMarkupScoresWhenChosen() {
        // Writes option A with HTML markup; the row still shows "15", and choosing it must score
        // as the right answer.
        QuizBackend.edit(state -> state.getAsJsonArray("contest_questions").get(0).getAsJsonObject()
                .addProperty("option_a", "<b>15</b>"));
        TournamentPlay play = live();
        option(play, "15").performClick();
        assertEquals(1, submit(play));
    }

    @Test
    public void questionAndReviewPagesSurviveTheSystemRecreatingTheScreen() {
        ActivityController<TournamentPlay> controller = start("1");
        TestApp.waitFor(() -> page(controller.get()) != null);
        // Recreation must restore a question page showing "15". After submitting, a second
        // recreation shows only the already-played message and the title.
        controller.recreate();
        TestApp.waitFor(() -> page(controller.get()) != null);
        assertTrue(ContestTest.texts(page(controller.get())).contains("15"));
        submit(controller.get());
        controller.recreate();
        TestApp.settle();
        assertEquals(List.of("You have already played this contest", "Cup"), TestApp.texts(controller.get()));
    }

    @Test
    public void reviewTogglesTheNoteAndZoomsAnImageInSteps() {
        QuizBackend.edit(state -> {
            JsonArray questions = state.getAsJsonArray("contest_questions");
            // Question 1 gets a note and question 3 an image, so review has a note to toggle and a
            // picture to zoom.
            questions.get(0).getAsJsonObject().addProperty("note", "Add the ones first.");
            questions.get(2).getAsJsonObject().addProperty("image", "images/html.png");
        });
        TournamentPlay play = live();
        submit(play);
        TextView solution = page(play).findViewById(R.id.tvSolution);
        // Each tap on tvExtraNote toggles the solution text, showing the note and then hiding it.
        page(play).findViewById(R.id.tvExtraNote).performClick();
        assertTrue(solution.isShown());
        assertEquals("Add the ones first.", solution.getText().toString());
        page(play).findViewById(R.id.tvExtraNote).performClick();
        assertFalse(solution.isShown());

        grid(play).get(2).performClick();
        TouchImageView image = page(play).findViewById(R.id.imgQuestion);
        // Each imgZoom tap adds 0.25 from 1.0 up to 2.0, and the tap after 2.0 goes to 1.25, not
        // back to 1.0.
        for (float zoom : new float[]{1.25f, 1.5f, 1.75f, 2f, 1.25f}) {
            page(play).findViewById(R.id.imgZoom).performClick();
            assertEquals(zoom, image.getCurrentZoom(), 0.001f);
        }
    }

    @Test
    public void aContestThatIsNotLiveShowsTheServersMessage() {
        // Contest "3" is a past contest, so the server's refusal message must be shown.
        TournamentPlay play = play("3");
        TestApp.waitFor(() -> TestApp.texts(play).contains("This contest is not live"));
    }
}
