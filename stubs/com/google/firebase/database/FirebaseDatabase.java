// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by the
// registry): one in-process JSON tree, kept in memory for the life of the process, so what the app
// writes is read back and its listeners hear of each change. Only the members the app calls.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Store store = new Store();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** the root of the tree */
    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }

    /** the node at a slash-separated path */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
