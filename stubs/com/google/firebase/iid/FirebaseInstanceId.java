// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, which cannot run without
// firebase-common, which the registry does not serve): the push token of this app install, made
// once per process. Only the members the app calls.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
