/*
 * Shows one stored survey's household answers in the same layout as OneFragment, either read-only
 * or editable, and posts edits back. onCreateView reads the user id, binds the fields and checks
 * SurveyActivityEdit.From. For edit or view it calls SurveyDetails, which loads the survey named
 * by SurveyActivityEdit.SelectedId into the tab1Text strings and then into the views. Only edit
 * enables the fields and shows the save button. A save click copies the texts, stops at the first
 * empty field, and otherwise calls SaveData, which posts the survey id, SurveyActivityEdit.Status
 * and the edited values.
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

public class OneFragmentEdit extends Fragment {

    /**
     * Same preferences file name as OneFragment, so both fragments read the same Role and User_Id.
     */
    public static final String mp = "";
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    String Role, User_Id;
    /**
     * The response handler in SurveyDetails fills whichever views onCreateView assigned last.
     */
    EditText edText1, edText2, edText3, edText5, edText6, edText7, edText8, edText9, edText10, edText11, edText12;
    Button btnSave;
    /**
     * Filled on each save click and read by SaveData's getParams when Volley builds the request
     * body.
     */
    String data1, data2, data3, data5, data6, data7, data8, data9, data10, data11, data12;
    String DataSaveUrl = "https://survey-api.example/api/editsurvey.php";
    String ContentsUrl = "https://survey-api.example/api/SurveyById.php";
    /**
     * Copy of the loaded survey. It is "" until this fragment's first successful load.
     */
    String tab1Text1 = "", tab1Text2 = "", tab1Text3 = "", tab1Text4 = "", tab1Text5 = "", tab1Text6 = "", tab1Text7 = "", tab1Text8 = "", tab1Text9 = "", tab1Text10 = "", tab1Text11 = "", tab1Text12 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_one, container, false);
        // Preferences are read every time the view is built. In this class User_Id is only printed
        // by SurveyDetails; neither request sends it.
        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        // The cast requires a SurveyActivityEdit host. It is final so the save listener can call
        // checkConnection again.
        final SurveyActivityEdit activity = (SurveyActivityEdit) getActivity();
        activity.checkConnection();

        // Same layout and view ids as OneFragment, so both fragments bind identical fields.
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

        // The load starts before the enabled state below is set. Volley delivers its reply later
        // on the main thread, so the views are filled only after this method has returned. A From
        // other than edit or view never loads, and the fields stay empty.
        if(SurveyActivityEdit.From.equalsIgnoreCase("edit")|| SurveyActivityEdit.From.equalsIgnoreCase("view")){

            SurveyDetails();
        }

        // Only edit makes the form writable. View, and any other From value, disable every field
        // and remove the save button with GONE, so no save can start in those modes.
        if(SurveyActivityEdit.From.equalsIgnoreCase("edit")){
            edText1.setEnabled(true);
            edText2.setEnabled(true);
            edText3.setEnabled(true);
            edText5.setEnabled(true);
            edText6.setEnabled(true);
            edText7.setEnabled(true);
            edText8.setEnabled(true);
            edText9.setEnabled(true);
            edText10.setEnabled(true);
            edText11.setEnabled(true);
            edText12.setEnabled(true);

            btnSave.setVisibility(View.VISIBLE);

        }else{
            edText1.setEnabled(false);
            edText2.setEnabled(false);
            edText3.setEnabled(false);
            edText5.setEnabled(false);
            edText6.setEnabled(false);
            edText7.setEnabled(false);
            edText8.setEnabled(false);
            edText9.setEnabled(false);
            edText10.setEnabled(false);
            edText11.setEnabled(false);
            edText12.setEnabled(false);
            btnSave.setVisibility(View.GONE);

        }


        // The listener is attached in every mode, but the button is GONE unless From is edit, so
        // it only fires while editing.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Texts are captured before validation, so getParams sees the values of the last
                // valid click.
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

                // Same first-empty-field rule as OneFragment. Per click, only the first empty
                // field in form order gets an error, and a field holding only spaces counts as
                // filled.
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
                    // The edit is sent only when NETWORK_STATUS equals 1 after this recheck.
                    // Otherwise the click ends silently.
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
     * Fetches the survey for SelectedId and copies its values into the tab1Text strings and
     * then into the views.
     */
    private void SurveyDetails() {
        // Unlike the save dialogs, this one is not made non-cancelable, so the user can dismiss it
        // before the reply arrives. Both listeners still call cancel on it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ContentsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Closed before the activity check, so the dialog is not left showing after the
                // fragment detaches.
                pd.cancel();

                System.out.println("Respon  " + response.toString());
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply without error throws here and goes to the catch block, before any
                    // tab1Text string or view changes.
                    String error = jsonResponse.getString("error");

                    // When error is anything other than "false", the fields below are still set,
                    // using the earlier tab1Text values. Those are "" unless this fragment loaded
                    // before.
                    if (error.equalsIgnoreCase("false")) {

                        // A missing survey object, or any missing key read below, throws
                        // JSONException and jumps to the catch block.
                        JSONObject jsonChild = jsonResponse.getJSONObject("survey");

                        // getString returns a JSON null as the text null, so this test turns it
                        // into an empty field. A stored value spelled null in any letter case is
                        // blanked too. For example, "name": null gives tab1Text1 = "".
                        if(jsonChild.getString("name").equalsIgnoreCase("null")){
                            tab1Text1 = "";
                        }else{
                            tab1Text1 = jsonChild.getString("name");
                        }
                        if(jsonChild.getString("housename").equalsIgnoreCase("null")){
                            tab1Text2 = "";
                        }else{
                            tab1Text2 = jsonChild.getString("housename");
                        }
                        // getString also converts numbers to text, so a wardNo of 7 in the reply
                        // becomes the string 7 in the field.
                        if(jsonChild.getString("wardNo").equalsIgnoreCase("null")){
                            tab1Text3 = "";
                        }else{
                            tab1Text3 = jsonChild.getString("wardNo");
                        }

                        if(jsonChild.getString("houseNo").equalsIgnoreCase("null")){
                            tab1Text5 = "";
                        }else{
                            tab1Text5 = jsonChild.getString("houseNo");
                        }
                        if(jsonChild.getString("male").equalsIgnoreCase("null")){
                            tab1Text6 = "";
                        }else{
                            tab1Text6 = jsonChild.getString("male");
                        }
                        if(jsonChild.getString("female").equalsIgnoreCase("null")){
                            tab1Text7 = "";
                        }else{
                            tab1Text7 = jsonChild.getString("female");
                        }
                        if(jsonChild.getString("children").equalsIgnoreCase("null")){
                            tab1Text8 = "";
                        }else{
                            tab1Text8 = jsonChild.getString("children");
                        }

                        if(jsonChild.getString("occupation").equalsIgnoreCase("null")){
                            tab1Text9 = "";
                        }else{
                            tab1Text9 = jsonChild.getString("occupation");
                        }

                        if(jsonChild.getString("employeeno").equalsIgnoreCase("null")){
                            tab1Text10 = "";
                        }else{
                            tab1Text10 = jsonChild.getString("employeeno");
                        }
                        if(jsonChild.getString("type").equalsIgnoreCase("null")){
                            tab1Text11 = "";
                        }else{
                            tab1Text11 = jsonChild.getString("type");
                        }

                        if(jsonChild.getString("members").equalsIgnoreCase("null")){
                            tab1Text12 = "";
                        }else{
                            tab1Text12 = jsonChild.getString("members");
                        }


                    }

                    // This is skipped when any survey key is missing. The strings assigned before
                    // the missing key still keep the new values.
                    edText1.setText(tab1Text1);
                    edText2.setText(tab1Text2);
                    edText3.setText(tab1Text3);
                    edText5.setText(tab1Text5);
                    edText6.setText(tab1Text6);
                    edText7.setText(tab1Text7);
                    edText8.setText(tab1Text8);
                    edText9.setText(tab1Text9);
                    edText10.setText(tab1Text10);
                    edText11.setText(tab1Text11);
                    edText12.setText(tab1Text12);

                } catch (JSONException e) {
                    // A parse failure is logged and reported. The dialog is already closed and the
                    // fields keep their earlier contents.
                    System.out.println("jhdbcbchb  " + e);
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed first. If the fragment has detached by the time the error
                // arrives, the toast is skipped.
                pd.cancel();
                System.out.println("jjjkkk  "+error.toString());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // SelectedId is read when Volley builds the request, not when SurveyDetails is
                // called. It is the only parameter this load sends.
                params.put("surveyId", SurveyActivityEdit.SelectedId);
                return params;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                "jobj_req");

    }

    private void SaveData() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        // Non-cancelable while the edit is in flight. Each listener closes it before doing
        // anything else.
        pd.setCancelable(false);
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                DataSaveUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.cancel();

                System.out.println("Responce1  " + response.toString());
                // Stops after closing the dialog when the fragment is no longer attached, so no
                // dialog or toast is built without an activity.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    final String error = jsonResponse.getString("error");
                    // getString throws when a key is absent. A reply lacking error or error_msg
                    // goes to the catch block, which reports it.
                    String error_msg = jsonResponse.getString("error_msg");

                    // Only false, in any letter case, means success. error_msg then appears in a
                    // dialog whose OK button only dismisses it, so the user stays on this page.
                    // Any other value shows error_msg as a toast.
                    if(error.equalsIgnoreCase("false")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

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
                // A network or HTTP failure closes the dialog, logs and tells the user.
                pd.cancel();
                System.out.println("jjjkkk  "+error.toString());
                if (getActivity() == null) {
                    return;
                }
                // Reached only while the fragment is attached. The edited values stay in the
                // fields, so the user can press save again.
                Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built at send time from the statics SelectedId and Status and from the data
                // fields captured by the last valid click. The field keys are the same ones
                // OneFragment's save uses.
                Map<String, String> params = new HashMap<String, String>();
                params.put("surveyId", SurveyActivityEdit.SelectedId);
                // Status is passed through unchanged as surveystat. This fragment never sets or
                // alters it.
                params.put("surveystat", SurveyActivityEdit.Status);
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
