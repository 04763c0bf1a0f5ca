/*
 * Caches the views of one message row, looked up once by id. Each side has separate text and time
 * views, and the sender side also has a status view.
 */
package com.prirerio.connectify.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MessageVH extends RecyclerView.ViewHolder {

    public TextView senderMsg, senderMsgDt, senderStatus;
    public TextView receiverMsg, receiverMsgDt;
    public SimpleDraweeView receiverProfileImage;
    public View itemView;
    public MessageVH(@NonNull View itemView) {
        super(itemView);
        // senderMsg and receiverProfileImage use the same ids as views in ChatRoomMessageVH, so
        // the layouts for both holders share those ids.
        senderMsg = itemView.findViewById(R.id.public_sender_msg);
        receiverMsg = itemView.findViewById(R.id.receiver_msg);
        receiverProfileImage = itemView.findViewById(R.id.public_receiver_msg_image);
        senderMsgDt = itemView.findViewById(R.id.sender_date_time);
        receiverMsgDt = itemView.findViewById(R.id.receiver_date_time);
        senderStatus = itemView.findViewById(R.id.private_sender_status);

        // Stores the row view again in a field named like the inherited itemView, which hides the
        // superclass field for code holding a MessageVH.
        this.itemView = itemView;
    }
}
