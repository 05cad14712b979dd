/*
 * Shows one multiple-choice question from a list and records the user's answer on that list's
 * Question object. newInstance stores the question's position and the list in the arguments.
 * onCreateView fills the option rows, shuffling the option texts unless the question is of the
 * two-option type, and shows either plain question text or an image. It then re-highlights an
 * earlier answer by matching text. Each tap on a row goes through onClick, which lets updateAnswer
 * toggle or score the choice on the Question and then returns the other four labels to the
 * unselected style.
 */
package app.contest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.utils.helper.TouchImageView;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionFragment extends Fragment implements View.OnClickListener {
    View rootView;
    public ScrollView scrollView;
    public RelativeLayout layoutOptionA, layoutOptionB, layoutOptionC, layoutOptionD, layoutOptionE;
    public TextView labelOptionA, labelOptionB, labelOptionC, labelOptionD, labelOptionE;
    public TextView textOptionA, textOptionB, textOptionC, textOptionD, textOptionE;
    public TextView questionText, imageQuestionText;
    TouchImageView questionImage;
    ImageView zoomButton;
    /**
     * Option texts of the shown question in display order: rows A to E take indices 0 to 4 after
     * any shuffle.
     */
    ArrayList<String> optionTexts;
    /**
     * Counts zoom-button taps; cycleZoom moves it through 1 to 4 and sets it back to 0 after the
     * fourth.
     */
    int zoomStep = 0;

    /**
     * Set by the list constructor, or read from the arguments in onCreateView when the no-argument
     * constructor was used.
     */
    private ArrayList<Question> questions;

    /**
     * The system calls this when it recreates the fragment, so questions stays null until
     * onCreateView reads it from the arguments.
     */
    public QuestionFragment() {
    }

    public QuestionFragment(ArrayList<Question> questions) {
        this.questions = questions;
    }

    // Touches on the scroll view are never consumed here
    private static boolean ignoreTouch(View v, MotionEvent ev) {
        return false;
    }

    /**
     * Each tap raises the image zoom by 0.25: taps one to four give 1.25, 1.5, 1.75 and 2.0. The
     * fourth tap sets zoomStep back to 0, so the fifth tap gives 1.25 again. The cycle never
     * returns to the starting zoom; only resetZoom in onCreateView does that.
     */
    private void cycleZoom(View zoomBtn) {
        zoomStep++;
        if (zoomStep == 1) questionImage.setZoom(1.25f);
        else if (zoomStep == 2) questionImage.setZoom(1.5f);
        else if (zoomStep == 3) questionImage.setZoom(1.75f);
        else if (zoomStep == 4) {
            questionImage.setZoom(2.0f);
            zoomStep = 0;
        }
    }

    /**
     * The index goes in the arguments bundle under "index", the key that onCreateView and onClick
     * read. The list is held in a field and kept in the arguments too, so a fragment that the
     * system recreates with the no-argument constructor gets it back.
     */
    public static QuestionFragment newInstance(int index, ArrayList<Question> questions) {
        QuestionFragment fragment = new QuestionFragment(questions);
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        // For rows A to E, textOption* views hold the option text, layoutOption* views are the
        // tappable rows and labelOption* views are the labels. A label's text becomes the stored
        // selected label, and its colour and background mark the selection.
        textOptionA = rootView.findViewById(R.id.btnOpt1);
        textOptionB = rootView.findViewById(R.id.btnOpt2);
        textOptionC = rootView.findViewById(R.id.btnOpt3);
        textOptionD = rootView.findViewById(R.id.btnOpt4);
        textOptionE = rootView.findViewById(R.id.btnOpt5);
        questionText = rootView.findViewById(R.id.txtQuestion);
        imageQuestionText = rootView.findViewById(R.id.tvImgQues);
        questionImage = rootView.findViewById(R.id.imgQuestion);
        zoomButton = rootView.findViewById(R.id.imgZoom);
        scrollView = rootView.findViewById(R.id.mainScroll);
        layoutOptionA = rootView.findViewById(R.id.a_layout);
        layoutOptionB = rootView.findViewById(R.id.b_layout);
        layoutOptionC = rootView.findViewById(R.id.c_layout);
        layoutOptionD = rootView.findViewById(R.id.d_layout);
        layoutOptionE = rootView.findViewById(R.id.e_layout);
        labelOptionA = rootView.findViewById(R.id.tvA);
        labelOptionB = rootView.findViewById(R.id.tvB);
        labelOptionC = rootView.findViewById(R.id.tvC);
        labelOptionD = rootView.findViewById(R.id.tvD);
        labelOptionE = rootView.findViewById(R.id.tvE);

        // All five rows share this fragment as listener, and onClick tells them apart by view id.
        layoutOptionA.setOnClickListener(this);
        layoutOptionB.setOnClickListener(this);
        layoutOptionC.setOnClickListener(this);
        layoutOptionD.setOnClickListener(this);
        layoutOptionE.setOnClickListener(this);

        // get the index from the bundle and get the question from the list at that index
        int index = getArguments().getInt("index");
        // The list comes from the list constructor or, after the system recreated the fragment,
        // from the arguments; index must lie inside its size.
        if (questions == null) questions = (ArrayList<Question>) getArguments().getSerializable("questions");
        Question que = questions.get(index);
        scrollView.setOnTouchListener((v, ev) -> ignoreTouch(v, ev));
        // Starts the question image at its reset zoom each time the view is built.
        questionImage.resetZoom();

        // Copies the options into a new list, so the shuffle below reorders only this list and
        // never the Question's own options.
        optionTexts = new ArrayList<>();
        optionTexts.addAll(que.getOptions());
        // Two-option questions keep their given order and hide rows C and D. Every other type is
        // shuffled again on each view build and shows C and D. The same options can therefore land
        // in different rows after the view is rebuilt, which is why the stored answer is matched
        // by text below.
        if (que.getQuestionType().equals(ApiConstants.TYPE_TWO_OPTIONS)){
            layoutOptionC.setVisibility(View.GONE);
            layoutOptionD.setVisibility(View.GONE);
        }else {
            Collections.shuffle(optionTexts);
            layoutOptionC.setVisibility(View.VISIBLE);
            layoutOptionD.setVisibility(View.VISIBLE);
        }

        // Row E is handled only when the e_mode preference is on: exactly four options hide it and
        // any other count shows it. With e_mode off, its visibility is left as the layout sets it.
        if (SessionPrefs.getBoolean("e_mode", getActivity())) {
            if (optionTexts.size() == 4){
                layoutOptionE.setVisibility(View.GONE);
            }else {
                layoutOptionE.setVisibility(View.VISIBLE);
            }
        }

        // Rows A to D always read indices 0 to 3, so optionTexts must hold at least four entries
        // here. Each text is trimmed, then turned from HTML markup into styled text.
        textOptionA.setText(Html.fromHtml(optionTexts.get(0).trim()));
        textOptionB.setText(Html.fromHtml(optionTexts.get(1).trim()));
        textOptionC.setText(Html.fromHtml(optionTexts.get(2).trim()));
        textOptionD.setText(Html.fromHtml(optionTexts.get(3).trim()));
        // Row E gets text only when e_mode is on and there are exactly five options.
        if (SessionPrefs.getBoolean("e_mode", getActivity())) {
            if (optionTexts.size() == 5) {
                textOptionE.setText(Html.fromHtml(optionTexts.get(4).trim()));
            }
        }

        // Puts every row and label in the unselected style; the block below then highlights at
        // most one label.
        layoutOptionA.setBackgroundResource(R.drawable.card_shadow);
        layoutOptionB.setBackgroundResource(R.drawable.card_shadow);
        layoutOptionC.setBackgroundResource(R.drawable.card_shadow);
        layoutOptionD.setBackgroundResource(R.drawable.card_shadow);
        layoutOptionE.setBackgroundResource(R.drawable.card_shadow);
        labelOptionA.setTextColor(Color.BLACK);
        labelOptionB.setTextColor(Color.BLACK);
        labelOptionC.setTextColor(Color.BLACK);
        labelOptionD.setTextColor(Color.BLACK);
        labelOptionE.setTextColor(Color.BLACK);
        labelOptionA.setBackgroundResource(R.drawable.opation_border);
        labelOptionB.setBackgroundResource(R.drawable.opation_border);
        labelOptionC.setBackgroundResource(R.drawable.opation_border);
        labelOptionD.setBackgroundResource(R.drawable.opation_border);
        labelOptionE.setBackgroundResource(R.drawable.opation_border);

        // getImage is dereferenced, so it must not be null. A non-empty value switches to the
        // image layout: the question text goes to the caption view, and the image and zoom button
        // are shown. An empty value shows only the plain question text.
        if (!que.getImage().isEmpty()) {
            questionText.setVisibility(View.GONE);
            RobotPlayActivity.loadImage(que.getImage(), questionImage, requireActivity());
            imageQuestionText.setText(que.getQuestion());
            imageQuestionText.setVisibility(View.VISIBLE);
            zoomButton.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            // The zoom listener is attached only when an image is shown.
            zoomButton.setOnClickListener(this::cycleZoom);
        } else {
            questionText.setText(que.getQuestion());
            zoomButton.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            imageQuestionText.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }

        // Matches by text, not position, because the shuffle may have moved the chosen option. The
        // stored answer is the rendered text saved by updateAnswer, so it compares against the
        // same trimmed, HTML-converted string. The stored label follows the option to its new row,
        // so a second tap on it still clears it.
        if (que.getSelectedAnswer() != null) {


            // The chain stops at the first row whose text matches, so if two options render the
            // same text, only the higher row is highlighted.
            if (que.getSelectedAnswer().equals(textOptionA.getText().toString())) {
                labelOptionA.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                labelOptionA.setBackgroundResource(R.drawable.opation_bgblue);
                que.setSelectedLabel(labelOptionA.getText().toString());
            } else if (que.getSelectedAnswer().equals(textOptionB.getText().toString())) {
                labelOptionB.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                labelOptionB.setBackgroundResource(R.drawable.opation_bgblue);
                que.setSelectedLabel(labelOptionB.getText().toString());
            } else if (que.getSelectedAnswer().equals(textOptionC.getText().toString())) {
                labelOptionC.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                labelOptionC.setBackgroundResource(R.drawable.opation_bgblue);
                que.setSelectedLabel(labelOptionC.getText().toString());
            } else if (que.getSelectedAnswer().equals(textOptionD.getText().toString())) {
                labelOptionD.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                labelOptionD.setBackgroundResource(R.drawable.opation_bgblue);
                que.setSelectedLabel(labelOptionD.getText().toString());
            } else if (que.getSelectedAnswer().equals(textOptionE.getText().toString())) {
                labelOptionE.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                labelOptionE.setBackgroundResource(R.drawable.opation_bgblue);
                que.setSelectedLabel(labelOptionE.getText().toString());
            }
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Acts as a toggle. Tapping the label that is already selected clears answered and correct,
     * sets the label and the chosen answer to "none" and returns; tapping any other label selects
     * and scores that option.
     */
    public void updateAnswer(Question q, TextView selectedOp, TextView opLabel) {
        // Feedback plays on every tap, including a tap that clears the selection.
        AppUtils.playFeedback(getActivity());
        // getSelectedLabel is dereferenced, so it must be non-null. The labels are compared
        // ignoring case.
        if (q.getSelectedLabel().equalsIgnoreCase(opLabel.getText().toString())) {
            q.setAttended(false);
            q.setCorrect(false);
            // Only the tapped label is reset here; the other labels are restored by the caller in
            // onClick.
            opLabel.setBackgroundResource(R.drawable.opation_border);
            opLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            q.setSelectedLabel("none");
            q.setSelectedAnswer("none");
            return;
        }
        // Correctness compares the rendered option text with the answer rendered the same way,
        // ignoring case.
        if (selectedOp.getText().toString().equalsIgnoreCase(Html.fromHtml(q.getAnswer().trim()).toString())) {
            q.setCorrect(true);
        } else {
            q.setCorrect(false);
        }

        // The selected label, attended flag and stored answer are set only after scoring, so they
        // all describe the same tap. The stored answer is the rendered row text that onCreateView
        // later matches.
        q.setSelectedLabel(opLabel.getText().toString());
        q.setAttended(true);
        opLabel.setBackgroundResource(R.drawable.opation_bgblue);

        opLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        q.setSelectedAnswer(selectedOp.getText().toString());
    }

    @Override
    public void onClick(View view) {
        // Each case fetches this fragment's Question by the "index" argument, using 0 when it is
        // absent. It passes the tapped row's text and label to updateAnswer, then restores the
        // other four labels. Together this keeps at most one label highlighted, since updateAnswer
        // styles only the tapped label.
        switch (view.getId()) {
            case R.id.a_layout: {
                updateAnswer(questions.get(getArguments().getInt("index", 0)), textOptionA, labelOptionA);
                labelOptionB.setTextColor(Color.BLACK);
                labelOptionB.setBackgroundResource(R.drawable.opation_border);
                labelOptionC.setTextColor(Color.BLACK);
                labelOptionC.setBackgroundResource(R.drawable.opation_border);
                labelOptionD.setTextColor(Color.BLACK);
                labelOptionD.setBackgroundResource(R.drawable.opation_border);
                labelOptionE.setTextColor(Color.BLACK);
                labelOptionE.setBackgroundResource(R.drawable.opation_border);
                break;
            }
            case R.id.b_layout: {
                updateAnswer(questions.get(getArguments().getInt("index", 0)), textOptionB, labelOptionB);
                labelOptionA.setTextColor(Color.BLACK);
                labelOptionA.setBackgroundResource(R.drawable.opation_border);
                labelOptionC.setTextColor(Color.BLACK);
                labelOptionC.setBackgroundResource(R.drawable.opation_border);
                labelOptionD.setTextColor(Color.BLACK);
                labelOptionD.setBackgroundResource(R.drawable.opation_border);
                labelOptionE.setTextColor(Color.BLACK);
                labelOptionE.setBackgroundResource(R.drawable.opation_border);
                break;
            }
            case R.id.c_layout: {
                updateAnswer(questions.get(getArguments().getInt("index", 0)), textOptionC, labelOptionC);
                labelOptionB.setTextColor(Color.BLACK);
                labelOptionB.setBackgroundResource(R.drawable.opation_border);
                labelOptionA.setTextColor(Color.BLACK);
                labelOptionA.setBackgroundResource(R.drawable.opation_border);
                labelOptionD.setTextColor(Color.BLACK);
                labelOptionD.setBackgroundResource(R.drawable.opation_border);
                labelOptionE.setTextColor(Color.BLACK);
                labelOptionE.setBackgroundResource(R.drawable.opation_border);
                break;
            }
            case R.id.d_layout: {
                updateAnswer(questions.get(getArguments().getInt("index", 0)), textOptionD, labelOptionD);
                labelOptionB.setTextColor(Color.BLACK);
                labelOptionB.setBackgroundResource(R.drawable.opation_border);
                labelOptionC.setTextColor(Color.BLACK);
                labelOptionC.setBackgroundResource(R.drawable.opation_border);
                labelOptionA.setTextColor(Color.BLACK);
                labelOptionA.setBackgroundResource(R.drawable.opation_border);
                labelOptionE.setTextColor(Color.BLACK);
                labelOptionE.setBackgroundResource(R.drawable.opation_border);
                break;
            }
            case R.id.e_layout: {
                updateAnswer(questions.get(getArguments().getInt("index", 0)), textOptionE, labelOptionE);
                labelOptionB.setTextColor(Color.BLACK);
                labelOptionB.setBackgroundResource(R.drawable.opation_border);
                labelOptionC.setTextColor(Color.BLACK);
                labelOptionC.setBackgroundResource(R.drawable.opation_border);
                labelOptionD.setTextColor(Color.BLACK);
                labelOptionD.setBackgroundResource(R.drawable.opation_border);
                labelOptionA.setTextColor(Color.BLACK);
                labelOptionA.setBackgroundResource(R.drawable.opation_border);
                break;
            }
        }


    }
}
