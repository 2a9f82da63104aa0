/*
 * Builds a home screen that reads the signed-in user's role, id and name from shared preferences.
 * It offers three tiles and a navigation drawer that lead to messages, a survey summary and a
 * password change, and it handles logout. The drawer's officer and volunteer entries appear only
 * when the role is "2". The password change runs from a dialog that validates input, checks
 * connectivity through the NETWORK_STATUS field shared with the connectivity callbacks, and posts
 * to a server with Volley. Connectivity changes update NETWORK_STATUS and show a snackbar, and two
 * back presses within two seconds exit.
 */
package com.quatevia.jaivamnew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Implements ConnectivityReceiverListener so that, once registered in onResume, network changes
 * reach onNetworkConnectionChanged.
 */
public class MainOthersActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    Typeface custom_typerface;

    TextView tvHeading,tvLogout;


    /**
     * Role, User_Name and User_Id are loaded once in onCreate. The password request sends
     * User_Name and Role, and Role also decides which drawer items show.
     */
    String Role,msg,User_Name,User_Id;
    /**
     * Set by the first back press and cleared by a handler 2000 ms later; a second press while it
     * is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    LinearLayout layout_dashboard,layout_survey,layout_profile;
    /**
     * Holds 1 when the last check or callback saw a connection and 0 otherwise; the password
     * submit sends its request only when it is 1. Before any check it holds 0.
     */
    int NETWORK_STATUS;
    public static final String mp = "";
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    TextView text1, text2, text4;
    /**
     * The snackbar most recently shown by the connectivity code; it stays null until the first
     * offline report creates one.
     */
    Snackbar snackbar;
    /**
     * The open password dialog, kept as a field so the success alert's OK button can dismiss it.
     */
    Dialog dialognew;
    LinearLayout mainLayout;

    /**
     * Set by the submit button before the request is queued; getParams reads oldPss and newPass
     * from here.
     */
    String oldPss,newPass,conPass;
    String PasswordUpdateUrl = "https://survey.example/api/updatepass.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_others);



        // Reads the stored session values; absent keys default to empty, so an empty Role falls
        // into the non-"2" drawer branch.
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        edit = sp.edit();
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        User_Name = sp.getString("User_Name", "");

        layout_dashboard = findViewById(R.id.layout_dashboard);
        layout_survey = findViewById(R.id.layout_survey);
        layout_profile = findViewById(R.id.layout_profle);
        text1 = findViewById(R.id.tv_dashboard);
        text2 = findViewById(R.id.tv_survey);
        text4 = findViewById(R.id.tv_profile);
        tvHeading = findViewById(R.id.tv_heading);
        tvLogout = findViewById(R.id.tv_logout);


        // The font is loaded from assets once and reused for the tiles, the heading, the logout
        // link and the password dialog heading.
        custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        text1.setTypeface(custom_typerface);
        text2.setTypeface(custom_typerface);
        text4.setTypeface(custom_typerface);
        tvHeading.setTypeface(custom_typerface);
        tvLogout.setTypeface(custom_typerface);



        text1.setText("\u0d2e\u0d46\u0d38\u0d4d\u0d38\u0d47\u0d1c\u0d4d\u0d38\u0d4d");
        text2.setText("\u0d1f\u0d4b\u0d1f\u0d4d\u0d1f\u0d32\u0d4d\u200d \u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d47 \u0d38\u0d2e\u0d4d\u0d2e\u0d31\u0d3f");
        text4.setText("\u0d2a\u0d3e\u0d38\u0d4d\u0d38\u0d4d\u200c\u0d35\u0d47\u0d30\u0d4d\u200d\u0d21\u0d4d\u200c \u0d2e\u0d3e\u0d31\u0d4d\u0d31\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d4d\u200c");
        tvHeading.setText("\u0d21\u0d3e\u0d37\u0d4d\u0d2c\u0d4b\u0d30\u0d4d\u200d\u0d21\u0d4d\u200c");
        // Html.fromHtml renders the u tag, so the logout text shows underlined.
        tvLogout.setText(Html.fromHtml("<u>\u0d32\u0d4b\u0d17\u0d57\u0d1f\u0d4d\u0d1f\u0d4d</u>"));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        mainLayout = findViewById(R.id.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setupDrawerContent(navigationView);
        Menu menu = navigationView.getMenu();
        MenuItem nav_dash =  menu.findItem(R.id.nav_dashboard);
        MenuItem nav_survey =  menu.findItem(R.id.nav_survey);
        MenuItem nav_progress =  menu.findItem(R.id.nav_taluk_list);
        MenuItem nav_officer =  menu.findItem(R.id.nav_officer);
        MenuItem nav_volunteer =  menu.findItem(R.id.nav_volunteer);
        MenuItem nav_profile =  menu.findItem(R.id.nav_profile);

        // Role "2" shows the officer and volunteer list entries; the taluk status entry is hidden
        // in both branches.
        if(Role.equalsIgnoreCase("2")){
            nav_officer.setVisible(true);
            nav_volunteer.setVisible(true);
            nav_progress.setVisible(false);
        }else {
            nav_officer.setVisible(false);
            nav_volunteer.setVisible(false);
            nav_progress.setVisible(false);
        }

        // The survey and profile drawer entries get their titles here, replacing whatever the menu
        // defines.
        nav_survey.setTitle("Total Survey Summery");
        nav_profile.setTitle("Password Update");

        // This toggle ties the drawer to the toolbar's icon, and syncState sets the icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // A second listener, added alongside the first, re-checks the first menu item each time
        // the drawer opens or closes.
        ActionBarDrawerToggle toggle1 = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                navigationView.getMenu().getItem(0).setChecked(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        };
        drawer.addDrawerListener(toggle1);

        // Runs once at start so NETWORK_STATUS is set and, when offline, the No connection
        // snackbar appears.
        checkConnection();

        layout_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainOthersActivity.this,MessageListActivity.class);
                startActivity(intent);
            }
        });

        layout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordUpdate();
            }
        });


        layout_survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainOthersActivity.this,SurveyOthersActivity.class);
                startActivity(intent);
            }
        });


        // Logout blanks each listed session key by writing empty strings. commit writes them
        // synchronously before the activity finishes, so the next screen reads the cleared values.
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putString("Status", "");
                edit.putString("User_Id", "");
                edit.putString("User_Name", "");
                edit.putString("Role", "");
                edit.putString("Name", "");
                edit.putString("Phone", "");
                edit.putString("College_Id", "");
                edit.putString("Course", "");
                edit.commit();

                finish();

                Intent in = new Intent(MainOthersActivity.this,LoginActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });

    }

    /**
     * Builds a fresh password dialog on each call, from either the profile tile or the drawer's
     * profile entry. Its toolbar becomes the activity's support action bar with an up arrow that
     * dismisses the dialog, and its submit button validates input and may start
     * PasswordUpdateService.
     */
    private void PasswordUpdate() {

        dialognew = new Dialog(MainOthersActivity.this);
        dialognew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialognew.setCanceledOnTouchOutside(false);
        dialognew.setContentView(R.layout.popup_password_change);

        TextView tvHeading = dialognew.findViewById(R.id.textView3);

        final EditText edOldPass = dialognew.findViewById(R.id.ed_old_pass);
        final EditText edNewPass = dialognew.findViewById(R.id.ed_new_pass);
        final EditText edConPass = dialognew.findViewById(R.id.ed_con_pass);

        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d2a\u0d3e\u0d38\u0d4d\u0d38\u0d4d\u200c\u0d35\u0d47\u0d30\u0d4d\u200d\u0d21\u0d4d\u200c \u0d2e\u0d3e\u0d31\u0d4d\u0d31\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3f\u0d28\u0d4d\u200c");
        Button Btn_submit = dialognew.findViewById(R.id.button7);
        Toolbar toolbar1 = dialognew.findViewById(R.id.toolbar1);
        toolbar1.setTitle("");

        // setSupportActionBar installs the dialog's toolbar as the activity's action bar, which is
        // what lets the next line enable the up arrow on it.
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialognew.show();
        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialognew.dismiss();
            }
        });

        Btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                oldPss = edOldPass.getText().toString();
                newPass= edNewPass.getText().toString();
                conPass = edConPass.getText().toString();

                // Checks run in order and only the first failure is flagged: empty fields, then
                // length, then match. The length rule rejects five characters or fewer, so "abcde"
                // fails and "abcdef" passes. A mismatch is reported only once the new password is
                // long enough.
                if (oldPss.equals("")) {
                    edOldPass.setError("Please enter current password");
                }
                else if (newPass.equals("")) {
                    edNewPass.setError("Please enter new password");
                }
                else if (conPass.equals("")) {
                    edConPass.setError("Please enter new password");
                }else if (newPass.length() <= 5){
                    edNewPass.setError("Password is too short");
                }else if (!newPass.equals(conPass)) {
                    edConPass.setError("Password mismatch");
                }
                else{
                    // Connectivity is re-checked at submit. When offline, the No connection
                    // snackbar shows, nothing is sent, and the dialog stays open for another try.
                    checkConnection();
                    if (NETWORK_STATUS == 1) {
                        PasswordUpdateService();
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then queues a Volley POST whose form fields come from getParams.
     * The response listener closes the progress dialog and shows the server's error_msg in an
     * alert. Only when error is "false", in any letter case, does OK also close the password
     * dialog.
     */
    private void PasswordUpdateService() {
        final ProgressDialog pd = new ProgressDialog(MainOthersActivity.this);
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("userid  "+User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                PasswordUpdateUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();
                System.out.println("Responce1  "+response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // If either key is absent, a JSONException is thrown, printed and followed by a
                    // toast. The progress dialog is already cancelled, so no alert appears.
                    String error = jsonResponse.getString("error");
                    final String pass_msg = jsonResponse.getString("error_msg");

                    // Any other error value, such as "true", keeps the password dialog open after
                    // OK so the user can change the input.
                    if(error.equalsIgnoreCase("false")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainOthersActivity.this);
                        builder.setMessage(pass_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialognew.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainOthersActivity.this);
                        builder.setMessage(pass_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the progress dialog closes and a toast says so; the
                // password dialog stays open.
                pd.cancel();
                System.out.println("jjjkkk  "+error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("userName", User_Name);
                params.put("role", Role);
                params.put("oldpassword", oldPss);
                params.put("newpassword", newPass);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Routes drawer selections: each entry starts its screen or opens the password dialog, the
     * activity title becomes the item's title, the drawers close, and returning true marks the
     * item selected. Officer and volunteer both open UsersListActivity and differ only in the From
     * extra. The first menu item is checked at setup.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_dashboard:
                                Intent intent = new Intent(MainOthersActivity.this,MessageListActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_taluk_list:
                                Intent intent5 = new Intent(MainOthersActivity.this,TalukStatusActivity.class);
                                startActivity(intent5);
                                break;
                            case R.id.nav_survey:
                                Intent intent2 = new Intent(MainOthersActivity.this,SurveyOthersActivity.class);
                                startActivity(intent2);
                                break;
                            case R.id.nav_officer:
                                Intent intent3 = new Intent(MainOthersActivity.this,UsersListActivity.class);
                                intent3.putExtra("From", "Officer");
                                startActivity(intent3);
                                break;
                            case R.id.nav_volunteer:
                                Intent intent4 = new Intent(MainOthersActivity.this,UsersListActivity.class);
                                intent4.putExtra("From", "Volunteer");
                                startActivity(intent4);
                                break;

                            case R.id.nav_profile:
                                PasswordUpdate();
                                break;

                            default:
                                break;
                        }
                        // Runs for every item, including ids that fall to the default case.
                        setTitle(menuItem.getTitle());
                        drawer.closeDrawers();
                        return true;
                    }
                });
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            } else {

                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return true;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click back again to exit",
                        Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    // Method to manually check connection status
    private void checkConnection() {
        // Reads the current state from ConnectivityReceiver and stores it in NETWORK_STATUS. When
        // offline, it shows an indefinite No connection snackbar whose Retry reruns this method.
        // When online, it shows a short Connected snackbar only if the previous one is still on
        // screen. Before any snackbar exists the field is null, so the isShown call throws and the
        // empty catch ends the step silently.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if(isConnected==true){
            NETWORK_STATUS=1;
            try {
                if(snackbar.isShown()){

                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            }catch (Exception e){}
        }else{

            NETWORK_STATUS=0;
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
    // Callback will be called when there is change
    // in network connectivity
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Mirrors checkConnection but takes the state from the receiver's callback instead of
        // querying it; its Retry action calls checkConnection for a fresh query.
        if (isConnected==true) {
            NETWORK_STATUS=1;
            try {
                if (snackbar.isShown()) {

                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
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
                        }
                    });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with AppController each time it resumes, so
        // onNetworkConnectionChanged receives later connectivity changes.
        AppController.getInstance().setConnectivityListener(this);
    }
}
