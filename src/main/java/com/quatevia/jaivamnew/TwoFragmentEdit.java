/*
 * Shows ten free-text answers for one farm survey, loads them from a server by survey id, and in
 * edit mode lets the user change them and post them back. onCreateView binds the fields and sets
 * whether they can be edited from SurveyActivityEdit.From, then calls SurveyDetails for the "edit"
 * and "view" modes. The Save click copies the field text into data1..data10, checks the fields in
 * order, and then calls SaveData. SaveData's getParams reads those fields when Volley builds the
 * request body, so they must be filled before SaveData runs. Both requests go through
 * AppController's queue and show a progress dialog while they run.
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

public class TwoFragmentEdit extends Fragment {


    /**
     * SaveData posts the edited answers, with the survey id and status, to this endpoint.
     */
    String DataSaveUrl = "https://farm-survey.example/survey_api/editfarm.php";
    /**
     * SurveyDetails posts only the survey id here and expects a JSON object with "error" and a
     * nested "survey" object.
     */
    String ContentsUrl = "https://farm-survey.example/survey_api/SurveyById.php";

    /**
     * The order runs from edText1 to edText10, matching data1..data10 when saving and
     * tab2Text1..tab2Text10 when loading.
     */
    EditText edText1, edText2, edText3, edText4, edText5, edText6, edText7, edText8, edText9, edText10;

    Button btnSave;
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    /**
     * This is the preferences file name passed to getSharedPreferences; Role and User_Id are read
     * only if they were stored under this same name.
     */
    public static final String mp = "";

    /**
     * These hold a snapshot of the field text taken when Save is clicked; SaveData's getParams
     * reads them later, after the click handler has returned.
     */
    String data1, data2, data3, data4,data5, data6, data7, data8, data9, data10;
    /**
     * The values parsed from the server default to "", so a response whose error flag is not
     * "false" still writes these defaults (or values from an earlier load) into the fields.
     */
    String tab2Text1 = "";
    String tab2Text2 = "";
    String tab2Text3 = "";
    String tab2Text4 = "";
    String tab2Text5 = "";
    String tab2Text6 = "";
    String tab2Text7 = "";
    String tab2Text8 = "";
    String tab2Text9 = "";
    String tab2Text10 = "";
    /**
     * Both are read from preferences in onCreateView; User_Id is only printed before each request.
     */
    String Role, User_Id;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);

        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        // The cast means this fragment works only inside SurveyActivityEdit; any other host throws
        // ClassCastException here.
        final SurveyActivityEdit activity = (SurveyActivityEdit) getActivity();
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

        // The mode is compared case-insensitively: "edit" enables all ten fields and shows Save;
        // any other value, including "view", locks the fields and removes Save from the layout. A
        // null From throws here.
        if (SurveyActivityEdit.From.equalsIgnoreCase("edit")){
            edText1.setEnabled(true);
            edText2.setEnabled(true);
            edText3.setEnabled(true);
            edText4.setEnabled(true);
            edText5.setEnabled(true);
            edText6.setEnabled(true);
            edText7.setEnabled(true);
            edText8.setEnabled(true);
            edText9.setEnabled(true);
            edText10.setEnabled(true);
            btnSave.setVisibility(View.VISIBLE);
        }else {
            edText1.setEnabled(false);
            edText2.setEnabled(false);
            edText3.setEnabled(false);
            edText4.setEnabled(false);
            edText5.setEnabled(false);
            edText6.setEnabled(false);
            edText7.setEnabled(false);
            edText8.setEnabled(false);
            edText9.setEnabled(false);
            edText10.setEnabled(false);
            btnSave.setVisibility(View.GONE);
        }

