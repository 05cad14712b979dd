/*
 * Static helpers used across the app's screens. They parse question JSON into Question objects,
 * load server settings into ApiConstants fields and SessionPrefs, save and share a screenshot of a
 * ScrollView, and load and show banner, interstitial and native ads. They also play sounds and
 * vibration, register the FCM token and run the logout dialog. fetchSettings must finish before
 * the ad methods do anything, because showBannerAd and loadInterstitial check the inAppMode and
 * adType values it sets, and parseQuestions reads the "e_mode" flag it stores. showInterstitialAd
 * only shows an ad after loadInterstitial has stored one in the shared static field.
 */
package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.SplashActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.ApiConstants;

public class AppUtils {

    /**
     * Set by loadInterstitial when an ad loads and set to null when loading fails;
     * showInterstitialAd reads it. It is not cleared after showing, but the dismissal callback
     * starts a new load that replaces it.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Holds the most recent request built by loadInterstitial.
     */
    public static AdRequest adRequest;
    /**
     * Looked up lazily by vibrate on first use and reused for every later call.
     */
    private static Vibrator vibrator;
    /**
     * Points at the AdView created by the most recent showBannerAd call; each call replaces it.
     */
    public static AdView banner;
    public static int failureCount=1, adRetryLimit =1, sessionCount=1, retryDelay =1, retryCount, maxRetries =1, pendingCount, loadAttempts =1;
    public static final double tinyDouble = Double.MIN_VALUE;
    public static final float tinyFloat = Float.MIN_VALUE;

