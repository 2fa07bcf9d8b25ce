// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid), which no
// registry here serves, and for the push service behind it: this app instance's push token,
// made once per process as the push service would issue one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
