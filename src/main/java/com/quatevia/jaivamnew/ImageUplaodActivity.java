/*
 * Lets the user pick an image, reads all of its bytes into memory, Base64-encodes them without
 * line breaks and posts them with the survey id taken from the launching intent's "Id" extra. The
 * chooser's answer arrives in onActivityResult, which fills the image field before Upload runs, so
 * getParams finds both fields set when Volley builds the body. The reply is read only for its
 * error_msg field, which is toasted for every reply that parses as JSON.
 */
package com.quatevia.jaivamnew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a photo for the survey whose id comes as the extra "Id": the user picks an image, and
 * its bytes go to the server in Base64 beside the survey id.
 */
public class ImageUplaodActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to tell this chooser's result from any other
     * result.
     */
    static final int PICK_IMAGE = 1;
    //URL
    String uploadUrl = "https://survey.example/api/uploadImage.php";
    String SurveyId, image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);
        // Read once at creation and reused for every upload made from this screen.
        SurveyId = getIntent().getStringExtra("Id");

        Button btnChoose = findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without data end here, with nothing
        // sent.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8 KB chunks until read returns no more bytes, so the whole
            // image is held in memory before encoding.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // NO_WRAP keeps the Base64 text on one line so the form field carries no line breaks;
            // every 3 input bytes become 4 characters, e.g. a 6 KB image becomes 8 KB of text.
            image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            // Called only after image is set, because getParams reads that field when the request
            // body is built.
            Upload();
        } catch (IOException e) {
            // A read failure shows a toast and skips the upload.
            Toast.makeText(this, "Could not read the image", Toast.LENGTH_SHORT).show();
        }
    }

    private void Upload() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Uploading...");
        pd.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                uploadUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    // Every reply is shown through its error_msg text; a reply that is not JSON or
                    // lacks that key is only logged, and the user sees nothing after the dialog
                    // closes.
                    String error_msg = new JSONObject(response).getString("error_msg");
                    Toast.makeText(ImageUplaodActivity.this, error_msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(ImageUplaodActivity.this, "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("surveyId", SurveyId);
                params.put("image", image);
                return params;
            }
        };
        // Tagged "upload" on the shared queue, which rewrites scheme and host when the backend
        // property is set.
        AppController.getInstance().addToRequestQueue(strReq, "upload");
    }
}
