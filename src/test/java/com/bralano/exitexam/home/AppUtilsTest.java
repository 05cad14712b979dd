/*
 * Tests static AppUtils helpers against a plain Activity and, for ads, Home screens whose settings
 * fetch stores the ad type in SessionPrefs. Ad tests switch the ad type through Feed.settings and
 * check whether banner, interstitial and native ads appear. Other tests check that sound and
 * vibration follow the stored preferences and that a screenshot is shared through the
 * FileProvider. The last one checks that parseQuestions turns answer letters into option text,
 * with a fifth option only in e_mode.
 */
package com.bralano.exitexam.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.view.activity.Home;
import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** The ad paths and the helpers that screens call. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = TestApp.context();
    /**
     * JUnit makes a new instance per test, so each test gets its own set-up Activity; it is built
     * before setUp resets the backend.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /** A Home (the user signed in) opened after the settings it fetches set the ad type. */
    private Home homeWithAdType(String adType) {
        Feed.settings(s -> s.addProperty(ApiConstants.AD_TYPE, adType));
        // Clearing addtype makes the wait pass only after this Home's settings fetch stores the
        // new value. The second Home is then opened with the ad type already set.
        SessionPrefs.setString("addtype", "", context);
        Robolectric.buildActivity(Home.class).setup();
        TestApp.waitFor(() -> adType.equals(SessionPrefs.getStringOrNull("addtype", context)));
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void adsShowWhenTheSettingsEnableThemAndNotOtherwise() {
        Feed.logIn("abebe@example.com");
        Home home = homeWithAdType("1");
        LinearLayout slot = new LinearLayout(home);
        AppUtils.showBannerAd(home, slot);
        // A banner arrives as one FrameLayout in the slot, which holds one view.
        TestApp.waitFor(() -> slot.getChildCount() == 1 && ((FrameLayout) slot.getChildAt(0)).getChildCount() == 1);
        TextView banner = (TextView) ((FrameLayout) slot.getChildAt(0)).getChildAt(0);
        assertEquals("Ad " + ApiConstants.googleBannerId, banner.getText().toString());
        AppUtils.showInterstitialAd(home);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue("the interstitial HomeFragment loaded", interstitial.isShowing());
        interstitial.dismiss();
        AppUtils.loadNativeAd(home);
        FrameLayout frame = home.findViewById(R.id.adFrameLyt);
        TestApp.waitFor(() -> frame.getChildCount() == 1);
        assertEquals("Ad " + ApiConstants.googleNativeId, ((TextView) frame.findViewById(R.id.ad_body)).getText().toString());
        assertEquals(View.INVISIBLE, frame.findViewById(R.id.ad_price).getVisibility());

        // With ad type "0", neither helper adds anything: the slot keeps its one earlier child and
        // the latest dialog is still the dismissed interstitial.
        Home off = homeWithAdType("0");
        AppUtils.showBannerAd(off, slot);
        AppUtils.showInterstitialAd(off);
        TestApp.waitFor(() -> true);
        assertEquals(1, slot.getChildCount());
        assertSame(interstitial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void soundsAndVibrationFollowTheStoredSettings() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 100 ms duration so players can finish, and each created
        // MediaPlayer is collected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With both settings off, playFeedback creates no player and does not vibrate.
        SessionPrefs.setSoundEnabled(context, false);
        SessionPrefs.setVibrateEnabled(context, false);
        AppUtils.playFeedback(context);
        assertTrue(players.isEmpty() && !shadowOf(vibrator).isVibrating());

        SessionPrefs.setSoundEnabled(context, true);
        SessionPrefs.setVibrateEnabled(context, true);
        View button = new View(activity);
        // bounceView starts an animation and a 100 ms vibration. It also creates one of the three
        // players counted after the two sound calls.
        AppUtils.bounceView(button, activity);
        assertNotNull(button.getAnimation());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        AppUtils.playCorrectSound(context);
        AppUtils.playWrongSound(context);
        assertEquals(3, players.size());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }
        // Idling 200 ms outlasts the 100 ms duration, so each player completes and reaches END,
        // meaning it was released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (MediaPlayer player : players) {
            assertEquals("each sound lets its player go once played", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // The argument 0 leads to a 50 ms vibration.
        AppUtils.vibrate(context, 0);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void captureAndShareSharesAScreenshotThroughTheFileProvider() {
        ScrollView screen = new ScrollView(activity);
        TextView score = new TextView(activity);
        score.setText("Score 7/10");
        screen.addView(score);
        activity.setContentView(screen);
        // Waits for layout, so the captured view has a height and the saved PNG is not empty.
        TestApp.waitFor(() -> score.getHeight() > 0);
        AppUtils.captureAndShare(screen, activity, "My score");
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the actual send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image URI's authority is the package name plus ".provider", and the file is written
        // to cache/images/image.png.
        assertEquals(context.getPackageName() + ".provider", image.getAuthority());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(activity.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    public void parseQuestionsResolvesAnswerLettersAndAddsOptionEOnlyInEMode() throws Exception {
        JsonArray rows = QuizBackend.state().getAsJsonArray("questions");
        // Sets row 9's answer to the letter "e", which only resolves when a fifth option exists.
        rows.get(9).getAsJsonObject().addProperty("answer", "e");
        JSONArray array = new JSONArray(rows.toString());
        // With e_mode on, options include E, so row 9's answer resolves to "Heap" and row 1 has
        // five options.
        SessionPrefs.setFlag("e_mode", true, context);
        List<Question> questions = AppUtils.parseQuestions(array, activity, "regular");
        assertEquals(10, questions.size());
        assertEquals("42", questions.get(0).getAnswer());
        assertEquals("20", questions.get(1).getAnswer());
        assertEquals(5, questions.get(1).getOptions().size());
        assertEquals("Heap", questions.get(9).getAnswer());
        SessionPrefs.setFlag("e_mode", false, context);
        // With e_mode off, the same rows parse with four options.
        assertEquals(4, AppUtils.parseQuestions(array, activity, "regular").get(1).getOptions().size());
    }
}
