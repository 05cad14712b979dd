// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, firebase-database),
// which is not served here. A small working in-memory tree, one per process: writes replace the value at a
// path (maps, lists and objects are turned into a tree through Jackson, as Firebase maps objects through their
// getters), and every listener whose location changed is called on the main looper with the new snapshot.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long ia = intKey(a);
        Long ib = intKey(b);
        if (ia != null && ib != null) return Long.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    /** The whole tree: null, a leaf (String, Long, Double, Boolean) or an unmodifiable sorted map of children. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    // ---- the tree ----

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    Task<Void> write(List<String> path, Object value) {
        Object stored = normalise(value);
        synchronized (this) {
            Object before = root;
            root = put(root, path, 0, stored);
            for (Registration r : new ArrayList<>(registrations)) {
                if (related(r.path, path)) {
                    fire(r, get(before, r.path), get(root, r.path), false);
                }
            }
        }
        // The task is already complete when it is returned, after listeners have been queued. Real
        // Firebase completes a write's task only once the server has accepted the write.
        return Tasks.forResult(null);
    }

    // ---- listeners ----

    synchronized void addListener(List<String> path, Object listener, boolean once) {
        Registration r = new Registration(path, listener);
        if (!once) registrations.add(r);
        fire(r, null, get(root, path), true);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** Posts the events that take the listener's location from before to after; on attach, the current state. */
    private void fire(Registration r, Object before, Object after, boolean attach) {
        // No listener is ever given onCancelled here. Real Firebase calls it when a read is
        // refused, for example by security rules.
        if (r.listener instanceof ValueEventListener) {
            if (!attach && Objects.equals(before, after)) return;
            DataSnapshot snapshot = new DataSnapshot(this, r.path, after);
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> old = children(before);
        Map<String, Object> now = children(after);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(this, childPath(r.path, e.getKey()), e.getValue());
                post(r, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(this, childPath(r.path, e.getKey()), e.getValue());
            String previousKey = previous;
            if (!old.containsKey(e.getKey())) {
                post(r, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!old.get(e.getKey()).equals(e.getValue())) {
                post(r, () -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = e.getKey();
        }
    }

    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }

    private static final class Registration {
        final List<String> path;
        final Object listener;
        volatile boolean active = true;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    // ---- helpers shared with DatabaseReference and DataSnapshot ----

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        // Segments are kept as they are, with no check of their characters. Real Firebase throws a
        // DatabaseException for keys containing ".", "#", "$", "[" or "]".
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return Collections.unmodifiableList(segments);
    }

    static List<String> childPath(List<String> parent, String child) {
        List<String> path = new ArrayList<>(parent);
        path.addAll(parsePath(child));
        return Collections.unmodifiableList(path);
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** The value as Firebase hands it out: maps as HashMaps, maps keyed 0..n as lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        long max = -1;
        boolean arrayLike = true;
        for (String key : map.keySet()) {
            Long index = intKey(key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (arrayLike && max < 2L * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies((int) max + 1, null));
            map.forEach((k, v) -> list.set(Integer.parseInt(k), toPlain(v)));
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        map.forEach((k, v) -> plain.put(k, toPlain(v)));
        return plain;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        map.putAll(children(node));
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
    }

    /** Turns a written value into the stored tree: numbers become Long or Double, empty maps vanish. */
    private static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        // A Character is stored as a one-letter String. Real Firebase rejects Characters with a
        // DatabaseException that asks for Strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            SortedMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalise(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        // Arrays are stored like lists here. Real Firebase refuses to serialise arrays and asks
        // for Lists instead.
        if (value instanceof Collection || value.getClass().isArray()) {
            List<?> list = MAPPER.convertValue(value, List.class);
            Map<String, Object> indexed = new HashMap<>();
            for (int i = 0; i < list.size(); i++) indexed.put(String.valueOf(i), list.get(i));
            return normalise(indexed);
        }
        return normalise(MAPPER.convertValue(value, Map.class));
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Long intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }
}
