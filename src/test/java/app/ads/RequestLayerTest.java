/*
 * Exercises ApiRequests, MultipartRequest and AppController against a local quiz backend that is
 * reset before each test. Most tests go through send, which calls startSecondarySession or
 * postMultipart depending on whether a file map is given and blocks until the callback writes
 * "success|body"; json then requires success and parses the body. Other tests build a
 * MultipartRequest by hand to read the HTTP status, or queue a plain StringRequest. Results are
 * checked against the backend's stored state read through QuizBackend.state.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.StringRequest;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.utils.helper.AppController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.ApiRequests;
import app.ads.MultipartRequest;
import app.constants.ApiConstants;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import stubs.backend.QuizBackend;

/** The request layer (ApiRequests, MultipartRequest, AppController) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /**
     * Keys and values alternate, so fields("a", "1", "b", "2") gives {a=1, b=2}, and an odd-length
     * argument list throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> fields(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** What the callback got, as "true|body" or "false|body"; files null = startSecondarySession. */
    private static String send(Map<String, String> text, Map<String, String> files) {
        AtomicReference<String> reply = new AtomicReference<>();
        // Flag and body are joined with a bar, so a failure with an empty body reads exactly
        // "false|", which the error tests compare against.
        ApiRequests.ResultCallback callback = (success, body) -> reply.set(success + "|" + body);
        if (files == null) {
            ApiRequests.startSecondarySession(callback, text);
        } else {
            ApiRequests.postMultipart(callback, text, files);
        }
        // The request finishes on another thread, so the test polls until the reply is set instead
        // of reading it right away.
        TestApp.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    private static JsonObject json(String reply) {
        assertTrue(reply, reply.startsWith("true|"));
        // Five characters is the length of "true|", so only the JSON body after it is parsed.
        return JsonParser.parseString(reply.substring(5)).getAsJsonObject();
    }

    private static JsonObject user(String id) {
        for (JsonElement e : QuizBackend.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void secondarySessionPostsFieldsAndTheNextCallReturnsWhatTheyChanged() {
        // The bookmark write must answer with error false before the following read is checked.
        JsonObject set = json(send(fields(ApiConstants.SET_BOOKMARK, "1", ApiConstants.USER_ID, "2",
                ApiConstants.QUESTION_ID, "1", ApiConstants.STATUS, "1"), null));
        assertEquals(false, set.get(ApiConstants.ERROR).getAsBoolean());

        JsonObject got = json(send(fields(ApiConstants.GET_BOOKMARK, "1", ApiConstants.USER_ID, "2"), null));
        List<String> ids = new ArrayList<>();
        got.getAsJsonArray(ApiConstants.DATA).forEach(q -> ids.add(q.getAsJsonObject().get("id").getAsString()));
        // The expected order puts question 8 ahead of the newly bookmarked question 1.
        assertEquals(List.of("8", "1"), ids);
    }

    @Test
    public void secondarySessionGivesFalseAndEmptyOnAnHttpErrorAndWithNoServer() {
        // An unknown action produces an HTTP error and a stopped backend leaves no server at all;
        // both must reach the callback as failure with an empty body.
        assertEquals("false|", send(fields("no_such_action", "1"), null));
        QuizBackend.stop();
        assertEquals("false|", send(fields(ApiConstants.GET_SETTINGS, "1"), null));
    }

    @Test
    public void startSessionSendsTextAndFilePartsThatTheServerStores() throws Exception {
        byte[] sent = new byte[20000];
        new Random(3).nextBytes(sent);
        // Text shaped like a multipart boundary is planted inside the file at offset 5000, so the
        // upload only passes if those bytes come back unchanged.
        byte[] lookalike = "\r\n--Volley-0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(lookalike, 0, sent, 5000, lookalike.length);
        // The space in the file name checks that such a path is still read and sent.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my photo.jpg");
        Files.write(photo.toPath(), sent);

        JsonObject reply = json(send(fields(ApiConstants.UPLOAD_PROFILE, "1", ApiConstants.USER_ID, "1"),
                fields(ApiConstants.IMAGE, photo.getPath())));
        String profile = reply.get(ApiConstants.PROFILE).getAsString();
        // The reply carries the full URL, while the backend stores the path relative to BASE_URL.
        assertEquals(profile, ApiConstants.BASE_URL + user("1").get(ApiConstants.PROFILE).getAsString());
        // Downloading the stored file and comparing every byte shows the upload altered nothing.
        try (InputStream in = new URL(profile).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }

        // text parts travel URL-encoded and arrive as typed
        json(send(fields(ApiConstants.UPDATE_PROFILE, "1", ApiConstants.USER_ID, "1",
                ApiConstants.NAME, "Abebe & Sara = 100% ✓"), Collections.emptyMap()));
        assertEquals("Abebe & Sara = 100% ✓", user("1").get(ApiConstants.NAME).getAsString());

        // a file that cannot be read leaves no body to send: the failure path
        assertEquals("false|", send(fields(ApiConstants.UPLOAD_PROFILE, "1", ApiConstants.USER_ID, "1"),
                fields(ApiConstants.IMAGE, new File(photo.getParent(), "gone.jpg").getPath())));
    }

    /** Queues a MultipartRequest (get_settings) with the given token and access value; the HTTP status it ends with. */
    private static int status(String token, String accessValue) {
        AtomicReference<Integer> status = new AtomicReference<>();
        // The access value travels as a text part under PARAM_KEY, so a wrong pair can be rejected
        // with 403 apart from a bad token's 401.
        Map<String, String> text = fields(ApiConstants.GET_SETTINGS, "1", ApiConstants.PARAM_KEY, accessValue);
        MultipartRequest request = new MultipartRequest(ApiConstants.URL, body -> status.set(200),
                error -> status.set(error.networkResponse == null ? -1 : error.networkResponse.statusCode)) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap(ApiConstants.AUTH_HEADER, "Bearer " + token);
            }

            @Override
            public Map<String, String> getTextParams() {
                return text;
            }

            @Override
            public Map<String, String> getFileParams() {
                return Collections.emptyMap();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        TestApp.waitFor(() -> status.get() != null);
        return status.get();
    }

    @Test
    public void theServerTakesOnlyTheAppsSignedTokenWithTheRightAccessPair() {
        String appToken = ApiRequests.createJwt("quiz", "quiz Authentication");
        // The app's own token must verify with the shared secret and carry issuer quiz before it
        // is sent.
        assertEquals("quiz", Jwts.parser()
                .verifyWith(Keys.hmacShaKeyFor(ApiConstants.JWT_SECRET.getBytes(StandardCharsets.UTF_8))).build()
                .parseSignedClaims(appToken).getPayload().getIssuer());
        assertEquals(200, status(appToken, ApiConstants.PARAM_VALUE));

        // The claims match the app's token and only the signing key differs, so the 401 below can
        // come only from the signature check.
        String foreign = Jwts.builder().issuer("quiz").subject("quiz Authentication")
                .signWith(Keys.hmacShaKeyFor("a-key-that-is-not-the-apps-32-bytes!".getBytes(StandardCharsets.UTF_8)))
                .compact();
        assertEquals(401, status(foreign, ApiConstants.PARAM_VALUE));
        assertEquals(403, status(appToken, "not-the-access-value"));
    }

    @Test
    public void theAppsOwnApplicationServesTheQueue() {
        // AppController.getInstance must be the running application itself, so the request queue
        // it serves belongs to the app object.
        assertSame(RuntimeEnvironment.getApplication(), AppController.getInstance());
        AtomicReference<String> slides = new AtomicReference<>();
        AppController.getInstance().addToRequestQueue(
                new StringRequest(ApiConstants.BASE_URL + "slider.json", slides::set, error -> slides.set("error")));
        TestApp.waitFor(() -> slides.get() != null);
        assertEquals(2, JsonParser.parseString(slides.get()).getAsJsonArray().size());
    }
}
