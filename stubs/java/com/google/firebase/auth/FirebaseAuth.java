/*
 * Stand-in for Firebase Authentication's phone sign-in (com.google.firebase.auth), a sign-in service
 * that is not served here: it lets the app's code run. PhoneAuthProvider "sends" the code by writing it
 * to the log; the right code signs in that number's user, whose uid is the same every time that number
 * signs in. The signed-in user lasts for the whole process, as the real one lasts across app starts.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null until someone signs in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Completes later on the main thread: signed in if the code is the one sent to the verification's number. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
        String phone = PhoneAuthProvider.phoneFor(phoneCredential);
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        PhoneAuthProvider.post(() -> {
            if (phone == null) {
                result.setException(new FirebaseException("The verification code is invalid."));
            } else {
                String uid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                currentUser = new FirebaseUser(uid, phone);
                result.setResult(new AuthResult());
            }
        });
        return result.getTask();
    }
}
