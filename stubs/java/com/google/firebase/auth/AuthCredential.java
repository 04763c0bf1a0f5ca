/*
 * Stand-in for Firebase's AuthCredential (see FirebaseAuth).
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
