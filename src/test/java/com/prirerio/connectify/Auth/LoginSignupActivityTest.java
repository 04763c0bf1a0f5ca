/*
 * Drives LoginSignupActivity through its views. A first sign-in for a number leads to profile
 * setup, and a later sign-in for the same number goes straight to MainActivity. Blank, malformed
 * or wrong input keeps the user on the login screen.
 */
package com.prirerio.connectify.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.prirerio.connectify.JobTestBase;
import com.prirerio.connectify.MainActivity;
import com.prirerio.connectify.R;
import com.prirerio.connectify.SetupProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginSignupActivityTest extends JobTestBase {

    private LoginSignupActivity sendCode(String phone) {
        LoginSignupActivity login = start(LoginSignupActivity.class);
        submit(login, R.id.phone_number_et, phone, R.id.send_code_btn);
        return login;
    }

    private void verify(LoginSignupActivity login, String code) {
        submit(login, R.id.verification_code_et, code, R.id.verify_btn);
    }

    @Test
    public void newNumberSetsUpProfileThenSignsStraightIn() {
        LoginSignupActivity login = sendCode("+15550101");
        // A visible verify button shows that onCodeSent ran.
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_btn).getVisibility());
        verify(login, codeSentTo("+15550101"));

        Activity setup = follow(login);
        assertTrue(setup instanceof SetupProfileActivity);
        Intent intent = setup.getIntent();
        assertEquals("+15550101", intent.getStringExtra("phoneNumKey"));
        assertNotNull(intent.getStringExtra("deviceToken"));
        // Confirms that openClearingTask's flag reached the setup intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        type(setup, R.id.full_name, "Asha");
        type(setup, R.id.city_et, "Pune");
        setup.findViewById(R.id.cont_btn).performClick();
        settle(0);

        // Signing out first keeps onStart from skipping the code step in the second round.
        FirebaseAuth.getInstance().signOut();
        login = sendCode("+15550101");
        verify(login, codeSentTo("+15550101"));
        // The stored full name now sends the same number straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeEmptyFieldsAndMalformedNumberAreRefused() {
        LoginSignupActivity login = sendCode("");
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());

        login = sendCode("5550102");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("phone number"));
        // A number without a country code is refused by the provider, so onCodeSent never reveals
        // the verify button.
        assertEquals(View.GONE, login.findViewById(R.id.verify_btn).getVisibility());

        login = sendCode("+15550102");
        verify(login, "");
        assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast());
        String code = codeSentTo("+15550102");
        // Picks a code sure to differ from the one sent: if the sent code is 000000 it tries
        // 111111, otherwise it tries 000000.
        verify(login, code.equals("000000") ? "111111" : "000000");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sign in failed"));
        // A failed attempt leaves nobody signed in and starts no other screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
