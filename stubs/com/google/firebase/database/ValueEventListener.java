// Stand-in for the Firebase SDK (com.google.firebase.database): receives the data that a read gives.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
