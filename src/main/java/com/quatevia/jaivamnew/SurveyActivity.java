/*
 * Hosts the three survey pages in a ViewPager, with a tab and an icon per page. SuccessfulId,
 * NETWORK_STATUS and viewPager are static, so they are reachable as SurveyActivity members and
 * keep the values set by the last instance that ran. onCreate clears SuccessfulId before building
 * the pages, and the connection bar follows the same showBanner rules as the other screens. The
 * toolbar's up arrow finishes the screen.
 */
package com.quatevia.jaivamnew;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * A new survey in three pages (household, farm, organic), the twin of SurveyActivityEdit. Page 1
 * stores the id the server gives in SuccessfulId; pages 2 and 3 save against it.
 */
public class SurveyActivity extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    TabLayout tabLayout;
    static ViewPager viewPager;
    TextView tvHeading;
    Snackbar snackbar;
    /**
     * 1 when the last check found a connection, 0 otherwise; being static, it holds the last value
     * set by any instance.
     */
    static int NETWORK_STATUS;
    static String SuccessfulId = "";

    private int[] tabIcons = {
            R.drawable.img_tab1,
            R.drawable.img_tab2,
            R.drawable.img_tab3,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // Cleared on each creation so a new survey never starts with the previous survey's id.
        SuccessfulId = "";

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvHeading = findViewById(R.id.tv_heading);
        Typeface custom_typerface = Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d46");

        checkConnection();

        // Each page is created once and returned by position; getCount and the icon table both
        // assume exactly three pages.
        final Fragment[] pages = {new OneFragment(), new TwoFragment(), new ThreeFragment()};
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set after setupWithViewPager has made the tabs, one per page in page order; an
        // icon table longer than the page list would make getTabAt return null.
        for (int i = 0; i < tabIcons.length; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }
    }

    public void checkConnection() {
        onNetworkConnectionChanged(ConnectivityReceiver.isConnected());
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        NETWORK_STATUS = isConnected ? 1 : 0;
        snackbar = ConnectivityReceiver.showBanner(this, isConnected, snackbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so connectivity broadcasts reach this screen while it is in
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
