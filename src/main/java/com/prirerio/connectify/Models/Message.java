package com.prirerio.connectify.Models;

public class Message {

    private String from;
    private String msg;
    private String type;
    private String date;
    private String time;
    private String status;

    public Message(String from, String msg, String type, String date, String time, String status) {
        this.from = from;
        this.msg = msg;
        this.type = type;
        this.date = date;
        this.time = time;
        this.status = status;
    }

    public Message() {
    }

    public String getFrom() {
        return from;
    }

    public String getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
