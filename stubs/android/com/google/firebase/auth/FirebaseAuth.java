// Stand-in for Firebase phone sign-in (not served here): signs in when the typed code is the one
// PhoneAuthProvider sent for that verification id, and fails with a FirebaseException otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (PhoneAuthProvider.sent) {
            sent = PhoneAuthProvider.sent.get(credential.verificationId);
        }
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid"));
        }
        final FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(sent[0].getBytes()).toString());
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
