/*
 * Builds a tabbed screen of product plans for one mobile number and circle. onCreate takes the
 * number and circle from intent extras, falling back to the "user" shared preferences. It then
 * either shows plans stored through DBService or asks APIUtils.getProductPlans to fetch them, with
 * a wait dialog shown in between. loadProductPlans sets up the footer banner, groups the plans,
 * makes one TabFragment per non-empty group for the pager, picks the starting tab and closes the
 * dialog. The number and circle are static fields, so every instance of this activity shares them.
 */
package com.talrimex.india.screens.ViewPlans;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ProductSectionsPagerAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.ProductPlanWrapper;
import com.talrimex.india.model.Banner;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProductPlansActivity extends AppCompatActivity {

    /**
     * Static, so whatever the latest onCreate stored is what loadProductPlans hands to each tab.
     */
    private static String  numberToBeCharged, circleId;
    /**
     * Parsed from the "category_No" extra; it stays 0 when that extra is missing or empty, and 0
     * leaves the pager on its first tab.
     */
    int categoryNumber;
    private String TAG = ProductPlansActivity.class.getSimpleName();

    /**
     * The adapter that provides a fragment for each of the plan sections.
     */
    ProductSectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    ImageView footerImageView;
    RelativeLayout layout_footer_banner;
    PagerTabStrip pagerTabStrip;
    /**
     * Replaced in onCreate by the "category_No" extra, so it can become null there.
     */
    String catid="0";
    SharedPreferences lSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_plans);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        APIUtils.registerActivityEvent(ProductPlansActivity.this, "View Product Plans");
        lSharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);

       Toolbar toolbar= APIUtils.setPageTitle(this, Application.getString("title_activity_product_plans",R.string.title_activity_product_plans));
        setSupportActionBar(toolbar);

        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The saved circle is removed each time the screen opens; only the non-home branch below,
        // when given a circleId extra, writes it back.
        SharedPreferences.Editor editor = lSharedPreferences.edit();
        editor.remove("current_circle_id");
        editor.commit();

        DBService dbService = DBService.getInstance(this);
        try {
            catid = getIntent().getStringExtra("category_No");
            if (catid != null && !catid.equalsIgnoreCase("")) {
                this.categoryNumber = Integer.parseInt(catid);
            }
            // Any source other than missing, blank or "home" reads the "mobno" and "circleId"
            // extras instead of "mobno_selected" and "circle_id_sec".
            source = getIntent().getStringExtra("source");
            if (source == null || source.trim().isEmpty() || source.trim().equalsIgnoreCase("home")) {
                source = "home";
                // When the extra is null or blank the "msidn" preference is used; if that is
                // absent too, the number ends up as the empty string.
                numberToBeCharged = getIntent().getStringExtra("mobno_selected");
                if (numberToBeCharged == null||numberToBeCharged.trim().length()==0)
                    numberToBeCharged = lSharedPreferences.getString("msidn","");
                circleId = getIntent().getStringExtra("circle_id_sec");
                if(circleId==null|| circleId.trim().length()==0)
                    circleId=lSharedPreferences.getString("circle_id","");
            } else {
                numberToBeCharged = getIntent().getStringExtra("mobno");
                if (numberToBeCharged == null || numberToBeCharged.trim().length() == 0)
                    numberToBeCharged = lSharedPreferences.getString("msidn", "");

                circleId = getIntent().getStringExtra("circleId");
                if (circleId == null || circleId.trim().length() == 0)
                    circleId = lSharedPreferences.getString("circle_id", "");
                else {
                    // Only a circle passed in the intent is saved as current_circle_id; a circle
                    // taken from preferences is not written back.
                    editor.putString("current_circle_id", "" + circleId);//set circle id for app
                    editor.commit();
                }
            }
            mViewPager = (ViewPager) findViewById(R.id.pager);
            footerImageView = (ImageView) findViewById(R.id.product_plan_footer_banner_id);
            layout_footer_banner = (RelativeLayout) findViewById(R.id.layout_footer_banner);
            pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setDrawFullUnderline(false);
            // Common request parameters plus the chosen number and circle; "msidn" is added later,
            // and only on the refetch path when it is not already present.
            Map<String, String> args = APIUtils.getCommonParam(lSharedPreferences);
            args.put("selected_mobile_no", numberToBeCharged);
            args.put("circle_id", circleId);
            // Plans stored for this circle and number; null or an empty list means nothing is
            // stored and the else branch below runs.
            ProductPlanWrapper wrapper = dbService.getProductPlanResponse(null, circleId, numberToBeCharged);

            // loadProductPlans or the empty-input branch below closes this dialog; the two fetch
            // paths do not close it in this method.
            APIUtils.showDialog(ProductPlansActivity.this, Application.getString("plz_wait",R.string.plz_wait),Application.getString("loading_prodplan",R.string.loading_prodplan),false);
            if (wrapper != null && wrapper.getProductPlans() != null && wrapper.getProductPlans().size() > 0) {
                String isLoginFlow = lSharedPreferences.getString("loggedIn", null);
                // not logged in: fetch the plans again; logged in: show the stored ones
                if (isLoginFlow == null) {
                    if (!args.containsKey("msidn"))
                        args.put("msidn", numberToBeCharged);
                    APIUtils.getProductPlans(ProductPlansActivity.this, dbService, circleId, numberToBeCharged, args);
                } else {
                    loadProductPlans(wrapper.getProductPlans(), wrapper.getBannar());
                }
            } else {
                // A request is made only when both number and circle are non-blank; otherwise the
                // dialog is closed and the pager gets no adapter.
                if (numberToBeCharged != null && numberToBeCharged.trim().length() > 0 && circleId != null && circleId.trim().length() > 0) {

                    APIUtils.getProductPlans(ProductPlansActivity.this, dbService, circleId, numberToBeCharged, args);
                } else {
                    APIUtils.dismissDialog();
                }
            }
        }catch (Exception e){
            // Any failure above, for example parseInt throwing on a non-numeric "category_No", is
            // only printed and the screen stays as far as it got.
            e.printStackTrace();
        }

    }
    /**
     * Set in onCreate to "home" when the source extra is missing or blank, otherwise to the extra
     * as given.
     */
    private String source;


    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(ProductPlansActivity.this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Resume is reported to AppsFlyer from both onStart and onResume, while pause is reported
        // only from onPause.
        AppsFlyerLib.onActivityResume(ProductPlansActivity.this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(ProductPlansActivity.this);
    }

    /**
     * Public entry that takes a plan list and banner and fills the screen; it relies on onCreate
     * having already bound the views and the static number, and it closes the wait dialog on both
     * success and failure.
     */
    public void loadProductPlans(final ArrayList<ProductPlan> list, final Banner bannar) {
        try {
            // The banner is shown only when its image URL is non-blank; a null banner or blank
            // image goes to the hiding branch.
            if (bannar != null&&bannar.getBanner_image()!=null && !bannar.getBanner_image().trim().isEmpty()) {
                String bannarImage=bannar.getBanner_image();
                // In Hindi the banner_hindi image is loaded when it is non-empty; otherwise the
                // default image is kept.
                if("hi".equalsIgnoreCase(Application.appLanguage) && bannar.getBanner_hindi()!=null && !bannar.getBanner_hindi().trim().isEmpty())
                    bannarImage=bannar.getBanner_hindi();
                // The Hindi check above takes banner_hindi only when the app language is "hi" and
                // that value is non-blank.
                Log.d("ProdPlan", "Banner Image: " + bannarImage);
                if(!"https://plans.example/apiv7/mergecustomeraccount/plansmerge".startsWith("https"))
                    bannarImage=bannarImage.replace("https","http");
                // Picasso loads the image asynchronously into the footer view.
                Picasso.with(this).load(bannarImage).into(footerImageView);
                String isLoginFlow = lSharedPreferences.getString("loggedIn", null);
                // the banner opens its deep link only for logged-in users
                if (isLoginFlow != null) {
                    footerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is read when the banner is tapped, not when the listener
                            // is set.
                            String deeplink = bannar.getAction();
                            APIUtils.redirectToDeepLink(ProductPlansActivity.this,deeplink,false,null);
                        }
                    });
                }
            } else {

                // Both the container and the image are hidden, so no empty footer area remains.
                layout_footer_banner.setVisibility(View.GONE);
                footerImageView.setVisibility(View.GONE);

            }
            // Plans grouped by key; each key becomes a tab title unless TabFragment swaps in a
            // Hindi category.
            Map<String, ArrayList<ProductPlan>> mapProductPlans = APIUtils.getPlansMap(list);

            Log.i(TAG, "mapProductPlans size:: " + (mapProductPlans == null ? "0" : mapProductPlans.size()));
            ArrayList<TabFragment> mFragments = new ArrayList<TabFragment>();
            // counter numbers only the tabs actually created, so skipped groups leave no gaps:
            // groups A (3 plans), B (0) and C (2) give pages 0 and 1. Tabs follow the key set's
            // iteration order.
            int counter = 0;
            Set<String> keySet = mapProductPlans.keySet();
            if (keySet != null) {

                Iterator<String> iterator = keySet.iterator();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    ArrayList<ProductPlan> productPlanList = mapProductPlans.get(key);
                    if (productPlanList != null && productPlanList.size() > 0) {
                        mFragments.add(TabFragment.newInstance(counter, key, productPlanList, numberToBeCharged));
                        counter++;
                    }
                }
            }

            // Set up the ViewPager with the sections adapter.
            mSectionsPagerAdapter = new ProductSectionsPagerAdapter(getSupportFragmentManager(), mFragments, pagerTabStrip);

            mViewPager.setAdapter(mSectionsPagerAdapter);
            mSectionsPagerAdapter.notifyDataSetChanged();

            // categoryNumber is used directly as a tab index; a matching "catname_prodplan" extra
            // below overrides it.
            if(categoryNumber>0)
                mViewPager.setCurrentItem(categoryNumber);

            if (getIntent().hasExtra("catname_prodplan")&&mSectionsPagerAdapter!=null)
            {
                // -1 means no tab title matched, so the tab chosen above is kept.
                int indexof=mSectionsPagerAdapter.getIndexOfTabTitle(getIntent().getStringExtra("catname_prodplan"));
                if (indexof > -1) {
                    mViewPager.setCurrentItem(indexof);

                }
            }
            // Reached only after the pager is set up; the catch below closes the dialog on
            // failure.
            APIUtils.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
            APIUtils.dismissDialog();
        }
    }






    @Override
    public Resources getResources() {
        return super.getResources();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
