/*
 * Checks MainActivity's requests tab against requests written straight into the database in the
 * shape ProfileActivity uses. A row's buttons depend on the request's direction: a received
 * request shows confirm and DECLINE, while a sent one hides confirm and labels its other button
 * CANCEL SENT REQUEST. Confirming writes mirrored Friends List entries and clears the request,
 * while declining or cancelling only clears it. Tapping a row opens that user's profile.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class RequestsFragmentTest extends JobTestBase {

    /** A pending request as ProfileActivity writes it. */
    private static void request(String from, String to) {
        // The sender's side gets req_type sent and the receiver's side gets received.
        mirror("Chat Requests", from, to, "req_type", "sent", "received");
    }

    private static View row(MainActivity main, String name) {
        return rowNamed(main, R.id.recycler_requests_lists, R.id.friend_req_fname, name);
    }

    @Test
    public void confirmingAReceivedRequestMakesFriends() {
        String asha = newUser("+15550901", "Asha");
        String ravi = newUser("+15550902", "Ravi");
        request(asha, ravi);
        MainActivity main = mainOnTab(R.id.nav_requests);
        View row = row(main, "Asha");
        assertEquals("Male", ((TextView) row.findViewById(R.id.friend_req_gender)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.friend_req_btn_confirm).getVisibility());
        assertEquals("DECLINE", ((Button) row.findViewById(R.id.friend_req_btn_decline)).getText().toString());

        row.findViewById(R.id.friend_req_btn_confirm).performClick();
        settle(0);
        assertEquals("Request Accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(asha, read("Friends List/" + ravi + "/" + asha + "/uid"));
        assertEquals(ravi, read("Friends List/" + asha + "/" + ravi + "/uid"));
        assertNull(read("Chat Requests"));
        // With the only request gone, the empty-list message shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_requests_msg).getVisibility());
    }

    @Test
    public void declineAndCancelRemoveRequestsAndRowsOpenProfiles() {
        String asha = newUser("+15550903", "Asha");
        String carl = newUser("+15550904", "Carl");
        String ravi = newUser("+15550905", "Ravi");
        request(asha, ravi);
        // The rows expected below, Asha's received request and Carl's sent one, are the ones seen
        // from Ravi's side.
        request(ravi, carl);
        MainActivity main = mainOnTab(R.id.nav_requests);

        View sent = row(main, "Carl");
        assertEquals(View.GONE, sent.findViewById(R.id.friend_req_btn_confirm).getVisibility());
        Button cancel = sent.findViewById(R.id.friend_req_btn_decline);
        assertEquals("CANCEL SENT REQUEST", cancel.getText().toString());
        // Tapping the row itself, not its button, opens Carl's profile with his uid under
        // userIdKey.
        sent.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(carl, profile.getStringExtra("userIdKey"));

        cancel.performClick();
        settle(0);
        // Cancelling clears Carl's side of the request, while Asha's request to Ravi stays until
        // it is declined below.
        assertNull(read("Chat Requests/" + carl));
        row(main, "Asha").findViewById(R.id.friend_req_btn_decline).performClick();
        settle(0);
        assertNull(read("Chat Requests"));
        // Declining clears the request without making a friendship.
        assertNull(read("Friends List"));
    }
}
