// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, firebase-database),
// which is not served here. The in-memory stand-in never cancels a listener, so it only names the type.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
