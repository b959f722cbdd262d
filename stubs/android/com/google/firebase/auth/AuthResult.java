// Stand-in for Firebase phone sign-in (not served here): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
