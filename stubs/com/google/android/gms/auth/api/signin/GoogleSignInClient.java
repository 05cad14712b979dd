// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In, play-services-auth),
// which is not served here. The app only signs out through it; with no Google account held on this side,
// sign-out completes at once with a real play-services-tasks Task.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    @NonNull
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
