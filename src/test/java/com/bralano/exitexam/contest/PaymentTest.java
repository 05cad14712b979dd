/*
 * Tests buying a priced category against the stub backend. paySheet taps Home's second category
 * and waits for the payment sheet's exam list. payIt then starts PaymentWebViewActivity, whose
 * loaded URL ends in a transaction reference that the test uses to look up the backend's payment
 * record. payLink fetches the checkout HTML over HTTP to find the Pay link, and follow replays
 * navigations through the WebView's client as the browser would. Further tests check the toasts
 * and finishing for failure, cancel, other hosts, load errors and close, plus Home's handling of
 * payment deep links.
 */
package com.bralano.exitexam.contest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.view.View;
import android.webkit.*;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.*;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.*;

import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** Paying for a priced category (PaymentInfoFragment, PaymentWebViewActivity) and Home after it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Path of the stub checkout page relative to ApiConstants.BASE_URL; tx-9 is the reference used
     * in the hand-made links below.
     */
    private static final String PAGE = "checkout/tx-9";

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /** The checkout screen as PaymentInfoFragment opens it. */
    private static PaymentWebViewActivity checkout(String url) {
        // The URL extra's key is the package name followed by "url", so it has to match the key
        // PaymentWebViewActivity reads.
        Intent intent = new Intent(TestApp.context(), PaymentWebViewActivity.class)
                .putExtra(TestApp.context().getPackageName() + "url", url);
        return Robolectric.buildActivity(PaymentWebViewActivity.class, intent).setup().get();
    }

    /** A navigation of the checkout page, handed to the screen's client as the WebView does. */
    private static void follow(PaymentWebViewActivity checkout, String link) {
        WebView web = checkout.findViewById(R.id.checkOutWebView);
        // The dynamic proxy answers every WebResourceRequest method with Uri.parse(link). The
        // client may therefore call only methods returning a Uri, such as getUrl; a call like
        // isForMainFrame would throw a ClassCastException when its result is unboxed.
        Object request = Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (WebResourceRequest) request);
    }

    /** The target of the checkout page's Pay link. */
    private static String payLink(String page) throws IOException {
        // The regex needs id="pay" directly before href in the tag. The assertion prints the whole
        // HTML when no match is found.
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        return link.group(1);
    }

    /** Taps the priced category Sara cannot afford; the payment sheet once its exams are listed. */
    private static View paySheet(Home home) {
        RecyclerView categories = home.findViewById(R.id.recyclerView);
        // Home lists three categories; the row at position 1 is the priced one that Sara cannot
        // afford.
        TestApp.waitFor(() -> categories.getChildCount() == 3);
        categories.getChildAt(1).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // "Exit Exam Mock 2" appearing shows the sheet's exam list has loaded, not just the dialog
        // frame.
        TestApp.waitFor(() -> ContestTest.texts(sheet).contains("Exit Exam Mock 2"));
        return sheet;
    }

    @Test
    public void pricedCategoryWithTooFewCoinsIsPaidThroughTheCheckoutPage() throws IOException {
        Home home = ContestTest.home("sara@example.com", 1);
        View sheet = paySheet(home);
        assertTrue(ContestTest.texts(sheet).containsAll(List.of("Physics", "Pay 50 ETB", "Exit Exam Mock 1")));

        // The online NetworkInfo is kept and put back, so the second payIt click runs with the
        // same network state as before.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        sheet.findViewById(R.id.payIt).performClick();
        assertEquals(home.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        sheet.findViewById(R.id.payIt).performClick();
        PaymentWebViewActivity checkout = ContestTest.opened(home, PaymentWebViewActivity.class);
        String url = shadowOf((WebView) checkout.findViewById(R.id.checkOutWebView)).getLastLoadedUrl();
        // The reference is the last path segment of the loaded URL; for example, a URL ending in
        // /checkout/tx-9 gives "tx-9".
        String txRef = url.substring(url.lastIndexOf('/') + 1);
        JsonObject payment = QuizBackend.state().getAsJsonObject("payments").getAsJsonObject(txRef);
        // The record holds price 50 and user id 2. Sara is index 1 in the users array but id 2 on
        // the server.
        assertEquals(List.of("50", "2"), List.of(payment.get(ApiConstants.PRICE_KEY).getAsString(), payment.get(ApiConstants.USER_ID).getAsString()));

        // Before settlement the page's Pay link points at a failure path. After
        // QuizBackend.settlePayment, the same page is fetched again and its link leads to the
        // success toast and SubcategoryActivity.
        assertTrue("billing answers unpaid", payLink(url).contains("/failure"));
        QuizBackend.settlePayment(txRef);
        follow(checkout, payLink(url));
        assertEquals("Payment successful!", ShadowToast.getTextOfLatestToast());
        assertNotNull(ContestTest.opened(checkout, SubcategoryActivity.class));
    }

    @Test
    public void aPaymentRequestThatFailsGivesThePayButtonBack() {
        Home home = ContestTest.home("sara@example.com", 1);
        View sheet = paySheet(home);
        // Stopping the backend makes the payment request fail. The button must show "Pay 50 ETB"
        // again and a something_went_wrong toast must appear.
        QuizBackend.stop();
        sheet.findViewById(R.id.payIt).performClick();
        TestApp.waitFor(() -> ContestTest.texts(sheet).contains("Pay 50 ETB"));
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a fresh checkout each time, so each link is judged on a screen that has not already
     * finished.
     */
    private static void ends(String link, String message) {
        PaymentWebViewActivity checkout = checkout(ApiConstants.BASE_URL + PAGE);
        follow(checkout, link);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void checkoutFailureCancelOtherPagesLoadErrorAndBack() {
        ends("https://checkout.example/failure?tx_ref=tx-9", "Payment failed!");
        ends("https://checkout.example/cancel?tx_ref=tx-9", "Payment canceled!");

        PaymentWebViewActivity checkout = checkout(ApiConstants.BASE_URL + PAGE);
        WebView web = checkout.findViewById(R.id.checkOutWebView);
        // A success path on another host is loaded in the WebView and does not end the payment, so
        // the host decides it, not the path.
        follow(checkout, "https://checkout.example.net/success?tx_ref=tx-9");
        assertEquals("another host's page loads here", "https://checkout.example.net/success?tx_ref=tx-9", shadowOf(web).getLastLoadedUrl());
        assertFalse(checkout.isFinishing());
        // Even with a null request and null error, the client shows "Failed to load page" and
        // finishes.
        shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        assertEquals("Failed to load page", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());

        checkout = checkout(ApiConstants.BASE_URL + PAGE);
        checkout.findViewById(R.id.closeButton).performClick();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void aPictureOfTheCheckoutPageThatFailsToLoadLeavesTheCheckoutOpen() {
        PaymentWebViewActivity checkout = checkout(ApiConstants.BASE_URL + PAGE);
        WebView web = checkout.findViewById(R.id.checkOutWebView);
        // This proxy reports a sub-resource (isForMainFrame false, a favicon URL), and such an
        // error must leave the checkout running.
        Object favicon = Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) false : Uri.parse(ApiConstants.BASE_URL + "favicon.ico"));
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) favicon, null);
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void endOfAPaymentShowsTheHintOnHomeAndHomeTakesPaymentLinks() {
        TestApp.logIn("sara@example.com");
        // Sara is logged in and a checkout is closed before Home opens on the payment link.
        checkout(ApiConstants.BASE_URL + PAGE).findViewById(R.id.closeButton).performClick();
        // thirdPartyId holds the reference, user id and price, comma-separated, as in the payment
        // record checked above.
        Intent link = new Intent(TestApp.context(), Home.class).setData(Uri.parse("https://pay.example/success?thirdPartyId=tx-9,2,50"));
        Robolectric.buildActivity(Home.class, link).setup();
        assertTrue(ShadowToast.showedToast("Successful"));
        assertTrue(ShadowToast.showedToast("Check your department's status by clicking on it!"));

        // Counting toasts before the failure link shows it adds none: neither a result toast nor a
        // second hint.
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(Home.class, link.setData(Uri.parse("https://pay.example/failure?thirdPartyId=tx-9,2,50"))).setup();
        assertEquals("a failure only logs; the hint shows once", shown, ShadowToast.shownToastCount());
    }
}
