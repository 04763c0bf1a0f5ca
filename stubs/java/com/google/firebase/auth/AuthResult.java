/*
 * Stand-in for Firebase's AuthResult (see FirebaseAuth).
 */
package com.google.firebase.auth;

public class AuthResult {
}
