/*
 * Caches a message row's views, looked up once by id for an adapter to fill: two message text
 * views, a name view and an image view.
 */
package com.prirerio.connectify.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatRoomMessageVH extends RecyclerView.ViewHolder {
    public TextView receiverMsg, senderMsg, receiverFname;
    public SimpleDraweeView receiverImage;

    public ChatRoomMessageVH(@NonNull View itemView) {
        super(itemView);
        // Receiver and sender views are looked up in the same row, so one layout must hold all
        // four ids for none of these fields to be null.
        receiverMsg = itemView.findViewById(R.id.public_receiver_msg);
        senderMsg = itemView.findViewById(R.id.public_sender_msg);
        receiverFname = itemView.findViewById(R.id.public_chat_room_user_name);
        receiverImage = itemView.findViewById(R.id.public_receiver_msg_image);
    }
}
