/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory tree never refuses a
 * read, so nothing makes one here; the type exists for the listeners' onCancelled.
 */
package com.google.firebase.database;

public abstract class DatabaseError {
    public abstract String getMessage();

    public DatabaseException toException() {
        return new DatabaseException(getMessage());
    }
}
