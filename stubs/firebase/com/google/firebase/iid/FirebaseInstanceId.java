// Stand-in for Firebase's FirebaseInstanceId: the push service is not rebuilt here. It gives one
// token, made once, so that the token the app sends is a real value.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * A new value each run and never null, unlike Firebase, which keeps its token and may give
     * null.
     */
    public String getToken() {
        return token;
    }
}
