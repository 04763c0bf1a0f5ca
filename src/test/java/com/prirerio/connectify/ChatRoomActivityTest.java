/*
 * Checks the chat room screen: posting trims and skips blank text, and each user sees their own
 * messages on the sender side and others' on the receiver side with a name. The second test checks
 * that the room keeps listing new messages after going to the background and back.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ChatRoomActivityTest extends JobTestBase {

    /**
     * Opens the room screen with its name and owner extras and sends each message in order; with
     * no messages it only opens the room.
     */
    private ChatRoomActivity post(String room, String... messages) {
        ChatRoomActivity screen = start(ChatRoomActivity.class, "roomNameKey", room, "roomOwnerNameKey", "Asha");
        for (String message : messages)
            submit(screen, R.id.private_msg_content, message, R.id.private_send_msg_btn);
        return screen;
    }

    @Test
    public void twoUsersSeeTheirOwnAndEachOthersMessages() {
        String asha = newUser("+15550501", "Asha");
        // Ravi is created last, so he is the one signed in for the first post.
        newUser("+15550502", "Ravi");
        post("lobby", "hello from Ravi");
        signIn("+15550501");
        // The blank "   " is expected to be dropped, and "  hi Ravi  " is expected to be stored
        // trimmed.
        ChatRoomActivity screen = post("lobby", "   ", "  hi Ravi  ");

        assertEquals("lobby", screen.getSupportActionBar().getTitle());
        assertEquals("by Asha", screen.getSupportActionBar().getSubtitle());
        // The input field is cleared after a send.
        assertEquals("", ((TextView) screen.findViewById(R.id.private_msg_content)).getText().toString());
        List<View> rows = rows(screen, R.id.chat_room_messages_list);
        // Only two rows exist because the blank message was not stored.
        assertEquals(2, rows.size());
        assertEquals("hello from Ravi", shown(rows.get(0), R.id.public_receiver_msg));
        assertEquals("Ravi", shown(rows.get(0), R.id.public_chat_room_user_name));
        // shown returns null for a hidden view, so each row uses exactly one of the two message
        // views.
        assertNull(shown(rows.get(0), R.id.public_sender_msg));
        assertEquals("hi Ravi", shown(rows.get(1), R.id.public_sender_msg));
        assertNull(shown(rows.get(1), R.id.public_receiver_msg));

        Map<?, ?> messages = (Map<?, ?>) read("Chat Rooms/lobby/Messages");
        assertEquals(2, messages.size());
        for (Object message : messages.values())
            assertEquals(4, ((Map<?, ?>) message).size());

        signIn("+15550502");
        // Seen from Ravi's side, the same two messages swap between the sender and receiver views.
        rows = rows(post("lobby"), R.id.chat_room_messages_list);
        assertEquals("hello from Ravi", shown(rows.get(0), R.id.public_sender_msg));
        assertEquals("hi Ravi", shown(rows.get(1), R.id.public_receiver_msg));
        assertEquals("Asha", shown(rows.get(1), R.id.public_chat_room_user_name));
    }

    @Test
    public void aRoomLeftAndReopenedStillListsAndShowsNewMessages() {
        newUser("+15550503", "Asha");
        ChatRoomActivity screen = post("lobby", "first");
        rows(screen, R.id.chat_room_messages_list);
        // Passing true pauses, stops, restarts and resumes the same screen.
        leave(screen, true);
        submit(screen, R.id.private_msg_content, "second", R.id.private_send_msg_btn);
        List<View> rows = rows(screen, R.id.chat_room_messages_list);
        assertEquals(2, rows.size());
        assertEquals("second", shown(rows.get(1), R.id.public_sender_msg));
    }
}
