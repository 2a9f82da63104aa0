/*
 * Hosts a three-page swipeable editor for an existing survey record and reports network state with
 * a snackbar. onCreate reads the launching Intent's From, Status and Id into static fields and
 * loads Role and User_Id from shared preferences. It then runs a first connectivity check, builds
 * the ViewPager with three edit fragments, and binds the TabLayout to the pager before setting the
 * tab icons. The static fields make the pager, the selected record and the per-page text values
 * reachable from any class in the package without a reference to the activity. Both Home and Back
 * open SearchActivity and finish this screen.
 */
package com.quatevia.jaivamnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SurveyActivityEdit extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener  {

    TabLayout tabLayout;
    static ViewPager viewPager;
    TextView tvHeading;
    String User_Id,Role;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    static Snackbar snackbar;
    /**
     * Set to 1 when connected and 0 when offline, by both checkConnection and
     * onNetworkConnectionChanged; being static, one value is shared by every instance.
     */
    static int NETWORK_STATUS;
    static String Status,SelectedId;
    LinearLayout mainLayout;

    /**
     * Per-page text values that all start empty; being static, they belong to the class rather
     * than to any one activity or fragment instance.
     */
    static String tab1Text1 = "", tab1Text2 = "", tab1Text3 = "", tab1Text4 = "", tab1Text5 = "", tab1Text6 = "", tab1Text7 = "", tab1Text8 = "",tab1Text9 = "",tab1Text10 = "";
    static String tab2Text1 = "", tab2Text2 = "", tab2Text3 = "", tab2Text4 = "", tab2Text5 = "", tab2Text6 = "", tab2Text7 = "", tab2Text8 = "",tab2Text9 = "",tab2Text10 = "";
    static String tab3Text1 = "", tab3Text2 = "", tab3Text3 = "", tab3Text4 = "";

    public static final String mp = "";
    String ContentsUrl = "https://survey-api.example/api/SurveyById.php";

    /**
     * Icons for tabs 0 to 2, in the same order that setupViewPager adds the fragments.
     */
    private int[] tabIcons = {
            R.drawable.img_tab1,
            R.drawable.img_tab2,
            R.drawable.img_tab3,
    };
    static String From;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        // getExtras() is null when the Intent carries no extras, so this screen must be started
        // with extras; a missing key just yields null.
        From = getIntent().getExtras().getString("From");
        Status = getIntent().getExtras().getString("Status");
        SelectedId= getIntent().getExtras().getString("Id");

        sp = getSharedPreferences(mp, MODE_PRIVATE);
        Role = sp.getString("Role", "");
        User_Id = sp.getString("User_Id", "");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvHeading = findViewById(R.id.tv_heading);
        Typeface custom_typerface= Typeface.createFromAsset(getAssets(), "fonts/ML.ttf");
        tvHeading.setTypeface(custom_typerface);
        tvHeading.setText("\u0d38\u0d30\u0d4d\u200d\u0d35\u0d4d\u0d35\u0d46");

        // Runs before the pager is built, so NETWORK_STATUS is already set; when offline it shows
        // an indefinite No connection snackbar.
        checkConnection();


        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter, so icons can only be set after
        // this line, once all three tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }


    private void setupTabIcons() {

        // getTabAt returns null past the last tab, so this needs at least three pages in the
        // adapter.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    /**
     * The order of the addFragment calls fixes the tab order: position 0 is OneFragmentEdit, 1 is
     * TwoFragmentEdit and 2 is ThreeFragmentEdit.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new OneFragmentEdit(), "ONE");
        adapter.addFragment(new TwoFragmentEdit(), "TWO");
        adapter.addFragment(new ThreeFragmentEdit(), "THREE");
        viewPager.setAdapter(adapter);
    }


    /**
     * Holds two parallel lists that addFragment keeps in step, so position i gives both a fragment
     * and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null gives the tabs no text, so each tab shows only the icon set in
            // setupTabIcons.
            return null;
        }
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected) {
            NETWORK_STATUS = 1;

            // Before any snackbar exists, isShown() throws and the empty catch swallows it;
            // otherwise a green Connected snackbar replaces one still on screen, so Connected
            // appears only after a visible offline notice.
            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception ex) {

            }

        } else {

            NETWORK_STATUS = 0;
            // LENGTH_INDEFINITE keeps the red notice up until Retry is tapped or it is replaced;
            // here Retry only re-runs checkConnection and reloads nothing.
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    checkConnection();

                }

            });

            View sbView = snackbar.getView();

            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }


    /**
     * Takes the same branches as onNetworkConnectionChanged but polls ConnectivityReceiver itself,
     * so it can run from onCreate and from Retry.
     */
    public final void checkConnection() {

        boolean isConnected = ConnectivityReceiver.isConnected();

        if (isConnected) {
            NETWORK_STATUS = 1;

            try {
                if (snackbar.isShown()) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "Connected", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#026313"));
                    snackbar.show();
                }
            } catch (Exception ex) {

            }

        } else {

            NETWORK_STATUS = 0;
            snackbar = Snackbar.make(findViewById(android.R.id.content), "No connection", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    checkConnection();

                }

            });

            View sbView = snackbar.getView();

            sbView.setBackgroundColor(Color.parseColor("#B00E03"));

            snackbar.show();

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                    Intent intent = new Intent(SurveyActivityEdit.this, SearchActivity.class);
                    startActivity(intent);
                    finish();
                    return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Default back handling runs first; SearchActivity is then started explicitly, so Back
        // lands there whichever screen launched this one.
        super.onBackPressed();

        Intent intent = new Intent(SurveyActivityEdit.this, SearchActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume, so the connectivity listener held by AppController points
        // at this activity again each time it returns to the front.
        AppController.getInstance().setConnectivityListener(this);
    }
}
