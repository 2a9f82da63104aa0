/*
 * Lets the logged-in user pick a recipient from a server-supplied list and send them a titled
 * message. onCreate reads User_Id, checks connectivity into NETWORK_STATUS and, when connected,
 * calls Contents, which posts User_Id as poId and fills idArr and nameArr in step after a
 * placeholder entry before binding nameArr to the spinner. The spinner listener copies the
 * matching id and name into selectedId and selectedName, and the send button checks both text
 * fields before SendMsg posts them together with selectedId. The connectivity callback and
 * checkConnection share NETWORK_STATUS and snackbar, and the red bar's Retry repeats the check and
 * reloads the recipients.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class MessagingActivity extends AppCompatActivity  implements ConnectivityReceiver.ConnectivityReceiverListener {

    SharedPreferences sp;
    /**
     * Name of the preferences file that User_Id is read from.
     */
    public static final String mp = "";
    SharedPreferences.Editor edit;
    int NETWORK_STATUS;
    Snackbar snackbar;
    LinearLayout mainLayout;
    /**
     * Title and detail inputs; their text is copied into strMsg and strMsgDetails only when Send
     * is pressed.
     */
    EditText edMsgHeading,edMsgDescription;
    Button btnSend;
    /**
     * Shared between the click handler, the spinner listener and SendMsg's getParams, which Volley
     * calls when it builds the request body.
     */
    String strMsg,strMsgDetails,selectedId,selectedName;

    ProgressDialog pDialog;


    String User_Id;
    Spinner spinner;
    /**
     * Index-aligned with nameArr: position 0 is the placeholder pair -1 and --select user--, then
     * one entry per recipient in reply order.
     */
    ArrayList<String> idArr = new ArrayList<>();
    ArrayList<String> nameArr = new ArrayList<>();
    /**
     * contentUrl lists the officer's volunteers, the recipients; saveUrl sends the message.
     */
    String contentUrl = "https://backend.example/api/getRecipients.php";
    String saveUrl = "https://backend.example/api/sendMessage.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        sp = getSharedPreferences(mp, Context.MODE_PRIVATE);
        edit = sp.edit();
        // Defaults to an empty string when the key is absent; both requests send it as poId.
        User_Id = sp.getString("User_Id", "");
        mainLayout = findViewById(R.id.main_activity);
        edMsgHeading = findViewById(R.id.editText);
        edMsgDescription = findViewById(R.id.editText2);
        spinner = findViewById(R.id.spnr);
        btnSend = findViewById(R.id.button2);
        // NETWORK_STATUS must be set before the test below. When offline at start, the recipient
        // list is loaded when the red bar's Retry finds the connection back; until then the
        // spinner has no adapter and selectedId stays null.
        checkConnection();
        if(NETWORK_STATUS == 1){
            Contents();
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner shows nameArr, so position indexes both lists; choosing the
                // placeholder sets selectedId to -1, while a reply holding one recipient with id 7
                // puts that recipient at position 1 and selecting it sets selectedId to 7.
                selectedId = idArr.get(position);
                selectedName = nameArr.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strMsg = edMsgHeading.getText().toString();
                strMsgDetails = edMsgDescription.getText().toString();
                // matches with an empty pattern is true only for empty text, so whitespace-only
                // input passes; the title is checked first, so at most one toast appears per tap.
                if(strMsg.matches("")){
                    Toast.makeText(MessagingActivity.this, "Please enter message title", Toast.LENGTH_SHORT).show();
                }else if (strMsgDetails.matches("")){
                    Toast.makeText(MessagingActivity.this, "Please enter message details", Toast.LENGTH_SHORT).show();
                }else{
                    SendMsg();

                }
            }
        });

    }

    /**
     * Posts poId, title, details and sensid to saveUrl. The server's error_msg is shown in a
     * dialog whatever the outcome, unless the user has left the screen meanwhile.
     */
    private void SendMsg(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Cancelable, so back can close the dialog while the request keeps running and its reply
        // is still handled.
        pDialog.setCancelable(true);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                saveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                System.out.println("Response  "+ response.toString());
                // The dialog is dismissed first; the AlertDialog below is built on this activity,
                // so it is skipped once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Both branches read error_msg and show it in the same OK dialog, so a reply
                    // without error_msg ends in the catch whatever error holds.
                    if (jsonResponse.getString("error").equalsIgnoreCase("true")) {

                        String msg = jsonResponse.getString("error_msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(MessagingActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {

                        String msg = jsonResponse.getString("error_msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(MessagingActivity.this);
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    System.out.println("ttttttt  "+ e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                System.out.println("jjjkkk  "+ error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("poId", User_Id);
                params.put("title", strMsg);
                params.put("details", strMsgDetails);
                // Whatever the spinner last reported: -1 for the placeholder, or null if no
                // recipient list was ever bound.
                params.put("sensid", selectedId);

                System.out.println("User_Id123  "+ User_Id);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "request");
    }

    private void Contents(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(true);
        pDialog.show();
        // Reset before the request so a Retry reload does not add a second placeholder or repeat
        // recipients.
        idArr.clear();
        nameArr.clear();
        nameArr.add("--select user--");
        idArr.add("-1");


        StringRequest strReq = new StringRequest(Request.Method.POST,
                contentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                System.out.println("Response  "+ response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Here only error equal to true, ignoring case, is a failure; any other value
                    // is read as success.
                    if (jsonResponse.getString("error").equalsIgnoreCase("true")) {

                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(MessagingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {


                        JSONArray jsonArray = jsonResponse.getJSONArray("user");
                        // A missing id or name key throws, leaving the entries parsed so far in
                        // the lists and skipping the adapter below, so the spinner gets no new
                        // adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChild = jsonArray.getJSONObject(i);
                            String id = jsonChild.getString("id");
                            String name = jsonChild.getString("name");

                            idArr.add(id);
                            nameArr.add(name);
                        }

                        // The adapter is built on nameArr; once it is set, the spinner reports
                        // position 0 as selected, which fills selectedId from idArr.
                        ArrayAdapter<String> idAdapter = new ArrayAdapter<String>(MessagingActivity.this, android.R.layout.simple_spinner_item, nameArr);

                        idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(idAdapter);

                    }

                } catch (JSONException e) {
                    System.out.println("ttttttt  "+ e.toString());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                System.out.println("jjjkkk  "+ error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The recipient list is requested for this user's id.
                params.put("poId", User_Id);

                System.out.println("User_Id123  "+ User_Id);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "request");
    }

    /**
     * Updates NETWORK_STATUS and the snackbar. A missed recipient load is made by the red bar's
     * Retry once the connection is back.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            NETWORK_STATUS=1;
            try {
                // Only a bar already showing is replaced by the short Connected bar; while
                // snackbar is still null, isShown throws and the empty catch skips this step.
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception e) {
            }

        } else {
            NETWORK_STATUS=0;
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                            if (NETWORK_STATUS == 1) {
                                Contents();
                            }
                        }
                    });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    private void checkConnection() {
        // Called at start and by Retry; while still offline, Retry gets a fresh red bar with its
        // own Retry.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            NETWORK_STATUS=1;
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
            NETWORK_STATUS=0;
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                            if (NETWORK_STATUS == 1) {
                                Contents();
                            }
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
            case android.R.id.home:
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
        super.onResume();
        // Registers this activity with AppController on every resume so onNetworkConnectionChanged
        // can be delivered to it.
        AppController.getInstance().setConnectivityListener(this);
    }
}
