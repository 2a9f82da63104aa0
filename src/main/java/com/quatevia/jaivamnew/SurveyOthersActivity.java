/*
 * Shows survey progress as a pie chart of ongoing versus completed percentages, plus a spinner
 * where the user picks an entry before opening SearchActivity. onCreate reads User_Id and Role
 * from shared preferences and checks connectivity once. Only when online does it send Volley POST
 * requests, whose listeners fill the chart and the spinner. With Role "2", one request returns
 * both the counts and a list of volunteers, kept in two parallel lists; any other role sends one
 * request for the counts and a second for panchayat names. The spinner choice goes into a static
 * field, which the button checks before starting SearchActivity.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that changes reported after onResume registers it update
 * NETWORK_STATUS and the snackbar.
 */
public class SurveyOthersActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Name of the preferences file opened in onCreate; User_Id and Role are read from it.
     */
    public static final String mp = "";
    SharedPreferences.Editor edit;
    SharedPreferences sp;
    LinearLayout mainLayout;
    PieChart pieChart;
    TextView tvHeading, tvCompleted, tvOngoing;
    Spinner spnrList;
    Button btnLocation;
    ProgressDialog pDialog, pDialognew;
    String User_Id, Role;
    String contentUrl = "https://survey.example/api/getStatusAll.php";
    String panchayatUrl = "https://survey.example/api/getVillages.php";
    String contentPrincipalUrl = "https://survey.example/api/collegeStatus.php";
    /**
     * Spinner labels in the order the server returned them, after a placeholder at index 0:
     * "--select panchayath--" or "--select volunteer--", depending on which loader filled it.
     */
    ArrayList<String> panchanyathArr = new ArrayList<>();
    /**
     * Used only for Role "2". It runs parallel to panchanyathArr, so spinner position i maps to
     * nssIdArr.get(i); index 0 holds "-1" for the placeholder.
     */
    ArrayList<String> nssIdArr = new ArrayList<>();
    /**
     * 1 when online and 0 when not. checkConnection and onNetworkConnectionChanged set it, but it
     * is read only in onCreate to decide whether to load data.
     */
    int NETWORK_STATUS;
    /**
     * Stays null until the first offline message is made. It is kept so a later online check can
     * see whether that message is still showing.
     */
    Snackbar snackbar;
    /**
     * Static, so the last selection outlives this activity instance. It holds an nssId for Role
     * "2" and a panchayat name otherwise, and stays null until the spinner reports a selection.
     */
    static String selectedPanchathath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_others);

        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();

        // Both values default to empty strings when never stored. Any Role other than "2" takes
        // the panchayat path below.
        User_Id = sp.getString("User_Id", "");
        Role = sp.getString("Role", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.main_activity);
        pieChart = findViewById(R.id.chart1);
        tvHeading = findViewById(R.id.tv_heading);
        tvCompleted = findViewById(R.id.tv_completed);
        tvOngoing = findViewById(R.id.tv_ongoing);

        // Loads the bundled font from assets so the three labels show their escaped Unicode text
        // in that font.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvCompleted.setTypeface(custom_typerface);
        tvOngoing.setTypeface(custom_typerface);
        tvHeading.setTypeface(custom_typerface);


        tvCompleted.setText("\u0d2a\u0d42\u0d30\u0d4d\u200d\u0d24\u0d4d\u0d24\u0d3f\u0d2f\u0d3e\u0d2f\u0d24\u0d4d");
        tvOngoing.setText("\u0d24\u0d41\u0d1f\u0d30\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d4d");
        tvHeading.setText("\u0d1f\u0d4b\u0d1f\u0d4d\u0d1f\u0d32\u0d4d\u200d \u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d47 \u0d38\u0d2e\u0d4d\u0d2e\u0d31\u0d3f");

        spnrList = findViewById(R.id.spnr);
        btnLocation = findViewById(R.id.btn_location);

        // Must run before the branch below, because it sets NETWORK_STATUS; left at its default of
        // 0, no request is made. A later Retry repeats only this check and does not send the
        // requests again.
        checkConnection();

        if (NETWORK_STATUS == 1) {
            if (Role.equalsIgnoreCase("2")) {//Principal
                ContentsPrincipal();

            } else {
                // The two requests run at the same time, each with its own progress dialog
                // (pDialognew and pDialog), so one being dismissed does not close the other.
                Contents();
                Panchayath();
            }
        }

        spnrList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (Role.equalsIgnoreCase("2")) {//Principal
                    // Position 0 maps to "-1" here, which the button handler rejects. A Spinner
                    // normally reports position 0 once an adapter is set, so the placeholder
                    // starts out selected.
                    selectedPanchathath = nssIdArr.get(position);
                } else {
                    // Indexes the same list the adapter wraps, so the stored value is exactly the
                    // label shown.
                    selectedPanchathath = panchanyathArr.get(position);
                }
                System.out.println("selected_id   " + selectedPanchathath);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Role.equalsIgnoreCase("2")) {//Principal
                    // Rejects both "nothing reported yet" (null) and the placeholder id. The
                    // selection is not put into the Intent; only the static field carries it.
                    if (selectedPanchathath != null && !selectedPanchathath.equalsIgnoreCase("-1")) {
                        Intent intent = new Intent(SurveyOthersActivity.this, SearchActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SurveyOthersActivity.this, "Please select the volunteer", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Compares against the placeholder text without regard to case; any
                    // server-supplied name is accepted.
                    if (selectedPanchathath != null && !selectedPanchathath.equalsIgnoreCase("--select panchayath--")) {
                        Intent intent = new Intent(SurveyOthersActivity.this, SearchActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SurveyOthersActivity.this, "Please select the panchayath", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches panchayat names and rebuilds the spinner. The list is reset to just the placeholder
     * before the request, so calling again does not duplicate names. If the request fails or
     * returns an error, no adapter is set, nothing can be selected, and the button keeps showing
     * its toast.
     */
    private void Panchayath() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(true);
        pDialog.show();
        panchanyathArr.clear();
        panchanyathArr.add("--select panchayath--");
        // Overrides no getParams, so this POST carries no form parameters, unlike the request in
        // ContentsPrincipal.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                panchayatUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes on every response, even one that
                // later fails to parse.
                pDialog.dismiss();
                System.out.println("Response  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The server reports failure with an "error" string equal to "true". A missing
                    // key throws JSONException and lands in the catch below, leaving the spinner
                    // unset.
                    String error = jsonResponse.getString("error");
                    if (error.equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(SurveyOthersActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        for (int i = 0; i < jsonMain.length(); i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            // getString throws if any item lacks "panchayat". Names added before
                            // that item stay in the list, but the adapter is never set.
                            String panchayat = jsonChild.getString("panchayat");
                            panchanyathArr.add(panchayat);
                        }
                        // The adapter wraps panchanyathArr itself, which is the list the selection
                        // listener indexes.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SurveyOthersActivity.this, android.R.layout.simple_spinner_item, panchanyathArr);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnrList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    System.out.println("ttttttt  " + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request");
    }

    /**
     * Fetches overall completed and ongoing counts and draws them as percentages in the pie chart;
     * the spinner is left untouched.
     */
    private void Contents() {
        pDialognew = new ProgressDialog(this);
        pDialognew.setMessage("Loading...");
        pDialognew.setCancelable(true);
        pDialognew.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                contentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialognew.dismiss();
                System.out.println("Response  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    if (error.equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(SurveyOthersActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String completed = jsonResponse.getString("completed");
                        String ongoing = jsonResponse.getString("ongoing");

                        pieChart.setDrawHoleEnabled(true);
                        pieChart.setHoleRadius(50);

                        float completedCount = Float.parseFloat(completed);
                        float ongoingCount = Float.parseFloat(ongoing);

                        // Both slices are shares of the sum. For example, completed 30 and ongoing
                        // 10 give total 40, completed_float 75 and ongoing_float 25. Deriving
                        // ongoing as 100 minus completed makes the two slices add up to 100.
                        float total = completedCount + ongoingCount;
                        float completed_float = (100 * completedCount) / total;
                        float ongoing_float = 100 - completed_float;

                        ArrayList<Entry> yvalues = new ArrayList<Entry>();
                        // The second Entry argument is the x index: 0 pairs with "Ongoing" and 1
                        // with "Completed" in xVals, so these two lists must keep the same order.
                        yvalues.add(new Entry(ongoing_float, 0));
                        yvalues.add(new Entry(completed_float, 1));

                        ArrayList<String> xVals = new ArrayList<String>();
                        xVals.add("Ongoing");
                        xVals.add("Completed");


                        PieDataSet dataSet = new PieDataSet(yvalues, "");

                        PieData data = new PieData(xVals, dataSet);

                        // Template colours are applied to the slices in entry order.
                        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                        data.setValueTextSize(14f);
                        pieChart.setData(data);

                        pieChart.animateXY(1400, 1400);
                        pieChart.setDescription("");
                    }
                } catch (JSONException e) {
                    System.out.println("ttttttt  " + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialognew.dismiss();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request");
    }

    /**
     * The single request for Role "2" returns both the counts and the volunteer list for the id in
     * User_Id. Both parallel lists are reset to their placeholders first, so the two stay aligned
     * and a repeated call does not append duplicates.
     */
    private void ContentsPrincipal() {
        pDialognew = new ProgressDialog(this);
        pDialognew.setMessage("Loading...");
        pDialognew.setCancelable(true);
        pDialognew.show();
        panchanyathArr.clear();
        nssIdArr.clear();
        panchanyathArr.add("--select volunteer--");
        nssIdArr.add("-1");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                contentPrincipalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialognew.dismiss();
                System.out.println("Response  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    if (error.equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(SurveyOthersActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String completed = jsonResponse.getString("completed");
                        // Here the server sends the total directly, and ongoing is what remains of
                        // it. For example, completed 12 of total 48 gives completed_float 25 and
                        // ongoing_float 75.
                        String total = jsonResponse.getString("total");
                        // The value is discarded, but getString still throws if "balance" is
                        // absent. That sends the whole response to the catch block, so neither the
                        // chart nor the spinner is filled.
                        jsonResponse.getString("balance");

                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        for (int i = 0; i < jsonMain.length(); i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            String nssId = jsonChild.getString("nssId");
                            String name = jsonChild.getString("name");
                            // Both lists are appended in the same step, so index i names and
                            // identifies the same volunteer.
                            nssIdArr.add(nssId);
                            panchanyathArr.add(name);
                        }

                        pieChart.setDrawHoleEnabled(true);
                        pieChart.setHoleRadius(50);

                        float completedCount = Float.parseFloat(completed);
                        float totalCount = Float.parseFloat(total);
                        float completed_float = (100 * completedCount) / totalCount;
                        float ongoing_float = 100 - completed_float;

                        ArrayList<Entry> yvalues = new ArrayList<Entry>();
                        yvalues.add(new Entry(ongoing_float, 0));
                        yvalues.add(new Entry(completed_float, 1));

                        ArrayList<String> xVals = new ArrayList<String>();
                        xVals.add("Ongoing");
                        xVals.add("Completed");


                        PieDataSet dataSet = new PieDataSet(yvalues, "");

                        PieData data = new PieData(xVals, dataSet);


                        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                        data.setValueTextSize(14f);
                        pieChart.setData(data);

                        pieChart.animateXY(1400, 1400);
                        pieChart.setDescription("");

                        // The adapter is set only after the chart is drawn; an exception while
                        // parsing the list leaves both unset.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SurveyOthersActivity.this, android.R.layout.simple_spinner_item, panchanyathArr);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnrList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    System.out.println("ttttttt  " + e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialognew.dismiss();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("collegeId", User_Id);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected == true) {
            NETWORK_STATUS = 1;
            try {
                // Replaces a visible offline message with a short confirmation. Before any offline
                // message exists, snackbar is null, so isShown throws and the empty catch leaves
                // the screen unchanged; when the bar is no longer shown, nothing appears.
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception e) {

            }
        } else {
            NETWORK_STATUS = 0;
            // Indefinite, so it stays until it is replaced or its Retry action is tapped. Retry
            // calls checkConnection, which updates only NETWORK_STATUS and this bar.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    /**
     * Polls ConnectivityReceiver.isConnected once and applies the same state and snackbar handling
     * as onNetworkConnectionChanged. It is used at startup and by the Retry action.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected == true) {
            NETWORK_STATUS = 1;
            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception e) {

            }
        } else {
            NETWORK_STATUS = 0;
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow, enabled in onCreate, closes this screen rather than opening a
            // parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the connectivity listener on each resume, so changes reported
        // through AppController reach onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }
}
