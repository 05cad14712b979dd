/*
 * Builds the review screen for one already answered question, taken by index from a list that
 * comes either through the constructor or back from the fragment arguments. onCreateView binds
 * every view and fills up to five option rows from a copy of the question's options. It then gives
 * the user's chosen row the wrong background and the answer's row the right one, in that order, so
 * a correct pick ends up shown as right. The note row toggles the solution text, and the zoom icon
 * steps the question image through four zoom levels using the zoomStep counter.
 */
package app.contest

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.constants.ApiConstants
import app.ads.SessionPrefs
import com.bralano.exitexam.R
import com.bralano.exitexam.model.data.Question
import com.bralano.exitexam.utils.helper.TouchImageView
import com.bralano.exitexam.view.activity.RobotPlayActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.Collections

/**
 * Shows one answered question, marking the chosen option and the correct one.
 */
class ReviewFragment : Fragment {

    /**
     * The list this fragment indexes into; with the no-argument constructor it stays null until
     * onCreateView reads it from the arguments.
     */
    private var questions        : ArrayList<Question>? = null
    /**
     * Working copy of the current question's options, so shuffling reorders this list rather than
     * the question's own.
     */
    private var options          : ArrayList<String>?   = null
    /**
     * Holds the last loaded rewarded ad, or null after a failed load.
     */
    private var rewardedAd: RewardedAd?                  = null
    private var adRequest : AdRequest?                   = null
    private var scrollView: ScrollView?           = null

    private var questionImage : TouchImageView?   = null
    lateinit  var txtQuestion: TextView

    private var optionALayout : RelativeLayout?   = null
    private var optionBLayout : RelativeLayout?   = null
    private var optionCLayout : RelativeLayout?   = null
    private var optionDLayout : RelativeLayout?   = null
    private var optionELayout : RelativeLayout?   = null
    private var noteLayout    : RelativeLayout?   = null

    private var solutionText     : TextView? = null
    private var imageQuestionLabel: TextView? = null
    private var option1Text       : TextView? = null
    private var option2Text       : TextView? = null
    private var option3Text       : TextView? = null
    private var option4Text       : TextView? = null
    private var option5Text       : TextView? = null
    private var extraNoteText     : TextView? = null
    private var zoomIcon          : ImageView? = null

    /**
     * Counts zoom icon taps from 0 to 4; cycleZoom maps 1 to 4 onto zoom levels and puts it back
     * to 0 after the fourth.
     */
    private var zoomStep = 0

    constructor() {}
    constructor(questions: ArrayList<Question>?) { this.questions = questions }

    // ── Highlight the correct option ──────────────────────────────────────────
    private fun highlightCorrectOption(currentQuestion: Question) {
        // Only the first row whose shown text equals the answer, ignoring case, is marked; if no
        // row matches, nothing changes. It runs after the chosen row got the wrong background, so
        // a correct pick is repainted as right.
        when {
            option1Text!!.text.toString().equals(currentQuestion.answer, true) -> optionALayout!!.setBackgroundResource(R.drawable.right_gradient)
            option2Text!!.text.toString().equals(currentQuestion.answer, true) -> optionBLayout!!.setBackgroundResource(R.drawable.right_gradient)
            option3Text!!.text.toString().equals(currentQuestion.answer, true) -> optionCLayout!!.setBackgroundResource(R.drawable.right_gradient)
            option4Text!!.text.toString().equals(currentQuestion.answer, true) -> optionDLayout!!.setBackgroundResource(R.drawable.right_gradient)
            option5Text!!.text.toString().equals(currentQuestion.answer, true) -> optionELayout!!.setBackgroundResource(R.drawable.right_gradient)
        }
    }

