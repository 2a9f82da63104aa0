/*
 * Shows a list of messages fetched for the stored role and opens a detail screen for the tapped
 * one. onCreate reads Role and User_Id from shared preferences, sets up the toolbar and views,
 * then calls checkConnection, which sets NETWORK_STATUS; only when that is 1 does MessageList post
 * the role and fill the RecyclerView. The connectivity callback and checkConnection share
 * NETWORK_STATUS and snackbar, and the red bar's Retry repeats the check and then the load. Each
 * load parses the reply into three parallel string lists, builds ItemData rows from them and
 * installs a fresh MyAdapter, whose rows start the detail screen with their heading and
 * description.
 */
package com.quatevia.jaivamnew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class MessageListActivity extends AppCompatActivity  implements ConnectivityReceiver.ConnectivityReceiverListener {

    SharedPreferences sp;
    /**
     * Name of the preferences file that Role and User_Id are read from.
     */
    public static final String mp = "";
    SharedPreferences.Editor edit;
    String User_Id;
    /**
     * 1 after a check or callback that found a connection, 0 otherwise; before the first check it
     * holds the int default 0.
     */
    int NETWORK_STATUS;
    /**
     * Stays null until the first No connection bar is built, so the Connected branches wrap their
     * isShown call in a try.
     */
    Snackbar snackbar;
    LinearLayout mainLayout;
    TextView tvHeading;
    String Role;
    RecyclerView rvList;
    MyAdapter adapter;
    /**
     * Parallel lists: index i of ListId, ListHeading and LisDescription describes the same
     * message, so they are only filled and cleared together.
     */
    ArrayList<String> LisDescription = new ArrayList<>();
    ArrayList<String> ListHeading = new ArrayList<>();
    ArrayList<String> ListId = new ArrayList<>();

    /**
     * Rows handed to the adapter; each load assigns a new list rather than clearing this one.
     */
    ArrayList<ItemData> arraylist = new ArrayList<ItemData>();

    String ContentUrl = "https://backend.example/api/Notifications.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        sp = getSharedPreferences(mp, Context.MODE_PRIVATE);
        // Both values default to an empty string when the key is absent; Role is the only value
        // that goes into the list request.
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected receives as android.R.id.home and
        // answers by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvHeading = findViewById(R.id.tv_heading);
        // Loads the font bundled in the app's assets and applies it to the heading text.
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("മെസ്സേജ്സ്");
        mainLayout = findViewById(R.id.main_activity);
        rvList = findViewById(R.id.rv_list);
        // checkConnection() sets NETWORK_STATUS, so it must run before this test. If there is no
        // connection at start, the list is loaded when the red bar's Retry finds it back.
        checkConnection();
        if(NETWORK_STATUS == 1){
            MessageList();
        }

    }

    private void MessageList(){
        // A new dialog for each load, held in a final local so either Volley listener can cancel
        // it.
        final ProgressDialog pd = new ProgressDialog(MessageListActivity.this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("asasassas "+ User_Id);

        // The three parallel lists are cleared together so their indexes stay aligned. The rows
        // get a new list, so the adapter on screen keeps its own until the reply replaces it.
        ListId.clear();
        ListHeading.clear();
        LisDescription.clear();
        arraylist = new ArrayList<ItemData>();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ContentUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();
                System.out.println("Responce1234  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only an error value equal to false, ignoring case, counts as success; any
                    // other string takes the else branch and shows error_msg.
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {



                        JSONArray jsonMainNode = jsonResponse.getJSONArray("user");

                        int lengthJsonArr = jsonMainNode.length();
                        // An empty array still falls through to the row building below, so after
                        // this toast the screen gets an empty adapter.
                        if (lengthJsonArr==0){

                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < lengthJsonArr; i++) {
                            // A missing Id, title or content key throws JSONException, which skips
                            // the remaining items and the adapter update below, so the adapter
                            // already on screen stays.
                            JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                            String getId = jsonChildNode.getString("Id");
                            String getTitle = jsonChildNode.getString("title");
                            String getDescription = jsonChildNode.getString("content");

                            ListId.add(getId);
                            ListHeading.add(getTitle);
                            LisDescription.add(getDescription);

                        }

                    } else {
                        String msg = jsonResponse.getString("error_msg");
                        Toast.makeText(MessageListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    // This also runs after a server-side error, so the adapter then shows an empty
                    // list.
                    for (int i = 0; i < ListId.size(); i++) {
                        ItemData itemsData = new ItemData(ListId.get(i), ListHeading.get(i), LisDescription.get(i));
                        arraylist.add(itemsData);
                    }
                    System.out.println("gggggggg " + arraylist);
                    // A new layout manager and a new adapter are set after every successful parse.
                    rvList.setLayoutManager(new LinearLayoutManager(MessageListActivity.this));
                    adapter = new MyAdapter(MessageListActivity.this, arraylist);
                    rvList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is closed and the app's message is shown.
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("role", Role);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Callback from ConnectivityReceiver. It updates NETWORK_STATUS and the snackbar; the red bar's
     * Retry reloads the list once the connection is back.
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
            // LENGTH_INDEFINITE keeps the red bar until another snackbar replaces it. Retry
            // re-checks connectivity and, when connected, loads the list.
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                            if (NETWORK_STATUS == 1) {
                                MessageList();
                            }
                        }
                    });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#B00E03"));
            snackbar.show();
        }
    }

    private void checkConnection() {
        // Reads the current state from ConnectivityReceiver instead of waiting for a callback;
        // when Retry calls this while still offline, a fresh red bar with its own Retry replaces
        // the old one.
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
                                MessageList();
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

    /**
     * One row built from a reply item: its Id, title and content strings.
     */
    public class ItemData {
        String id, heading, desc;

        public ItemData(String id, String heading, String desc) {
            this.id = id;
            this.heading = heading;
            this.desc = desc;
        }

        public String get_id() {
            return id;
        }

        public String get_heading() {
            return heading;
        }

        public String get_desc() {
            return desc;
        }

    }

    /**
     * Binds ItemData rows to message_list_item. It keeps the list it was given; each load gives a
     * new adapter a new list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<ItemData> itemList = new ArrayList<ItemData>();
        ViewHolder viewHolder;
        String Role;
        View itemLayoutView;
        Activity context;

        /**
         * Keeps the list passed in; context is stored, but the click handler starts the detail
         * screen through the outer activity.
         */
        public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData) {
            this.itemList = ItemsData;
            System.out.println("oooppppp  " + itemList);
            context = activity;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // Inflating with a null parent means the item root's layout_ attributes are not
            // resolved against the RecyclerView; the viewHolder and itemLayoutView fields keep
            // only the last holder made.
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, null);
            viewHolder = new MyAdapter.ViewHolder(itemLayoutView);

            return viewHolder;

        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
            // Title and description come from itemList. The id is never shown.
            viewHolder.txtViewTitle.setText(itemList.get(position).get_heading());
            viewHolder.txtViewDesc.setText(itemList.get(position).get_desc());
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txtViewTitle, txtViewDesc;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                // tv_name shows the heading and tv_houses the description.
                txtViewTitle = itemLayoutView.findViewById(R.id.tv_name);
                txtViewDesc = itemLayoutView.findViewById(R.id.tv_houses);


                // Set once per holder; the position is read at click time because the holder is
                // rebound to other rows as the list scrolls.
                itemLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row's own data, which a reload in progress leaves in place.
                        int itemPosition = getAdapterPosition();
                        // The extras keys Heading and Description are what the detail screen
                        // receives.
                        Intent intent = new Intent(MessageListActivity.this,MessageDetailsActivity.class);
                        intent.putExtra("Heading",itemList.get(itemPosition).get_heading());
                        intent.putExtra("Description",itemList.get(itemPosition).get_desc());
                        startActivity(intent);

                    }
                });
            }
        }

    }
}
