package com.prirerio.connectify.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.prirerio.connectify.Models.ChatReq;
import com.prirerio.connectify.ProfileActivity;
import com.prirerio.connectify.R;
import com.prirerio.connectify.ViewHolders.ChatReqVH;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class RequestsFragment extends Fragment {
    private static final String TAG = "RequestsFragment";
    private RecyclerView reqListRecyclerView;
    private TextView noRequestsMsg;
    private ProgressBar progressBar;

    private String receiverUserId;

    private DatabaseReference currentUserChatReqRef, chatReqRef, mUserRef, friendListRef;
    FirebaseRecyclerAdapter adapter;

    ValueEventListener chatReqRefListener, currentUserChatReqRefListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.requests_fragment, container, false);
        reqListRecyclerView = view.findViewById(R.id.recycler_requests_lists);
        reqListRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        progressBar = view.findViewById(R.id.requests_progress_bar);
        noRequestsMsg = view.findViewById(R.id.no_requests_msg);

        reqListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        receiverUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        currentUserChatReqRef = FirebaseDatabase.getInstance().getReference().child("Chat Requests")
                .child(receiverUserId);

        chatReqRef = FirebaseDatabase.getInstance().getReference().child("Chat Requests");

        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users");

        friendListRef = FirebaseDatabase.getInstance().getReference().child("Friends List");

        checkReqListEmptiness();
        populateRequestsList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        /*
         * Can not continue adapter listening if there is no adapter
         * made which is checked here */
        if (adapter != null) {
            adapter.startListening();
            reqListRecyclerView.setAdapter(adapter);
        }

        //check for ChatRequestsList emptiness also listening
        if (currentUserChatReqRef != null && currentUserChatReqRefListener != null) {
            progressBar.setVisibility(View.VISIBLE);
            currentUserChatReqRef.addValueEventListener(currentUserChatReqRefListener);
        }
    }

    private void checkReqListEmptiness() {
        progressBar.setVisibility(View.VISIBLE);
        currentUserChatReqRefListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    progressBar.setVisibility(View.GONE);
                    noRequestsMsg.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    noRequestsMsg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void populateRequestsList() {
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<ChatReq>()
                .setQuery(currentUserChatReqRef, ChatReq.class)
                .build();

        adapter = new FirebaseRecyclerAdapter<ChatReq, ChatReqVH>(options) {
            @NonNull
            @Override
            public ChatReqVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_req_layout, parent, false);
                return new ChatReqVH(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull ChatReqVH chatReqVH, int position, @NonNull ChatReq chatReq) {
                //fetching data for a request
                Log.d(TAG, "onBindViewHolder: in");
                mUserRef.child(chatReq.getUid())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                chatReqVH.fname.setText(snapshot.child("fullName").getValue().toString());
                                chatReqVH.gender.setText(snapshot.child("gender").getValue().toString());
                                if (snapshot.child("imageUrl").exists()) {
                                    Uri imageUri = Uri.parse(snapshot.child("imageUrl").getValue().toString());
                                    chatReqVH.profilePic.setImageURI(imageUri);
                                } else {
                                    chatReqVH.profilePic.setActualImageResource(R.drawable.user_default);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                chatReqVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(getContext(), ProfileActivity.class);
                        in.putExtra("userIdKey", chatReq.getUid());
                        startActivity(in);
                    }
                });

                if (chatReq.getReq_type().equals("received")) {
                    chatReqVH.confirmBtn.setVisibility(View.VISIBLE);
                    chatReqVH.declineBtn.setText("DECLINE");
                    chatReqVH.confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmReq(chatReq.getUid());
                        }
                    });

                    chatReqVH.declineBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelReq(chatReq.getUid());
                        }
                    });

                } else {
                    chatReqVH.confirmBtn.setVisibility(View.GONE);
                    chatReqVH.friendConnect.setVisibility(View.INVISIBLE);
                    chatReqVH.friendConnect.setHeight(0);
                    chatReqVH.declineBtn.setText("CANCEL SENT REQUEST");
                    chatReqVH.declineBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelReq(chatReq.getUid());
                        }
                    });
                }

                Log.d(TAG, "onBindViewHolder: out");
            }
        };
    }

    public void confirmReq(final String senderUserId) {
        final HashMap friendMapSender = new HashMap();
        friendMapSender.put("friends", "saved");
        friendMapSender.put("uid", senderUserId);

        friendListRef.child(receiverUserId).child(senderUserId)
                .updateChildren(friendMapSender)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            friendMapSender.clear();
                            final HashMap friendMapReceiver = new HashMap();
                            friendMapReceiver.put("friends", "saved");
                            friendMapReceiver.put("uid", receiverUserId);
                            friendListRef.child(senderUserId).child(receiverUserId)
                                    .updateChildren(friendMapReceiver)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                friendMapReceiver.clear();
                                                Toast.makeText(getContext(), "Request Accepted", Toast.LENGTH_SHORT).show();
                                                removeSenderReceiverChatReq(senderUserId, receiverUserId);
                                            }
                                        }
                                    });
                        }
                    }
                });

    }

    private void removeSenderReceiverChatReq(String senderUserId, final String receiverUserId) {
        chatReqRef.child(receiverUserId).child(senderUserId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            chatReqRef.child(senderUserId).child(receiverUserId)
                                    .removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            task.isSuccessful();
                                        }
                                    });
                        }
                    }
                });
    }

    private void cancelReq(String senderUserId) {
        removeSenderReceiverChatReq(senderUserId, receiverUserId);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //fragment has gone
            //removing listeners
            if (adapter != null) {
                adapter.stopListening();
                reqListRecyclerView.setAdapter(null);
            }
            if ((currentUserChatReqRef != null) && (currentUserChatReqRefListener != null))
                currentUserChatReqRef.removeEventListener(currentUserChatReqRefListener);

        } else {
            //fragment has come back
            //added listeners
            if (adapter != null) {
                adapter.startListening();
                reqListRecyclerView.setAdapter(adapter);
            }

            //check for ChatRequestsList emptiness also listening
            if (currentUserChatReqRef != null && currentUserChatReqRefListener != null) {
                progressBar.setVisibility(View.VISIBLE);
                currentUserChatReqRef.addValueEventListener(currentUserChatReqRefListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
            reqListRecyclerView.setAdapter(null);
        }

        if ((currentUserChatReqRef != null) && (currentUserChatReqRefListener != null))
            currentUserChatReqRef.removeEventListener(currentUserChatReqRefListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopListening();
            reqListRecyclerView.setAdapter(null);
        }

        if ((currentUserChatReqRef != null) && (currentUserChatReqRefListener != null))
            currentUserChatReqRef.removeEventListener(currentUserChatReqRefListener);
    }
}
