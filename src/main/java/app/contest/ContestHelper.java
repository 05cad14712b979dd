package app.contest;

import android.app.Activity;

import app.ads.AppUtils;

/**
 * Start-up work for the main screen: fetches the server settings (ad type, in-app mode, language
 * mode, contest and battle flags) into ApiConstants and SessionPrefs.
 */
public class ContestHelper {

    private ContestHelper() {
    }

    public static void setup(Activity activity) {
        AppUtils.fetchSettings(activity.getApplicationContext());
    }
}
