// Stands in for the quiz app's backend (the HTTP API at ApiConstants.URL and the files under
// ApiConstants.BASE_URL), which cannot be had. A small working server on the JDK's
// com.sun.net.httpserver: state in memory, seeded from stubs/backend/quiz-seed.json.
package stubs.backend;

import app.constants.ApiConstants;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.SecretKey;

/**
 * One POST endpoint at the path of ApiConstants.URL takes urlencoded or multipart bodies, checks
 * the bearer JWT against the app's key (ApiConstants.JWT_SECRET) and the PARAM_KEY/PARAM_VALUE
 * pair, and dispatches on the action key each caller sends (the ApiConstants names, value "1").
 * GET serves slider.json, images/, uploads/, pdf_files/ and the checkout/ page under the base.
 * Replies are computed from the state, so what one call changes, the next returns. Billing never
 * pays on its own: checkout ends in failure or cancel unless a test calls {@link #settlePayment}.
 */
public final class QuizBackend {

    private static final String SEED = "/stubs/backend/quiz-seed.json";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mOYN28eAAO4AdvUX8G3AAAAAElFTkSuQmCC");

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonObject state;
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static final Map<String, Function<Call, JsonObject>> actions = new LinkedHashMap<>();
    private static int nextId = 1000;

    private QuizBackend() {
    }

    /** Starts on the port (0 = any free one) with freshly seeded state; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "quiz-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", QuizBackend::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** A copy of the whole state, for tests to read what the server now holds. */
    public static synchronized JsonObject state() {
        return state.deepCopy();
    }

    /** Changes the live state in place (tests set up cases no app call can reach, e.g. no notifications). */
    public static synchronized void edit(java.util.function.Consumer<JsonObject> change) {
        change.accept(state);
    }

    /** Marks a payment as paid (a test's own call; the checkout page never does it). */
    public static synchronized void settlePayment(String txRef) {
        JsonObject payment = state.getAsJsonObject("payments").getAsJsonObject(txRef);
        if (payment != null) {
            payment.addProperty("status", "paid");
        }
    }

