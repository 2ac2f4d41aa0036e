// Stand-in for Firebase Authentication (not served by the registry): credentials of e-mail and
// password accounts.
package com.google.firebase.auth;

public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
