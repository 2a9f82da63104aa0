/*
 * Shows the taluks for the user stored in shared preferences, each with its completion percentage,
 * as a list. On every resume the activity registers for connectivity callbacks and checks the
 * connection. It calls TalukList only when NETWORK_STATUS is then 1, and TalukList POSTs the user
 * id to talukListUrl. The reply's user array fills three parallel lists, which are zipped into
 * ItemData rows and handed to a new MyAdapter on the RecyclerView. Both connectivity paths share
 * the snackbar field: a red indefinite "No connection" bar is replaced by a short green
 * "Connected" one. Tapping a row opens another instance of this activity with that row's id.
 */
package com.quatevia.jaivamnew;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class TalukStatusActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    TextView tvHeading;
    RecyclerView rvList;
    MyAdapter adapter;
    /**
     * ListId, ListName and ListPercentage are parallel lists: index i of each describes the same
     * row, so they are appended together and cleared together.
     */
    ArrayList<String> ListId = new ArrayList<>();
    ArrayList<String> ListName = new ArrayList<>();
    ArrayList<String> ListPercentage = new ArrayList<>();
    /**
     * Rows built from the three lists after each reply; TalukList swaps in a fresh list before
     * each request, so the adapter shown earlier keeps its own rows.
     */
    ArrayList<ItemData> arraylist = new ArrayList<ItemData>();
    private String listId;
    String talukListUrl = "https://survey.example/api/talukStatus.php";
    LinearLayout mainLayout;
    /**
     * Null until the first disconnect is reported; both connectivity methods read it and then
     * replace it.
     */
    Snackbar snackbar;
    /**
     * Set to 1 after a connected check and 0 after a disconnected one; onResume reads it right
     * after checkConnection to decide whether to load.
     */
    int NETWORK_STATUS;
    SharedPreferences sp;
    public static final String mp = "";
    String Role,User_Id;
    SharedPreferences.Editor edit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taluk_status);

        sp = getSharedPreferences(mp, MODE_PRIVATE);
        // Role and User_Id fall back to empty strings when never stored; User_Id is sent as poId
        // on every load.
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title is blanked so the heading TextView below carries the screen's text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tvHeading=findViewById(R.id.tv_heading);
        // The heading is drawn with the font bundled in the app's assets rather than the system
        // default.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(),"fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d24\u0d3e\u0d32\u0d41\u0d15\u0d4d\u0d15\u0d4d \u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d47");

        mainLayout = findViewById(R.id.main_activity);

        // The layout manager and adapter are attached only when a reply arrives, so the list stays
        // empty until the first load.
        rvList = findViewById(R.id.rv_list);

    }


    /**
     * Loads rows for User_Id. It shows a progress dialog, resets the row lists, then queues a POST
     * whose reply rebuilds the adapter; both listeners cancel the dialog.
     */
    private void TalukList() {


        final ProgressDialog pd = new ProgressDialog(TalukStatusActivity.this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("asasassas " + User_Id);

        // The three lists are cleared and the rows get a new list when the request is sent, not
        // when it answers. Repeated resumes therefore never stack duplicate rows, and the adapter
        // on screen keeps its own rows until the reply replaces it.
        ListName.clear();
        ListId.clear();
        ListPercentage.clear();
        arraylist = new ArrayList<ItemData>();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                talukListUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                // response
                pd.cancel();
                System.out.println("Responce1234  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only an error value of "false", in any letter case, fills the lists; any
                    // other value leaves them empty, shows no message, and still installs an empty
                    // adapter below.
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {

                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        final int lengthJsonArr = jsonMain.length();
                        // An empty user array shows a toast but still falls through and replaces
                        // the list with an empty adapter.
                        if (lengthJsonArr == 0) {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);
                            // getString throws JSONException if a row lacks id, name or
                            // percentage; rows read before it stay in the lists, the adapter is
                            // not replaced, and the generic toast shows.
                            String getId = jsonChild.getString("id");
                            String getName = jsonChild.getString("name");
                            String getPercentage = jsonChild.getString("percentage");

                            ListName.add(getName);
                            ListId.add(getId);
                            ListPercentage.add(getPercentage);
                        }

                    }
                    System.out.println("jjjjjj " + ListName);

                    // Zips the parallel lists by index: ids [7, 9], names [A, B] and percentages
                    // [40, 75] give rows (7, A, 40) and (9, B, 75).
                    for (int i = 0; i < ListName.size(); i++) {


                        ItemData itemsData = new ItemData(ListId.get(i), ListName.get(i), ListPercentage.get(i));
                        arraylist.add(itemsData);
                    }
                    System.out.println("gggggggg " + arraylist);

                    // A new layout manager and adapter are set on each reply, so the whole list is
                    // redrawn rather than updated in place.
                    rvList.setLayoutManager(new LinearLayoutManager(TalukStatusActivity.this));
                    adapter = new MyAdapter(TalukStatusActivity.this, arraylist);
                    rvList.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            // On a network or HTTP failure the lists are already cleared, but the adapter on
            // screen keeps its old rows.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                pd.cancel();

                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it builds the form body, so poId carries the User_Id read in
            // onCreate.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("poId", User_Id);
                return params;
            }

        };
        // The request goes through the app's shared Volley queue under the tag jobj_req.
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");

    }


    /**
     * Called by ConnectivityReceiver once onResume has registered this activity as the listener.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            NETWORK_STATUS = 1;
            try {
                // The green notice replaces a bar only when one is showing; before any disconnect,
                // snackbar is null, isShown throws, and the empty catch skips the notice.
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
            // The red bar stays until it is replaced; Retry reruns checkConnection, which can show
            // Connected but does not reload the list.
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();

                        }
                    });

            // Changing background color
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    /**
     * Same branches as onNetworkConnectionChanged, but it polls ConnectivityReceiver.isConnected
     * itself; onResume and the Retry action call it.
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

            // Changing background color
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes this activity rather than navigating to a declared parent.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes this activity the receiver of connectivity changes
        // while it is in front.
        AppController.getInstance().setConnectivityListener(this);

        // checkConnection must run first because it sets NETWORK_STATUS, which the next line
        // reads; a resume while offline loads nothing.
        checkConnection();

        if (NETWORK_STATUS == 1 ) {
            TalukList();
        }


    }


    /**
     * The adapter keeps the list it was given; each load gives a new adapter a new list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<ItemData> itemList = new ArrayList<>();

        View itemLayoutView;
        ViewHolder viewHolder;
        Activity context;

        /**
         * Keeps a reference to the given list rather than copying it, and stores the activity as
         * context.
         */
        public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData) {

            this.itemList = ItemsData;
            System.out.println("oooppppp  " + itemList);
            this.context = activity;
        }


        /*
         * When setting layout in a Recycler view we are basically referencing
         * taluk_item.xml layout
         */
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // create a new item view
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.taluk_item, null);

            // The two fields hold only the most recent view and holder; each call still returns
            // its own fresh holder.
            viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;

        }


        // Based on the data set, this is to fill our item view

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, int position) {

            // Positions index straight into itemList, so getItemCount and binding always
            // agree on its size.
            viewHolder.txtViewName.setText(itemList.get(position).get_name());
            // A percentage of "45" shows "45% completed" and sets the progress to 45.
            viewHolder.txtViewPercentage.setText(itemList.get(position).get_percentage()+"% completed");

            // parseInt requires the percentage text to be a whole number such as "45".
            viewHolder.progressBar.setProgress(Integer.parseInt(itemList.get(position).get_percentage()));
        }


        /*
         * Here we are returning the length of our data, so how much space it
         * should create
         */
        @Override
        public int getItemCount() {
            return itemList.size();
        }


        /*
         * This is to hold the references to all the views that are already
         * present in the item view being referenced
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txtViewName,txtViewPercentage;
            ProgressBar progressBar;


            /**
             * Looks up the name, status and progress views once per holder and attaches the row's
             * click handler.
             */
            public ViewHolder(final View itemLayoutView) {

                super(itemLayoutView);

                txtViewName = itemLayoutView.findViewById(R.id.tv_survey_name);
                txtViewPercentage = itemLayoutView.findViewById(R.id.tv_status);
                progressBar = itemLayoutView.findViewById(R.id.progressBar3);



               itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position, which indexes
                        // itemList.
                        int pos = getAdapterPosition();

                        // Opens another instance of this activity and passes the tapped row's id
                        // as the item_id extra.
                        Intent intent = new Intent(TalukStatusActivity.this, TalukStatusActivity.class);
                        intent.putExtra("item_id", itemList.get(pos).get_id());


                        startActivity(intent);

                    }
                });
            }

        }
    }

    /**
     * Holds one row; the constructor takes id, name and percentage in that order, which is how
     * TalukList passes them.
     */
    public class ItemData {
        String name, id,percentage;

        public ItemData(String id,String name, String percentage) {
            this.id = id;
            this.name = name;
            this.percentage = percentage;
        }

        public String get_id() {
            return id;
        }

        public String get_name() {
            return name;
        }

        public String get_percentage() {
            return percentage;
        }
    }
}
