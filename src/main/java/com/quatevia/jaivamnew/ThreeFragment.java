/*
 * Collects four text answers for a survey and posts them to DataSaveUrl, together with the survey
 * id held in SurveyActivity.SuccessfulId. The host must be a SurveyActivity, because onCreateView
 * casts to it and asks it to check the connection. The Save click validates the fields in order,
 * rechecks the connection, and calls SaveData only when SurveyActivity.NETWORK_STATUS is 1. The
 * click copies the field values into data1 to data4, and Volley reads them again when it builds
 * the form body. A success reply shows the server message in a dialog whose OK finishes the host
 * activity; any other reply shows the message as a toast.
 */
package com.quatevia.jaivamnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class ThreeFragment extends Fragment {

    EditText edText1,edText2,edText3,edText4;
    Button btnSave;
    TextView imageUploading,imageUrl;
    SharedPreferences sp;
    public static final String mp = "";
    String Role,User_Id;
    SharedPreferences.Editor edit;
    String DataSaveUrl="https://survey.example/api/surveyorganic.php";
    /**
     * Filled from the edit texts on each Save click and read later by getParams, so the request
     * posts the values from the latest click.
     */
    String data1,data2,data3,data4;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_three, container, false);

        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");


        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // SurveyActivity.
        final SurveyActivity activity=(SurveyActivity)getActivity();
        activity.checkConnection();

        edText1=view.findViewById(R.id.ed_bio_org);
        edText2=view.findViewById(R.id.ed_bio_farming);
        edText3=view.findViewById(R.id.ed_islike_biofarming);
        edText4=view.findViewById(R.id.ed_awarness);
        btnSave=view.findViewById(R.id.btn_save3);
        imageUploading=view.findViewById(R.id.imgUpload);
        imageUrl=view.findViewById(R.id.imgUrl);
        // The URL view stays hidden; the upload label opens the upload screen instead.
        imageUrl.setVisibility(View.GONE);


        imageUploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("selectedId  "+ SurveyActivity.SuccessfulId);

                Intent intent = new Intent(getActivity(), ImageUplaodActivity.class);
                // Passes whatever SurveyActivity.SuccessfulId holds at the moment of the tap.
                intent.putExtra("Id", SurveyActivity.SuccessfulId);
                startActivity(intent);


            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                data1=edText1.getText().toString();
                data2=edText2.getText().toString();
                data3=edText3.getText().toString();
                data4=edText4.getText().toString();

                // Only the first empty field, in order, gets an error; later fields are not
                // checked until it is filled.
                if (data1.matches("")){
                    edText1.setError("Please fill the field");
                }else if (data2.matches("")){
                    edText2.setError("Please fill the field");
                }else if (data3.matches("")){
                    edText3.setError("Please fill the field");
                }else if (data4.matches("")){
                    edText4.setError("Please fill the field");
                }else {

                    // The connection is checked again just before saving, so a connection lost
                    // since the view was created blocks the request.
                    activity.checkConnection();

                    if(SurveyActivity.NETWORK_STATUS==1)
                    {
                        SaveData();
                    }

                }
            }
        });


        return view;
    }

    private void SaveData() {


        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        // The dialog cannot be dismissed by the user while the request is in flight; both
        // listeners cancel it.
        pd.setCancelable(false);
        pd.show();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataSaveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                pd.cancel();
                // The reply can arrive after the fragment has been detached; with no activity
                // there is nothing to show, so it stops here.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("Responce1  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    // error_msg is read before branching, so it must be present for both outcomes.
                    // If either key is missing, the JSONException path runs and shows the app's
                    // message.
                    String error_msg = jsonResponse.getString("error_msg");
                    if (error.equalsIgnoreCase("false")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Closes the host SurveyActivity once the user
                                        // acknowledges a successful save.
                                        getActivity().finish();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();



                    } else {

                        // Any error value other than "false" shows the server's message briefly
                        // and keeps the form open for another try.
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("error  "+ e.toString());
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();

                System.out.println("jjjkkk  " + error.toString());
                // A failure that arrives after the fragment is detached is dropped without a
                // toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The keys are the server's form field names; the values come from the data fields
                // set by the latest Save click.
                params.put("surveyId", SurveyActivity.SuccessfulId);
                params.put("awareOrganic", data1);
                params.put("expOrganic", data2);
                params.put("intrestOrganic", data3);
                params.put("feedback", data4);
                return params;
            }

        };
        // Queued on the app's shared Volley queue under the same jobj_req tag that the other
        // screens use.
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }
}
