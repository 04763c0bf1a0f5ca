/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), which is not served here and talks to
 * Google's servers. It really stores a copy of each uploaded file's bytes, in a folder under
 * java.io.tmpdir, and a stored file's download URL is a file:// Uri of that copy.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    }
}
