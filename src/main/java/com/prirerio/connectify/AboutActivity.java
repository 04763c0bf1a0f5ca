package com.prirerio.connectify;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class AboutActivity extends AppCompatActivity {
    TextView version,copyright;
    String versionName;
    int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        version=findViewById(R.id.about_version_tv);
        copyright=findViewById(R.id.about_copyright);

        currentYear= Calendar.getInstance().get(Calendar.YEAR);
        versionName="1.6";
        version.setText("Version "+ versionName);
        copyright.setText("© 2019-"+currentYear);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user there is no Users node to update, so the presence write is
        // skipped.
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"online");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"online");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"offline");
    }

    /**
     * updateChildren writes only the three presence fields under Users/<userId>, so other children
     * of that user node are left as they are.
     */
    private void setUserState(String userId, String userState) {
        DatabaseReference currentUserRef= FirebaseDatabase.getInstance().getReference().child("Users").child(userId);
        final HashMap<String,Object> stateMap= new HashMap<>();
        stateMap.put("lastSeenDate",getCurrentDate());
        stateMap.put("lastSeenTime",getCurrentTime());
        stateMap.put("state",userState);

        currentUserRef.updateChildren(stateMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                    stateMap.clear();
            }
        });
    }

    private String getCurrentDate(){
        Calendar c= Calendar.getInstance();
        // Gives a month abbreviation, a two-digit day, a comma with no space after it, then a
        // four-digit year, in the default locale.
        SimpleDateFormat dateFormat= new SimpleDateFormat("MMM dd,yyyy");
        return dateFormat.format(c.getTime());
    }
    private String getCurrentTime(){
        Calendar c= Calendar.getInstance();
        // Twelve-hour clock with an AM/PM marker, so 14:05 is stored as 02:05 PM.
        SimpleDateFormat timeFormat= new SimpleDateFormat("hh:mm a");
        return timeFormat.format(c.getTime());
    }
}
