// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Sign-In, play-services-auth),
// which is not served here: the options a sign-in client is built with.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public class GoogleSignInOptions {

    @NonNull
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private boolean requestEmail;

        public Builder(@NonNull GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        @NonNull
        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
