package com.quatevia.jaivamnew;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The OTP check, the officer's location summary, the users' lists and a volunteer's edit go out over HTTPS. */
public class RequestsOverHttpsTest extends BackendTestBase {

    @Test
    public void screensPostOverHttps() throws Exception {
        final List<String> sent = sentUrls();
        session("officer", "pass");
        EditText otp = (EditText) Robolectric.buildActivity(VerificationActivity.class).setup().get().findViewById(R.id.ed_verification);
        otp.setText(server.lastOtp("officer"));
        Robolectric.buildActivity(SurveyMemoryActivity.class).setup();
        Robolectric.buildActivity(UsersListActivity.class, new Intent().putExtra("From", "Officer")).setup();
        Robolectric.buildActivity(UserEditActivity.class, new Intent().putExtra("Id", "4")).setup();
        // Requests finish asynchronously, so the test waits for at least four recorded URLs, one
        // per screen. The loop then checks every URL recorded by then, including any extras.
        waitUntil(() -> sent.size() >= 4);
        for (String url : sent) {
            assertTrue(url, url.startsWith("https://"));
        }
    }
}
