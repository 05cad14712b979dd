/*
 * Exercises four internal ads classes from inside their package, checking only results visible
 * from outside. Those results are the banner's child views and pixel sizes, the attempt numbers
 * passed to an overridden o, the objects Z5 and transaction 1 hand back, and the StrictMode policy
 * in force while oo0.a runs. The web view test installs a strict thread policy, so laxPolicy
 * resets it after every test.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Parcel;
import android.os.StrictMode;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The four internal ads classes over the Ads stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdInternalsTest {
    /**
     * Written as the interface token at the head of the transaction data for code 1.
     */
    private static final String LISTENER = "com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void laxPolicy() {
        // Puts LAX back so the strict policy set by the web view test can't reach later tests.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIsSizedFromItsFirstSizeWithHeaderAndFooterOnTop() throws Exception {
        View ad = new View(context);
        JSONObject json = new JSONObject("{\"header\":{\"text\":\"Sponsored\",\"height\":20},\"footer\":{\"text\":\"Ad\"}}");
        l11 banner = l11.a(context, ad, new sx2(Collections.singletonList(new tx2(320, 50)), json));

        assertEquals(640, banner.getLayoutParams().width);
        assertEquals(100, banner.getLayoutParams().height);
        // The ad view is child 0 and the overlay is child 1, so the texts sit above the ad.
        assertSame(ad, banner.getChildAt(0));
        RelativeLayout overlay = (RelativeLayout) banner.getChildAt(1);
        assertText(overlay.getChildAt(0), "Sponsored", 40, RelativeLayout.ALIGN_PARENT_TOP);
        assertText(overlay.getChildAt(1), "Ad", 30, RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Checks one overlay label: its text, its pixel height, and that the given RelativeLayout rule
     * is set to TRUE.
     */
    private static void assertText(View view, String text, int height, int rule) {
        assertEquals(text, ((TextView) view).getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(height, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(rule));
    }

    /** Runs each scheduled attempt at once; the interrupt cuts its wait short. */
    static final class Owner extends nl {
        /**
         * Attempt numbers in the order o received them.
         */
        final List<Integer> attempts = new ArrayList<>();

        Owner(Context context) {
            super(context);
        }

        @Override
        void o(int attempt, boolean flag) {
            attempts.add(attempt);
            Thread.currentThread().interrupt();
            // Runs the attempt synchronously inside o, so the whole chain of attempts finishes
            // within the first run call and attempts can be asserted right after it.
            new ll(this, attempt, flag).run();
        }
    }

    @Test
    public void signalsAreReadOnceWhenGoodAndRetriedUpToAttemptFourWhenNot() {
        Owner installed = new Owner(context);
        // With the app's real package, one run is expected to fill b and call o for no further
        // attempt.
        new ll(installed, 0, true).run();
        assertTrue(installed.b.O0());
        assertEquals(Collections.emptyList(), installed.attempts);

        // For a package name that isn't installed, the test expects b to stay null and o to be
        // called for attempts 1, 2, 3 and 4 and no more.
        Owner unknown = new Owner(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        });
        new ll(unknown, 0, true).run();
        assertNull(unknown.b);
        assertEquals(List.of(1, 2, 3, 4), unknown.attempts);
    }

    static final class Listener extends o00 {
        final List<y00> ads = new ArrayList<>();

        @Override
        public void g5(y00 ad) {
            // Keeps each object passed to g5 so the transaction test can inspect it.
            ads.add(ad);
        }
    }

    @Test
    public void nativeAdListenerIsFoundAndTransactionOneHandsItTheAd() throws Exception {
        Listener listener = new Listener();
        Binder remote = new Binder();
        // Z5 is expected to return null for null, the same object for a local listener, and for
        // any other binder an object whose asBinder gives that binder back.
        assertNull(o00.Z5(null));
        assertSame(listener, o00.Z5(listener.asBinder()));
        assertSame(remote, o00.Z5(remote).asBinder());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(LISTENER);
        data.writeStrongBinder(remote);
        assertTrue(listener.transact(1, data, reply, 0));
        // readException fails the test if the reply carries an exception; otherwise g5 must have
        // received an object wrapping the sent binder.
        reply.readException();
        assertSame(remote, listener.ads.get(0).asBinder());
    }

    @Test
    public void adWebViewIsBuiltWithDiskAccessOnlyDuringConstructionAndFailuresAreWrapped() throws Exception {
        // Flags disk reads and writes while this policy is set.
        StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().penaltyLog().build();
        StrictMode.setThreadPolicy(strict);
        String[] during = new String[1];
        // Records the thread policy in force when construction asks for resources.
        Context probe = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                during[0] = StrictMode.getThreadPolicy().toString();
                return super.getResources();
            }
        };
        assertNotNull(build(probe));
        // During construction the policy must be the strict one plus permitted disk reads and
        // writes; afterwards the strict one must be back.
        assertEquals(new StrictMode.ThreadPolicy.Builder(strict).permitDiskReads().permitDiskWrites().build().toString(), during[0]);
        assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());

        try {
            // A null context must fail with no0 carrying this message and a cause, and the strict
            // policy must be restored on this path too.
            build(null);
            fail();
        } catch (no0 e) {
            assertEquals("Webview initialization failed.", e.getMessage());
            assertNotNull(e.getCause());
        }
        assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());
    }

    private static zn0 build(Context context) throws no0 {
        // Only the context varies between calls; every other argument is a fresh instance, and sx2
        // has no sizes and empty JSON.
        return oo0.a(context, new xp0(), "ad", false, false, new lk(), new uw(), new r7.a_2(), new gw(),
                new m7.m_2(), new m7.a_2(), new dr(), new sx2(Collections.emptyList(), new JSONObject()),
                new vx2(), new l52(), new sy2());
    }
}
