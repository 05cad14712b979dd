// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, firebase-database),
// which is not served here. A location in the in-memory FirebaseDatabase stand-in; writes return real
// play-services-tasks Tasks and listeners are called on the main looper.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.childPath(path, pathString));
    }

    /** The last part of the path; null at the root. */
    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here; null removes it. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return database.write(path, value);
    }

    @NonNull
    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    /** Called now with the current value and again after every change here. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    /** Called once with the current value. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        database.addListener(path, listener, true);
    }

    /** Called now with each existing child, then for every child added, changed or removed. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        database.addListener(path, listener, false);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        database.removeListener(path, listener);
    }
}
