/*
 * Shows an edit form for one volunteer record, loads its current values from a backend and posts
 * the edited values back. onCreate reads the record id from the launching intent's "Id" extra,
 * then GetDetails fetches that record and fills six text fields. Pressing Save checks the fields
 * in a fixed order, rechecks connectivity, and calls UpdateData only when NETWORK_STATUS is 1.
 * checkConnection and onNetworkConnectionChanged both set NETWORK_STATUS and share one snackbar
 * field; when the connection returns while a snackbar is showing, they restart the screen with the
 * same intent, so the record is loaded again.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class UserEditActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    String User_Id, clg_Id, name, Role;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    public static final String mp = "";

    LinearLayout mainLayout;
    Snackbar snackbar;
    int type = 0;
    /**
     * Set to 1 when connected and 0 when not, by checkConnection and onNetworkConnectionChanged;
     * the Save handler reads it to decide whether UpdateData runs.
     */
    int NETWORK_STATUS;
    EditText edVolunteerName, edCouserName, edMob, edEmail, edWard, edHouse;
    TextView tvHeading;

    Button btnSave;
    String volunteerName, courseName, house, ward, email, mobNum;

    ArrayList<String> ClgNameArr = new ArrayList<>();
    ArrayList<String> ClgNameIdArr = new ArrayList<>();
    ArrayList<String> CoordinatorNameArr = new ArrayList<>();
    ArrayList<String> CoordinatorNameIdArr = new ArrayList<>();
    /**
     * Record id sent as "nssId" by both GetDetails and UpdateData; it is read once in onCreate and
     * reused unchanged for every request.
     */
    String editId;


    String getDetailsUrl = "https://backend.example/quatevia_api/getNssById.php";
    String DataUpdateUrl = "https://backend.example/quatevia_api/updateNss.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useredit);
        sp = getSharedPreferences(mp, Context.MODE_PRIVATE);
        User_Id = sp.getString("User_Id", "");
        clg_Id = sp.getString("College_Id", "");
        name = sp.getString("Name", "");
        Role = sp.getString("Role", "");

        Intent i = getIntent();
        // The restart in checkConnection reuses getIntent(), so this extra is still present after
        // a reconnect restart.
        editId = i.getStringExtra("Id");

        //initializing toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout = findViewById(R.id.main_activity);
        tvHeading = findViewById(R.id.tv_heading);
        //ML Font
        final Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d2f\u0d42\u0d38\u0d30\u0d4d\u200d \u0d15\u0d4d\u0d30\u0d3f\u0d2f\u0d47\u0d37\u0d28\u0d4d\u200d");

        edVolunteerName = findViewById(R.id.name_ed);
        edCouserName = findViewById(R.id.course_name_ed);
        edMob = findViewById(R.id.mob_num_ed);
        edEmail = findViewById(R.id.email_ed);
        edWard = findViewById(R.id.ward_no_ed);
        edHouse = findViewById(R.id.no_house_ed);
        btnSave = findViewById(R.id.save);


        // On the connected path this only sets NETWORK_STATUS to 1, because no snackbar exists yet
        // for isShown to report.
        checkConnection();
        // The email field is filled by GetDetails but is locked here. The Save checks still
        // validate its text, yet UpdateData does not send it.
        edEmail.setEnabled(false);
        GetDetails();
        //Set Onclick listener to Save button in order to update the user
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volunteerName = edVolunteerName.getText().toString();
                courseName = edCouserName.getText().toString();
                mobNum = edMob.getText().toString();
                email = edEmail.getText().toString();
                ward = edWard.getText().toString();
                house = edHouse.getText().toString();

                // Only the first failing check marks its field, so the user sees one error per
                // tap. matches("") is true only for an empty string, so a field holding just
                // spaces passes.
                if (volunteerName.matches("")) {
                    edVolunteerName.setError("Please enter volunteer name");
                } else if (courseName.matches("")) {
                    edCouserName.setError("Please enter course name");
                } else if (mobNum.matches("")) {
                    edMob.setError("Please enter mobile name");
                } else if (email.matches("")) {
                    edEmail.setError("Please enter email id");
                } else if (ward.matches("")) {
                    edWard.setError("Please enter ward no.");
                } else if (house.matches("")) {
                    edHouse.setError("Please enter no. of houses allotted");
                } else if (!mobNum.equals("") && mobNum.length() <= 9) {
                    edMob.setError("Please enter valid mobile number");
                } else if (!isValidEmail(email)) {
                    edEmail.setError("Please enter valid email address");
                } else {
                    // Connectivity is checked again at tap time, because the value set in onCreate
                    // may be stale; with NETWORK_STATUS 0 the tap only shows the "No connection"
                    // snackbar.
                    checkConnection();
                    if (NETWORK_STATUS == 1) {
                        UpdateData();
                    }

                }

            }
        });
    }

    /**
     * Posts the edited fields as form parameters and shows the server's "error_msg" in a dialog. A
     * non-cancelable progress dialog blocks the screen until either callback cancels it.
     */
    private void UpdateData() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataUpdateUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pd.cancel();
                System.out.println("Responce  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The "error" value is compared as text. "true" in any letter case keeps the
                    // user on the form after OK; any other value takes the success branch below.
                    if (jsonResponse.getString("error").equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserEditActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    } else {

                        String msg = jsonResponse.getString("error_msg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserEditActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Closing the screen only after the user confirms keeps
                                        // the success message visible until they dismiss it.
                                        finish();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("error  " + e.toString());
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is cancelled first on this path too, so a network failure
                // does not leave the screen blocked.
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nssId", editId);
                params.put("name", volunteerName);
                params.put("mobile", mobNum);
                params.put("course", courseName);
                params.put("houses", house);
                params.put("ward", ward);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Loads the record named by editId and copies six values from it into the form. Fields are
     * filled only when "error" equals "false" in any letter case; any other value leaves the form
     * empty without a message.
     */
    private void GetDetails() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                getDetailsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pd.cancel();
                System.out.println("Responce  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        jsonMain.length();
                        // Only the first element of the "user" array is used. An empty array or a
                        // missing key throws JSONException, which the catch below turns into a
                        // toast.
                        JSONObject jsonChild = jsonMain.getJSONObject(0);
                        edVolunteerName.setText(jsonChild.getString("name"));
                        edCouserName.setText(jsonChild.getString("course"));
                        edMob.setText(jsonChild.getString("mobile"));
                        edEmail.setText(jsonChild.getString("emailId"));
                        edWard.setText(jsonChild.getString("wardno"));
                        edHouse.setText(jsonChild.getString("houses_alloted"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("error  " + e.toString());
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nssId", editId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    //Function to check validity of email
    public static final boolean isValidEmail(CharSequence target) {
        // The empty-text check comes first, so the pattern is never matched against empty input.
        // The platform EMAIL_ADDRESS pattern must match the whole text, not just part of it.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(UserEditActivity.this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected == true) {
            NETWORK_STATUS = 1;
            try {
                // Only a snackbar that is currently visible triggers the "Connected" notice and
                // the restart. If no snackbar has been created yet, isShown throws and the empty
                // catch absorbs it, leaving only NETWORK_STATUS changed.
                if (snackbar.isShown()) {
                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));

                    snackbar.show();
                    // finish followed by startActivity with the same intent replaces this screen
                    // with a fresh copy, which runs onCreate again and reloads the record.
                    finish();
                    startActivity(getIntent());
                }
            } catch (Exception e) {

            }
        } else {
            NETWORK_STATUS = 0;
            // LENGTH_INDEFINITE keeps this snackbar up until it is replaced, so isShown stays true
            // and a later reconnect restarts the screen.
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Retry runs the same check again: if connected, it restarts the
                            // screen; otherwise it replaces the snackbar with a new one.
                            checkConnection();
                        }
                    });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    //Method to check connectivity of the network
    void checkConnection() {
        // Applies the same branch logic as onNetworkConnectionChanged, but takes its state from
        // ConnectivityReceiver.isConnected() instead of a callback argument.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected == true) {
            NETWORK_STATUS = 1;
            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));

                    snackbar.show();
                    finish();
                    startActivity(getIntent());
                }
            } catch (Exception e) {

            }
        } else {
            NETWORK_STATUS = 0;
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            checkConnection();
                        }
                    });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        int id = item.getItemId();
        // Only the toolbar's Up item is handled here; every other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity by default, so the extra finish() has
        // no further visible effect.
        super.onBackPressed();
        finish();
    }

}
