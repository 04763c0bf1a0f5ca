/*
 * Defines fixed string keys as public static final constants so that each key is spelled in only
 * one place. Because they are compile-time constants, their literal values are copied into the
 * code that uses them when it is compiled, so changing a value means recompiling that code.
 */
package com.prirerio.connectify.MyConstants;

/*
    This class is going to hold all constant keys for the database
 */
public class DBConstants {
    public static final String USERS_REF = "Users";
    public static final String FULL_NAME = "fullName";
    public static final String IMAGE_URL = "imageUrl";
    public static final String BIO = "bio";
    public static final String CITY = "city";
    public static final String PHONE = "phone";
    public static final String LAST_SEEN_DATE = "lastSeenDate";
    public static final String LAST_SEEN_TIME = "lastSeenTime";
    public static final String GENDER = "gender";
    public static final String USER_STATE = "state";
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String UID = "uid";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String REQ_TYPE = "req_type";
    /**
     * Like FRIENDS_LIST_REF and CHAT_ROOMS, this value contains a space, which becomes part of the
     * key exactly as written.
     */
    public static final String CHAT_REQ_REF = "Chat Requests";
    public static final String FRIENDS_LIST_REF = "Friends List";
    public static final String MESSAGES_REF = "Messages";
    /**
     * Holds the same text as MESSAGES_REF, so code using either constant reads and writes the same
     * key.
     */
    public static final String MESSAGES_ROOM_REF = "Messages";
    public static final String CHAT_ROOMS = "Chat Rooms";
    public static final String ROOM_INFO = "info";
    public static final String ROOM_CREATION_TIME = "creationTime";
    public static final String ROOM_CREATION_DATE = "creationDate";
    public static final String ROOM_BY_UID = "byUid";
}
