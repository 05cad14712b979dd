// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, firebase-database),
// which is not served here. An unchanging copy of one location of the in-memory database stand-in;
// getValue(Class) maps the value through Jackson, ignoring properties the class does not have.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final FirebaseDatabase database;
    private final List<String> path;
    private final Object value;

    DataSnapshot(FirebaseDatabase database, List<String> path, Object value) {
        this.database = database;
        this.path = path;
        this.value = value;
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean, Map<String, Object> or List<Object>; null when there is no value. */
    @Nullable
    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        Object plain = getValue();
        return plain == null ? null : FirebaseDatabase.MAPPER.convertValue(plain, valueType);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> childPath = FirebaseDatabase.childPath(this.path, path);
        Object childValue = FirebaseDatabase.get(value, childPath.subList(this.path.size(), childPath.size()));
        return new DataSnapshot(database, childPath, childValue);
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    /** The children in Firebase key order. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(value).entrySet()) {
            children.add(new DataSnapshot(database, FirebaseDatabase.childPath(path, e.getKey()), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(value).size();
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
