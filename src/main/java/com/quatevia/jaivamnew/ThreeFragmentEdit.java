/*
 * Fragment page that loads one survey's four answers from the server and, in edit mode, lets the
 * user change them and post them back. onCreateView reads the mode from SurveyActivityEdit.From.
 * For "edit" or "view" it calls SurveyDetails, which fills the fields and the image link from the
 * JSON reply. Only "edit" enables the fields and shows Save. Save checks the four fields in order,
 * rechecks the connection through the host activity, and then SaveData posts them with the shared
 * survey id and status. Both requests go through AppController's queue and report failures with a
 * toast.
 */
package com.quatevia.jaivamnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class ThreeFragmentEdit extends Fragment {
    EditText edText1, edText2, edText3, edText4;
    Button btnSave;

    TextView imageUploading, imageUrl;
    String Role, User_Id;
    SharedPreferences sp;

    public static final String mp = "";
    SharedPreferences.Editor edit;

    String DataSaveUrl = "https://survey.example/api/editorganic.php";
    String ContentsUrl = "https://survey.example/api/SurveyById.php";

    /**
     * data1 to data4 hold the texts captured on Save; getParams reads them when Volley builds the
     * request body. strUrl is set from the reply's image path only when that path is neither empty
     * nor "null".
     */
    String data1, data2, data3, data4, strUrl;
    /**
     * These start empty so that an error reply or a JSON null writes blank text into the fields
     * rather than nothing.
     */
    String tab3Text1 = "", tab3Text2 = "", tab3Text3 = "", tab3Text4 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        // Role and User_Id are read from the activity's private preferences each time the view is
        // created.
        sp = getActivity().getSharedPreferences(mp, Context.MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");
        // The cast ties this fragment to SurveyActivityEdit, and any other host throws
        // ClassCastException here. The reference is final so the Save listener can recheck the
        // connection later.
        final SurveyActivityEdit activity = (SurveyActivityEdit) getActivity();
        activity.checkConnection();

        edText1 = view.findViewById(R.id.ed_bio_org);
        edText2 = view.findViewById(R.id.ed_bio_farming);
        edText3 = view.findViewById(R.id.ed_islike_biofarming);
        edText4 = view.findViewById(R.id.ed_awarness);

        btnSave = view.findViewById(R.id.btn_save3);
        imageUploading = view.findViewById(R.id.imgUpload);
        imageUploading.setVisibility(View.GONE);

        imageUrl = view.findViewById(R.id.imgUrl);

        // The mode is a static on the host. Details are fetched for edit and view, while any other
        // value leaves the fields as the layout defines them.
        if (SurveyActivityEdit.From.equalsIgnoreCase("edit") || SurveyActivityEdit.From.equalsIgnoreCase("view")) {

            SurveyDetails();
        }

        // Only edit mode makes the form writable and shows Save; view and every other mode lock
        // the fields and hide the button.
        if (SurveyActivityEdit.From.equalsIgnoreCase("edit")) {
            edText1.setEnabled(true);
            edText2.setEnabled(true);
            edText3.setEnabled(true);
            edText4.setEnabled(true);
            btnSave.setVisibility(View.VISIBLE);
        } else {
            edText1.setEnabled(false);
            edText2.setEnabled(false);
            edText3.setEnabled(false);
            edText4.setEnabled(false);
            btnSave.setVisibility(View.GONE);
        }

        // Opens the last loaded image path with whatever app handles ACTION_VIEW for that URI.
        imageUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.parse(strUrl);
                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(in);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                data1 = edText1.getText().toString();
                data2 = edText2.getText().toString();
                data3 = edText3.getText().toString();
                data4 = edText4.getText().toString();
                // matches("") succeeds only for an empty string, so a field holding only spaces
                // passes. The chain stops at the first empty field, so only one error is shown per
                // click.
                if (data1.matches("")) {
                    edText1.setError("Please fill the field");
                } else if (data2.matches("")) {
                    edText2.setError("Please fill the field");
                } else if (data3.matches("")) {
                    edText3.setError("Please fill the field");
                } else if (data4.matches("")) {
                    edText4.setError("Please fill the field");
                } else {
                    // The connection is checked again at click time, so the submit decision uses
                    // the current state rather than the one from view creation.
                    activity.checkConnection();
                    // only submit when a connection is available
                    if (SurveyActivityEdit.NETWORK_STATUS == 1) {

                        SaveData();
                    }
                }


            }
        });

        return view;
    }

    /**
     * Posts the selected survey id and fills the four fields and the image link from the "survey"
     * object of the reply. Unlike the dialog in SaveData, this progress dialog can be cancelled by
     * the user.
     */
    private void SurveyDetails() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.show();

        System.out.println("userid  " + User_Id);
        StringRequest strReq = new StringRequest(Request.Method.POST, ContentsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before the detach check, so it is dismissed even when the
                // fragment has already left its activity.
                pd.cancel();
                System.out.println("Respon  " + response.toString());
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getString throws JSONException for a missing key. The catch below then shows
                    // the generic toast and leaves the fields untouched, because the setText calls
                    // come after the parsing.
                    String error = jsonResponse.getString("error");

                    if (error.equalsIgnoreCase("false")) {
                        JSONObject jsonChild = jsonResponse.getJSONObject("survey");

                        // org.json returns the text "null" for a JSON null, so each answer is
                        // mapped back to an empty string. A stored answer that is literally "null"
                        // also becomes empty.
                        if (jsonChild.getString("awareOrganic").equalsIgnoreCase("null")) {
                            tab3Text1 = "";
                        } else {
                            tab3Text1 = jsonChild.getString("awareOrganic");
                        }
                        if (jsonChild.getString("expOrganic").equalsIgnoreCase("null")) {
                            tab3Text2 = "";
                        } else {
                            tab3Text2 = jsonChild.getString("expOrganic");
                        }
                        if (jsonChild.getString("intrestOrganic").equalsIgnoreCase("null")) {
                            tab3Text3 = "";
                        } else {
                            tab3Text3 = jsonChild.getString("intrestOrganic");
                        }
                        if (jsonChild.getString("feedback").equalsIgnoreCase("null")) {
                            tab3Text4 = "";
                        } else {
                            tab3Text4 = jsonChild.getString("feedback");
                        }
                        // For example, an imagepath of "null" hides the link and leaves strUrl as
                        // it was, while a real path shows the link and stores it for the click
                        // handler.
                        if (jsonChild.getString("imagepath").equalsIgnoreCase("") || jsonChild.getString("imagepath").equalsIgnoreCase("null")) {
                            imageUrl.setVisibility(View.GONE);


                        } else {
                            imageUrl.setVisibility(View.VISIBLE);
                            strUrl = jsonChild.getString("imagepath");
                            imageUrl.setText(strUrl);
                        }

                    }

                    // These run for error replies as well, writing the empty defaults or the
                    // values kept from an earlier load.
                    edText1.setText(tab3Text1);
                    edText2.setText(tab3Text2);
                    edText3.setText(tab3Text3);
                    edText4.setText(tab3Text4);

                } catch (JSONException e) {
                    System.out.println("jhdbcbchb  " + e);
                    e.printStackTrace();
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
                Map<String, String> params = new HashMap<>();
                // SelectedId is read from the host's static when Volley builds the body, not when
                // SurveyDetails is called.
                params.put("surveyId", SurveyActivityEdit.SelectedId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    /**
     * Posts the edited answers. A success reply shows the server message in a dialog that cannot
     * be cancelled, and its OK finishes the whole activity; a failure reply shows that message in
     * a toast.
     */
    private void SaveData() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        // The dialog cannot be cancelled, so the form stays covered until the server answers or
        // the request fails.
        pd.setCancelable(false);
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, DataSaveUrl, new Response.Listener<String>() {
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
                    // Every reply must carry error_msg. Without it, parsing throws before the
                    // success check, and the generic toast appears even for a successful save.
                    String error_msg = jsonResponse.getString("error_msg");

                    if (error.equalsIgnoreCase("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(error_msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getActivity().finish();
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
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // surveystat passes SurveyActivityEdit.Status through unchanged. The four answers
                // use the same keys that SurveyDetails reads, so a saved record reloads into the
                // same fields.
                params.put("surveyId", SurveyActivityEdit.SelectedId);
                params.put("surveystat", SurveyActivityEdit.Status);
                params.put("awareOrganic", data1);
                params.put("expOrganic", data2);
                params.put("intrestOrganic", data3);
                params.put("feedback", data4);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }
}
