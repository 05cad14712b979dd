// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, firebase-messaging),
// which is not served here. getToken() answers a token kept per install: made once and stored in the app's
// SharedPreferences. Like Firebase, which finds the application through its init provider, the stand-in
// finds it through the process (ActivityThread.currentApplication()); without one it keeps the token in memory.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private String processToken;

    private FirebaseMessaging() {
    }

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    @NonNull
    public synchronized Task<String> getToken() {
        Context context = application();
        if (context == null) {
            if (processToken == null) processToken = newToken();
            return Tasks.forResult(processToken);
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(token);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + ":stand-in-token";
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