// Existing answers are fetched only in the edit and view modes; any other mode leaves the fields
// blank.
if (SurveyActivityEdit.From.equalsIgnoreCase("edit") || SurveyActivityEdit.From.equalsIgnoreCase("view")){
    SurveyDetails();
}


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

                // matches("") is true only for an empty string, so text made only of spaces
                // passes. The chain stops at the first empty field: if fields 2 and 5 are both
                // empty, only edText2 gets an error on this click.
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


                    // Connectivity is checked again just before sending; when NETWORK_STATUS is
                    // not 1, nothing is sent and this handler shows no message.
                    activity.checkConnection();
                    if (SurveyActivityEdit.NETWORK_STATUS == 1) {
                        SaveData();
                    }


                }
            }
        });

        return view;
    }



    /**
     * Fetches the answers for SurveyActivityEdit.SelectedId and copies them into the ten fields; a
     * parse failure leaves the fields unchanged and shows a toast.
     */
    private void SurveyDetails() {
        // setCancelable is not called, so the user can dismiss this dialog while the request is
        // still running.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.show();
        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ContentsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is cancelled before the activity check, so it closes even when the
                // fragment has already been detached.
                pd.cancel();
                System.out.println("Respon  " + response.toString());
                // getActivity() returns null once the fragment is detached; returning here avoids
                // building toasts or dialogs without a Context.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws JSONException if the key is missing and turns a JSON
                    // boolean into text, so both false and "false" take the success branch.
                    String error = jsonResponse.getString("error");
                    if (error.equalsIgnoreCase("false")) {
                        JSONObject jsonChild = jsonResponse.getJSONObject("survey");


                        // A JSON null comes back from getString as the text "null", which is
                        // mapped to an empty field; a stored answer that is literally "null" in
                        // any letter case is cleared the same way. A missing key throws, which
                        // skips the setText calls below.
                        if (jsonChild.getString("area").equalsIgnoreCase("null")) {
                            tab2Text1 = "";
                        } else {
                            tab2Text1 = jsonChild.getString("area");
                        }

                        if (jsonChild.getString("farmingInfo").equalsIgnoreCase("null")) {
                            tab2Text2 = "";
                        } else {
                            tab2Text2 = jsonChild.getString("farmingInfo");
                        }

                        if (jsonChild.getString("lackofwater").equalsIgnoreCase("null")) {
                            tab2Text3 = "";
                        } else {
                            tab2Text3 = jsonChild.getString("lackofwater");
                        }
                        if (jsonChild.getString("buyveg").equalsIgnoreCase("null")) {
                            tab2Text4 = "";
                        } else {
                            tab2Text4 = jsonChild.getString("buyveg");
                        }
                        if (jsonChild.getString("cultivation").equalsIgnoreCase("null")) {
                            tab2Text5 = "";
                        } else {
                            tab2Text5 = jsonChild.getString("cultivation");
                        }
                        if (jsonChild.getString("market").equalsIgnoreCase("null")) {
                            tab2Text6 = "";
                        } else {
                            tab2Text6 = jsonChild.getString("market");
                        }
                        if (jsonChild.getString("costofveg").equalsIgnoreCase("null")) {
                            tab2Text7 = "";
                        } else {
                            tab2Text7 = jsonChild.getString("costofveg");
                        }
                        if (jsonChild.getString("whybuy").equalsIgnoreCase("null")) {
                            tab2Text8 = "";
                        } else {
                            tab2Text8 = jsonChild.getString("whybuy");
                        }
                        if (jsonChild.getString("awareness").equalsIgnoreCase("null")) {
                            tab2Text9 = "";
                        } else {
                            tab2Text9 = jsonChild.getString("awareness");
                        }
                        if (jsonChild.getString("interest").equalsIgnoreCase("null")) {
                            tab2Text10 = "";
                        } else {
                            tab2Text10 = jsonChild.getString("interest");
                        }

                    }


                    // These calls run whatever the error flag was, so a failed lookup still
                    // overwrites the fields with the current tab2Text values.
                    edText1.setText(tab2Text1);
                    edText2.setText(tab2Text2);
                    edText3.setText(tab2Text3);
                    edText4.setText(tab2Text4);
                    edText5.setText(tab2Text5);
                    edText6.setText(tab2Text6);
                    edText7.setText(tab2Text7);
                    edText8.setText(tab2Text8);
                    edText9.setText(tab2Text9);
                    edText10.setText(tab2Text10);


                } catch (JSONException e) {
                    System.out.println("jhdbcbchb  " + e);
                    e.printStackTrace();
                    // This toast is reached only with a non-null activity, because of the check
                    // made before parsing.
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error listener handles network failures and HTTP errors; the response
                // listener is not called in those cases.
                pd.cancel();
                System.out.println("jjjkkk  " + error.toString());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // SelectedId is read when Volley asks for the body, not when the request is
                // queued.
                params.put("surveyId", SurveyActivityEdit.SelectedId);


                return params;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }


    /**
     * Posts the ten answers captured by the Save click and reports the server's error_msg in a
     * dialog on success or in a toast on failure.
     */
    private void SaveData() {

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        // The dialog cannot be cancelled, which keeps the user from editing or clicking Save again
        // until a response or an error arrives.
        pd.setCancelable(false);

        pd.show();
        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataSaveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();
                System.out.println("Responce1  " + response.toString());
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String error = jsonResponse.getString("error");
                    // error_msg is required for both outcomes; if it is missing, a JSONException
                    // is thrown and the generic toast is shown instead of the server's message.
                    String error_msg = jsonResponse.getString("error_msg");
                    if (error.equalsIgnoreCase("false")) {

                        // On success the fields keep their edited text; the dialog's OK button
                        // only dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // On failure the server's own message is shown, and the fields keep their
                        // text so the user can retry.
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
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Several upload keys differ from the keys read in SurveyDetails: data2 is sent as
                // "crops" but loaded from "farmingInfo", data3 as "scarcity" against
                // "lackofwater", data7 as "pay" against "costofveg", data8 as "reason" against
                // "whybuy", and data9 as "pest" against "awareness".
                Map<String, String> params = new HashMap<String, String>();
                params.put("surveyId", SurveyActivityEdit.SelectedId);
                // Status comes from the host activity, like SelectedId, and is read when the body
                // is built.
                params.put("surveystat", SurveyActivityEdit.Status);
                // The data fields were set by the Save click that started this request; a later
                // click before Volley builds the body would change what is sent.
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


                // HashMap order does not matter, because Volley form-encodes the parameters as
                // name/value pairs.
                return params;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }


}
