/*
 * Robolectric tests for the Home screen's statistics tab, run against a freshly reset stub
 * backend. openStatistics resets the backend, logs in, can take the device offline, taps the
 * statistics tab and waits for "14" to appear. Each test then checks the texts on screen, the
 * progress view or the latest toast.
 */
package com.bralano.exitexam.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.utils.helper.AudienceProgress;
import com.bralano.exitexam.view.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The statistics tab. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * The network must be cleared before the tab is tapped, because the tab's load runs on that
     * tap. Both tests wait for "14", so that value shows even offline, while "340" does not.
     */
    private Home openStatistics(boolean online) {
        TestApp.freshBackend();
        Home home = TestApp.logIn("abebe@example.com");
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        home.findViewById(R.id.nav_statistics).performClick();
        TestApp.waitFor(() -> TestApp.texts(home).contains("14"));
        return home;
    }

    @Test
    public void statisticsTabShowsRankCoinsAndAnswerShares() {
        Home home = openStatistics(true);
        // "340" can arrive after "14", so the test waits for it again before it reads the texts
        // once.
        TestApp.waitFor(() -> TestApp.texts(home).contains("340"));
        List<String> texts = TestApp.texts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2", "340", "120", "20", "14", "6", " 70%", " 30%")));
        // The progress view holds the same 70 that the " 70%" share text shows.
        assertEquals(70, ((AudienceProgress) home.findViewById(R.id.progress)).getPercent());
    }

    @Test
    public void offlineShowsTheMessageAndAsksNoUserInfo() {
        Home home = openStatistics(false);
        // The offline message is shown as a toast, not in the tab's views.
        assertEquals(home.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(TestApp.texts(home).contains("340"));
    }
}
