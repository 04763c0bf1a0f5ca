/*
 * Exercises SetupProfileActivity in two modes, chosen by the extras it is started with. Started
 * after signIn with phoneNumKey and deviceToken, it is a first-time setup: it hides its app bar,
 * saves a full user record and opens MainActivity. Started with no extras for an existing user, it
 * loads the stored profile and hides the gender choice. In that mode it saves the edits while
 * phone, gender, token and state stay as they were, and it opens nothing. Blank and over-long
 * fields are refused with a toast. A chosen picture is traced through the cropping library's
 * activity back to a file URL saved under imageUrl.
 */
package com.prirerio.connectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class SetupProfileActivityTest extends JobTestBase {

    /**
     * The test signs in first, then passes the number and a fixed token that the saved record must
     * carry.
     */
    private SetupProfileActivity firstTime(String phone) {
        signIn(phone);
        return start(SetupProfileActivity.class, "phoneNumKey", phone, "deviceToken", "token-1");
    }

    @Test
    public void firstTimeSavesTheProfileThenOpensMain() {
        SetupProfileActivity setup = firstTime("+15550201");
        // The uid is read from the activity, because the record is then looked up at Users/uid.
        String uid = setup.uid;
        assertEquals(View.GONE, setup.findViewById(R.id.appbar_setup).getVisibility());
        type(setup, R.id.full_name, "Asha");
        type(setup, R.id.city_et, "Pune");
        ((RadioButton) setup.findViewById(R.id.radio_female)).setChecked(true);
        setup.findViewById(R.id.cont_btn).performClick();
        settle(0);

        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        assertEquals("Asha", user.get("fullName"));
        assertEquals(setup.getString(R.string.heythere), user.get("bio"));
        assertEquals("Pune", user.get("city"));
        assertEquals("Female", user.get("gender"));
        assertEquals("+15550201", user.get("phone"));
        assertEquals("token-1", user.get("deviceToken"));
        assertEquals(uid, user.get("uid"));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrOverlongFieldsAreRefusedAndNothingIsWritten() {
        SetupProfileActivity setup = firstTime("+15550202");
        // A name of only spaces counts as empty, so the empty-field toast shows.
        type(setup, R.id.full_name, "   ");
        type(setup, R.id.city_et, "Pune");
        setup.findViewById(R.id.cont_btn).performClick();
        settle(0);
        assertEquals("Any fields should not be empty...", ShadowToast.getTextOfLatestToast());

        type(setup, R.id.full_name, "Asha");
        // The name is valid again, so only the 51-character bio trips the length check.
        type(setup, R.id.bio, "b".repeat(51));
        setup.findViewById(R.id.cont_btn).performClick();
        settle(0);
        assertEquals("fields length is not acceptable...", ShadowToast.getTextOfLatestToast());
        // Neither refusal wrote anything under the user.
        assertNull(read("Users/" + setup.uid));
    }

    @Test
    public void editingLoadsTheProfileAndKeepsPhoneGenderAndToken() {
        String uid = newUser("+15550203", "Asha");
        // No extras and no signIn here, so the activity is expected to load the profile of the
        // user that newUser just made.
        SetupProfileActivity edit = start(SetupProfileActivity.class);
        assertEquals("Asha", ((EditText) edit.findViewById(R.id.full_name)).getText().toString());
        assertEquals("Pune", ((EditText) edit.findViewById(R.id.city_et)).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.radioBtns).getVisibility());
        type(edit, R.id.full_name, "Asha K");
        type(edit, R.id.bio, "Busy");
        edit.findViewById(R.id.cont_btn).performClick();
        settle(0);

        Map<?, ?> user = (Map<?, ?>) read("Users/" + uid);
        assertEquals("Asha K", user.get("fullName"));
        assertEquals("Busy", user.get("bio"));
        assertEquals("+15550203", user.get("phone"));
        // Phone, gender, token and state are expected unchanged by the edit.
        assertEquals("Male", user.get("gender"));
        assertEquals("token", user.get("deviceToken"));
        assertEquals("online", user.get("state"));
        // Saving an edit starts no activity.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void pictureIsCroppedUploadedAndItsUrlSaved() throws Exception {
        String uid = newUser("+15550204", "Asha");
        SetupProfileActivity edit = start(SetupProfileActivity.class);
        edit.findViewById(R.id.set_profile_pic_txt).performClick();
        // Tapping the picture text starts the cropper for a result with the library's request
        // code.
        ShadowActivity.IntentForResult toCropper = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCropper.requestCode);

        // The cropper is started by hand from that intent, and it in turn asks for a picture with
        // ACTION_GET_CONTENT.
        Activity cropper = start(CropImageActivity.class, toCropper.intent);
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 20 PNG is written to the cache so the cropper has an image it can
            // decode.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(cropper.isFinishing());

        // The cropper's result code and intent are handed back to the setup activity, as the
        // framework would return them.
        shadowOf(edit).receiveResult(toCropper.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        edit.findViewById(R.id.cont_btn).performClick();
        settle(0);

        // The saved URL is expected to be a file URI that points to an existing file.
        Uri url = Uri.parse((String) read("Users/" + uid + "/imageUrl"));
        assertEquals("file", url.getScheme());
        assertTrue(new File(url.getPath()).isFile());
    }
}
