// Stand-in for Firebase's exception type (Firebase is not served here).
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
