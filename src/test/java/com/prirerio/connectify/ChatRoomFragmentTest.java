/*
 * Checks the rooms tab: creating a room through the name dialog from either opener, the fields
 * stored for it, name rules, the row contents and the screen a tapped row opens. The last test
 * checks that recycled rows show only their own room's info and that a hidden tab stops taking
 * updates.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomFragmentTest extends JobTestBase {

    /**
     * Taps the opener, types the name into the latest dialog, confirms, and lets the database
     * writes run.
     */
    private static void create(View opener, String name) {
        opener.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chat_room_new_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    @Test
    public void createdRoomIsListedWithItsCreatorAndOpens() {
        String asha = newUser("+15550701", "Asha");
        MainActivity main = mainOnTab(R.id.nav_chat_rooms);
        View noRooms = main.findViewById(R.id.no_room_msg);
        assertEquals(View.VISIBLE, noRooms.getVisibility());
        // "  lobby " is stored under the trimmed key "lobby".
        create(noRooms, "  lobby ");

        Map<?, ?> room = (Map<?, ?>) read("Chat Rooms/lobby");
        assertEquals("lobby", room.get("uid"));
        // A new room's Messages entry is an empty string.
        assertEquals("", room.get("Messages"));
        Map<?, ?> info = (Map<?, ?>) room.get("info");
        assertEquals(asha, info.get("byUid"));
        assertNotNull(info.get("creationDate"));
        assertNotNull(info.get("creationTime"));
        assertEquals(View.GONE, noRooms.getVisibility());

        List<View> rows = rows(main, R.id.chat_room_list);
        assertEquals("lobby", ((TextView) rows.get(0).findViewById(R.id.chat_room_name)).getText().toString());
        assertEquals("Created by : Asha", ((TextView) rows.get(0).findViewById(R.id.chat_room_owner_name)).getText().toString());
        rows.get(0).performClick();
        // Tapping a row asks for the room screen with the room name and the creator's name.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lobby", next.getStringExtra("roomNameKey"));
        assertEquals("Asha", next.getStringExtra("roomOwnerNameKey"));

        // The same dialog also opens from the create button once a room exists.
        create(main.findViewById(R.id.create_room_btn), "study");
        rows = rows(main, R.id.chat_room_list);
        assertEquals(2, rows.size());
        assertEquals("study", ((TextView) rows.get(1).findViewById(R.id.chat_room_name)).getText().toString());
    }

    @Test
    public void emptyOverlongAndExistingNamesAreRefused() {
        newUser("+15550702", "Asha");
        MainActivity main = mainOnTab(R.id.nav_chat_rooms);
        View noRooms = main.findViewById(R.id.no_room_msg);
        create(noRooms, "   ");
        assertEquals("Room name should not be empty!!!", ShadowToast.getTextOfLatestToast());
        // A name of 31 characters is one over the limit.
        create(noRooms, "r".repeat(31));
        assertEquals("Room name length should not be greater than 30 chars", ShadowToast.getTextOfLatestToast());
        // The slash is among the characters that Realtime Database keys may not contain.
        create(noRooms, "study/maths");
        assertEquals("Room name should not contain . / # $ [ or ]", ShadowToast.getTextOfLatestToast());
        // A name of exactly 30 characters is accepted.
        create(noRooms, "r".repeat(30));
        create(main.findViewById(R.id.create_room_btn), "r".repeat(30));
        assertEquals("Room Name Already Exists", ShadowToast.getTextOfLatestToast());
        // Only the 30-character room was stored.
        assertEquals(1, ((Map<?, ?>) read("Chat Rooms")).size());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnRoomsInfoAndHiddenOnesNone() {
        String asha = newUser("+15550703", "Asha");
        for (int i = 0; i < 8; i++) {
            Map<String, Object> room = new HashMap<>();
            room.put("uid", "R" + i);
            room.put("info/byUid", asha);
            room.put("info/creationDate", "Dec 17,2026");
            room.put("info/creationTime", "10:00 AM");
            // The rooms are written straight into the database, one update per room.
            db().child("Chat Rooms").child("R" + i).updateChildren(room);
        }
        MainActivity main = mainOnTab(R.id.nav_chat_rooms);
        List<View> rows = scrolledRows(main, R.id.chat_room_list);
        for (int i = 0; i < 8; i++) {
            // Rooms change one at a time, so any row whose date-time ends in " T" plus i must be
            // showing room R plus i.
            db().child("Chat Rooms/R" + i + "/info/creationTime").setValue("T" + i);
            settle(0);
            for (View row : rows)
                if (shown(row, R.id.chat_room_date_time).endsWith(" T" + i))
                    assertEquals("R" + i, shown(row, R.id.chat_room_name));
        }

        // With the chats tab shown, the rooms list is hidden.
        showTab(main, R.id.nav_chats);
        for (int i = 0; i < 8; i++)
            db().child("Chat Rooms/R" + i + "/info/creationTime").setValue("H");
        settle(0);
        for (View row : rows)
            assertFalse(shown(row, R.id.chat_room_date_time).endsWith(" H"));
    }
}
