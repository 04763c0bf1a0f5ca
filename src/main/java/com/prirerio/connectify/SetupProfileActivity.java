/*
 * Collects a user's name, bio, city and an optional cropped photo, and writes them to Users/<uid>
 * in the Firebase Realtime Database. A phoneNumKey extra switches the screen into first-time
 * setup: the toolbar is hidden, gender is offered, phone, gender and device token are written, and
 * MainActivity opens on a cleared task. Without that extra, the stored values are loaded for
 * editing and the user's online/offline state follows the lifecycle. The continue button runs
 * validateFields, which either uploads the photo first and then calls mapEnteredProfileInfo once
 * the download URL arrives, or calls mapEnteredProfileInfo directly.
 */
package com.prirerio.connectify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SetupProfileActivity extends AppCompatActivity {
    TextView setProfilePic;
    RadioGroup radioGroup;
    SimpleDraweeView profilePicImgView;
    EditText fullname, bio, cityEt;
    RadioButton female, male;
    Button contBtn;
    /**
     * currentPhoneNum is non-null only when the launching intent carries phoneNumKey, and every
     * setup-versus-edit branch in this class tests it.
     */
    String currentPhoneNum, deviceToken;
    /**
     * Set by a successful crop and reset to null after a successful upload, so a later save
     * without a new crop skips the upload step.
     */
    Uri imageUri;
    DatabaseReference mCurrentUserRef;
    AppBarLayout appBarLayout;
    FirebaseAuth mAuth;
    StorageReference mProfilePhotoRef;
    /**
     * Filled only by a finished upload and never cleared, so later saves in the same session write
     * the same imageUrl again.
     */
    String downloadImageUrl;
    String uid, fullnameStr, bioStr, cityStr;
    private static final String TAG = "SetupProfileActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before setContentView inflates the SimpleDraweeView, and
        // the check avoids initializing it a second time.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.setup_profile_activity);
        appBarLayout = findViewById(R.id.appbar_setup);
        initToolbar();
        currentPhoneNum = getIntent().getStringExtra("phoneNumKey");
        deviceToken=getIntent().getStringExtra("deviceToken");
        if (currentPhoneNum != null) {
            appBarLayout.setVisibility(View.GONE);
        }
        male = findViewById(R.id.radio_male);
        female = findViewById(R.id.radio_female);
        radioGroup = findViewById(R.id.radioBtns);
        setProfilePic = findViewById(R.id.set_profile_pic_txt);
        cityEt = findViewById(R.id.city_et);
        profilePicImgView = findViewById(R.id.set_profile_pic_imgView);
        mAuth = FirebaseAuth.getInstance();
        mProfilePhotoRef = FirebaseStorage.getInstance().getReference().child("Profile Images");
        fullname = findViewById(R.id.full_name);
        bio = findViewById(R.id.bio);
        if (currentPhoneNum != null) {
            // The default bio is prefilled only during setup; in edit mode fetchUserDetails fills
            // the fields from the database instead.
            bio.setText(getResources().getString(R.string.heythere));
        }
        contBtn = findViewById(R.id.cont_btn);
        if (mAuth.getCurrentUser() != null) {
            uid = mAuth.getCurrentUser().getUid();
        }
        // The record reference is built from the uid read just above, so it points at the
        // signed-in user's node.
        mCurrentUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
        // This runs after currentPhoneNum is read because initDbValues uses it to decide whether
        // the gender choice is shown.
        initDbValues();
        if (currentPhoneNum == null) {
            fetchUserDetails();
        }
        contBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFields();
            }
        });
        setProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with a square 1:1 frame, and the cropped image comes back
                // through onActivityResult.
                CropImage.activity().setAspectRatio(1, 1).start(SetupProfileActivity.this);
            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void validateFields() {
        // The trimmed values are kept in fields because mapEnteredProfileInfo reads them later,
        // possibly only after an asynchronous upload finishes.
        cityStr = cityEt.getText().toString().trim();
        fullnameStr = fullname.getText().toString().trim();
        bioStr = bio.getText().toString().trim();
        if (!TextUtils.isEmpty(fullnameStr) && !TextUtils.isEmpty(bioStr) && !TextUtils.isEmpty(cityStr)) {
            // Limits are counted after trimming: 20 characters for name and city and 50 for bio. A
            // 21-character name shows the length toast and nothing is saved.
            if (fullnameStr.length() <= 20 &&
                    cityStr.length() <= 20 && bioStr.length() <= 50) {
                // With a freshly cropped photo, the database write waits until the upload produces
                // a URL; otherwise the text fields are written at once.
                if (imageUri != null) {
                    uploadProfilePic();
                } else {
                    mapEnteredProfileInfo();
                }
            } else {
                Toast.makeText(this, "fields length is not acceptable...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Any fields should not be empty...", Toast.LENGTH_LONG).show();
        }
    }

    private void fetchUserDetails() {
        // The record is read once rather than observed, so later database changes do not overwrite
        // the fields while the user is editing them.
        mCurrentUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fullname.setText(snapshot.child("fullName").getValue().toString());
                bio.setText(snapshot.child("bio").getValue().toString());
                cityEt.setText(snapshot.child("city").getValue().toString());
                // Without an imageUrl child, the bundled default avatar is shown.
                if (snapshot.child("imageUrl").exists()) {
                    Uri uri = Uri.parse(snapshot.child("imageUrl").getValue().toString());
                    profilePicImgView.setImageURI(uri);
                } else {
                    profilePicImgView.setActualImageResource(R.drawable.user_default);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cropper's result is handled here, and a cancelled crop leaves both imageUri and
        // the preview unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                profilePicImgView.setImageURI(imageUri);
                Log.d(TAG, "onActivityResult: okk");
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * updateChildren writes only the keys in this map, so other children such as state and
     * lastSeen* are kept. Phone, gender and device token are written only during first-time setup,
     * so editing never changes them.
     */
    private void mapEnteredProfileInfo() {
        HashMap userMap = new HashMap();
        userMap.put("fullName", fullnameStr);
        userMap.put("bio", bioStr);
        userMap.put("city", cityStr);
        // The uid is also stored inside the record itself, next to the profile fields.
        userMap.put("uid", uid);
        if (currentPhoneNum != null) {
            userMap.put("deviceToken",deviceToken);
            userMap.put("phone", currentPhoneNum);
            // Female is recorded only when its button is checked; in every other case the male
            // button's label is stored.
            if (female.isChecked()) {
                userMap.put("gender", female.getText().toString());

            } else {
                userMap.put("gender", male.getText().toString());
            }
        }
        // imageUrl is added only after an upload has produced a URL, so a save without a photo
        // leaves any stored imageUrl as it was.
        if (downloadImageUrl != null)
            userMap.put("imageUrl", downloadImageUrl);
        mCurrentUserRef.updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    userMap.clear();
                    Toast.makeText(SetupProfileActivity.this, "updated successfully", Toast.LENGTH_SHORT).show();
                    // Only setup mode moves on. The flags clear the back stack so Back cannot
                    // return here, and in edit mode the screen stays open.
                    if (currentPhoneNum != null) {
                        Intent intent = new Intent(SetupProfileActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else
                    Toast.makeText(SetupProfileActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initDbValues() {
        if (currentPhoneNum == null) {
            // Gender is chosen only during setup, so the group is hidden while editing.
            radioGroup.setVisibility(View.GONE);
        }
        male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    female.setChecked(false);
                } else {
                    male.setChecked(false);
                }
            }
        });
    }

    /**
     * Builds a timestamp from the abbreviated month, day and year, a space, then the 24-hour time
     * followed by an AM/PM marker. The key changes every second, which keeps file names apart
     * between uploads.
     */
    String getProfilePicRandomKey() {
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        String dateStr = new SimpleDateFormat("MMM dd, yyyy ").format(currentDate);
        String timeStr = new SimpleDateFormat("HH:mm:ss a").format(currentDate);
        return dateStr + timeStr;
    }

    private void uploadProfilePic() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("uploading profile pic,please wait");
        progressDialog.show();
        // The Storage file name is the account's phone number, then the timestamp key, then .jpg,
        // all under the Profile Images folder.
        final String phoneNumber = mAuth.getCurrentUser().getPhoneNumber();
        final StorageReference filepath = mProfilePhotoRef.child(phoneNumber + getProfilePicRandomKey() + ".jpg");
        final UploadTask uploadTask = filepath.putFile(imageUri);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(SetupProfileActivity.this, "Image Not Selected..", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(SetupProfileActivity.this, "Success Uploading..", Toast.LENGTH_SHORT).show();
                // After the upload succeeds, the same task is chained to fetch the file's download
                // URL. The continuation rethrows a failed upload, so the completion listener
                // treats it as failed.
                uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            progressDialog.dismiss();
                            throw task.getException();
                        }

                        return filepath.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        if (task.isSuccessful()) {
                            // The URL is stored before mapEnteredProfileInfo so that the write
                            // includes imageUrl, and clearing imageUri afterwards makes the next
                            // save skip re-uploading.
                            downloadImageUrl = task.getResult().toString();
                            progressDialog.dismiss();
                            mapEnteredProfileInfo();
                            imageUri = null;
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(SetupProfileActivity.this, "error getting image url..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: in");
        super.onStart();
        // Presence is tracked only in edit mode; during setup no state is written.
        if (currentPhoneNum == null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null)
                setUserState(firebaseUser.getUid(), "online");
        }
        Log.d(TAG, "onStart: out");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing marks the user offline, and onResume or onStart marks them online again.
        if (currentPhoneNum == null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) setUserState(firebaseUser.getUid(), "offline");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // On a fresh start both onStart and onResume run, so online is written twice.
        if (currentPhoneNum == null && firebaseUser != null)
            setUserState(firebaseUser.getUid(), "online");
    }

    private void setUserState(String uid, String state) {
        DatabaseReference currentUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
        HashMap userMap = new HashMap();
        // Only lastSeenDate, lastSeenTime and state are sent, and updateChildren leaves the
        // profile fields intact.
        userMap.put("lastSeenDate", getCurrentDate());
        userMap.put("lastSeenTime", getCurrentTime());
        userMap.put("state", state);
        currentUserRef.updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    userMap.clear();
                }
            }
        });

    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // This pattern has no space after the comma, unlike the one in getProfilePicRandomKey.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy");
        return dateFormat.format(calendar.getTime());
    }

    // To get current Time in hh:mm AM/PM format
    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        return timeFormat.format(calendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and every item returns true, which marks it as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
