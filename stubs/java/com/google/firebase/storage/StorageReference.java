/*
 * Stand-in for Firebase's StorageReference (see FirebaseStorage): a path in the storage folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the file that the Uri names; a source that can't be read fails the upload. */
    public UploadTask putFile(Uri uri) {
        // The copy runs on the calling thread, so the returned task is already complete, unlike
        // Firebase, whose uploads finish later in the background.
        TaskCompletionSource<UploadTask.TaskSnapshot> upload = new TaskCompletionSource<>();
        try {
            file.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            upload.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            upload.setException(e);
        }
        return new UploadTask(upload.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + file));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
