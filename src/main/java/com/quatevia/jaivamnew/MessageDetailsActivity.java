/*
 * Shows one message whose title and body arrive as the Intent extras "Heading" and "Description".
 * They are written into two text views under a fixed heading set in a custom font. The toolbar's
 * up arrow and the back key both close the screen with finish.
 */
package com.quatevia.jaivamnew;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDetailsActivity extends AppCompatActivity {

    TextView tvHeading,tvTitle,tvDescription;
    LinearLayout mainLayout;
    int NETWORK_STATUS;
    Snackbar snackbar;
    String strTitle,strDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvHeading = findViewById(R.id.tv_heading);



        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d2e\u0d46\u0d38\u0d4d\u0d38\u0d47\u0d1c\u0d4d");

        mainLayout = findViewById(R.id.main_activity);

        Intent intent=getIntent();
        // If either extra is absent, getStringExtra returns null and the matching text view is
        // left empty.
        if(intent!=null){
            strTitle = intent.getStringExtra("Heading");
            strDescription = intent.getStringExtra("Description");
        }

        tvTitle = findViewById(R.id.textView6);
        tvDescription = findViewById(R.id.textView7);

        tvTitle.setText(strTitle);
        tvDescription.setText(strDescription);


    }


    /**
     * The home item is the up arrow enabled in onCreate, and it finishes the activity; every other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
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

    }
}
