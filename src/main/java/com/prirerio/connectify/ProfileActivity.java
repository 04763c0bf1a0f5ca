/*
 * Shows another user's profile and lets the signed-in user send, cancel or accept a friend
 * request, or un-friend that user. Profile fields are read once from Users/<receiver>, while
 * request state comes from two Firebase listeners. chatReqRefListener watches Chat
 * Requests/<sender>, and when no entry for the receiver exists it attaches
 * mCurrentUserFriendRefListener on Friends List/<sender>. Both listeners end in status, which
 * decides which buttons show and what they do. Each request or friend write is mirrored under both
 * users' keys, with the second write started from the first one's completion callback. Lifecycle
 * hooks also write the current user's online/offline presence.
 */
package com.prirerio.connectify;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";
    /**
     * senderUserId is the signed-in user's uid and receiverUserId the viewed user's uid from the
     * "userIdKey" extra; together they key every database path. localReqType holds the last state
     * handed to status. receiverFname stays null until the profile read returns.
     */
    String senderUserId,receiverUserId,localReqType,receiverFname;
    TextView fname,bio,gender,profileTopName,city;
    SimpleDraweeView profilePic;
    Button sendReqBtn,acceptReqBtn,cancelReqBtn;
    /**
     * Roots of the Notifications, Chat Requests, Friends List and Messages trees, plus the
     * signed-in user's own Friends List node; all are assigned in onCreate.
     */
    DatabaseReference chatReqRef,friendListRef,mNotificationRef,mCurrentUserFriendsRef,mMessagesRef;
    /**
     * Both listeners are built in manageChatReq but only attached later: the chat-request one in
     * onStart and the friends one from inside the chat-request callback.
     */
    ValueEventListener chatReqRefListener,mCurrentUserFriendRefListener;
    /**
     * Records whether mCurrentUserFriendRefListener is attached, because chatReqRefListener fires
     * on every change and would otherwise add the same listener again each time.
     */
    private boolean isListening = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: in");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        profileTopName=findViewById(R.id.profile_top_name);
        // getUid() is called without a null check, so the activity needs a signed-in user when it
        // is created.
        senderUserId= FirebaseAuth.getInstance().getCurrentUser().getUid();
        receiverUserId=getIntent().getStringExtra("userIdKey");
        mNotificationRef= FirebaseDatabase.getInstance().getReference().child("Notifications");
        chatReqRef=FirebaseDatabase.getInstance().getReference().child("Chat Requests");
        friendListRef=FirebaseDatabase.getInstance().getReference().child("Friends List");
        mCurrentUserFriendsRef=FirebaseDatabase.getInstance().getReference().child("Friends List").child(senderUserId);
        mMessagesRef=FirebaseDatabase.getInstance().getReference().child("Messages");
        profilePic=findViewById(R.id.profile_friend_ImageView);
        fname=findViewById(R.id.profile_friend_fname);
        bio=findViewById(R.id.profile_friend_bio);
        gender=findViewById(R.id.profile_friend_gender);
        sendReqBtn=findViewById(R.id.send_req_btn);
        acceptReqBtn=findViewById(R.id.accept_req_btn);
        cancelReqBtn=findViewById(R.id.cancel_req_btn);
        city=findViewById(R.id.profile_city_tv);
        // updateProfileDetails may already call status("sameUser") here. manageChatReq only builds
        // the listeners, so nothing reacts to request data until onStart attaches them.
        updateProfileDetails();
        manageChatReq();
        // The send button's click handler is set once here. The cancel and accept handlers are
        // reassigned by status on each state change.
        sendReqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReq(senderUserId,receiverUserId);
            }
        });
        Log.d(TAG, "onCreate: out");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: in");
        super.onStart();
        Log.d(TAG, "onStart: is listening "+isListening);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            // On a first launch onStart and onResume both run, so "online" is written twice in a
            // row.
            setUserState(currentUser.getUid(), "online");
        }

        // register firebase event listeners
        if (chatReqRef != null && chatReqRefListener != null){
            Log.d(TAG, "onStart: chatReqRefListener and chatReqRef is not null");
            chatReqRef.child(senderUserId).addValueEventListener(chatReqRefListener);
        }

        Log.d(TAG, "onStart: out");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            // Presence flips to "offline" whenever the activity loses the foreground, even if the
            // app itself stays open.
            setUserState(currentUser.getUid(), "offline");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null){
            setUserState(currentUser.getUid(), "online");
        }
    }

    /**
     * The second argument is stored as "state" whatever its value. Callers pass "online" or
     * "offline". The date and time are taken from the device clock at the moment of the call.
     */
    private void setUserState(String uid, String userState) {
        // updateChildren writes only the three presence keys and leaves the user's other fields
        // (name, bio, image and so on) untouched.
        DatabaseReference currentUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
        HashMap<String,Object> stateMap = new HashMap<>();
        stateMap.put("lastSeenDate", getCurrentDate());
        stateMap.put("lastSeenTime",getCurrentTime());
        stateMap.put("state",userState);

        currentUserRef.updateChildren(stateMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> stateTask) {
                        if (stateTask.isSuccessful()){
                            stateMap.clear();
                        }
                    }
                });

    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Pattern gives a short month name in the default locale, a two-digit day, a comma with no
        // following space, and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy");
        return dateFormat.format(calendar.getTime());
    }

    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // 12-hour clock with an AM/PM marker: 14:05 formats as "02:05 PM" in an English locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        return timeFormat.format(calendar.getTime());
    }

    /**
     * Maps a request state to the three buttons. "sent" shows only cancel, "received" shows accept
     * and cancel, "accepted" turns cancel into UN-FRIEND, and "cancelled" shows only send. Any
     * other string, including "sameUser", hides all three.
     */
    private void status(String reqType){
        switch (reqType){
            case "sent" :
                cancelReqBtn.setVisibility(View.VISIBLE);
                cancelReqBtn.setText("CANCEL REQUEST");
                sendReqBtn.setVisibility(View.GONE);
                acceptReqBtn.setVisibility(View.GONE);
                // Click listeners are replaced on every call, so each button always acts for the
                // latest state rather than stacking handlers.
                cancelReqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReq();
                    }
                });
                break;

            case "received" :
                sendReqBtn.setVisibility(View.GONE);
                acceptReqBtn.setVisibility(View.VISIBLE);

                cancelReqBtn.setVisibility(View.VISIBLE);
                cancelReqBtn.setText("CANCEL REQUEST");
                // On the receiving side, cancel declines the request: cancelReq deletes both
                // mirrored entries, just as it does for the sender.
                cancelReqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReq();
                    }
                });
                acceptReqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptReq();

                    }
                });
                break;

            case "accepted" :
                sendReqBtn.setVisibility(View.GONE);
                acceptReqBtn.setVisibility(View.GONE);

                cancelReqBtn.setVisibility(View.VISIBLE);
                cancelReqBtn.setText("UN-FRIEND");
                // Un-friending is not done directly; it goes through a confirmation dialog first.
                cancelReqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRemoveFriendDialog();
                    }
                });
                break;

            case "cancelled" :
                sendReqBtn.setVisibility(View.VISIBLE);
                // The send button keeps the click handler set in onCreate, so nothing is rebound
                // here.
                sendReqBtn.setText("SEND FRIEND REQUEST");
                cancelReqBtn.setVisibility(View.GONE);
                acceptReqBtn.setVisibility(View.GONE);
                break;
                
            default:
                // Reached for "sameUser" and any unexpected req_type, leaving a profile with no
                // request actions.
                sendReqBtn.setVisibility(View.GONE);
                acceptReqBtn.setVisibility(View.GONE);
                cancelReqBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void showRemoveFriendDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileActivity.this);
        alertDialog.setTitle("Un-friend " + receiverFname);
        alertDialog.setMessage("Removing will delete "+receiverFname+"'s all chats history from both users,are you sure want to continue?")
                .setPositiveButton("Un-friend Anyway", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeFriend runs only on the positive button; the negative button just
                        // dismisses the dialog.
                        removeFriend();
                    }
                });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Clears both mirrored request entries. The second removal starts only after the first
     * succeeded, so a failure leaves it in place.
     */
    private void removeChatReqAfterRemoveFriend(){
        chatReqRef.child(senderUserId).child(receiverUserId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()) {
                            chatReqRef.child(receiverUserId).child(senderUserId)
                                    .removeValue();
                        }
                    }
                });
    }

    /**
     * Deletes the friend entry under the sender first, then the mirrored one under the receiver.
     * Only when both succeed does the UI switch to "cancelled" and the request and message
     * cleanups start. If the second delete fails, the sender's entry is already gone and no toast
     * appears.
     */
    private void removeFriend() {
        friendListRef.child(senderUserId).child(receiverUserId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()) {
                            friendListRef.child(receiverUserId).child(senderUserId)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> receiverTask) {
                                            if (receiverTask.isSuccessful()) {
                                                Toast.makeText(ProfileActivity.this, "Friend removed", Toast.LENGTH_SHORT).show();
                                                localReqType="cancelled";
                                                status(localReqType);
                                                // These two cleanups run independently of each
                                                // other; neither waits for the other's result.
                                                removeChatReqAfterRemoveFriend();
                                                removeFriendMessagesOnRemovefriend();
                                            }
                                        }
                                    });
                        }
                    }
                });

    }

    /**
     * Deletes the whole conversation node under each user, sender side first. The receiver side is
     * attempted only after the sender side succeeds, and the toast needs both deletes to succeed.
     */
    private void removeFriendMessagesOnRemovefriend(){
        mMessagesRef.child(senderUserId).child(receiverUserId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()){
                            mMessagesRef.child(receiverUserId).child(senderUserId)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> receiverTask) {
                                            if (receiverTask.isSuccessful()){
                                                Toast.makeText(ProfileActivity.this, "Message removed", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Accepting writes {friends:"saved", uid:<other user>} under each user's Friends List, the
     * receiver's key under the sender first. Only after both writes succeed are the mirrored
     * request entries removed.
     */
    private void acceptReq(){
        final HashMap<String, Object> friendMapReceiver = new HashMap<>();
        friendMapReceiver.put("friends","saved");
        friendMapReceiver.put("uid",receiverUserId);
        friendListRef.child(senderUserId).child(receiverUserId)
                .updateChildren(friendMapReceiver)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()) {
                            friendMapReceiver.clear();
                            final HashMap<String, Object> friendMapSender = new HashMap<>();
                            friendMapSender.put("friends", "saved");
                            friendMapSender.put("uid", senderUserId);
                            friendListRef.child(receiverUserId).child(senderUserId)
                                    .updateChildren(friendMapSender)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> receiverTask) {
                                            if (receiverTask.isSuccessful()) {
                                                // Requests are cleared only after both friend
                                                // entries exist. The next chatReqRefListener
                                                // snapshot then finds no request, attaches the
                                                // friends listener, and that listener sees the
                                                // receiver and keeps "accepted".
                                                removeChatReqAfterRemoveFriend();
                                                localReqType="accepted";
                                                // status is called directly so the buttons change
                                                // without waiting for the listener round trip.
                                                status(localReqType);
                                                friendMapSender.clear();
                                            }
                                        }
                                    });
                        }
                    }
                });

    }

    /**
     * Used both to withdraw a sent request and to decline a received one. The sender's entry is
     * removed first, and the UI returns to "cancelled" only after both removals succeed.
     */
    private void cancelReq(){
        chatReqRef.child(senderUserId).child(receiverUserId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()) {
                            chatReqRef.child(receiverUserId).child(senderUserId)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> receiverTask) {
                                            if (receiverTask.isSuccessful()) {
                                                localReqType="cancelled";
                                                status(localReqType);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Only constructs the two listeners; registering them is left to onStart and to the
     * chat-request callback itself.
     */
    private void manageChatReq() {
        mCurrentUserFriendRefListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The snapshot is the whole Friends List/<sender> node, so a child keyed by
                    // the receiver's uid means the two are friends. This check is made before the
                    // self-view check.
                    if (snapshot.child(receiverUserId).exists()){
                        Log.d(TAG, "onDataChange: ACCEPTED");
                        localReqType="accepted";
                        status(localReqType);
                    } else if (senderUserId.equals(receiverUserId)) {
                        localReqType="sameUser";
                        status(localReqType);

                    } else {
                        localReqType="cancelled";
                        status("cancelled");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };

        chatReqRefListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d(TAG, "onDataChange: chatReqRefListener");
                    // The snapshot is all of Chat Requests/<sender>, so a child keyed by the
                    // receiver marks a pending request in either direction.
                    if (snapshot.hasChild(receiverUserId)) {
                        // While a request is pending the friends list must not override its
                        // buttons, so that listener is detached; it is attached again, with a fresh
                        // snapshot, once the request is gone.
                        mCurrentUserFriendsRef.removeEventListener(mCurrentUserFriendRefListener);
                        isListening=false;
                        // req_type is read from the sender's own side: "sent" if the sender
                        // started the request, "received" if the other user did, matching what
                        // setStatusToDb writes.
                        String reqType = snapshot.child(receiverUserId).child("req_type").getValue().toString();
                        if (reqType.equals("sent")) {
                            Log.d(TAG, "onDataChange: SENT");
                            localReqType="sent";
                            status(localReqType);
                        } else if (reqType.equals("received")) {
                            Log.d(TAG, "onDataChange: RECEIVED");
                            localReqType="received";
                            status(localReqType);
                        } else {
                            // Any other stored req_type falls to status's default and hides all
                            // buttons.
                            localReqType="sameUser";
                            status(localReqType);
                        }
                    }else {
                        // no pending request, so fall back to watching the friends list
                        if (!isListening){
                            // Stays attached until onStop or a new pending request. It also fires
                            // for later friends-list changes while no request is pending.
                            mCurrentUserFriendsRef.addValueEventListener(mCurrentUserFriendRefListener);
                            isListening=true;
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            };
    }

    private void updateProfileDetails() {
        // A single read, not a live listener, so later edits to the viewed user's profile are not
        // shown until the activity is created again.
        DatabaseReference usersRef= FirebaseDatabase.getInstance().getReference().child("Users").child(receiverUserId);
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // A missing imageUrl falls back to the bundled default avatar. fullName,
                    // gender, bio and city are read without an existence check.
                    if (snapshot.child("imageUrl").exists()){
                        Uri uri=Uri.parse(snapshot.child("imageUrl").getValue().toString());
                        profilePic.setImageURI(uri);
                    }else {
                        profilePic.setActualImageResource(R.drawable.user_default);
                    }
                    receiverFname=snapshot.child("fullName").getValue().toString();
                    fname.setText(receiverFname);
                    gender.setText(snapshot.child("gender").getValue().toString());
                    bio.setText(snapshot.child("bio").getValue().toString());
                    city.setText(snapshot.child("city").getValue().toString());
                    profileTopName.setText(receiverFname);
                } else {
                    // When no Users node exists for the uid, only the toolbar title is set and the
                    // other fields stay as laid out.
                    profileTopName.setText("User");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        // Runs right away, before the profile read returns, so a self-view hides the buttons from
        // the start.
        if (senderUserId.equals(receiverUserId)) {
            localReqType = "sameUser";
            status(localReqType);
        }
    }

    /**
     * The parameters shadow the fields of the same name and are always passed the same values by
     * the click handler.
     */
    private void sendReq(String senderUserId, final String receiverUserId) {
        String sentStatus="sent";
        String receivedStatus = "received";
        setStatusToDb(senderUserId, receiverUserId, sentStatus, receivedStatus);
    }

    /**
     * Writes {req_type:senderPovStatus, uid:receiver} under the sender, then
     * {req_type:receiverPovStatus, uid:sender} under the receiver. After both succeed it pushes a
     * notification to the receiver. For sendReq this stores "sent" on the sender's side and
     * "received" on the receiver's.
     */
    private void setStatusToDb(final String senderUserId, final String receiverUserId, final String senderPovStatus,final String receiverPovStatus) {
        final HashMap<String, Object> reqMapReceiver = new HashMap<>();
        reqMapReceiver.put("req_type",senderPovStatus);
        reqMapReceiver.put("uid",receiverUserId);
        chatReqRef.child(senderUserId).child(receiverUserId)
                .updateChildren(reqMapReceiver)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> senderTask) {
                        if (senderTask.isSuccessful()) {
                            reqMapReceiver.clear();
                            final HashMap<String, Object> reqMapSent = new HashMap<>();
                            reqMapSent.put("req_type", receiverPovStatus);
                            reqMapSent.put("uid", senderUserId);
                            chatReqRef.child(receiverUserId).child(senderUserId)
                                    .updateChildren(reqMapSent)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> receiverTask) {
                                            if (receiverTask.isSuccessful()) {
                                                reqMapSent.clear();
                                                final HashMap<String,String> notifMap = new HashMap<>();
                                                notifMap.put("from",senderUserId);
                                                notifMap.put("type","request");
                                                // push() creates a new unique key for each call, so
                                                // repeated requests add separate notifications
                                                // instead of overwriting one.
                                                mNotificationRef.child(receiverUserId).push()
                                                        .setValue(notifMap)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> notifTask) {
                                                                if (notifTask.isSuccessful()) {
                                                                    notifMap.clear();
                                                                }
                                                            }
                                                        });
                                                // The UI changes as soon as both request entries
                                                // exist; it does not wait for the notification
                                                // write, whose result never affects the buttons.
                                                localReqType = senderPovStatus;
                                                status(localReqType);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up arrow does anything, closing this screen. Returning true consumes
        // every menu item.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregister firebase event listeners
        if (chatReqRef != null && chatReqRefListener != null){
            // The listener must be removed from the same child path it was added to in onStart,
            // i.e. Chat Requests/<sender>.
            chatReqRef.child(senderUserId).removeEventListener(chatReqRefListener);
        }
        if (mCurrentUserFriendsRef != null && mCurrentUserFriendRefListener != null){
            // The flag is reset so that the chat-request callback attaches it again after a restart.
            mCurrentUserFriendsRef.removeEventListener(mCurrentUserFriendRefListener);
            isListening=false;
            Log.d(TAG, "onStop: mCurrentUserFriendRefListener and mCurrentUserFriendsRef is not null");
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: in");
        super.onDestroy();
        // unregister firebase event listeners
        if (chatReqRef != null && chatReqRefListener != null){
            chatReqRef.child(senderUserId).removeEventListener(chatReqRefListener);
        }
        if (mCurrentUserFriendsRef != null && mCurrentUserFriendRefListener != null){
            mCurrentUserFriendsRef.removeEventListener(mCurrentUserFriendRefListener);
            isListening=false;
            Log.d(TAG, "onDestroy: mCurrentUserFriendRefListener and mCurrentUserFriendsRef is not null");
        }
    }
}
