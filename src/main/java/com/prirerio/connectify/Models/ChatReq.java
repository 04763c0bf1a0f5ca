package com.prirerio.connectify.Models;

public class ChatReq {

    private String req_type;
    private String uid;

    public String getUid() {
        return uid;
    }

    public String getReq_type() {
        return req_type;
    }
}
