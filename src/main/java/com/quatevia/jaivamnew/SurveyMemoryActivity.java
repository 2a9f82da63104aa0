/*
 * Shows survey progress for the stored User_Id as a pie chart and looks up the address of a listed
 * user's stored coordinates. onCreate reads User_Id from shared preferences, checks connectivity
 * and, only when connected, calls Contents. Contents POSTs poId through the AppController request
 * queue. The JSON reply fills four parallel lists that back the spinner, and its completed and
 * total counts drive the chart. Picking a spinner item copies that row's name and coordinates into
 * the selected fields, and the location button reverse-geocodes them into an address dialog. The
 * Retry action on the offline snackbar re-checks the connection and reloads the data.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMemoryActivity extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener  {

    String User_Id;
    SharedPreferences sp;
    int NETWORK_STATUS;
    SharedPreferences.Editor edit;
    Snackbar snackbar;
    TextView tvCompleted,tvOngoing,tvHeading;
    LinearLayout mainLayout;
    Button btnLocation;

    /**
     * Parallel lists: index i in each holds the same user's name, id, latitude and longitude.
     * After Contents runs, index 0 is the placeholder row, so spinner positions map straight onto
     * these indexes.
     */
    ArrayList<String> userArr = new ArrayList<>();
    ArrayList<String> userIdArr = new ArrayList<>();
    ArrayList<String> latiArr = new ArrayList<>();
    ArrayList<String> longArr = new ArrayList<>();

    public static final String mp = "";
    String contentUrl = "https://survey-api.example/api/getNssUsers.php";
    Spinner spnrList;
    ProgressDialog pDialog;
    PieChart pieChart;
    /**
     * Filled by the spinner listener and null until an item is selected, which the button handler
     * checks.
     */
    String selectedLat,selectedLong,selectedName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_memory);

        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.main_activity);
        pieChart = findViewById(R.id.chart1);
        tvHeading = findViewById(R.id.tv_heading);
        tvCompleted = findViewById(R.id.tv_completed);
        tvOngoing = findViewById(R.id.tv_ongoing);

        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvCompleted.setTypeface(custom_typerface);
        tvOngoing.setTypeface(custom_typerface);
        tvHeading.setTypeface(custom_typerface);

        tvCompleted.setText("\u0d2a\u0d42\u0d30\u0d4d\u200d\u0d24\u0d4d\u0d24\u0d3f\u0d2f\u0d3e\u0d2f\u0d24\u0d4d");
        tvOngoing.setText("\u0d24\u0d41\u0d1f\u0d30\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d4d");
        tvHeading.setText("\u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d46 \u0d38\u0d2e\u0d4d\u0d2e\u0d31\u0d3f");

        checkConnection();

        // Data is fetched only when this first check finds a connection; otherwise the chart and
        // spinner stay empty until Retry succeeds.
        if (NETWORK_STATUS == 1) {
            Contents();
        }


        spnrList = findViewById(R.id.spnr);
        btnLocation = findViewById(R.id.btn_location);

        // The same index i reads all three lists because they are filled in step; position 0
        // copies the placeholder's name with empty coordinates.
        spnrList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLat = latiArr.get(i);
                selectedLong = longArr.get(i);
                selectedName = userArr.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is rejected by name before its empty coordinates reach
                // Double.valueOf. A real user with a blank or non-numeric latitude or longitude
                // throws NumberFormatException and gets the location toast instead.
                if(selectedName != null && !selectedName.equalsIgnoreCase("--select user--")){
                    try {
                        getAddress(Double.valueOf(selectedLat),Double.valueOf(selectedLong));
                    } catch (NumberFormatException e) {
                        Toast.makeText(SurveyMemoryActivity.this,"Currently location is not available, please try again later.",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SurveyMemoryActivity.this,"Please select the user",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Asks the Geocoder for at most one address at lat,lng and shows it in a non-cancelable dialog
     * that only OK closes.
     */
    public void getAddress( double lat,double lng) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Address obj = null;
        try {
            // An empty result list makes get(0) throw IndexOutOfBoundsException, which the general
            // catch turns into the location-unavailable toast; an IOException from the lookup
            // shows its own message instead.
            obj = geocoder.getFromLocation(lat, lng, 1).get(0);
            String add = obj.getAddressLine(0);
            // String concatenation writes any missing part as the text null; for example, an
            // address with no postal code reads ", null," at that spot.
            add = add + ", " +  obj.getSubThoroughfare();
            add = add + ", " + obj.getLocality();
            add = add + ", " + obj.getSubAdminArea();
            add = add + ", " + obj.getPostalCode();
            add = add + ", " + obj.getAdminArea();
            add = add + ", " + obj.getCountryCode();
            add = add + ", " + obj.getCountryName();

            // Show the dialog box
            AlertDialog.Builder alert = new AlertDialog.Builder(SurveyMemoryActivity.this);
            alert.setTitle("Current Location");
            alert.setMessage(add);
            alert.setCancelable(false);
            alert.setPositiveButton("OK", null);
            alert.show();

            Log.v("IGA", "Address" + add);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(SurveyMemoryActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Toast.makeText(SurveyMemoryActivity.this,"Currently location is not available, please try again later.",Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Clears the lists and re-adds the placeholder before sending, so a reload starts from the
     * placeholder alone instead of appending to earlier users. The spinner and chart are rebuilt
     * only when a successful reply arrives.
     */
    private void Contents() {

        pDialog = new ProgressDialog(this);

        pDialog.setMessage("Loading...");
        // Cancelable, so the user can dismiss the progress dialog while the request is still
        // running; both the response and the error path dismiss it.
        pDialog.setCancelable(true);
        pDialog.show();
        userIdArr.clear();
        userArr.clear();
        latiArr.clear();
        longArr.clear();


        userArr.add("--select user--");
        userIdArr.add("-1");
        latiArr.add("");
        longArr.add("");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                contentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pDialog.dismiss();
                System.out.println("Response  " + response.toString());

                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    // The server signals failure with an error field whose text is true, compared
                    // case-insensitively; error_msg is then shown, and no adapter or chart data is
                    // set.
                    String error = jsonResponse.getString("error");

                    if (error.equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(SurveyMemoryActivity.this,msg, Toast.LENGTH_SHORT).show();

                    } else {
                        String completed = jsonResponse.getString("completed");
                        String total = jsonResponse.getString("total");
                        jsonResponse.getString("balance");

                        JSONArray jsonMain = jsonResponse.getJSONArray("user");

                        // Each user object must carry nssId, name, latitude and longitude. A
                        // missing key makes getString throw JSONException, which stops the loop
                        // midway and shows the generic error toast.
                        for (int i = 0; i < jsonMain.length(); i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);

                            String nssId = jsonChild.getString("nssId");
                            String name = jsonChild.getString("name");
                            String latitude = jsonChild.getString("latitude");
                            String longitude = jsonChild.getString("longitude");

                            userIdArr.add(nssId);
                            userArr.add(name);
                            latiArr.add(latitude);
                            longArr.add(longitude);

                        }


                        // The adapter wraps userArr itself, so spinner position i is index i in
                        // every parallel list.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SurveyMemoryActivity.this, android.R.layout.simple_spinner_item, userArr);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnrList.setAdapter(adapter);

                        pieChart.setDrawHoleEnabled(true);
                        pieChart.setHoleRadius(50f);

                        float completedCount = Float.parseFloat(completed);
                        float totalCount = Float.parseFloat(total);
                        // Example: completed 30 and total 120 give 25 completed and 75 ongoing. A
                        // total of 0 yields Infinity or NaN, because float division doesn't throw.
                        float completedPercentage = (completedCount*100f / totalCount);
                        float balancePercentage = 100f - completedPercentage;

                        ArrayList<Entry> yvalues = new ArrayList<Entry>();
                        // The second Entry argument is the x-index, so balance maps to xVals[0]
                        // Ongoing and completed maps to xVals[1] Completed; keep both lists in the
                        // same order.
                        yvalues.add(new Entry(balancePercentage, 0));
                        yvalues.add(new Entry(completedPercentage, 1));

                        ArrayList<String> xVals = new ArrayList<String>();
                        xVals.add("Ongoing");
                        xVals.add("Completed");

                        PieDataSet dataSet = new PieDataSet(yvalues,"");
                        PieData data = new PieData(xVals, dataSet);
                        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                        data.setValueTextSize(14f);

                        pieChart.setData(data);

                        pieChart.animateXY(1400,1400);
                        pieChart.setDescription("");
                    }

                } catch (JSONException e) {
                    System.out.println("ttttttt  " + e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(),
                        "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley sends this map as the form body of the POST; poId carries the User_Id loaded
            // in onCreate.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("poId", User_Id);
                System.out.println("User_Id123  " + User_Id);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request");
    }




    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Unlike Retry, a change to connected here doesn't reload data; it only swaps a visible
        // offline snackbar for a short green Connected one.
        if (isConnected) {
            NETWORK_STATUS = 1;

            // Before any snackbar exists, snackbar is null, so isShown() throws and the empty
            // catch drops the exception.
            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception ex) {

            }

        } else {

            NETWORK_STATUS = 0;
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    // Reloads only if the connection is now up; if still offline, checkConnection
                    // replaces this snackbar with a fresh No connection one that has its own
                    // Retry.
                    checkConnection();
                    if (NETWORK_STATUS == 1) {
                        Contents();
                    }

                }

            });

            View sbView = snackbar.getView();

            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }


    /**
     * Polls ConnectivityReceiver directly, so it works from onCreate before any connectivity
     * callback arrives.
     */
    private void checkConnection() {

        boolean isConnected = ConnectivityReceiver.isConnected();

        if (isConnected) {
            NETWORK_STATUS = 1;

            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception ex) {

            }

        } else {

            NETWORK_STATUS = 0;
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    checkConnection();
                    if (NETWORK_STATUS == 1) {
                        Contents();
                    }

                }

            });

            View sbView = snackbar.getView();

            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Unlike SurveyActivityEdit, Home only finishes this activity, returning to the
                // activity below it on the back stack.
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    @Override
    protected void onResume() {
        // Re-registers with AppController on every resume, so the connectivity listener points at
        // this activity while it is in front.
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }
}
