/*
 * Runs one contest from start to finish. loadQuestions fetches the questions, and
 * onQuestionsLoaded fills the shared questions list and shows it through PagesAdapter. submitScore
 * counts the correct answers and sends that score. Only after the server accepts the score does
 * showReview set the reviewing flag and put a new adapter on the same pager, so the same questions
 * are shown again with their answers. The ViewFlipper switches between loading, message and
 * question views, and showCount keeps the counter in step with the pager.
 */
package com.bralano.exitexam.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.contest.QuestionFragment;
import app.contest.ReviewFragment;
import app.util.MessageToaster;
import app.util.NetworkChecker;
import quiz.grid.QuestionGridAdapter;

/**
 * Plays a contest: loads its questions from the server, pages them with QuestionFragment, offers a
 * bottom sheet grid of the question numbers, and on submit sends the score and pages the answers
 * for review with ReviewFragment. Started from the contest list with the contest id under "id" and
 * its name under "title".
 */
public class TournamentPlay extends AppCompatActivity {

    // The flipper's children: loading, message, questions.
    private static final int CHILD_LOADING = 0;
    private static final int CHILD_MESSAGE = 1;
    private static final int CHILD_QUESTIONS = 2;

    ViewFlipper viewFlipper;
    ViewPager viewPager;
    TextView messageText, countText, scoreText;
    TextView btnPrevious, btnNext, btnGrid, btnSubmit;
    String contestId;
    /**
     * Shared by the pages, the grid and the score count. It is replaced whole when questions load,
     * and it starts empty so getCount is 0 before then.
     */
    ArrayList<Question> questions = new ArrayList<>();
    /**
     * Read by each new PagesAdapter when it is built, so it must be set before that adapter is
     * created.
     */
    boolean reviewing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_play);
        contestId = getIntent().getStringExtra("id");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewFlipper = findViewById(R.id.viewFlipper);
        viewPager = findViewById(R.id.viewPager);
        messageText = findViewById(R.id.tvMessage);
        countText = findViewById(R.id.tvCount);
        scoreText = findViewById(R.id.tvScore);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        btnGrid = findViewById(R.id.btnGrid);
        btnSubmit = findViewById(R.id.btnSubmit);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // ViewPager clamps the index, so Previous on the first page and Next on the last page
        // leave the page unchanged.
        btnPrevious.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        btnNext.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
        btnGrid.setOnClickListener(v -> showQuestionGrid());
        btnSubmit.setOnClickListener(v -> submitScore());

        loadQuestions();
    }

    private void loadQuestions() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            // With no network, the message child shows the error and an indefinite snackbar offers
            // Retry, which runs loadQuestions again from the start.
            viewFlipper.setDisplayedChild(CHILD_MESSAGE);
            messageText.setText(getString(R.string.msg_no_internet));
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.YELLOW).setAction(getString(R.string.retry), v -> loadQuestions()).show();
            return;
        }
        viewFlipper.setDisplayedChild(CHILD_LOADING);
        Map<String, String> params = new HashMap<>();
        // The request is named by its key paired with REQUEST_VALUE and sent with the contest id
        // and the stored user id.
        params.put(ApiConstants.GET_CONTEST_QUESTIONS, ApiConstants.REQUEST_VALUE);
        params.put(ApiConstants.CONTEST_ID, contestId);
        params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", this));
        ApiRequests.startSecondarySession(this::onQuestionsLoaded, params);
    }

    private void onQuestionsLoaded(boolean success, String response) {
        // The reply can arrive after the screen closes; returning here leaves its views alone.
        if (isFinishing()) {
            return;
        }
        // A failed request leaves the message child showing, with no retry action.
        if (!success) {
            showMessage(getString(R.string.something_went_wrong));
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A reply whose error flag is true shows the server's own message instead of the
            // questions.
            if (object.getBoolean(ApiConstants.ERROR)) {
                showMessage(object.getString(ApiConstants.MESSAGE));
                return;
            }
            JSONArray array = object.getJSONArray(ApiConstants.DATA);
            // Replaces the list with the parsed questions; an exception before this line leaves
            // the old list in place.
            questions = AppUtils.parseQuestions(array, this, "contest");
        } catch (JSONException e) {
            showMessage(getString(R.string.something_went_wrong));
            return;
        }
        // An empty data array is shown as a message rather than as an empty pager.
        if (questions.isEmpty()) {
            showMessage(getString(R.string.question_not_available));
            return;
        }
        viewFlipper.setDisplayedChild(CHILD_QUESTIONS);
        viewPager.setAdapter(new PagesAdapter());
        // The count is set here directly because the page listener reports only later page
        // changes, not the first page of a new adapter.
        showCount(0);
    }

    private void showMessage(String message) {
        viewFlipper.setDisplayedChild(CHILD_MESSAGE);
        messageText.setText(message);
    }

    private void showCount(int position) {
        // Positions start at 0, so the first of 10 questions reads as 1 of 10.
        countText.setText(getString(R.string.question_count, position + 1, questions.size()));
    }

    /**
     * The question numbers in a bottom sheet; answered ones are marked, and a tap closes the sheet
     * and pages to that question.
     */
    private void showQuestionGrid() {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        View sheet = getLayoutInflater().inflate(R.layout.lyt_question_grid, null);
        RecyclerView recyclerView = sheet.findViewById(R.id.recyclerView);
        // The grid shows five question numbers per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(new QuestionGridAdapter(questions, this, bottomSheet, viewPager));
        bottomSheet.setContentView(sheet);
        bottomSheet.show();
    }

    private int correctCount() {
        int correct = 0;
        for (Question question : questions) {
            // For example, 10 questions with 7 marked correct give a score of 7.
            if (question.isCorrect()) {
                correct++;
            }
        }
        return correct;
    }

    private void submitScore() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            MessageToaster.showError(this, getString(R.string.msg_no_internet));
            return;
        }
        // The button is disabled while the request is out, so a second tap cannot send the score
        // twice; onScoreSent enables it again when a reply arrives.
        btnSubmit.setEnabled(false);
        // Counted once and passed through the callback, so the review shows exactly the score that
        // was sent, even if answers change while the request is out.
        int score = correctCount();
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.SET_CONTEST_SCORE, ApiConstants.REQUEST_VALUE);
        params.put(ApiConstants.CONTEST_ID, contestId);
        params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", this));
        params.put(ApiConstants.SCORE, String.valueOf(score));
        ApiRequests.startSecondarySession((success, response) -> onScoreSent(success, response, score), params);
    }

    private void onScoreSent(boolean success, String response, int score) {
        if (isFinishing()) {
            return;
        }
        // Re-enabled before the checks so the user can try again after any failure; on success
        // showReview hides the button.
        btnSubmit.setEnabled(true);
        if (!success) {
            MessageToaster.showError(this, getString(R.string.something_went_wrong));
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // A rejected score leaves the questions on screen unchanged and shows the server's
            // message as a toast.
            if (object.getBoolean(ApiConstants.ERROR)) {
                MessageToaster.showError(this, object.getString(ApiConstants.MESSAGE));
                return;
            }
        } catch (JSONException e) {
            MessageToaster.showError(this, getString(R.string.something_went_wrong));
            return;
        }
        showReview(score);
    }

    /** Pages the same questions again, now with the chosen and the right answers marked. */
    private void showReview(int score) {
        // Must be set before the new PagesAdapter below, which copies the flag when it is
        // constructed.
        reviewing = true;
        btnSubmit.setVisibility(View.GONE);
        scoreText.setText(getString(R.string.score_out_of_total, score, questions.size()));
        scoreText.setVisibility(View.VISIBLE);
        // Replacing the adapter rebuilds the pages as ReviewFragments, and showCount(0) resets the
        // counter to match the pager, which starts again at the first page.
        viewPager.setAdapter(new PagesAdapter());
        showCount(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** One page per question: a QuestionFragment while playing, a ReviewFragment after submit. */
    private class PagesAdapter extends FragmentStatePagerAdapter {
        /**
         * Copied once, so an adapter never changes mode; switching mode means creating a new
         * adapter, as showReview does.
         */
        private final boolean review = reviewing;

        PagesAdapter() {
            // Only the fragment of the page on screen is resumed; the other pages the pager keeps
            // are held at the started state.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page gets its index and the whole shared list rather than a single Question.
            return review ? ReviewFragment.Companion.newInstance(position, questions)
                    : QuestionFragment.newInstance(position, questions);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list.
            return questions.size();
        }
    }
}
