/*
 * Checks the chats tab of the main screen against conversations written by other users' chat
 * screens or straight into the database. Each test switches the signed-in user with signIn, so the
 * sender and the reader share one emptied database. The tests cover previews, read styling,
 * opening and deleting a conversation, live updates, a closed screen, and rows recycled while
 * scrolling.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class ChatFragmentTest extends JobTestBase {

    @Test
    public void conversationIsListedOpenedAndDeletedOnlyForTheUser() {
        String asha = newUser("+15551201", "Asha");
        String ravi = newUser("+15551202", "Ravi");
        befriend(asha, ravi);
        signIn("+15551202");
        // The message is 45 characters long, so it goes past the 30 that the preview keeps.
        ChatActivityTest.send(start(ChatActivity.class, "userIdKey", asha), "this message is longer than thirty characters");
        signIn("+15551201");
        MainActivity main = start(MainActivity.class);

        View row = rows(main, R.id.recycler_chats_list).get(0);
        TextView text = row.findViewById(R.id.friends_bio);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.friends_fname)).getText().toString());
        // Asha's copy of the conversation holds this one message, so the first value under it is
        // that message.
        Map<?, ?> messages = (Map<?, ?>) read("Messages/" + asha + "/" + ravi);
        // The row's gender view shows the stored message time.
        assertEquals(((Map<?, ?>) messages.values().iterator().next()).get("time"),
                ((TextView) row.findViewById(R.id.friends_gender)).getText().toString());
        // The preview is the first 30 characters, "this message is longer than th", followed by
        // "...".
        assertEquals("this message is longer than th...", text.getText().toString());
        // Bold marks a message from the other user that Asha has not yet opened.
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

        row.performClick();
        // follow starts the chat screen that the tap requested, so it runs as Asha with Ravi as
        // receiver.
        assertEquals(ravi, ((ChatActivity) follow(main)).messageReceiverId);
        // Switching away and back rebinds the list, so the row reflects the conversation having
        // been opened.
        showTab(main, R.id.nav_friends);
        showTab(main, R.id.nav_chats);
        row = rows(main, R.id.recycler_chats_list).get(0);
        assertEquals(Typeface.ITALIC, ((TextView) row.findViewById(R.id.friends_bio)).getTypeface().getStyle());

        row.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the conversation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // Asha had only this conversation, so her whole Messages node is gone while Ravi's copy
        // stays.
        assertNull(read("Messages/" + asha));
        assertNotNull(read("Messages/" + ravi + "/" + asha));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_chats_msg).getVisibility());
    }

    @Test
    public void aNewMessageUpdatesItsRowAndNothingOnceTheMainScreenIsGone() {
        String asha = newUser("+15551203", "Asha");
        String ravi = newUser("+15551204", "Ravi");
        String mira = newUser("+15551205", "Mira");
        befriend(asha, ravi);
        befriend(asha, mira);
        signIn("+15551204");
        // raviChat and miraChat stay open after their senders sign out, so later sends reuse them.
        ChatActivity raviChat = start(ChatActivity.class, "userIdKey", asha);
        ChatActivityTest.send(raviChat, "hi");
        signIn("+15551205");
        ChatActivity miraChat = start(ChatActivity.class, "userIdKey", asha);
        ChatActivityTest.send(miraChat, "hello");
        signIn("+15551203");
        MainActivity main = start(MainActivity.class);
        // Laying out and re-showing the tab first means the row that updates is one bound after a
        // tab change.
        rows(main, R.id.recycler_chats_list);
        showTab(main, R.id.nav_friends);
        showTab(main, R.id.nav_chats);

        ChatActivityTest.send(raviChat, "are you there?");
        // The row is found by name because the two conversations' order is not asserted.
        TextView text = rowNamed(main, R.id.recycler_chats_list, R.id.friends_fname, "Ravi").findViewById(R.id.friends_bio);
        assertEquals("are you there?", text.getText().toString());
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

        // A frame binds both rows again, as a new chat does, just before the screen closes, so
        // their reads answer after it.
        ((RecyclerView) main.findViewById(R.id.recycler_chats_list)).getAdapter().notifyDataSetChanged();
        // Laying out after notifyDataSetChanged binds both rows, which starts their reads.
        layOut(main, R.id.recycler_chats_list, 5000);
        // Passing false destroys the main screen instead of bringing it back.
        leave(main, false);
        ChatActivityTest.send(miraChat, "still there?");
        // Asha's copy of Mira's conversation now holds "hello" and "still there?"; the test passes
        // if the late answers to the closed screen's rows raise nothing.
        assertEquals(2, ((Map<?, ?>) read("Messages/" + asha + "/" + mira)).size());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnChat() {
        String asha = signIn("+15551206");
        Map<String, Object> chats = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            String other = "u" + i;
            chats.put("Users/" + other + "/fullName", "C" + i);
            // Both copies are written so that each side holds the conversation.
            for (String at : new String[]{asha + "/" + other, other + "/" + asha}) {
                // Asha is the sender for u0 to u3 and the other user for u4 to u7, which decides
                // the expected style.
                chats.put("Messages/" + at + "/k/from", i < 4 ? asha : other);
                chats.put("Messages/" + at + "/k/msg", "m" + i);
                chats.put("Messages/" + at + "/k/status", "Delivered");
                chats.put("Messages/" + at + "/k/time", "10:00 AM");
            }
        }
        // One multi-path update writes all names and messages together.
        db().updateChildren(chats);
        MainActivity main = start(MainActivity.class);
        for (View row : scrolledRows(main, R.id.recycler_chats_list)) {
            // A name such as "C5" gives index 5, which ties the row to its own message "m5".
            int i = Integer.parseInt(shown(row, R.id.friends_fname).substring(1));
            TextView preview = row.findViewById(R.id.friends_bio);
            assertEquals("m" + i, preview.getText().toString());
            // Asha's own last messages show italic and the others' show bold.
            assertEquals(i < 4 ? Typeface.ITALIC : Typeface.BOLD, preview.getTypeface().getStyle());
        }
    }
}
