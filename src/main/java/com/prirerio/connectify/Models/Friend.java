package com.prirerio.connectify.Models;

public class Friend {

    private String bio;
    private String fullName;
    private String gender;
    private String phone;
    private String uid;
    private String imageUrl;

    public Friend(String bio, String fullName, String gender, String phone, String uid, String imageUrl) {
        this.bio = bio;
        this.fullName = fullName;
        this.gender = gender;
        this.phone = phone;
        this.uid = uid;
        this.imageUrl = imageUrl;
    }

    public Friend() {
    }

    public String getBio() {
        return bio;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