    /** Usage: QuizBackend [port]; the app then needs -Dexitexam.baseUrl=http://127.0.0.1:PORT/ */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Quiz backend on http://127.0.0.1:" + port + "/ (API at " + apiPath() + ")");
        Thread.currentThread().join();
    }

    private static void seed() throws IOException {
        try (InputStream in = QuizBackend.class.getResourceAsStream(SEED)) {
            if (in == null) {
                throw new IOException("missing " + SEED);
            }
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        state.add("payments", new JsonObject());
        state.add("rooms", new JsonObject());
        uploads.clear();
        nextId = 1000;
    }

    private static String apiPath() {
        return java.net.URI.create(ApiConstants.URL).getPath();
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its fields, its file parts and the base address files are served under. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String base;

        String p(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            if ("POST".equals(exchange.getRequestMethod()) && path.equals(apiPath())) {
                api(exchange, base);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path.substring(1), base);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void api(HttpExchange exchange, String base) throws IOException {
        if (!tokenVerifies(exchange.getRequestHeaders().getFirst(ApiConstants.AUTH_HEADER))) {
            sendJson(exchange, 401, fail("Unauthorized"));
            return;
        }
        Call call = new Call();
        call.base = base;
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(type), call);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        if (!ApiConstants.PARAM_VALUE.equals(call.params.get(ApiConstants.PARAM_KEY))) {
            sendJson(exchange, 403, fail("Access denied"));
            return;
        }
        Function<Call, JsonObject> action = null;
        for (Map.Entry<String, Function<Call, JsonObject>> e : actions.entrySet()) {
            if (call.has(e.getKey())) {
                action = e.getValue();
                break;
            }
        }
        if (action == null) {
            sendJson(exchange, 400, fail("Unknown action"));
            return;
        }
        JsonObject reply;
        synchronized (QuizBackend.class) {
            reply = action.apply(call);
        }
        sendJson(exchange, 200, reply);
    }

    private static boolean tokenVerifies(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        try {
            SecretKey key = Keys.hmacShaKeyFor(ApiConstants.JWT_SECRET.getBytes(StandardCharsets.UTF_8));
            Jwts.parser().verifyWith(key).build().parseSignedClaims(header.substring(7).trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void serveFile(HttpExchange exchange, String path, String base) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (QuizBackend.class) {
            if (path.equals("slider.json")) {
                JsonArray slides = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("slider")) {
                    JsonObject slide = e.getAsJsonObject().deepCopy();
                    slide.addProperty("image", url(base, str(slide, "image")));
                    slides.add(slide);
                }
                data = slides.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            } else if (path.startsWith("images/")) {
                data = PNG;
                type = "image/png";
            } else if (path.startsWith("uploads/")) {
                data = uploads.get(path.substring("uploads/".length()));
            } else if (path.startsWith("pdf_files/")) {
                String name = path.substring("pdf_files/".length());
                for (JsonElement e : state.getAsJsonArray("chapters")) {
                    if (!name.isEmpty() && name.equals(str(e.getAsJsonObject(), ApiConstants.KEY_PDF_FILE))) {
                        data = pdf(str(e.getAsJsonObject(), ApiConstants.KEY_TITLE));
                        type = "application/pdf";
                    }
                }
            } else if (path.startsWith("checkout/")) {
                data = checkoutPage(path.substring("checkout/".length()));
                type = "text/html; charset=UTF-8";
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, data);
        }
    }

    private static byte[] checkoutPage(String txRef) {
        JsonObject payment = state.getAsJsonObject("payments").getAsJsonObject(txRef);
        if (payment == null) {
            return null;
        }
        String end = "paid".equals(str(payment, "status")) ? "success" : "failure";
        String html = "<html><body><h3>" + str(payment, ApiConstants.DESCRIPTION_KEY) + "</h3><p>"
                + str(payment, ApiConstants.PRICE_KEY) + "</p>"
                + "<a id=\"pay\" href=\"https://checkout.example/" + end + "?tx_ref=" + txRef + "\">Pay</a> "
                + "<a id=\"cancel\" href=\"https://checkout.example/cancel?tx_ref=" + txRef + "\">Cancel</a>"
                + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF that shows the title. */
    private static byte[] pdf(String title) {
        String text = title.replace("\\", "").replace("(", "").replace(")", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> into) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                return piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        return "";
    }

    /** Text parts arrive URL-encoded (MultipartRequest encodes them); file parts are raw bytes. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && !boundary.isEmpty()) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLine(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (fileName != null) {
                    call.files.put(name, content);
                    call.fileNames.put(name, decode(fileName));
                } else if (name != null) {
                    call.params.put(name, decode(new String(content, StandardCharsets.UTF_8)));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String marker = " " + param + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + param + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int skipLine(byte[] body, int at) {
        while (at < body.length && body[at] != '\n') {
            at++;
        }
        return at + 1;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- state helpers

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int num(JsonObject object, String key) {
        try {
            return Integer.parseInt(str(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject find(String table, String id) {
        for (JsonElement e : state.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject user(Call call) {
        String id = call.has(ApiConstants.USER_ID) ? call.p(ApiConstants.USER_ID) : call.p(ApiConstants.ID);
        return find("users", id);
    }

    private static JsonArray ids(String table, String userId) {
        JsonObject byUser = state.getAsJsonObject(table);
        if (!byUser.has(userId)) {
            byUser.add(userId, new JsonArray());
        }
        return byUser.getAsJsonArray(userId);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String url(String base, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty(ApiConstants.ERROR, false);
        reply.addProperty(ApiConstants.MESSAGE, message);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty(ApiConstants.ERROR, true);
        reply.addProperty(ApiConstants.MESSAGE, message);
        return reply;
    }

    private static JsonObject list(JsonArray data, String emptyMessage) {
        if (data.size() == 0) {
            return fail(emptyMessage);
        }
        JsonObject reply = ok("");
        reply.add(ApiConstants.DATA, data);
        return reply;
    }

    private static JsonObject withData(String message, JsonObject data) {
        JsonObject reply = ok(message);
        reply.add(ApiConstants.DATA, data);
        return reply;
    }

    /** Users ranked by score, highest first (blocked users are not ranked). */
    private static List<JsonObject> ranking() {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("users")) {
            if (!ApiConstants.STATUS_BLOCKED.equals(str(e.getAsJsonObject(), ApiConstants.STATUS))) {
                ranked.add(e.getAsJsonObject());
            }
        }
        ranked.sort((a, b) -> num(b, ApiConstants.SCORE) != num(a, ApiConstants.SCORE)
                ? num(b, ApiConstants.SCORE) - num(a, ApiConstants.SCORE)
                : Integer.parseInt(str(a, "id")) - Integer.parseInt(str(b, "id")));
        return ranked;
    }

    private static int rankOf(JsonObject user) {
        return ranking().indexOf(user) + 1;
    }

    private static JsonObject rankRow(JsonObject user, int rank, String base) {
        JsonObject row = new JsonObject();
        row.addProperty(ApiConstants.RANK, String.valueOf(rank));
        row.addProperty(ApiConstants.USER_ID, str(user, "id"));
        row.addProperty(ApiConstants.NAME, str(user, ApiConstants.NAME));
        row.addProperty(ApiConstants.SCORE, str(user, ApiConstants.SCORE));
        row.addProperty(ApiConstants.PROFILE, url(base, str(user, ApiConstants.PROFILE)));
        return row;
    }

    private static JsonObject questionOut(JsonObject question, String base) {
        JsonObject out = question.deepCopy();
        out.addProperty(ApiConstants.IMAGE, url(base, str(question, ApiConstants.IMAGE)));
        return out;
    }

    private static JsonObject userRecord(JsonObject user, String base) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", ApiConstants.NAME, ApiConstants.EMAIL, ApiConstants.MOBILE,
                ApiConstants.REFER_CODE, ApiConstants.LOGIN_TYPE, ApiConstants.STATUS}) {
            data.addProperty(key, str(user, key));
        }
        data.addProperty(ApiConstants.PROFILE, url(base, str(user, ApiConstants.PROFILE)));
        return data;
    }

    private static JsonObject settings() {
        return state.getAsJsonObject("settings");
    }

    // ---------------------------------------------------------------- actions

    static {
        actions.put(ApiConstants.GET_SETTINGS, call -> withData("", settings().deepCopy()));

        // the rank field carries a coin change ("-50" after paying 50 coins)
        actions.put(ApiConstants.GET_USER_RANK, c -> {
            JsonObject u = user(c);
            JsonObject reply = new JsonObject();
            if (u == null) {
                reply.addProperty(ApiConstants.STATUS, "failed");
                reply.addProperty(ApiConstants.MESSAGE, "User not found");
                return reply;
            }
            int change = 0;
            try {
                change = Integer.parseInt(c.p(ApiConstants.RANK));
            } catch (NumberFormatException ignored) {
                // no coin change
            }
            if (num(u, ApiConstants.KEY_COINS) + change < 0) {
                reply.addProperty(ApiConstants.STATUS, "failed");
                reply.addProperty(ApiConstants.MESSAGE, "Not enough coins");
                return reply;
            }
            u.addProperty(ApiConstants.KEY_COINS, num(u, ApiConstants.KEY_COINS) + change);
            JsonObject data = new JsonObject();
            data.addProperty(ApiConstants.RANK, String.valueOf(rankOf(u)));
            data.addProperty(ApiConstants.KEY_COINS, str(u, ApiConstants.KEY_COINS));
            reply.addProperty(ApiConstants.STATUS, ApiConstants.SUCCESS);
            reply.add(ApiConstants.DATA, data);
            return reply;
        });

        actions.put(ApiConstants.UPDATE_FCM_ID, call -> {
            JsonObject user = user(call);
            if (user == null || call.p(ApiConstants.FCM_ID).isEmpty()) {
                return fail("User or token missing");
            }
            user.addProperty(ApiConstants.FCM_ID, call.p(ApiConstants.FCM_ID));
            return ok("Token updated");
        });

        actions.put(ApiConstants.USER_SIGNUP, call -> {
            String uid = call.p(ApiConstants.FIREBASE_ID);
            String email = call.p(ApiConstants.EMAIL);
            if (uid.isEmpty() || email.isEmpty()) {
                return fail("Firebase id and email are required");
            }
            JsonObject found = null;
            for (JsonElement e : state.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (uid.equals(str(user, ApiConstants.FIREBASE_ID))
                        || (str(user, ApiConstants.FIREBASE_ID).isEmpty() && email.equalsIgnoreCase(str(user, ApiConstants.EMAIL)))) {
                    found = user;
                    break;
                }
            }
            if (found == null) {
                found = new JsonObject();
                String id = String.valueOf(++nextId);
                String name = call.p(ApiConstants.NAME).isEmpty() ? email.substring(0, Math.max(email.indexOf('@'), 0)) : call.p(ApiConstants.NAME);
                found.addProperty("id", id);
                found.addProperty(ApiConstants.NAME, name.isEmpty() ? email : name);
                found.addProperty(ApiConstants.EMAIL, email);
                found.addProperty(ApiConstants.MOBILE, "");
                found.addProperty(ApiConstants.PROFILE, "");
                found.addProperty(ApiConstants.REFER_CODE, "REF" + id);
                found.addProperty(ApiConstants.STATUS, "active");
                found.addProperty(ApiConstants.KEY_ROLE, "student");
                found.addProperty(ApiConstants.KEY_GENDER, "");
                found.addProperty(ApiConstants.KEY_COINS, 0);
                found.addProperty(ApiConstants.SCORE, 0);
                state.getAsJsonArray("users").add(found);
            }
            found.addProperty(ApiConstants.FIREBASE_ID, uid);
            found.addProperty(ApiConstants.LOGIN_TYPE, call.p(ApiConstants.LOGIN_TYPE).isEmpty() ? ApiConstants.LOGIN_TYPE_EMAIL : call.p(ApiConstants.LOGIN_TYPE));
            JsonObject data = userRecord(found, call.base);
            data.addProperty(ApiConstants.KEY_COINS, str(found, ApiConstants.KEY_COINS));
            return withData("Signed in", data);
        });

        actions.put(ApiConstants.KEY_ACTION_PROFILE, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            JsonObject data = userRecord(user, call.base);
            data.addProperty(ApiConstants.KEY_ROLE, str(user, ApiConstants.KEY_ROLE));
            data.addProperty(ApiConstants.KEY_GENDER, str(user, ApiConstants.KEY_GENDER));
            for (String flag : new String[]{ApiConstants.DAILY_QUIZ_MODE, ApiConstants.TRUE_FALSE_MODE, ApiConstants.CONTEST_MODE,
                    ApiConstants.MAINTENANCE, ApiConstants.MAINTENANCE_MESSAGE, ApiConstants.KEY_LEARNING_FLAG, ApiConstants.KEY_DAILY,
                    ApiConstants.KEY_RANDOM_BATTLE, ApiConstants.BATTLE_MODE}) {
                data.addProperty(flag, str(settings(), flag));
            }
            return withData("", data);
        });

        actions.put(ApiConstants.KEY_ACTION_STATUS, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            JsonObject data = new JsonObject();
            data.addProperty(ApiConstants.STATUS, str(user, ApiConstants.STATUS));
            data.addProperty(ApiConstants.KEY_COINS, str(user, ApiConstants.KEY_COINS));
            return withData("", data);
        });

        actions.put(ApiConstants.KEY_GET_USER_INFO, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            JsonObject data = userRecord(user, call.base);
            data.addProperty(ApiConstants.KEY_COINS, str(user, ApiConstants.KEY_COINS));
            data.addProperty(ApiConstants.SCORE, str(user, ApiConstants.SCORE));
            data.addProperty(ApiConstants.RANK, String.valueOf(rankOf(user)));
            return withData("", data);
        });

        actions.put(ApiConstants.KEY_LANG_FLAG, c -> {
            JsonObject u = user(c);
            JsonArray unlocked = u == null ? new JsonArray() : ids("unlocked", str(u, "id"));
            String language = c.p(ApiConstants.LANGUAGE_ID);
            JsonArray data = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("categories")) {
                JsonObject cat = e.getAsJsonObject();
                if (!language.isEmpty() && !language.equals("-1") && !language.equals(str(cat, ApiConstants.LANGUAGE_ID))) {
                    continue;
                }
                int count = 0;
                int maxLevel = 0;
                for (JsonElement q : state.getAsJsonArray("questions")) {
                    if (str(q.getAsJsonObject(), ApiConstants.CATEGORY).equals(str(cat, "id"))) {
                        count++;
                        maxLevel = Math.max(maxLevel, num(q.getAsJsonObject(), ApiConstants.LEVEL));
                    }
                }
                JsonObject out = cat.deepCopy();
                out.addProperty(ApiConstants.IMAGE, url(c.base, str(cat, ApiConstants.IMAGE)));
                out.addProperty(ApiConstants.KEY_COUNT, String.valueOf(count));
                out.addProperty(ApiConstants.KEY_LEVELS, String.valueOf(maxLevel));
                boolean open = "Free".equals(str(cat, ApiConstants.KEY_COURSE)) || contains(unlocked, str(cat, "id"));
                out.addProperty(ApiConstants.KEY_UNLOCKED, String.valueOf(open));
                data.add(out);
            }
            return list(data, "No categories");
        });

        // the coins were already taken by the get_user_rank call with the negative change
        actions.put(ApiConstants.KEY_ACTION_UNLOCK, c -> {
            JsonObject u = user(c);
            if (u == null || find("categories", c.p(ApiConstants.KEY_CATEGORY_ID)) == null) {
                return fail("User or category not found");
            }
            JsonArray unlocked = ids("unlocked", str(u, "id"));
            if (!contains(unlocked, c.p(ApiConstants.KEY_CATEGORY_ID))) {
                unlocked.add(c.p(ApiConstants.KEY_CATEGORY_ID));
            }
            return ok("Category unlocked");
        });

        actions.put(ApiConstants.KEY_CREATE_ROOM, call -> {
            String code = call.p(ApiConstants.KEY_ROOM_CODE);
            JsonObject rooms = state.getAsJsonObject("rooms");
            if (user(call) == null || code.isEmpty()) {
                return fail("User or room code missing");
            }
            if (rooms.has(code)) {
                return fail("Room code already in use");
            }
            JsonObject room = new JsonObject();
            for (String key : new String[]{ApiConstants.USER_ID, ApiConstants.KEY_ROOM_TYPE, ApiConstants.KEY_COUNT, ApiConstants.LANGUAGE_ID}) {
                room.addProperty(key, call.p(key));
            }
            rooms.add(code, room);
            JsonObject data = new JsonObject();
            data.addProperty(ApiConstants.KEY_ROOM_CODE, code);
            return withData("Room created", data);
        });

        actions.put(ApiConstants.GET_BOOKMARK, call -> {
            JsonObject user = user(call);
            JsonArray data = new JsonArray();
            if (user != null) {
                for (JsonElement id : ids("bookmarks", str(user, "id"))) {
                    JsonObject question = find("questions", id.getAsString());
                    if (question != null) {
                        data.add(questionOut(question, call.base));
                    }
                }
            }
            return list(data, "No bookmarks");
        });

        // status "1" adds the question, anything else removes it
        actions.put(ApiConstants.SET_BOOKMARK, call -> {
            JsonObject user = user(call);
            String id = call.p(ApiConstants.QUESTION_ID);
            if (user == null || find("questions", id) == null) {
                return fail("User or question not found");
            }
            JsonArray marks = ids("bookmarks", str(user, "id"));
            boolean add = "1".equals(call.p(ApiConstants.STATUS));
            for (int i = marks.size() - 1; i >= 0; i--) {
                if (marks.get(i).getAsString().equals(id)) {
                    marks.remove(i);
                }
            }
            if (add) {
                marks.add(id);
            }
            return ok(add ? "Bookmark added" : "Bookmark removed");
        });

        // battle questions: the filter, when sent, is a category id
        actions.put(ApiConstants.GET_QUESTIONS, call -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("questions")) {
                JsonObject question = e.getAsJsonObject();
                if ((call.p(ApiConstants.FILTER).isEmpty() || call.p(ApiConstants.FILTER).equals(str(question, ApiConstants.CATEGORY))) && data.size() < 10) {
                    data.add(questionOut(question, call.base));
                }
            }
            return list(data, "No questions");
        });

        actions.put(ApiConstants.GET_LEARNING_CHAPTERS, call -> list(state.getAsJsonArray("chapters").deepCopy(), "No chapters"));

        actions.put(ApiConstants.GET_CONTEST, call -> {
            JsonObject reply = new JsonObject();
            for (String page : new String[]{ApiConstants.LIVE, ApiConstants.UPCOMING, ApiConstants.PAST}) {
                JsonArray data = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("contests")) {
                    JsonObject contest = e.getAsJsonObject();
                    if (page.equals(str(contest, "status"))) {
                        JsonObject out = contest.deepCopy();
                        out.remove("status");
                        out.addProperty(ApiConstants.IMAGE, url(call.base, str(contest, ApiConstants.IMAGE)));
                        out.addProperty(ApiConstants.POINTS, contest.get(ApiConstants.POINTS).toString());
                        out.addProperty(ApiConstants.PARTICIPANTS, String.valueOf(scores(str(contest, "id")).size()));
                        data.add(out);
                    }
                }
                reply.add(page, list(data, "No " + page + " contest"));
            }
            return reply;
        });

        actions.put(ApiConstants.GET_CONTEST_QUESTIONS, call -> {
            JsonObject contest = find("contests", call.p(ApiConstants.CONTEST_ID));
            JsonObject user = user(call);
            if (contest == null || user == null) {
                return fail("Contest or user not found");
            }
            if (!ApiConstants.LIVE.equals(str(contest, "status"))) {
                return fail("This contest is not live");
            }
            if (scores(str(contest, "id")).has(str(user, "id"))) {
                return fail("You have already played this contest");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("contest_questions")) {
                if (str(e.getAsJsonObject(), ApiConstants.CONTEST_ID).equals(str(contest, "id"))) {
                    data.add(questionOut(e.getAsJsonObject(), call.base));
                }
            }
            return list(data, "No questions in this contest");
        });

        actions.put(ApiConstants.SET_CONTEST_SCORE, call -> {
            JsonObject contest = find("contests", call.p(ApiConstants.CONTEST_ID));
            JsonObject user = user(call);
            if (contest == null || user == null) {
                return fail("Contest or user not found");
            }
            JsonObject scores = scores(str(contest, "id"));
            if (scores.has(str(user, "id"))) {
                return fail("Score already submitted");
            }
            int score = parseOr(call.p(ApiConstants.SCORE), -1);
            if (score < 0) {
                return fail("Invalid score");
            }
            scores.addProperty(str(user, "id"), score);
            user.addProperty(ApiConstants.SCORE, num(user, ApiConstants.SCORE) + score);
            return ok("Score submitted");
        });

        actions.put(ApiConstants.KEY_GET_STATISTICS, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            JsonObject all = state.getAsJsonObject("statistics");
            JsonObject stats = all.has(str(user, "id")) ? all.getAsJsonObject(str(user, "id")).deepCopy() : new JsonObject();
            for (String key : new String[]{ApiConstants.KEY_ATTENDED, ApiConstants.KEY_CORRECT, ApiConstants.KEY_ATTEMPT_COUNT,
                    ApiConstants.KEY_BEST_SCORE, ApiConstants.KEY_ELAPSED_TIME}) {
                if (!stats.has(key)) {
                    stats.addProperty(key, "0");
                }
            }
            if (!stats.has(ApiConstants.KEY_LAST_ATTEMPT_DATE)) {
                stats.addProperty(ApiConstants.KEY_LAST_ATTEMPT_DATE, "");
            }
            JsonObject reply = ok("");
            reply.add(ApiConstants.KEY_STATISTICS, stats);
            return reply;
        });

        // data[0] holds {"my_rank": {...}} for the asking user; the page rows follow it
        actions.put(ApiConstants.LEADERBOARD_REQUEST, call -> {
            List<JsonObject> ranked = ranking();
            int offset = Math.max(0, parseOr(call.p(ApiConstants.OFFSET), 0));
            int limit = Math.max(1, parseOr(call.p(ApiConstants.LIMIT), ApiConstants.PAGE_LIMIT));
            JsonObject user = user(call);
            JsonObject mine = new JsonObject();
            mine.add("my_rank", user != null && ranked.contains(user) ? rankRow(user, ranked.indexOf(user) + 1, call.base) : new JsonObject());
            JsonArray data = new JsonArray();
            data.add(mine);
            for (int i = offset; i < Math.min(ranked.size(), offset + limit); i++) {
                data.add(rankRow(ranked.get(i), i + 1, call.base));
            }
            JsonObject reply = ok("");
            reply.addProperty(ApiConstants.TOTAL, String.valueOf(ranked.size()));
            reply.add(ApiConstants.DATA, data);
            return reply;
        });

        actions.put(ApiConstants.DELETE_ACCOUNT, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            String id = str(user, "id");
            state.getAsJsonArray("users").remove(user);
            for (String table : new String[]{"bookmarks", "unlocked", "statistics"}) {
                state.getAsJsonObject(table).remove(id);
            }
            return ok("Account deleted");
        });

        actions.put(ApiConstants.UPDATE_PROFILE, call -> {
            JsonObject user = user(call);
            if (user == null) {
                return fail("User not found");
            }
            String name = call.p(ApiConstants.NAME);
            String email = call.p(ApiConstants.EMAIL);
            if (name.isEmpty()) {
                return fail("Name is required");
            }
            if (!email.isEmpty() && !email.contains("@")) {
                return fail("Invalid email address");
            }
            for (JsonElement e : state.getAsJsonArray("users")) {
                if (e != user && !email.isEmpty() && email.equalsIgnoreCase(str(e.getAsJsonObject(), ApiConstants.EMAIL))) {
                    return fail("Email already in use");
                }
            }
            user.addProperty(ApiConstants.NAME, name);
            if (!email.isEmpty()) {
                user.addProperty(ApiConstants.EMAIL, email);
            }
            if (call.has(ApiConstants.MOBILE)) {
                user.addProperty(ApiConstants.MOBILE, call.p(ApiConstants.MOBILE));
            }
            return ok("Profile updated successfully");
        });

        actions.put(ApiConstants.UPLOAD_PROFILE, call -> {
            JsonObject user = user(call);
            byte[] image = call.files.get(ApiConstants.IMAGE);
            if (user == null || image == null || image.length == 0) {
                return fail("User or image missing");
            }
            String original = call.fileNames.get(ApiConstants.IMAGE);
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg";
            String name = "profile-" + str(user, "id") + "-" + (++nextId) + ext;
            uploads.put(name, image);
            user.addProperty(ApiConstants.PROFILE, "uploads/" + name);
            JsonObject reply = ok("Profile image updated");
            reply.addProperty(ApiConstants.PROFILE, url(call.base, "uploads/" + name));
            return reply;
        });

        actions.put(ApiConstants.GET_NOTIFICATIONS, call -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("notifications")) {
                JsonObject notification = e.getAsJsonObject().deepCopy();
                notification.addProperty(ApiConstants.IMAGE, url(call.base, str(notification, ApiConstants.IMAGE)));
                data.add(notification);
            }
            return list(data, "No notifications");
        });

        // billing answers unpaid: the checkout page ends in failure or cancel
        actions.put("chapa_payment", c -> {
            int price = parseOr(c.p(ApiConstants.PRICE_KEY), 0);
            if (price <= 0 || user(c) == null) {
                JsonObject reply = fail("Invalid payment request");
                reply.addProperty(ApiConstants.MESSAGE, "failed");
                return reply;
            }
            String txRef = "tx-" + (++nextId);
            JsonObject payment = new JsonObject();
            for (String key : new String[]{ApiConstants.PRICE_KEY, ApiConstants.DESCRIPTION_KEY, ApiConstants.USER_ID,
                    ApiConstants.SESSION_KEY, ApiConstants.EMAIL}) {
                payment.addProperty(key, c.p(key));
            }
            payment.addProperty("status", "pending");
            state.getAsJsonObject("payments").add(txRef, payment);
            JsonObject reply = ok(ApiConstants.SUCCESS);
            reply.addProperty("checkout_url", c.base + "checkout/" + txRef);
            return reply;
        });

        actions.put(ApiConstants.FLAG_KEY, call -> list(state.getAsJsonArray("exams").deepCopy(), "No exams"));
    }

    private static JsonObject scores(String contestId) {
        JsonObject all = state.getAsJsonObject("contest_scores");
        if (!all.has(contestId)) {
            all.add(contestId, new JsonObject());
        }
        return all.getAsJsonObject(contestId);
    }

    private static int parseOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
