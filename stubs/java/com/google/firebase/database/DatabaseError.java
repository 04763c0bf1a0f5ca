/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory tree never refuses a
 * read, so nothing makes one here; the type exists for the listeners' onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
