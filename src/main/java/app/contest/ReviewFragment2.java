/*
 * Shows one question from a list in review mode. onCreateView inflates the layout, takes the
 * question at the argument index and fills the option rows, shuffled unless the question is
 * true/false. It paints the row matching the user's selected answer with the wrong background,
 * then calls highlightCorrect, which repaints the row matching the correct answer with the right
 * background, so a correct choice ends up shown as right. A click on the note header runs
 * toggleNote, which uses the header's tag as expand/collapse state. A click on the zoom button
 * runs cycleZoom, which steps the image through four zoom levels using the zoomStep field.
 */
package app.contest;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.SessionPrefs;
import app.constants.ApiConstants;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.utils.helper.TouchImageView;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ReviewFragment2 extends Fragment {
    TouchImageView questionImage;
    ArrayList<String> options;
    public TextView optionText1, optionText2, optionText3, optionText4, optionText5, questionText,
            extraNoteView, solutionText, questionImageCaption;
    public RelativeLayout noteLayout, optionLayoutA, optionLayoutB, optionLayoutC, optionLayoutD, optionLayoutE;
    ImageView zoomButton;
    /**
     * Press counter for cycleZoom; it holds 0 to 3 between presses because reaching 4 resets it to
     * 0.
     */
    int zoomStep = 0;
    public ScrollView scrollView;

    /**
     * Null when the system recreates the fragment through the no-argument constructor;
     * onCreateView then restores it from the arguments bundle.
     */
    private ArrayList<Question> questions;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; this one
     * leaves questions null.
     */
    public ReviewFragment2() {
    }

    /**
     * The list is held in this field; newInstance also keeps it in the arguments bundle for a
     * fragment that the system recreates.
     */
    public ReviewFragment2(ArrayList<Question> questions) {
        this.questions = questions;
    }


    /**
     * The index and the list travel in the arguments; the index selects the question from the list.
     */
    public static ReviewFragment2 newInstance(int questionIndex, ArrayList<Question> questions) {
        ReviewFragment2 fragment = new ReviewFragment2(questions);
        Bundle args = new Bundle();
        args.putInt("question_index", questionIndex);
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);

        // Initialize views
        optionText1 = view.findViewById(R.id.btnOpt1);
        optionText2 = view.findViewById(R.id.btnOpt2);
        optionText3 = view.findViewById(R.id.btnOpt3);
        optionText4 = view.findViewById(R.id.btnOpt4);
        optionText5 = view.findViewById(R.id.btnOpt5);
        questionText = view.findViewById(R.id.txtQuestion);
        questionImageCaption = view.findViewById(R.id.tvImgQues);
        extraNoteView = view.findViewById(R.id.tvExtraNote);
        solutionText = view.findViewById(R.id.tvSolution);
        questionImage = view.findViewById(R.id.imgQuestion);
        zoomButton = view.findViewById(R.id.imgZoom);
        scrollView = view.findViewById(R.id.mainScroll);
        noteLayout = view.findViewById(R.id.noteLyt);

        optionLayoutA = view.findViewById(R.id.a_layout);
        optionLayoutB = view.findViewById(R.id.b_layout);
        optionLayoutC = view.findViewById(R.id.c_layout);
        optionLayoutD = view.findViewById(R.id.d_layout);
        optionLayoutE = view.findViewById(R.id.e_layout);

        // Only reached after recreation, when the constructor that sets the list was not used; the
        // bundle copy is read back instead.
        if (questions == null) questions = (ArrayList<Question>) getArguments().getSerializable("questions");
        // An index outside the list throws IndexOutOfBoundsException here.
        Question question = questions.get(getArguments().getInt("question_index"));

        // Returning false leaves the touch unconsumed, so the ScrollView still scrolls normally.
        scrollView.setOnTouchListener((v, motionEvent) -> ignoreTouch(v, motionEvent));

        questionImage.resetZoom();
        // A copy, so shuffling below reorders only what this view shows and not the question's own
        // option list.
        options = new ArrayList<>();
        options.addAll(question.getOptions());

        // True/false rows keep their given order and only A and B are shown centred; other types
        // are shuffled, so each new view of the same question can show a different order.
        if (question.getQuestionType().equals(ApiConstants.TRUE_FALSE)) {
            optionLayoutC.setVisibility(View.GONE);
            optionLayoutD.setVisibility(View.GONE);
            optionText1.setGravity(Gravity.CENTER);
            optionText2.setGravity(Gravity.CENTER);
        } else {
            Collections.shuffle(options);
            optionLayoutC.setVisibility(View.VISIBLE);
            optionLayoutD.setVisibility(View.VISIBLE);
            optionText1.setGravity(Gravity.NO_GRAVITY);
            optionText2.setGravity(Gravity.NO_GRAVITY);
        }

        // Handle e-mode options
        if (SessionPrefs.getBoolean("e_mode", getContext())) {
            if (options.size() == 4) {
                optionLayoutE.setVisibility(View.GONE);
            } else {
                optionLayoutE.setVisibility(View.VISIBLE);
            }
        }

        // Display options
        optionText1.setText(Html.fromHtml(options.get(0).trim()));
        optionText2.setText(Html.fromHtml(options.get(1).trim()));
        optionText3.setText(Html.fromHtml(options.get(2).trim()));
        optionText4.setText(Html.fromHtml(options.get(3).trim()));

        // The fifth text is set only in e_mode with exactly five options; otherwise optionText5
        // keeps whatever text the layout gave it.
        if (SessionPrefs.getBoolean("e_mode", getContext()) && options.size() == 5) {
            optionText5.setText(Html.fromHtml(options.get(4).trim()));
        }

        // Reset option backgrounds
        optionLayoutA.setBackgroundResource(R.drawable.card_shadow);
        optionLayoutB.setBackgroundResource(R.drawable.card_shadow);
        optionLayoutC.setBackgroundResource(R.drawable.card_shadow);
        optionLayoutD.setBackgroundResource(R.drawable.card_shadow);
        optionLayoutE.setBackgroundResource(R.drawable.card_shadow);

        // Handle note display
        if (question.getNote().isEmpty()) {
            noteLayout.setVisibility(View.GONE);
        } else {
            noteLayout.setVisibility(View.VISIBLE);
        }

        // Starts collapsed. The tag "up" marks the collapsed state and is the value toggleNote
        // checks before switching.
        solutionText.setVisibility(View.GONE);
        extraNoteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        extraNoteView.setTag("up");
        extraNoteView.setOnClickListener(v -> toggleNote(question, v));

        // Handle question image
        if (!question.getImage().isEmpty()) {
            questionText.setVisibility(View.GONE);
            RobotPlayActivity.loadImage(question.getImage(), questionImage, getActivity());
            questionImageCaption.setText(question.getQuestion());
            questionImageCaption.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            zoomButton.setOnClickListener(v -> cycleZoom(v));
        } else {
            questionText.setText(question.getQuestion());
            zoomButton.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            questionImageCaption.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }

        // Highlight selected option
        String answer = question.getSelectedAnswer() != null ? question.getSelectedAnswer().trim() : "";
        if (optionText1.getText().toString().equalsIgnoreCase(answer)) {
            optionLayoutA.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (optionText2.getText().toString().equalsIgnoreCase(answer)) {
            optionLayoutB.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (optionText3.getText().toString().equalsIgnoreCase(answer)) {
            optionLayoutC.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (optionText4.getText().toString().equalsIgnoreCase(answer)) {
            optionLayoutD.setBackgroundResource(R.drawable.wrong_gradient);
        } else if (optionText5.getText().toString().equalsIgnoreCase(answer)) {
            optionLayoutE.setBackgroundResource(R.drawable.wrong_gradient);
        }

        // Highlight correct answer
        highlightCorrect(question);

        return view;
    }

    /**
     * Always false, so the scroll listener never consumes a touch.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Flips between the two tag states. From "up", it shows the up arrow and the note rendered as
     * HTML in solutionText, then sets "down". From "down", it hides the solution and restores the
     * down arrow and "up".
     */
    private void toggleNote(Question question, View view) {
        String note = question.getNote();
        if (extraNoteView.getTag().equals("up")) {
            extraNoteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            solutionText.setVisibility(View.VISIBLE);
            solutionText.setText(Html.fromHtml(note));
            extraNoteView.setTag("down");
        } else {
            extraNoteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            solutionText.setVisibility(View.GONE);
            extraNoteView.setTag("up");
        }
    }

    /**
     * Each press moves one step: 1.25, 1.5, 1.75, then 2 with the counter reset. For example, the
     * fifth press raises zoomStep from 0 to 1 and sets 1.25 again.
     */
    private void cycleZoom(View view) {
        zoomStep++;
        if (zoomStep == 1) {
            questionImage.setZoom(1.25f);
        } else if (zoomStep == 2) {
            questionImage.setZoom(1.5f);
        } else if (zoomStep == 3) {
            questionImage.setZoom(1.75f);
        } else if (zoomStep == 4) {
            questionImage.setZoom(2f);
            zoomStep = 0;
        }
    }

    /**
     * Compares the answer, trimmed and rendered as the options are, with the displayed text; with
     * no match every row keeps its background.
     */
    public void highlightCorrect(Question question) {
        View correctOptionView = null;
        String answer = Html.fromHtml(question.getAnswer().trim()).toString();
        // Rows are tried in order from A to E and the first case-insensitive match is chosen.
        if (optionText1.getText().toString().equalsIgnoreCase(answer)) {
            correctOptionView = optionLayoutA;
        } else if (optionText2.getText().toString().equalsIgnoreCase(answer)) {
            correctOptionView = optionLayoutB;
        } else if (optionText3.getText().toString().equalsIgnoreCase(answer)) {
            correctOptionView = optionLayoutC;
        } else if (optionText4.getText().toString().equalsIgnoreCase(answer)) {
            correctOptionView = optionLayoutD;
        } else if (optionText5.getText().toString().equalsIgnoreCase(answer)) {
            correctOptionView = optionLayoutE;
        }

        // Null when no displayed text equals the answer.
        if (correctOptionView != null) {
            correctOptionView.setBackgroundResource(R.drawable.right_gradient);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
