package com.bralano.exitexam.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.Home;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowLooper;

import stubs.backend.QuizBackend;

/** Shared steps: the feed as a user reaches it, taps on list rows, pull-to-refresh, server state. */
final class Feed {

    private Feed() {
    }

    static int page(Activity home) {
        return ((ViewFlipper) home.findViewById(R.id.main_flipper)).getDisplayedChild();
    }

    /** TestApp.logIn, with the screens opened on the way there (splash, onboarding) taken off the started list. */
    static Home logIn(String email) {
        Home home = TestApp.logIn(email);
        while (started(home) != null) {
            continue;
        }
        return home;
    }

    /** Logs in and waits until the feed shows its categories and the profile's sections. */
    static Home open(String email) {
        Home home = logIn(email);
        TestApp.waitFor(() -> page(home) == 2 && home.findViewById(R.id.lytLearning).isShown() && !LoginTabActivity.firstLogin);
        return home;
    }

    static void settings(Consumer<JsonObject> change) {
        QuizBackend.edit(s -> change.accept(s.getAsJsonObject("settings")));
    }

    /** A user's record as the server now holds it. */
    static JsonObject user(String id) {
        for (JsonElement e : QuizBackend.state().getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The value the database stand-in holds at the reference. */
    static Object read(DatabaseReference ref) {
        Object[] value = {null, null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestApp.waitFor(() -> value[1] != null);
        return value[0];
    }

    /** The screen the activity opened last (null when none). */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the row of a list that shows the title. */
    static void tap(ViewGroup list, String title) {
        ArrayList<View> found = new ArrayList<>();
        TestApp.waitFor(() -> {
            list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestApp.waitFor(() -> true);
    }

    /**
     * Drags the feed down as a finger does, then waits until the spinner stops: the reload has gone out.
     * Robolectric draws no frames, so the end of the spinner's move, on which SwipeRefreshLayout calls
     * its listener, is delivered here as a frame would deliver it.
     */
    static void pull(Activity home) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
        for (int i = 0; i < 30 && swipe.isRefreshing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        TestApp.settle();
    }
}
