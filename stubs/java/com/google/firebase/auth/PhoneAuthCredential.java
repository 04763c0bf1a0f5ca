/*
 * Stand-in for Firebase's PhoneAuthCredential (see FirebaseAuth): a verification id and the code typed.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
