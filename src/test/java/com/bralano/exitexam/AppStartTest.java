/*
 * Launches the splash screen as the launcher does, against a freshly seeded backend. It follows
 * the splash into onboarding and checks the first slide's title, printing each screen and saving
 * PNGs under native graphics.
 */
package com.bralano.exitexam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralano.exitexam.view.activity.OnboardingActivity;
import com.bralano.exitexam.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the app as its launcher does and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchOpensTheFirstOnboardingSlide() {
        TestApp.freshBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.print(splash);
        TestApp.savePng(splash);
        OnboardingActivity onboarding = TestApp.next(splash, OnboardingActivity.class);
        assertNotNull("Splash opens onboarding", onboarding);
        // A condition that is already true idles the main looper once and returns, so work the new
        // activity posted runs before its texts are read.
        TestApp.waitFor(() -> true);
        TestApp.print(onboarding);
        TestApp.savePng(onboarding);
        assertTrue(TestApp.texts(onboarding).contains(onboarding.getString(R.string.first_slide_title)));
    }
}
