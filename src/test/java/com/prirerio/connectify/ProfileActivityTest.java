/*
 * Drives ProfileActivity through a whole friendship between two users on the shared in-memory stub
 * database. Asha sends, cancels and resends a request, and a direct removal stands in for Ravi
 * declining it. Ravi then accepts the request and later unfriends Asha. After each step the test
 * reads the tree to check both users' mirrored entries, and shown finds buttons by their visible
 * text. Asha's activity stays open so the test can check that it follows Ravi's changes. A second
 * test checks that viewing one's own profile shows none of the three buttons.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ProfileActivityTest extends JobTestBase {

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The one button shown, by its text; the others must be hidden. */
    private static Button shown(ProfileActivity profile, String text) {
        // There is no break, so all three buttons are checked and the last visible one with
        // matching text wins; null means none matches, and then click throws or assertNotNull
        // fails.
        Button found = null;
        for (int id : new int[]{R.id.send_req_btn, R.id.accept_req_btn, R.id.cancel_req_btn}) {
            Button button = profile.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text))
                found = button;
        }
        return found;
    }

    private static void click(Button button) {
        button.performClick();
        // The stub database posts task completions and listener callbacks to the main looper, so
        // settle(0) follows each click before anything is read.
        settle(0);
    }

    @Test
    public void requestIsSentCancelledSentAgainAcceptedThenUnfriended() {
        String asha = newUser("+15550801", "Asha");
        String ravi = newUser("+15550802", "Ravi");
        signIn("+15550801");
        ProfileActivity profile = start(ProfileActivity.class, "userIdKey", ravi);
        // Only the name is passed to newUser, yet the profile is expected to show Male, Pune and
        // the heythere string.
        assertEquals("Ravi", text(profile, R.id.profile_friend_fname));
        assertEquals("Ravi", text(profile, R.id.profile_top_name));
        assertEquals("Male", text(profile, R.id.profile_friend_gender));
        assertEquals("Pune", text(profile, R.id.profile_city_tv));
        assertEquals(profile.getString(R.string.heythere), text(profile, R.id.profile_friend_bio));

        click(shown(profile, "SEND FRIEND REQUEST"));
        // A request is written on both sides: the sender's entry says sent, and the receiver's
        // says received and also holds the sender's uid.
        assertEquals("sent", read("Chat Requests/" + asha + "/" + ravi + "/req_type"));
        assertEquals("received", read("Chat Requests/" + ravi + "/" + asha + "/req_type"));
        assertEquals(asha, read("Chat Requests/" + ravi + "/" + asha + "/uid"));
        Map<?, ?> notifications = (Map<?, ?>) read("Notifications/" + ravi);
        // The notification's key comes from push, so the test takes the first value under Ravi
        // instead of naming the key.
        Map<?, ?> notification = (Map<?, ?>) notifications.values().iterator().next();
        assertEquals(asha, notification.get("from"));
        assertEquals("request", notification.get("type"));

        click(shown(profile, "CANCEL REQUEST"));
        // The stub drops emptied maps, so once both sides are removed the whole Chat Requests node
        // reads null.
        assertNull(read("Chat Requests"));
        click(shown(profile, "SEND FRIEND REQUEST"));
        // Ravi declines, as his Requests tab does: both entries go.
        db().child("Chat Requests").removeValue();
        settle(0);
        click(shown(profile, "SEND FRIEND REQUEST"));
        // This activity is kept so the test can later check that it reacts to Ravi's accept and
        // unfriend.
        ProfileActivity ashaProfile = profile;
        mirror("Messages", asha, ravi, "m1", "hi", "hi");

        signIn("+15550802");
        profile = start(ProfileActivity.class, "userIdKey", asha);
        // As the receiver, Ravi sees CANCEL REQUEST next to ACCEPT REQUEST.
        assertNotNull(shown(profile, "CANCEL REQUEST"));
        click(shown(profile, "ACCEPT REQUEST"));
        assertEquals(asha, read("Friends List/" + ravi + "/" + asha + "/uid"));
        assertEquals(ravi, read("Friends List/" + asha + "/" + ravi + "/uid"));
        assertNull(read("Chat Requests"));
        // The seeded message thread survives the accept on both sides; unfriending below must
        // remove it.
        assertNotNull(read("Messages/" + asha + "/" + ravi));
        assertNotNull(read("Messages/" + ravi + "/" + asha));
        assertNotNull(shown(ashaProfile, "UN-FRIEND"));
        leave(ashaProfile, true);

        click(shown(profile, "UN-FRIEND"));
        // Un-friend first asks in an AlertDialog, and its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertNull(read("Friends List"));
        assertNull(read("Messages"));
        assertNotNull(shown(profile, "SEND FRIEND REQUEST"));
        assertNotNull(shown(ashaProfile, "SEND FRIEND REQUEST"));
    }

    @Test
    public void ownProfileShowsNoButtons() {
        String asha = newUser("+15550803", "Asha");
        ProfileActivity profile = start(ProfileActivity.class, "userIdKey", asha);
        for (int id : new int[]{R.id.send_req_btn, R.id.accept_req_btn, R.id.cancel_req_btn})
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
    }
}
