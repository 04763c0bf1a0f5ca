/*
 * Shows the signed-in user's friends from "Friends List/<uid>" and fills each row from that
 * friend's live "Users" entry. onCreateView builds a listener that toggles a spinner and an
 * empty-list message, plus a list adapter. onStart and onHiddenChanged(false) attach them; onStop,
 * onHiddenChanged(true) and onDestroy detach them. Every row bind attaches a live listener on the
 * friend's user node and records it in allListenerMap. Teardown removes every recorded listener
 * and empties the map. Tapping a row opens a one-to-one chat with that friend.
 */
package com.prirerio.connectify.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.ChatActivity;
import com.prirerio.connectify.FindFriendsActivity;
import com.prirerio.connectify.Models.Friend;
import com.prirerio.connectify.R;
import com.prirerio.connectify.ViewHolders.FriendVH;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class FriendsFragment extends Fragment
{
    private RecyclerView friendsListRecyclerView;
    private FirebaseAuth mAuth;
    private FirebaseRecyclerAdapter adapter;
    private String currentUserUid;
    /**
     * The current user's friends node, used as the adapter's source and as the target of the
     * empty-state listener.
     */
    private DatabaseReference query;
    /**
     * Holds the most recent bind's reference. Teardown uses it and mUserRefListener only as a sign
     * that at least one bind has run.
     */
    private DatabaseReference mUserRef;
    private ProgressBar progressBar;
    private ValueEventListener mUserRefListener;
    private ValueEventListener queryListener;
    /**
     * Keeps one entry per friend's user node, so that teardown can detach every live per-friend
     * listener.
     */
    private HashMap<DatabaseReference, ValueEventListener> allListenerMap;
    private LinearLayout noFriendsMsg;
    private static final String TAG = "FriendsFragment";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.friends_fragment, container, false);
        // Created before the adapter exists, so the first bind always finds a map to record into.
        allListenerMap = new HashMap<>();
        friendsListRecyclerView = view.findViewById(R.id.recycler_friends_list);
        noFriendsMsg = view.findViewById(R.id.no_friends_msg);
        progressBar = view.findViewById(R.id.friends_progress_bar);
        friendsListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; the uid chooses which friends node is read.
        currentUserUid = mAuth.getCurrentUser().getUid();
        query = FirebaseDatabase.getInstance().getReference().child("Friends List").child(currentUserUid);
        checkFriendList();
        populateFriendsList();
        return view;
    }

    private void checkFriendList()
    {
        progressBar.setVisibility(View.VISIBLE);
        // Only built here. onStart or onHiddenChanged(false) attaches it.
        queryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot rootSnapshot)
            {
                // False when the user has no entries under the friends node.
                if (rootSnapshot.exists())
                {
                    progressBar.setVisibility(View.GONE);
                    noFriendsMsg.setVisibility(View.GONE);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    noFriendsMsg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        };
        // The empty-list message opens FindFriendsActivity so the user can add friends.
        noFriendsMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent findFriendsIntent = new Intent(getContext(), FindFriendsActivity.class);
                startActivity(findFriendsIntent);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            if (adapter != null)
            {
                adapter.stopListening();
                friendsListRecyclerView.setAdapter(null);
            }
            if (query != null && (queryListener != null))
            {
                query.removeEventListener(queryListener);
            }
            if (allListenerMap != null)
            {
                // These are set on the first bind, so they are non-null whenever the map holds
                // entries.
                if ((mUserRef != null) && (mUserRefListener != null))
                {
                    removeValueEventListener(allListenerMap);
                    // Emptying the map stops later teardowns from removing the same listeners
                    // again, and lets the next binds start fresh.
                    allListenerMap.clear();
                }
            }
        }
        else
        {
            if (adapter != null)
            {
                // Restarting the adapter binds the rows again, and each bind attaches a new user
                // listener.
                adapter.startListening();
                friendsListRecyclerView.setAdapter(adapter);
            }
            if (query != null && (queryListener != null))
            {
                // The spinner is hidden again by the reattached listener's first callback or by a
                // cancelled read.
                progressBar.setVisibility(View.VISIBLE);
                query.addValueEventListener(queryListener);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null)
        {
            adapter.startListening();
            friendsListRecyclerView.setAdapter(adapter);
        }
        if (query != null && (queryListener != null))
        {
            progressBar.setVisibility(View.VISIBLE);
            // A value listener reports the current friends node at once, then reports each change.
            query.addValueEventListener(queryListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
        {
            adapter.stopListening();
            // Per-friend listeners are removed below, so no row updates arrive while the fragment
            // is stopped.
            friendsListRecyclerView.setAdapter(null);
        }
        if (query != null && (queryListener != null))
        {
            query.removeEventListener(queryListener);
        }
        if (allListenerMap != null)
        {
            if ((mUserRef != null) && (mUserRefListener != null))
            {
                removeValueEventListener(allListenerMap);
                allListenerMap.clear();
            }
        }
    }

    /**
     * Every bind adds one live listener for that friend's user node and records the pair, in place
     * of the friend's earlier one.
     */
    private void populateFriendsList()
    {
        FirebaseRecyclerOptions<Friend> options = new FirebaseRecyclerOptions.Builder<Friend>().setQuery(query, Friend.class).build();
        adapter = new FirebaseRecyclerAdapter<Friend, FriendVH>(options){
            @Override
            protected void onBindViewHolder(@NonNull final FriendVH holder, int position, @NonNull final Friend model)
            {
                // The tag marks which friend the holder currently shows, and the listener checks
                // it before writing.
                holder.itemView.setTag(model.getUid());
                // The reference points at this friend's own user node, keyed by the uid stored in
                // the friends entry.
                mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(model.getUid());
                mUserRefListener = new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        // A holder reused for another friend no longer takes this friend's updates.
                        if (dataSnapshot.exists() && model.getUid().equals(holder.itemView.getTag()))
                        {
                            // Name, gender and bio are overwritten on every change to the friend's
                            // user node.
                            holder.fname.setText(dataSnapshot.child("fullName").getValue().toString());
                            holder.gender.setText(dataSnapshot.child("gender").getValue().toString());
                            holder.bio.setText(dataSnapshot.child("bio").getValue().toString());
                            // With no "imageUrl", the default picture replaces any image left in a
                            // reused holder.
                            if (dataSnapshot.child("imageUrl").exists())
                            {
                                Uri myUri = Uri.parse(dataSnapshot.child("imageUrl").getValue().toString());
                                holder.profilePic.setImageURI(myUri);
                            }
                            else
                            {
                                holder.profilePic.setImageResource(R.drawable.user_default);
                            }
                            if (dataSnapshot.child("state").exists())
                            {
                                String state = dataSnapshot.child("state").getValue().toString();
                                // Only the exact value "online" shows the online icon; any other
                                // state shows the offline one. With no "state" child, both icons
                                // stay as they were.
                                if (state.equals("online"))
                                {
                                    holder.onlineIcon.setVisibility(View.VISIBLE);
                                    holder.offlineIcon.setVisibility(View.GONE);
                                }
                                else
                                {
                                    holder.onlineIcon.setVisibility(View.GONE);
                                    holder.offlineIcon.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new zero per snapshot means the first click after each update
                            // always passes.
                            final long[] lastClickTime = {0};
                            holder.itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view)
                                {
                                    long now = SystemClock.elapsedRealtime();
                                    // A second tap within 1000 ms of the last accepted one does
                                    // nothing, so one double tap opens only one chat.
                                    if (now - lastClickTime[0] < 1000) {
                                        return;
                                    }
                                    lastClickTime[0] = SystemClock.elapsedRealtime();
                                    Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                                    // ChatActivity receives the friend's uid under "userIdKey".
                                    chatIntent.putExtra("userIdKey", model.getUid());
                                    startActivity(chatIntent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };
                // Fires once with the current data, then on every change, until it is removed.
                mUserRef.addValueEventListener(mUserRefListener);
                // A friend bound again replaces its recorded listener, which is detached too.
                ValueEventListener replaced = allListenerMap.put(mUserRef, mUserRefListener);
                // put returns the listener recorded earlier for the same node, if there was one.
                if (replaced != null)
                    mUserRef.removeEventListener(replaced);
            }

            @NonNull
            @Override
            public FriendVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
            {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_layout, viewGroup, false);
                return new FriendVH(view);
            }
        };
    }

    private void removeValueEventListener(HashMap<DatabaseReference, ValueEventListener> map)
    {
        // Each recorded reference detaches the listener it was paired with; the caller clears the
        // map afterwards.
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : map.entrySet())
        {
            entry.getKey().removeEventListener(entry.getValue());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the stop teardown, so listeners attached after a final onStart are still
        // removed.
        if (adapter != null)
        {
            adapter.stopListening();
            friendsListRecyclerView.setAdapter(null);
        }
        if (query != null && (queryListener != null))
        {
            query.removeEventListener(queryListener);
        }
        if (allListenerMap != null)
        {
            if ((mUserRef != null) && (mUserRefListener != null))
            {
                removeValueEventListener(allListenerMap);
                allListenerMap.clear();
            }
        }
    }
}
