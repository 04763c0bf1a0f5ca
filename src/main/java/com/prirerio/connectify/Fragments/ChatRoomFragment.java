/*
 * Lists the chat rooms stored under the "Chat Rooms" database node and lets the signed-in user
 * create new ones. onCreateView wires the views and builds two things without attaching either: a
 * listener that switches between a spinner and an empty-list message, and a list adapter. onStart
 * and onHiddenChanged(false) attach them, and onStop and onHiddenChanged(true) detach them.
 * Creating a room runs from the dialog through name checks and existence reads to three chained
 * writes under the room key. Each list row reads its room's "info" node and then the creator's
 * "Users" entry to show who made it and to open the room.
 */
package com.prirerio.connectify.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.ChatRoomActivity;
import com.prirerio.connectify.Models.ChatReq;
import com.prirerio.connectify.R;
import com.prirerio.connectify.ViewHolders.ChatRoomListVH;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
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

public class ChatRoomFragment extends Fragment
{
    private AlertDialog mDialog;
    private FirebaseAuth mAuth;
    /**
     * Stays null if no user was signed in when the view was created; createRoom writes it as
     * "byUid".
     */
    private String currentUserUid;
    private FirebaseUser currentUser;
    private DatabaseReference mRoomRef;
    private ProgressBar noRoomProgress;
    private LinearLayout noRoomMsg;
    private RecyclerView roomListRecyclerView;
    private FirebaseRecyclerAdapter adapter;
    private DatabaseReference mUserRef;
    /**
     * Shared by every row: each creator lookup and each click overwrites it, so the click handler
     * reassigns it from its own snapshot before use.
     */
    private String roomCreatorName;
    /**
     * One instance, built by checkRoomsExistence, so that each removeEventListener call matches
     * the listener added earlier.
     */
    private ValueEventListener mRoomRefListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.chat_room_fragment, container, false);
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        // The uid is read once here, and later writes use this cached value.
        if (currentUser != null)
        {
            currentUserUid = currentUser.getUid();
        }
        noRoomMsg = view.findViewById(R.id.no_room_msg);
        noRoomProgress = view.findViewById(R.id.no_room_progress);
        // Each child key under this node is a room name, and the same key is stored as the room's
        // "uid".
        mRoomRef = FirebaseDatabase.getInstance().getReference().child("Chat Rooms");
        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        roomListRecyclerView = view.findViewById(R.id.chat_room_list);
        roomListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The empty-room message and the create button both open the same creation dialog.
        noRoomMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateRoomDialog();
            }
        });
        Button createRoomBtn = view.findViewById(R.id.create_room_btn);
        createRoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateRoomDialog();
            }
        });
        // Both only build objects here; the null checks in onStart pass because onCreateView
        // always runs before it.
        checkRoomsExistence();
        populateRoomsList();
        return view;
    }

    private void showCreateRoomDialog()
    {
        View dialogView = getLayoutInflater().inflate(R.layout.room_creation_dialog, null, false);
        // Read only when Create is pressed, so the listener sees whatever text is in the field at
        // that moment.
        EditText roomName = dialogView.findViewById(R.id.chat_room_new_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.ic_public);
        // AlertDialog closes itself after a button click, so the checks run with the dialog
        // already gone; for example, "  lobby " is checked as "lobby".
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkRoomExistence(roomName.getText().toString().trim());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mDialog = builder.create();
        // Only the two buttons or Back can close the dialog, so a stray touch does not lose the
        // typed name.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Rejects an empty name, any name longer than 30 characters, so a name of exactly 30 is
     * accepted, and any name with a character that a database key can't hold. The room name
     * becomes the child key under "Chat Rooms". If a read is cancelled, nothing is created and no
     * message is shown.
     */
    private void checkRoomExistence(String roomName)
    {
        // Because the caller trims the text, a name made only of spaces arrives as "" and is
        // rejected here.
        if (!TextUtils.isEmpty(roomName))
        {
            // The (?s) flag lets "." also match line breaks, so a forbidden character after a
            // newline is still found; "a.b" or "x\n#" is rejected.
            if (roomName.matches("(?s).*[./#$\\[\\]].*"))
            {
                Toast.makeText(getContext(), "Room name should not contain . / # $ [ or ]", Toast.LENGTH_SHORT).show();
            }
            else if (roomName.length() <= 30)
            {
                // The first read covers the whole rooms node. If it holds nothing, the per-room
                // read is skipped.
                mRoomRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot rootSnapshot) {
                        if (rootSnapshot.exists())
                        {
                            // The second read looks only at this name's key. Example: "lobby"
                            // already present shows the toast, while "lobby2" goes to createRoom.
                            mRoomRef.child(roomName).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                {
                                    if (dataSnapshot.exists())
                                    {
                                        Toast.makeText(getContext(), "Room Name Already Exists", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        createRoom(roomName);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                        else
                        {
                            // No rooms exist at all, so the name cannot be taken.
                            createRoom(roomName);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            else
            {
                Toast.makeText(getContext(), "Room name length should not be greater than 30 chars", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), "Room name should not be empty!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three writes run in a chain. Each starts only after the one before it succeeds; a failed
     * step stops the chain with no message, and the later fields are not written.
     */
    private void createRoom(String roomName)
    {
        HashMap<String, Object> map = new HashMap<>();
        // The list reads this value back as model.getUid() for the row title and the room key.
        map.put("uid", roomName);
        mRoomRef.child(roomName).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                if (task.isSuccessful())
                {
                    // Stores an empty string, so "Messages" exists as a child of the room before
                    // any message is written.
                    mRoomRef.child(roomName).child("Messages").setValue("").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task)
                        {
                            if (task.isSuccessful())
                            {
                                HashMap<String, Object> objectHashMap = new HashMap<>();
                                objectHashMap.put("byUid", currentUserUid);
                                // The date and time are formatted strings in the device's default
                                // locale and time zone, not a timestamp.
                                objectHashMap.put("creationDate", getCurrentDate());
                                objectHashMap.put("creationTime", getCurrentTime());
                                // updateChildren merges these three fields into "info" and leaves
                                // any other children alone.
                                mRoomRef.child(roomName).child("info").updateChildren(objectHashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task)
                                    {
                                        if (task.isSuccessful())
                                        {
                                            // The map is no longer needed once the write has
                                            // succeeded.
                                            objectHashMap.clear();
                                            Toast.makeText(getContext(), roomName+ " created successfully", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    private String getCurrentDate()
    {
        Calendar calendar = Calendar.getInstance();
        // The output is the abbreviated month, a two-digit day, a comma, then the four-digit year,
        // with no space after the comma.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy");
        return simpleDateFormat.format(calendar.getTime());
    }

    private String getCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        // 12-hour clock with a marker; 14:07 becomes "02:07 PM" in an English locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (adapter != null)
        {
            adapter.startListening();
            // The adapter is set only after it starts listening; onStop sets it back to null.
            roomListRecyclerView.setAdapter(adapter);
        }
        if ((mRoomRef != null) && (mRoomRefListener != null))
        {
            // The spinner stays visible until the listener's first callback hides it.
            noRoomProgress.setVisibility(View.VISIBLE);
            // A value listener delivers the current snapshot at once and then again on every
            // change under "Chat Rooms".
            mRoomRef.addValueEventListener(mRoomRefListener);
        }
    }

    /**
     * Each bind reads that room's "info" node once. The adapter binds the row again whenever
     * anything under the room changes, so creator, date and time appear once "info" is written.
     */
    private void populateRoomsList()
    {
        // Each direct child of "Chat Rooms" becomes one row, parsed into ChatReq.
        FirebaseRecyclerOptions<ChatReq> options = new FirebaseRecyclerOptions.Builder<ChatReq>().setQuery(mRoomRef, ChatReq.class).build();
        adapter = new FirebaseRecyclerAdapter<ChatReq, ChatRoomListVH>(options){
            @Override
            protected void onBindViewHolder(@NonNull ChatRoomListVH holder, final int position, @NonNull final ChatReq model)
            {
                holder.roomName.setText(model.getUid());
                // The tag marks which room the holder currently shows, and the async callbacks
                // below check it.
                holder.itemView.setTag(model.getUid());
                mRoomRef.child(model.getUid()).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot roomInfoSnapshot)
                    {
                        // A holder bound to another room since the read began is left alone.
                        if (roomInfoSnapshot.exists() && model.getUid().equals(holder.itemView.getTag()))
                        {
                            // Read once per bind and reused both for the user lookup and as the
                            // placeholder text below.
                            String creatorUid = roomInfoSnapshot.child("byUid").getValue().toString();
                            mUserRef.child(creatorUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                                {
                                    if (dataSnapshot.exists() && model.getUid().equals(holder.itemView.getTag()))
                                    {
                                        // Sets the shared field, which any later row lookup may
                                        // overwrite.
                                        roomCreatorName = dataSnapshot.child("fullName").getValue().toString();
                                        holder.roomBy.setText("Created by : "+roomCreatorName);
                                        // A one-element array lets the click listener update the
                                        // value. A new zero per bind means the first click always
                                        // passes.
                                        final long[] lastClickTime = {0};
                                        holder.itemView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v)
                                            {
                                                // Reassigned from this row's own snapshot, because
                                                // another row may have changed the shared field
                                                // since this bind.
                                                roomCreatorName = dataSnapshot.child("fullName").getValue().toString();
                                                long now = SystemClock.elapsedRealtime();
                                                // Clicks within 1000 ms of the last accepted one are
                                                // dropped: one accepted at 5000 ignores 5600 and
                                                // accepts 6000, since 6000 - 5000 is not below 1000.
                                                if (now - lastClickTime[0] < 1000) {
                                                    return;
                                                }
                                                lastClickTime[0] = SystemClock.elapsedRealtime();
                                                Intent chatIntent = new Intent(getContext(), ChatRoomActivity.class);
                                                // The room key and creator name are passed to
                                                // ChatRoomActivity under these two extra keys.
                                                chatIntent.putExtra("roomNameKey", model.getUid());
                                                chatIntent.putExtra("roomOwnerNameKey", roomCreatorName);
                                                startActivity(chatIntent);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // The creator uid shows only until the user lookup above answers on
                            // the main thread and replaces it with "Created by : <name>".
                            String creationDate = roomInfoSnapshot.child("creationDate").getValue().toString();
                            String creationTime = roomInfoSnapshot.child("creationTime").getValue().toString();
                            holder.roomBy.setText(creatorUid);
                            holder.roomDateTime.setText("At "+creationDate+" "+creationTime);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {

                    }
                });
            }

            @NonNull
            @Override
            public ChatRoomListVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
            {
                // attachToRoot is false because RecyclerView adds the row view itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_room_list_layout, viewGroup, false);
                return new ChatRoomListVH(view);
            }
        };
    }

    /**
     * Only builds the listener; onStart attaches it. The spinner shown here is hidden by the first
     * snapshot, whether or not any rooms exist, or by a cancelled read.
     */
    private void checkRoomsExistence()
    {
        noRoomProgress.setVisibility(View.VISIBLE);
        mRoomRefListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot rootSnapshot)
            {
                // False both when "Chat Rooms" is absent and when it has no children, so either
                // case shows the empty message.
                if (rootSnapshot.exists())
                {
                    noRoomProgress.setVisibility(View.GONE);
                    noRoomMsg.setVisibility(View.GONE);
                }
                else
                {
                    noRoomProgress.setVisibility(View.GONE);
                    noRoomMsg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read gives an error toast and no empty-list message.
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                noRoomProgress.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (adapter != null)
        {
            // stopListening detaches the adapter's database listener; clearing the adapter drops
            // the rows until onStart sets it again.
            adapter.stopListening();
            roomListRecyclerView.setAdapter(null);
        }
        if ((mRoomRef != null) && (mRoomRefListener != null))
        {
            // Removing the same instance stops empty-state callbacks while the fragment is
            // stopped.
            mRoomRef.removeEventListener(mRoomRefListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // hide() and show() do not move a fragment through onStop or onStart. This branch repeats
        // their teardown on hide and their setup on show.
        if (hidden)
        {
            if (adapter != null)
            {
                adapter.stopListening();
                roomListRecyclerView.setAdapter(null);
            }
            if ((mRoomRef != null) && (mRoomRefListener != null))
            {
                mRoomRef.removeEventListener(mRoomRefListener);
            }
        }
        else
        {
            if (adapter != null)
            {
                adapter.startListening();
                roomListRecyclerView.setAdapter(adapter);
            }
            if ((mRoomRef != null) && (mRoomRefListener != null))
            {
                // The spinner comes back until the reattached listener delivers its first
                // snapshot.
                noRoomProgress.setVisibility(View.VISIBLE);
                mRoomRef.addValueEventListener(mRoomRefListener);
            }
        }
    }
}
