/*
 * Shows a scrollable list of either officers or volunteers for the signed-in user, chosen by the
 * "From" intent extra. onCreate reads the stored user id, sets the heading and checks
 * connectivity. When online, it starts one of two POST requests that send the user id as
 * collegeId. Each reply is parsed into four parallel string lists, folded into ItemData rows and
 * handed to a new MyAdapter, whose row layout and text views are again picked by From.
 * Connectivity changes reach onNetworkConnectionChanged once onResume registers the activity, and
 * the "No connection" snackbar's Retry repeats the check and the load.
 */
package com.quatevia.jaivamnew;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * Needs the "From" extra in its intent, and reads the user id from shared preferences.
 */
public class UsersListActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    RecyclerView rvList;
    MyAdapter adapter;
    TextView tvHeading;
    public static final String mp = "";
    Snackbar snackbar;
    /**
     * Set to 1 when online and 0 when offline by checkConnection and onNetworkConnectionChanged;
     * it is 0 until the first check runs.
     */
    int  NETWORK_STATUS;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * From is compared case-insensitively against "Officer" and "Volunteer" here, in MyAdapter and
     * in ViewHolder, so all three make the same choice.
     */
    String User_Id, Role, From;
    LinearLayout mainLayout;

    /**
     * ListFirst, ListSecond, ListThird and ListId are parallel: index i in each holds a field of
     * the same JSON entry, because the parse loop appends to all four together.
     */
    ArrayList<String> ListFirst = new ArrayList<String>();
    ArrayList<String> ListSecond = new ArrayList<String>();
    ArrayList<String> ListThird = new ArrayList<String>();
    ArrayList<String> ListId = new ArrayList<String>();

    /**
     * Rows shown by the adapter. The same list instance is cleared and refilled on every load and
     * passed to each new MyAdapter.
     */
    ArrayList<ItemData> arraylist = new ArrayList<ItemData>();

    String volunteerListUrl = "https://app.example/api/NssList.php";
    String officerListUrl = "https://app.example/api/getPolist.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        // getExtras() must return a bundle, so the caller has to put "From" in the intent.
        From = getIntent().getExtras().getString("From");
        sp = getSharedPreferences(mp, MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvHeading = findViewById(R.id.tv_heading);
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(),"fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);

        // Heading text depends only on whether From is "Officer". Any other value gets the second
        // heading.
        if (From.equalsIgnoreCase("Officer"))
        {
            tvHeading.setText("\u0d13\u0d2b\u0d40\u0d38\u0d30\u0d4d\u200d\u0d2e\u0d4d\u0d2e\u0d3e\u0d30\u0d41\u0d1f\u0d46 \u0d2a\u0d1f\u0d4d\u0d1f\u0d3f\u0d15");
        }
        else
        {
            tvHeading.setText("\u0d35\u0d4b\u0d33\u0d28\u0d4d\u0d31\u0d3f\u0d2f\u0d30\u0d4d\u200d\u0d2e\u0d4d\u0d2e\u0d3e\u0d30\u0d41\u0d1f\u0d46 \u0d2a\u0d1f\u0d4d\u0d1f\u0d3f\u0d15");
        }

        mainLayout = findViewById(R.id.main_activity);
        rvList = findViewById(R.id.rv_list);
        // checkConnection must run before the branch because it sets NETWORK_STATUS. When offline
        // it shows the Retry snackbar and nothing loads until Retry succeeds.
        checkConnection();
        if (NETWORK_STATUS == 1)
        {
            // A From value other than these two loads nothing, leaving the list empty.
            if (From.equalsIgnoreCase("Officer"))
            {
                OfficerContentList();
            }
            else if (From.equalsIgnoreCase("Volunteer"))
            {
                VolunteerContentList();
            }
        }
    }

    /**
     * Shows a progress dialog, posts the user id to the officer endpoint and, on a reply, rebuilds
     * arraylist and sets a new adapter with name, phone and panchayat per row.
     */
    private void OfficerContentList()
    {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("asasassas " + User_Id);
        // Clears the shared lists so that a reload from Retry does not append a second copy of
        // every row.
        ListFirst.clear();
        ListSecond.clear();
        ListThird.clear();
        ListId.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                officerListUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Closes the dialog before parsing, so it goes away whether parsing succeeds or
                // throws.
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    // Lists are filled only when "error" is "false", in any case. Any other value
                    // skips the loop, and the code below then builds an empty adapter without a
                    // message. For example, {"error":"true"} gives an empty list.
                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        int lengthJsonArr = jsonMain.length();

                        // An empty "user" array gives a toast, and the code still falls through to
                        // set an empty adapter.
                        if (lengthJsonArr == 0)
                        {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }

                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);

                            // getString throws JSONException when a key is missing. That jumps to
                            // the catch, skips the rebuild below and leaves the previous adapter
                            // on screen.
                            String getId = jsonChild.getString("poId");
                            String getName = jsonChild.getString("name");
                            String getPhone = jsonChild.getString("phone");
                            String getPanchayath = jsonChild.getString("panchayat");

                            ListId.add(getId);
                            ListFirst.add(getName);
                            ListSecond.add(getPhone);
                            ListThird.add(getPanchayath);
                        }
                    }

                    System.out.println("jjjjjj " + ListFirst);
                    arraylist.clear();

                    // Uses ListFirst's size for all three lists, which holds because the loop
                    // above appends to all four together. For example, two entries give rows 0 and
                    // 1, each built from index i of the three lists.
                    for (int i = 0; i < ListFirst.size() ; i++) {

                        ItemData itemsData = new ItemData(ListFirst.get(i), ListSecond.get(i), ListThird.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    // Each load installs a new layout manager and adapter rather than notifying
                    // the old adapter of changes.
                    rvList.setLayoutManager(new LinearLayoutManager(UsersListActivity.this));
                    adapter = new MyAdapter(UsersListActivity.this, arraylist);
                    rvList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on network or HTTP failure. It closes the dialog and shows a
                        // generic toast, and the lists stay as they were cleared.
                        pd.cancel();
                        System.out.println("jjjkkk  " + error.toString());
                        Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    }


                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url post
                Map<String, String> params = new HashMap<String, String>();
                // The stored user id is sent under the key collegeId.
                params.put("collegeId", User_Id);

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }
    /**
     * Same flow as OfficerContentList against the volunteer endpoint, reading nssId, name,
     * houses_alloted and wardno for each entry.
     */
    private void VolunteerContentList()
    {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("asasassas " + User_Id);
        ListFirst.clear();
        ListSecond.clear();
        ListThird.clear();
        ListId.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                volunteerListUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1234  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    if (jsonResponse.getString("error").equalsIgnoreCase("false")) {
                        JSONArray jsonMain = jsonResponse.getJSONArray("user");
                        int lengthJsonArr = jsonMain.length();

                        if (lengthJsonArr == 0)
                        {
                            Toast.makeText(getApplicationContext(), "No list found", Toast.LENGTH_LONG).show();
                        }

                        for (int i = 0; i < lengthJsonArr; i++) {
                            JSONObject jsonChild = jsonMain.getJSONObject(i);

                            String getId = jsonChild.getString("nssId");
                            String getName = jsonChild.getString("name");
                            // The second and third columns hold houses_alloted and wardno. For
                            // non-officer rows, ViewHolder binds them to the houses and ward text
                            // views.
                            String getPhone = jsonChild.getString("houses_alloted");
                            String getPanchayath = jsonChild.getString("wardno");

                            ListId.add(getId);
                            ListFirst.add(getName);
                            ListSecond.add(getPhone);
                            ListThird.add(getPanchayath);
                        }
                    }

                    System.out.println("jjjjjj " + ListFirst);
                    arraylist.clear();

                    for (int i = 0; i < ListFirst.size() ; i++) {

                        ItemData itemsData = new ItemData(ListFirst.get(i), ListSecond.get(i), ListThird.get(i));
                        arraylist.add(itemsData);
                    }

                    System.out.println("gggggggg " + arraylist);

                    rvList.setLayoutManager(new LinearLayoutManager(UsersListActivity.this));
                    adapter = new MyAdapter(UsersListActivity.this, arraylist);
                    rvList.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.cancel();
                        System.out.println("jjjkkk  " + error.toString());
                        Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    }


                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url post
                Map<String, String> params = new HashMap<String, String>();
                params.put("collegeId", User_Id);

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Called through the listener that onResume registers. It records the state in NETWORK_STATUS
     * and swaps the snackbar between the "Connected" and "No connection" messages.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected == true) {

            NETWORK_STATUS = 1;
            try {
                // snackbar stays null until the first offline event, so isShown throws there and
                // the empty catch skips the message. "Connected" appears only when a bar is
                // currently visible.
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
            // The indefinite length keeps the offline bar up until another snackbar replaces it or
            // Retry dismisses it.
            snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Retry re-checks the connection and reloads the list for the current
                            // From value only when the check reports online.
                            checkConnection();
                            if (NETWORK_STATUS == 1) {
                                if (From.equalsIgnoreCase("Officer")) {
                                    OfficerContentList();
                                } else if (From.equalsIgnoreCase("Volunteer")) {
                                    VolunteerContentList();
                                }
                            }
                        }
                    });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }
    /**
     * Same branching as onNetworkConnectionChanged, but it asks ConnectivityReceiver for the
     * current state instead of receiving it. onCreate and Retry both use it before loading.
     */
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
                            if (NETWORK_STATUS == 1) {
                                if (From.equalsIgnoreCase("Officer")) {
                                    OfficerContentList();
                                } else if (From.equalsIgnoreCase("Volunteer")) {
                                    VolunteerContentList();
                                }
                            }
                        }
                    });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish(); // close this activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, not only in onCreate, makes the activity the connectivity listener
        // again whenever it returns to the front.
        AppController.getInstance().setConnectivityListener(this);
    }
    /**
     * Binds each ItemData to a row, inflating the officer or volunteer layout according to the
     * outer From field.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        View itemLayoutView;
        MyAdapter.ViewHolder viewHolder;

        private ArrayList<ItemData> itemList = new ArrayList<ItemData>();

        String Role;
        Activity activity;


        /**
         * Keeps a reference to the passed list rather than a copy, so it shows whatever arraylist
         * holds.
         */
        public MyAdapter(FragmentActivity activity, ArrayList<ItemData> ItemsData) {
            this.itemList= ItemsData;
            System.out.println("oooppppp  " + itemList);
            this.activity=activity;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The layout must match the ids ViewHolder looks up, and both use the same From test.
            // A non-officer From inflates the volunteer layout.
            if (From.equalsIgnoreCase("Officer"))
                itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.officer_user_item, null);
            else
                itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.volenteer_user_item, null);

            viewHolder = new MyAdapter.ViewHolder(itemLayoutView);

            return viewHolder;
        }


        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, final int position) {

            // Writes txt1, txt2 and txt3 of the row at this position into the three text views, in
            // that order.
            viewHolder.txtView1.setText(itemList.get(position).get_txt1());
            viewHolder.txtView2.setText(itemList.get(position).get_txt2());
            viewHolder.txtView3.setText(itemList.get(position).get_txt3());
        }

        @Override
        public int getItemCount() {
            return itemList.size();

        }

        /**
         * Looks up three text views in the inflated row. The name view id is the same for both
         * layouts, and the other two differ by From.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txtView1;
            public TextView txtView2;
            public TextView txtView3;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                if (From.equalsIgnoreCase("Officer")) {
                    txtView1 = itemLayoutView.findViewById(R.id.tv_name_val);
                    txtView2 = itemLayoutView.findViewById(R.id.tv_phone_val);
                    txtView3 = itemLayoutView.findViewById(R.id.tv_panchayat_val);
                }
                else
                {
                    txtView1 = itemLayoutView.findViewById(R.id.tv_name_val);
                    txtView2 = itemLayoutView.findViewById(R.id.tv_houses_val);
                    txtView3 = itemLayoutView.findViewById(R.id.tv_wardno_val);
                }



            }

        }
    }

    /**
     * One row of three strings in list order: name, phone, panchayat for officers, or name,
     * houses_alloted, wardno for volunteers.
     */
    public class ItemData {
        String txt1;
        String txt2;
        String txt3;

        public ItemData(String txt1, String txt2, String txt3)
        {
            this.txt1 = txt1;
            this.txt2 = txt2;
            this.txt3 = txt3;

        }
        public String get_txt1(){
            return txt1;
        }
        public String get_txt2(){
            return txt2;
        }
        public String get_txt3(){
            return txt3;
        }

    }

}
