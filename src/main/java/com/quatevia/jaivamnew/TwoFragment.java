/*
 * Fragment page of the new-survey flow that collects ten farm answers and posts them under the id
 * held in SurveyActivity.SuccessfulId. onCreateView binds the fields and a Save listener. Save
 * reads every field, stops at the first empty one with an error, rechecks the connection through
 * SurveyActivity and then calls SaveData. SaveData sends the answers through AppController's
 * queue. A success reply shows the server message, and its OK moves the host's pager to the third
 * page; a failure shows a toast.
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

public class TwoFragment extends Fragment {
    EditText edText1, edText2, edText3, edText4, edText5, edText6,
            edText7, edText8, edText9, edText10;
    Button btnSave;

    String Role, User_Id;
    SharedPreferences sp;

    public static final String mp = "";
    SharedPreferences.Editor edit;

    String DataSaveUrl = "https://survey.example/api/surveyfarm.php";

    /**
     * These are filled on each Save click and read by getParams when Volley builds the request
     * body.
     */
    String data1, data2, data3, data4, data5, data6, data7, data8, data9, data10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        // The cast requires SurveyActivity as host, and the final reference lets the Save listener
        // reuse it for the connection check.
        final SurveyActivity activity = (SurveyActivity) getActivity();
        activity.checkConnection();
        edText1 = view.findViewById(R.id.ed_area);
        edText2 = view.findViewById(R.id.ed_farming);
        edText3 = view.findViewById(R.id.ed_water);
        edText4 = view.findViewById(R.id.ed_buy_veg);
        edText5 = view.findViewById(R.id.ed_crops);
        edText6 = view.findViewById(R.id.ed_crops_market);
        edText7 = view.findViewById(R.id.ed_pay);
        edText8 = view.findViewById(R.id.ed_buying_market);
        edText9 = view.findViewById(R.id.ed_aware);
        edText10 = view.findViewById(R.id.ed_veg_farming);

        btnSave = view.findViewById(R.id.btn_save2);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data1 = edText1.getText().toString();
                data2 = edText2.getText().toString();
                data3 = edText3.getText().toString();
                data4 = edText4.getText().toString();
                data5 = edText5.getText().toString();
                data6 = edText6.getText().toString();
                data7 = edText7.getText().toString();
                data8 = edText8.getText().toString();
                data9 = edText9.getText().toString();
                data10 = edText10.getText().toString();

                // matches("") is true only for an empty string, so whitespace-only answers pass.
                // Checks run from the first field to the tenth and stop at the first empty one, so
                // one error shows per click.
                if (data1.matches("")) {
                    edText1.setError("Please fill the field");
                } else if (data2.matches("")) {
                    edText2.setError("Please fill the field");
                } else if (data3.matches("")) {
                    edText3.setError("Please fill the field");
                } else if (data4.matches("")) {
                    edText4.setError("Please fill the field");
                } else if (data5.matches("")) {
                    edText5.setError("Please fill the field");
                } else if (data6.matches("")) {
                    edText6.setError("Please fill the field");
                } else if (data7.matches("")) {
                    edText7.setError("Please fill the field");
                } else if (data8.matches("")) {
                    edText8.setError("Please fill the field");
                } else if (data9.matches("")) {
                    edText9.setError("Please fill the field");
                } else if (data10.matches("")) {
                    edText10.setError("Please fill the field");
                } else {
                    // The connection is rechecked at click time, so a save is sent only if the
                    // host reports a connection at that moment.
                    activity.checkConnection();
                    // only submit when a connection is available
                    if (SurveyActivity.NETWORK_STATUS == 1) {

                        SaveData();
                    }

                }


            }
        });

        return view;
    }

    /**
     * Posts all ten answers. The progress dialog cannot be cancelled, and it stays up until either
     * the success listener or the error listener runs.
     */
    private void SaveData() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();

        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST, DataSaveUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.cancel();
                // Returns before logging or parsing once the fragment is detached, since the
                // dialog and toasts below need a non-null activity.
                if (getActivity() == null) {
                    return;
                }
                System.out.println("Responce1  " + response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply missing either error or error_msg throws here. The user then sees
                    // the generic toast instead of the server's message.
                    String error = jsonResponse.getString("error");
                    String error_msg = jsonResponse.getString("error_msg");

                    if (error.equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The pager is a static on SurveyActivity, and index 2 is
                                        // its third page. The user moves on only after tapping OK,
                                        // because the dialog cannot be dismissed otherwise.
                                        SurveyActivity.viewPager.setCurrentItem(2);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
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
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                // The progress dialog is cancelled before this check, so it closes even when the
                // toast is skipped for a detached fragment.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Keys follow the server's names rather than the view ids. For example, the text
                // from ed_farming goes as crops, from ed_crops as cultivation, and from ed_aware
                // as pest.
                params.put("surveyId", SurveyActivity.SuccessfulId);
                params.put("area", data1);
                params.put("crops", data2);
                params.put("scarcity", data3);
                params.put("buyveg", data4);
                params.put("cultivation", data5);

                params.put("market", data6);
                params.put("pay", data7);
                params.put("reason", data8);
                params.put("pest", data9);
                params.put("interest", data10);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }


}
