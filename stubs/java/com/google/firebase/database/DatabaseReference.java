/*
 * Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path in the in-memory tree that
 * can be written. Each write returns a Task that completes after the change's events.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static long pushCount;

    DatabaseReference(List<String> path) {
        super(path, 0);
    }

    /** The path may hold several keys separated by '/'; keys may hold spaces. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A new child whose key sorts after the key of every child pushed before it. */
    public DatabaseReference push() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return child(String.format("-%012x%08x", lastPushTime, pushCount++));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.getInstance().write(Collections.singletonMap(path, value));
    }

    /** Writes each child given (a key may be a path); a null value removes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        return FirebaseDatabase.getInstance().write(values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
