/*
 * Robolectric tests for the message list, details and sending screens, taluk progress, and
 * volunteer create, edit, delete and list screens, checked against the backend through the base
 * class helpers. list waits for a RecyclerView's adapter and lays it out at a fixed size, so row
 * and column can read view holders. column then gives one text per row for comparing whole lists.
 * dialogSaying waits for a dialog with an exact message, and ok accepts it. Several tests finish
 * by asking the backend with call, which shows that a refused input sent nothing.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, taluk progress and the people screens, against the backend stand-in. */
public class PeopleAndMessagesTest extends BackendTestBase {

    @Test
    public void messageListShowsTheRolesMessagesAndATapOpensTheDetails() throws Exception {
        session("officer", "pass");
        Activity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rv = list(list);
        assertEquals(Arrays.asList("Review meeting"), column(rv, R.id.tv_name));

        row(rv, 0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen is built from the intent the tap started, so it gets whatever the row
        // put in it.
        Activity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        assertEquals("Review meeting", text(details, R.id.textView6));
        assertEquals("Programme officers meet at the district office on Monday.", text(details, R.id.textView7));
    }

    @Test
    public void messageListOpenedOfflineLoadsOnRetry() throws Exception {
        session("officer", "pass");
        assertEquals(Arrays.asList("Review meeting"), column(list(openOfflineThenRetry(MessageListActivity.class, new Intent())), R.id.tv_name));
    }

    @Test
    public void messageSentToAPickedRecipientIsListedForTheirRole() throws Exception {
        session("officer", "pass");
        Activity a = pickRecipient("Rahul Menon");
        set(a, R.id.editText, "Ward meeting");
        set(a, R.id.editText2, "Meet at the panchayat hall at 10.");
        a.findViewById(R.id.button2).performClick();
        dialogSaying("Message sent");

        session("volunteer2", "pass");
        Activity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        assertEquals(Arrays.asList("Survey week", "Ward meeting"), column(list(list), R.id.tv_name));
    }

    @Test
    public void messageWithAnEmptyTitleOrDetailsGivesItsToastAndSendsNothing() throws Exception {
        session("officer", "pass");
        Activity a = pickRecipient("Rahul Menon");
        set(a, R.id.editText2, "Details only");
        a.findViewById(R.id.button2).performClick();
        assertEquals("Please enter message title", ShadowToast.getTextOfLatestToast());
        set(a, R.id.editText, "Title only");
        set(a, R.id.editText2, "");
        a.findViewById(R.id.button2).performClick();
        assertEquals("Please enter message details", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // Role 4 still has its single notification, so neither attempt reached the backend.
        assertEquals(1, call("Notifications", "role", "4").getJSONArray("user").length());
    }

    @Test
    public void recipientsOfTheMessageScreenOpenedOfflineLoadOnRetry() throws Exception {
        session("officer", "pass");
        final Spinner spinner = openOfflineThenRetry(MessagingActivity.class, new Intent()).findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        // After the retry, the recipients list holds Rahul Menon at index 2.
        assertEquals("Rahul Menon", spinner.getItemAtPosition(2));
    }

    @Test
    public void leavingWhileAMessageIsSentShowsNoDialog() throws Exception {
        session("officer", "pass");
        final MessagingActivity a = (MessagingActivity) pickRecipient("Rahul Menon");
        set(a, R.id.editText, "Ward meeting");
        set(a, R.id.editText2, "Meet at the panchayat hall at 10.");
        a.findViewById(R.id.button2).performClick();
        a.onBackPressed();
        waitUntil(() -> !a.pDialog.isShowing());
        // The latest dialog is still the progress dialog, so no result dialog opened after
        // leaving.
        assertEquals(a.pDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void talukProgressListsPercentagesAndBars() throws Exception {
        session("officer", "pass");
        RecyclerView rv = list(Robolectric.buildActivity(TalukStatusActivity.class).setup().get());
        assertEquals(Arrays.asList("Kodakara", "Mattathur"), column(rv, R.id.tv_survey_name));
        assertEquals(Arrays.asList("25% completed", "0% completed"), column(rv, R.id.tv_status));
        // Each bar's progress equals the percentage in its row's text: 25 and 0.
        assertEquals(25, ((ProgressBar) row(rv, 0).findViewById(R.id.progressBar3)).getProgress());
        assertEquals(0, ((ProgressBar) row(rv, 1).findViewById(R.id.progressBar3)).getProgress());
    }

    @Test
    public void talukRowTappedWhileTheListReloadsOpensThatRow() throws Exception {
        session("officer", "pass");
        ActivityController<TalukStatusActivity> screen = Robolectric.buildActivity(TalukStatusActivity.class).setup();
        RecyclerView rv = list(screen.get());
        screen.pause().resume();
        row(rv, 0).performClick();
        assertEquals("1", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("item_id"));
    }

    @Test
    public void createdVolunteerAppearsInTheOfficersList() throws Exception {
        session("officer", "pass");
        Activity a = volunteerForm("9400000010", "divya@example.com");
        // The coordinator field is filled with the officer's own name before anything is saved.
        assertEquals("Programme Officer", text(a, R.id.pgm_coordinator_ed));
        a.findViewById(R.id.save).performClick();
        ok(dialogSaying("Volunteer created"));
        // After creation the form is cleared, so the name field reads empty.
        assertEquals("", text(a, R.id.name_ed));

        RecyclerView rv = list(Robolectric.buildActivity(VolunteerListActivity.class).setup().get());
        // The new volunteer is appended after the two the officer already had.
        assertEquals(Arrays.asList("Anu Joseph", "Rahul Menon", "Divya R"), column(rv, R.id.tv_survey_name));
    }

    @Test
    public void volunteerWithAShortMobileOrABadEmailIsRefused() throws Exception {
        session("officer", "pass");
        Activity a = volunteerForm("940000001", "divya@example.com");
        a.findViewById(R.id.save).performClick();
        assertEquals("Please enter valid mobile number", error(a, R.id.mob_num_ed));
        set(a, R.id.mob_num_ed, "9400000010");
        set(a, R.id.email_ed, "divya.example.com");
        a.findViewById(R.id.save).performClick();
        assertEquals("Please enter valid email address", error(a, R.id.email_ed));
        Thread.sleep(300);
        // Officer 3 still has two volunteers, so neither refused save created one.
        assertEquals(2, call("getNssByPo", "poId", "3").getJSONArray("user").length());
    }

    @Test
    public void editFromTheVolunteerListLoadsRefusesABadEntryAndUpdates() throws Exception {
        session("officer", "pass");
        Activity list = Robolectric.buildActivity(VolunteerListActivity.class).setup().get();
        row(list(list), 0).findViewById(R.id.iv_edit).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(UserEditActivity.class.getName(), next.getComponent().getClassName());

        final Activity a = Robolectric.buildActivity(UserEditActivity.class, next).setup().get();
        waitUntil(() -> text(a, R.id.name_ed).equals("Anu Joseph"));
        assertEquals(Arrays.asList("BSc Botany", "9400000004", "anu@example.com", "3", "4"), Arrays.asList(text(a, R.id.course_name_ed),
                text(a, R.id.mob_num_ed), text(a, R.id.email_ed), text(a, R.id.ward_no_ed), text(a, R.id.no_house_ed)));
        set(a, R.id.name_ed, "Anu Joseph K");
        set(a, R.id.mob_num_ed, "94000");
        a.findViewById(R.id.save).performClick();
        assertEquals("Please enter valid mobile number", error(a, R.id.mob_num_ed));
        assertEquals("Anu Joseph", nss4().getString("name"));

        set(a, R.id.mob_num_ed, "9400000044");
        set(a, R.id.no_house_ed, "6");
        a.findViewById(R.id.save).performClick();
        ok(dialogSaying("Volunteer updated"));
        assertTrue(a.isFinishing());
        assertEquals("Anu Joseph K 9400000044 6", nss4().getString("name") + " " + nss4().getString("mobile")
                + " " + nss4().getString("houses_alloted"));
    }

    @Test
    public void updateThatCannotReachTheServerGivesTheErrorToast() throws Exception {
        session("officer", "pass");
        final Activity a = Robolectric.buildActivity(UserEditActivity.class, new Intent().putExtra("Id", "4")).setup().get();
        waitUntil(() -> text(a, R.id.name_ed).equals("Anu Joseph"));
        // Points the backend address at port 1 on the local host after the form has loaded, so
        // only the save fails and shows the error toast.
        System.setProperty(AppController.BACKEND_PROPERTY, "http://127.0.0.1:1");
        a.findViewById(R.id.save).performClick();
        waitUntil(() -> "Something went wrong, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteRemovesTheVolunteerFromTheList() throws Exception {
        session("officer", "pass");
        Activity list = Robolectric.buildActivity(VolunteerListActivity.class).setup().get();
        row(list(list), 1).findViewById(R.id.iv_delete).performClick();
        ok(dialogSaying("Volunteer deleted"));

        RecyclerView rv = list(Robolectric.buildActivity(VolunteerListActivity.class).setup().get());
        assertEquals(Arrays.asList("Anu Joseph"), column(rv, R.id.tv_survey_name));
    }

    @Test
    public void principalSeesTheCollegesOfficersAndVolunteers() throws Exception {
        session("principal", "pass");
        RecyclerView rv = list(Robolectric.buildActivity(UsersListActivity.class,
                new Intent().putExtra("From", "Officer")).setup().get());
        assertEquals(Arrays.asList("Programme Officer"), column(rv, R.id.tv_name_val));
        assertEquals("9400000003 Kodakara", text(row(rv, 0), R.id.tv_phone_val) + " " + text(row(rv, 0), R.id.tv_panchayat_val));

        rv = list(Robolectric.buildActivity(UsersListActivity.class, new Intent().putExtra("From", "Volunteer")).setup().get());
        assertEquals(Arrays.asList("Anu Joseph", "Rahul Menon"), column(rv, R.id.tv_name_val));
        assertEquals(Arrays.asList("4", "3"), column(rv, R.id.tv_houses_val));
        assertEquals(Arrays.asList("3", "5"), column(rv, R.id.tv_wardno_val));
    }

    @Test
    public void listOpenedOfflineLoadsOnRetryOnceOnline() throws Exception {
        session("principal", "pass");
        Activity a = openOfflineThenRetry(UsersListActivity.class, new Intent().putExtra("From", "Volunteer"));
        assertEquals(Arrays.asList("Anu Joseph", "Rahul Menon"), column(list(a), R.id.tv_name_val));
    }

    /**
     * Waits for the spinner's adapter, selects every item whose text equals name, then waits for
     * the activity's selectedName. The selection handler sets it later, so reading it at once
     * could miss it.
     */
    private Activity pickRecipient(String name) throws Exception {
        Activity a = Robolectric.buildActivity(MessagingActivity.class).setup().get();
        final Spinner spinner = a.findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        waitUntil(() -> name.equals(((MessagingActivity) a).selectedName));
        return a;
    }

    private Activity volunteerForm(String mobile, String email) throws Exception {
        final Activity a = Robolectric.buildActivity(UserCreationActivity.class).setup().get();
        // Waits until the college name has arrived, so typing starts on a loaded form.
        waitUntil(() -> text(a, R.id.clgname_ed).equals("Government College Kodakara"));
        set(a, R.id.name_ed, "Divya R");
        set(a, R.id.course_name_ed, "BSc Physics");
        set(a, R.id.mob_num_ed, mobile);
        set(a, R.id.email_ed, email);
        set(a, R.id.ward_no_ed, "2");
        set(a, R.id.no_house_ed, "5");
        return a;
    }

    private JSONObject nss4() throws Exception {
        // First user returned for nssId 4, the volunteer that the edit tests change.
        return call("getNssById", "nssId", "4").getJSONArray("user").getJSONObject(0);
    }

    private static RecyclerView list(Activity a) throws Exception {
        final RecyclerView rv = a.findViewById(R.id.rv_list);
        waitUntil(() -> rv.getAdapter() != null);
        // Measuring and laying out at 1080×1920 makes the RecyclerView create view holders.
        // Without this, findViewHolderForAdapterPosition has none to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // Gives null for a position with no laid-out holder, so callers must stay within the rows
        // that fit.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<String>();
        // Reads every adapter position, which assumes all rows fit in the 1920-pixel layout; a row
        // off screen would make row return null.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), id));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        // Searches the window's decor view, so the lookup works the same way as for a row view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // null when the field has no error.
        return e == null ? null : e.toString();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static Dialog dialogSaying(final String message) throws Exception {
        // Matches only a showing dialog whose message view has exactly this text, so an earlier
        // dialog or a progress dialog does not count.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return t != null && d.isShowing() && message.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog d) {
        // button1 is the positive button. Idling afterwards runs the click's work before the test
        // goes on.
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
