/*
 * Caches the three text views of one list row when the holder is created, so a RecyclerView
 * adapter can set them on each bind. The itemView field repeats the inherited field with the same
 * reference.
 */
package com.prirerio.connectify.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.R;

public class ChatRoomListVH extends RecyclerView.ViewHolder {
    public TextView roomName, roomBy, roomDateTime;
    public View itemView;
    public ChatRoomListVH(@NonNull View itemView) {
        super(itemView);
        roomName = itemView.findViewById(R.id.chat_room_name);
        roomBy = itemView.findViewById(R.id.chat_room_owner_name);
        roomDateTime = itemView.findViewById(R.id.chat_room_date_time);
        this.itemView = itemView;
    }
}
