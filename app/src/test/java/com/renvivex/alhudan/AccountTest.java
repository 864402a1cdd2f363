/*
 * Drives LogInActivity, SignUpActivity, EditInfoActivity and MainActivity's logout under
 * Robolectric against the server that AppTest starts and points ApiCreater at. Each test builds an
 * activity, types with AppTest.type and clicks. Because answers arrive later on the main looper,
 * it then waits with started, waitForToast or waitFor before checking intents, field errors,
 * toasts and the "user" preferences. The helper text also lets MainScreenTest call the API
 * directly to set up data.
 */
package com.renvivex.alhudan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvivex.alhudan.activites.EditInfoActivity;
import com.renvivex.alhudan.activites.LogInActivity;
import com.renvivex.alhudan.activites.MainActivity;
import com.renvivex.alhudan.activites.SignUpActivity;
import com.renvivex.alhudan.rest.ApiCreater;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log in, sign up, edit profile, log out. */
public class AccountTest extends AppTest {

    /**
     * Returns the error of a TextInputLayout as a String, or null when none is set, so it can be
     * compared with string resources or passed to assertNull.
     */
    static String error(Activity a, int til) {
        CharSequence error = ((TextInputLayout) a.findViewById(til)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Builds a text body typed multipart/form-data, for calling login, register and sentMessage
     * directly outside any activity.
     */
    static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    @Test
    public void logInSendsTheTokenSavesTheUserAndOpensMain() throws Exception {
        Activity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(a, R.id.et_email, "ahmad@alhudan.example");
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.btn_log_in).performClick();
        // started waits for the launch, so the preference checks below run only after the login
        // answer has been handled.
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        // 2 is the id the test expects the server to return for these credentials, saved under
        // "id".
        assertEquals(2, prefs().getInt("id", 0));
        // The saved token must equal whatever FirebaseInstanceId gives in this environment, so the
        // test does not depend on its value.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("firebaseToken", ""));
    }

    @Test
    public void logInRejectsWrongPasswordAndEmptyFieldsAndReportsNetworkFailure() throws Exception {
        Activity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // With both fields empty, one click must set both errors, not only the first one.
        a.findViewById(R.id.btn_log_in).performClick();
        assertEquals(string(R.string.write_your_email), error(a, R.id.til_2));
        assertEquals(string(R.string.write_your_password), error(a, R.id.til_3));

        type(a, R.id.et_email, "ahmad@alhudan.example");
        type(a, R.id.et_password, "wrong");
        a.findViewById(R.id.btn_log_in).performClick();
        // A wrong password gets the email_not toast and starts nothing; peek leaves the queue of
        // started intents as it is.
        waitForToast(R.string.email_not);
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Stopping the server makes the call fail with network_error. finally restarts it, because
        // AppTest creates the server only once and later tests rely on it.
        server.stop();
        try {
            a.findViewById(R.id.btn_log_in).performClick();
            waitForToast(R.string.network_error);
        } finally {
            server.start();
        }
    }

    @Test
    public void logInScreenSkipsToMainForASavedEmailAndLinksToSignUp() throws Exception {
        Activity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The sign_up link starts SignUpActivity without any request.
        a.findViewById(R.id.sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), started(a).getComponent().getClassName());

        // commit writes at once, so the activity built next already sees the saved email and opens
        // MainActivity without any click.
        prefs().edit().putString("email", "ahmad@alhudan.example").commit();
        Activity again = Robolectric.buildActivity(LogInActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void signUpCreatesTheAccountAndOpensLogIn() throws Exception {
        Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(a, R.id.et_first_name, "Sara");
        type(a, R.id.et_last_name, "Nour");
        type(a, R.id.et_email, "sara@alhudan.example");
        type(a, R.id.et_phone, "0500000009");
        type(a, R.id.et_password, "secret");
        a.findViewById(R.id.btn_sign_up).performClick();
        // Both the created toast and the start of LogInActivity mark a successful sign-up.
        waitForToast(R.string.created);
        assertEquals(LogInActivity.class.getName(), started(a).getComponent().getClassName());
        // what was registered is what a later login finds
        assertEquals(0, ApiCreater.getConnection().login(text("sara@alhudan.example"), text("secret"), text("t"))
                .execute().body().error);

        // A second click sends the same email again, which must be refused with email_is_exist.
        a.findViewById(R.id.btn_sign_up).performClick();
        waitForToast(R.string.email_is_exist);
        a.findViewById(R.id.sign_in).performClick();
        assertEquals(LogInActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void signUpMarksEveryEmptyField() {
        Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The first name holds only spaces and every other field is empty, so one click must mark
        // all five layouts, which means the input is trimmed.
        type(a, R.id.et_first_name, "   ");
        a.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(string(R.string.write_your_name), error(a, R.id.til_1));
        assertEquals(string(R.string.write_your_name), error(a, R.id.til_5));
        assertEquals(string(R.string.write_your_name), error(a, R.id.til_4));
        assertEquals(string(R.string.write_your_email), error(a, R.id.til_2));
        assertEquals(string(R.string.write_your_password), error(a, R.id.til_3));
        // Failed validation leaves the button enabled, so the user can correct the fields and
        // retry.
        assertTrue(a.findViewById(R.id.btn_sign_up).isEnabled());
    }

    @Test
    public void editProfileSendsThePickedImageAndTheEditScreenShowsItNextTime() throws Exception {
        // Fills the preferences as a login would; the email assertion below shows that
        // EditInfoActivity fills its fields from them.
        prefs().edit().putInt("id", 2).putString("first_name", "أحمد").putString("last_name", "سالم")
                .putString("email", "ahmad@alhudan.example").putString("phone", "0500000002")
                .putString("password", "123456").commit();
        EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        assertEquals("ahmad@alhudan.example", ((android.widget.TextView) a.findViewById(R.id.et_email)).getText().toString());

        // The permission is not granted yet, so the tap must ask for READ_EXTERNAL_STORAGE.
        a.findViewById(R.id.img).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a).getNextStartedActivity(); // the permission request
        // a denial asks no more; the next tap asks again
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        // Granting through the application's shadow makes the next tap skip the request and start
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.img).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser carries the actual pick intent as EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("face", ".png");
        // Real PNG bytes from the test resources, unlike the single byte FolderTest uploads,
        // because the image is loaded back into an ImageView below.
        byte[] png = AppTest.class.getResourceAsStream("/images/user.png").readAllBytes();
        Files.write(image.toPath(), png);
        // Delivers RESULT_OK with a file URI to the activity as if the picker had returned it.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        type(a, R.id.et_phone, "0511111111");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        // The edited phone reaches the preferences; endsWith allows anything stored in front of
        // the image file's name.
        assertEquals("0511111111", prefs().getString("phone", ""));
        String saved = prefs().getString("image", "");
        assertTrue(saved.endsWith(image.getName()));
        // the edit screen, opened again, loads the saved image from USER_URL
        EditInfoActivity again = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ImageView img = again.findViewById(R.id.img);
        // Keeps the drawable shown before loading; waitFor idles the looper until the image loader
        // replaces it.
        Drawable placeholder = img.getDrawable();
        waitFor(() -> img.getDrawable() != placeholder);

        // Back on the first activity, an empty email is refused; the message is compared
        // literally, not through a string resource.
        type(a, R.id.et_email, "");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("لا ينبغي ان يكون فارغـا", error(a, R.id.til_2));
    }

    @Test
    public void logOutConfirmsCallsTheServerForTheSavedUserAndClearsPrefs() throws Exception {
        // main(2) saves a logged-in user with id 2 and type 1 before building MainActivity.
        MainActivity a = main(2);
        shadowOf(a).clickMenuItem(R.id.logout);
        // The logout item first shows a confirm dialog, and nothing happens until its positive
        // button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.confirm), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LogInActivity.class.getName(), started(a).getComponent().getClassName());
        // A successful logout clears every preference, not only the id.
        assertTrue(prefs().getAll().isEmpty());

        // the server knows no user 404: the logout fails and the user stays
        MainActivity other = main(404);
        shadowOf(other).clickMenuItem(R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.no_logout);
        // The id is still 404, so a refused logout leaves the preferences untouched.
        assertEquals(404, prefs().getInt("id", 0));
    }
}
