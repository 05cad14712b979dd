/*
 * Static accessors for saved settings and session state, split across two stores. The default
 * shared preferences hold profile, login, language, token, lifeline and font data, while the
 * private "setting_quiz_pref" file holds the sound, vibration and question-count values. Each
 * setter opens its own editor and calls apply, so readers see the new value at once and the disk
 * write happens in the background. Defaults differ by key, and the default decides what callers
 * get before anything is saved.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionPrefs {

    public static void setLanguage(String language, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("language", language);
        preferencesEditor.apply();
    }

    /**
     * getToken reads this key back and returns null until a token has been stored.
     */
    public static void setToken(String jwtToken, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("token", jwtToken);
        preferencesEditor.apply();
    }

    public static void setFCode(String fcode, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("f_code", fcode);
        preferencesEditor.apply();
    }

    /**
     * Only ever writes true. clearLifelines removes the key, so isFiftyFiftyUsed falls back to
     * false.
     */
    public static void setFiftyFiftyUsed(Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean("fifty_fifty", true);
        preferencesEditor.apply();
    }

    public static void setLastLevelCompleted(Context context, boolean isLast) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean("is_last_level_completed", isLast);
        preferencesEditor.apply();
    }

    /**
     * Returns the flag it was given, so a caller can store and use the value in one expression.
     * getBoolean and getBooleanByKey read the same keys with default false.
     */
    public static boolean setBoolean(Context context, String flagName, boolean flag) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean(flagName, flag);
        preferencesEditor.apply();
        return flag;
    }

    /**
     * The value is stored under "n_count", and getNotificationCount reads it back with default 0.
     */
    public static void setNotificationCount(int count, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putInt("n_count", count);
        preferencesEditor.apply();
    }

    public static void setReset(Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean("reset", true);
        preferencesEditor.apply();
    }

    public static void setSkip(Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean("skip", true);
        preferencesEditor.apply();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setSoundEnabled(Context context, Boolean enabled) {
        SharedPreferences.Editor quizPrefEditor = context.getSharedPreferences("setting_quiz_pref", Context.MODE_PRIVATE).edit();
        quizPrefEditor.putBoolean("sound_enable_disable", enabled);
        quizPrefEditor.apply();
    }

    public static void setString(String key, String value, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString(key, value);
        preferencesEditor.apply();
    }

    /**
     * As with setSoundEnabled, a null Boolean throws on unboxing.
     */
    public static void setVibrateEnabled(Context context, Boolean enabled) {
        SharedPreferences.Editor quizPrefEditor = context.getSharedPreferences("setting_quiz_pref", Context.MODE_PRIVATE).edit();
        quizPrefEditor.putBoolean("vibrate_status", enabled);
        quizPrefEditor.apply();
    }

    /**
     * Removes the listed login and onboarding keys, one editor per key. refer_code, type, token,
     * applanguage and the lifeline keys are left in place. A null Context makes this a no-op.
     */
    public static void clearUserData(Context ctx) {
        if (ctx != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (sp != null) {
                sp.edit().remove("userId").apply();
                sp.edit().remove("name").apply();
                sp.edit().remove("email").apply();
                sp.edit().remove("mobile").apply();
                // Removing "login" makes isLoggedIn return false.
                sp.edit().remove("login").apply();
                sp.edit().remove("profile").apply();
                // Only "language" is removed here. getAppLanguage reads the separate "applanguage"
                // key and keeps returning its saved value.
                sp.edit().remove("language").apply();
                sp.edit().remove("isfirsttime").apply();
                sp.edit().remove("isfirsttimescreen").apply();
            }
        }
    }

    public static String getAppLanguage(Context context) {
        // Returns "en" until setAppLanguage has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("applanguage", "en");
    }

    public static boolean getBoolean(String flagName, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(flagName, false);
    }

    public static boolean getBooleanByKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static int getQuestionsCompleted(Context context) {
        // Returns 1, not 0, when no count has been saved in setting_quiz_pref.
        return context.getSharedPreferences("setting_quiz_pref", Context.MODE_PRIVATE).getInt("count_question_completed", 1);
    }

    public static String getLanguage(Context context) {
        // Returns "-1" until setLanguage stores a value. This key is separate from "applanguage".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "-1");
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", null);
    }

    public static String getFCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("f_code", "");
    }

    public static int getNotificationCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("n_count", 0);
    }

    public static String getFontSizePref(Context context) {
        // The size is stored as a string, and "18" is returned until setFontSizePref saves one.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fontSizePref", "18");
    }

    /**
     * Sound counts as on by default, and any exception while reading also yields true.
     */
    public static boolean isSoundEnabled(Context context) {
        try {
            SharedPreferences quizPrefSP = context.getSharedPreferences("setting_quiz_pref", Context.MODE_PRIVATE);
            return quizPrefSP.getBoolean("sound_enable_disable", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String getStringValue(String key, Context context) {
        // Unlike getStringOrNull, a missing key here returns the fixed text "123", so an absent
        // key cannot be told apart from a stored "123".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "123");
    }

    public static String getStringOrNull(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * Vibration also defaults to on, including when reading fails.
     */
    public static boolean isVibrateEnabled(Context context) {
        try {
            SharedPreferences quizPrefSP = context.getSharedPreferences("setting_quiz_pref", Context.MODE_PRIVATE);
            return quizPrefSP.getBoolean("vibrate_status", true);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isAudienceLifelineUsed(Context context) {
        // setAudienceUsed writes "audience" only as true, and clearLifelines removes it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("audience", false);
    }

    public static boolean isFiftyFiftyUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fifty_fifty", false);
    }

    public static boolean isLastLevelCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_last_level_completed", false);
    }

    public static boolean isLoggedIn(Context context) {
        // True only after saveUserSession has run and until clearUserData removes the key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false);
    }

    public static boolean isResetRequested(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reset", false);
    }

    public static boolean isSkipRequested(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("skip", false);
    }

    /**
     * Removes the four flags set by setFiftyFiftyUsed, setReset, setAudienceUsed and setSkip, so
     * their getters return false again. is_last_level_completed is not touched.
     */
    public static void clearLifelines(Context ctx) {
        if (ctx != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (sp != null) {
                sp.edit().remove("fifty_fifty").apply();
                sp.edit().remove("reset").apply();
                sp.edit().remove("audience").apply();
                sp.edit().remove("skip").apply();
            }
        }
    }

    public static void setFontSizePref(Context context, String fontSize) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("fontSizePref", fontSize);
        preferencesEditor.apply();
    }

    /**
     * Writes all fields and the login flag through one editor, so they are applied together. A
     * null string argument acts as a removal of that key.
     */
    public static void saveUserSession(Context context, String userId, String userName, String userEmail, String userMobile, String userProfile, String userRefCode, String userType) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("userId", userId);
        preferencesEditor.putString("name", userName);
        preferencesEditor.putString("email", userEmail);
        preferencesEditor.putString("mobile", userMobile);
        preferencesEditor.putString("profile", userProfile);
        preferencesEditor.putString("refer_code", userRefCode);
        preferencesEditor.putString("type", userType);

        preferencesEditor.putBoolean("login", true);
        preferencesEditor.apply();
    }

    public static void setAppLanguage(Context context, String language) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putString("applanguage", language);
        preferencesEditor.apply();
    }

    public static void setAudienceUsed(Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean("audience", true);
        preferencesEditor.apply();
    }

    /**
     * Same write as setBoolean, without returning the value.
     */
    public static void setFlag(String key, boolean value, Context context) {
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.apply();
    }
}
