/*
 * Exercises ChatActivity with two users: messages between friends, the header's status line and
 * profile link, and the handling of blank input and of users who are not friends. Each test sets
 * up its users and their state through the base class's helpers, then checks both the database and
 * the rows on screen.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivityTest extends JobTestBase {

    static void send(ChatActivity chat, String message) {
        submit(chat, R.id.private_msg_content, message, R.id.private_send_msg_btn);
    }

    @Test
    public void friendsExchangeMessagesThatTurnSeen() {
        String asha = newUser("+15551101", "Asha");
        String ravi = newUser("+15551102", "Ravi");
        befriend(asha, ravi);
        signIn("+15551101");
        ChatActivity ashaChat = start(ChatActivity.class, "userIdKey", ravi);
        // The padded text checks that sending trims it before the write.
        send(ashaChat, " hi Ravi ");

        Map<?, ?> ashaCopy = (Map<?, ?>) read("Messages/" + asha + "/" + ravi);
        // The conversation is stored twice, once under each user's id, and the two copies must be
        // identical.
        assertEquals(ashaCopy, read("Messages/" + ravi + "/" + asha));
        Map<?, ?> message = (Map<?, ?>) ashaCopy.values().iterator().next();
        assertEquals(asha, message.get("from"));
        assertEquals("hi Ravi", message.get("msg"));
        assertEquals("text", message.get("type"));
        // A new message starts as Delivered and turns to Seen once the other user opens the chat.
        assertEquals("Delivered", message.get("status"));
        View row = rows(ashaChat, R.id.private_messages_list).get(0);
        assertEquals("hi Ravi", shown(row, R.id.public_sender_msg));
        // Own messages fill the sender view and leave the receiver view empty.
        assertNull(shown(row, R.id.receiver_msg));
        assertEquals("Delivered", shown(row, R.id.private_sender_status));

        signIn("+15551102");
        ChatActivity raviChat = start(ChatActivity.class, "userIdKey", asha);
        // Opening the chat as the second user turns the row on the first user's still-open screen
        // to Seen.
        assertEquals("Seen", shown(rows(ashaChat, R.id.private_messages_list).get(0), R.id.private_sender_status));
        assertEquals("Asha", ((TextView) raviChat.findViewById(R.id.chat_name_top)).getText().toString());
        assertEquals("online", ((TextView) raviChat.findViewById(R.id.chat_top_status_user)).getText().toString());
        send(raviChat, "hello Asha");
        List<View> rows = rows(raviChat, R.id.private_messages_list);
        assertEquals("hi Ravi", shown(rows.get(0), R.id.receiver_msg));
        assertNull(shown(rows.get(0), R.id.public_sender_msg));
        assertEquals("hello Asha", shown(rows.get(1), R.id.public_sender_msg));
        // The reply appears on the first user's open screen as a received row.
        assertEquals("hello Asha", shown(rows(ashaChat, R.id.private_messages_list).get(1), R.id.receiver_msg));
    }

    @Test
    public void headerShowsLastSeenAndOpensTheProfile() {
        newUser("+15551103", "Asha");
        String ravi = newUser("+15551104", "Ravi");
        Map<String, Object> away = new HashMap<>();
        away.put("state", "offline");
        away.put("lastSeenDate", "Dec 01,2026");
        away.put("lastSeenTime", "09:05 PM");
        // Marks the peer offline with a stored last-seen date and time.
        db().child("Users").child(ravi).updateChildren(away);
        signIn("+15551103");
        ChatActivity chat = start(ChatActivity.class, "userIdKey", ravi);
        // An offline peer shows Last Seen followed by the stored date and time, joined by single
        // spaces.
        assertEquals("Last Seen Dec 01,2026 09:05 PM", ((TextView) chat.findViewById(R.id.chat_top_status_user)).getText().toString());
        // Tapping the toolbar opens the peer's profile, passing the peer's uid under the same key
        // used to open the chat.
        chat.findViewById(R.id.toolbar).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ravi, profile.getStringExtra("userIdKey"));
    }

    @Test
    public void blankMessagesAndNonFriendsWriteNothing() {
        newUser("+15551105", "Asha");
        String ravi = newUser("+15551106", "Ravi");
        signIn("+15551105");
        ChatActivity chat = start(ChatActivity.class, "userIdKey", ravi);
        // Whitespace-only input neither writes anything nor closes the screen.
        send(chat, "   ");
        assertFalse(chat.isFinishing());
        send(chat, "hi");
        // Without a friendship no Messages node is created at all, and the chat closes after a
        // toast.
        assertNull(read("Messages"));
        assertEquals("You both are no longer friends!!", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }
}
