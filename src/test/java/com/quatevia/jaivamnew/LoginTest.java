/*
 * Robolectric tests that drive the login form, the OTP screen, both home screens, the password
 * dialog, logout and the volunteer-location summary, all against a backend reached through the
 * base class. The tests build activities, type into fields and click. Because replies arrive
 * asynchronously, they poll with waitUntil. They then check the intent an activity started, the
 * latest dialog or toast, the stored preferences, or the backend's own state read with call. The
 * helpers share one pattern: login and tiles consume started intents with getNextStartedActivity,
 * so each call sees only what its own click started. PositionGeocoder replaces the platform
 * geocoder only in the test whose @Config names it.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, OTP check, the homes, password change, logout, volunteers' locations. */
public class LoginTest extends BackendTestBase {

    /**
     * Preference keys a logout must blank. storedSessionGoesHomeAndLogoutBlanksIt checks that
     * every one reads empty afterwards; the OTP back test checks only the first four.
     */
    private static final String[] KEYS = {"Status", "User_Id", "User_Name", "Role", "Name", "Phone", "College_Id", "Course"};

    /**
     * A wrong code must leave the OTP screen open with an "invalid" dialog and start nothing. The
     * right code then opens MainActivity, whose three tiles are checked in order.
     */
    @Test
    public void volunteerLogsInWrongThenRightOtpToTheirTiles() throws Exception {
        Intent next = login("volunteer", "pass");
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        // Login already writes the preferences before the OTP step, so the volunteer's role is
        // stored as "4" at this point.
        assertEquals("4", prefs().getString("Role", ""));

        final Activity verify = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        EditText digits = (EditText) verify.findViewById(R.id.ed_verification);
        String otp = server.lastOtp("volunteer");
        // Builds a code that always differs from the real one but keeps four digits. For "9999",
        // 10000 % 10000 gives 0, which %04d renders as "0000"; for "0042" it gives "0043". No
        // button is clicked, because the screen reacts to the typed text.
        digits.setText(String.format("%04d", (Integer.parseInt(otp) + 1) % 10000));
        waitUntil(() -> dialogMessage() != null && dialogMessage().contains("invalid"));
        assertNull(shadowOf(verify).peekNextStartedActivity());

        digits.setText("");
        digits.setText(otp);
        waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent peeked just above, and that intent becomes the
        // home screen's launch intent.
        Activity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(verify).getNextStartedActivity()).setup().get();
        // Each entry is a tile's label, then ">", then the short class name of the screen it
        // starts; the short name begins with "." because the class sits in the app package.
        assertEquals(list("New survey>.SurveyActivity", "Surveys>.SearchActivity", "Messages>.MessageListActivity"), tiles(home));
    }

    @Test
    public void backFromTheOtpScreenBlanksTheSessionAndReturnsToLogin() throws Exception {
        session("volunteer", "pass");
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        verify.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        for (String key : new String[]{"Status", "User_Id", "User_Name", "Role"}) {
            assertEquals(key, "", prefs().getString(key, ""));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        // Each empty field is checked separately and must get an inline error. A wrong password
        // must bring the refusal dialog, start nothing and store no Status.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.ed_user_name);
        EditText pass = (EditText) login.findViewById(R.id.ed_password);
        pass.setText("pass");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(name.getError());
        name.setText("volunteer");
        pass.setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(pass.getError());
        // settle gives a request that should not exist time to arrive. The backend then must hold
        // no OTP for the user, and no dialog may have appeared.
        settle();
        assertNull(server.lastOtp("volunteer"));
        assertNull(dialogMessage());

        pass.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Invalid user name or password", dialogMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", prefs().getString("Status", ""));
    }

    @Test
    public void principalSeesOfficersAndVolunteersDistrictDoesNot() throws Exception {
        Intent next = login("principal", "pass");
        final Activity verify = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        ((EditText) verify.findViewById(R.id.ed_verification)).setText(server.lastOtp("principal"));
        waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent home = shadowOf(verify).getNextStartedActivity();
        assertEquals(MainOthersActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(drawerShows(Robolectric.buildActivity(MainOthersActivity.class, home).setup().get()));

        session("district", "pass");
        assertTrue(!drawerShows(Robolectric.buildActivity(MainOthersActivity.class).setup().get()));
    }

    @Test
    public void passwordDialogRefusesShortThenChanges() throws Exception {
        session("principal", "pass");
        MainOthersActivity home = Robolectric.buildActivity(MainOthersActivity.class).setup().get();
        home.findViewById(R.id.layout_profle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_old_pass)).setText("pass");
        EditText newPass = (EditText) dialog.findViewById(R.id.ed_new_pass);
        EditText conPass = (EditText) dialog.findViewById(R.id.ed_con_pass);
        newPass.setText("short");
        conPass.setText("short");
        dialog.findViewById(R.id.button7).performClick();
        assertNotNull(newPass.getError());
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Asks the backend directly whether the old password still logs in, which shows the
        // refused attempt changed nothing.
        assertEquals("false", call("login", "userName", "principal", "password", "pass").getString("error"));

        newPass.setText("newpass1");
        conPass.setText("newpass1");
        dialog.findViewById(R.id.button7).performClick();
        // ProgressDialog extends AlertDialog, so while the request runs the latest alert is the
        // progress dialog; waiting for a different kind catches the result dialog.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Password updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A stored session would send LoginActivity straight home, as
        // storedSessionGoesHomeAndLogoutBlanksIt shows, so preferences are cleared before using
        // the form again.
        prefs().edit().clear().commit();
        login("principal", "pass");
        assertEquals("Invalid user name or password", dialogMessage());
        // The old password is now refused, and only the new one reaches the OTP screen.
        assertEquals(VerificationActivity.class.getName(), login("principal", "newpass1").getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesHomeAndLogoutBlanksIt() throws Exception {
        String[][] cases = {{"officer", MainActivity.class.getName()}, {"principal", MainOthersActivity.class.getName()}};
        for (String[] c : cases) {
            session(c[0], "pass");
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Intent home = shadowOf(login).getNextStartedActivity();
            assertEquals(c[1], home.getComponent().getClassName());
            assertTrue(login.isFinishing());

            // Class.forName turns the expected class name into the class to build, launched with
            // the redirect intent.
            Activity main = Robolectric.buildActivity(Class.forName(c[1]).asSubclass(Activity.class), home).setup().get();
            // Only MainActivity has the tile grid; for the officer it holds seven tiles in this
            // order.
            if (main instanceof MainActivity) {
                assertEquals(list("Surveys>.SearchActivity", "Volunteers>.VolunteerListActivity",
                        "Create volunteer>.UserCreationActivity", "Survey summary>.SurveyMemoryActivity",
                        "Send message>.MessagingActivity", "Taluk progress>.TalukStatusActivity", "Messages>.MessageListActivity"), tiles(main));
            }
            main.findViewById(R.id.tv_logout).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            for (String key : KEYS) {
                assertEquals(key, "", prefs().getString(key, ""));
            }
            // With the session blanked, a fresh LoginActivity starts nothing and shows its login
            // button.
            Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertNull(shadowOf(again).getNextStartedActivity());
            assertNotNull(again.findViewById(R.id.btn_login));
        }
    }

    @Test
    @Config(shadows = PositionGeocoder.class)
    public void volunteerLocationShowsOnOfficerSummary() throws Exception {
        session("volunteer", "pass");
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables location and the GPS provider and feeds a fixed position, so the volunteer's
        // home has a fix once it may use one.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.35);
        here.setLongitude(76.28);
        shadowOf(lm).simulateLocation(here);
        final List<String> posted = new ArrayList<String>();
        // Records the URL of each request queued in the app's Volley queue; the empty list at the
        // next check proves nothing is posted before permission.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) posted.add(request.getUrl());
        });
        // permission denied: the volunteer's home asks for it and posts nothing
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(list(Manifest.permission.ACCESS_FINE_LOCATION), list(asked.requestedPermissions));
        assertEquals(list(), posted);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric gives no permission answer on its own. The grant is therefore recorded on
        // the app first, and then the callback is called with the recorded request code, as the
        // system would call it.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Polls the backend until the first user listed for poId 3 has latitude "10.35", the value
        // simulated above.
        waitUntil(() -> call("getNssUsers", "poId", "3").getJSONArray("user").getJSONObject(0).getString("latitude").equals("10.35"));

        session("officer", "pass");
        SurveyMemoryActivity summary = Robolectric.buildActivity(SurveyMemoryActivity.class).setup().get();
        final Spinner spinner = (Spinner) summary.findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        // Reads the chart's data by reflection on PieChart's declared field "data", as the chart
        // holds it.
        Field f = PieChart.class.getDeclaredField("data");
        f.setAccessible(true);
        PieData data = (PieData) f.get(summary.findViewById(R.id.chart1));
        assertEquals(list("Ongoing", "Completed"), data.xVals);
        // officer 3: houses 4 + 3, one survey complete
        assertEquals(600f / 7, data.dataSet.entries.get(0).value, 0.01);
        assertEquals(100f / 7, data.dataSet.entries.get(1).value, 0.01);

        // Index 1 must be the volunteer whose position was posted above.
        assertEquals("Anu Joseph", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        // settle lets the selection's effects run before the location button is pressed.
        settle();
        summary.findViewById(R.id.btn_location).performClick();
        String shown = dialogMessage();
        assertNotNull(shown);
        // The prefix is the address line and locality from PositionGeocoder. Only the start is
        // compared because the message goes on after it.
        assertTrue(shown, shown.startsWith("Near 10.35,76.28, null, Kodakara, "));
    }

    @Test
    public void volunteerWithNoPositionShowsLocationNotAvailable() throws Exception {
        session("officer2", "pass");
        SurveyMemoryActivity summary = Robolectric.buildActivity(SurveyMemoryActivity.class).setup().get();
        final Spinner spinner = (Spinner) summary.findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        assertEquals("Sneha Das", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        settle();
        summary.findViewById(R.id.btn_location).performClick();
        assertEquals("Currently location is not available, please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(!summary.isFinishing());
    }

    @Test
    public void summaryOpenedOfflineLoadsOnRetry() throws Exception {
        session("officer", "pass");
        SurveyMemoryActivity summary = openOfflineThenRetry(SurveyMemoryActivity.class, new Intent());
        final Spinner spinner = (Spinner) summary.findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        assertEquals("Anu Joseph", spinner.getAdapter().getItem(1));
    }

    /** Stands in for the device's geocoder: one address naming the position it is asked about. */
    @Implements(Geocoder.class)
    public static class PositionGeocoder {
        /**
         * Replaces Geocoder.getFromLocation. It ignores max and returns one address whose line
         * echoes the coordinates as Java prints doubles: 10.35 and 76.28 give "Near 10.35,76.28".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, "Near " + lat + "," + lng);
            a.setLocality("Kodakara");
            return Collections.singletonList(a);
        }
    }

    /** Logs in through LoginActivity; returns the screen it started, or null. */
    private Intent login(String user, String pass) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.ed_password)).setText(pass);
        // Remembers the dialog already showing, so that one left over from an earlier login cannot
        // end the wait below.
        final Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_login).performClick();
        // Stops once the click has started a screen or a new support AlertDialog is latest; a
        // refused login therefore returns after its dialog appears.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog && ShadowDialog.getLatestDialog() != before);
        // Returns null when only a dialog resulted, and removes the intent otherwise.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The message of the latest support AlertDialog, or null. */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A platform dialog, a dismissed dialog or no dialog at all gives null.
        if (!(d instanceof android.support.v7.app.AlertDialog) || !d.isShowing()) {
            return null;
        }
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> tiles(Activity home) {
        ViewGroup layout = (ViewGroup) home.findViewById(R.id.main_activity);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            Button tile = (Button) layout.getChildAt(i);
            // Each click starts one screen. getNextStartedActivity removes its intent, so the next
            // pass reads the next tile's target. Every child of the layout must be a Button or the
            // cast fails.
            tile.performClick();
            out.add(tile.getText() + ">" + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
        return out;
    }

    private static boolean drawerShows(Activity home) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        boolean officer = nav.getMenu().findItem(R.id.nav_officer).isVisible();
        // Fails the test unless the officer and volunteer items share visibility, so the return
        // value speaks for both.
        assertEquals(officer, nav.getMenu().findItem(R.id.nav_volunteer).isVisible());
        return officer;
    }

    /**
     * Builds an ArrayList so that list equality compares these against other lists, including the
     * empty list(), element by element.
     */
    private static List<String> list(String... items) {
        List<String> out = new ArrayList<String>();
        Collections.addAll(out, items);
        return out;
    }

    /** Gives a request that should not have been sent time to arrive. */
    private static void settle() throws Exception {
        // Ten rounds of idling the main looper and sleeping 30 ms, so at least 300 ms pass with
        // main-thread work run between the sleeps.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }
}
