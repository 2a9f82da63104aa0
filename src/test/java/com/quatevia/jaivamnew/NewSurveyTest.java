/*
 * Robolectric tests for the three-page survey screen and the photo upload screen, checked against
 * the backend through the base class helpers. The tests fill each page from the parallel id/key
 * arrays with fill, click the page's save button and wait for the result dialog. shown and ok then
 * read and accept that dialog. SurveyActivity's static fields SuccessfulId, viewPager and
 * NETWORK_STATUS carry the state between pages that the tests assert. The upload test goes from
 * the content picker through to fetching the stored image over HTTP.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

/** A new survey in three pages (SurveyActivity) and its photo (ImageUplaodActivity). */
public class NewSurveyTest extends BackendTestBase {

    /**
     * P1 and K1 are parallel: the field at index i is filled with "v-" plus key i and read back
     * under that key. Each pair of arrays must keep the same length and order; P2/K2 and P3/K3
     * work the same way.
     */
    static final int[] P1 = {R.id.ed_name, R.id.ed_house_name, R.id.ed_ward, R.id.ed_house_no, R.id.ed_male_members,
            R.id.ed_female_members, R.id.ed_children, R.id.ed_jobs, R.id.ed_no_employee, R.id.ed_panchayath, R.id.ed_members};
    static final String[] K1 = {"name", "housename", "wardNo", "houseNo", "male", "female", "children", "occupation",
            "employeeno", "type", "members"};
    static final int[] P2 = {R.id.ed_area, R.id.ed_farming, R.id.ed_water, R.id.ed_buy_veg, R.id.ed_crops,
            R.id.ed_crops_market, R.id.ed_pay, R.id.ed_buying_market, R.id.ed_aware, R.id.ed_veg_farming};
    static final String[] K2 = {"area", "farmingInfo", "lackofwater", "buyveg", "cultivation", "market", "costofveg",
            "whybuy", "awareness", "interest"};
    static final int[] P3 = {R.id.ed_bio_org, R.id.ed_bio_farming, R.id.ed_islike_biofarming, R.id.ed_awarness};
    static final String[] K3 = {"awareOrganic", "expOrganic", "intrestOrganic", "feedback"};

    @Test
    public void newSurveyIsSavedPageByPage() throws Exception {
        session("volunteer", "pass");
        final SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        fill(activity, P1, K1, -1);
        activity.findViewById(R.id.btn_save1).performClick();
        waitUntil(() -> shown() != null);
        assertEquals("Household details saved", shadowOf(shown()).getMessage().toString());
        // Page one's save stores the backend's id here, and the later pages and the photo screen
        // use it.
        String id = SurveyActivity.SuccessfulId;
        assertFalse(id.isEmpty());
        ok();
        assertEquals(1, SurveyActivity.viewPager.getCurrentItem());

        fill(activity, P2, K2, -1);
        activity.findViewById(R.id.btn_save2).performClick();
        waitUntil(() -> shown() != null);
        assertEquals("Survey saved", shadowOf(shown()).getMessage().toString());
        ok();
        assertEquals(2, SurveyActivity.viewPager.getCurrentItem());
        // The pager creates page three's views when it moves there, so the test waits until its
        // first field exists.
        waitUntil(() -> activity.findViewById(R.id.ed_bio_org) != null);

        activity.findViewById(R.id.imgUpload).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageUplaodActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(id, photo.getStringExtra("Id"));

        fill(activity, P3, K3, -1);
        activity.findViewById(R.id.btn_save3).performClick();
        waitUntil(() -> shown() != null);
        // Saving page three must keep the same id rather than create another survey.
        assertEquals(id, SurveyActivity.SuccessfulId);
        ok();
        assertTrue(activity.isFinishing());

        JSONObject survey = call("SurveyById", "surveyId", id).getJSONObject("survey");
        for (String[] keys : new String[][]{K1, K2, K3}) {
            for (String key : keys) {
                // Every key must read back as "v-" plus its own name, which shows each field was
                // sent under the right key.
                assertEquals(key, "v-" + key, survey.getString(key));
            }
        }
        // User 4 must end with three surveys: the offline test finds two when nothing is saved,
        // and this test adds one.
        assertEquals(3, call("getAllSurveys", "userId", "4").getJSONArray("survey").length());
    }

