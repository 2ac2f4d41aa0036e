// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by the
// registry): accounts kept in this process (e-mail and password, or anonymous), one signed-in user,
// and access tokens that sign the same user in again. Only the members the app calls; the answers
// come as Play services Tasks, as the real client's do.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** accounts by e-mail address (anonymous ones are not listed) */
    private final Map<String, Account> byEmail = new HashMap<String, Account>();
    /** the user each access token was given for */
    private final Map<String, FirebaseUser> byToken = new HashMap<String, FirebaseUser>();
    private FirebaseUser currentUser;

    private static class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private synchronized Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Account account = byEmail.get(credential.email.toLowerCase());
        if (account == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!account.password.equals(credential.password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signedIn(account.user);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (byEmail.containsKey(email.toLowerCase())) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email);
        byEmail.put(email.toLowerCase(), new Account(user, password));
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        return signedIn(new FirebaseUser(newUid(), null));
    }

    /** signs in the user whose access token this is */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        FirebaseUser user = token != null ? byToken.get(token) : null;
        if (user == null) {
            return Tasks.forException(new Exception("The custom token format is incorrect. Please check the documentation."));
        }
        return signedIn(user);
    }

    /** a new access token for the signed-in user */
    public synchronized Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new Exception("There is no signed-in user."));
        }
        String token = UUID.randomUUID().toString();
        byToken.put(token, currentUser);
        return Tasks.forResult(new GetTokenResult(token));
    }
}
