// Stand-in for Firebase Realtime Database (not served by the registry): told the value of a node
// when it starts listening and after each change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