    fun loadRewardedAd() {
        adRequest = AdRequest.Builder().build()
        // On success the ad is stored through setRewardedAd; on failure the field is set to null,
        // so it does not keep an earlier ad after a failed load.
        RewardedAd.load(requireActivity(), ApiConstants.REWARDED_AD_UNIT_ID
            , adRequest!!,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) { setRewardedAd(rewardedAd) }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) { setRewardedAd(null) }
            })
    }

    fun setRewardedAd(rewardedAd: RewardedAd?) { this.rewardedAd = rewardedAd }

    companion object {
        /**
         * The keys "question_index" and "questions" are read back in onCreateView through
         * requireArguments, so the names must match there.
         */
        fun newInstance(questionIndex: Int, questions: ArrayList<Question>?): ReviewFragment {
            val fragment = ReviewFragment(questions)
            val args = Bundle()
            args.putInt("question_index", questionIndex)
            args.putSerializable("questions", questions)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View  = inflater.inflate(R.layout.fragment_review, container, false)

        option1Text   = view.findViewById(R.id.btnOpt1)
        option2Text   = view.findViewById(R.id.btnOpt2)
        option3Text   = view.findViewById(R.id.btnOpt3)
        option4Text   = view.findViewById(R.id.btnOpt4)
        option5Text   = view.findViewById(R.id.btnOpt5)
        extraNoteText = view.findViewById(R.id.tvExtraNote)
        solutionText  = view.findViewById(R.id.tvSolution)
        questionImage = view.findViewById(R.id.imgQuestion)
        txtQuestion   = view.findViewById(R.id.txtQuestion)
        imageQuestionLabel = view.findViewById(R.id.tvImgQues)
        zoomIcon      = view.findViewById(R.id.imgZoom)
        scrollView    = view.findViewById(R.id.mainScroll)
        noteLayout    = view.findViewById(R.id.noteLyt)

        optionALayout = view.findViewById(R.id.a_layout)
        optionBLayout = view.findViewById(R.id.b_layout)
        optionCLayout = view.findViewById(R.id.c_layout)
        optionDLayout = view.findViewById(R.id.d_layout)
        optionELayout = view.findViewById(R.id.e_layout)

        // The list comes through the constructor or, after the system recreated the fragment,
        // from the arguments that newInstance sets; the index must lie within the list.
        if (questions == null) questions = requireArguments().getSerializable("questions") as ArrayList<Question>?
        val currentQuestion: Question = questions!![requireArguments().getInt("question_index")]

        // Returning false leaves each event unconsumed, so the scroll view still scrolls as usual.
        scrollView?.setOnTouchListener { v, event -> ignoreTouch(v, event) }
        // Each newly created view starts the image at its default zoom.
        questionImage?.resetZoom()

        options = ArrayList()
        options!!.addAll(currentQuestion.options)

        if (currentQuestion.questionType == ApiConstants.TRUE_FALSE_TYPE) {
            optionCLayout?.visibility = View.GONE
            optionDLayout?.visibility = View.GONE
            option1Text?.gravity = Gravity.CENTER
            option2Text?.gravity = Gravity.CENTER
        } else {
            // Only multiple choice options are shuffled, so their order can differ each time the
            // view is created; the answer checks below compare text rather than position, so they
            // still find the right rows. True/false keeps its order and centers its two rows.
            Collections.shuffle(options)
            optionCLayout?.visibility = View.VISIBLE
            optionDLayout?.visibility = View.VISIBLE
            option1Text?.gravity = Gravity.NO_GRAVITY
            option2Text?.gravity = Gravity.NO_GRAVITY
        }

        // With the flag set, a four-option question hides row E and any other size shows it;
        // without the flag the row keeps its layout visibility.
        if (SessionPrefs.getBoolean("e_mode", context)) {
            if (options!!.size == 4) { optionELayout?.visibility = View.GONE }
            else { optionELayout?.visibility = View.VISIBLE }
        }

        // Indexes 0 to 3 are read without a size check, so the options list must hold at least
        // four entries or this throws. Trimming with it <= ' ' strips spaces and control
        // characters from both ends.
        option1Text?.text = options!![0].trim { it <= ' ' }
        option2Text?.text = options!![1].trim { it <= ' ' }
        option3Text?.text = options!![2].trim { it <= ' ' }
        option4Text?.text = options!![3].trim { it <= ' ' }
        if (SessionPrefs.getBoolean("e_mode", context)) {
            // Only option E is parsed as HTML, so the later comparisons read its rendered text,
            // not the markup.
            if (options!!.size == 5) { option5Text?.text = Html.fromHtml(options!![4].trim { it <= ' ' }) }
        }

        // Every row is reset to the plain card before the wrong and right backgrounds are applied
        // below.
        optionALayout?.setBackgroundResource(R.drawable.card_shadow)
        optionBLayout?.setBackgroundResource(R.drawable.card_shadow)
        optionCLayout?.setBackgroundResource(R.drawable.card_shadow)
        optionDLayout?.setBackgroundResource(R.drawable.card_shadow)
        optionELayout?.setBackgroundResource(R.drawable.card_shadow)

        val note = currentQuestion.note
        // True for a null or empty note: for null, note?.isEmpty() yields null, which is != false,
        // so the row is hidden.
        if (note?.isEmpty() != false) { noteLayout?.visibility = View.GONE }
        else                          { noteLayout?.visibility = View.VISIBLE }

        // The solution starts collapsed; the tag "up" with the down arrow marks that state for
        // toggleSolution.
        solutionText?.visibility = View.GONE
        extraNoteText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0)
        extraNoteText?.tag = "up"
        extraNoteText?.setOnClickListener { view -> toggleSolution(currentQuestion, this@ReviewFragment, view) }

        val imgUrl = currentQuestion.image
        // With an image, the question text moves to the label next to the image and the plain text
        // view is hidden; without one, the reverse.
        if (imgUrl?.isNotEmpty() == true) {
            txtQuestion.visibility = View.GONE
            RobotPlayActivity.loadZoomImage(imgUrl, questionImage, activity)
            imageQuestionLabel?.text = currentQuestion.question
            imageQuestionLabel?.visibility = View.VISIBLE
            zoomIcon?.visibility = View.VISIBLE
            questionImage?.visibility = View.VISIBLE
            questionImage?.visibility = View.VISIBLE
            zoomIcon?.setOnClickListener { view -> cycleZoom(this@ReviewFragment, view) }
        } else {
            txtQuestion.text = currentQuestion.question
            zoomIcon?.visibility = View.GONE
            questionImage?.visibility = View.GONE
            imageQuestionLabel?.visibility = View.GONE
            txtQuestion.visibility = View.VISIBLE
        }

        // A null selected answer is compared as blank. The else-if chain marks only the first row
        // whose shown text matches, ignoring case.
        var selectedAns = currentQuestion.selectedAnswer?.trim { it <= ' ' } ?: ""
        if (option1Text?.text.toString().equals(selectedAns, true)) {
            optionALayout?.setBackgroundResource(R.drawable.wrong_gradient)
        } else if (option2Text?.text.toString().equals(selectedAns, true)) {
            optionBLayout?.setBackgroundResource(R.drawable.wrong_gradient)
        } else if (option3Text?.text.toString().equals(selectedAns, true)) {
            optionCLayout?.setBackgroundResource(R.drawable.wrong_gradient)
        } else if (option4Text?.text.toString().equals(selectedAns, true)) {
            optionDLayout?.setBackgroundResource(R.drawable.wrong_gradient)
        } else if (option5Text?.text.toString().equals(selectedAns, true)) {
            optionELayout?.setBackgroundResource(R.drawable.wrong_gradient)
        }

        // Must run after the wrong marking so the correct row overrides it.
        highlightCorrectOption(currentQuestion)

        // The flag is compared as a string, so only exactly "1" starts a load.
        if (ApiConstants.REWARDED_AD_ENABLED == "1") { loadRewardedAd() }

        return view
    }

    private fun ignoreTouch(view: View, event: MotionEvent) = false

    /**
     * Switches on the note view's tag: "up" expands, filling the solution view with the note,
     * showing it with an up arrow and setting "down"; any other tag collapses it and restores "up"
     * with the down arrow.
     */
    private fun toggleSolution(currentQuestion: Question, fragment: ReviewFragment, view: android.view.View) {
        val solution = currentQuestion.note
        if (fragment.extraNoteText?.tag == "up") {
            fragment.extraNoteText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0)
            fragment.solutionText?.visibility = android.view.View.VISIBLE
            fragment.solutionText?.text = solution
            fragment.extraNoteText?.tag = "down"
        } else {
            fragment.extraNoteText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0)
            fragment.solutionText?.visibility = android.view.View.GONE
            fragment.extraNoteText?.tag = "up"
        }
    }

    /**
     * Four taps walk the zoom through 1.25, 1.5, 1.75 and 2.0; the fourth also sets zoomStep to 0,
     * so a fifth tap starts again at 1.25.
     */
    private fun cycleZoom(fragment: ReviewFragment, view: View?) {
        fragment.zoomStep = fragment.zoomStep + 1
        when (fragment.zoomStep) {
            1 -> fragment.questionImage?.setZoom(1.25f)
            2 -> fragment.questionImage?.setZoom(1.50f)
            3 -> fragment.questionImage?.setZoom(1.75f)
            4 -> { fragment.questionImage?.setZoom(2.0f); fragment.zoomStep = 0 }
        }
    }
}
