/*
 * Checks the friends tab: a friend's row shows their name, gender, bio and online state and
 * follows state changes live, and tapping it opens the chat. It also checks that the empty message
 * opens find-friends, and that recycled rows take only their own friend's updates and none once
 * the tab is hidden.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragmentTest extends JobTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void friendIsListedWithTheirStateAndOpensTheChat() {
        String ravi = newUser("+15551001", "Ravi");
        String asha = newUser("+15551002", "Asha");
        befriend(asha, ravi);
        // Writing the state straight to the friend's profile drives the online and offline icons.
        db().child("Users").child(ravi).child("state").setValue("online");
        MainActivity main = mainOnTab(R.id.nav_friends);
        assertEquals(View.GONE, main.findViewById(R.id.no_friends_msg).getVisibility());
        View row = rows(main, R.id.recycler_friends_list).get(0);
        assertEquals("Ravi", text(row, R.id.friends_fname));
        assertEquals("Male", text(row, R.id.friends_gender));
        assertEquals(main.getString(R.string.heythere), text(row, R.id.friends_bio));
        assertEquals(View.VISIBLE, row.findViewById(R.id.friends_online_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.friends_offline_icon).getVisibility());

        db().child("Users").child(ravi).child("state").setValue("offline");
        // The icons swap after the database change runs, without rebuilding the list.
        settle(0);
        assertEquals(View.GONE, row.findViewById(R.id.friends_online_icon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.friends_offline_icon).getVisibility());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ravi, chat.getStringExtra("userIdKey"));
    }

    @Test
    public void withNoFriendsTheMessageOpensFindFriends() {
        newUser("+15551003", "Asha");
        MainActivity main = mainOnTab(R.id.nav_friends);
        View message = main.findViewById(R.id.no_friends_msg);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        assertEquals(FindFriendsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrolledRowsTakeOnlyTheirOwnFriendsUpdatesAndHiddenOnesNone() {
        String[] friends = new String[8];
        for (int i = 0; i < friends.length; i++)
            friends[i] = newUser("+1555101" + i, "F" + i);
        String asha = newUser("+15551019", "Asha");
        for (String friend : friends)
            befriend(asha, friend);
        MainActivity main = mainOnTab(R.id.nav_friends);
        // names records which friend each reused row showed before any rename, indexed by row.
        List<View> rows = scrolledRows(main, R.id.recycler_friends_list);
        List<String> names = new ArrayList<>();
        for (View row : rows)
            names.add(text(row, R.id.friends_fname));
        // Friends are renamed one at a time, so a row now reading "G" plus i must have shown "F"
        // plus i.
        for (int i = 0; i < friends.length; i++) {
            db().child("Users").child(friends[i]).child("fullName").setValue("G" + i);
            settle(0);
            for (int row = 0; row < rows.size(); row++)
                if (text(rows.get(row), R.id.friends_fname).equals("G" + i))
                    assertEquals("F" + i, names.get(row));
        }

        // Hiding the friends tab is expected to stop the rows' updates.
        showTab(main, R.id.nav_chats);
        for (String friend : friends)
            db().child("Users").child(friend).child("fullName").setValue("H");
        settle(0);
        for (View row : rows)
            assertEquals('G', text(row, R.id.friends_fname).charAt(0));
    }
}
