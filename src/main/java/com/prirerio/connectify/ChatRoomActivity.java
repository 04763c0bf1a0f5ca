/*
 * Shows and sends messages for one public room whose name comes in the intent and also serves as
 * its database key. onCreate sets up the toolbar, the two references and the send button, and
 * retrieveMsgs then wires a FirebaseRecyclerAdapter to the room's message list. onStart and onStop
 * switch that adapter on and off. Sending pushes a new child under the room, and the adapter picks
 * it up like any other change. For rows from other users, the sender's name and picture are looked
 * up again at every bind.
 */
package com.prirerio.connectify;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prirerio.connectify.Models.ChatRoomMessage;
import com.prirerio.connectify.MyConstants.DBConstants;
import com.prirerio.connectify.MyConstants.LocalConstants;
import com.prirerio.connectify.ViewHolders.ChatRoomMessageVH;

import java.util.HashMap;

/**
 * A public chat room: everyone reads and writes "Chat Rooms"/<room>/"Messages". The user's own
 * messages show on the right; other users' on the left with their name and picture.
 */
public class ChatRoomActivity extends PresenceActivity {
    RecyclerView messagesRecyclerView;
    EditText msgContent;
    ImageButton sendBtn;
    /**
     * currentUserId decides, for each row, which side of the layout the message uses.
     */
    String roomName, currentUserId;
    /**
     * mUserRef points at the whole users node; each row appends the sender's uid to it.
     */
    DatabaseReference mRoomMessagesRef, mUserRef;
    FirebaseRecyclerAdapter<ChatRoomMessage, ChatRoomMessageVH> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        // The room name is both the title and the child key under the chat rooms node, so it has
        // to match the stored room exactly.
        roomName = getIntent().getStringExtra(LocalConstants.ROOM_NAME);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(roomName);
        getSupportActionBar().setSubtitle("by " + getIntent().getStringExtra(LocalConstants.ROOM_OWNER_NAME));

        // Requires a signed-in user; the uid is used both for writing and for telling own rows
        // apart.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRoomMessagesRef = FirebaseDatabase.getInstance().getReference().child(DBConstants.CHAT_ROOMS)
                .child(roomName).child(DBConstants.MESSAGES_ROOM_REF);
        mUserRef = FirebaseDatabase.getInstance().getReference().child(DBConstants.USERS_REF);

        messagesRecyclerView = findViewById(R.id.chat_room_messages_list);
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        msgContent = findViewById(R.id.private_msg_content);
        sendBtn = findViewById(R.id.private_send_msg_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgStr = msgContent.getText().toString().trim();
                // Whitespace-only input is dropped; the field is cleared before the write, so a
                // second tap reads an empty field and sends nothing.
                if (!TextUtils.isEmpty(msgStr)) {
                    msgContent.setText("");
                    sendMessage(msgStr);
                }
            }
        });
        retrieveMsgs();
    }

    /**
     * The keys must match ChatRoomMessage's properties so the adapter can map each child back;
     * date and time use PresenceActivity's formats.
     */
    private void sendMessage(String msgStr) {
        HashMap<String, Object> msgMap = new HashMap<>();
        msgMap.put("date", getCurrentDate());
        msgMap.put("time", getCurrentTime());
        msgMap.put("msg", msgStr);
        msgMap.put("senderUid", currentUserId);
        // push() creates a time-ordered unique key, so the list, ordered by key, shows messages in
        // the order they were sent.
        mRoomMessagesRef.push().updateChildren(msgMap);
    }

    private void retrieveMsgs() {
        FirebaseRecyclerOptions<ChatRoomMessage> options = new FirebaseRecyclerOptions.Builder<ChatRoomMessage>()
                .setQuery(mRoomMessagesRef, ChatRoomMessage.class).build();
        adapter = new FirebaseRecyclerAdapter<ChatRoomMessage, ChatRoomMessageVH>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final ChatRoomMessageVH holder, int position, @NonNull ChatRoomMessage model) {
                // Every visibility is set on each bind because a holder can be recycled between an
                // own row and another user's row.
                boolean own = model.getSenderUid().equals(currentUserId);
                holder.senderMsg.setVisibility(own ? View.VISIBLE : View.GONE);
                holder.receiverMsg.setVisibility(own ? View.GONE : View.VISIBLE);
                holder.receiverFname.setVisibility(own ? View.GONE : View.VISIBLE);
                holder.receiverImage.setVisibility(own ? View.GONE : View.VISIBLE);
                if (own) {
                    holder.senderMsg.setText(model.getMsg());
                    // Own rows need no sender lookup, so they return before the database read.
                    return;
                }
                holder.receiverMsg.setText(model.getMsg());
                // One read per bind, so a row scrolled back into view reads its sender again.
                mUserRef.child(model.getSenderUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.child(DBConstants.FULL_NAME).exists())
                            holder.receiverFname.setText(snapshot.child(DBConstants.FULL_NAME).getValue().toString());
                        // A missing picture falls back to the bundled default, so a recycled
                        // holder does not keep an earlier sender's photo.
                        if (snapshot.child(DBConstants.IMAGE_URL).exists()) {
                            holder.receiverImage.setImageURI(Uri.parse(snapshot.child(DBConstants.IMAGE_URL).getValue().toString()));
                        } else {
                            holder.receiverImage.setActualImageResource(R.drawable.user_default);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(ChatRoomActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @NonNull
            @Override
            public ChatRoomMessageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_msg_layout, parent, false);
                return new ChatRoomMessageVH(view);
            }

            @Override
            public void onDataChanged() {
                // Each change scrolls to the newest message.
                if (getItemCount() > 0)
                    messagesRecyclerView.scrollToPosition(getItemCount() - 1);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter listens from onStart to onStop, and onStop detaches it, as in ChatActivity.
        adapter.startListening();
        messagesRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
        messagesRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, but only the Up arrow acts, finishing back to the previous
        // screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
