/*
 * Shows the volunteers tied to the logged-in user and lets each row be edited or deleted. The user
 * is identified by the Role and User_Id values saved in shared preferences. On every resume the
 * activity registers itself for connectivity changes and checks the network. When NETWORK_STATUS
 * ends up 1, it posts the user id and rebuilds the list from the JSON reply: fields go into five
 * parallel string lists, which are then joined by index into ItemData rows for MyAdapter. Row
 * buttons copy that row's id into listId; edit opens UserEditActivity with it, while delete
 * rechecks the network and posts it to the delete endpoint.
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
 * Implements the connectivity listener so the app's controller can call onNetworkConnectionChanged
 * once onResume registers this activity.
 */
public class VolunteerListActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    public static final String mp = "";
    /**
     * Holds 1 after a check that found a connection and 0 after one that did not. It starts at 0,
     * so nothing loads or deletes until checkConnection has set it.
     */
    int NETWORK_STATUS;
    MyAdapter adapter;
    RecyclerView rvList;
    LinearLayout mainLayout;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * These five lists run in parallel: index i in each belongs to the same volunteer. Row clicks
     * read ListId by adapter position, which works because the rows are built from the same
     * indices.
     */
    ArrayList<String> ListId = new ArrayList<>();
    ArrayList<String> ListName = new ArrayList<>();
    ArrayList<String> ListHouses = new ArrayList<>();
    ArrayList<String> ListCompleted = new ArrayList<>();
    ArrayList<String> ListEmail = new ArrayList<>();
    TextView tvHeading;
    Snackbar snackbar;
    String Role;
    String User_Id;
    /**
     * The adapter keeps this same list object, so clearing it at the start of VolunteerList also
     * empties the rows currently shown.
     */
    ArrayList<ItemData> arraylist = new ArrayList<>();
    String volunteerListUrl = "https://volunteers.example/api/getNssByPo.php";
    /**
     * Set by a row's edit or delete button just before use; DeleteContent reads it when Volley
     * asks for the request parameters.
     */
    private String listId;
    private String DeleteUrl = "https://volunteers.example/api/deleteNss.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_list);
        // Role and User_Id fall back to empty strings when the preferences have no such keys;
        // User_Id is later posted as poId.
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvHeading = findViewById(R.id.tv_heading);
        // The heading is drawn with a font loaded from the app's assets so its escaped text below
        // renders in that typeface.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d35\u0d4b\u0d33\u0d23\u0d4d\u0d1f\u0d40\u0d2f\u0d30\u0d4d\u200d\u0d2e\u0d3e\u0d30\u0d4d\u200d");


        mainLayout = findViewById(R.id.main_activity);
        // No data is requested here; loading is left to onResume, which runs after onCreate and
        // again on every return to this screen.
        rvList = findViewById(R.id.rv_list);
    }

    /**
     * Fetches the list for User_Id and replaces the adapter when the reply arrives. The progress
     * dialog is cancelled on both the success and the error path.
     */
    private void VolunteerList() {

        final ProgressDialog pd = new ProgressDialog(VolunteerListActivity.this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("asasassas " + User_Id);
        // All lists are emptied before the request so that a reload replaces the rows instead of
        // appending to them.
        ListName.clear();
        ListId.clear();
        ListEmail.clear();
        ListHouses.clear();
        ListCompleted.clear();
        arraylist.clear();
        // Tells an existing adapter that its shared list is now empty, so stale rows disappear
        // while loading.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                volunteerListUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();
                System.out.println("Responce1234  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // error becomes true when the reply's "error" field equals "false", ignoring
                    // case, so the branch below runs when the server reports success.
                    boolean error = jsonResponse.getString("error").equalsIgnoreCase("false");
                    if (error) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        int lengthJsonArr = jsonMain.length();
                        // An empty array only raises a toast; the code still goes on to install an
                        // adapter with no rows.
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(),
                                    "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            // getString throws JSONException when a key is absent, which jumps to
                            // the catch below; rows parsed before the bad entry stay in the lists
                            // but no new adapter is set.
                            String getId = jsonChild.getString("nssId");
                            String getName = jsonChild.getString("name");
                            String getEmail = jsonChild.getString("emailId");
                            String getHouses = jsonChild.getString("houses");
                            String getCompleted = jsonChild.getString("surcount");
                            ListName.add(getName);
                            ListId.add(getId);
                            ListEmail.add(getEmail);
                            ListHouses.add(getHouses);
                            ListCompleted.add(getCompleted);
                        }
                    }
                    System.out.println("jjjjjj " + ListName);
                    // Joins the parallel lists by index. For example, two JSON entries give each
                    // list size 2, so two ItemData objects are added, in server order.
                    for (int i = 0; i < ListName.size(); i++) {

                        ItemData itemsData = new ItemData(ListId.get(i), ListName.get(i), ListEmail.get(i), ListHouses.get(i), ListCompleted.get(i));
                        arraylist.add(itemsData);
                    }
                    System.out.println("gggggggg " + arraylist);
                    // A fresh layout manager and adapter are installed on every successful reply.
                    rvList.setLayoutManager(new LinearLayoutManager(VolunteerListActivity.this));
                    adapter = new MyAdapter(VolunteerListActivity.this, arraylist, Role);
                    rvList.setAdapter(adapter);
                } catch (JSONException e) {

                    e.printStackTrace();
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

            // Volley calls this to build the POST form body, which carries only poId set to the
            // stored user id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("poId", User_Id);

                return params;
            }

        };
        // Queued under the tag "jobj_req", the same tag DeleteContent uses.
        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");
    }

    /**
     * Called by the connectivity receiver. On reconnect it shows a short green "Connected" bar
     * only when a snackbar is on screen, which replaces the red one. The try absorbs any exception
     * here, such as when no snackbar has been made yet. Reconnecting does not reload the list;
     * only onResume does.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            NETWORK_STATUS = 1;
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
            // When offline, an indefinite red bar stays up until its Retry action runs
            // checkConnection, which either replaces it or shows a new red bar.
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
     * Posts the id held in listId under the key "surveyId" and reports the outcome. A success
     * reply shows the server's message in a dialog that cannot be cancelled. Any other "error"
     * value shows that message as a toast.
     */
    private void DeleteContent() {

        final ProgressDialog pd = new ProgressDialog(VolunteerListActivity.this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                DeleteUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();
                System.out.println("Respon  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Both "error" and "error_msg" must be present; if either is missing, the
                    // catch shows the generic failure toast.
                    String error = jsonResponse.getString("error");
                    String delete_msg = jsonResponse.getString("error_msg");

                    if (error.equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VolunteerListActivity.this);
                        builder.setMessage(delete_msg).setCancelable(false).
                                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // OK closes this screen and opens SearchActivity, so the
                                    // deleted row is never shown here again.
                                    public void onClick(final DialogInterface dialog, int id) {
                                        finish();
                                        Intent in = new Intent(VolunteerListActivity.this, SearchActivity.class);
                                        startActivity(in);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(VolunteerListActivity.this, delete_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    System.out.println("jhdbcbchb  " + e);
                    e.printStackTrace();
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
                Map<String, String> params = new HashMap<String, String>();
                // listId must already be set by the delete button before the request is queued,
                // since Volley reads it here.
                params.put("surveyId", listId);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");
    }

    /**
     * Does the same work as onNetworkConnectionChanged but asks ConnectivityReceiver directly.
     * This sets NETWORK_STATUS synchronously, so onResume and the delete button can test it on the
     * very next line.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            NETWORK_STATUS = 1;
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
     * The toolbar's up arrow, enabled in onCreate, simply finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {

                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds ItemData rows to volunteer_item views. It holds the list it is given rather than a
     * copy, so changes made through VolunteerList's arraylist reach it.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<ItemData> itemList = new ArrayList<ItemData>();
        MyAdapter.ViewHolder viewHolder;
        View itemLayoutView;
        Activity context;
        String Role;

        /**
         * Accepts a FragmentActivity, which this AppCompatActivity is, and keeps it as the
         * adapter's context.
         */
        public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData, String role) {
            itemList = ItemsData;
            Role = role;
            System.out.println("oooppppp  " + itemList);
            context = activity;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view

            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.volunteer_item, null);
            // create ViewHolder
            viewHolder = new MyAdapter.ViewHolder(itemLayoutView);
            return viewHolder;
        }

        /**
         * Fills a row's four text views from the item at this position; the houses and completed
         * counts are shown as the raw strings from the server, after fixed labels.
         */
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, final int position) {
            viewHolder.txtViewName.setText(itemList.get(position).get_name());
            viewHolder.txtViewEmail.setText(itemList.get(position).get_email());
            viewHolder.txtHouses.setText("No. houses allotted: " + itemList.get(position).get_houses());
            viewHolder.txtCompleted.setText("No. houses completed: " + itemList.get(position).get_complete());


        }

        // inner class to hold a reference to each item of RecyclerView
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txtViewName;
            public TextView txtViewEmail;
            public TextView txtHouses;
            public TextView txtCompleted;
            /**
             * These images are the row's edit and delete buttons; both handlers are wired in the
             * constructor below.
             */
            ImageView ivEdit, ivDelete;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                txtViewName = itemLayoutView.findViewById(R.id.tv_survey_name);
                txtViewEmail = itemLayoutView.findViewById(R.id.tv_status);
                txtHouses = itemLayoutView.findViewById(R.id.textView);
                txtCompleted = itemLayoutView.findViewById(R.id.textView2);
                ivEdit = itemLayoutView.findViewById(R.id.iv_edit);
                ivDelete = itemLayoutView.findViewById(R.id.iv_delete);


                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's current adapter position picks the id, so the row's index
                        // must match its index in ListId.
                        int position = getAdapterPosition();
                        listId = ListId.get(position);
                        System.out.println("jjjjkkkk  " + listId);
                        // Deletion runs only when a fresh check finds a connection; otherwise
                        // checkConnection leaves the red snackbar showing and nothing is sent.
                        checkConnection();
                        if (NETWORK_STATUS == 1) {
                            DeleteContent();
                        }

                    }
                });

                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        listId = ListId.get(position);
                        System.out.println("jjjjkkkk  " + listId);
                        // The editor receives the volunteer id under the extra key "Id"; when it
                        // closes, onResume reloads the list.
                        Intent intent = new Intent(VolunteerListActivity.this, UserEditActivity.class);
                        intent.putExtra("Id", listId);
                        startActivity(intent);

                    }
                });
            }

        }

        // getItemCount() - Returns the total number of items in the data set held by the adapter.
        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it drops to zero as soon as VolunteerList
            // clears that list.
            return itemList.size();
        }

    }

    /**
     * Holds one volunteer's fields as strings, exactly as the server sent them.
     */
    public class ItemData {

        String id;
        String name;
        String courseName;
        String email;
        String houses;
        String complete;

        public ItemData(String id, String name, String email, String houses, String complete) {
            this.id = id;
            this.name = name;
            this.courseName = courseName;
            this.email = email;
            this.houses = houses;
            this.complete = complete;

        }

        public String get_id() {
            return id;
        }

        public String get_name() {
            return name;
        }

        public String get_courseName() {
            return courseName;
        }

        public String get_email() {
            return email;
        }

        public String get_houses() {
            return houses;
        }

        public String get_complete() {
            return complete;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs on first start and on every return. It registers for connectivity callbacks, checks the
     * network, and reloads the list only when that check sets NETWORK_STATUS to 1.
     */
    @Override
    protected void onResume() {

        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        checkConnection();
        if (NETWORK_STATUS == 1) {
            VolunteerList();
        }
    }

}
