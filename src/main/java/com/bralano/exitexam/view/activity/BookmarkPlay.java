/*
 * Runs a timed quiz over the shared bookmark list, one question at a time, with shuffled options,
 * an optional fifth option and zoomable question images. onCreate wires the views and, if a
 * network is available, calls showQuestion, which restarts the countdown and fills the screen from
 * questionList at questionIndex. A tap on an option or the countdown running out goes through
 * checkAnswer or QuestionTimer.onFinish. Both update the counters, advance questionIndex and post
 * nextQuestionRunnable to show the next one. The seconds left on the countdown are kept in
 * remainingMillis and the static ApiConstants.leftTime, so onPause and onResume can stop and
 * restart the countdown.
 */
package com.bralano.exitexam.view.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.utils.helper.CircleTimer;
import com.bralano.exitexam.utils.helper.TouchImageView;

import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarkPlay extends AppCompatActivity implements View.OnClickListener{
    public RelativeLayout alertLayout;
    public TextView alertText;
    public TextView answerText;
    public String answerLetter;
    public CircleTimer circleTimer;
    public Question currentQuestion;
    ContentObserver mediaObserver;
    public QuestionTimer countDownTimer;
    public RelativeLayout innerLayout, optionLayout1, optionLayout2, optionLayout3, optionLayout4, optionLayout5;
    public TextView imageQuestionText, indexText, option1Text, option2Text, option3Text, option4Text,
            option5Text, questionText, timerText;
    public ScrollView mainScroll;
    public ArrayList<String> optionTexts;
    public Button tryButton;
    public TouchImageView questionImage;
    public ImageView zoomButton;
    public Animation optionAnim1,optionAnim2,optionAnim3,optionAnim4,optionAnim5,fadeOutAnim;
    public Toolbar toolbar;
    public ArrayList<Question> questionList;
    /**
     * zoomStep runs from 0 to 3 between clicks and picks the next zoom level in cycleZoom. The
     * counters are only ever incremented here.
     */
    public int questionIndex=0,correctCount=0,wrongCount=0,zoomStep=0;
    private Animation rightAnswerAnim;
    /**
     * Updated on every tick of the running QuestionTimer; onPause copies it into
     * ApiConstants.leftTime and onResume restarts a timer from it.
     */
    public long remainingMillis = 0;
    final private Handler handler = new Handler();
    /**
     * Posted with a delay after each answer or timeout, and removed in onDestroy so no question is
     * drawn after the screen is gone.
     */
    final private Runnable nextQuestionRunnable = this::showNextQuestion;
    private void showNextQuestion() {
        if (getApplicationContext()!=null){
            showQuestion();
        }
    }
    /**
     * Each click raises zoomStep and maps it to a zoom level. From 0, four clicks give 125%, 150%,
     * 175% and 200%. The fourth resets zoomStep to 0, so the fifth click is back at 125%.
     */
    private void cycleZoom(View v) {
        zoomStep++;
        if (zoomStep == 1) {
            questionImage.setZoom(1.25f);// First click - 125% zoom
        } else if (zoomStep == 2) {
            questionImage.setZoom(1.5f);// Second click - 150% zoom
        } else if (zoomStep == 3) {
            questionImage.setZoom(1.75f);// Third click - 175% zoom
        } else if (zoomStep == 4) {
            questionImage.setZoom(2.0f);// Fourth click - 200% zoom
            zoomStep = 0;// Reset cycle
        }
    }
    /**
     * Returning false lets the ScrollView handle every touch as usual.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }
    private void closeScreen(View v) {
        finish();
    }
    /**
     * Finds which displayed option holds the answer by comparing against the trimmed, shuffled
     * option texts, and shows its letter. Option E is only checked when e_mode is on. If nothing
     * matches, answerLetter keeps whatever value it last had.
     */
    private void showAnswer(View v) {
        if (currentQuestion.getAnswer().equals(optionTexts.get(0).trim())) {
            answerLetter = "A";
        } else if (currentQuestion.getAnswer().equals(optionTexts.get(1).trim())) {
            answerLetter = "B";
        } else if (currentQuestion.getAnswer().equals(optionTexts.get(2).trim())) {
            answerLetter = "C";
        } else if (currentQuestion.getAnswer().equals(optionTexts.get(3).trim())) {
            answerLetter = "D";
        } else if (SessionPrefs.getBoolean("e_mode", getApplicationContext()) && currentQuestion.getAnswer().equals(optionTexts.get(4).trim())) {
            answerLetter = "E";
        }
        answerText.setText(getString(R.string.true_ans) + answerLetter);
    }
    /**
     * The old countdown is cancelled before a new one starts, so only one timer ticks per
     * question. Clearing leftTime and remainingMillis keeps onResume from restoring time left over
     * from the previous question.
     */
    private void showQuestion() {
        cancelTimer();
        startTimer();
        ApiConstants.leftTime = 0;
        remainingMillis=0;
        // Past the end of the list the completion screen is shown. The layouts below are still
        // reset, but the question-filling block is skipped by its own index check.
        if (questionIndex >= questionList.size()) {
            showAllComplete();
        }
        answerText.setText(getString(R.string.show_answer));
        optionLayout1.setBackgroundResource(R.drawable.card_shadow);
        optionLayout2.setBackgroundResource(R.drawable.card_shadow);
        optionLayout3.setBackgroundResource(R.drawable.card_shadow);
        optionLayout4.setBackgroundResource(R.drawable.card_shadow);
        optionLayout5.setBackgroundResource(R.drawable.card_shadow);
        optionLayout1.clearAnimation();
        optionLayout2.clearAnimation();
        optionLayout3.clearAnimation();
        optionLayout4.clearAnimation();
        optionLayout5.clearAnimation();
        // Options are made clickable again here because checkAnswer and onClick disable them after
        // each tap.
        optionLayout1.setClickable(true);
        optionLayout2.setClickable(true);
        optionLayout3.setClickable(true);
        optionLayout4.setClickable(true);
        optionLayout5.setClickable(true);
        option1Text.startAnimation(optionAnim1);
        option2Text.startAnimation(optionAnim2);
        option3Text.startAnimation(optionAnim3);
        option4Text.startAnimation(optionAnim4);
        option5Text.startAnimation(optionAnim5);
        if (questionIndex < questionList.size()) {
            currentQuestion = questionList.get(questionIndex);
            int displayNumber = questionIndex;
            questionImage.resetZoom();
            // The addition runs before the string concatenation, so index 0 of a 10-question list
            // shows "1/10".
            indexText.setText(displayNumber + 1 + "/" + questionList.size());
            if (!currentQuestion.getImage().isEmpty()) {
                questionText.setVisibility(View.GONE);
                RobotPlayActivity.loadZoomImage(currentQuestion.getImage(), questionImage,this);
                imageQuestionText.setText(currentQuestion.getQuestion());
                imageQuestionText.setVisibility(View.VISIBLE);
                zoomButton.setVisibility(View.VISIBLE);
                questionImage.setVisibility(View.VISIBLE);
                questionImage.setVisibility(View.VISIBLE);
                // The listener is set again on every image question. cycleZoom keeps zoomStep
                // across questions, while resetZoom above clears the image's current zoom.
                zoomButton.setOnClickListener(this::cycleZoom);
            } else {
                questionText.setText(currentQuestion.getQuestion());
                zoomButton.setVisibility(View.GONE);
                questionImage.setVisibility(View.GONE);
                imageQuestionText.setVisibility(View.GONE);
                questionText.setVisibility(View.VISIBLE);
            }
            // A fresh copy of the options is made for each question, so shuffling never reorders
            // the Question's own list. showAnswer and the option views both read from this copy.
            optionTexts = new ArrayList<>();
            optionTexts.addAll(currentQuestion.getOptions());
            // Two-option questions keep their order and hide options C and D
            if (currentQuestion.getQuestionType().equals(ApiConstants.trueFalse)) {
                optionLayout3.setVisibility(View.GONE);
                optionLayout4.setVisibility(View.GONE);
                option1Text.setGravity(Gravity.CENTER);
                option2Text.setGravity(Gravity.CENTER);
            } else {
                Collections.shuffle(optionTexts);
                optionLayout3.setVisibility(View.VISIBLE);
                optionLayout4.setVisibility(View.VISIBLE);
                option1Text.setGravity(Gravity.NO_GRAVITY);
                option2Text.setGravity(Gravity.NO_GRAVITY);
            }
            // With e_mode on, the fifth option shows only when the question has other than four
            // options. Its text is set below only when there are exactly five.
            if (SessionPrefs.getBoolean("e_mode", getApplicationContext())) {
                if (optionTexts.size() == 4) {
                    optionLayout5.setVisibility(View.GONE);
                } else {
                    optionLayout5.setVisibility(View.VISIBLE);
                }
            }
            option1Text.setText(optionTexts.get(0).trim());
            option2Text.setText(optionTexts.get(1).trim());
            option3Text.setText(optionTexts.get(2).trim());
            option4Text.setText(optionTexts.get(3).trim());
            if (SessionPrefs.getBoolean("e_mode", getApplicationContext()) && optionTexts.size() == 5) {
                option5Text.setText(optionTexts.get(4).trim());
            }
        }
    }
    private void playWrongFeedback() {
        if (SessionPrefs.isSoundEnabled(this)) {
            AppUtils.playWrongSound(this);
        }
        if (SessionPrefs.isVibrateEnabled(this)) {
            AppUtils.vibrate(this, 100);
        }
    }
    /**
     * All options are disabled first, so a second tap cannot be scored twice. The displayed text
     * is compared with the answer ignoring case. The choice is stored on the question and the
     * question is marked attended. The countdown is cancelled so onFinish cannot also count the
     * question, and the next question is posted after 1000 ms.
     */
    public void checkAnswer(Question question, TextView selectedTextView, RelativeLayout selectedLayout) {
        optionLayout1.setClickable(false);
        optionLayout2.setClickable(false);
        optionLayout3.setClickable(false);
        optionLayout4.setClickable(false);
        optionLayout5.setClickable(false);
        if (!selectedTextView.getText().toString().equalsIgnoreCase(question.getAnswer())) {
            playWrongFeedback();
            selectedLayout.setBackgroundResource(R.drawable.wrong_gradient);
            wrongCount++;
        } else {
            playCorrectFeedback();
            selectedLayout.setBackgroundResource(R.drawable.answer_bg_border);
            selectedLayout.startAnimation(rightAnswerAnim);
            correctCount++;
        }
        question.setSelectedAnswer(selectedTextView.getText().toString());
        // The correct option is only highlighted when the shared showAnswer setting is the string
        // "1".
        if (ApiConstants.showAnswer.equals("1")) {
            highlightCorrectOption();
        }
        question.setAttended(true);
        cancelTimer();
        // The index is advanced before the delayed showNextQuestion runs, so that call draws the
        // following question.
        questionIndex++;
        handler.postDelayed(nextQuestionRunnable, 1000L);
    }
    public void playClickFeedback() {
        if (SessionPrefs.isSoundEnabled(getApplicationContext())) {
            AppUtils.playClickSound(getApplicationContext());
        }
        if (SessionPrefs.isVibrateEnabled(getApplicationContext())) {
            AppUtils.vibrate(getApplicationContext(), 100);
        }
    }
    public void showAllComplete() {
        innerLayout.setVisibility(View.GONE);
        alertText.setText(getString(R.string.all_complete_msg));
        alertLayout.setVisibility(View.VISIBLE);
        circleTimer.setVisibility(View.GONE);
    }
    /**
     * Looks for the option whose displayed text equals the answer, ignoring case, and gives it the
     * right-answer background and animation. If no option matches, including the fifth, it returns
     * without changing anything.
     */
    public void highlightCorrectOption() {
        RelativeLayout correctOptionLayout;
        if (option1Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionLayout1.setBackgroundResource(R.drawable.right_gradient);
            correctOptionLayout = optionLayout1;
        } else if (option2Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionLayout2.setBackgroundResource(R.drawable.right_gradient);
            correctOptionLayout = optionLayout2;
        } else if (option3Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionLayout3.setBackgroundResource(R.drawable.right_gradient);
            correctOptionLayout = optionLayout3;
        } else if (option4Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
            optionLayout4.setBackgroundResource(R.drawable.right_gradient);
            correctOptionLayout = optionLayout4;
        } else {
            if (!option5Text.getText().toString().equalsIgnoreCase(currentQuestion.getAnswer())) {
                return;
            }
            optionLayout5.setBackgroundResource(R.drawable.right_gradient);
            correctOptionLayout = optionLayout5;
        }
        correctOptionLayout.startAnimation(rightAnswerAnim);
    }
    /**
     * The countdown is cancelled before leaving for settings. onPause also cancels it and saves
     * remainingMillis, so onResume can restart it.
     */
    public void openSettings() {
        playClickFeedback();
        cancelTimer();
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
        overridePendingTransition(R.anim.open_next, R.anim.close_next);
    }
    public void playCorrectFeedback() {
        if (SessionPrefs.isSoundEnabled(this)) { AppUtils.playCorrectSound(this); }
        if (SessionPrefs.isVibrateEnabled(this)) { AppUtils.vibrate(this, 100); }
    }
    /**
     * Duration and tick interval come from the shared ApiConstants values. Each call replaces
     * countDownTimer, so callers cancel the previous one first.
     */
    public void startTimer() {
        countDownTimer = new QuestionTimer(ApiConstants.timerDuration,
                ApiConstants.timerInterval);
        countDownTimer.start();
    }
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        cancelTimer();
        // Clearing the saved time here keeps a later screen that checks leftTime from resuming
        // this quiz's countdown.
        ApiConstants.leftTime = 0;
        remainingMillis=0;
        finish();
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // Taps after the last question are ignored. currentQuestion is taken again from the index
        // so the answer is checked against the question on screen.
        if (questionIndex < questionList.size()) {
            currentQuestion = questionList.get(questionIndex);
            optionLayout1.setClickable(false);
            optionLayout2.setClickable(false);
            optionLayout3.setClickable(false);
            optionLayout4.setClickable(false);
            optionLayout5.setClickable(false);
            ApiConstants.leftTime = 0;
            // Each option layout id maps to its matching text view and layout, so checkAnswer can
            // both read the chosen text and colour the chosen card.
            if (v.getId() == R.id.a_layout) {
                checkAnswer(currentQuestion, option1Text, optionLayout1);
            } else if (v.getId() == R.id.b_layout) {
                checkAnswer(currentQuestion, option2Text, optionLayout2);
            } else if (v.getId() == R.id.c_layout) {
                checkAnswer(currentQuestion, option3Text, optionLayout3);
            } else if (v.getId() == R.id.d_layout) {
                checkAnswer(currentQuestion, option4Text, optionLayout4);
            } else if (v.getId() == R.id.e_layout) {
                checkAnswer(currentQuestion, option5Text, optionLayout5);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Watches the external image store for changes. The observer is unregistered in onDestroy.
        mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) { }
        };
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        setContentView(R.layout.activity_bookmark_play);
        try {
            int[] options = { R.id.a_layout, R.id.b_layout, R.id.c_layout,
                    R.id.d_layout, R.id.e_layout };
            for (int optionId : options) {
                findViewById(optionId).setOnClickListener(this);
            }
        } catch (Exception e) { e.printStackTrace(); }
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.bookmark_play);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Takes the list object held in BookmarkList.bookmarks, so setSelectedAnswer and
        // setAttended mark the same Question objects that list holds.
        questionList = BookmarkList.bookmarks;
        optionAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_a);
        optionAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_b);
        optionAnim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_c);
        optionAnim4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_d);
        optionAnim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_right_e);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        innerLayout = findViewById(R.id.innerLayout);
        // The question area stays hidden until the network check below decides between the quiz
        // and the alert.
        innerLayout.setVisibility(View.GONE);
        indexText = findViewById(R.id.tvIndex);
        mainScroll = findViewById(R.id.mainScroll);
        circleTimer = findViewById(R.id.circleTimer);
        questionImage = findViewById(R.id.imgQuestion);
        timerText = findViewById(R.id.tvTimer);
        tryButton = findViewById(R.id.btnTry);
        answerText = findViewById(R.id.btnAnswer);
        alertLayout = findViewById(R.id.alertLyt);
        alertText = findViewById(R.id.tvAlert);
        option1Text = findViewById(R.id.btnOpt1);
        option2Text = findViewById(R.id.btnOpt2);
        option3Text = findViewById(R.id.btnOpt3);
        option4Text = findViewById(R.id.btnOpt4);
        option5Text = findViewById(R.id.btnOpt5);
        zoomButton = findViewById(R.id.imgZoom);
        questionText = findViewById(R.id.txtQuestion);
        imageQuestionText = findViewById(R.id.tvImgQues);
        optionLayout1 = findViewById(R.id.a_layout);
        optionLayout2 = findViewById(R.id.b_layout);
        optionLayout3 = findViewById(R.id.c_layout);
        optionLayout4 = findViewById(R.id.d_layout);
        optionLayout5 = findViewById(R.id.e_layout);
        // The fifth option is only made visible here when e_mode is on. showQuestion then shows or
        // hides it per question.
        if (SessionPrefs.getBoolean("e_mode", getApplicationContext()))
            optionLayout5.setVisibility(View.VISIBLE);
        rightAnswerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_ans_anim);
        // The ring starts full. onTick then sets it to the whole seconds left.
        circleTimer.setMaxProgress(ApiConstants.timerMaxProgress);
        circleTimer.setCurrentProgress(ApiConstants.timerMaxProgress);

        mainScroll.setOnTouchListener(BookmarkPlay::ignoreTouch);

        tryButton.setOnClickListener(this::closeScreen);
        // Without a network the alert is shown and no question or countdown is started. The try
        // button in that alert closes the screen.
        if (NetworkChecker.isNetworkAvailable(this)) {
            innerLayout.setVisibility(View.VISIBLE);
            showQuestion();
            alertLayout.setVisibility(View.GONE);
        } else {
            innerLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
        }
        answerText.setText(R.string.show_answer);
        answerText.setOnClickListener(this::showAnswer);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        // The saved time is cleared, and both the countdown and any pending next-question post are
        // stopped, so neither touches views after the activity is gone.
        ApiConstants.leftTime = 0;
        remainingMillis=0;
        cancelTimer();
        handler.removeCallbacks(nextQuestionRunnable);
        getContentResolver().unregisterContentObserver(mediaObserver);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.setting) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // Saves the time left before cancelling. If no tick has happened yet this is 0, and
        // onResume then starts no timer.
        ApiConstants.leftTime = remainingMillis;
        cancelTimer();
        super.onPause();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared main menu is reused, with its bookmark and report items hidden on this
        // screen.
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.report).setVisible(false);
        return true;
    }
    @Override
    public void onResume() {
        // On first launch showQuestion has already set leftTime to 0, so no second timer is
        // started. After a pause, a new timer counts down the saved remainingMillis at one-second
        // steps.
        if (ApiConstants.leftTime != 0) {
            countDownTimer = new QuestionTimer(remainingMillis, 1000);
            countDownTimer.start();
        }
        super.onResume();
    }
    /**
     * Drives the per-question countdown. It writes remainingMillis and the ring on each tick, and
     * on finish counts the question as unanswered.
     */
    public class QuestionTimer extends CountDownTimer {
        private QuestionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // When the list is already finished, the completion screen is shown and nothing is
            // counted.
            if (questionIndex >= questionList.size()) {
                BookmarkPlay.this.showAllComplete();
                return;
            }
            BookmarkPlay bookmarkPlay = BookmarkPlay.this;
            bookmarkPlay.playWrongFeedback();
            wrongCount++;
            // A timeout counts as a wrong answer. The runnable is posted before the index is
            // advanced, but it runs 100 ms later on the same thread, so it already sees the new
            // index.
            BookmarkPlay.this.handler.postDelayed(BookmarkPlay.this.nextQuestionRunnable, 100);
            questionIndex++;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            BookmarkPlay bookmarkPlay = BookmarkPlay.this;
            remainingMillis = millisUntilFinished;
            // Whole seconds are found by integer division: 5400 ms left gives 5.
            int i = (int) (millisUntilFinished / 1000);
            if (bookmarkPlay.circleTimer == null) {
                bookmarkPlay.circleTimer = bookmarkPlay.findViewById(R.id.circleTimer);
            } else {
                bookmarkPlay.circleTimer.setCurrentProgress(i);
            }
            // At 6000 ms or less the ring turns red. For example, 5400 ms falls here, while 6400
            // ms keeps the colour from ApiConstants.timerColor.
            if (millisUntilFinished <= 6000) {
                BookmarkPlay.this.circleTimer.setTimerColors(Color.RED, Color.RED);
            } else {
                BookmarkPlay.this.circleTimer.setTimerColors(Color
                        .parseColor(ApiConstants.timerColor), Color.parseColor(ApiConstants.timerColor));
            }
        }
    }
}
