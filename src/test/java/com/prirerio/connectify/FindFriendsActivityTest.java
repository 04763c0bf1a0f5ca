/*
 * Checks that the find-friends list holds every user, including the one signed in, with a
 * profile's gender and default bio, and that tapping a row opens that user's profile.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;


public class FindFriendsActivityTest extends JobTestBase {

    @Test
    public void listsEveryUserAndOpensTheTappedProfile() {
        newUser("+15550601", "Asha");
        String ravi = newUser("+15550602", "Ravi");
        FindFriendsActivity screen = start(FindFriendsActivity.class);
        assertEquals(2, rows(screen, R.id.find_friends_list).size());
        View raviRow = rowNamed(screen, R.id.find_friends_list, R.id.friends_fname, "Ravi");
        // newUser sets only the name and city, yet the gender shows as Male.
        assertEquals("Male", ((TextView) raviRow.findViewById(R.id.friends_gender)).getText().toString());
        // With no bio saved, the row shows the app's heythere string.
        assertEquals(screen.getString(R.string.heythere), ((TextView) raviRow.findViewById(R.id.friends_bio)).getText().toString());

        raviRow.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ravi, next.getStringExtra("userIdKey"));
    }
}
