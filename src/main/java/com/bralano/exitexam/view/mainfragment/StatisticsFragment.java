/*
 * Shows the signed-in user's profile header and quiz statistics. onCreateView binds the views and
 * fills the picture and greeting from SessionPrefs. It then sends two requests through
 * ApiRequests.startSecondarySession, and their callbacks parse the JSON replies and write into the
 * bound views, so the views must be bound before either reply is handled. The user-info reply also
 * stores the coin count in the static ApiConstants.coins, which lives outside this fragment. The
 * statistics reply derives the incorrect count and both percentages, and it drives the progress
 * bar.
 */
package com.bralano.exitexam.view.mainfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;

import com.bralano.exitexam.R;
import com.bralano.exitexam.utils.helper.AudienceProgress;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.MessageToaster;
import app.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends Fragment {
    /**
     * Bound in onCreateView and written by the response handlers, so they are null until the view
     * has been created.
     */
    CircleImageView profileImage;
    TextView nameView,rankView,scoreView,coinView;
    TextView attendedView, correctView, incorrectView, correctPercentView, incorrectPercentView;
    public AudienceProgress progressBar ;


    /**
     * Statistics values kept as the strings the server sent. incorrectCount is the only one
     * computed here.
     */
    String totalQuestions, correctCount, incorrectCount, attemptCount, lastAttemptDate, bestScore, elapsedTime;

    /**
     * Fills coins, rank and score from the user-info reply. A failed request or a true error flag
     * returns without touching any view. The coin string is parsed before any view is set, and
     * only JSONException is caught, so a missing key is logged and nothing is shown.
     */
    private void handleUserInfoResponse(boolean success, String response) {
        if (!success) return;

        try {
            JSONObject root = new JSONObject(response);
            if (root.getBoolean("error")) return;

            JSONObject data = root.getJSONObject("data");
            ApiConstants.coins = Integer.parseInt(data.getString(ApiConstants.KEY_COINS));

            coinView.setText(ApiConstants.coins + "");
            rankView.setText(data.getString(ApiConstants.KEY_RANK) + "");
            scoreView.setText(data.getString(ApiConstants.KEY_SCORE));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three counts, both percentage labels and the progress bar from the statistics
     * object. Each count is parsed from a string, so the server must send whole numbers.
     */
    private void handleStatisticsResponse(boolean success, String response) {
        if (!success) return;

        try {
            JSONObject root = new JSONObject(response);
            if (root.getBoolean("error")) return;

            JSONObject result = root.getJSONObject(ApiConstants.KEY_STATISTICS);
            totalQuestions = result.getString(ApiConstants.KEY_ATTENDED);
            correctCount = result.getString(ApiConstants.KEY_CORRECT);
            // Incorrect is derived, not read. For example, attended "40" and correct "30" give
            // "10".
            incorrectCount = (Integer.parseInt(totalQuestions) - Integer.parseInt(correctCount)) + "";

            attemptCount = result.getString(ApiConstants.KEY_ATTEMPT_COUNT);
            lastAttemptDate = result.getString(ApiConstants.KEY_LAST_ATTEMPT_DATE);
            bestScore = result.getString(ApiConstants.KEY_BEST_SCORE);
            elapsedTime = result.getString(ApiConstants.KEY_ELAPSED_TIME);

            attendedView.setText(totalQuestions);
            correctView.setText(correctCount);
            incorrectView.setText(incorrectCount);

            // Float division keeps fractions until rounding, so 30 of 40 gives 75.0 and 25.0. With
            // 0 attended both become 0/0, which is NaN, and Math.round(NaN) is 0. Rounding each
            // side on its own can total 101: 1 of 8 gives 12.5 and 87.5, which round to 13 and 88.
            float correctPercent = Float.parseFloat(correctCount) * 100f / Float.parseFloat(totalQuestions);
            float incorrectPercent = Float.parseFloat(incorrectCount) * 100f / Float.parseFloat(totalQuestions);

            int correctRounded = Math.round(correctPercent);
            int incorrectRounded = Math.round(incorrectPercent);

            correctPercentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green, 0, 0, 0);
            incorrectPercentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red, 0, 0, 0);

            // getString throws if the fragment is no longer attached when the reply arrives. This
            // inner catch lets the progress-bar step still run.
            try {
                correctPercentView.setText(" " + correctRounded + getString(R.string.modulo_sign));
                incorrectPercentView.setText(" " + incorrectRounded + getString(R.string.modulo_sign));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // init runs before the limits are set. The maximum is the attended count and the
                // current value is the correct count, for example 30 of 40.
                progressBar.init(getContext());
                progressBar.setMaxProgress(Integer.parseInt(totalQuestions));
                progressBar.setCurrentProgress(Integer.parseInt(correctCount));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These calls change the hosting activity's window, so the status bar colour stays in
        // effect for other screens in the same activity. setStatusBarColor only takes effect once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        Window w = requireActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        {
            w.setStatusBarColor(getResources().getColor(R.color.main_bg));
        }
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any system UI flags an earlier screen
        // set.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        profileImage = view.findViewById(R.id.imgProfile);
        nameView = view.findViewById(R.id.tvName);
        rankView = view.findViewById(R.id.tvRank);
        scoreView = view.findViewById(R.id.tvScore);
        coinView = view.findViewById(R.id.tvCoin);

        attendedView = view.findViewById(R.id.tvAttended);
        correctView = view.findViewById(R.id.tvCorrect);
        incorrectView = view.findViewById(R.id.tvInCorrect);
        correctPercentView = view.findViewById(R.id.tvCorrectP);
        incorrectPercentView = view.findViewById(R.id.tvInCorrectP);
        progressBar = view.findViewById(R.id.progress);

        // The picture and greeting come from saved session values, so they appear before either
        // request replies.
        RobotPlayActivity.loadCircleImage(
                SessionPrefs.getStringOrNull("profile", requireActivity()),
                profileImage,
                requireActivity()
        );
        nameView.setText(getString(R.string.hello) + SessionPrefs.getStringOrNull("name", requireActivity()));

        // Each request has its own try, so an exception while sending one still lets the other run
        // and the banner load.
        try {
            requestUserInfo(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            requestStatistics();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout adContainer = view.findViewById(R.id.banner_AdView);
        AppUtils.showBannerAd(requireActivity(), adContainer);

        return view;
    }

    /**
     * Sends the request only when a network is available and otherwise shows the no-internet
     * message. The view argument is only passed on to showNoInternetMessage.
     */
    public void requestUserInfo(View view) {
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.KEY_GET_USER_INFO, "1");
            // This request sends the id under KEY_ID, while requestStatistics uses KEY_USER_ID.
            params.put(ApiConstants.KEY_ID, SessionPrefs.getStringOrNull("userId", getContext()));

            ApiRequests.startSecondarySession((success, response) -> {
                handleUserInfoResponse(success, response);
            }, params);

        } else {
            showNoInternetMessage(view);
        }
    }

    /**
     * Sends without a network check, unlike requestUserInfo. The reply goes to
     * handleStatisticsResponse.
     */
    public void requestStatistics() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.KEY_GET_STATISTICS, "1");
        params.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));

        ApiRequests.startSecondarySession((success, response) -> handleStatisticsResponse(success, response), params);
    }

    /**
     * Shows the no-internet string through MessageToaster, using the fragment's context.
     */
    public void showNoInternetMessage(View view) {
        MessageToaster.show(getContext(), getString(R.string.msg_no_internet));
    }
}
