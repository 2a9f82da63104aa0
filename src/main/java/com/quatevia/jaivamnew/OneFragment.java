/*
 * Collects one household's survey answers from eleven text fields and posts them as a new survey.
 * onCreateView reads the user id from shared preferences, binds the fields and wires the save
 * button. A click copies the field texts into the data fields and stops at the first empty one;
 * otherwise it calls SaveData once the host activity reports a connection. SaveData posts those
 * data fields with Volley and, on success, shows the server's message and moves the host's pager
 * to page 1 when the user confirms. The host must be a SurveyActivity, since onCreateView casts
 * its activity to that type.
 */
package com.quatevia.jaivamnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneFragment extends Fragment {

    /**
     * Name of the shared preferences file that onCreateView reads Role and User_Id from.
     * OneFragmentEdit declares the same name, so both read the same file.
     */
    public static final String mp = "";
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * Read on each onCreateView. User_Id is "" when nothing is stored, and SaveData sends it as
     * userId.
     */
    String Role, User_Id;
    EditText edText1, edText2, edText3, edText5, edText6, edText7, edText8, edText9, edText10, edText11, edText12;
    Button btnSave;
    /**
     * Snapshot of the field texts taken on each save click. getParams reads these, not the views,
     * so the posted values are the ones present at the moment of the last valid click.
     */
    String data1, data2, data3, data5, data6, data7, data8, data9, data10, data11, data12;
    String DataSaveUrl = "https://survey-api.example/api/savesurvey.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // Preferences are read each time the view is built, so a User_Id stored later is picked up
        // the next time this fragment creates its view.
        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        // The cast throws ClassCastException under any other host activity. The reference is final
        // so the click listener below can call checkConnection again.
        final SurveyActivity activity = (SurveyActivity) getActivity();
        activity.checkConnection();

        edText1 = view.findViewById(R.id.ed_name);
        edText2 = view.findViewById(R.id.ed_house_name);
        edText3 = view.findViewById(R.id.ed_ward);
        edText5 = view.findViewById(R.id.ed_house_no);
        edText6 = view.findViewById(R.id.ed_male_members);
        edText7 = view.findViewById(R.id.ed_female_members);
        edText8 = view.findViewById(R.id.ed_children);
        edText9 = view.findViewById(R.id.ed_jobs);
        edText10 = view.findViewById(R.id.ed_no_employee);
        edText11 = view.findViewById(R.id.ed_panchayath);
        edText12 = view.findViewById(R.id.ed_members);

        btnSave = view.findViewById(R.id.btn_save1);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All eleven texts are captured before validation, so getParams later sees one
                // consistent set of values.
                data1 = edText1.getText().toString();
                data2 = edText2.getText().toString();
                data3 = edText3.getText().toString();
                data5 = edText5.getText().toString();
                data6 = edText6.getText().toString();
                data7 = edText7.getText().toString();
                data8 = edText8.getText().toString();
                data9 = edText9.getText().toString();
                data10 = edText10.getText().toString();
                data11 = edText11.getText().toString();
                data12 = edText12.getText().toString();

                // matches("") is true only for a string with no characters, so a field holding
                // only spaces passes. The else-if chain marks only the first empty field in form
                // order and sends nothing. For example, with name and ward both empty, only the
                // name field shows the error.
                if( data1.matches("")){
                    edText1.setError("Please fill the field");
                }else if( data2.matches("")){
                    edText2.setError("Please fill the field");
                }else if( data3.matches("")){
                    edText3.setError("Please fill the field");
                }
                else if( data5.matches("")){
                    edText5.setError("Please fill the field");
                }
                else if( data6.matches("")){
                    edText6.setError("Please fill the field");
                }
                else if( data7.matches("")){
                    edText7.setError("Please fill the field");
                }
                else if( data8.matches("")){
                    edText8.setError("Please fill the field");
                }
                else if( data9.matches("")){
                    edText9.setError("Please fill the field");
                }else if( data10.matches("")){
                    edText10.setError("Please fill the field");
                }
                else if( data11.matches("")){
                    edText11.setError("Please fill the field");
                }
                else if( data12.matches("")){
                    edText12.setError("Please fill the field");
                }
                else{
                    // The connection is checked again at click time. If NETWORK_STATUS is anything
                    // but 1 afterwards, the click ends here without a request or message.
                    activity.checkConnection();
                    if (SurveyActivity.NETWORK_STATUS == 1) {
                        SaveData();
                    }

                }
            }
        });


        return view;
    }

    private void SaveData() {
        // Made non-cancelable so the user cannot dismiss it while the request is pending. Both
        // listeners close it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataSaveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is closed before the activity check, so it is not left open after the
                // fragment has detached.
                pd.cancel();
                if (getActivity() == null) {
                    return;
                }

                System.out.println("Responce1  " + response.toString());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws when a key is absent. A reply lacking any of error,
                    // error_msg or id goes to the catch block, which shows the app's message.
                    final String error = jsonResponse.getString("error");
                    String error_msg = jsonResponse.getString("error_msg");
                    String id = jsonResponse.getString("id");
                    // SuccessfulId is stored before error is inspected, so it is replaced even
                    // when the server reports a failure.
                    SurveyActivity.SuccessfulId=id;

                    // Only the text false, in any letter case, counts as success. Any other value
                    // shows error_msg as a short toast and leaves the pager where it is.
                    if(error.equalsIgnoreCase("false")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming the dialog moves the activity's pager to page
                                        // index 1. The dialog cannot be closed any other way,
                                        // because it is not cancelable.
                                        SurveyActivity.viewPager.setCurrentItem(1);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }else {

                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("error  " + e.toString());
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the dialog, logs and shows the app's message.
                pd.cancel();
                System.out.println("jjjkkk  "+error.toString());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values come from the
                // data fields at send time. Note that ed_panchayath's text goes out under the key
                // type.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", User_Id);
                params.put("housekeeper", data1);
                params.put("housename", data2);
                params.put("wardno", data3);
                params.put("houseno", data5);
                params.put("male", data6);
                params.put("female", data7);
                params.put("child", data8);
                params.put("job", data9);
                params.put("empmember", data10);
                params.put("type", data11);
                params.put("members", data12);
                return params;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");

    }

}
