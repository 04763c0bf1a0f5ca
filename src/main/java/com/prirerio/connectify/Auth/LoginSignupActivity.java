/*
 * Runs phone-number sign-in in two steps on one screen. The send button asks PhoneAuthProvider for
 * a code, and the callbacks object reports back in one of two ways: it signs in directly when
 * verification completes on its own, or it stores the verification id and reveals the code field.
 * The verify button builds a credential from that stored id and the typed code. Both paths meet in
 * signIn, whose success leads to sendUserToNextScreen, which reads the user's node once, picks the
 * next screen and starts it through openClearingTask. onStart takes the same route for a session
 * that is already signed in.
 */
package com.prirerio.connectify.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prirerio.connectify.MainActivity;
import com.prirerio.connectify.MyConstants.DBConstants;
import com.prirerio.connectify.MyConstants.LocalConstants;
import com.prirerio.connectify.R;
import com.prirerio.connectify.SetupProfileActivity;

import java.util.concurrent.TimeUnit;

/**
 * Phone sign-in. A number gets a code by text message; the code signs the user in. A user whose
 * profile exists goes to MainActivity, a new one to SetupProfileActivity with the phone number and
 * the device's messaging token.
 */
public class LoginSignupActivity extends AppCompatActivity {
    /**
     * The code field and verify button are made visible only in onCodeSent, so the second step
     * cannot be used before a code was requested.
     */
    EditText phoneNumEt, codeEt;
    Button sendCodeBtn, verifyBtn;
    /**
     * Set by onCodeSent and read by the verify button, it pairs the typed code with the request
     * that code answers.
     */
    String verificationId;
    FirebaseAuth mAuth;
    /**
     * Built once in onCreate, before either button can fire, and handed to every verifyPhoneNumber
     * call.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        phoneNumEt = findViewById(R.id.phone_number_et);
        codeEt = findViewById(R.id.verification_code_et);
        sendCodeBtn = findViewById(R.id.send_code_btn);
        verifyBtn = findViewById(R.id.verify_btn);
        mAuth = FirebaseAuth.getInstance();

        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // The code was read without the user typing it.
                signIn(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // The provider's own message is shown, for example for a malformed number; the
                // code field stays hidden because onCodeSent never runs.
                Toast.makeText(LoginSignupActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                verificationId = id;
                codeEt.setVisibility(View.VISIBLE);
                verifyBtn.setVisibility(View.VISIBLE);
                Toast.makeText(LoginSignupActivity.this, "Code sent", Toast.LENGTH_SHORT).show();
            }
        };

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = phoneNumEt.getText().toString().trim();
                // Only a blank entry is caught here; format checks are left to the provider, which
                // answers through onVerificationFailed.
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(LoginSignupActivity.this, "Please enter your phone number", Toast.LENGTH_SHORT).show();
                } else {
                    // The 60-second value is the timeout for automatic code retrieval, and passing
                    // the activity scopes the callbacks to it.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNum, 60, TimeUnit.SECONDS,
                            LoginSignupActivity.this, callbacks);
                }
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(LoginSignupActivity.this, "Please enter the verification code", Toast.LENGTH_SHORT).show();
                } else {
                    // The stored id and the typed code form the credential; whether they match is
                    // decided at sign-in, so a wrong code ends in signIn's failure toast.
                    signIn(PhoneAuthProvider.getCredential(verificationId, code));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Someone already signed in skips the phone check.
        if (mAuth.getCurrentUser() != null) {
            sendUserToNextScreen();
        }
    }

    /**
     * Shared end point of automatic and manual verification; on success mAuth holds the signed-in
     * user, which sendUserToNextScreen reads.
     */
    private void signIn(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    sendUserToNextScreen();
                } else {
                    // A failure keeps the user on this screen, where a code can be typed again or
                    // a new one requested.
                    Toast.makeText(LoginSignupActivity.this, "Sign in failed: " + task.getException().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A stored fullName means the profile was set up before. Both screens clear the task, so back
     * does not return here.
     */
    private void sendUserToNextScreen() {
        // Taken from mAuth so callers pass nothing; both onStart and a successful signIn call it
        // only once a current user exists.
        final FirebaseUser user = mAuth.getCurrentUser();
        // A single read rather than a live listener, so the choice of screen is made once per
        // call.
        FirebaseDatabase.getInstance().getReference().child(DBConstants.USERS_REF).child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.child(DBConstants.FULL_NAME).exists()) {
                            openClearingTask(new Intent(LoginSignupActivity.this, MainActivity.class));
                        } else {
                            // Only new users wait for the messaging token, which must be fetched
                            // before SetupProfileActivity opens.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    Intent intent = new Intent(LoginSignupActivity.this, SetupProfileActivity.class);
                                    intent.putExtra(LocalConstants.PHONE_NUM_KEY, user.getPhoneNumber());
                                    // A failed token fetch still opens setup, with a null token
                                    // extra instead of stopping sign-up.
                                    intent.putExtra(LocalConstants.DEVICE_TOKEN, task.isSuccessful() ? task.getResult() : null);
                                    openClearingTask(intent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed read shows only a toast and opens no screen.
                        Toast.makeText(LoginSignupActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openClearingTask(Intent intent) {
        // NEW_TASK together with CLEAR_TASK removes this activity and everything under it from the
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
