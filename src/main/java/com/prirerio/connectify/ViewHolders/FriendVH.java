/*
 * Looks up one friend row's text views, picture and two presence icons by id once, when the holder
 * is made, so code binding a row can set them without searching the row again.
 */
package com.prirerio.connectify.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FriendVH extends RecyclerView.ViewHolder {
    public TextView fname, gender, bio;
    public SimpleDraweeView profilePic;
    public ImageView onlineIcon, offlineIcon;
    /**
     * Hides ViewHolder's own itemView field of the same name; the constructor sets both to the
     * same row view, so either name reaches the same object.
     */
    public View itemView;
    /**
     * Caches the row views of friends_layout; both icons start hidden until a state is known.
     */
    public FriendVH(@NonNull View itemView) {
        super(itemView);
        fname = itemView.findViewById(R.id.friends_fname);
        gender = itemView.findViewById(R.id.friends_gender);
        bio = itemView.findViewById(R.id.friends_bio);
        profilePic = itemView.findViewById(R.id.friends_profile_pic);
        onlineIcon = itemView.findViewById(R.id.friends_online_icon);
        offlineIcon = itemView.findViewById(R.id.friends_offline_icon);
        this.itemView = itemView;
    }
}
