// Stand-in for the Firebase SDK and its Realtime Database server (com.google.firebase.database):
// one in-memory tree per app, its nodes maps of children and its leaves String, Boolean or a number.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> databases = new HashMap<FirebaseApp, FirebaseDatabase>();

    private final Map<String, Object> root = new HashMap<String, Object>();

    /** The default app's database; IllegalStateException before FirebaseApp.initializeApp. */
    public static synchronized FirebaseDatabase getInstance() {
        return databases.computeIfAbsent(FirebaseApp.getInstance(), app -> new FirebaseDatabase());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    /** Stores the value at the path; null removes it, and nodes left with no children go too. */
    synchronized void write(String path, Object value) {
        write(root, keys(path), 0, toNode(value));
    }

    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> node, String[] keys, int depth, Object value) {
        if (keys[0].isEmpty()) {
            node.clear();
            if (value instanceof Map) {
                node.putAll((Map<String, Object>) value);
            }
            return;
        }
        String key = keys[depth];
        if (depth == keys.length - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new HashMap<String, Object>();
            node.put(key, child);
        }
        write((Map<String, Object>) child, keys, depth + 1, value);
        if (((Map<String, Object>) child).isEmpty()) {
            node.remove(key);
        }
    }

    /** A map's entries and a list's items ("0".."n-1") become children, null ones left out. */
    private static Object toNode(Object value) {
        Map<String, Object> children = new HashMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(children, String.valueOf(i), list.get(i));
            }
        } else {
            return value;
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            children.put(key, child);
        }
    }

    /** The data at the path as it stands now, in the forms that DataSnapshot.getValue gives. */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return toValue(node);
    }

    private static Object toValue(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        if (children.isEmpty()) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < children.size(); i++) {
            if (children.containsKey(String.valueOf(i))) {
                list.add(toValue(children.get(String.valueOf(i))));
            }
        }
        if (list.size() == children.size()) {
            return list;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }
}
