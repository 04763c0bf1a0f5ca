package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class ChatFragmentTest extends JobTestBase {

    @Test
    public void conversationIsListedOpenedAndDeletedOnlyForTheUser() {
        String asha = newUser("+15551201", "Asha");
        String ravi = newUser("+15551202", "Ravi");
        befriend(asha, ravi);
        signIn("+15551202");
        ChatActivityTest.send(start(ChatActivity.class, "userIdKey", asha), "this message is longer than thirty characters");
        signIn("+15551201");
        MainActivity main = start(MainActivity.class);

        View row = rows(main, R.id.recycler_chats_list).get(0);
        TextView text = row.findViewById(R.id.friends_bio);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.friends_fname)).getText().toString());
        Map<?, ?> messages = (Map<?, ?>) read("Messages/" + asha + "/" + ravi);
        assertEquals(((Map<?, ?>) messages.values().iterator().next()).get("time"),
                ((TextView) row.findViewById(R.id.friends_gender)).getText().toString());
        assertEquals("this message is longer than th...", text.getText().toString());
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());

        row.performClick();
        assertEquals(ravi, ((ChatActivity) follow(main)).messageReceiverId);
        showTab(main, R.id.nav_friends);
        showTab(main, R.id.nav_chats);
        row = rows(main, R.id.recycler_chats_list).get(0);
        assertEquals(Typeface.ITALIC, ((TextView) row.findViewById(R.id.friends_bio)).getTypeface().getStyle());

        row.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertNull(read("Messages/" + asha));
        assertNotNull(read("Messages/" + ravi + "/" + asha));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_chats_msg).getVisibility());
    }
}
