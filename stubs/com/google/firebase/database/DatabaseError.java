// Stand-in for Firebase Realtime Database (not served by the registry): the error a listener or a
// transaction may be told of. The in-process tree has none to report.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
