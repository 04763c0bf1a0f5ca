package com.prirerio.connectify;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.prirerio.connectify.MyConstants.DBConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Presence for the screens that extend it, as the other screens write it: the signed-in user is
 * online from onStart and onResume and offline from onPause, with the last-seen date and time.
 */
public abstract class PresenceActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        setUserState(DBConstants.ONLINE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserState(DBConstants.ONLINE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setUserState(DBConstants.OFFLINE);
    }

    /**
     * The state and both last-seen fields go out in one updateChildren call; nothing is written
     * while nobody is signed in.
     */
    private void setUserState(String userState) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null)
            return;
        HashMap<String, Object> stateMap = new HashMap<>();
        stateMap.put(DBConstants.LAST_SEEN_DATE, getCurrentDate());
        stateMap.put(DBConstants.LAST_SEEN_TIME, getCurrentTime());
        stateMap.put(DBConstants.USER_STATE, userState);
        FirebaseDatabase.getInstance().getReference().child(DBConstants.USERS_REF).child(currentUser.getUid())
                .updateChildren(stateMap);
    }

    // Same patterns as the other screens: "MMM dd,yyyy" and a 12-hour "hh:mm a".
    static String getCurrentDate() {
        return new SimpleDateFormat("MMM dd,yyyy").format(Calendar.getInstance().getTime());
    }

    static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime());
    }
}
