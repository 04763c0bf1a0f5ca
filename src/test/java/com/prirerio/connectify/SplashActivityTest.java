/*
 * Checks that SplashActivity starts LoginSignupActivity after its wait, including when it is
 * stopped and restarted during that wait. Each test joins backgroundThread for up to five seconds,
 * then idles the main looper so anything the thread posted there runs before the started activity
 * is read.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirerio.connectify.Auth.LoginSignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensSignInAfterItsWait() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().get();
        splash.backgroundThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignupActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackDuringTheWaitStillOpensSignIn() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start();
        Thread first = controller.get().backgroundThread;
        controller.stop();
        first.join(5000);
        // After the restart, the thread is read again from the activity and joined before the
        // check.
        controller.restart();
        controller.get().backgroundThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginSignupActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
