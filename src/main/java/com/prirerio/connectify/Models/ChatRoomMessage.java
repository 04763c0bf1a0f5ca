package com.prirerio.connectify.Models;

public class ChatRoomMessage {
    //field names are _same_ as node members
    String date, time, msg, senderUid;

    public ChatRoomMessage(String date, String time, String msg, String senderUid) {
        this.date = date;
        this.time = time;
        this.msg = msg;
        this.senderUid = senderUid;
    }

    public ChatRoomMessage() {
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public String getSenderUid() {
        return senderUid;
    }
}
