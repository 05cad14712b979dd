package com.bralano.exitexam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bralano.exitexam.utils.helper.AppController;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.activity.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.backend.QuizBackend;

/** Test helpers: the backend stand-in on one port per JVM, screens as text, waiting for replies. */
public final class TestApp {

    private static final String BASE_URL = "exitexam.baseUrl";
    /** Requests of the current app's queue not answered yet (a reply dropped with the previous test's looper never is). */
    private static AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue tracked;

    private TestApp() {
    }

    /** Starts the backend stand-in with freshly seeded state; ApiConstants reads its address once. */
    public static void freshBackend() {
        settle(3_000); // late replies to the previous test's requests land before this test starts
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue != tracked) {
            AtomicInteger count = new AtomicInteger();
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    count.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    count.decrementAndGet();
                }
            });
            tracked = queue;
            inFlight = count;
        }
        try {
            String base = System.getProperty(BASE_URL);
            int port;
            if (base == null) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                System.setProperty(BASE_URL, "http://127.0.0.1:" + port + "/");
            } else {
                port = Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1"));
            }
            // a test with another Robolectric configuration runs in another sandbox, with its own copy of the stand-in's
            // statics: the one that holds the port is stopped through the (shared) system properties
            Object running = System.getProperties().get(BASE_URL + ".stop");
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            QuizBackend.start(port);
            System.getProperties().put(BASE_URL + ".stop", (Runnable) QuizBackend::stop);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final String PASSWORD = "secret123";

    /**
     * Logs in as a user does: the app starts at the splash (which makes the sign-in client), then the login tab (the FirebaseAuth account is made first when missing; the
     * backend links it to its user with that e-mail) and returns the Home screen it lands on.
     */
    public static Home logIn(String email) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (Shadows.shadowOf(splash).getNextStartedActivity() != null) {
            // the onboarding it opens is not followed here
        }
        // a user stays signed in meanwhile: a late reply to the previous test's requests may still need one
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        LoginTabActivity login = Robolectric.buildActivity(LoginTabActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        Home home = next(login, Home.class);
        settle();
        return home;
    }

    /** Runs the main looper until the app's requests have all been answered (at most 10 s; no failure past it). */
    public static void settle() {
        settle(10_000);
    }

    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper.idleMainLooper();
        while (inFlight.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The activity that the given one started last, created and resumed, or null. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts a user sees on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints the screen: activity name and its texts. */
    public static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts(activity)));
    }

    /** Saves a PNG of the activity's screen under target/screens/ when it runs in native graphics mode. */
    public static void savePng(Activity activity) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
