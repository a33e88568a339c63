// Stand-in for the Firebase SDK (com.google.firebase.database): writes at a path, applied at once.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Replaces the data at the path; null removes it. */
    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        post(() -> listener.onComplete(null, this));
    }

    /** Writes each child, whose key may itself be a path, and leaves the others. */
    public void updateChildren(Map<String, Object> children, CompletionListener listener) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            database.write(path + "/" + child.getKey(), child.getValue());
        }
        post(() -> listener.onComplete(null, this));
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }
}
