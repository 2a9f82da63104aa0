/*
 * Exercises the survey screens for each role against the test backend. For a volunteer, it covers
 * the list with edit and delete icons, read-only and editable views of a survey across tabbed
 * pages, saves that must keep the survey status, a failing save, and deletion. It also covers the
 * officer's list without icons and the principal's and district's summary with its pie chart and
 * spinner. Each test starts a session, opens activities with Robolectric and polls with waitUntil
 * for asynchronous loads. It reads results from the views or by calling the backend directly.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Survey lists by role, view, edit, delete, and the survey summary. */
public class SurveyListTest extends BackendTestBase {

    @Before
    public void noPick() {
        // This static field outlives each test. The summary tests wait for it to hold the picked
        // value, and a value left by an earlier test could satisfy that wait too early.
        SurveyOthersActivity.selectedPanchathath = null;
    }

    @Test
    public void volunteerListShowsOwnSurveysWithIconsAndTapOpensReadOnlyTabs() throws Exception {
        session("volunteer", "pass");
        SearchActivity list = openList(new Intent());
        // Rows read as name|status|date|icons. The volunteer gets two surveys, each with both
        // icons shown.
        assertEquals("[Ravi K|Third page completed|2024-01-10|icons, Mini T|First page completed|2024-01-11|icons]",
                rows(list).toString());

        // A tap on the row body, not on an icon, starts SurveyActivityEdit in view mode with the
        // survey's id and status as extras.
        row(list, 0).itemView.performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(SurveyActivityEdit.class.getName(), view.getComponent().getClassName());
        assertEquals("view", view.getStringExtra("From"));
        assertEquals("101", view.getStringExtra("Id"));
        assertEquals("3", view.getStringExtra("Status"));

        // shadowOf only records the started intent, so the intent is replayed into a real activity
        // here.
        final SurveyActivityEdit edit = Robolectric.buildActivity(SurveyActivityEdit.class, view).setup().get();
        // One field from each of the first two pages is awaited, so that both pages' data has
        // arrived before anything is compared.
        waitUntil(() -> text(edit, R.id.ed_name).equals("Ravi K") && text(edit, R.id.ed_area).equals("20 cents"));
        assertEquals("Kizhakkethil|3|112|2|2|1|Farmer|1|BPL|5", texts(edit, R.id.ed_house_name, R.id.ed_ward,
                R.id.ed_house_no, R.id.ed_male_members, R.id.ed_female_members, R.id.ed_children, R.id.ed_jobs,
                R.id.ed_no_employee, R.id.ed_panchayath, R.id.ed_members));
        assertEquals("Banana, pepper|Summer|Yes|Kitchen garden|Kodakara market|1500|No space|Yes|Yes",
                texts(edit, R.id.ed_farming, R.id.ed_water, R.id.ed_buy_veg, R.id.ed_crops, R.id.ed_crops_market,
                        R.id.ed_pay, R.id.ed_buying_market, R.id.ed_aware, R.id.ed_veg_farming));
        // In view mode the fields are disabled and the page save buttons are gone.
        assertFalse(edit.findViewById(R.id.ed_name).isEnabled() || edit.findViewById(R.id.ed_area).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_save1).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_save2).getVisibility());

        // Index 2 is the third page; its fields are compared only after its data has been awaited.
        tab(edit, 2);
        waitUntil(() -> text(edit, R.id.ed_bio_org).equals("Yes"));
        assertEquals("Yes|Some|Yes|Needs seeds", texts(edit, R.id.ed_bio_org, R.id.ed_bio_farming,
                R.id.ed_islike_biofarming, R.id.ed_awarness));
        assertFalse(edit.findViewById(R.id.ed_awarness).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_save3).getVisibility());
    }

    @Test
    public void aSurveyThatFailsToLoadShowsNothingOfTheSurveyViewedBefore() throws Exception {
        session("volunteer", "pass");
        // The first survey loads fully and is finished before id 999, which the backend lacks, is
        // opened. Any field still filled afterwards would come from the earlier survey.
        final SurveyActivityEdit first = open("view", "101").get();
        waitUntil(() -> text(first, R.id.ed_name).equals("Ravi K") && text(first, R.id.ed_area).equals("20 cents"));
        first.finish();
        SurveyActivityEdit next = open("view", "999").get();
        // Waiting until no dialog is showing means the failed load is over, so the empty fields
        // are final.
        waitUntil(SurveyListTest::noDialogShowing);
        assertEquals("", text(next, R.id.ed_name) + text(next, R.id.ed_area));
    }

    @Test
    public void editIconOpensEditablePagesAndEachSaveKeepsTheStatus() throws Exception {
        session("volunteer", "pass");
        SearchActivity list = openList(new Intent());
        row(list, 0).itemView.findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("edit", intent.getStringExtra("From"));
        assertEquals("101", intent.getStringExtra("Id"));
        assertEquals("3", intent.getStringExtra("Status"));

        // In edit mode, the same fields load as in view mode but stay enabled.
        final SurveyActivityEdit edit = Robolectric.buildActivity(SurveyActivityEdit.class, intent).setup().get();
        waitUntil(() -> text(edit, R.id.ed_name).equals("Ravi K") && text(edit, R.id.ed_area).equals("20 cents"));
        assertTrue(edit.findViewById(R.id.ed_name).isEnabled() && edit.findViewById(R.id.ed_area).isEnabled());

        // an emptied field is refused and nothing is posted
        EditText name = (EditText) edit.findViewById(R.id.ed_name);
        name.setText("");
        edit.findViewById(R.id.btn_save1).performClick();
        // The error is read right after the click, with no wait, so the refusal happens without a
        // reply from the backend.
        assertEquals("Please fill the field", String.valueOf(name.getError()));
        assertEquals("Ravi K", stored("name"));

        name.setText("Ravi Kumar");
        save(edit, R.id.btn_save1);
        assertEquals("Ravi Kumar", stored("name"));
        // status reads surveystat from user 4's survey list. Each page's save must leave it at 3.
        assertEquals("3", status("101"));

        ((EditText) edit.findViewById(R.id.ed_area)).setText("25 cents");
        save(edit, R.id.btn_save2);
        assertEquals("25 cents", stored("area"));
        assertEquals("3", status("101"));

        tab(edit, 2);
        waitUntil(() -> text(edit, R.id.ed_awarness).equals("Needs seeds"));
        ((EditText) edit.findViewById(R.id.ed_awarness)).setText("Needs saplings");
        save(edit, R.id.btn_save3);
        assertEquals("Needs saplings", stored("feedback"));
        assertEquals("3", status("101"));
    }

    @Test
    public void saveRepliesArrivingAfterTheEditScreenIsGoneDoNotCrash() throws Exception {
        session("volunteer", "pass");
        ActivityController<SurveyActivityEdit> screen = open("edit", "101");
        final SurveyActivityEdit edit = screen.get();
        // With three pages, a limit of 2 keeps every page alive. All three save buttons and the
        // third page's field then exist without switching tabs.
        SurveyActivityEdit.viewPager.setOffscreenPageLimit(2);
        waitUntil(() -> texts(edit, R.id.ed_name, R.id.ed_area, R.id.ed_awarness).equals("Ravi K|20 cents|Needs seeds"));
        // All three saves are fired without waiting, so their replies are still pending when the
        // activity is destroyed next.
        for (int button : new int[] {R.id.btn_save1, R.id.btn_save2, R.id.btn_save3}) {
            edit.findViewById(button).performClick();
        }
        screen.pause().stop().destroy();
        // The test passes if those late replies land after destroy without an exception and leave
        // no dialog showing.
        waitUntil(SurveyListTest::noDialogShowing);
    }

    @Test
    public void aFarmPageSaveThatFailsTellsTheUser() throws Exception {
        session("volunteer", "pass");
        final SurveyActivityEdit edit = open("edit", "101").get();
        waitUntil(() -> text(edit, R.id.ed_area).equals("20 cents"));
        System.setProperty(AppController.BACKEND_PROPERTY, "http://127.0.0.1:1");
        edit.findViewById(R.id.btn_save2).performClick();
        waitUntil(() -> "Something went wrong, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteIconRemovesTheSurveyAndTheRefreshedListLacksIt() throws Exception {
        session("volunteer", "pass");
        SearchActivity list = openList(new Intent());
        // Row 1 is Mini T, whose survey id the next check shows is 102.
        row(list, 1).itemView.findViewById(R.id.iv_delete).performClick();
        AlertDialog done = alert("Survey deleted");
        // This is checked while the success dialog is still open: the backend already reports
        // survey 102 as gone.
        assertEquals("Survey not found", call("SurveyById", "surveyId", "102").getString("error_msg"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes this list and starts a fresh one, whose intent is opened
        // to read the refreshed rows.
        waitUntil(list::isFinishing);
        SearchActivity again = openList(shadowOf(list).getNextStartedActivity());
        assertEquals("[Ravi K|Third page completed|2024-01-10|icons]", rows(again).toString());
    }

    @Test
    public void officerListShowsHisVolunteersSurveysWithoutIcons() throws Exception {
        session("officer", "pass");
        // The officer gets three surveys, and every row has both icons gone.
        SearchActivity list = openList(new Intent());
        assertEquals("[Ravi K|Third page completed|2024-01-10|-, Mini T|First page completed|2024-01-11|-, "
                + "Joseph P|Second page completed|2024-01-12|-]", rows(list).toString());
    }

    @Test
    public void principalSummaryChartSpinnerAndPickedVolunteersSurveys() throws Exception {
        session("principal", "pass");
        final SurveyOthersActivity summary = Robolectric.buildActivity(SurveyOthersActivity.class).setup().get();
        final Spinner spinner = (Spinner) summary.findViewById(R.id.spnr);
        waitUntil(() -> spinner.getAdapter() != null);
        // Index 0 of the spinner is a prompt, not a volunteer.
        assertEquals("[--select volunteer--, Anu Joseph, Rahul Menon]", entries(spinner).toString());
        // college 1: 1 survey completed of 4 + 3 houses alloted
        assertShares(summary, 100f / 7, 100 - 100f / 7);

        // With only the prompt selected, the location button shows a toast and starts nothing.
        summary.findViewById(R.id.btn_location).performClick();
        assertEquals("Please select the volunteer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).getNextStartedActivity());

        // Position 2 picks Rahul Menon. The summary records the pick in the static
        // selectedPanchathath, here as 5, and the wait ensures it is set before the button is
        // pressed.
        spinner.setSelection(2);
        waitUntil(() -> "5".equals(SurveyOthersActivity.selectedPanchathath));
        summary.findViewById(R.id.btn_location).performClick();
        SearchActivity list = openList(shadowOf(summary).getNextStartedActivity());
        assertEquals("[Joseph P|Second page completed|2024-01-12|-]", rows(list).toString());
    }

    @Test
    public void districtSummaryChartSpinnerAndPickedPanchayatsSurveys() throws Exception {
        session("district", "pass");
        // Survey 104 is deleted first, which leaves three surveys in the district totals. With 1
        // completed, the shares are 100/3, about 33.33%, and 66.67%.
        call("deleteSurvey", "surveyId", "104");
        final SurveyOthersActivity summary = Robolectric.buildActivity(SurveyOthersActivity.class).setup().get();
        final Spinner spinner = (Spinner) summary.findViewById(R.id.spnr);
        // The wait covers both the spinner and the chart, so both are filled before either is
        // read.
        waitUntil(() -> spinner.getAdapter() != null && chartData(summary) != null);
        assertEquals("[--select panchayath--, Kodakara, Mattathur, Mala]", entries(spinner).toString());
        // 1 of the 3 surveys left is completed
        assertShares(summary, 100f / 3, 100 - 100f / 3);

        summary.findViewById(R.id.btn_location).performClick();
        assertEquals("Please select the panchayath", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(summary).getNextStartedActivity());

        // Position 2 is Mattathur. That list shows a ward in place of the survey status.
        spinner.setSelection(2);
        waitUntil(() -> "Mattathur".equals(SurveyOthersActivity.selectedPanchathath));
        summary.findViewById(R.id.btn_location).performClick();
        SearchActivity list = openList(shadowOf(summary).getNextStartedActivity());
        assertEquals("[Joseph P|Ward no. 5|2024-01-12|-]", rows(list).toString());
    }

    // ---- helpers

    private SearchActivity openList(Intent intent) throws Exception {
        // The RecyclerView only binds view holders during a layout pass. After the adapter
        // appears, the view is measured and laid out at 1080x1920 so that
        // findViewHolderForAdapterPosition returns rows.
        final SearchActivity list = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_list);
        waitUntil(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return list;
    }

    private static ActivityController<SurveyActivityEdit> open(String from, String id) {
        // Status is always passed as 3, whatever survey id is given.
        return Robolectric.buildActivity(SurveyActivityEdit.class,
                new Intent().putExtra("From", from).putExtra("Id", id).putExtra("Status", "3")).setup();
    }

    private static boolean noDialogShowing() {
        // The shadow keeps every dialog ever shown, dismissed progress dialogs included, so only
        // those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    private static RecyclerView.ViewHolder row(SearchActivity list, int i) {
        // Returns null for a position that has no bound holder, so callers need openList's layout
        // first.
        return ((RecyclerView) list.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(i);
    }

    /** name|status|date|icons (both icons shown) or - (both gone). */
    private static List<String> rows(SearchActivity list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter().getItemCount(); i++) {
            // Every adapter item is expected to fit in the 1080x1920 layout. A row without a
            // holder makes this line throw.
            View v = row(list, i).itemView;
            int edit = v.findViewById(R.id.iv_edit).getVisibility(), delete = v.findViewById(R.id.iv_delete).getVisibility();
            assertEquals(edit, delete);
            out.add(texts(v, R.id.tv_survey_name, R.id.tv_status, R.id.tv_time) + "|" + (edit == View.VISIBLE ? "icons" : "-"));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        // Gives an empty string when the view does not exist yet, for example a page not yet
        // created. Waits can therefore poll before the page is built.
        return t == null ? "" : t.getText().toString();
    }

    private static String texts(Object root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The root may be an Activity or a row View. Unlike text, a missing id throws here
            // instead of giving an empty string.
            View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
            b.append(b.length() > 0 ? "|" : "").append(((TextView) v).getText());
        }
        return b.toString();
    }

    private static void tab(SurveyActivityEdit edit, int i) throws Exception {
        ((TabLayout) edit.findViewById(R.id.tabs)).getTabAt(i).select();
        waitUntil(() -> true);
    }

    /** Taps a page's save button and waits for the success dialog, then closes it. */
    private static void save(SurveyActivityEdit edit, int button) throws Exception {
        // If the reply is anything other than the Survey saved alert, the wait in alert times out
        // and the test fails.
        edit.findViewById(button).performClick();
        alert("Survey saved").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog alert(final String message) throws Exception {
        // ProgressDialog is an AlertDialog subclass and may be the latest dialog while a request
        // runs, so it is skipped. The message must match, so an older alert is never taken for the
        // new one.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // The latest alert is fetched again after the wait. It is the one just matched unless
        // another dialog appeared in between.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String stored(String key) throws Exception {
        // Reads survey 101 straight from the backend, bypassing the screens, so the check shows
        // what a save actually posted.
        return call("SurveyById", "surveyId", "101").getJSONObject("survey").getString(key);
    }

    private String status(String surveyId) throws Exception {
        // Looks the survey up in user 4's list and returns null when it is absent, which fails the
        // callers' equality checks.
        JSONArray all = call("getAllSurveys", "userId", "4").getJSONArray("survey");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.getString("surveyId").equals(surveyId)) {
                return s.getString("surveystat");
            }
        }
        return null;
    }

    private static List<String> entries(Spinner spinner) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into the exact text compared, "--select
            // volunteer--" prompt included.
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    private static PieData chartData(SurveyOthersActivity summary) throws Exception {
        // PieChart has no public getter for its data, so the private field is read by reflection.
        // It stays null until the screen sets data.
        Field f = PieChart.class.getDeclaredField("data");
        f.setAccessible(true);
        return (PieData) f.get(summary.findViewById(R.id.chart1));
    }

    private static void assertShares(SurveyOthersActivity summary, float completed, float ongoing) throws Exception {
        // Entries are found by the label their xIndex points to, so slice order does not matter. A
        // missing label leaves -1, which fails the check. For 1 completed of 7, the values compare
        // as 14.29 and 85.71 within 0.01.
        PieData data = chartData(summary);
        float c = -1, o = -1;
        for (Entry e : data.dataSet.entries) {
            String label = data.xVals.get(e.xIndex);
            if (label.equals("Completed")) c = e.value;
            if (label.equals("Ongoing")) o = e.value;
        }
        assertEquals(completed, c, 0.01f);
        assertEquals(ongoing, o, 0.01f);
    }
}
