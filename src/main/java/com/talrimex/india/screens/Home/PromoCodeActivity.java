/*
 * Shows the promo codes from the cached home page response as pages and lets the user apply one to
 * a mobile number. onCreate takes the "getpromocodes" sub-result from the stored home page data,
 * builds one page per code through SectionsPagerAdapter, and fills static parallel lists of the
 * customer's numbers and circles. Each PlaceholderFragment shows one code; its button opens an
 * account picker unless exactly one number is stored. Both routes save the code in the "user"
 * preferences, set GlobalVariables.telenorscreen to 1 and leave the screen, by deep link or by
 * opening ProductPlansActivity.
 */
package com.talrimex.india.screens.Home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.PromoCodeAdapter;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.PromoCode;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromoCodeActivity extends AppCompatActivity {

    /**
     * Defaults to the first stored account and is replaced by the one whose number matches the
     * intent's "mobno" extra.
     */
    private MyAccount chosenAccount;
    /**
     * Static so the static PlaceholderFragment and its click listeners can read and update it; the
     * value outlives a single activity instance within the process.
     */
    private static String selectedMobileNumber="";
    private static String currentCircleID = "";

    /**
     * Parallel lists: index i in numberList and index i in circleList belong to the same stored
     * account, and the picker's list position indexes both.
     */
    static ArrayList<String> numberList;
    static ArrayList<String> circleList;

    Context context;
    /**
     * Kept on the activity so a recreated fragment can recover its PromoCode from the adapter's
     * promocodeArray.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);

        APIUtils.registerActivityEvent(this , "Promo Code");

        Toolbar toolBar;
        try {
            context = this;

                toolBar = APIUtils.setPageTitle(this,Application.getString("hdr_lbl_promo", R.string.hdr_lbl_promo));

                setSupportActionBar(toolBar);
                // The toolbar's first child serves as the back button.
                toolBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });


            

            DBService dbService = DBService.getInstance(this);

            // Splits the cached home page response into sub-results keyed by API name and takes
            // the promo code section; a missing section gives null and therefore no pages.
            MyAccountSectionWrapper promoDetailWrapper = (MyAccountSectionWrapper) APIUtils.getSubAPIResult(dbService.getHomePageResponse(null).getRespone()).get("getpromocodes");

            List<PromoCode> promoCodes = promoDetailWrapper != null ? APIUtils.getPromoCodesList(promoDetailWrapper.getApiResult()) : null;

            // The pager is set up before the accounts are read, so the pages already exist if
            // reading the accounts throws and is caught below.
            mSectionsPagerAdapter = new SectionsPagerAdapter(this,getSupportFragmentManager(),promoCodes);

            mViewPager = findViewById(R.id.pager_promo_id);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setDrawFullUnderline(false);


            String msidn = getIntent().getStringExtra("mobno");
            // Starts as the intent's number, which may be null; the loop below replaces it with
            // the stored number when a case-insensitive match is found.
            selectedMobileNumber = msidn;

            List<MyAccount>  accountList = dbService.getCustomerNumbers(null);
            numberList = new ArrayList<String>();
            circleList = new ArrayList<String>();
            if (accountList != null) {
                chosenAccount = accountList.get(0);
                // Every account adds one entry to each list, which keeps the two lists the same
                // length and aligned.
                for (MyAccount myAccount : accountList) {
                    String number = myAccount.getMobile();
                    numberList.add(number);

                    String cirlceList = myAccount.getCircleId();
                    circleList.add(cirlceList);

                    if (msidn!=(null) && msidn.equalsIgnoreCase(number)) {
                        chosenAccount = myAccount;
                        selectedMobileNumber = number;
                    }
                }
            }





        } catch (Exception e) {
            e.printStackTrace();

        }
    }





    /**
     * Supplies one page per promo code, in list order, with each page titled from that code's
     * pageTitle.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        PromoCodeActivity activity;
        ArrayList<PromoCode> promocodeArray;

        public SectionsPagerAdapter(PromoCodeActivity activity, FragmentManager fm,List<PromoCode> promocodelist) {
            super(fm);
            this.activity = activity;
            // The list is cast, so it has to be an ArrayList or null.
            this.promocodeArray = (ArrayList<PromoCode>) promocodelist;
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers are 1-based (position 0 gives 1); onCreateView subtracts 1 to index
            // back into promocodeArray.
            return PlaceholderFragment.newInstance(activity,position + 1, (PromoCode)promocodeArray.get(position));
        }

        @Override
        public int getCount() {
            // No promo code section leaves the list null
            return promocodeArray == null ? 0 : promocodeArray.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
        return this.promocodeArray.get(position).pageTitle;
    }

    }




    /**
     * Displays one promo code with its validity and offer text, and handles the copy button for
     * that code.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Only the section number goes into the arguments Bundle; the activity and PromoCode are
         * plain fields and are not saved with the fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";


        private PromoCodeActivity activity;
        private PromoCode data;

        /**
         * The framework uses this empty constructor when it recreates the fragment; activity and
         * data are then null and are restored in onCreateView.
         */
        public PlaceholderFragment() {
        }

        /**
         * Use this rather than the constructor so the section number is placed in the arguments.
         */
        public static PlaceholderFragment newInstance(PromoCodeActivity activity,int sectionNumber, PromoCode data) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            try {
                fragment.activity = activity;
                Bundle args = new Bundle();
                args.putInt(ARG_SECTION_NUMBER, sectionNumber);
                fragment.data = data;
                fragment.setArguments(args);
            } catch (Exception e){
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_promo_code, container, false);
            try {
                // A fragment recreated by the framework has no activity field, so the hosting
                // activity is used instead.
                if (activity == null) activity = (PromoCodeActivity) getActivity();
                // Recovers the code from the adapter by section number: section 3, for example,
                // reads promocodeArray index 2.
                if (data == null) data = activity.mSectionsPagerAdapter.promocodeArray.get(getArguments().getInt(ARG_SECTION_NUMBER) - 1);
                TextView title = rootView.findViewById(R.id.promo_code_id);

                title.setText(data.code);
                TextView validity = rootView.findViewById(R.id.validity_promo);
                validity.setText(data.validity);
                // English shows offerDetails; any other app language shows hindiDetails.
                if(Application.appLanguage.equalsIgnoreCase("en")) {
                    TextView offerDetails = rootView.findViewById(R.id.offer_pctext_id);
                    offerDetails.setText(data.offerDetails);

                }else {
                    TextView offerDetails = rootView.findViewById(R.id.offer_pctext_id);
                    offerDetails.setText(data.hindiDetails);

                }
                TextView offers_detail = rootView.findViewById(R.id.offer_detail);
                offers_detail.setText(Application.getString("oofer_details_text", R.string.oofer_details_text));

                TextView promoCopyBtn = rootView.findViewById(R.id.promo_copy_btn_id);
                promoCopyBtn.setText(Application.getString("copy_paste", R.string.copy_paste));

                promoCopyBtn.
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // The picker opens unless exactly one number is stored, so it also
                                // opens when none is stored; with one number the code is applied
                                // to it directly.
                                if(numberList.size()!=1) {

                                    final Dialog alertdialog = new Dialog(activity, R.style.CustomDialogTheme);

                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    final View dialog = inflater.inflate(R.layout.dialog_choose_account, null);
                                    alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    alertdialog.setContentView(dialog);

                                    View closeBtn = dialog.findViewById(R.id.id_close);

                                    closeBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertdialog.dismiss();
                                        }
                                    });

                                    TextView dialog_heading = ((TextView) dialog.findViewById(R.id.dialog_title));

                                    dialog_heading.setText(Application.getString("choose_acc", R.string.choose_acc));
                                    ListView listView = (ListView) dialog.findViewById(R.id.my_account_popup_list_id);
                                    listView.setAdapter(new PromoCodeAdapter(activity,R.layout.row_dialog_choose_no_layout,numberList,selectedMobileNumber,circleList));
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            alertdialog.dismiss();
                                            String msisdn = numberList.get(position);
                                            String circleID = circleList.get(position);
                                            selectedMobileNumber = msisdn;
                                            currentCircleID = circleID;

                                            // Tracking failures are caught here so they do not
                                            // stop the code from being applied.
                                            try {
                                                Util.trackProductEvent(getActivity(), "Promo Code Page", "Copy Code and Proceed", "Recharge Initiated ");
                                                Util.logViewItem(getActivity(),"Recharge Initiated");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            copyToClipBoard(data.code);
                                            Toast.makeText(activity, Application.getString("promo_copied", R.string.promo_copied), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    alertdialog.show();

                                }
                                else
                                {
                                    // Single-account path: stores the code and sets the flag like
                                    // copyToClipBoard, but opens ProductPlansActivity without a
                                    // deep link or number parameters.
                                    String  promocode = data.code;
                                    Toast.makeText(activity, Application.getString("promo_copied", R.string.promo_copied), Toast.LENGTH_LONG).show();
                                    SharedPreferences shr = getActivity().getSharedPreferences("user", MODE_PRIVATE);
                                    SharedPreferences.Editor edt = shr.edit();
                                    edt.putString("copypromocode", data.code);
                                    edt.commit();
                                    GlobalVariables.telenorscreen = 1;
                                    Intent intent = new Intent (getActivity(), ProductPlansActivity.class);
                                    // CLEAR_TOP brings an existing ProductPlansActivity forward
                                    // and closes the activities above it in the task; this screen
                                    // is then finished.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();

                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }

        /**
         * Does not touch the system clipboard. It saves the fragment's code under "copypromocode"
         * in the "user" preferences, sets GlobalVariables.telenorscreen to 1, opens the
         * "PROMOCODE" deep link for the chosen number and circle, and finishes the activity.
         */
        private void copyToClipBoard (String promocode) {
            try {
                            SharedPreferences shr = getActivity().getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor edt = shr.edit();
                            // commit writes synchronously, so the code is stored before the
                            // redirect starts.
                            edt.putString("copypromocode", data.code);
                            edt.commit();
                            GlobalVariables.telenorscreen = 1;



                    HashMap<String, String> params = new HashMap<>();
                    // The number and the circle are each sent under two key names, taken from the
                    // static fields that the picker has just set.
                    params.put("myaccountmobile", selectedMobileNumber);
                    params.put("mobno", "" + selectedMobileNumber);
                    params.put("circleId", "" + currentCircleID);
                    params.put("circle_id", "" +currentCircleID);
                    params.put("source", "promocode");
                    params.put("reliable", "yes");

                    APIUtils.redirectToDeepLink(activity, "PROMOCODE", false, params);


                            // Finishing the host activity keeps back navigation from returning to
                            // the promo list after the redirect.
                            getActivity().finish();

            }catch(Exception e){
                e.printStackTrace();
            }



        }



    }







}
