// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database, firebase-database),
// which is not served here. Called on the main looper by the in-memory database stand-in.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
