// Stand-in for the Firebase SDK (com.google.firebase.database): the data read at a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The leaf, a HashMap, an ArrayList, or null where nothing is stored. */
    public Object getValue() {
        return value;
    }
}
