/*
 * Lists the user's bookmarked questions, lets each one be removed, and opens a play screen for
 * them. onCreate wires the views and calls fetchBookmarks, which posts a request through
 * ApiRequests. Its reply reaches showBookmarks, which parses each question into the static
 * bookmarks list and hands that list to BookmarkAdapter. Deleting a row in the adapter calls
 * deleteBookmark, clears the local bookmark flag and drops the row at once, while onDeleteResponse
 * only hides the spinner or shows an error. Without a network, either request is replaced by a
 * snackbar whose retry action fetches the list again.
 */
package com.bralano.exitexam.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.MessageToaster;
import app.util.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkList extends AppCompatActivity {

    Toolbar toolbar;
    TextView playButton;
    Activity activity;
    TextView emptyView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    BookmarkAdapter adapter;
    RelativeLayout mainLayout;
    /**
     * Static, so the parsed list stays reachable outside this instance. Each successful parse
     * replaces it with a new list, and that same list object goes to the adapter, so adapter
     * removals change it too.
     */
    public static ArrayList<Question> bookmarks;

    /**
     * Does nothing when success is false. Otherwise an error flag, an empty data array or a JSON
     * parse failure each end with the spinner hidden, the empty message shown and the play button
     * hidden.
     */
    private void showBookmarks(boolean success, String data) {

        if (success) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject(data);
                boolean error = json.getBoolean(ApiConstants.ERROR);
                if (!error) {

                    JSONArray jsonArray = json.getJSONArray(ApiConstants.DATA);
                    bookmarks = new ArrayList<>();

                    // An empty array still replaces bookmarks with a new empty list but leaves the
                    // recycler with whatever adapter it had before.
                    if (jsonArray.length() == 0) {
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                    else {
                        playButton.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Question question = new Question();

                            JSONObject object = jsonArray.getJSONObject(i);

                            // Each object becomes a Question with its id, text and image, and
                            // options A to D are added trimmed, in that order.
                            question.setId(Integer.parseInt(object.getString(ApiConstants.ID)));
                            question.setQuestion(object.getString(ApiConstants.QUESTION));
                            question.setImage(object.getString(ApiConstants.IMAGE));

                            // options
                            question.addOption(object.getString(ApiConstants.OPTION_A).trim());
                            question.addOption(object.getString(ApiConstants.OPTION_B).trim());
                            question.addOption(object.getString(ApiConstants.OPTION_C).trim());
                            question.addOption(object.getString(ApiConstants.OPTION_D).trim());
                            question.setQuestionType(object.getString(ApiConstants.QUE_TYPE));

                            // Option E is added only when the e_mode preference is on and the E
                            // value is not empty, so a question ends up with four or five options.
                            if (SessionPrefs.getBoolean("e_mode", getApplicationContext())) {
                                if(!object.getString(ApiConstants.OPTION_E).isEmpty() || !object.getString(ApiConstants.OPTION_E).equals("")) {
                                    question.addOption(object.getString(ApiConstants.OPTION_E).trim());
                                }
                            }

                            // Answer.
                            String answer = object.getString("answer");
                            question.setAnswer(answer);
                            if (answer.equalsIgnoreCase("A")) {
                                String aMessage = object.getString(ApiConstants.OPTION_A).trim();
                                question.setAnswer(aMessage);
                            }
                            else if (answer.equalsIgnoreCase("B")) {
                                String bMessage = object.getString(ApiConstants.OPTION_B).trim();
                                question.setAnswer(bMessage);
                            }
                            else if (answer.equalsIgnoreCase("C")) {
                                String cMessage = object.getString(ApiConstants.OPTION_C).trim();
                                question.setAnswer(cMessage);
                            }
                            else if (answer.equalsIgnoreCase("D")) {
                                String dMessage = object.getString(ApiConstants.OPTION_D).trim();
                                question.setAnswer(dMessage);
                            }
                            else if (answer.equalsIgnoreCase("E")) {
                                String eMessage = object.getString(ApiConstants.OPTION_E).trim();
                                question.setAnswer(eMessage);
                            }
                            question.setLevel(object.getString(ApiConstants.LEVEL));
                            question.setNote(object.getString(ApiConstants.NOTE));

                            bookmarks.add(question);
                        }
                        // A new adapter is built for each parsed list and holds the same list
                        // object as bookmarks.
                        adapter = new BookmarkAdapter(bookmarks);
                        recyclerView.setAdapter(adapter);

                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    public void fetchBookmarks() {
        // Shows the spinner and asks for the bookmarks of the user id stored in preferences.
        // showBookmarks handles the reply and hides the spinner on each parsed outcome.
        if (NetworkChecker.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> map = new HashMap<>();
            map.put(ApiConstants.GET_BOOKMARK, "1");
            map.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", this));
            ApiRequests.startSecondarySession((success, data) -> showBookmarks(success, data), map);
        }
        else {
            showNoInternetSnackbar();
        }
    }

    /**
     * This sends a bookmark update for one question. The status value comes from the caller, and
     * removeItem passes "0". The response handler hides the progress bar and reports a failure.
     */
    public void deleteBookmark(String status, String questionId) {
        if (NetworkChecker.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> map = new HashMap<>();
            map.put(ApiConstants.SET_BOOKMARK, "1");
            map.put(ApiConstants.STATUS, status);
            map.put(ApiConstants.QUESTION_ID, questionId);
            map.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", this));
            ApiRequests.startSecondarySession((success, data) -> onDeleteResponse(success, data), map);
        }
        else {
            showNoInternetSnackbar();
        }
    }

    /**
     * The snackbar stays until its retry action runs. That action calls fetchBookmarks again,
     * which shows another snackbar if the network is still unavailable.
     */
    public void showNoInternetSnackbar() {
        Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), view -> onRetryClicked(view))
                .setActionTextColor(Color.RED)
                .show();
    }

    /**
     * The spinner is hidden on every reply; a failed request is also shown as an error. The row
     * was already removed locally before the request was sent.
     */
    private void onDeleteResponse(boolean success, String data) {
        if (success) {
            progressBar.setVisibility(View.GONE);

        }
        else {
            progressBar.setVisibility(View.GONE);
            MessageToaster.showError(this, getString(R.string.something_went_wrong));
        }
    }

    private void onRetryClicked(View view) {
        fetchBookmarks();
    }

    /**
     * Opens the play screen; the play button is hidden whenever the list ends up empty.
     */
    private void openPlay(View view) {

        startActivity(new Intent(this, BookmarkPlay.class));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours the status bar with main_bg, as the login screen does.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        setContentView(R.layout.activity_bookmark_list);

        mainLayout = findViewById(R.id.mainLayout);

        activity = this;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // goes through onBackPressed.
        getSupportActionBar().setTitle(R.string.bookmark_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playButton = findViewById(R.id.btnPlay);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyMsg);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        playButton.setOnClickListener(view -> openPlay(view));

        // An exception from the first fetch is printed and does not stop onCreate.
        try {
            fetchBookmarks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Settings plays the app's feedback, then opens SettingActivity with the open_next and
        // close_next transition.
        if (id == R.id.setting) {
            AppUtils.playFeedback(this);
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.open_next, R.anim.close_next);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The bookmark and report items of main_menu are hidden on this screen before each display
        // of the menu.
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.report).setVisible(false);

        return true;
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Question> items;

        /**
         * Keeps the list reference it is given and does not copy it, so removeItem edits the same
         * list that showBookmarks stored in bookmarks.
         */
        public BookmarkAdapter(ArrayList<Question> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int t) {

            // Inflates the row without attaching it, since RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_layout, parent, false);
            return new BookmarkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
            Question question = items.get(position);

            // Row backgrounds cycle through six drawables by position, so position 7 gives 7 % 6 =
            // 1 and the purple background.
            if (position % 6 == 0) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.blue_white_bg);
            }
            else if (position % 6 == 1) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.purple_white_bg);
            }
            else if (position % 6 == 2) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.pink_white_bg);
            }
            else if (position % 6 == 3) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.green_white_bg);
            }
            else if (position % 6 == 4) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.orange_white_bg);
            }
            else if (position % 6 == 5) {
                viewHolder.bookmarkLayout.setBackgroundResource(R.drawable.sky_white_bg);
            }

            // Row numbers are 1-based, so position 0 shows 1. The answer and note are each shown
            // after a prefix taken from string resources.
            viewHolder.indexView.setText(String.valueOf(position + 1));
            viewHolder.questionView.setText(question.getQuestion());
            viewHolder.answerView.setText(getString(R.string.answerbookmark) + question.getAnswer());
            viewHolder.noteView.setText(getString(R.string.extra_note) + question.getNote());

            // The listener captures this position. removeItem calls notifyDataSetChanged, which
            // rebinds every row and so replaces each listener with one holding the row's new
            // position.
            viewHolder.deleteButton.setOnClickListener(view -> removeItem(question, position, view));

            // The image view is shown only for questions that have a non-empty image value, so a
            // holder rebound after a delete shows no other question's image.
            if (!question.getImage().isEmpty()) {
                viewHolder.questionImage.setVisibility(View.VISIBLE);
                RobotPlayActivity.loadImage(question.getImage(), viewHolder.questionImage, activity);
            }
            else {
                viewHolder.questionImage.setVisibility(View.GONE);
            }

            // The note line is hidden when the note is empty and shown again otherwise, because a
            // reused holder may carry the other state.
            if (question.getNote().isEmpty()) {
                viewHolder.noteView.setVisibility(View.GONE);
            }
            else {
                viewHolder.noteView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Runs in a fixed order: the server request with status "0", then the preference key
         * question_<id> set to false (id 42 gives question_42), then the row removed from the list
         * before any reply arrives. When the last row goes, the empty message appears and the play
         * button is hidden.
         */
        private void removeItem(Question question, int position, View view) {
            deleteBookmark("0", String.valueOf(question.getId()));
            SessionPrefs.setBoolean(getApplicationContext(), "question_" + question.getId(), false);

            items.remove(position);
            notifyDataSetChanged();

            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView reuses a
         * holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds one row's views, looked up once when the holder is created.
         */
        public class BookmarkViewHolder extends RecyclerView.ViewHolder {
            TextView
                    indexView, questionView, answerView, noteView;
            NetworkImageView questionImage;
            ImageView deleteButton;
            RelativeLayout noteLayout, bookmarkLayout;

            public BookmarkViewHolder(View itemView) {
                super(itemView);

                indexView = itemView.findViewById(R.id.tvIndex);
                questionView = itemView.findViewById(R.id.tvQuestion);
                answerView = itemView.findViewById(R.id.tvAnswer);
                noteView = itemView.findViewById(R.id.tvNote);
                deleteButton = itemView.findViewById(R.id.imgDelete);
                questionImage = itemView.findViewById(R.id.queImg);
                noteLayout = itemView.findViewById(R.id.noteLyt);
                bookmarkLayout = itemView.findViewById(R.id.lytBookmark);
            }
        }

    }
}
