/*
 * Entry screen that either forwards an existing session or signs a user in. onCreate checks the
 * stored Status: a non-empty one sends roles "3" and "4" to MainActivity and every other role to
 * MainOthersActivity, without inflating the layout. Otherwise the button validates both fields,
 * rechecks the connection and posts them only when NETWORK_STATUS is 1. A reply whose error is
 * "false" writes the eight session keys and opens VerificationActivity; any other reply shows the
 * server's error_msg. onNetworkConnectionChanged is reached both from direct checks and, after
 * onResume registers this screen, from ConnectivityReceiver.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A stored session goes straight to the home for its role; otherwise the user name
 * and password are posted, the session keys stored, and the OTP check started.
 */
public class LoginActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    EditText edUserName, edPassword;
    Snackbar snackbar;
    /**
     * 1 when the last check found a connection, 0 otherwise; set only in
     * onNetworkConnectionChanged.
     */
    int NETWORK_STATUS;
    String userName, password;
    //URL
    String loginUrl = "https://app.example/api/login.php";

    public static final String mp = "";
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();

        // Any non-empty Status counts as a session; MainActivity's logout writes it back to empty.
        if (!sp.getString("Status", "").equals("")) {
            String Role = sp.getString("Role", "");
            // Roles are compared as strings, so only "3" and "4" reach MainActivity; an empty or
            // unknown role goes to MainOthersActivity.
            boolean volunteerOrOfficer = Role.equalsIgnoreCase("3") || Role.equalsIgnoreCase("4");
            startActivity(new Intent(this, volunteerOrOfficer ? MainActivity.class : MainOthersActivity.class));
            // finish plus return keeps the login screen off the back stack and skips inflating
            // views that are never shown.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        edUserName = findViewById(R.id.ed_user_name);
        edPassword = findViewById(R.id.ed_password);
        Button btnLogin = findViewById(R.id.btn_login);

        // Shows the red bar at once when the screen opens offline.
        checkConnection();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName = edUserName.getText().toString();
                password = edPassword.getText().toString();
                if (userName.equals("")) {
                    edUserName.setError("Please enter user name");
                } else if (password.equals("")) {
                    edPassword.setError("Please enter password");
                } else {
                    // Rechecked on every tap rather than trusting the last broadcast; when
                    // offline, the tap only refreshes the bar.
                    checkConnection();
                    if (NETWORK_STATUS == 1) {
                        Login();
                    }
                }
            }
        });
    }

    private void Login() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                loginUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.dismiss();
                System.out.println("Response  " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only the text "false", in any case, counts as success; a reply missing one
                    // of the read keys throws JSONException, which is logged, and nothing else
                    // happens.
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        edit.putString("Status", "1");
                        edit.putString("User_Id", jsonResponse.getString("userId"));
                        edit.putString("User_Name", jsonResponse.getString("userName"));
                        edit.putString("Role", jsonResponse.getString("role"));
                        edit.putString("Name", jsonResponse.getString("name"));
                        edit.putString("Phone", jsonResponse.getString("phone"));
                        edit.putString("College_Id", jsonResponse.getString("collegeId"));
                        edit.putString("Course", jsonResponse.getString("course"));
                        // commit writes synchronously, so the keys are stored before
                        // VerificationActivity starts.
                        edit.commit();

                        startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
                        finish();
                    } else {
                        // A refusal from the server shows its error_msg in a dialog and leaves the
                        // typed fields in place for another try.
                        new AlertDialog.Builder(LoginActivity.this)
                                .setMessage(jsonResponse.getString("error_msg"))
                                .setPositiveButton("OK", null)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // A network failure only dismisses the dialog and logs; no message is shown to the
                // user.
                System.out.println("jjjkkk  " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userName", userName);
                params.put("password", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "login");
    }

    private void checkConnection() {
        onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NETWORK_STATUS = isConnected ? 1 : 0;
        // showBanner returns the bar now on screen, or the old one when nothing changed; keeping
        // it lets the next call tell whether a red bar is up.
        snackbar = ConnectivityReceiver.showBanner(this, isConnected, snackbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so the receiver reports to the screen in front; the listener slot
        // is static, so the latest screen replaces the previous one.
        AppController.getInstance().setConnectivityListener(this);
    }
}
