/*
 * Takes a four-digit verification code and checks it with the server. As soon as the field holds
 * four characters, the stored user name and the code are posted. A success reply opens one of two
 * main screens according to the stored role, and a failure shows a dialog. Back clears the stored
 * login values and returns to the login screen. Connectivity changes are shown as snackbars once
 * onResume registers the activity, and Retry only re-checks the connection.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    ProgressDialog pDialog;
    EditText edDigits;
    TextView heading;
    Snackbar snackbar;
    int NETWORK_STATUS;
    //URL
    String verificationUrl = "https://app.example/api/checkOtp.php";

    public static final String mp = "";
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    String Role, User_Id, User_Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // Role and User_Name come from shared preferences and default to an empty string when
        // absent. Role picks the next screen and User_Name is sent with the code.
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        User_Name = sp.getString("User_Name", "");

        heading = findViewById(R.id.text1);
        edDigits = findViewById(R.id.ed_verification);
        edDigits.setGravity(Gravity.CENTER);

        Typeface custom_typerface = Typeface.createFromAsset(getAssets(),"fonts/ML.ttf");
        heading.setTypeface(custom_typerface);
        heading.setText("\u0d35\u0d46\u0d30\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d28\u0d4d\u200d \u0d15\u0d4b\u0d21\u0d4d  \u0d07\u0d35\u0d3f\u0d1f\u0d46 \u0d0e\u0d28\u0d4d\u0d31\u0d30\u0d4d\u200d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15");

        edDigits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Submit the code once all four digits are entered
                if (edDigits.getText().length() == 4)
                {
                    // Hides the soft keyboard only when some view has focus, because a window
                    // token is needed.
                    View view = VerificationActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    Verification();
                }
            }
        });
    }

    private void Verification()
    {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // A cancelable dialog can be dismissed with back, and the request still completes.
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                verificationUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pDialog.dismiss();
                System.out.println("Response  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    // The value is discarded, but getString throws when the key is missing. A
                    // reply without error_msg therefore goes to the catch and shows the toast even
                    // if "error" is "false".
                    jsonResponse.getString("error_msg");

                    if (error.equalsIgnoreCase("false")) {

                        // Role "3" or "4" opens MainActivity, and any other value opens
                        // MainOthersActivity. For example, Role "2" or an empty Role leads to
                        // MainOthersActivity. finish() removes this screen, so back does not
                        // return to it.
                        if (Role.equalsIgnoreCase("3") || Role.equalsIgnoreCase("4"))
                        {
                            Intent in = new Intent(VerificationActivity.this, MainActivity.class);
                            startActivity(in);
                            finish();
                        }
                        else {
                            Intent in = new Intent(VerificationActivity.this, MainOthersActivity.class);
                            startActivity(in);
                            finish();
                        }

                    }
                    else {
                        // OK only closes the dialog. The field still holds the four digits, so the
                        // user must edit it to send another request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
                        builder.setMessage("Your verification code is invalid, please try again.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    System.out.println("ttttttt  " + e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        System.out.println("jjjkkk  " + error.toString());
                        Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    }


                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url post
                Map<String, String> params = new HashMap<String, String>();
                // Posts the stored user name and the current field text, read when the request
                // builds its body.
                params.put("userName", User_Name);
                params.put("otp", edDigits.getText().toString());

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
                if (snackbar.isShown()== true)
                {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            }catch (Exception e) {
            }


        } else {
            NETWORK_STATUS = 0;
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Unlike the list screen, Retry here only re-checks the connection and
                            // does not resend the code.
                            checkConnection();
                        }
                    });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected ==true) {

            NETWORK_STATUS = 1;
            try {
                if (snackbar.isShown() == true) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            }catch (Exception e) {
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

    /**
     * Blanks Status, User_Id, User_Name and Role, then opens the login screen, so a later start
     * does not reuse the pending login.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        edit.putString("Status", "");
        edit.putString("User_Id", "");
        edit.putString("User_Name", "");
        edit.putString("Role", "");
        // commit writes the values synchronously, so the cleared values are saved before
        // LoginActivity starts.
        edit.commit();

        Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the receiver of connectivity callbacks each time it returns to the
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }
}
