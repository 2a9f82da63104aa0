/*
 * Shows a list of surveys fetched from a server, choosing the endpoint and POST parameters by the
 * "Role" string stored in shared preferences. onCreate reads Role and User_Id, checks connectivity
 * once, and only when connected calls exactly one of four loaders, which parse the JSON reply into
 * parallel string lists and wrap them as ItemData rows for MyAdapter. Row clicks read the same
 * parallel lists by adapter position to open SurveyActivityEdit in view or edit mode, or to call
 * DeleteContent, which restarts this activity after a successful delete. NETWORK_STATUS and a
 * shared Snackbar are kept current by checkConnection and by the connectivity callback registered
 * in onResume.
 */
package com.quatevia.jaivamnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so AppController can push network changes into
 * onNetworkConnectionChanged once onResume has registered it.
 */
public class SearchActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    RecyclerView rvSurveyList;
    LinearLayout mainLayout;
    Snackbar snackbar;
    /**
     * Holds 1 after a connected check and 0 otherwise; onCreate and the delete icon read it to
     * decide whether to send any request.
     */
    int NETWORK_STATUS;
    /**
     * Name of the shared-preferences file that holds the "Role" and "User_Id" entries read in
     * onCreate.
     */
    public static final String mp = "";
    /**
     * listId and listStatus are written by the row click handlers just before they are used;
     * DeleteContent's getParams reads listId when Volley builds the request body.
     */
    String Role, User_Id, listId, listStatus;
    /**
     * These five lists are parallel and indexed by row position: a loader appends one entry to
     * each per survey, and the click handlers read ListId and ListStatusValue at the clicked
     * adapter position.
     */
    ArrayList<String> ListTitle = new ArrayList<String>();
    ArrayList<String> ListStatus = new ArrayList<String>();
    /**
     * Holds the raw status (or, in OtherList, the ward label) that is passed as the "Status"
     * extra, while ListStatus holds the readable label that is displayed.
     */
    ArrayList<String> ListStatusValue = new ArrayList<String>();
    ArrayList<String> ListTime = new ArrayList<String>();
    ArrayList<String> ListId = new ArrayList<String>();
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    TextView tvHeading;
    /**
     * Rows handed to MyAdapter; the adapter keeps this same list object, so the rows it shows are
     * whatever the loaders appended here.
     */
    ArrayList<ItemData> arraylist = new ArrayList<ItemData>();
    /**
     * One endpoint per role branch in onCreate, plus the endpoint DeleteContent posts to.
     */
    String volunteerContentUrl = "https://survey.example/api/getAllSurveys.php";
    String officerContentUrl = "https://survey.example/api/getAllSurveyOfficer.php";
    String othersContentUrl = "https://survey.example/api/surveyall.php";
    String DeleteUrl = "https://survey.example/api/deleteSurvey.php";
    String principalContentUrl = "https://survey.example/api/collegeSurvey.php";
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        // A missing entry yields "", which matches none of the role checks below and so sends
        // control to OtherList.
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // setSupportActionBar runs first, so getSupportActionBar returns the toolbar-backed bar
        // that the up arrow is enabled on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only role "4" also triggers MainActivity.LocationService(), before any list is loaded.
        if (Role.equalsIgnoreCase("4")) {
            MainActivity.LocationService();
        }

        tvHeading = findViewById(R.id.tv_heading);
        // The typeface comes from the app's assets and is set before the heading text so the text
        // renders with it.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);

        tvHeading.setText("\u0d38\u0d46\u0d30\u0d4d\u200d\u0d1a\u0d4d\u0d1a\u0d4d\u200c");

        mainLayout = findViewById(R.id.main_activity);
        rvSurveyList = findViewById(R.id.rv_list);
        // Runs synchronously and sets NETWORK_STATUS; when offline it shows the red "No
        // connection" snackbar and the check below skips loading.
        checkConnection();

        // Role "3" uses the officer endpoint, "4" the volunteer endpoint, "2" the principal
        // endpoint, and any other value, including "", uses OtherList.
        if (NETWORK_STATUS == 1) {

            if (Role.equalsIgnoreCase("3")) {
                OfficerContentList();
            } else if (Role.equalsIgnoreCase("4")) {
                VolunteerContentList();
            } else if (Role.equalsIgnoreCase("2")) {
                PricipalContentList();
            } else {
                OtherList();
            }

        }
    }

    /**
     * Loads surveys for the value in SurveyOthersActivity.selectedPanchathath, sent as
     * "panchayat". Each row shows the survey name, a ward label and the date; ListStatus is
     * cleared but not filled here, so rows are built from ListStatusValue. For example,
     * "wardno":"7" becomes the label "Ward no.  7", which is both displayed and later sent as the
     * "Status" extra.
     */
    private void OtherList() {

        // The dialog is cancelled in both the success and the error listener, so it closes whether
        // or not the request succeeds.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("asasassas " + User_Id);

        // Clearing before the request lets the response append into empty lists, keeping indexes
        // aligned across the parallel lists.
        ListTitle.clear();
        ListStatus.clear();
        ListTime.clear();
        ListId.clear();
        ListStatusValue.clear();

        // Volley delivers both listeners on the main thread, so the views and lists can be touched
        // directly inside them.
        StringRequest strReq = new StringRequest(Request.Method.POST, othersContentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Rows are parsed only when "error" is the string "false", compared
                    // case-insensitively; a missing "error" key throws JSONException and skips
                    // straight to the catch, so no adapter is set.
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("survey");
                        int lengthJsonArr = jsonMain.length();
                        // An empty array shows the toast but still falls through to set an empty
                        // adapter.
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            // A survey object missing any of the four keys throws JSONException,
                            // ending the loop and skipping the adapter setup, although rows parsed
                            // before it stay in the lists.
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            String getId = jsonChild.getString("surveyId");
                            String getTitle = jsonChild.getString("name");
                            String getWardNo = jsonChild.getString("wardno");
                            String getTime = jsonChild.getString("date");

                            ListTitle.add(getTitle);
                            ListId.add(getId);
                            ListStatusValue.add("Ward no.  " + getWardNo);
                            ListTime.add(getTime);

                        }
                    }

                    System.out.println("jjjjjj " + ListTitle);

                    // Index i is valid in all four lists because the loop above appends to each of
                    // them once per survey.
                    for (int i = 0; i < ListTitle.size(); i++) {

                        ItemData itemsData = new ItemData(ListTitle.get(i), ListId.get(i), ListStatusValue.get(i), ListTime.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    // The layout manager and adapter are created only here, after the response
                    // arrives, so the RecyclerView has no adapter until then.
                    rvSurveyList.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                    adapter = new MyAdapter(SearchActivity.this, arraylist, Role);

                    rvSurveyList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());

            }
        }) {

            // Volley calls getParams when it builds the form-encoded POST body, so the static
            // value is read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("panchayat", SurveyOthersActivity.selectedPanchathath);

                return params;
            }

        };
        // All requests go through the AppController singleton's queue under the tag "jobj_req".
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }


    /**
     * Loads surveys for the stored User_Id, sent as "userId". The raw "surveystat" is kept in
     * ListStatusValue for the click extras, while ListStatus gets a readable label that is
     * displayed.
     */
    private void VolunteerContentList() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("asasassas " + User_Id);

        ListTitle.clear();
        ListStatus.clear();
        ListTime.clear();
        ListId.clear();
        ListStatusValue.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, volunteerContentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("survey");
                        int lengthJsonArr = jsonMain.length();
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            String getId = jsonChild.getString("surveyId");
                            String getTitle = jsonChild.getString("name");
                            // The value is discarded, but the call still requires the "surveyuser"
                            // key, because getString throws JSONException when it is missing.
                            jsonChild.getString("surveyuser");
                            String getStatus = jsonChild.getString("surveystat");
                            String getTime = jsonChild.getString("date");

                            ListTitle.add(getTitle);
                            ListId.add(getId);
                            ListStatusValue.add(getStatus);
                            ListTime.add(getTime);

                            // For example, "1" gives "First page completed" and "2" gives "Second
                            // page completed"; every other value, such as "3", "0" or "", falls to
                            // "Third page completed".
                            if (getStatus.equalsIgnoreCase("1")) {
                                ListStatus.add("First page completed");
                            } else if (getStatus.equalsIgnoreCase("2")) {
                                ListStatus.add("Second page completed");
                            } else {
                                ListStatus.add("Third page completed");
                            }

                        }
                    }

                    System.out.println("jjjjjj " + ListTitle);

                    for (int i = 0; i < ListTitle.size(); i++) {

                        // Rows display the label from ListStatus, whereas clicks send the raw
                        // value from ListStatusValue.
                        ItemData itemsData = new ItemData(ListTitle.get(i), ListId.get(i), ListStatus.get(i), ListTime.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    rvSurveyList.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                    adapter = new MyAdapter(SearchActivity.this, arraylist, Role);

                    rvSurveyList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", User_Id);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Same parsing and status labels as VolunteerContentList, posted with "userId" to the officer
     * endpoint. ListStatusValue is not cleared here, but this method runs only from onCreate, when
     * that list is still empty.
     */
    private void OfficerContentList() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("asasassas " + User_Id);

        ListTitle.clear();
        ListId.clear();
        ListStatus.clear();
        ListTime.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, officerContentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("survey");
                        int lengthJsonArr = jsonMain.length();
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            String getId = jsonChild.getString("surveyId");
                            String getTitle = jsonChild.getString("name");
                            // Discarded value; the lookup still makes a missing "surveyuser" key
                            // raise JSONException.
                            jsonChild.getString("surveyuser");
                            String getStatus = jsonChild.getString("surveystat");
                            String getTime = jsonChild.getString("date");

                            ListTitle.add(getTitle);
                            ListId.add(getId);
                            ListStatusValue.add(getStatus);
                            ListTime.add(getTime);

                            // The same mapping as the volunteer list: only "1" and "2" get their
                            // own labels, and anything else is reported as the third page.
                            if (getStatus.equalsIgnoreCase("1")) {
                                ListStatus.add("First page completed");
                            } else if (getStatus.equalsIgnoreCase("2")) {
                                ListStatus.add("Second page completed");
                            } else {
                                ListStatus.add("Third page completed");
                            }

                        }
                    }

                    System.out.println("jjjjjj " + ListTitle);

                    for (int i = 0; i < ListTitle.size(); i++) {

                        ItemData itemsData = new ItemData(ListTitle.get(i), ListId.get(i), ListStatus.get(i), ListTime.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    rvSurveyList.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                    adapter = new MyAdapter(SearchActivity.this, arraylist, Role);

                    rvSurveyList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", User_Id);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Same parsing and labels as the officer list, but the request sends
     * SurveyOthersActivity.selectedPanchathath under the key "nssId" instead of a user id.
     */
    private void PricipalContentList() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("asasassas " + User_Id);

        ListTitle.clear();
        ListId.clear();
        ListStatus.clear();
        ListTime.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST, principalContentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("survey");
                        int lengthJsonArr = jsonMain.length();
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            String getId = jsonChild.getString("surveyId");
                            String getTitle = jsonChild.getString("name");
                            // Discarded value; the lookup still requires the "surveyuser" key to
                            // be present.
                            jsonChild.getString("surveyuser");
                            String getStatus = jsonChild.getString("surveystat");
                            String getTime = jsonChild.getString("date");

                            ListTitle.add(getTitle);
                            ListId.add(getId);
                            ListStatusValue.add(getStatus);
                            ListTime.add(getTime);

                            if (getStatus.equalsIgnoreCase("1")) {
                                ListStatus.add("First page completed");
                            } else if (getStatus.equalsIgnoreCase("2")) {
                                ListStatus.add("Second page completed");
                            } else {
                                ListStatus.add("Third page completed");
                            }

                        }
                    }

                    System.out.println("jjjjjj " + ListTitle);

                    for (int i = 0; i < ListTitle.size(); i++) {

                        ItemData itemsData = new ItemData(ListTitle.get(i), ListId.get(i), ListStatus.get(i), ListTime.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    rvSurveyList.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                    adapter = new MyAdapter(SearchActivity.this, arraylist, Role);

                    rvSurveyList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("nssId", SurveyOthersActivity.selectedPanchathath);
                System.out.println("nssid123  " + SurveyOthersActivity.selectedPanchathath);


                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }


    /**
     * Deletes the survey whose id was put in listId by the delete icon handler just before this
     * call. On "error" equal to "false" it shows the server's "error_msg" in a dialog that cannot
     * be cancelled; otherwise it shows that message as a toast.
     */
    private void DeleteContent() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("userid  " + User_Id);

        StringRequest strReq = new StringRequest(Request.Method.POST, DeleteUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Respon  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    final String error = jsonResponse.getString("error");
                    // Both keys are read before branching, so a reply missing either one throws
                    // JSONException and shows nothing beyond the dismissed progress dialog.
                    final String delete_msg = jsonResponse.getString("error_msg");

                    if (error.equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        builder.setMessage(delete_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // finish() then startActivity() replaces this screen with a
                                    // fresh SearchActivity, whose onCreate fetches the list again
                                    // without the deleted survey.
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        Intent in = new Intent(SearchActivity.this, SearchActivity.class);
                                        startActivity(in);

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(SearchActivity.this, delete_msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    System.out.println("jhdbcbchb  " + e);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("surveyId", listId);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Called through AppController after onResume registers this activity. On connect it sets
     * NETWORK_STATUS to 1 and, only if a snackbar is currently shown, swaps it for a short green
     * "Connected" one. On disconnect it sets 0 and shows an indefinite red snackbar whose Retry
     * reruns checkConnection.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            NETWORK_STATUS = 1;
            try {
                // snackbar stays null until a disconnect has been seen, so isShown() throws here;
                // the empty catch makes a connected state with no previous snackbar do nothing.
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

    /**
     * Polls ConnectivityReceiver.isConnected() and applies the same NETWORK_STATUS and snackbar
     * rules as onNetworkConnectionChanged, so callers can read NETWORK_STATUS right after it
     * returns.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            NETWORK_STATUS = 1;
            try {
                // The null check on snackbar is left to the empty catch below, which covers the
                // first call from onCreate when no snackbar exists yet.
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
                            // Retry only repeats the check; if the device is still offline it
                            // builds and shows a new red snackbar.
                            checkConnection();
                        }
                    });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }

    }


    /**
     * The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * super.onBackPressed() already finishes the activity by default, so the extra finish() has no
     * further effect there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds ItemData rows into survey_item views. The Role passed in decides whether the edit and
     * delete icons appear, and the click handlers read the outer activity's parallel lists rather
     * than itemList.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * These keep only the most recently created holder and view; binding uses the holder
         * passed to onBindViewHolder, not these fields.
         */
        MyAdapter.ViewHolder viewHolder;
        View itemLayoutView;
        private ArrayList<ItemData> itemList = new ArrayList<>();
        Activity context;
        String Role;

        /**
         * Holds one row's views and wires its clicks once, when the holder is created, so recycled
         * holders keep their listeners and read the position afresh on every click.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView txtViewTitle, txtViewStatus, txtViewTime;
            ImageView imgDelete, imgEdit;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                txtViewTitle = itemLayoutView.findViewById(R.id.tv_survey_name);
                txtViewStatus = itemLayoutView.findViewById(R.id.tv_status);
                txtViewTime = itemLayoutView.findViewById(R.id.tv_time);
                imgDelete = itemLayoutView.findViewById(R.id.iv_delete);
                imgEdit = itemLayoutView.findViewById(R.id.iv_edit);

                // Only role "4" shows the edit and delete icons; "3" and every other role hide
                // them.
                if (Role.equalsIgnoreCase("3")) {
                    imgDelete.setVisibility(View.GONE);
                    imgEdit.setVisibility(View.GONE);
                } else if (Role.equalsIgnoreCase("4")) {
                    imgDelete.setVisibility(View.VISIBLE);
                    imgEdit.setVisibility(View.VISIBLE);
                } else {
                    imgDelete.setVisibility(View.GONE);
                    imgEdit.setVisibility(View.GONE);
                }

                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The adapter position indexes ListId and ListStatusValue directly, which
                        // lines up only because arraylist was built from those lists in the same
                        // order.
                        final int itemPosition = getAdapterPosition();

                        listId = ListId.get(itemPosition);

                        listStatus = ListStatusValue.get(itemPosition);

                        // Opens the survey in "view" mode with its id and raw status, then
                        // finishes this screen so it is rebuilt with fresh data if the user
                        // returns to it.
                        Intent intent = new Intent(SearchActivity.this, SurveyActivityEdit.class);
                        intent.putExtra("From", "view");
                        intent.putExtra("Id", listId);
                        intent.putExtra("Status", listStatus);
                        startActivity(intent);
                        finish();


                    }
                });

                imgDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();

                        listId = ListId.get(position);
                        System.out.println("jjjjkkkk  " + listId);

                        // Connectivity is checked again right before deleting, so a row tapped
                        // while offline sends no request and shows the red snackbar.
                        checkConnection();
                        if (NETWORK_STATUS == 1) {
                            DeleteContent();
                        }


                    }
                });

                imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();

                        listId = ListId.get(position);
                        System.out.println("jjjjkkkk  " + listId);

                        listStatus = ListStatusValue.get(position);

                        // Same extras as a row click, but with "From" set to "edit"; this screen
                        // is finished here as well.
                        Intent intent = new Intent(SearchActivity.this, SurveyActivityEdit.class);
                        intent.putExtra("From", "edit");
                        intent.putExtra("Id", listId);
                        intent.putExtra("Status", listStatus);
                        startActivity(intent);
                        finish();


                    }

                });

            }

        }
        /**
         * Keeps the passed list object itself and the role string; the activity argument is stored
         * as context.
         */
        public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData, String role) {
            this.itemList = ItemsData;
            this.Role = role;
            System.out.println("oooppppp  " + itemList);
            context = activity;

        }
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // create a new view
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_item, null);


            viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;


        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            {
                // Html.fromHtml interprets markup in the server strings, so tags in names, labels
                // or dates are rendered instead of shown literally.
                viewHolder.txtViewTitle.setText(Html.fromHtml(itemList.get(position).get_txt()));
                viewHolder.txtViewStatus.setText(Html.fromHtml(itemList.get(position).get_status()));
                viewHolder.txtViewTime.setText(Html.fromHtml(itemList.get(position).get_time()));
                System.out.println("rrrrrrr  " + itemList.get(position).get_txt());

            }

        }

        @Override
        public int getItemCount() {

            // The count comes from itemList, which is the same list object as the activity's
            // arraylist.
            return itemList.size();
        }


    }

    /**
     * Plain holder for one row's name, id, status label and date, filled through the constructor
     * and read through the getters.
     */
    public class ItemData {

        String txt, id, status, time;

        public ItemData(String text, String Id, String Status, String Time) {

            txt = text;
            id = Id;
            status = Status;
            time = Time;
        }

        public String get_txt() {
            return txt;
        }

        public String get_id() {
            return id;
        }

        public String get_status() {
            return status;
        }

        public String get_time() {
            return time;
        }
    }

    /**
     * Registration happens on every resume, so the listener is active whenever the screen is in
     * front; the first check in onCreate relies on checkConnection because this runs after it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }
}
