/*
 * Presents the insurance screen as a two-page ViewPager fed by InsurancePagerAdapter, with an
 * InsuranceStatusFragment at position 0 and an InsuranceOtherFragment at position 1. tabTitles
 * holds string resource ids: its length fixes the page count, and its first entry picks the label
 * of the status tab. onCreate may switch that label to the already-insured string based on cached
 * home-page data, and setInsuredPageTitle lets other code swap it later. Because getItemPosition
 * returns POSITION_NONE, each notifyDataSetChanged makes the pager re-read its pages and titles.
 */
package com.talrimex.india.screens.Insurance;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.APIUtils;

public class InsuranceActivity extends AppCompatActivity
        implements InsuranceStatusFragment.OnFragmentInteractionListener {

    private int[] tabTitles = { R.string.insurance_get_insured,
            R.string.insurance_other};

    private InsurancePagerAdapter insurancePagerAdapter;
    private ViewPager mViewPager;

    private PagerTabStrip pagerTabStrip;

    private static Application thisApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        APIUtils.registerActivityEvent(this, "View Insurance");
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        try {
            String action = getIntent().getStringExtra("action");
            // The cached insurance check runs unless the "action" extra, once trimmed, equals "n"
            // in any case. For example, " N " skips the check, while a missing extra or "y" runs
            // it.
            if (action == null || !action.trim().equalsIgnoreCase("n")) {
                // Reads the stored home-page response, splits it into sub-results and takes the
                // "getinsurancedetails" entry. If any step throws, control jumps to the catch
                // below, and the pager setup later in this same try is skipped too.
                MyAccountSectionWrapper wrapper = (MyAccountSectionWrapper) APIUtils.getSubAPIResult(DBService.getInstance(this)
                        .getHomePageResponse(null).getRespone()).get("getinsurancedetails");
                if ((wrapper != null) && (APIUtils.getInsuranceInfo(wrapper.getApiResult()) != null)) {
                    // Only the label id changes here. The adapter is created further down, so it
                    // picks up this value without a separate refresh.
                    tabTitles[0] = R.string.insurance_already_insured;
                }
            }
            mViewPager = (ViewPager) findViewById(R.id.pager);
            pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setDrawFullUnderline(false);
            thisApplication = (Application) this.getApplication();
            Toolbar toolbar = (Toolbar) APIUtils.setPageTitle(this, Application.getString("insurance",R.string.insurance));
            setSupportActionBar(toolbar);
            // The toolbar's first child is treated as the back control and routes to
            // onBackPressed.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            // The adapter is an inner class, so it reads this activity's tabTitles and
            // pagerTabStrip directly.
            insurancePagerAdapter = new InsurancePagerAdapter(getSupportFragmentManager());

            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(insurancePagerAdapter);
            insurancePagerAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri){
        //you can leave it empty
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(InsuranceActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(InsuranceActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(InsuranceActivity.this);
    }

    public class InsurancePagerAdapter extends FragmentPagerAdapter {

        public InsurancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {

                ((TextView)pagerTabStrip.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.darker_gray));
                ((TextView)pagerTabStrip.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((TextView)pagerTabStrip.getChildAt(2)).setTextColor(getResources().getColor(android.R.color.darker_gray));
                ((TextView)pagerTabStrip.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                ((TextView)pagerTabStrip.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

                // Positions other than 0 and 1 fall through to return null.
                switch (position) {
                    case 0: // Fragment # 0
                        return InsuranceStatusFragment.newInstance(InsuranceActivity.this);
                    case 1:
                        return InsuranceOtherFragment.newInstance(InsuranceActivity.this);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the label of tabTitles[0] (get insured or already insured). Every
            // other position gets the other label.
            if (position == 0) {
                try {
                    // The entry name of the id (for example "insurance_already_insured") is the
                    // key passed to Application.getString, with the id itself as the second
                    // argument. If this throws, the method falls through to the other label.
                    return Application.getString(getResources().getResourceEntryName(tabTitles[0]), tabTitles[0]);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return Application.getString("insurance_other", R.string.insurance_other);
        }
    }

    /**
     * title is a string resource id. It replaces tabTitles[0] and is shown through getPageTitle.
     */
    public void setInsuredPageTitle(int title) {
        tabTitles[0] = title;
        // insurancePagerAdapter is assigned only in onCreate, so calling this before the adapter
        // exists throws NullPointerException.
        insurancePagerAdapter.notifyDataSetChanged();
    }
}
