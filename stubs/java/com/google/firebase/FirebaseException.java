/*
 * Stand-in for Firebase's base exception (com.google.firebase.FirebaseException), used by the phone
 * sign-in stand-in in com.google.firebase.auth.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
