/*
 * Runs a one-to-one chat, backed by the Firebase Realtime Database, between the signed-in user and
 * the user whose id arrives in the userIdKey extra. Each message is stored twice with the same
 * push key, under Messages/<sender>/<receiver> and Messages/<receiver>/<sender>, and the list
 * shows the signed-in user's copy through a FirebaseRecyclerAdapter. onCreate builds the
 * references, listeners and adapter without attaching them; onStart attaches them, and onStop and
 * onDestroy detach them. Start, resume and pause also write the user's online or offline presence.
 * Sending first checks for a Friends List entry, and an open chat marks the other user's latest
 * message as Seen.
 */
package com.prirerio.connectify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.Models.Message;
import com.prirerio.connectify.ViewHolders.MessageVH;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ChatActivity extends AppCompatActivity {
    Toolbar toolbar;
    SimpleDraweeView profilePic;
    TextView fname,chatTopStatusUser;
    EditText msgContent;
    ImageButton sendBtn;
    RecyclerView messagesListRecyclerView;

    /**
     * Database references shared across the lifecycle callbacks; they are assigned in onCreate or
     * updateAppBarDetails and must be set before onStart attaches listeners to them.
     */
    DatabaseReference mFriendsRef,mMessagesRef,mSenderMsgRef,mReceiverMsgRef,currentMessagesListRef,mUserRef;
    String messageReceiverId,messageSenderId,msgStr,msgKey;
    TextView chatNameTopBar;
    /**
     * Raw FirebaseRecyclerAdapter; retrieveMsgs builds it, and the screen starts and stops it as
     * it becomes visible or hidden.
     */
    FirebaseRecyclerAdapter adapter;
    /**
     * Listeners are kept in fields so that the same instances can be removed again in onPause,
     * onStop and onDestroy.
     */
    ChildEventListener currentMessagesListRefListener;
    ValueEventListener mUserRefListener;
    Query lastMsgQuery;
    ValueEventListener lastMsgListener;
    View.OnLayoutChangeListener keyboardUpListener;

    private static final String TAG = "ChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Every database path below is built from this receiver id, so the launching intent must
        // supply it.
        messageReceiverId= getIntent().getStringExtra("userIdKey");
        // The screen needs a signed-in user, because getUid() is called on the result without a
        // null check.
        messageSenderId= FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Must run before the toolbar click listener is set and before retrieveMsgs, because it
        // assigns toolbar and mUserRef, which both rely on.
        updateAppBarDetails();

        messagesListRecyclerView=findViewById(R.id.private_messages_list);
        messagesListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //preventing the recycling of views by the recycler view.
        messagesListRecyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);

        chatNameTopBar=findViewById(R.id.chat_name_top);
        msgContent=findViewById(R.id.private_msg_content);
        sendBtn=findViewById(R.id.private_send_msg_btn);

        mFriendsRef= FirebaseDatabase.getInstance().getReference().child("Friends List");
        mMessagesRef= FirebaseDatabase.getInstance().getReference().child("Messages");
        // Per-user message roots; under each one, children are keyed by the other user's id and
        // then by message key.
        mSenderMsgRef=mMessagesRef.child(messageSenderId);
        mReceiverMsgRef=mMessagesRef.child(messageReceiverId);

        //event listener for the send button on clicking which the msg will be sent to the receiver
        sendBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces or newlines sends nothing and
                // leaves the box as it is.
                msgStr=msgContent.getText().toString().trim();
                if (!TextUtils.isEmpty(msgStr)) {
                    // The box is cleared at once, before the friendship check in sendMessage, so
                    // the typed text is gone even if that check later refuses the send.
                    msgContent.setText("");
                    sendMessage(msgStr);
                }
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the receiver's profile and passes the id under the same extra key that
                // this screen reads.
                Intent profileIntent= new Intent(ChatActivity.this,ProfileActivity.class);
                profileIntent.putExtra("userIdKey",messageReceiverId);
                startActivity(profileIntent);
            }
        });

        //messages between the current user and the receiver, stored under the current user's node
       currentMessagesListRef=FirebaseDatabase.getInstance().getReference().child("Messages")
               .child(messageSenderId).child(messageReceiverId);

        //getting the last msg sent by receiver in the private chat screen and make it seen
        lastMsgQuery=FirebaseDatabase.getInstance().getReference().child("Messages").child(messageReceiverId)
                .child(messageSenderId).limitToLast(1);
        // Fires with the newest child of the receiver's copy of the thread. Its status is set to
        // Seen only when that message came from the receiver. Because the write goes into the
        // receiver's node, it is the receiver's own list, which shows their copy, that reports the
        // message as seen.
        lastMsgListener= new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // limitToLast(1) yields at most one child, so this loop runs once or not at all;
                // an empty thread changes nothing.
                for (DataSnapshot msg:dataSnapshot.getChildren()){
                    // msg -->lastMsg sent by the other user to the current user;

                    if (msg.getValue(Message.class).getFrom().equals(messageReceiverId)){

                        final HashMap<String,Object> lastMsgMap= new HashMap<>();
                        lastMsgMap.put("status","Seen");

                        // updateChildren changes only the status field, so the message's text,
                        // date, time and sender stay untouched.
                        msg.getRef().updateChildren(lastMsgMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                lastMsgMap.clear();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Toast.makeText(ChatActivity.this, databaseError.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        };
        // The adapter's query is currentMessagesListRef, so that reference must be assigned first.
        // The adapter is only built here; it starts listening in onStart.
        retrieveMsgs();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: in");
        super.onStart();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"online");
        // onStop detaches the adapter, so it is attached again on every start.
        // scrollToLastMsgPosition also creates currentMessagesListRefListener, which is why it has
        // to run before the next block registers that listener.
        if (adapter!=null){
            Log.d(TAG, "onStart: adpter NOT NULL");
            adapter.startListening();
            messagesListRecyclerView.setAdapter(adapter);
            scrollToLastMsgPosition();
        }
        if (currentMessagesListRef!=null && currentMessagesListRefListener!=null){
            Log.d(TAG, "onStart: currentMessagesListRef & currentMessagesListRefListener NOT NULL added");
            // onChildAdded fires for the messages already in the thread and for each new one, and
            // every call scrolls the list toward its end.
            currentMessagesListRef.addChildEventListener(currentMessagesListRefListener);
        }
        if (lastMsgQuery!=null && lastMsgListener!=null){
            lastMsgQuery.addValueEventListener(lastMsgListener);
        }
        if (mUserRef!=null && mUserRefListener!=null){
            // Keeps the toolbar name, picture and last-seen line current while the screen is
            // visible.
            mUserRef.addValueEventListener(mUserRefListener);
        }
        Log.d(TAG, "onStart: out");
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: in");
        super.onPause();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"offline");

        // The seen-marker is detached while the screen is paused, so messages that arrive during
        // that time are not marked Seen.
        if (lastMsgQuery!=null && lastMsgListener!=null){
            lastMsgQuery.removeEventListener(lastMsgListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: in");
        if (adapter!=null){
            Log.d(TAG, "onStop: adpter is not null");
            adapter.stopListening();
            // Clearing the view's adapter pairs with stopListening; onStart sets the adapter back.
            messagesListRecyclerView.setAdapter(null);
        }
        if (currentMessagesListRef!=null && currentMessagesListRefListener!=null){
            Log.d(TAG, "onStop:currentMessagesListRef & currentMessagesListRefListener NOT NULL");
            currentMessagesListRef.removeEventListener(currentMessagesListRefListener);
        }
        if (lastMsgQuery!=null && lastMsgListener!=null){
            lastMsgQuery.removeEventListener(lastMsgListener);
        }
        if (mUserRef!=null && mUserRefListener!=null){
            mUserRef.removeEventListener(mUserRefListener);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: in");
        super.onResume();
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser!=null)
            setUserState(currentUser.getUid(),"online");

        if (lastMsgQuery!=null && lastMsgListener!=null){
            lastMsgQuery.addValueEventListener(lastMsgListener);
        }
    }

    //function used for setting the state of the use as online or offline
    private void setUserState(String userId,String userState){
        // Only lastSeenDate, lastSeenTime and state change under Users/<userId>;
        // updateAppBarDetails reads these same three fields to build the last-seen line of whoever
        // has this user open.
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

    // function that calculates the current date
    private String getCurrentDate(){
        Calendar c= Calendar.getInstance();
        // Same format as the date stored in each message and shown in the toolbar's last-seen
        // line: month abbreviation, two-digit day, a comma with no space, then a four-digit year.
        SimpleDateFormat dateFormat= new SimpleDateFormat("MMM dd,yyyy");
        return dateFormat.format(c.getTime());
    }

    //funciton that calculates the current time
    private String getCurrentTime(){
        Calendar c= Calendar.getInstance();
        // Twelve-hour time with an AM/PM marker; for example, 14:05 becomes 02:05 PM.
        SimpleDateFormat timeFormat= new SimpleDateFormat("hh:mm a");
        return timeFormat.format(c.getTime());
    }

    //function that retireves the msg nodes from the databse
    private void retrieveMsgs() {

        // The query is the signed-in user's own copy of the thread, so the list reflects only that
        // copy. The list shows children in the query's default order, by push key.
        FirebaseRecyclerOptions<Message> options= new FirebaseRecyclerOptions.Builder<Message>()
                .setQuery(currentMessagesListRef,Message.class).build();
        adapter= new FirebaseRecyclerAdapter<Message,MessageVH>(options){

            @Override
            protected void onBindViewHolder(@NonNull final MessageVH holder, final int position,
                                            @NonNull Message model) {
                // Each row holds both a sent bubble and a received bubble. The from field decides
                // which one shows: a message from the signed-in user uses the sender views, and
                // any other id uses the receiver views.
                String msgSenderId=model.getFrom();

                //if it's the sender's own msg
                if (msgSenderId.equals(messageSenderId)){
                    holder.receiverProfileImage.setVisibility(View.GONE);
                    holder.receiverMsg.setVisibility(View.GONE);
                    holder.senderMsg.setVisibility(View.VISIBLE);
                    holder.senderMsg.setText(model.getMsg());
                    // The timestamp is filled in here, and tapping the bubble shows or hides it.
                    holder.senderMsgDt.setText(model.getDate()+" "+model.getTime());

                    //this click listener is for sender msg
                    holder.senderMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.senderMsgDt.getVisibility()==View.VISIBLE)
                                holder.senderMsgDt.setVisibility(View.GONE);
                            else
                                holder.senderMsgDt.setVisibility(View.VISIBLE);
                        }
                    });

                    // Only the newest row shows a status. For example, with five messages, binding
                    // position 4 shows its status and hides the status on position 3's holder;
                    // that hiding happens only if the holder is laid out, since
                    // findViewHolderForAdapterPosition returns null otherwise.
                    if (position==getItemCount()-1){
                        //showing the status of the last msg sent by the current user below that msg only
                        holder.senderStatus.setVisibility(View.VISIBLE);
                        holder.senderStatus.setText(model.getStatus());
                        //hiding the status shown below the previous last msg
                        MessageVH mh=(MessageVH)messagesListRecyclerView.
                                findViewHolderForAdapterPosition(getItemCount()-2);
                        if (mh!=null){
                            mh.senderStatus.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.senderStatus.setVisibility(View.GONE);
                    }

                }
                else {
                    // A received message shows the receiver's picture next to it and hides the
                    // sent bubble of the same row.
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.senderMsg.setVisibility(View.GONE);
                    holder.receiverMsg.setVisibility(View.VISIBLE);
                    holder.receiverMsg.setText(model.getMsg());
                    holder.receiverMsgDt.setText(model.getDate()+" "+model.getTime());


                    //click listener for receiver msg
                    holder.receiverMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.receiverMsgDt.getVisibility()==View.VISIBLE)
                                holder.receiverMsgDt.setVisibility(View.GONE);
                            else
                                holder.receiverMsgDt.setVisibility(View.VISIBLE);
                        }
                    });

                    //retrieving the sender profile pic whose msg is being received by the current user
                    mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The picture is read once per bind from the receiver's Users node;
                            // when there is no imageUrl child, the default drawable is shown
                            // instead.
                            if (dataSnapshot.child("imageUrl").exists()){
                                Uri image= Uri.parse(dataSnapshot.child("imageUrl").getValue().toString());
                                holder.receiverProfileImage.setImageURI(image);
                            }
                            else {
                                holder.receiverProfileImage.setActualImageResource(R.drawable.user_default);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(ChatActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @NonNull
            @Override
            public MessageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The view is inflated without attaching it to the parent, because RecyclerView
                // adds the view itself; one layout serves both sent and received messages.
                View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.private_msg_custom_layout,parent,false);
                return new MessageVH(v);
            }
        };
    }

    //function that auto scrolls the layout to the bottom every time a new msg is sent or received
    private void scrollToLastMsgPosition(){
        // Registers the keyboard listener again, then scrolls to the end of the list if an adapter
        // is attached.
        scrollToLastMsgPosOnKeyboardUp();
        if (messagesListRecyclerView.getAdapter()!=null)
            messagesListRecyclerView.smoothScrollToPosition(messagesListRecyclerView.getAdapter().getItemCount());
        // A new listener instance is built on every call, and onStart adds it right after this
        // method returns; of its callbacks, only onChildAdded does any work.
        currentMessagesListRefListener= new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
                if (messagesListRecyclerView.getAdapter()!=null)
                    messagesListRecyclerView.smoothScrollToPosition(messagesListRecyclerView.getAdapter().getItemCount());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

    }

    //function that that scrolls to last msg msistion when keyboard shows up
    private void scrollToLastMsgPosOnKeyboardUp(){

        // Each start calls this, so the listener that an earlier start added is removed first.
        messagesListRecyclerView.removeOnLayoutChangeListener(keyboardUpListener);
        keyboardUpListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge than before means the list has shrunk, as when the soft
                // keyboard opens, so the list scrolls back to the last message.
                if (bottom<oldBottom)
                    messagesListRecyclerView.smoothScrollToPosition(messagesListRecyclerView.getAdapter().getItemCount());
            }
        };
        messagesListRecyclerView.addOnLayoutChangeListener(keyboardUpListener);

    }

    //function that retrun to previous activity if the back button 0f the app is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow closes the screen, and true is returned for every item.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return true;
    }

    private void sendMessage(final String msgStr) {
        // Reads Friends List/<sender>/<receiver> once. The message is sent only if that node
        // exists; otherwise a toast is shown and the screen closes.
        mFriendsRef.child(messageSenderId).child(messageReceiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                /*
                    only if both of them are friends with each other then only they can send msgs to each other
                 */
                if (dataSnapshot.exists()) {
                    // push() here only creates a new key under the sender's root. Nothing is
                    // written until the updateChildren calls below, which reuse this key so that
                    // both copies share it.
                    msgKey = mSenderMsgRef.push().getKey();
                    //key of this msg, kept apart from the field so a later msg doesn't change it
                    final String key = msgKey;
                    final HashMap<String, Object> msgMap = new HashMap<>();
                    msgMap.put("from", messageSenderId);
                    msgMap.put("msg", msgStr);
                    msgMap.put("type", "text");
                    msgMap.put("date", getCurrentDate());
                    msgMap.put("time", getCurrentTime());
                    // Every new message starts as Delivered; the receiver's open chat screen later
                    // changes this to Seen.
                    msgMap.put("status", "Delivered");

                    /*
                        setting the msg to the Messages node under the sender's node and then the msg to
                        the receiver's node only if the msg is sent to the sender node successfully
                     */
                    mSenderMsgRef.child(messageReceiverId).child(key).updateChildren(msgMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {

                                        // The receiver's copy is written only after the sender's
                                        // copy succeeds, so if this second write fails, only the
                                        // sender's copy exists.
                                        mReceiverMsgRef.child(messageSenderId).child(key).updateChildren(msgMap)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful())
                                                            msgMap.clear();
                                                    }
                                                });

                                    }
                                }
                            });
                }
                else {
                    Toast.makeText(ChatActivity.this, "You both are no longer friends!!",
                            Toast.LENGTH_SHORT).show();
                    // Closing the screen here means no further message can be typed to someone who
                    // is no longer a friend.
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    // Throwing and catching turns the error into an exception; its message is
                    // shown first, then the error's own message.
                    throw databaseError.toException();
                }
                catch (Exception e){
                    Toast.makeText(ChatActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(ChatActivity.this,databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //function that updates the details of the toolbar according to the receiver details
    private void updateAppBarDetails() {
        // Assigns toolbar and mUserRef, which onCreate and the adapter use later, and builds
        // mUserRefListener without attaching it; onStart attaches it.
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        profilePic=findViewById(R.id.chat_image_top);
        fname=findViewById(R.id.chat_name_top);
        chatTopStatusUser=findViewById(R.id.chat_top_status_user);
        mUserRef= FirebaseDatabase.getInstance().getReference().child("Users").child(messageReceiverId);
        mUserRefListener= new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    // Expects a fullName child whenever the user node exists, since getValue() is
                    // called on it without a check.
                    fname.setText(dataSnapshot.child("fullName").getValue().toString());

                    if (dataSnapshot.child("imageUrl").exists()){
                        Uri image=Uri.parse(dataSnapshot.child("imageUrl").getValue().toString());
                        profilePic.setImageURI(image);
                    }
                    else {
                        profilePic.setActualImageResource(R.drawable.user_default);
                    }

                    /*
                       retrieving the time and date of when was he offline last time and then printing it in
                       the toolbar below his name
                     */
                    if (dataSnapshot.child("state").exists()){
                        // Any state other than online shows the stored last-seen date and time,
                        // which setUserState writes together with the state.
                        if (dataSnapshot.child("state").getValue().toString().
                                equals("online")){
                            chatTopStatusUser.setText("online");
                        }
                        else {
                            String lastSeenTime=dataSnapshot.child("lastSeenTime").getValue().toString();
                            String lastSeenDate=dataSnapshot.child("lastSeenDate").getValue().toString();
                            chatTopStatusUser.setText("Last Seen "+lastSeenDate+" "+lastSeenTime);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ChatActivity.this, databaseError.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        };


    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: in");
        super.onDestroy();

        // Repeats the detaching done in onStop, so the adapter and the listeners are released when
        // the screen is destroyed.
        if (adapter!=null){
            adapter.stopListening();
            messagesListRecyclerView.setAdapter(null);
        }
        if (currentMessagesListRef!=null && currentMessagesListRefListener!=null){
            currentMessagesListRef.removeEventListener(currentMessagesListRefListener);
        }
        if (lastMsgQuery!=null && lastMsgListener!=null){
            lastMsgQuery.removeEventListener(lastMsgListener);
        }
        if (mUserRef!=null && mUserRefListener!=null){
            mUserRef.removeEventListener(mUserRefListener);
        }
    }
}
