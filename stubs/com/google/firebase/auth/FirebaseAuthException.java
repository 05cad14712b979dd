// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth, not served here): the failure
// of a FirebaseAuth stand-in task; its message is the one Firebase gives for that error code.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
