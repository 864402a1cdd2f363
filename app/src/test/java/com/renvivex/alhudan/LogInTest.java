package com.renvivex.alhudan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renvivex.alhudan.activites.LogInActivity;
import com.renvivex.alhudan.activites.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogInTest extends AppTest {
    @Test
    public void logInSavesTheUserAndOpensMain() throws Exception {
        Activity a = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(a.getWindow().getDecorView(), R.id.et_email, "ahmad@alhudan.example");
        type(a.getWindow().getDecorView(), R.id.et_password, "123456");
        a.findViewById(R.id.btn_log_in).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, prefs().getInt("id", 0));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("firebaseToken", ""));
    }
}
