/*
 * Stand-in for Firebase's Query (see FirebaseDatabase): a path, optionally limited to its last
 * children in key order, that listeners attach to.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    final int limit;

    Query(List<String> path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query limitToLast(int limit) {
        return new Query(path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attach(listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        attach(listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        attach(listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        detach(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        detach(listener, true);
    }

    /** One object may listen both ways (FirebaseUI's arrays do), so each registration keeps its kind. */
    private void attach(Object listener, boolean children, boolean once) {
        Registration registration = new Registration(listener, children, once);
        FirebaseDatabase.getInstance().registrations.add(registration);
        // The first events describe the data as it is now, even if it changes before they run.
        registration.changed(null, FirebaseDatabase.getInstance().root(), true);
    }

    private void detach(Object listener, boolean children) {
        FirebaseDatabase.getInstance().registrations.removeIf(registration -> registration.listener == listener
                && registration.children == children && registration.query().path.equals(path) && registration.query().limit == limit);
    }

    /** What this query sees of a node: all of it, or its last children when limited. */
    Object view(Object node) {
        if (limit <= 0 || !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> last = new TreeMap<>((Map<String, Object>) node);
        while (last.size() > limit) {
            last.pollFirstEntry();
        }
        return last;
    }

    class Registration {
        final Object listener;
        final boolean children;
        final boolean once;

        Registration(Object listener, boolean children, boolean once) {
            this.listener = listener;
            this.children = children;
            this.once = once;
        }

        Query query() {
            return Query.this;
        }

        /** Posts this listener's events for a change of the whole tree from before to after, if it sees one
         * (on attaching, always: a value listener then gets the data even where there is none). */
        void changed(Object rootBefore, Object rootAfter, boolean attaching) {
            Object before = view(FirebaseDatabase.at(rootBefore, path));
            Object after = view(FirebaseDatabase.at(rootAfter, path));
            if (Objects.equals(before, after) && !attaching) {
                return;
            }
            if (children) {
                childEvents((ChildEventListener) listener, childrenOf(before), childrenOf(after));
            } else {
                deliver(() -> ((ValueEventListener) listener).onDataChange(new DataSnapshot(getRef(), after)));
            }
        }

        private void childEvents(ChildEventListener listener, Map<String, Object> before, Map<String, Object> after) {
            for (Map.Entry<String, Object> gone : before.entrySet()) {
                if (!after.containsKey(gone.getKey())) {
                    deliver(() -> listener.onChildRemoved(new DataSnapshot(getRef().child(gone.getKey()), gone.getValue())));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(getRef().child(child.getKey()), child.getValue());
                String previousKey = previous;
                if (!before.containsKey(child.getKey())) {
                    deliver(() -> listener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    deliver(() -> listener.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
        }

        private Map<String, Object> childrenOf(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        }

        /** Runs an event later on the main thread, unless the listener has been removed by then. */
        private void deliver(Runnable event) {
            FirebaseDatabase.post(() -> {
                if (FirebaseDatabase.getInstance().registrations.contains(this)) {
                    if (once) {
                        FirebaseDatabase.getInstance().registrations.remove(this);
                    }
                    event.run();
                }
            });
        }
    }
}
