/*
 * Builds the home screen at runtime from the stored Role. Role "4" gets the survey tiles and a
 * location report, any other role gets the officer tiles, and every role gets Messages last. Tiles
 * are plain Buttons appended to mainLayout, each starting one activity with no extras.
 * LocationService is static and relies only on AppController's context and the stored User_Id, so
 * it can run from onCreate when permission is already held or from onRequestPermissionsResult
 * after a grant. Logout blanks the eight session keys LoginActivity wrote and returns to
 * LoginActivity.
 */
package com.quatevia.jaivamnew;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Home screen of programme officers (role "3") and volunteers (role "4"): one tile per screen of
 * the role, a logout, and for volunteers a report of the device's last known location, once the
 * location permission is granted.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String mp = "";
    //URL
    static String locationUrl = "https://survey-api.example/api/updateLocation.php";

    SharedPreferences sp;
    SharedPreferences.Editor edit;
    String Role;
    LinearLayout mainLayout;
    TextView tvHeading, tvLogout;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();
        // Read once in onCreate; a change of session takes effect only when the screen is created
        // again.
        Role = sp.getString("Role", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        tvHeading = findViewById(R.id.tv_heading);
        tvLogout = findViewById(R.id.tv_logout);
        // Loaded from assets on each creation and applied to both the heading and the logout text.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvLogout.setTypeface(custom_typerface);
        tvHeading.setText("\u0d21\u0d3e\u0d37\u0d4d\u0d2c\u0d4b\u0d30\u0d4d\u200d\u0d21\u0d4d\u200c");
        // Html.fromHtml turns the u markup into an underline span on the logout text.
        tvLogout.setText(Html.fromHtml("<u>\u0d32\u0d4b\u0d17\u0d57\u0d1f\u0d4d\u0d1f\u0d4d</u>"));

        mainLayout = findViewById(R.id.main_activity);
        // Only role "4" gets the survey tiles and the location report; every other role, "3"
        // included, gets the officer set.
        if (Role.equalsIgnoreCase("4")) {
            addTile("New survey", SurveyActivity.class);
            addTile("Surveys", SearchActivity.class);
            // With permission already held the report is sent now; otherwise the user's answer
            // arrives in onRequestPermissionsResult, which sends it on a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationService();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            addTile("Surveys", SearchActivity.class);
            addTile("Volunteers", VolunteerListActivity.class);
            addTile("Create volunteer", UserCreationActivity.class);
            addTile("Survey summary", SurveyMemoryActivity.class);
            addTile("Send message", MessagingActivity.class);
            addTile("Taluk progress", TalukStatusActivity.class);
        }
        // Added after the role tiles, so it is always the last button.
        addTile("Messages", MessageListActivity.class);

        // Shows the red bar at once if the screen opens offline.
        onNetworkConnectionChanged(ConnectivityReceiver.isConnected());

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are blanked rather than removed; LoginActivity treats an empty Status as no
                // session.
                for (String key : new String[]{"Status", "User_Id", "User_Name", "Role", "Name", "Phone", "College_Id", "Course"}) {
                    edit.putString(key, "");
                }
                edit.commit();

                finish();

                Intent in = new Intent(MainActivity.this, LoginActivity.class);
                // Started after this screen is finished; with Status now empty, LoginActivity
                // shows its form instead of forwarding back here.
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
    }

    /**
     * Each call appends one Button, so tiles appear in call order; the captured Class is the
     * screen the click starts.
     */
    private void addTile(String label, final Class<?> screen) {
        Button tile = new Button(this);
        tile.setText(label);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        mainLayout.addView(tile);
    }

    /**
     * Posts the stored user's id with the device's last known position, which the officer's
     * summary (getNssUsers) then shows. With no position known, nothing is sent.
     */
    public static void LocationService() {
        // Works through the application context rather than an activity, which lets the method be
        // static.
        AppController app = AppController.getInstance();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Walks the enabled providers in the returned order and keeps the first non-null last
            // known fix; the remaining providers are visited but not queried.
            for (String provider : locationManager.getProviders(true)) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Without the permission the lookup throws SecurityException, which is logged and
            // leaves location null, so nothing is sent.
            System.out.println("location  " + e.toString());
        }
        if (location == null) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        // An absent User_Id is sent as an empty string.
        params.put("nssId", app.getSharedPreferences(mp, MODE_PRIVATE).getString("User_Id", ""));
        // Coordinates go as decimal strings, e.g. a latitude of 10.5 is sent as "10.5".
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));

        StringRequest strReq = new StringRequest(Request.Method.POST,
                locationUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Location  " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("jjjkkk  " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the map built before the request, so the values are those read when
                // LocationService was called.
                return params;
            }
        };
        app.addToRequestQueue(strReq, "location");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant of the first requested permission sends the report; a denial, or an empty result
        // when the dialog is dismissed, sends nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationService();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        snackbar = ConnectivityReceiver.showBanner(this, isConnected, snackbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same registration as the other screens: the screen in front receives
        // ConnectivityReceiver's reports.
        AppController.getInstance().setConnectivityListener(this);
    }
}
