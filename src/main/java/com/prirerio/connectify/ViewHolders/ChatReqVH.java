/*
 * Holds the views of one RecyclerView list row. The constructor looks up each child view once by
 * id, so an adapter can fill and wire them on every bind without searching again.
 */
package com.prirerio.connectify.ViewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirerio.connectify.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatReqVH extends RecyclerView.ViewHolder {
     public TextView fname, gender;
     public Button confirmBtn, declineBtn;
     public SimpleDraweeView profilePic;
    public TextView friendConnect;
    public LinearLayout divider;
    /**
     * This field has the same name as the inherited public itemView and holds the same reference,
     * so it hides the superclass field.
     */
    public View itemView;
    public ChatReqVH(@NonNull View itemView) {
        super(itemView);
        // findViewById returns null when the row layout has no view with that id, so every field
        // depends on the layout holding all seven ids.
        fname = itemView.findViewById(R.id.friend_req_fname);
        gender = itemView.findViewById(R.id.friend_req_gender);
        confirmBtn = itemView.findViewById(R.id.friend_req_btn_confirm);
        declineBtn = itemView.findViewById(R.id.friend_req_btn_decline);
        profilePic = itemView.findViewById(R.id.friend_req_img);
        friendConnect = itemView.findViewById(R.id.friend_req_connect_txt);
        divider = itemView.findViewById(R.id.linear_divider);
        this.itemView = itemView;
    }
}
