/*
 * Defines string constants for keys and status values. All ten values are distinct, so any two can
 * be told apart by comparing their text with equals.
 */
package com.prirerio.connectify.MyConstants;

public class LocalConstants {
    public static final String CURRENT_USER_ID_KEY = "userIdKey";
    public static final String PHONE_NUM_KEY = "phoneNumKey";
    public static final String ROOM_NAME = "roomNameKey";
    public static final String ROOM_OWNER_NAME = "roomOwnerNameKey";
    public static final String SENT = "sent";
    public static final String RECEIVED = "received";
    public static final String SAME_USER = "sameUser";
    public static final String CANCELLED = "cancelled";
    public static final String ACCEPTED = "accepted";
    public static final String DEVICE_TOKEN = "deviceToken";
}
