package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class FindFriendsActivityTest extends JobTestBase {

    @Test
    public void listsEveryUserAndOpensTheTappedProfile() {
        newUser("+15550601", "Asha");
        String ravi = newUser("+15550602", "Ravi");
        FindFriendsActivity screen = start(FindFriendsActivity.class);
        List<View> rows = rows(screen, R.id.find_friends_list);
        assertEquals(2, rows.size());
        View raviRow = null;
        for (View row : rows)
            if (((TextView) row.findViewById(R.id.friends_fname)).getText().toString().equals("Ravi"))
                raviRow = row;
        assertEquals("Male", ((TextView) raviRow.findViewById(R.id.friends_gender)).getText().toString());
        assertEquals(screen.getString(R.string.heythere), ((TextView) raviRow.findViewById(R.id.friends_bio)).getText().toString());

        raviRow.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ravi, next.getStringExtra("userIdKey"));
    }
}
