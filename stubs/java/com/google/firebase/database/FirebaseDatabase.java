/*
 * Stand-in for Firebase's Realtime Database (com.google.firebase.database), which is not served here
 * and talks to Google's servers. One tree of data lives in memory for the whole process, so every user
 * signed in during a run sees the same data, as every device shares the one server. Listeners get the
 * data when attached and again after each change under their path; every callback and every Task
 * completion is posted to the main thread. Only the members that the app and FirebaseUI call are here.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: null, a leaf (String, Long, Double, Boolean) or an unmodified TreeMap of children. */
    private Object root;
    final List<Query.Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    Object root() {
        return root;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Replaces the values at the given paths in one step, fires the events that follow, then completes. */
    Task<Void> write(Map<List<String>, Object> values) {
        Object before = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            root = with(root, entry.getKey(), 0, normalize(entry.getValue()));
        }
        if (!Objects.equals(before, root)) {
            for (Query.Registration registration : new ArrayList<>(registrations)) {
                registration.changed(before, root, false);
            }
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Maps become sorted trees without empty children. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    children.put(entry.getKey().toString(), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value == null || value instanceof String || value instanceof Long || value instanceof Double
                || value instanceof Boolean) {
            return value;
        }
        throw new DatabaseException("Cannot store a value of " + value.getClass());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
