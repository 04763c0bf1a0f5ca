/*
 * Shows the signed-in user's conversation list, with one row for each child key under
 * Messages/<uid>. Each row is filled in by separate reads of that contact's Users record and of
 * the latest message in each direction. onCreateView builds the references, the FirebaseUI adapter
 * and two listeners on Messages/<uid>, but attaches nothing. onStart and onHiddenChanged(false)
 * start the adapter and attach the listeners; onStop, onDetach, onDestroy and
 * onHiddenChanged(true) undo that. Row reads answer asynchronously and views are recycled, so each
 * bind tags the row view with its contact id and the callbacks check that tag before writing.
 */
package com.prirerio.connectify.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.ChatActivity;
import com.prirerio.connectify.Models.Friend;
import com.prirerio.connectify.Models.Message;
import com.prirerio.connectify.R;
import com.prirerio.connectify.ViewHolders.FriendVH;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class ChatFragment extends Fragment {

    private static final String TAG = "ChatFragment";

    /**
     * Points at the same Messages/<uid> node as mCurrentUserMessagesRef. It serves the one-shot
     * reads in updateChatListLastMsg and the listener removal in the teardown methods.
     */
    private DatabaseReference mReceiverMsgRef;
    /**
     * Messages/<uid>, whose child keys are the other users' ids. The adapter query, the empty-list
     * listener, the child listener and deleteChat all work on this node.
     */
    private DatabaseReference mCurrentUserMessagesRef;
    private RecyclerView chatsRecyclerView;
    /**
     * Uid of the signed-in user, set once in onCreateView. The last-message callbacks compare each
     * message's sender against it.
     */
    private String senderMessageUserId;
    /**
     * Assigned in retriveChatList during onCreateView; the lifecycle methods null-check it before
     * use.
     */
    private FirebaseRecyclerAdapter adapter;
    private DatabaseReference mUserRef;
    /**
     * mCurrentUserMessagesListener stays attached while the fragment is started, while each bind
     * hands a new mReceiverMsgListener to a one-shot read.
     */
    private ValueEventListener mReceiverMsgListener, mCurrentUserMessagesListener;
    private TextView noChatsMsg;
    private ProgressBar progressBar;
    /**
     * Overwritten on every last-message read, so each holds only the query of the latest read.
     */
    private Query lastMsgRef, lastMsgReceiverRef;
    private ChildEventListener mChildListener;
    /**
     * Kept so the teardown methods can dismiss a delete dialog that is still open.
     */
    private AlertDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: in");
        View view = inflater.inflate(R.layout.chat_fragment, container, false);

        //Creating reference for current user id
        senderMessageUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        chatsRecyclerView = view.findViewById(R.id.recycler_chats_list);
        progressBar = view.findViewById(R.id.chatProgressBar);
        noChatsMsg = view.findViewById(R.id.no_chats_msg);

        chatsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCurrentUserMessagesRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("Messages").
                        child(senderMessageUserId);

        mReceiverMsgRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("Messages").child(senderMessageUserId);

        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users");

        // These three calls only build the adapter and listeners; nothing is read until onStart
        // attaches them. retriveChatList runs before the child listener is built, so the adapter
        // those callbacks use already exists.
        checkChatsList();
        retriveChatList();
        updateChatListOnRemoval();

        return view;
    }

    //Check if anyone is added to chat list
    private void checkChatsList() {

        // Hidden again when the listener below gets its first snapshot or an error; onStart and
        // onHiddenChanged(false) show it again before reattaching.
        progressBar.setVisibility(View.VISIBLE);

        // Built here but attached in onStart or onHiddenChanged(false). It fires on every change
        // under Messages/<uid>, so deleting the last conversation brings the empty-list message
        // back.
        mCurrentUserMessagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // exists() is false when the user has no conversation node at all, for example
                // after the last chat has been removed.
                if (snapshot.exists()) {
                    noChatsMsg.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                } else {
                    noChatsMsg.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        };

    }


    //Update Chatlist onDelete
    private void updateChatListOnRemoval() {

        // An added or removed conversation makes every visible row bind again, and each bind
        // starts fresh reads of the contact's profile and last messages. The changed, moved and
        // cancelled callbacks do nothing.
        mChildListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // adapter is set in onCreateView, before onStart attaches this listener, so it is
                // non-null whenever this runs.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };


    }

    //Retrieving Current User Chats List
    private void retriveChatList() {

        // Each child of Messages/<uid> becomes one row. The snapshot is parsed as Friend, but
        // onBindViewHolder uses only the row's key.
        FirebaseRecyclerOptions<Friend> options =
                new FirebaseRecyclerOptions.Builder<Friend>()
                        .setQuery(mCurrentUserMessagesRef, Friend.class).build();


        adapter = new FirebaseRecyclerAdapter<Friend, FriendVH>(options) {
            @Override
            protected void onBindViewHolder(@NonNull FriendVH holder, int position, @NonNull Friend model) {

                // The row key is the other user's id; for example, the child
                // Messages/<uid>/<otherId> yields otherId.
                String receiverChatUserId = getRef(position).getKey();
                // The reads below answer later, and each writes into the holder only while it
                // still shows this chat.
                holder.itemView.setTag(receiverChatUserId);

                // The two reads are independent and may finish in either order. The last-message
                // read fills gender and bio, while the profile read fills the name, picture and
                // click handlers.
                updateChatListLastMsg(receiverChatUserId, holder);
                updateUserChatListInfo(receiverChatUserId, holder);

            }

            @NonNull
            @Override
            public FriendVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.friends_layout, parent, false);
                return new FriendVH(view);
            }
        };


    }


    //User Chat List Info
    private void updateUserChatListInfo(String receiverChatUserId,
                                        FriendVH holder) {


        // One-shot read of the contact's profile. If the record is missing or the row now shows
        // another chat, nothing is written and the view keeps what it showed before.
        mUserRef.child(receiverChatUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists() && receiverChatUserId.equals(holder.itemView.getTag())) {


                    // Every existing Users record is expected to carry fullName, because its value
                    // is used without a null check.
                    String fname = snapshot.child("fullName").getValue().toString();
                    holder.fname.setText(fname);

                    if (snapshot.child("imageUrl").exists()) {

                        // The stored URL is passed to setImageURI as it is; profiles without
                        // imageUrl get the bundled default picture.
                        Uri imageUri = Uri.parse(snapshot.child("imageUrl").getValue().toString());
                        holder.profilePic.setImageURI(imageUri);

                    } else {
                        holder.profilePic.setImageResource(R.drawable.user_default);
                    }

                    // The one-element array lets the anonymous listener update the time. Each bind
                    // makes a new array, so rebinding resets the guard. For example, clicks at
                    // elapsedRealtime 5000, 5600 and 6100 ms open the chat on the first and third
                    // only, because 5600 - 5000 = 600 < 1000 while 6100 - 5000 = 1100.
                    final long[] lastClickTime = { 0 };
                    holder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Preventing multiple clicks, using threshold of 1 second
                            if (SystemClock.elapsedRealtime() - lastClickTime[0] < 1000){
                                return;
                            }
                            lastClickTime[0] = SystemClock.elapsedRealtime();

                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("userIdKey", receiverChatUserId);
                            startActivity(intent);

                        }
                    });


                    //Delete Chat

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // fname and the id come from the bind that set this listener.
                            // Returning true marks the long press as handled, so it does not also
                            // count as a click.
                            showDeleteChatDialog(fname, receiverChatUserId);
                            return true;
                        }
                    });

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Also hides the progress bar, which checkChatsList may have left visible.
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * The dialog is stored in mDialog so that onStop, onDetach, onDestroy and
     * onHiddenChanged(true) can dismiss it. Opening another dialog replaces the stored reference.
     */
    private void showDeleteChatDialog(String fname, String receiverChatUserId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Delete Chat")
                .setMessage("Confirm delete chats of " + fname)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletion starts only from the positive button; Cancel just dismisses the
                        // dialog.
                        deleteChat(receiverChatUserId, fname);

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Removes only Messages/<uid>/<contactId>, the current user's copy, and leaves
     * Messages/<contactId>/<uid> untouched. While the adapter listens, it drops the row when the
     * child disappears, and the value and child listeners update the empty-list message and rebind
     * the rows.
     */
    private void deleteChat(String receiverChatUserId, String fname) {

        mCurrentUserMessagesRef.child(receiverChatUserId)
                .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Only a successful removal shows a toast; a failed one produces no message.
                if(task.isSuccessful()){
                    Toast.makeText(getContext(), fname +" chat deleted", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //Update Last Msg
    private void updateChatListLastMsg(String receiverChatUserId,
                                       FriendVH holder) {

        // Every row bind replaces this field, so it holds the most recently bound row's listener.
        mReceiverMsgListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The snapshot covers the whole Messages/<uid> node. Only the existence of this
                // contact's child is checked before its last message is loaded, so a row for a
                // chat that is already gone gets no update.
                if (snapshot.child(receiverChatUserId).exists()) {


                    // limitToLast(1) keeps the child with the greatest key, so at most one message
                    // from the current user's copy is returned.
                    lastMsgRef
                            = FirebaseDatabase.getInstance().getReference()
                            .child("Messages")
                            .child(senderMessageUserId).child(receiverChatUserId)
                            .limitToLast(1);

                    lastMsgRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            // The row may have been recycled for another contact while the read
                            // was pending; a mismatched tag drops the result.
                            if (!receiverChatUserId.equals(holder.itemView.getTag())) {
                                return;
                            }
                            // Because of limitToLast(1), this loop runs at most once.
                            for (DataSnapshot child : snapshot.getChildren()) {

                                Message message = child.getValue(Message.class);
                                holder.gender.setText(message.getTime());
                                // The preview is cut to 30 characters plus an ellipsis. A
                                // 45-character message shows its first 30 characters followed by
                                // "...", 33 characters in all, while a 30-character message is
                                // shown whole.
                                if (message.getMsg().length() > 30) {
                                    String lastMessage = message.getMsg().substring(0, 30) + "...";
                                    holder.bio.setText(lastMessage);
                                } else {
                                    holder.bio.setText(message.getMsg());
                                }

                                // A message the current user sent shows in gray italic. For an
                                // incoming message, the style depends on the status in the
                                // contact's copy, which is read next.
                                if (message.getFrom().equals(senderMessageUserId)) {
                                    holder.bio.setTypeface(null, Typeface.ITALIC);
                                    holder.bio.setTextColor(holder.bio.getResources().getColor(android.R.color.tab_indicator_text));

                                } else {

                                    // Reads the latest message of Messages/<contactId>/<uid>, the
                                    // contact's copy of the same conversation.
                                    lastMsgReceiverRef
                                            = FirebaseDatabase.getInstance().getReference()
                                            .child("Messages")
                                            .child(receiverChatUserId).child(senderMessageUserId).limitToLast(1);
                                    lastMsgReceiverRef
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                    if (!receiverChatUserId.equals(holder.itemView.getTag())) {
                                                        return;
                                                    }
                                                    for (DataSnapshot child : snapshot.getChildren()) {
                                                        // Bold primary colour only when that copy's status
                                                        // is exactly "Delivered"; any other status gives
                                                        // gray italic. getStatus() must be non-null for this
                                                        // comparison.
                                                        if (child.getValue(Message.class).getStatus()
                                                                .equals("Delivered")) {
                                                            holder.bio.setTypeface(null, Typeface.BOLD);

                                                            holder.bio.setTextColor(holder.bio.getResources().getColor(R.color.colorPrimary));
                                                        } else {

                                                            holder.bio.setTextColor(holder.bio.getResources()
                                                                    .getColor(android.R.color.tab_indicator_text));
                                                            holder.bio.setTypeface(null, Typeface.ITALIC);
                                                        }
                                                    }

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {
                                                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });


                                }
                            }


                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            // An error on the node read is ignored, so the row's preview and time keep their
            // previous text.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // This one-shot read runs per bind. The adapter binds the row again when its conversation
        // changes, so a new message is read here.
        mReceiverMsgRef.addListenerForSingleValueEvent(mReceiverMsgListener);

    }


    /**
     * Listeners are attached here rather than in onCreateView so that they run only while the
     * fragment is started; the null checks guard fields that onCreateView sets.
     */
    @Override
    public void onStart() {

        Log.d(TAG, "onStart: in");

        super.onStart();

        if (adapter != null) {
            adapter.startListening();
            // The adapter is set on the RecyclerView again because onStop cleared it.
            chatsRecyclerView.setAdapter(adapter);

        }

        if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
            // The progress bar stays visible until the value listener's first callback hides it.
            progressBar.setVisibility(View.VISIBLE);
            mCurrentUserMessagesRef.addValueEventListener(mCurrentUserMessagesListener);
        }

        if (mCurrentUserMessagesRef != null && mChildListener != null)
            mCurrentUserMessagesRef.addChildEventListener(mChildListener);

    }

    /**
     * Mirrors onStart: it stops the adapter, removes the database listeners and closes any open
     * delete dialog.
     */
    @Override
    public void onStop() {

        Log.d(TAG, "onStop: in");
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
            chatsRecyclerView.setAdapter(null);
        }

        // Only the listener from the latest bind is held in mReceiverMsgListener, so it is the
        // only one removed here.
        if (mReceiverMsgListener != null && mReceiverMsgRef != null) {
            mReceiverMsgRef.removeEventListener(mReceiverMsgListener);
        }

        if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
            mCurrentUserMessagesRef.removeEventListener(mCurrentUserMessagesListener);
        }

        if (mCurrentUserMessagesRef != null && mChildListener != null)
            mCurrentUserMessagesRef.removeEventListener(mChildListener);

        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Repeats the onStop teardown when the fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: in");
        if (adapter != null) {
            adapter.stopListening();
            chatsRecyclerView.setAdapter(null);
        }

        if (mReceiverMsgListener != null && mReceiverMsgRef != null) {
            mReceiverMsgRef.removeEventListener(mReceiverMsgListener);
        }

        if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
            mCurrentUserMessagesRef.removeEventListener(mCurrentUserMessagesListener);
        }

        if (mCurrentUserMessagesRef != null && mChildListener != null)
            mCurrentUserMessagesRef.removeEventListener(mChildListener);

        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }
    }

    /**
     * Runs the same teardown again when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: in");
        super.onDestroy();
        if (adapter != null) {
            adapter.stopListening();
            chatsRecyclerView.setAdapter(null);
        }

        if (mReceiverMsgListener != null && mReceiverMsgRef != null) {
            mReceiverMsgRef.removeEventListener(mReceiverMsgListener);
        }

        if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
            mCurrentUserMessagesRef.removeEventListener(mCurrentUserMessagesListener);
        }

        if (mCurrentUserMessagesRef != null && mChildListener != null)
            mCurrentUserMessagesRef.removeEventListener(mChildListener);

        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
        }

    }

    /**
     * Runs when a fragment transaction hides or shows this fragment. Hiding runs the onStop
     * teardown and showing repeats the onStart setup, so a hidden fragment stops receiving
     * database updates.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged: in");
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.d(TAG, "onHiddenChanged: hidden");
            if (adapter != null) {
                adapter.stopListening();
                chatsRecyclerView.setAdapter(null);
            }

            if (mReceiverMsgListener != null && mReceiverMsgRef != null) {
                mReceiverMsgRef.removeEventListener(mReceiverMsgListener);
            }

            if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
                mCurrentUserMessagesRef.removeEventListener(mCurrentUserMessagesListener);
            }

            if (mCurrentUserMessagesRef != null && mChildListener != null)
                mCurrentUserMessagesRef.removeEventListener(mChildListener);

            if (mDialog != null) {
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
        } else {
            // Showing the fragment reattaches the adapter and both Messages/<uid> listeners and
            // shows the progress bar again until the first value arrives.
            Log.d(TAG, "onHiddenChanged: shown");
            if (adapter != null) {
                adapter.startListening();
                chatsRecyclerView.setAdapter(adapter);
            }

            if (mCurrentUserMessagesRef != null && mCurrentUserMessagesListener != null) {
                progressBar.setVisibility(View.VISIBLE);
                mCurrentUserMessagesRef.addValueEventListener(mCurrentUserMessagesListener);
            }

            if (mCurrentUserMessagesRef != null && mChildListener != null)
                mCurrentUserMessagesRef.addChildEventListener(mChildListener);
        }
    }
}