    @Test
    public void pageTwoReplyAfterLeavingIsDropped() throws Exception {
        session("volunteer", "pass");
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class).setup();
        SurveyActivity activity = controller.get();
        fill(activity, P1, K1, -1);
        activity.findViewById(R.id.btn_save1).performClick();
        waitUntil(() -> shown() != null);
        ok();
        fill(activity, P2, K2, -1);
        activity.findViewById(R.id.btn_save2).performClick();
        controller.pause().stop().destroy();
        final String id = SurveyActivity.SuccessfulId;
        waitUntil(() -> call("SurveyById", "surveyId", id).getJSONObject("survey").getString("area").equals("v-area"));
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shown());
    }

    @Test
    public void pagesSendNothingWithAnEmptyFieldOrOffline() throws Exception {
        session("volunteer", "pass");
        final SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        // skip 3 empties ed_house_no, index 3 of P1. ed_ward at index 2 was filled and must have
        // no error, so only the empty field is flagged.
        fill(activity, P1, K1, 3);
        activity.findViewById(R.id.btn_save1).performClick();
        assertEquals("Please fill the field", ((EditText) activity.findViewById(R.id.ed_house_no)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.ed_ward)).getError());
        // skip 9 empties ed_veg_farming, the last field of P2.
        fill(activity, P2, K2, 9);
        activity.findViewById(R.id.btn_save2).performClick();
        assertEquals("Please fill the field", ((EditText) activity.findViewById(R.id.ed_veg_farming)).getError().toString());
        // Page three is reached by setting the pager directly, because page two was never saved.
        SurveyActivity.viewPager.setCurrentItem(2);
        waitUntil(() -> activity.findViewById(R.id.ed_bio_org) != null);
        fill(activity, P3, K3, 0);
        activity.findViewById(R.id.btn_save3).performClick();
        assertEquals("Please fill the field", ((EditText) activity.findViewById(R.id.ed_bio_org)).getError().toString());

        // Clearing the active network makes the device look offline for the save below.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SurveyActivity.viewPager.setCurrentItem(0);
        waitUntil(() -> activity.findViewById(R.id.ed_name) != null);
        fill(activity, P1, K1, -1);
        activity.findViewById(R.id.btn_save1).performClick();
        assertEquals(0, SurveyActivity.NETWORK_STATUS);

        // After a pause, no dialog of any kind may exist, and user 4 still has two surveys, so the
        // offline save sent nothing.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, call("getAllSurveys", "userId", "4").getJSONArray("survey").length());

        // The home menu item must finish the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPageOneStaysWithTheServersMessage() throws Exception {
        session("officer", "pass");
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        fill(activity, P1, K1, -1);
        activity.findViewById(R.id.btn_save1).performClick();
        waitUntil(() -> "Volunteer not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown());
        assertEquals(0, SurveyActivity.viewPager.getCurrentItem());
        assertEquals("", SurveyActivity.SuccessfulId);
    }

    @Test
    public void chosenImageIsUploadedAndServed() throws Exception {
        session("volunteer", "pass");
        Activity activity = Robolectric.buildActivity(ImageUplaodActivity.class,
                new Intent().putExtra("Id", "102")).setup().get();
        activity.findViewById(R.id.btn_choose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick must open no dialog, not even a progress dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1, 2, 'J', 'F', 'I', 'F', (byte) 0x80, 10, 13};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns these bytes for the uri, so the screen uploads exactly this
        // array.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());

        // The backend's imagepath for survey 102 must be an HTTP address that serves back exactly
        // the uploaded bytes.
        String path = call("SurveyById", "surveyId", "102").getJSONObject("survey").getString("imagepath");
        assertTrue(path, path.startsWith("http://"));
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1.
        for (int b; (b = in.read()) >= 0; ) {
            got.write(b);
        }
        in.close();
        assertArrayEquals(bytes, got.toByteArray());
    }

    /** Types "v-" + key into each field, except the one at index skip (left empty). */
    private static void fill(Activity activity, int[] ids, String[] keys, int skip) {
        // A skip of -1 matches no index and fills every field.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(i == skip ? "" : "v-" + keys[i]);
        }
    }

    /** The showing AlertDialog that is not a progress dialog, or null. */
    private static AlertDialog shown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded, leaving only a result dialog that
        // is still on screen.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
    }

    /**
     * Clicks the positive button and then idles the main looper, so the click's work (moving the
     * pager, finishing) is done before the next assertion. With no dialog showing, shown() is null
     * and this throws.
     */
    private static void ok() {
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
