/*
 * Checks the two preference stores against a Robolectric application context. QuizToCashStore
 * writes into the QuizToCashPref file, and SessionPrefs gives fixed defaults when nothing is set
 * and returns what its setters stored. The second test saves a full session plus lifeline flags,
 * then shows that clearUserData and clearLifelines each remove only their own keys.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.QuizToCashStore;
import app.ads.SessionPrefs;

/** QuizToCashStore and SessionPrefs. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The application context gives each store its real SharedPreferences files for these tests to
     * read back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedValuesReadBackFromTheirStoreAndUnsetOnesGiveTheDefaults() {
        new QuizToCashStore(context).saveString("coins", "120");
        assertEquals("120", context.getSharedPreferences("QuizToCashPref", Context.MODE_PRIVATE).getString("coins", null));

        assertEquals("-1", SessionPrefs.getLanguage(context));
        assertEquals("en", SessionPrefs.getAppLanguage(context));
        assertNull(SessionPrefs.getToken(context));
        // Each getter has its own fallback for an unset key: getStringValue gives "123" here,
        // while getStringOrNull gives null, as the email check below shows.
        assertEquals("123", SessionPrefs.getStringValue("nick", context));
        assertEquals(1, SessionPrefs.getQuestionsCompleted(context));
        assertTrue(SessionPrefs.isSoundEnabled(context));

        SessionPrefs.setLanguage("am", context);
        SessionPrefs.setToken("jwt", context);
        SessionPrefs.setString("nick", "Abe", context);
        SessionPrefs.setNotificationCount(5, context);
        SessionPrefs.setSoundEnabled(context, false);
        assertEquals("am", SessionPrefs.getLanguage(context));
        assertEquals("jwt", SessionPrefs.getToken(context));
        assertEquals("Abe", SessionPrefs.getStringOrNull("nick", context));
        assertEquals(5, SessionPrefs.getNotificationCount(context));
        assertFalse(SessionPrefs.isSoundEnabled(context));
        // Turning sound off must not leave a sound_enable_disable entry in the default preferences
        // file.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("sound_enable_disable"));
    }

    @Test
    public void clearingUserDataAndLifelinesRemovesJustTheirKeys() {
        SessionPrefs.saveUserSession(context, "1", "Abebe", "abebe@example.com", "0911", "p.png", "REF1", "email");
        SessionPrefs.setToken("jwt", context);
        SessionPrefs.setFiftyFiftyUsed(context);
        SessionPrefs.setAudienceUsed(context);
        SessionPrefs.setReset(context);
        SessionPrefs.setSkip(context);

        // clearUserData logs the user out and drops the profile fields, but the referral code and
        // the lifeline flags survive it.
        SessionPrefs.clearUserData(context);
        assertFalse(SessionPrefs.isLoggedIn(context));
        assertNull(SessionPrefs.getStringOrNull("email", context));
        assertEquals("REF1", SessionPrefs.getStringOrNull("refer_code", context));
        assertTrue(SessionPrefs.isFiftyFiftyUsed(context));

        // clearLifelines resets all four lifeline flags yet leaves the saved token in place.
        SessionPrefs.clearLifelines(context);
        assertFalse(SessionPrefs.isFiftyFiftyUsed(context) || SessionPrefs.isAudienceLifelineUsed(context)
                || SessionPrefs.isResetRequested(context) || SessionPrefs.isSkipRequested(context));
        assertEquals("jwt", SessionPrefs.getToken(context));
    }
}
