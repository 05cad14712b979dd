/*
 * Sends authenticated POST requests to the single endpoint in ApiConstants.URL through the
 * app-wide Volley queue and reports each outcome to a ResultCallback. postMultipart sends text
 * fields plus file entries, and startSecondarySession sends plain form fields. Both add a bearer
 * header signed by createJwt and insert the PARAM_KEY entry into the caller's own map. Each
 * request empties the shared queue's response cache before it is enqueued, and the private notify
 * helpers turn Volley's result into a callback call.
 */
package app.ads;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.bralano.exitexam.utils.helper.AppController;

import com.android.volley.toolbox.StringRequest;

import app.constants.ApiConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class ApiRequests {
    /**
     * Called once per request: true with the response body on success, or false with an empty
     * string on failure, because the Volley error is not passed on.
     */
    public interface ResultCallback {
        void onResult(boolean success, String response);
    }

    /**
     * Both maps are read when Volley builds the request body, not when this method runs, so
     * changes the caller makes before then are sent. textParams must accept put.
     */
    public static void postMultipart(final ResultCallback callback, Map<String, String> textParams, Map<String, String> fileParams) {

        MultipartRequest multipartRequest;

        try {
            // The anonymous subclass supplies headers and parameters on demand; Volley calls these
            // overrides when it writes the request.
            multipartRequest = new MultipartRequest(ApiConstants.URL, response -> notifySuccess(callback, response), error -> notifyFailure(callback, error)) {


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // A fresh token is signed on each call, so its issued-at time is when the
                    // request is sent. If createJwt returns null, string concatenation makes the
                    // header text "Bearer null".
                    headers.put(ApiConstants.AUTH_HEADER, "Bearer " + createJwt("quiz", "quiz Authentication"));
                    return headers;
                }

                @Override
                public Map<String, String> getTextParams() {
                    // Writes into the caller's map on every call. Repeated calls put the same
                    // entry again, and any caller value under PARAM_KEY is replaced.
                    textParams.put(ApiConstants.PARAM_KEY, ApiConstants.PARAM_VALUE);
                    return textParams;
                }

                @Override
                public Map<String, String> getFileParams() {
                    return fileParams;
                }
            };
            // Clears every cached response held by the shared queue, not only entries for this
            // URL.
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(multipartRequest);

        } catch (Exception e) {
            // If building or enqueuing the first request throws, an equivalent request is built
            // and enqueued that reports through the fallback helpers instead.
            e.printStackTrace();

            multipartRequest = new MultipartRequest(ApiConstants.URL, response -> notifyFallbackSuccess(callback, response), error -> notifyFallbackFailure(callback, error)) {


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(ApiConstants.AUTH_HEADER, "Bearer " + createJwt("quiz", "quiz Authentication"));
                    return headers;
                }

                @Override
                public Map<String, String> getTextParams() {
                    textParams.put(ApiConstants.PARAM_KEY, ApiConstants.PARAM_VALUE);
                    return textParams;
                }

                @Override
                public Map<String, String> getFileParams() {
                    return fileParams;
                }
            };
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(multipartRequest);
        }
    }

    /**
     * This works like postMultipart but sends params as plain fields with no files. params also
     * gets the PARAM_KEY entry added, so it must be mutable.
     */
    public static void startSecondarySession(final ResultCallback callback, Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiConstants.URL, response -> notifyPlainSuccess(callback, response), error -> notifyPlainFailure(callback, error)) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(ApiConstants.AUTH_HEADER, "Bearer " + createJwt("quiz", "quiz Authentication"));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Same in-place insert as postMultipart. An unmodifiable map makes this throw
                // UnsupportedOperationException when Volley reads the body.
                params.put(ApiConstants.PARAM_KEY, ApiConstants.PARAM_VALUE);
                return params;
            }
        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    // Builds an HS256-signed token used as the bearer credential; returns null on failure
    public static String createJwt(String issuer, String subject) {
        try {

            SignatureAlgorithm algorithm = SignatureAlgorithm.HS256;
            long nowMillis = System.currentTimeMillis();

            Date now = new Date(nowMillis);
            // getBytes uses the platform default charset, so the key bytes follow that encoding.
            byte[] apiKeySecretBytes = ApiConstants.JWT_SECRET.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(apiKeySecretBytes, algorithm.getJcaName());
            // The token carries only issued-at, subject and issuer claims, with no expiration.
            return Jwts.builder().issuedAt(now).subject(subject).issuer(issuer).signWith(algorithm, signingKey).compact();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void notifySuccess(ResultCallback callback, String response) {
        callback.onResult(true, response);
    }

    private static void notifyFailure(ResultCallback callback, VolleyError error) {
        // The error is dropped, so callers can tell failure apart only by the false flag.
        callback.onResult(false, "");
    }

    private static void notifyFallbackSuccess(ResultCallback callback, String response) {
        callback.onResult(true, response);
    }

    private static void notifyFallbackFailure(ResultCallback callback, VolleyError error) {
        callback.onResult(false, "");
    }

    private static void notifyPlainSuccess(ResultCallback callback, String response) {
        callback.onResult(true, response);
    }

    private static void notifyPlainFailure(ResultCallback callback, VolleyError error) {
        callback.onResult(false, "");
    }
}