    /**
     * Builds one Question per array element, in array order. Any exception, such as a missing key
     * or a non-numeric id, is caught once outside the loop, so parsing stops there and the
     * questions built so far are returned: if the third object lacks "answer", the list holds two.
     * An empty array gives an empty list.
     */
    public static ArrayList<Question> parseQuestions(JSONArray subjectArray, Activity activity,String mode) {
        ArrayList<Question> questionList = new ArrayList<>();
        JSONObject jObject;
        try {
            for (int i = 0; i < subjectArray.length(); i++) {

                Question question = new Question();
                jObject = subjectArray.getJSONObject(i);

                // The id is read as a string and parsed, so a value like "12a" throws
                // NumberFormatException and ends the loop through the outer catch.
                question.setId(Integer.parseInt(jObject.getString(ApiConstants.ID)));
                question.setQuestion(jObject.getString(ApiConstants.QUESTION));
                question.setImage(jObject.getString(ApiConstants.IMAGE));
                question.setQuestionType(jObject.getString(ApiConstants.QUE_TYPE));
                // In "learning" mode these three keys are never read, so they may be absent from
                // the data without ending the parse.
                if(!mode.equals("learning")) {
                    question.setCategory(jObject.getString(ApiConstants.CATEGORY));
                    question.setSubcategory(jObject.getString(ApiConstants.SUBCATEGORY));
                    question.setLevel(jObject.getString(ApiConstants.LEVEL));
                }
                question.setNote(jObject.getString(ApiConstants.NOTE));
                // Options are added in A, B, C, D order and trimmed, so option index 0 always
                // holds A's text.
                question.addOption(jObject.getString(ApiConstants.OPTION_A).trim());
                question.addOption(jObject.getString(ApiConstants.OPTION_B).trim());
                question.addOption(jObject.getString(ApiConstants.OPTION_C).trim());
                question.addOption(jObject.getString(ApiConstants.OPTION_D).trim());

                // A fifth option is added only when the e_mode flag set by fetchSettings is on and
                // option E is non-empty. When the flag is off, option E is not read here, because
                // the && stops before it.
                if((SessionPrefs.getBoolean("e_mode",activity)) &&
                        (!jObject.getString(ApiConstants.OPTION_E).isEmpty() &&  !jObject.getString(ApiConstants.OPTION_E).equals(""))){
                    question.addOption(jObject.getString(ApiConstants.OPTION_E).trim());
                }

                // "none" marks the question as not answered yet.
                question.setSelectedAnswer("none");
                //Add answers
                String tempAns=jObject.getString("answer");
                // The raw answer is stored first. If it is a letter A to E in any case, it is
                // replaced with the trimmed text of that option, so answers can be compared with
                // option text: "b" with option B " Paris " becomes "Paris". Any other value is
                // kept as given.
                question.setAnswer(tempAns);
                if (tempAns.equalsIgnoreCase("A")) {
                    tempAns=jObject.getString(ApiConstants.OPTION_A).trim();
                    question.setAnswer(tempAns);
                } else if (tempAns.equalsIgnoreCase("B")) {
                    tempAns=jObject.getString(ApiConstants.OPTION_B).trim();
                    question.setAnswer(tempAns);
                } else if (tempAns.equalsIgnoreCase("C")) {
                    tempAns=jObject.getString(ApiConstants.OPTION_C).trim();
                    question.setAnswer(tempAns);
                } else if (tempAns.equalsIgnoreCase("D")) {
                    tempAns=jObject.getString(ApiConstants.OPTION_D).trim();
                    question.setAnswer(tempAns);
                } else if (tempAns.equalsIgnoreCase("E")) {
                    tempAns=jObject.getString(ApiConstants.OPTION_E).trim();
                    question.setAnswer(tempAns);
                }
                questionList.add(question);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return questionList;
    }

    /**
     * Asks the server for settings asynchronously and copies them into ApiConstants fields and
     * SessionPrefs in the callback. Nothing changes when the request fails or "error" is true. A
     * missing required key throws part way through, and fields assigned before it keep their new
     * values.
     */
    public static void fetchSettings(Context context){

        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.GET_SETTINGS, "1");

        ApiRequests.startSecondarySession((success, response) -> {
            if (success) {
                try{

                    JSONObject jsonObject = new JSONObject(response);
                    boolean error=jsonObject.getBoolean("error");
                    if(!error) {
                        JSONObject settingObject = jsonObject.getJSONObject("data");

                        ApiConstants.appLink = settingObject.getString(ApiConstants.APP_LINK);
                        ApiConstants.moreApps = settingObject.getString(ApiConstants.MORE_APPS);
                        ApiConstants.appVersion = settingObject.getString(ApiConstants.APP_VERSION);
                        ApiConstants.latestVersion = settingObject.getString(ApiConstants.APP_VERSION);

                        ApiConstants.languageMode = settingObject.getString(ApiConstants.LANGUAGE_MODE);
                        ApiConstants.storeMode = settingObject.getString(ApiConstants.STORE_MODE);
                        ApiConstants.optionEMode = settingObject.getString(ApiConstants.OPTION_E_MODE);

                        ApiConstants.shareText = settingObject.getString(ApiConstants.SHARE_TEXT);
                        ApiConstants.forceUpdate = settingObject.getString(ApiConstants.FORCE_UPDATE);
                        ApiConstants.maintenance = settingObject.getString(ApiConstants.MAINTENANCE);

                        // The timer arrives as a string. A non-numeric value throws here and skips
                        // every assignment below.
                        ApiConstants.quizTimer = Integer.parseInt(settingObject.getString(ApiConstants.QUIZ_TIMER));
                        ApiConstants.referCoins = settingObject.getString(ApiConstants.REFER_COINS);
                        ApiConstants.earnCoins = settingObject.getString(ApiConstants.EARN_COINS);
                        ApiConstants.rewardCoins = settingObject.getString(ApiConstants.REWARD_COINS);

                        ApiConstants.dailyQuizMode = settingObject.getString(ApiConstants.DAILY_QUIZ_MODE);
                        // Optional key; when it is absent, trueFalseMode keeps its previous value,
                        // which the flag below then uses.
                        if (settingObject.has(ApiConstants.TRUE_FALSE_MODE)) {
                            ApiConstants.trueFalseMode = settingObject.getString(ApiConstants.TRUE_FALSE_MODE);
                        }
                        ApiConstants.contestMode = settingObject.getString(ApiConstants.CONTEST_MODE);
                        ApiConstants.battleMode = settingObject.getString(ApiConstants.BATTLE_MODE);


                        // Each mode string becomes a boolean flag that is true only for "1".
                        SessionPrefs.setFlag("getdaily", ApiConstants.dailyQuizMode.equals("1"), context);
                        SessionPrefs.setFlag("truefalse", ApiConstants.trueFalseMode.equals("1"), context);
                        SessionPrefs.setFlag("getcontest", ApiConstants.contestMode.equals("1"), context);

                        // adType and inAppMode default to "0" when missing, and that turns off the
                        // banner and interstitial loading below.
                        if (settingObject.has(ApiConstants.AD_TYPE)){
                            ApiConstants.adType = settingObject.getString(ApiConstants.AD_TYPE);
                        }else{
                            ApiConstants.adType = "0";
                        }

                        if (settingObject.has(ApiConstants.IN_APP_MODE)){
                            ApiConstants.inAppMode = settingObject.getString(ApiConstants.IN_APP_MODE);
                        }else{
                            ApiConstants.inAppMode = "0";
                        }

                        ApiConstants.adAppId = settingObject.getString(ApiConstants.AD_APP_ID);
                        ApiConstants.adBannerId = settingObject.getString(ApiConstants.AD_BANNER_ID);
                        ApiConstants.adInterstitialId = settingObject.getString(ApiConstants.AD_INTERSTITIAL_ID);
                        ApiConstants.adRewardId = settingObject.getString(ApiConstants.AD_REWARD_ID);
                        ApiConstants.adRewardedInterstitialId = settingObject.getString(ApiConstants.AD_REWARDED_INTERSTITIAL_ID);
                        ApiConstants.adAppOpenId = settingObject.getString(ApiConstants.AD_APP_OPEN_ID);

                        ApiConstants.googleInterstitialId = settingObject.getString(ApiConstants.GOOGLE_INTERSTITIAL_ID); //Google Interstitial ID
                        ApiConstants.googleBannerId = settingObject.getString(ApiConstants.GOOGLE_BANNER_ID); //Google Banner ID
                        ApiConstants.googleNativeId = settingObject.getString(ApiConstants.GOOGLE_NATIVE_ID); //Google Native ID

                        ApiConstants.openAds = settingObject.getString(ApiConstants.OPEN_ADS);
                        // Stored in preferences as well as in the static field so it is still
                        // there after a restart.
                        SessionPrefs.setString("openAds", ApiConstants.openAds, context);

                        SessionPrefs.setString("inappmode", ApiConstants.inAppMode, context);
                        SessionPrefs.setString("addtype", ApiConstants.adType, context);

                        ApiConstants.terms = settingObject.getString(ApiConstants.TERMS);
                        ApiConstants.privacyPolicy = settingObject.getString(ApiConstants.PRIVACY_POLICY);
                        ApiConstants.aboutUs = settingObject.getString(ApiConstants.ABOUT_US);

                        SessionPrefs.setFlag("e_mode", ApiConstants.optionEMode.equals("1"), context);
                        // When the language mode is off, the stored language is also reset to
                        // "-1".
                        if(ApiConstants.languageMode.equals("1")){
                            SessionPrefs.setFlag("lang_mode", true, context);
                        }else{
                            SessionPrefs.setFlag("lang_mode", false, context);
                            SessionPrefs.setLanguage("-1", context);
                        }
                        SessionPrefs.setFlag("store",ApiConstants.storeMode.equals("1"), context);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * Requests the user's rank asynchronously. The stored user id goes under USER_ID and the
     * userId argument under RANK. ApiConstants.userRank changes only when the status equals
     * SUCCESS.
     */
    public static void fetchRank(Context context, String userId){

        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.GET_USER_RANK, "1");
        params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", context));
        params.put(ApiConstants.RANK, userId);

        ApiRequests.startSecondarySession((success, response) -> {

            if (success) {
                try{
                    JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString(ApiConstants.STATUS);
                    if (status.equals(ApiConstants.SUCCESS)){

                        JSONObject rankObject = jObject.getJSONObject(ApiConstants.DATA);
                        // The rank arrives as a string and is parsed to an int.
                        ApiConstants.userRank = Integer.parseInt(rankObject.getString(ApiConstants.RANK));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    /**
     * Sets up a cancelable spinner dialog and hands it to ShareScreenshotTask. The task shows the
     * dialog, writes the screenshot file, then dismisses the dialog and opens the share chooser.
     */
    public static void captureAndShare(ScrollView screenView, Activity activity, String shareText) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        new ShareScreenshotTask(screenView, progressDialog, activity, shareText).execute();
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the given size. The background is drawn first,
     * or plain white when there is none, so transparent areas are not left empty in the image.
     * Bitmap.createBitmap throws if the width or height is zero.
     */
    public static Bitmap captureView(View v, int h, int w) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);

        return bmp;

    }

    /**
     * Shares the cache file images/image.png that saveScreenshot writes. The authority must match
     * a FileProvider declared as packageName + ".provider", otherwise getUriForFile throws. The
     * read-permission flag lets the receiving app open the content URI.
     */
    public static void shareScreenshot(Activity activity, String shareText){

        File imagePath = new File(activity.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");

        Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", newFile);

        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type comes from the content resolver, which for a FileProvider file is
            // based on the file extension.
            shareIntent.setDataAndType(contentUri, activity.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    /**
     * Sizes the bitmap from the ScrollView's first child, meaning the full scroll content rather
     * than only the visible part, then writes it as PNG. PNG is lossless, so the quality value 75
     * has no effect.
     */
    public static void saveScreenshot(ScrollView screenView, Activity activity){


        try {
            int height = screenView.getChildAt(0).getHeight();
            int width = screenView.getChildAt(0).getWidth();
            Bitmap b = captureView(screenView, height, width);

            File cachePath = new File(activity.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            b.compress(Bitmap.CompressFormat.PNG, 75, stream);
            stream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
     * thread. The view is drawn and the file written in onPreExecute, on the main thread that owns
     * the view, after the dialog is shown; the dialog is dismissed before sharing.
     */
    public static class ShareScreenshotTask extends AsyncTask<String, Integer, String> {

        /**
         * The view to capture, the dialog to show and dismiss, the activity that owns both, and
         * the text sent with the image.
         */
        ScrollView screenView;
        ProgressDialog progressDialog;
        Activity activity;
        String shareText;

        public ShareScreenshotTask(ScrollView screenView, ProgressDialog progressDialog, Activity activity, String shareText) {
            this.screenView = screenView;
            this.progressDialog = progressDialog;
            this.activity = activity;
            this.shareText = shareText;
        }

        @Override
        protected String doInBackground(String... params) {

            // There is no work for the worker thread; the null result is passed on to
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            shareScreenshot(activity, shareText);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog != null) {
                progressDialog.show();
            }
            // This finishes before onPostExecute runs, so the file that shareScreenshot reads
            // already exists when sharing starts.
            saveScreenshot(screenView, activity);
        }
    }

    /**
     * Runs only when both inAppMode and adType are "1". Each call adds a new AdView to layoutAd
     * and replaces the static banner reference, so repeated calls on the same layout stack
     * banners.
     */
    public static void showBannerAd(Activity activity, LinearLayout layoutAd){

        if (ApiConstants.inAppMode.equals("1") && ApiConstants.adType.equals("1")) {

            banner = new AdView(activity);
            banner.setAdUnitId(ApiConstants.googleBannerId);
            banner.setAdSize(getAdSize(activity));
            layoutAd.addView(banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        }
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive banner: 1080 px at density 2.75
     * gives 392.7, and the int cast makes it 392 dp.
     */
    public static AdSize getAdSize(Context context) {
        // Determine the screen width in dp to use for the ad width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        int adWidthPixels = displayMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get the ad size for this width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }


    /**
     * Creates a new player for each call and frees it when playback ends, so calls in quick
     * succession overlap. MediaPlayer.create returns null on failure, and the NullPointerException
     * that follows is caught and printed.
     */
    public static void playCorrectSound(Context context){
        MediaPlayer mp;
        try {
            mp = MediaPlayer.create(context, R.raw.right);
            mp.setOnCompletionListener(mp1 -> releaseCorrectPlayer(mp1));
            mp.start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as playCorrectSound but with the "wrong" sound, freed through releaseWrongPlayer.
     */
    public static void playWrongSound(Context context){
        MediaPlayer mp;
        try {
            mp = MediaPlayer.create(context, R.raw.wrong);
            mp.setOnCompletionListener(mp1 -> releaseWrongPlayer(mp1));
            mp.start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The player is reset and then released, which frees its native resources once playback
     * completes.
     */
    private static void releaseCorrectPlayer(MediaPlayer mp) {
        mp.reset();
        mp.release();
    }

    private static void releaseWrongPlayer(MediaPlayer mp) {
        mp.reset();
        mp.release();
    }

    /**
     * Maps animation time to 1 - e^(-t/decay) * cos(frequency * t), a damped wave that starts at 0
     * and settles at 1. Values go above 1 where the cosine is negative, which gives the bounce.
     * With decay 0.2 and frequency 20, t = 1 gives about 1 - 0.0067 * 0.409, which is about 0.997.
     */
    static class BounceInterpolator implements Interpolator {
        private double decay,frequency;

        BounceInterpolator(double decay, double frequency) {
            this.decay = decay;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float time) {
            return  (float)(-1f * Math.pow(Math.E, -time/decay) *
                    Math.cos(frequency * time) + 1);
        }
    }

    /**
     * Plays the bounce animation with a fast-settling custom curve and gives sound or vibration
     * feedback. A failure, such as the animation not loading, is printed and not thrown.
     */
    public static void bounceView(View v, Activity activity) {
        try {
            Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);

            BounceInterpolator interpolator = new BounceInterpolator(0.2, 20);
            myAnim.setInterpolator(interpolator);

            v.startAnimation(myAnim);

            playFeedback(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slides the screen just started in from the right, the transition the other screens use.
     */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_next);
    }

    /**
     * Vibrates for param milliseconds, or 50 ms when param is 0. The service is looked up once
     * from the first context passed in. If the device has no vibrator service, the call does
     * nothing.
     */
    public static void vibrate(Context context, long param)
    {
        if ( vibrator == null )
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if ( vibrator == null )
            return;

        if (param == 0) {
            param = 50;
        }
        vibrator.vibrate(param);

    }
    /**
     * Sound and vibration are each controlled by their own preference. Vibration lasts 100 ms.
     */
    public static void playFeedback(Context context) {

        if(SessionPrefs.isSoundEnabled(context)){

            playClickSound(context);
        }

        if(SessionPrefs.isVibrateEnabled(context)){
            vibrate(context,100);
        }

    }

    public static void playClickSound(Context context) {
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.click2);
            // The player releases itself when it finishes, so each click owns its own player.
            mp.setOnCompletionListener(player -> player.release());
            mp.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the stored interstitial only when adType is "1" and an ad has already loaded;
     * otherwise it only logs. Errors thrown while showing are printed.
     */
    public static void showInterstitialAd(Activity activity){
        if (ApiConstants.adType.equals("1")) {
            if (interstitialAd != null) {
                try {
                    interstitialAd.show(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    /**
     * Runs when the FCM update request returns. Only on success with "error" false does it save
     * the token locally and write it to user/<uid>/fcm_id in the Firebase Realtime Database. This
     * needs a signed-in Firebase user; with none, requireNonNull throws NullPointerException.
     */
    private static void saveFcmToken(String fcm, Context context, boolean success, String response) {

        try {

            if(success){
                JSONObject jsonObject = new JSONObject(response);
                boolean error = jsonObject.getBoolean("error");

                if(!error) {

                    SessionPrefs.setString("fcm", fcm, context);

                    com.google.firebase.database.DatabaseReference myRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("user");
                    myRef.child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid()).child("fcm_id").setValue(fcm);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the token and the stored user id to the server first. The local and Firebase copies
     * are updated in saveFcmToken only after the server accepts it.
     */
    public static void registerFcmToken(Context context, String fcmToken) {

        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.UPDATE_FCM_ID, "1");
        params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", context));
        params.put(ApiConstants.FCM_ID, fcmToken);

        ApiRequests.startSecondarySession((success, response) -> saveFcmToken(fcmToken, context, success, response), params);
    }

    /**
     * Loads one interstitial when both inAppMode and adType are "1". When a shown ad is dismissed,
     * this method is called again, so a fresh ad is loading after each display. A failed load
     * clears the reference and does not retry.
     */
    public static void loadInterstitial(Activity activity) {

        if (ApiConstants.inAppMode.equals("1") && ApiConstants.adType.equals("1")) {

            adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, ApiConstants.googleInterstitialId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {

                            // The interstitialAd reference will be null until
                            // an ad is loaded.
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent();
                                            // load the next interstitial
                                            loadInterstitial(activity);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {

                                        }
                                    });

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing the reference makes showInterstitialAd log instead of
                            // showing an ad.
                            interstitialAd = null;

                        }
                    });
        }
    }

    /**
     * Requests one native ad with the native unit id and places it through showNativeAdInFrame.
     * Unlike the other ad loaders it does not check inAppMode or adType. The listener is empty, so
     * a failure leaves the frame unchanged.
     */
    public static void loadNativeAd(AppCompatActivity activity){

        AdLoader adLoader = new AdLoader.Builder(activity, ApiConstants.googleNativeId)
                .forNativeAd(nativeAd -> showNativeAdInFrame(activity, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The activity's layout must contain adFrameLyt. Earlier content in that frame is removed, so
     * only the newest ad is shown.
     */
    private static void showNativeAdInFrame(AppCompatActivity activity, NativeAd nativeAd){

        FrameLayout adFrameLayout = activity.findViewById(R.id.adFrameLyt);

        // Inflated with no parent and added to the frame below once populated.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.lyt_native_ads, null);
        populateNativeAd(nativeAd, adView);
        adFrameLayout.removeAllViews();
        adFrameLayout.addView(adView);
    }

    /**
     * Registers each asset view with the NativeAdView, then fills or hides each asset one by one.
     * Missing body, call-to-action and icon are set to GONE and collapse, while missing price,
     * store, rating and advertiser are set to INVISIBLE and keep their space in the layout.
     */
    public static void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            // INVISIBLE, unlike GONE, keeps the row's layout space so nearby views do not move.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Makes the dialog window background transparent so only the layout's own background shows. A
     * null dialog is ignored.
     */
    public static void clearDialogBackground(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Builds the logout confirmation dialog from a custom layout. "No" only closes it; "Yes"
     * closes it and then logs out. The window background is cleared so the layout's own shape
     * shows.
     */
    public static void showLogoutDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.dailog_logout, null );
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();

        TextView tvMessage = view.findViewById(R.id.tv_message);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvNo = view.findViewById(R.id.tvNo);
        TextView tvYes = view.findViewById(R.id.tvYes);

        tvNo.setOnClickListener(v -> dismissDialog(dialog,v));
        tvYes.setOnClickListener(v -> {
            dismissDialog(dialog, v);
            logout(activity, v);
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This overrides the builder's setCancelable(true), so back and outside taps do not close
        // the dialog and only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Clears stored user data, signs out of both the sign-in client and Firebase Auth, then opens
     * the login screen and finishes the current activity.
     */
    private static void logout(Activity activity, View v) {

        SessionPrefs.clearUserData(activity);
        SplashActivity.signInClient.signOut();
        FirebaseAuth.getInstance().signOut();

        Intent intent = new Intent(activity, LoginTabActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }


}
