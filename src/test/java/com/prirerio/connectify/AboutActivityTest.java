package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Map;

public class AboutActivityTest extends JobTestBase {

    @Test
    public void showsVersionAndCopyrightYears() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("Version 1.6", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
        // The end year comes from Calendar at run time, so the expected range follows the current
        // year.
        assertEquals("© 2019-" + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
    }

    @Test
    public void comingToTheFrontMarksOnlineAndLeavingMarksOffline() {
        String uid = signIn("+15550301");
        org.robolectric.android.controller.ActivityController<AboutActivity> about =
                Robolectric.buildActivity(AboutActivity.class).setup();
        settle(0);
        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        // Setup runs create, start and resume, after which the stored state must read online with
        // both last-seen fields present.
        assertEquals("online", user.get("state"));
        assertNotNull(user.get("lastSeenDate"));
        assertNotNull(user.get("lastSeenTime"));

        about.pause();
        settle(0);
        // Pausing alone is enough to turn the stored state to offline.
        assertEquals("offline", read("Users/" + uid + "/state"));
        about.stop().destroy();
    }
}
