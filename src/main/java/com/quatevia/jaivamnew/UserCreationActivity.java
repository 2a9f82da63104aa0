/*
 * Collects a new volunteer's details on one form and posts them to a user-creation endpoint
 * together with the logged-in coordinator's user id and college id. Login values are read from
 * shared preferences in onCreate, which also fetches the college name for display once a
 * connectivity check succeeds. Both network calls go through Volley via AppController. A progress
 * dialog is shown while each request runs, and the server's JSON "error" flag decides which dialog
 * or field change follows. Connectivity is tracked in NETWORK_STATUS by two paths: polled by
 * checkConnection and pushed through onNetworkConnectionChanged. Both update a shared snackbar and
 * gate any request.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the connectivity listener in onResume, so AppController can push network changes
 * into onNetworkConnectionChanged.
 */
public class UserCreationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    int type=0;
    EditText edClgName, edName,edVolunteerName,edCouserName,edMob,edEmail,edWard,edHouse;

    /**
     * Filled from the edit texts only when Save is clicked; getParams reads them later when Volley
     * builds the request body.
     */
    String coordinatorName, clgName,volunteerName,courseName,mobNum,email,ward, house;

    /**
     * Stays null until the first "No connection" snackbar is built, so the connected branches
     * reach it through a try block.
     */
    Snackbar snackbar;
    /**
     * 1 means connected and 0 means not; it stays 0 until checkConnection or the listener sets it.
     */
    int NETWORK_STATUS;
    LinearLayout mainLayout;


    Toolbar toolbar;
    TextView tvHeading;
    Typeface custom_typerface;

    SharedPreferences sp;
    SharedPreferences.Editor edit;

    /**
     * Login values read from preferences in onCreate; User_Id and clg_Id are sent with every save
     * request.
     */
    String editId,User_Id,Role,clg_Id,name;

    ArrayList<String> ClgNameArr = new ArrayList<String>();
    ArrayList<String> ClgNameIdArr = new ArrayList<String>();
    ArrayList<String> CoordinatorNameArr = new ArrayList<String>();
    ArrayList<String> CoordinatorNameIdArr = new ArrayList<String>();

    String clgUrl="https://college-api.example/app_api/getcollege.php";
    String DataSaveUrl="https://college-api.example/app_api/createuser.php";
    public static final String mp="";

    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercreation);
        //--------Shared preference------------

        sp=getSharedPreferences(mp,MODE_PRIVATE);
        // Each key falls back to an empty string, so a missing login yields empty ids rather than
        // null.
        User_Id = sp.getString("User_Id","");
        clg_Id=sp.getString("College_Id","");
        name=sp.getString("Name","");
        Role = sp.getString("Role","");
        // The comparison is case-insensitive against the string "4"; only that role triggers the
        // location service call.
        if(Role.equalsIgnoreCase("4")) {

            MainActivity.LocationService();
        }



        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainLayout=findViewById(R.id.main_activity);
        tvHeading=findViewById(R.id.tv_heading);

        // Loading Font Face
        custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");

        tvHeading.setTypeface(custom_typerface);
        // The heading uses the Malayalam font loaded just above, so the text renders with that
        // asset.
        tvHeading.setText("\u0d2f\u0d42\u0d38\u0d30\u0d4d\u200d \u0d15\u0d4d\u0d30\u0d3f\u0d2f\u0d47\u0d37\u0d28\u0d4d\u200d");
        edClgName = findViewById(R.id.clgname_ed);
        edName = findViewById(R.id.pgm_coordinator_ed);
        edVolunteerName=findViewById(R.id.name_ed);
        edCouserName=findViewById(R.id.course_name_ed);
        edMob=findViewById(R.id.mob_num_ed);
        edEmail=findViewById(R.id.email_ed);
        edWard=findViewById(R.id.ward_no_ed);
        edHouse=findViewById(R.id.no_house_ed);


        btnSave=findViewById(R.id.save);

        // Shows the stored college id at first; ClgName later replaces it with the name from the
        // server if the lookup succeeds.
        edClgName.setText(clg_Id);
        edName.setText(name);

        // The college lookup runs only when this check reports a connection; offline, the field
        // keeps the id.
        checkConnection();
        if(NETWORK_STATUS ==1) {
            ClgName();
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of all fields at click time; this snapshot, not the live text, is what
                // SaveData posts.
                clgName=edClgName.getText().toString();
                coordinatorName=edName.getText().toString();
                volunteerName=edVolunteerName.getText().toString();
                courseName=edCouserName.getText().toString();
                mobNum=edMob.getText().toString();
                email=edEmail.getText().toString();
                ward=edWard.getText().toString();
                house=edHouse.getText().toString();



                // Only the first empty field in this order gets an error, and the chain stops
                // there, so the user fixes one field per click.
                if (clgName.matches("")) {
                    edClgName.setError("Please enter college name");
                }else if(coordinatorName.matches("")){
                    edName.setError("Please enter Program co-ordinator name");
                }else if(volunteerName.matches("")){
                    edVolunteerName.setError("Please enter volunteer name");
                }else if(courseName.matches("")){
                    edCouserName.setError("Please enter course name");
                }else if(mobNum.matches("")){
                    edMob.setError("Please enter mobile name");
                }else if(email.matches("")){
                            edEmail.setError("Please enter email id");
                }else if(ward.matches("")){
                    edWard.setError("Please enter ward no.");
                }else if(house.matches("")){
                    edHouse.setError("Please enter no. of houses allotted");
                }else if(!mobNum.equals("")&&mobNum.length()<=9){
                            edMob.setError("Please enter valid mobile number");
                }else if(!isValidEmail(email)){

                            edEmail.setError("Please enter valid email address");
                }else {

                            // Connectivity is rechecked right before saving, so a form filled
                            // offline shows the snackbar instead of sending.
                            checkConnection();
                            if (NETWORK_STATUS == 1) {
                                SaveData();
                            }

                        }
            }
        });

    }
    //-----------Email pattern-------------------------------------------------
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
//-----------------Save data-----------------------------

    private void SaveData() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // The dialog cannot be dismissed by the user; only the response or error callback closes
        // it.
        pd.setCancelable(false);
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataSaveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pd.cancel();

                System.out.println("Responce  " +response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws JSONException if the key is missing or the body is not
                    // JSON, which lands in the catch and shows the generic toast.
                    String error = jsonResponse.getString("error");


                    // On failure the fields are left as typed, so the user can correct them and
                    // resubmit.
                    if (error.equalsIgnoreCase("true")) {
                        String msg = jsonResponse.getString("error_msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(UserCreationActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();


                    } else {
                        // On success the server message is read from the same error_msg key.
                        String msg = jsonResponse.getString("error_msg");
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserCreationActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    // Pressing OK clears the volunteer fields only; the college
                                    // and coordinator fields stay for the next entry.
                                    edVolunteerName.setText("");
                                    edCouserName.setText("");
                                    edMob.setText("");
                                    edEmail.setText("");
                                    edWard.setText("");
                                    edHouse.setText("");

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("error  " +e.toString());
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

            // collegeId comes from the stored clg_Id, not from the edit text, so editing the
            // college field only affects validation.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("poId", User_Id);
                params.put("name", volunteerName);
                params.put("mobile", mobNum);
                params.put("course", courseName);
                params.put("collegeId", clg_Id);
                params.put("emailId", email);
                params.put("housesalloted", house);
                params.put("wardno", ward);

                return params;
            }

        };

        // The request is queued under the tag "jobj_req", the same tag ClgName uses.
        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");

    }



    //---------College_Names-------------
    private void ClgName() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Unlike SaveData this dialog stays cancelable, so the user can dismiss it before the
        // reply arrives.
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                clgUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce  " +response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    // Stays null unless the error flag is "false", and in that case the field is
                    // set with null.
                    String ClgName = null;


                    if (error.equalsIgnoreCase("false")) {

                        // getString throws if collegeId is absent, so a success reply without it
                        // ends in the catch toast even when collegeName is present.
                        jsonResponse.getString("collegeId");
                        ClgName=jsonResponse.getString("collegeName");
                    }

                    edClgName.setText(ClgName);

                } catch (JSONException e) {
                    System.out.println("jjjk  " + e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(UserCreationActivity.this, "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("collegeId", clg_Id);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");

    }



    //---------------------Network change------------------------------------------
    @Override
    protected void onResume() {
        // Re-registering on every resume keeps this instance as AppController's listener after
        // returning from another screen.
        super.onResume();

        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected) {

            NETWORK_STATUS = 1;
            try {
                // Only when the red offline snackbar is still showing does reconnection show
                // "Connected" and reload; with a null snackbar the exception is swallowed and
                // nothing is shown.
                if (snackbar.isShown()) {
                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);

                    // Changing background color
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#026313"));

                    snackbar.show();
                    // Finishing and relaunching with the same intent reruns onCreate, which
                    // repeats the preference reads and the college lookup.
                    finish();
                    startActivity(getIntent());

                }
            }catch(Exception e){
                // nothing
            }
        } else {
            NETWORK_STATUS = 0;
            // LENGTH_INDEFINITE keeps the warning up until it is replaced or Retry reruns the
            // check.
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry calls checkConnection again; if still offline it builds and
                            // shows a fresh offline snackbar.
                            checkConnection();
                        }
                    });

// Changing background color
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }


    }



    /**
     * Polled check used in onCreate and before saving; callers read NETWORK_STATUS right after it
     * returns.
     */
    void checkConnection(){
        boolean isConnected = ConnectivityReceiver.isConnected();

        if (isConnected) {



            NETWORK_STATUS = 1;
            try {
                // A showing snackbar here means the app was previously offline, so reconnecting
                // restarts the activity just as the listener does.
                if (snackbar.isShown()) {
                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);

                    // Changing background color
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#026313"));

                    snackbar.show();
                    finish();
                    startActivity(getIntent());

                }
            }catch(Exception e){
                // nothing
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

            // Changing background color
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            // The toolbar up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        // finish after super.onBackPressed makes sure the activity ends even if the default back
        // handling does not finish it.
        super.onBackPressed();
        this.finish();
    }

}
