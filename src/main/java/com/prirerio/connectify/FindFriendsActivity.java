/*
 * Shows a live list of all user records and sends a tap to ProfileActivity. The adapter maps each
 * child under the users node to a Friend and fills a friends_layout row with it. As in the other
 * list screens, its listener runs between onStart and onStop.
 */
package com.prirerio.connectify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.prirerio.connectify.Models.Friend;
import com.prirerio.connectify.MyConstants.DBConstants;
import com.prirerio.connectify.MyConstants.LocalConstants;
import com.prirerio.connectify.ViewHolders.FriendVH;

/**
 * Lists every user under "Users"; tapping one opens their profile, where a friend request can be
 * sent.
 */
public class FindFriendsActivity extends PresenceActivity {
    RecyclerView usersRecyclerView;
    FirebaseRecyclerAdapter<Friend, FriendVH> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Find Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usersRecyclerView = findViewById(R.id.find_friends_list);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The query is the whole users node, so the signed-in user is listed as well.
        FirebaseRecyclerOptions<Friend> options = new FirebaseRecyclerOptions.Builder<Friend>()
                .setQuery(FirebaseDatabase.getInstance().getReference().child(DBConstants.USERS_REF), Friend.class).build();
        adapter = new FirebaseRecyclerAdapter<Friend, FriendVH>(options) {
            @Override
            protected void onBindViewHolder(@NonNull FriendVH holder, int position, @NonNull final Friend model) {
                holder.fname.setText(model.getFullName());
                holder.bio.setText(model.getBio());
                holder.gender.setText(model.getGender());
                // Both branches set the picture, so a recycled row never keeps the previous user's
                // photo.
                if (model.getImageUrl() != null) {
                    holder.profilePic.setImageURI(Uri.parse(model.getImageUrl()));
                } else {
                    holder.profilePic.setActualImageResource(R.drawable.user_default);
                }
                // The listener is replaced at each bind, so a recycled row opens the profile of
                // the user it now shows; model is final so that the listener can capture it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent profileIntent = new Intent(FindFriendsActivity.this, ProfileActivity.class);
                        // The extra carries the uid of the tapped user.
                        profileIntent.putExtra(LocalConstants.CURRENT_USER_ID_KEY, model.getUid());
                        startActivity(profileIntent);
                    }
                });
            }

            @NonNull
            @Override
            public FriendVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_layout, parent, false);
                return new FriendVH(view);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter listens from onStart to onStop, and onStop detaches it, as in ChatActivity.
        adapter.startListening();
        usersRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
        usersRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only Up finishes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }
}
