// Stand-in for the Firebase SDK (com.google.firebase.database): a read of the data at a path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The same data in the same order: nothing here has a priority. */
    public Query orderByPriority() {
        return this;
    }

    /** Takes the data as it stands now and hands it to the listener on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.read(path));
        post(() -> listener.onDataChange(snapshot));
    }

    /** Callbacks reach the app on the Android main looper, never inside the call. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
