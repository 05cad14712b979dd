/*
 * Runs a timed multiple-choice quiz between the signed-in player and a robot opponent that picks a
 * random option each time the player taps an answer. onCreate binds the views and, when a network
 * is available, loadPlayerInfo fills in both names and calls requestRobotGame; its callback parses
 * the questions and posts nextQuestionTask, which calls showNextQuestion. Each question starts a
 * PlayTimer. A tap goes through onClick to onAnswerSelected and robotAnswer, and a timeout goes
 * through PlayTimer.onFinish; both advance questionIndex and post nextQuestionTask again after one
 * second. When questionIndex reaches the list size, finishGame compares the correct counts and
 * opens the result or draw dialog, while answered, timer, remainingMillis and dialog let the
 * timer, tap handlers and lifecycle callbacks work together.
 */
package com.bralano.exitexam.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.utils.helper.CircleTimer;
import com.bralano.exitexam.utils.helper.TouchImageView;

import app.util.MessageToaster;
import app.util.NetworkChecker;

import app.constants.ApiConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single robot match; it implements OnClickListener because onCreate registers the
 * activity itself on all five option cards.
 */
public class RobotPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Question on screen. showNextQuestion sets it and onClick sets it again; robotAnswer,
     * highlightAnswer and highlightCorrectOption compare card texts against its answer.
     */
    public Question currentQuestion;
    public TextView player1NameText;
    public TextView player2NameText;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so nextQuestionTask can touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Observer registered on the external images store; changes are ignored
     */
    ContentObserver contentObserver;
    /**
     * Font size parsed from the font-size preference in onCreate and applied to the option and
     * question texts by setOptionTextSize.
     */
    public int textSize;
    /**
     * Animated counters for correct and wrong answers on each side; their child TextViews come
     * from viewFactory.
     */
    public TextSwitcher player1ScoreSwitcher, player2ScoreSwitcher, player1WrongSwitcher, player2WrongSwitcher;

    public TextView option1Text, option2Text, option3Text, option4Text, option5Text, questionText, imageQuestionText;

    public RelativeLayout innerLayout;
    RelativeLayout optionALayout, optionBLayout, optionCLayout, optionDLayout, optionELayout;
    /**
     * Labels that show the robot's name on the card the robot picked; hidePlayer2Answers hides all
     * five at the start of each question.
     */
    public TextView optionAResult, optionBResult, optionCResult, optionDResult, optionEResult;
    ImageView zoomImage;
    TouchImageView questionImage;
    public Animation option1Animation, option2Animation, option3Animation, option4Animation, option5Animation, fadeOutAnimation;
    public Animation slideUpInAnimation, slideUpOutAnimation;
    private Animation rightAnswerAnimation;
    /**
     * Time left at the last tick of the current PlayTimer. onLeaveCancelled and onResume restart
     * the countdown from it, and finishGame sets it to 0 so onResume starts no new timer after the
     * game ends.
     */
    public long remainingMillis;

    public TextView indexText;
    public TextView quitButton;
    /**
     * Index of the next question to show. onAnswerSelected and PlayTimer.onFinish each add one
     * before posting nextQuestionTask.
     */
    public int questionIndex = 0;

    public int player1Correct = 0, player1Wrong = 0;
    public String player1Name;
    CircleImageView player1Pic, player2Pic;
    /**
     * Robot answers given so far; onRobotCorrect and onRobotWrong each add one.
     */
    public int answeredCount = 0;

    public int player2Correct = 0, player2Wrong = 0;
    public String player2Name;
    public String player1Profile;
    public String gameId;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate rebinds it to its
     * own layout's view.
     */
    public static CircleTimer circleTimer;
    /**
     * Step counter for onZoomClick, cycling from 1 to 4 and back to 0.
     */
    public int zoomLevel = 0;

    /**
     * Set by finishGame. showResultDialog treats the player as the winner only when this equals
     * the localised "you" string.
     */
    public String winnerName;
    private Activity hostActivity;
    /**
     * Leave dialog last built by showLeaveDialog. onResume starts no timer while it is showing,
     * and onDestroy dismisses it.
     */
    public AlertDialog dialog;
    public String resultMessage;
    /**
     * Static copy of the current question's options, shuffled unless the question is true/false;
     * robotAnswer uses its size to decide whether option E can be picked.
     */
    public static ArrayList<String> options;
    public ScrollView mainScroll;
    /**
     * Starts as "regular" and becomes "setting" when the settings screen is opened from the menu.
     */
    public String mode = "regular", resultText;
    public PlayTimer timer;
    /**
     * Holds the string "false" or "true". showNextQuestion resets it, onClick sets it after a tap,
     * and PlayTimer.onFinish treats the question as timed out only while it is still "false".
     */
    public String answered = "false";
    public ProgressBar progressBar;
    public ArrayList<Question> questions;
    /**
     * Static flag that loadPlayerInfo sets; while true the robot answers after each tap and is
     * scored wrong on each timeout.
     */
    public static Boolean isRobotGame = false;

    /**
     * Posted with a one-second delay after the questions load and after each answer or timeout. It
     * hides the progress bar and then shows the next question or ends the game.
     */
    private final Runnable nextQuestionTask = new Runnable() {
        public void run() {
            progressBar.setVisibility(View.GONE);
            showNextQuestion();
        }
    };

    /**
     * Per-question countdown. It is created only inside this activity: per question in
     * showNextQuestion, and again when the player stays in the leave dialog or comes back to the
     * screen.
     */
    public class PlayTimer extends CountDownTimer {
        /**
         * Both values are in milliseconds: the total countdown and the gap between ticks.
         */
        private PlayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After a tap the timer keeps running until showNextQuestion cancels it one second
            // later, so this index check and the answered check below stop a timeout in that
            // second from being scored again.
            if (questionIndex < questions.size()) {

                if (answered.equals("false")) {
                    optionALayout.setClickable(false);
                    optionBLayout.setClickable(false);
                    optionCLayout.setClickable(false);
                    optionDLayout.setClickable(false);
                    optionELayout.setClickable(false);


                    // On a timeout the robot is scored wrong without picking an option. The
                    // "wrong" text is passed to highlightAnswer, which shows a label only on a
                    // card whose text equals it, ignoring case.
                    if (isRobotGame) {
                        onRobotWrong("wrong");
                    }

                    // A timeout plays the wrong-answer sound and vibration and hides the robot
                    // labels. player1Wrong is not changed here; only onAnswerSelected raises it.
                    onWrongAnswer();
                    questionIndex++;
                    handler.postDelayed(nextQuestionTask, 1000);

                }

            }
        }

        /**
         * Converts the time left into whole seconds for the circular timer and turns it red near
         * the end.
         */
        public void onTick(long millisUntilFinished) {
            // Update the remaining time
            remainingMillis = millisUntilFinished;
            // Integer division drops the remainder: 14,500 ms left gives progress 14.
            int progress = (int) (millisUntilFinished / 1000);
            // Update the CircleTimer progress
            if (circleTimer == null) {
                // If the static field is empty, the first tick only binds the view; later ticks
                // update its progress.
                circleTimer = findViewById(R.id.circleTimer);
            } else {
                circleTimer.setCurrentProgress(progress);
            }

            // For the last six seconds (6,000 ms or less) both timer colours are red. Otherwise
            // the colour string in ApiConstants.timerColor is parsed again on every tick.
            if (millisUntilFinished <= 6000) {
                circleTimer.setTimerColors(Color.RED, Color.RED);
            } else {
                circleTimer.setTimerColors(Color.parseColor(ApiConstants.timerColor), Color.parseColor(ApiConstants.timerColor));
            }

        }
    }

    /**
     * Builds the TextViews that the four score switchers swap between. setFactory asks it for the
     * two children each TextSwitcher needs.
     */
    private final ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {

        @Override
        public View makeView() {
            TextView txtView = new TextView(hostActivity);
            txtView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            txtView.setTextAppearance(hostActivity, android.R.style.TextAppearance_DeviceDefault_Medium);
            txtView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            return txtView;
        }
    };

    /**
     * Fills in the player's name and picture from SessionPrefs, names the opponent with the robot
     * string, turns on robot play and then asks the server for questions.
     */
    private void loadPlayerInfo() {
        player1Name = SessionPrefs.getStringOrNull("name", getApplicationContext());
        player1NameText.setText(player1Name);
        player1Profile = SessionPrefs.getStringOrNull("profile", getApplicationContext());
        loadCircleImage(player1Profile, player1Pic, this);
        isRobotGame = true;

        player2Name = getString(R.string.robot);

        player2NameText.setText(player2Name);

        // Each card's robot label gets the robot's name now, so showing any one label later is
        // enough to mark the robot's pick.
        optionAResult.setText(player2Name);
        optionBResult.setText(player2Name);
        optionCResult.setText(player2Name);
        optionDResult.setText(player2Name);
        optionEResult.setText(player2Name);


        // An exception from the request is only printed, so the game screen stays in its pre-load
        // state.
        try {
            requestRobotGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the question request with GET_QUESTIONS set to "1". The language id is added only when
     * the "lang_mode" preference is on, and the filter only when ApiConstants.filterEnabled is
     * set; the reply goes to onQuestionsLoaded.
     */
    public void requestRobotGame() {
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(ApiConstants.GET_QUESTIONS, "1");

        if (SessionPrefs.getBoolean("lang_mode", getApplicationContext())) {
            paramsMap.put(ApiConstants.LANGUAGE_ID, SessionPrefs.getLanguage(getApplicationContext()));
        }

        if (ApiConstants.filterEnabled) {
            paramsMap.put(ApiConstants.FILTER, ApiConstants.filterValue);
        }

        ApiRequests.startSecondarySession((isSuccess, response) -> RobotPlayActivity.this.onQuestionsLoaded(isSuccess, response), paramsMap);

    }


    /**
     * Starts the game only when the request succeeded and the ERROR field equals "false", ignoring
     * case. In any other case nothing changes, so innerLayout stays hidden and no question is
     * shown.
     */
    private void onQuestionsLoaded(boolean isSuccess, String response) {
        if (isSuccess) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString(ApiConstants.ERROR).equalsIgnoreCase("false")) {
                    JSONArray questionsJsonArray = jsonObj.getJSONArray(ApiConstants.DATA);
                    questions = new ArrayList<>();
                    // Questions are parsed in "regular" mode, and their count is published in
                    // ApiConstants.totalQuestions.
                    questions.addAll(AppUtils.parseQuestions(questionsJsonArray, hostActivity, "regular"));
                    ApiConstants.totalQuestions = questions.size();
                    innerLayout.setVisibility(View.VISIBLE);
                    // The first question appears one second after the layout becomes visible,
                    // through the same task used between questions.
                    handler.postDelayed(nextQuestionTask, 1000);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Loads an image URL into a plain ImageView, fitted to the view and centre-cropped. An empty
     * URL loads the placeholder drawable instead, and a null URL is not allowed because isEmpty is
     * called on it directly.
     */
    public static void loadImage(String pmImageURL, ImageView imageView, Activity context) {
        if (!pmImageURL.isEmpty()) {
            ImageLoader
                    .with(context)
                    .load(pmImageURL)
                    .fit()
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .into(imageView);
        } else {
            ImageLoader
                    .with(context)
                    .loadResource(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Unlike the other loaders, this one applies no fit or crop and sets no placeholder for a URL
     * request.
     */
    public static void loadCircleImage(String pmImageURL, CircleImageView imageView, Activity context) {//Load Image in CircleImageView
        // A null URL (no stored picture) or an empty one loads the placeholder.
        if (pmImageURL != null && !pmImageURL.isEmpty()) {
            ImageLoader
                    .with(context)
                    .load(pmImageURL)
                    .into(imageView);
        } else {
            ImageLoader
                    .with(context)
                    .loadResource(R.drawable.placeholder)
                    .into(imageView);
        }
    }

    /**
     * Same as loadImage but for a CircleImageView and any Context, not only an Activity. The URL
     * must not be null.
     */
    public static void loadCircleImageWithContext(String pmImageURL, CircleImageView img_user_red, Context context) {//Load Image in CircleImageView

        if (!pmImageURL.isEmpty()) {
            ImageLoader.with(context)
                    .load(pmImageURL).placeholder(R.drawable.placeholder).fit().centerCrop()
                    .into(img_user_red);

        } else {
            ImageLoader.with(context)
                    .loadResource(R.drawable.placeholder).fit().centerCrop()
                    .into(img_user_red);
        }
    }


    /**
     * Loads a question picture into the zoomable view, fitted and centre-cropped. An empty URL
     * loads the placeholder, and the URL must not be null.
     */
    public static void loadZoomImage(String pmImageURL, TouchImageView imageView, Activity context) {
        if (!pmImageURL.isEmpty()) {
            ImageLoader
                    .with(context)
                    .load(pmImageURL).fit().centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);
        } else {
            ImageLoader
                    .with(context)
                    .loadResource(R.drawable.placeholder)
                    .fit().centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Resets the board and sets up the question at questionIndex. The three opening steps must
     * come first: they clear the answered flag, hide the robot labels and stop the previous timer,
     * so nothing from the last question carries over.
     */
    private void showNextQuestion() {
        answered = "false";
        hidePlayer2Answers();
        cancelTimer();
        // When every question has been used, finishGame opens the result or draw dialog. The card
        // resets below still run, but the questionIndex check further down skips setting up a
        // question.
        if (questionIndex >= questions.size()) {
            finishGame();
        }
        // Removes the right or wrong gradients, stops the correct-answer animation and re-enables
        // the taps disabled during the last answer.
        optionALayout.setBackgroundResource(R.drawable.card_shadow);
        optionBLayout.setBackgroundResource(R.drawable.card_shadow);
        optionCLayout.setBackgroundResource(R.drawable.card_shadow);
        optionDLayout.setBackgroundResource(R.drawable.card_shadow);
        optionELayout.setBackgroundResource(R.drawable.card_shadow);

        optionALayout.clearAnimation();
        optionBLayout.clearAnimation();
        optionCLayout.clearAnimation();
        optionDLayout.clearAnimation();
        optionELayout.clearAnimation();

        optionALayout.setClickable(true);
        optionBLayout.setClickable(true);
        optionCLayout.setClickable(true);
        optionDLayout.setClickable(true);
        optionELayout.setClickable(true);

        option1Text.startAnimation(option1Animation);
        option2Text.startAnimation(option2Animation);
        option3Text.startAnimation(option3Animation);
        option4Text.startAnimation(option4Animation);
        option5Text.startAnimation(option5Animation);


        if (questionIndex < questions.size()) {
            // Each question gets a new countdown with the configured duration and tick interval.
            timer = new PlayTimer(ApiConstants.timerDuration, ApiConstants.timerInterval);
            timer.start();
            currentQuestion = questions.get(questionIndex);
            questionImage.resetZoom();
            // Shows a one-based position: index 0 of 10 questions reads "1/10".
            indexText.setText((questionIndex + 1) + "/" + questions.size());

            // A question with an image shows the picture, the zoom button and the text under the
            // image. A question without one shows only the plain question text.
            if (!currentQuestion.getImage().isEmpty()) {
                questionText.setVisibility(View.GONE);
                loadZoomImage(currentQuestion.getImage(), questionImage, this);
                imageQuestionText.startAnimation(fadeOutAnimation);
                imageQuestionText.setText(currentQuestion.getQuestion());
                imageQuestionText.setVisibility(View.VISIBLE);
                questionImage.setVisibility(View.VISIBLE);
                zoomImage.setVisibility(View.VISIBLE);
                // The zoom listener is attached again for each image question; resetZoom above
                // clears the previous zoom on the view.
                zoomImage.setOnClickListener((View v) -> RobotPlayActivity.this.onZoomClick(v));


            } else {
                questionText.startAnimation(fadeOutAnimation);
                questionText.setText(currentQuestion.getQuestion());
                zoomImage.setVisibility(View.GONE);
                questionImage.setVisibility(View.GONE);
                imageQuestionText.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);

            }

            // The options are copied into a new list, so shuffling reorders only this copy and not
            // the question's own list.
            options = new ArrayList<>();
            options.addAll(currentQuestion.getOptions());


            // A true/false question hides cards C and D, keeps its given order and centres the two
            // texts. Other questions are shuffled and show all four main cards.
            if (currentQuestion.getQuestionType().equals(ApiConstants.TRUE_FALSE)) {
                optionCLayout.setVisibility(View.GONE);
                optionDLayout.setVisibility(View.GONE);
                option1Text.setGravity(Gravity.CENTER);
                option2Text.setGravity(Gravity.CENTER);

            } else {
                Collections.shuffle(options);

                optionCLayout.setVisibility(View.VISIBLE);
                optionDLayout.setVisibility(View.VISIBLE);
                option1Text.setGravity(Gravity.NO_GRAVITY);
                option2Text.setGravity(Gravity.NO_GRAVITY);

            }
            //if e_mode is enabled or disabled in setting layout will change
            if (SessionPrefs.getBoolean("e_mode", getApplicationContext())) {
                if (options.size() == 4) {
                    optionELayout.setVisibility(View.GONE);
                } else {
                    optionELayout.setVisibility(View.VISIBLE);
                }
            }

            // The first four entries fill cards A to D. This order, after any shuffle, is what
            // robotAnswer, highlightAnswer and highlightCorrectOption later match against.
            option1Text.setText(options.get(0).trim());
            option2Text.setText(options.get(1).trim());
            option3Text.setText(options.get(2).trim());
            option4Text.setText(options.get(3).trim());


            // The fifth text is written only with "e_mode" on and five options; otherwise
            // option5Text keeps the text it already had.
            if (SessionPrefs.getBoolean("e_mode", getApplicationContext()))
                if (options.size() == 5) option5Text.setText(options.get(4).trim());

        }


    }


    /**
     * Each click zooms one step further: clicks 1 to 4 give 1.25, 1.5, 1.75 and 2.0. The fourth
     * click also resets the counter, so the fifth click gives 1.25 again.
     */
    private void onZoomClick(View v) {
        zoomLevel++;

        if (zoomLevel == 1) {
            questionImage.setZoom(1.25f);
        } else if (zoomLevel == 2) {
            questionImage.setZoom(1.5f);
        } else if (zoomLevel == 3) {
            questionImage.setZoom(1.75f);
        } else if (zoomLevel == 4) {
            questionImage.setZoom(2.0f);
            zoomLevel = 0;
        }
    }


    /**
     * Stops the countdown before asking the player whether to quit. remainingMillis keeps the last
     * tick's value so that onLeaveCancelled can resume from it.
     */
    private void showLeaveDialog() {
        try {
            cancelTimer();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);

            // initialize alert dialog
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewInflated = inflater.inflate(R.layout.dialog_leave_battle, null);

            // set the custom layout
            alertDialogBuilder.setView(viewInflated);

            // The later setCancelable(false) on the built dialog is the one that takes effect, so
            // back presses and outside taps do not close it; only the two buttons do.
            alertDialogBuilder.setCancelable(true);

            final AlertDialog leaveDialog = alertDialogBuilder.create();
            // Kept in the field so that onResume restarts no timer while it is showing and
            // onDestroy can dismiss it.
            dialog = leaveDialog;

            TextView tv_message = viewInflated.findViewById(R.id.tv_message);


            TextView tvTitle = viewInflated.findViewById(R.id.tvTitle);
            tvTitle.setText(player1Name);

            // initialize dialog views
            TextView btn_ok = viewInflated.findViewById(R.id.btn_ok);
            View btnNo = viewInflated.findViewById(R.id.btnNo);

            tv_message.setText(getString(R.string.msg_alert_leave));

            btn_ok.setOnClickListener((View v) -> RobotPlayActivity.this.onLeaveConfirmed(leaveDialog, v));

            btnNo.setOnClickListener((View v) -> RobotPlayActivity.this.onLeaveCancelled(leaveDialog, v));
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            leaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            leaveDialog.setCancelable(false);

            // don't show dialog when activity has finished or about to finish
            if (!isFinishing()) {
                leaveDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog and ends the activity; onDestroy then stops the timer and unregisters the
     * observer.
     */
    private void onLeaveConfirmed(AlertDialog leaveDialog, View v) {
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }

        finish();
    }

    /**
     * Resumes the question from the time left at the last tick, with one-second ticks. For
     * example, 8,400 ms left restarts an 8,400 ms countdown.
     */
    private void onLeaveCancelled(AlertDialog leaveDialog, View v) {
        timer = new PlayTimer(remainingMillis, 1000);
        timer.start();
        if (leaveDialog != null && leaveDialog.isShowing()) {
            leaveDialog.dismiss();
        }
    }

    /**
     * The quit button takes the same path as the back key, through the leave dialog.
     */
    private void onQuitClick(View v) {
        onBackPressed();
    }

    /**
     * Shown by finishGame when both players have the same number of correct answers. It is
     * non-cancelable, so only its button closes it, and it is made full width after it is shown.
     */
    private void showDrawDialog() {
        try {
            Dialog dialogDraw = new Dialog(this);
            dialogDraw.setContentView(R.layout.dialog_reset_game);
            dialogDraw.setCancelable(false);

            // set values for custom dialog components - text,
            // image and button
            TextView tv_message = dialogDraw.findViewById(R.id.tv_message);
            TextView btn_ok = dialogDraw.findViewById(R.id.btn_ok);


            tv_message.setText(getString(R.string.msg_draw_game));


            btn_ok.setOnClickListener((View v) -> RobotPlayActivity.this.onResetConfirmed(dialogDraw, v));

            dialogDraw.show();
            Window dialogWindow = dialogDraw.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Confirming the draw ends the game screen and then dismisses the dialog.
     */
    private void onResetConfirmed(Dialog dialogDraw, View v) {
        finish();
        dialogDraw.dismiss();
    }

    /**
     * Builds the end-of-game dialog from winnerName, which finishGame must have set first. The
     * timer is cancelled again so that no tick runs behind the dialog.
     */
    private void showResultDialog() {
        try {
            cancelTimer();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity);

            // initialize alert dialog
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewInflated = inflater.inflate(R.layout.bottom_complete, null);

            alertDialogBuilder.setView(viewInflated);
            alertDialogBuilder.setCancelable(false);
            final AlertDialog resultDialog = alertDialogBuilder.create();
            CircleImageView winnerImage = viewInflated.findViewById(R.id.winnerImg);
            CircleImageView loserImage = viewInflated.findViewById(R.id.losserimage);
            TextView player1NameView = viewInflated.findViewById(R.id.wrong);
            TextView player2NameView = viewInflated.findViewById(R.id.tvScore);
            TextView textView_winner_status = viewInflated.findViewById(R.id.winnerstatus);
            TextView loserStatusText = viewInflated.findViewById(R.id.looserstatus);
            TextView txt_result_title = viewInflated.findViewById(R.id.txt_result_title);
            TextView textView_victory_msg = viewInflated.findViewById(R.id.victorymsg);
            ImageView imageView_victory = viewInflated.findViewById(R.id.victoryimg);
            TextView tvPlayNext = viewInflated.findViewById(R.id.tvPlayNext);
            TextView exit = viewInflated.findViewById(R.id.exit);

            // A player win shows the congratulations title, victory text and icon. Any other
            // winner shows the next-time title, defeat text and icon, with the winner and loss
            // labels swapped.
            if (this.winnerName.equals(getString(R.string.you))) {
                txt_result_title.setText(getString(R.string.congrats));
                textView_winner_status.setText(R.string.winner);
                player1NameView.setText(player1Name);
                player2NameView.setText(player2Name);
                textView_victory_msg.setText(R.string.victory);
                imageView_victory.setBackgroundResource(R.drawable.ic_victory);
                loadCircleImage(player1Profile, winnerImage, this);
                loserStatusText.setText(R.string.youloss);
            } else {
                txt_result_title.setText(getString(R.string.next_time));
                textView_winner_status.setText(R.string.youloss);
                player1NameView.setText(player1Name);
                player2NameView.setText(player2Name);
                textView_victory_msg.setText(R.string.defeat);
                imageView_victory.setBackgroundResource(R.drawable.ic_defeat);
                loadCircleImage(player1Profile, winnerImage, this);
                loserStatusText.setText(R.string.winner);
            }

            tvPlayNext.setOnClickListener((View v) -> RobotPlayActivity.this.onPlayAgain(resultDialog, v));

            exit.setOnClickListener((View v) -> RobotPlayActivity.this.onExitResult(resultDialog, v));

            resultDialog.show();
            resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a new copy of this activity from the same intent and closes this one.
     * overridePendingTransition(0, 0) removes the switch animation so the restart looks like one
     * screen.
     */
    private void onPlayAgain(AlertDialog resultDialog, View v) {
        resultDialog.dismiss();
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Leaves the game without starting another round.
     */
    private void onExitResult(AlertDialog resultDialog, View v) {
        resultDialog.dismiss();
        finish();
    }


    /**
     * Returning false leaves the touch unconsumed, so the ScrollView keeps its normal scrolling.
     */
    private static boolean onScrollTouch(View v, MotionEvent event) {
        return false;
    }


    /**
     * Sound and vibration each depend on their own preference, so either one, both or neither may
     * run.
     */
    private void playWrongSound() {
        if (SessionPrefs.isSoundEnabled(hostActivity))
            AppUtils.playWrongSound(hostActivity);
        if (SessionPrefs.isVibrateEnabled(hostActivity))
            AppUtils.vibrate(hostActivity, 100);
    }


    private void hidePlayer2Answers() {
        optionAResult.setVisibility(View.GONE);
        optionBResult.setVisibility(View.GONE);
        optionCResult.setVisibility(View.GONE);
        optionDResult.setVisibility(View.GONE);
        optionEResult.setVisibility(View.GONE);
    }

    /**
     * Feedback for a wrong or timed-out answer: robot labels are hidden and the wrong sound or
     * vibration plays.
     */
    private void onWrongAnswer() {
        hidePlayer2Answers();
        playWrongSound();
    }


    public void playCorrectSound() {
        if (SessionPrefs.isSoundEnabled(hostActivity))
            AppUtils.playCorrectSound(hostActivity);
        if (SessionPrefs.isVibrateEnabled(hostActivity))
            AppUtils.vibrate(hostActivity, 100);
    }


    /**
     * Plays the correct feedback and shows the new score. When every question has been answered
     * correctly, for example 10 out of 10, the wrong counter is blanked.
     */
    private void onCorrectAnswer() {
        playCorrectSound();
        if (this.player1Correct == this.questions.size()) {
            player1WrongSwitcher.setText("");
        }

        player1ScoreSwitcher.setText(String.valueOf(this.player1Correct));

    }

    /**
     * Decides the match on correct answers only. With 7 against 5 the player wins; with 4 against
     * 4 the draw dialog opens and the return skips the result dialog. Setting remainingMillis to 0
     * keeps onResume from starting a timer after the game.
     */
    public void finishGame() {
        cancelTimer();

        remainingMillis = 0;

        if (this.player1Correct > this.player2Correct) {
            this.resultMessage = this.player1Name + getString(R.string.msg_win_battle);
            this.winnerName = getString(R.string.you);
            this.resultText = getString(R.string.congrats);
        } else if (this.player2Correct > this.player1Correct) {
            this.resultMessage = this.player2Name + getString(R.string.msg_opponent_win_battle);
            this.winnerName = this.player2Name;
            this.resultText = getString(R.string.next_time);
        } else {
            showDrawDialog();
            return;
        }
        showResultDialog();

    }

    /**
     * Marks the robot's pick by showing the label on the first card whose text equals the answer,
     * ignoring case, in the right colour if it matches the correct answer and in the wrong colour
     * otherwise. If no card matches, no label is shown.
     */
    public void highlightAnswer(String answer) {
        if (option1Text.getText().toString().equalsIgnoreCase(answer)) {
            optionAResult.setVisibility(View.VISIBLE);
            if (answer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                optionAResult.setTextColor(getResources().getColor(R.color.right_dark));
            } else {
                optionAResult.setTextColor(getResources().getColor(R.color.wrong_dark));
            }
        } else if (option2Text.getText().toString().equalsIgnoreCase(answer)) {
            optionBResult.setVisibility(View.VISIBLE);
            if (answer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                optionBResult.setTextColor(getResources().getColor(R.color.right_dark));
            } else {
                optionBResult.setTextColor(getResources().getColor(R.color.wrong_dark));
            }
        } else if (option3Text.getText().toString().equalsIgnoreCase(answer)) {
            optionCResult.setVisibility(View.VISIBLE);
            if (answer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                optionCResult.setTextColor(getResources().getColor(R.color.right_dark));
            } else {
                optionCResult.setTextColor(getResources().getColor(R.color.wrong_dark));
            }
        } else if (option4Text.getText().toString().equalsIgnoreCase(answer)) {
            optionDResult.setVisibility(View.VISIBLE);
            if (answer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                optionDResult.setTextColor(getResources().getColor(R.color.right_dark));
            } else {
                optionDResult.setTextColor(getResources().getColor(R.color.wrong_dark));
            }

        } else if (option5Text.getText().toString().equalsIgnoreCase(answer)) {
            optionEResult.setVisibility(View.VISIBLE);
            if (answer.equalsIgnoreCase(currentQuestion.getAnswer())) {
                optionEResult.setTextColor(getResources().getColor(R.color.right_dark));
            } else {
                optionEResult.setTextColor(getResources().getColor(R.color.wrong_dark));
            }
        }

    }


    /**
     * The null check covers calls made before the first question has created a timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Scores the player's choice by comparing the card text with the answer, ignoring case. Taps
     * are disabled first so that a second tap cannot score the same question twice.
     */
    public void onAnswerSelected(Question question, TextView optionText, RelativeLayout optionLayout) {
        optionALayout.setClickable(false);
        optionBLayout.setClickable(false);
        optionCLayout.setClickable(false);
        optionDLayout.setClickable(false);
        optionELayout.setClickable(false);

        if (optionText.getText().toString().equalsIgnoreCase(question.getAnswer())) {
            optionLayout.setBackgroundResource(R.drawable.right_gradient);
            player1Correct = player1Correct + 1;
            onCorrectAnswer();
        } else {
            optionLayout.setBackgroundResource(R.drawable.wrong_gradient);
            player1Wrong = player1Wrong + 1;
            onWrongAnswer();
        }
        // The chosen text and the attended flag are stored on the question object. When showAnswer
        // is "1", the correct card is also highlighted, even when it is the one the player picked.
        question.setSelectedAnswer(optionText.getText().toString());
        if (ApiConstants.showAnswer.equals("1")) {
            // Highlight the correct answer
            highlightCorrectOption();
        }
        question.setAttended(true);
        // Moves to the next question one second later, which leaves the result colours on screen
        // for that second.
        questionIndex = questionIndex + 1;
        handler.postDelayed(nextQuestionTask, 1000);
    }


    /**
     * The null checks skip any view not yet bound, so onCreate calls this only after the option
     * and question texts are found. imageQuestionText is not resized here.
     */
    public void setOptionTextSize(int textSize) {
        if (option1Text != null) {
            option1Text.setTextSize(textSize);
        }
        if (option2Text != null) {
            option2Text.setTextSize(textSize);
        }
        if (option3Text != null) {
            option3Text.setTextSize(textSize);
        }
        if (option4Text != null) {
            option4Text.setTextSize(textSize);
        }
        if (option5Text != null) {
            option5Text.setTextSize(textSize);
        }
        if (questionText != null) {
            questionText.setTextSize(textSize);
        }
    }


    /**
     * Math.random() is in [0, 1), so the product is in [0, 4) and the cast truncates it to 0 to 3.
     * For example, 0.62 × 4 = 2.48 gives index 2, "C".
     */
    public String randomAnswerFromFour() {
        String optionLetters = "ABCD";
        double randomNumber = Math.random() * 4;
        return String.valueOf(optionLetters.charAt((int) randomNumber));
    }

    /**
     * Same scheme over five letters: 0.95 × 5 = 4.75 gives index 4, "E".
     */
    public String randomAnswerFromFive() {
        String optionLetters = "ABCDE";
        double randomNumber = Math.random() * 5;
        return String.valueOf(optionLetters.charAt((int) randomNumber));
    }

    /**
     * Picks among the shown options uniformly at random: A-B for a true/false question, A-E when
     * e_mode is on and the question has five options, else A-D. Each choice is scored by comparing
     * trimmed texts, ignoring case, with the current answer.
     */
    public void robotAnswer() {

        TextView robotOptionText;
        String robotAnswer;
        if (currentQuestion.getQuestionType().equals(ApiConstants.TRUE_FALSE)) {
            robotAnswer = String.valueOf("AB".charAt((int) (Math.random() * 2)));
        } else if (SessionPrefs.getBoolean("e_mode", getApplicationContext()) && options.size() == 5) {
            robotAnswer = randomAnswerFromFive();
        } else {
            robotAnswer = randomAnswerFromFour();
        }

        // In each case the else-if test is the exact negation of the if test, so exactly one of
        // onRobotCorrect and onRobotWrong runs. The default branch is never reached, because every
        // generator above returns a letter from A to E.
        switch (robotAnswer) {
            case "A":
                robotOptionText = option1Text;
                if (option1Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    onRobotCorrect(robotOptionText.getText().toString().trim());

                } else if (!option1Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    robotOptionText = option1Text;
                    onRobotWrong(robotOptionText.getText().toString().trim());

                }
                break;
            case "B":
                robotOptionText = option2Text;
                if (option2Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    onRobotCorrect(robotOptionText.getText().toString().trim());

                } else if (!option2Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    robotOptionText = option2Text;
                    onRobotWrong(robotOptionText.getText().toString().trim());

                }
                break;
            case "C":
                robotOptionText = option3Text;
                if (option3Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    onRobotCorrect(robotOptionText.getText().toString().trim());

                } else if (!option3Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    robotOptionText = option3Text;
                    onRobotWrong(robotOptionText.getText().toString().trim());

                }
                break;
            case "D":
                robotOptionText = option4Text;
                if (option4Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    onRobotCorrect(robotOptionText.getText().toString().trim());

                } else if (!option4Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    robotOptionText = option4Text;
                    onRobotWrong(robotOptionText.getText().toString().trim());

                }
                break;
            case "E":
                robotOptionText = option5Text;
                if (option5Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    onRobotCorrect(robotOptionText.getText().toString().trim());

                } else if (!option5Text.getText().toString().trim().equalsIgnoreCase(currentQuestion.getAnswer().trim())) {
                    robotOptionText = option5Text;
                    onRobotWrong(robotOptionText.getText().toString().trim());

                }
                break;
            default:
                break;
        }

    }

    /**
     * Gives the first card whose text equals the answer, ignoring case, the right gradient and the
     * pulse animation. showNextQuestion removes both for the next question.
     */
    public void highlightCorrectOption() {

        if (option1Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionALayout.setBackgroundResource(R.drawable.right_gradient);
            optionALayout.startAnimation(rightAnswerAnimation);
        } else if (option2Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionBLayout.setBackgroundResource(R.drawable.right_gradient);
            optionBLayout.startAnimation(rightAnswerAnimation);
        } else if (option3Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionCLayout.setBackgroundResource(R.drawable.right_gradient);
            optionCLayout.startAnimation(rightAnswerAnimation);
        } else if (option4Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionDLayout.setBackgroundResource(R.drawable.right_gradient);
            optionDLayout.startAnimation(rightAnswerAnimation);
        } else if (option5Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionELayout.setBackgroundResource(R.drawable.right_gradient);
            optionELayout.startAnimation(rightAnswerAnimation);
        }
    }


    /**
     * Adds to the robot's correct count, updates its score counter and labels the card it picked.
     */
    public void onRobotCorrect(String finalOptionText) {
        answeredCount = answeredCount + 1;
        this.player2Correct++;
        player2ScoreSwitcher.setText(String.valueOf(this.player2Correct));
        highlightAnswer(finalOptionText);
    }

    /**
     * Adds to the robot's wrong count and labels its pick; no counter on screen is updated here.
     */
    public void onRobotWrong(String finalOptionText) {
        this.player2Wrong++;
        answeredCount = answeredCount + 1;
        highlightAnswer(finalOptionText);
    }

    /**
     * super is not called, so the back key never closes the screen directly; it only opens the
     * leave dialog.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    /**
     * Handles a tap on one of the five cards while a question is active. The player's answer is
     * scored first, the robot answers after it, and then answered is set so the running timer will
     * not also count a timeout.
     */
    @Override
    public void onClick(View view) {

        if (questionIndex < questions.size()) {
            currentQuestion = questions.get(questionIndex);
            optionALayout.setClickable(false);
            optionBLayout.setClickable(false);
            optionCLayout.setClickable(false);
            optionDLayout.setClickable(false);
            optionELayout.setClickable(false);

            if (view.getId() == R.id.a_layout) {
                onAnswerSelected(currentQuestion, option1Text, optionALayout);
            } else if (view.getId() == R.id.b_layout) {
                onAnswerSelected(currentQuestion, option2Text, optionBLayout);
            } else if (view.getId() == R.id.c_layout) {
                onAnswerSelected(currentQuestion, option3Text, optionCLayout);
            } else if (view.getId() == R.id.d_layout) {
                onAnswerSelected(currentQuestion, option4Text, optionDLayout);
            } else if (view.getId() == R.id.e_layout) {
                onAnswerSelected(currentQuestion, option5Text, optionELayout);
            }

            if (isRobotGame) {
                robotAnswer();
            }

            answered = "true";

        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Draw the status bar in the app's background colour
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        // Clear the system UI visibility flags
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        getWindow().setFlags(

                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Initialize the ContentObserver
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
            }
        };

        // Register the ContentObserver on the external images store
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                contentObserver
        );

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_game_play);
        hostActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All five cards send taps to this activity's onClick, which tells them apart by view id.
        int[] optionIds = new int[]{R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};
        gameId = getIntent().getStringExtra("gameid");
        for (int optionId : optionIds) {
            findViewById(optionId).setOnClickListener(this);
        }

        progressBar = findViewById(R.id.progressBar);
        player1ScoreSwitcher = findViewById(R.id.right_p1);
        player2ScoreSwitcher = findViewById(R.id.right_p2);
        player1WrongSwitcher = findViewById(R.id.right_p01);
        player2WrongSwitcher = findViewById(R.id.right_p02);

        optionAResult = findViewById(R.id.p2ans_a);
        optionBResult = findViewById(R.id.p2ans_b);
        optionCResult = findViewById(R.id.p2ans_c);
        optionDResult = findViewById(R.id.p2ans_d);
        optionEResult = findViewById(R.id.p2ans_e);
        mainScroll = findViewById(R.id.mainScroll);
        questionImage = findViewById(R.id.imgQuestion);
        indexText = findViewById(R.id.tvIndex);
        option1Text = findViewById(R.id.btnOpt1);
        option2Text = findViewById(R.id.btnOpt2);
        option3Text = findViewById(R.id.btnOpt3);
        option4Text = findViewById(R.id.btnOpt4);
        option5Text = findViewById(R.id.btnOpt5);
        zoomImage = findViewById(R.id.imgZoom);
        player1NameText = findViewById(R.id.tv_player1_name);
        player2NameText = findViewById(R.id.tv_player2_name);
        player1Pic = findViewById(R.id.iv_player1_pic);
        player2Pic = findViewById(R.id.iv_player2_pic);
        quitButton = findViewById(R.id.btn_quit);
        // The font-size preference must hold a decimal integer string, because Integer.parseInt
        // throws on anything else.
        textSize = Integer.parseInt(SessionPrefs.getFontSizePref(hostActivity));
        SessionPrefs.clearLifelines(hostActivity);
        option1Animation = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_right_a);
        option2Animation = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_right_b);
        option3Animation = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_right_c);
        option4Animation = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_right_d);
        option5Animation = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_right_e);
        fadeOutAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out);

        innerLayout = findViewById(R.id.innerLayout);
        // Stays hidden until onQuestionsLoaded has questions to show.
        innerLayout.setVisibility(View.GONE);

        questionText = findViewById(R.id.txtQuestion);
        imageQuestionText = findViewById(R.id.tvImgQues);

        optionALayout = findViewById(R.id.a_layout);

        optionBLayout = findViewById(R.id.b_layout);
        optionCLayout = findViewById(R.id.c_layout);
        optionDLayout = findViewById(R.id.d_layout);
        optionELayout = findViewById(R.id.e_layout);

        // Called only after all option and question TextViews are bound; any earlier and its null
        // checks would skip them.
        setOptionTextSize(textSize);
        rightAnswerAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.right_ans_anim);
        // The circular timer starts full at the configured maximum; PlayTimer ticks then lower it
        // one second at a time.
        circleTimer = findViewById(R.id.circleTimer);
        circleTimer.setMaxProgress(ApiConstants.timerMaxProgress);
        circleTimer.setCurrentProgress(ApiConstants.timerMaxProgress);
        circleTimer.setProgressColor(ContextCompat.getColor(this, R.color.white));

        // Without a network only a toast is shown; no questions are requested, so the board stays
        // hidden.
        if (NetworkChecker.isNetworkAvailable(hostActivity)) {
            try {
                loadPlayerInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MessageToaster.show(getApplicationContext(),
                    ContextCompat.getString(this, R.string.msg_no_internet));
        }

        quitButton.setOnClickListener((View v) -> RobotPlayActivity.this.onQuitClick(v));
        slideUpInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up1);
        slideUpOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        // The factories must be set before setCurrentText, which writes into the child views the
        // factory creates.
        player1ScoreSwitcher.setFactory(this.viewFactory);
        player1WrongSwitcher.setFactory(this.viewFactory);

        player2ScoreSwitcher.setFactory(this.viewFactory);

        player2WrongSwitcher.setFactory(this.viewFactory);

        player1ScoreSwitcher.setCurrentText(String.valueOf(this.player1Correct));

        player1WrongSwitcher.setCurrentText(String.valueOf(this.player1Wrong));

        // The robot's counters are seeded from the player's counts, which are both 0 at this
        // point, so both sides start at 0.
        player2ScoreSwitcher.setCurrentText(String.valueOf(this.player1Correct));

        player2WrongSwitcher.setCurrentText(String.valueOf(this.player1Wrong));

        player1ScoreSwitcher.setInAnimation(slideUpInAnimation);
        player1ScoreSwitcher.setOutAnimation(slideUpOutAnimation);
        player1WrongSwitcher.setOutAnimation(slideUpOutAnimation);
        player2ScoreSwitcher.setInAnimation(slideUpInAnimation);
        player2ScoreSwitcher.setOutAnimation(slideUpOutAnimation);
        player2WrongSwitcher.setOutAnimation(slideUpOutAnimation);
        mainScroll.setOnTouchListener((View v, MotionEvent event) -> RobotPlayActivity.onScrollTouch(v, event));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // Inflates the shared main menu; onPrepareOptionsMenu hides the entries this screen does
        // not use.
        getMenuInflater().inflate(R.menu.main_menu, paramMenu);
        return true;
    }

    /**
     * Stops the countdown, pairs the observer registration made in onCreate with its removal, and
     * dismisses a showing leave dialog so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        cancelTimer();
        getContentResolver().unregisterContentObserver(contentObserver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The toolbar home button goes through the leave dialog like the back key. The settings item
     * opens SettingActivity, and the paused timer is restarted by onResume on return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int i = paramMenuItem.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (i == R.id.setting) {
            mode = "setting";
            startActivity(new Intent(hostActivity, SettingActivity.class));
            overridePendingTransition(R.anim.open_next, R.anim.close_next);
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown stops whenever the activity leaves the foreground; onResume restarts it.
        cancelTimer();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        // Bookmark and report are hidden during a robot match.
        paramMenu.findItem(R.id.bookmark).setVisible(false);
        paramMenu.findItem(R.id.report).setVisible(false);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown cancelled by onPause or onStop goes on from the time left at its last
        // tick, unless the leave dialog holds it or the game is over.
        if (timer != null && remainingMillis > 0 && (dialog == null || !dialog.isShowing())) {
            cancelTimer();
            timer = new PlayTimer(remainingMillis, 1000);
            timer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen also cancels the countdown, so no timeout can score a question while
        // the game is not visible.
        cancelTimer();
    }
}
