/*
 * Lets a user enter or pick a ten-digit mobile number and an optional amount, verifies the number
 * against a remote endpoint, and then opens a plan browsing screen, submits the amount for
 * recharge details, or shows cached best-deal plans for the number's circle. Every path goes
 * through verifyNumber, whose op argument (1, 2 or 3) chooses what follows a successful response;
 * the circle id in that response is stored in currentCircleId for the best-deals lookup. Best
 * deals come from the local DBService cache via getProductBestDeals and are shown by
 * loadProductBestDeals in a list that starts hidden and is hidden again after a failed
 * verification. Progress dialogs are opened with APIUtils.showDialog before requests and closed
 * with APIUtils.dismissDialog in the response handler or in loadProductBestDeals.
 */
package com.talrimex.india.screens.Recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.TopSellingPackListAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.ProductPlanWrapper;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeMainActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult by the contact icon and matched in
     * onActivityResult to recognise the contact picker's result.
     */
    private static final int PICK_CONTACT = 1;
    Button rehargeButton;
    private EditText myNumberView;
    private EditText myAmountView;
    private String selectedPhoneNo;
    private String msidn;
    /**
     * Circle id from the latest verification response; the op 3 branch reads it to look up and
     * request plans.
     */
    private String currentCircleId;
    private LinearLayout mainListlayout;
    /**
     * True only when the launching intent supplied both a non-blank number and a non-blank circle
     * id; it is never reset, so every later ten-character entry checks the cache with the intent's
     * circle id before verifying.
     */
    private boolean isSetNumber = false;
    private static String TAG = RechargeMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_main);

        // register Activity start event
        APIUtils.registerActivityEvent(this, "Recharge any Acme Number");

        final View rootView = getWindow().getDecorView();

        rootView.setBackgroundColor(Color.WHITE);


        // set page title
        Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("any_recharge", R.string.any_recharge));
        setSupportActionBar(toolbar);
        // The toolbar's first child acts as the navigation element; tapping it behaves like the
        // system back button.
        View v = toolbar.getChildAt(0);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/Telenor_1.otf");
        // Only the light typeface is kept, and it is applied to both input fields.
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/TelenorLight_1.otf");
        myNumberView = (EditText) findViewById(R.id.enter_no_edittext_id);
        myNumberView.setTypeface(lightTypeface);
        myNumberView.setHint(Application.getString("ent_mob_num_text",R.string.ent_mob_num_text));
        mainListlayout = (LinearLayout) findViewById(R.id.mainListlayout);
        mainListlayout.setVisibility(View.GONE);
        TextView browsePlanLabel = (TextView) findViewById(R.id.lbl_browse_id);
        browsePlanLabel.setText(Application.getString("browse_plan",R.string.browse_plan));
        ImageButton browsePlanLabelbutton = (ImageButton) findViewById(R.id.browse_icon_id);
        rehargeButton = (Button) findViewById(R.id.btn_my_tel_no_recharge_main);
        rehargeButton.setText(Application.getString("recharge_now",R.string.recharge_now));

        TextView titletv = (TextView) findViewById(R.id.recharge_no_title);
        titletv.setText(Application.getString("enter_mob_and_amt",R.string.enter_mob_and_amt));



        Intent intent = getIntent();
        String mobno = intent.getStringExtra("myaccountmobile");


        // A preset number is applied here only when a circle id came with it; the watcher is not
        // attached yet, so this does not start a verification.
        if (mobno != null && !mobno.trim().isEmpty()) {
            String circleId = getIntent().getStringExtra("circle_id");
            if (circleId != null && !circleId.trim().isEmpty()) {
                myNumberView.setText(mobno);
                isSetNumber = true;
            }
        }
        // Runs on every edit but acts only when the text is exactly ten characters, the same
        // length the buttons require.
        myNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 10) {
                    // Hiding keyboard

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (imm != null && focusedView != null) imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);


                    // With a number from the launching intent, the intent's circle id is used and
                    // the cache is read first; verification with op 3 runs only when no best deals
                    // are cached.
                    if (isSetNumber) {
                        if (myNumberView.getText().toString() != null && !myNumberView.getText().toString().trim().isEmpty()) {

                            String circleId = getIntent().getStringExtra("circle_id");
                            String msisdn = myNumberView.getText().toString();
                            if (circleId != null && !circleId.trim().isEmpty() && msisdn != null && !msisdn.trim().isEmpty()) {
                                ArrayList<ProductPlan> bestDeals = getProductBestDeals(circleId, msisdn);
                                if (bestDeals == null || bestDeals.size() == 0) {
                                    APIUtils.showDialog(RechargeMainActivity.this, Application.getString("plz_wait",R.string.plz_wait), Application.getString("veryfying_no",R.string.veryfying_no), false);
                                    verifyNumber(msisdn, 3);
                                } else {
                                    loadProductBestDeals(bestDeals, circleId, msisdn);
                                }
                            }
                        }
                    } else {
                        // Otherwise the circle is unknown, so the number is verified first and op
                        // 3 then loads best deals with the circle id from the response.
                        APIUtils.showDialog(RechargeMainActivity.this, Application.getString("plz_wait",R.string.plz_wait), Application.getString("veryfying_no",R.string.veryfying_no), false);
                        verifyNumber(myNumberView.getText().toString(), 3);
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        myAmountView = (EditText) findViewById(R.id.enter_amt_id);
        // The number is set again after the watcher is attached, so a ten-character mobno from the
        // intent starts the watcher's cache lookup or verification at once; a missing extra leaves
        // the field empty.
        myNumberView.setText(mobno);
        myAmountView.setTypeface(lightTypeface);
        myAmountView.setHint(Application.getString("enter_amt",R.string.enter_amt));
        ImageView image = (ImageView) findViewById(R.id.contact_id);
        // The icon and the label below share the same check: a trimmed ten-character number goes
        // to verifyNumber with op 1, which opens the plans screen; the label also logs an
        // analytics event first.
        browsePlanLabelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String AmountString = myNumberView.getText().toString().trim();
                int AmountStringLength = AmountString.length();
                if (AmountStringLength != 10) {
                    Toast.makeText(RechargeMainActivity.this, Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele),
                            Toast.LENGTH_SHORT).show();
                    myNumberView.requestFocus();
                } else {
                    verifyNumber(AmountString, 1);
                }
            }
        });
        browsePlanLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String AmountString = myNumberView.getText().toString().trim();
                int AmountStringLength = AmountString.length();
                if (AmountStringLength != 10) {
                    Toast.makeText(RechargeMainActivity.this, Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele),
                            Toast.LENGTH_SHORT).show();
                    myNumberView.requestFocus();
                } else {
                    try {
                        String  label = "Recharge- Recharge Any Acme Number";
                        String action = "Click on Browse Plan";
                        String label2 = "Recharge Initiated ";
                        Util.trackProductEvent(RechargeMainActivity.this, label,action, label2);
                        Util.logViewItem(RechargeMainActivity.this, "Recharge Initiated");
                    } catch (Exception e) {
                        e.printStackTrace(); //Prevent app from crashing in case of any exception
                    }
                    verifyNumber(AmountString, 1);
                }
            }
        });
        rehargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clicks are blocked for 1500 ms through a main-thread Handler so a quick
                    // double tap cannot start two verifications.
                    rehargeButton.setClickable(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rehargeButton.setClickable(true);
                        }
                    }, 1500);
                    String numString = myNumberView.getText().toString().trim();
                    String amountString = myAmountView.getText().toString().trim();
                    int numStringlength = numString.length();
                    int amountStringlength = amountString.length();
                    // Checks run in order: both fields empty, then number length, then amount;
                    // each failure shows a toast and returns before any request is made.
                    if (numStringlength == 0 && amountStringlength == 0) {
                        Toast.makeText(RechargeMainActivity.this, Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
                        myNumberView.requestFocus();
                        return;
                    }
                    if (numStringlength != 10) {
                        Toast.makeText(RechargeMainActivity.this, Application.getString("plzenter_valid_tele",R.string.plzenter_valid_tele), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An empty amount is not an error: the number is verified with op 1 and the
                    // user is sent to browse plans instead.
                    if (amountStringlength == 0) {
                        try {
                            String labellll = "Recharge- Recharge Any Acme Number";
                            String Label2llllll = "Click on Recharge Now Button ";
                            String label3llll = "Recharge Initiated ";
                            Util.trackProductEvent(RechargeMainActivity.this, labellll,Label2llllll, label3llll);
                            Util.logViewItem(RechargeMainActivity.this, "Recharge Initiated");
                        } catch (Exception e) {
                            e.printStackTrace(); //Prevent app from crashing in case of any exception
                        }
                        verifyNumber(numString, 1);
                        return;
                    } else if (Integer.parseInt(amountString) > 0) {


                        try {
                            String labellllll = "Recharge- Recharge Any Acme Number";
                            String Label2lllllll = "Click on Recharge Now Button Rs : " + amountString;
                            String label3ll = "Recharge Initiated ";
                            Util.trackProductEvent(RechargeMainActivity.this, labellllll,Label2lllllll, label3ll);
                            Util.logViewItem(RechargeMainActivity.this, "Recharge Initiated");
                        } catch (Exception e) {
                            e.printStackTrace(); //Prevent app from crashing in case of any exception
                        }
                        verifyNumber(numString, 2);
                    } else {
                        Toast.makeText(RechargeMainActivity.this, Application.getString("plzentr_valid_amt",R.string.plzentr_valid_amt), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(RechargeMainActivity.this, Application.getString("plzentr_valid_amt",R.string.plzentr_valid_amt), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace(); //Prevent app from crashing in case of any exception
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

                startActivityForResult(intent, PICK_CONTACT);
            }

        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the AppsFlyer SDK, matching the resume reports made in onStart and
        // onResume.
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
        // Each return to this screen removes any stored current_circle_id from the user
        // preferences; commit writes synchronously before onResume continues.
        try {
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor ed = preferences.edit();
            ed.remove("current_circle_id");
            ed.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts msisdn to the verify-mobile endpoint and dispatches on op when the JSON arrives: 1
     * opens ProductPlansActivity, 2 runs TaskVerifyRechargeAmount with the amount field, 3 shows
     * cached best deals or requests plans. The handler always begins by dismissing the current
     * dialog, which callers open before op 3.
     */
    private void verifyNumber(final String msisdn, final int op) {

        final SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
        final HashMap<String, String> paramMap = APIUtils.getCommonParam(preferences);
        try {
            // The verification request is sent without the login identity: customer_id and
            // session_token are stripped from the common parameters and send_otp_flag is set to
            // "0".
            paramMap.remove("customer_id");
            paramMap.remove("session_token");
            paramMap.put("send_otp_flag", "0");
            paramMap.put("msidn", msisdn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonTaskBase task = new JsonTaskBase() {

            @Override
            protected void onTaskComplete(JSONObject json) {
                APIUtils.dismissDialog();
                try {
                    final String isSuccess = json.optString("status");
                    final Map repsonseMap = APIUtils.getverifyMobResponse(json);
                    String circleId = (String) repsonseMap.get("circle_id");
                    // Assigned before the status check, so a failed response also overwrites
                    // currentCircleId with whatever the response map holds.
                    currentCircleId = circleId;
                    if ("true".equalsIgnoreCase(isSuccess)) {
                        final SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
                        // A fresh parameter map is built for the follow-up request instead of
                        // reusing the one sent for verification.
                        final HashMap<String, String> paramMap1 = APIUtils.getCommonParam(preferences);
                        switch (op) {
                            case 1:
                                Intent intent = new Intent(RechargeMainActivity.this, ProductPlansActivity.class);
                                // The source extra is "login" when no loggedIn preference exists
                                // and "rechargeany" otherwise.
                                String customerId = preferences.getString("loggedIn", null);
                                if (customerId == null) {
                                    intent.putExtra("source", "login");
                                } else {
                                    intent.putExtra("source", "rechargeany");
                                }
                                intent.putExtra("mobno", "" + msisdn);
                                intent.putExtra("circleId", "" + circleId);
                                startActivity(intent);
                                break;
                            case 2:
                                String amtStringReco = myAmountView.getText().toString();
                                // Leading zeros are stripped before sending, so "0050" becomes
                                // "50"; the amount is read from the field again here, so it
                                // reflects any edit made while verification was in progress.
                                while (amtStringReco.length() > 0 && amtStringReco.charAt(0) == '0') {
                                    amtStringReco = amtStringReco.substring(1, amtStringReco.length());
                                }
                                paramMap1.remove("customer_id");
                                paramMap1.remove("session_token");
                                paramMap1.put("msidn", msisdn);
                                paramMap1.put("recharge_amount", amtStringReco);
                                paramMap1.put("selected_mobile_no", msisdn);
                                // The circle id from the verification response is sent with the
                                // amount and number to the quick-recharge details endpoint.
                                paramMap1.put("circle_id", circleId);
                                TaskVerifyRechargeAmount task1 = new TaskVerifyRechargeAmount(RechargeMainActivity.this, preferences, paramMap1);
                                task1.execute("https://www.acme.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, paramMap1);
                                break;
                            case 3:
                                DBService db = DBService.getInstance(RechargeMainActivity.this);
                                // The cache is checked again with the circle id just received,
                                // which can differ from the one the caller used.
                                ArrayList<ProductPlan> bestDeals = getProductBestDeals(currentCircleId, msisdn);
                                if (bestDeals == null || bestDeals.size() == 0) {
                                    paramMap1.put("circle_id", currentCircleId);
                                    paramMap1.put("selected_mobile_no", msisdn);
                                    // Nothing is cached for this circle and number, so plans are
                                    // requested and a loading dialog replaces the one dismissed
                                    // above.
                                    APIUtils.getProductPlans(RechargeMainActivity.this, db, currentCircleId, msisdn, paramMap1);
                                    APIUtils.showDialog(RechargeMainActivity.this, Application.getString("plz_wait",R.string.plz_wait), Application.getString("loading_best_deals",R.string.loading_best_deals), false);
                                } else {
                                    loadProductBestDeals(bestDeals, currentCircleId, msisdn);
                                }
                                break;
                        }
                    } else {
                        Log.e(TAG, paramMap.toString());
                        // On failure the server's message is shown when present, otherwise a
                        // localised invalid-number text, and the best-deals list is hidden.
                        Toast.makeText(RechargeMainActivity.this, json.optString("message", Application.getString("not_valid_no",R.string.not_valid_no)), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Verify Mobile No. onTaskComplete api error- " + json.optString("message"));
                        mainListlayout.setVisibility(View.GONE);
                    }
                } catch (Exception ee) {
                }
            }
        };
        String url = "https://www.acme.example/apiv7/registration/verifymobilenumber";
        task.execute(url, 2, paramMap);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                try {
                    if (resultCode == Activity.RESULT_OK) {

                        Uri contactData = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        // The query asks only for the phone number column of the picked contact
                        // entry.
                        Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                        try {
                        int column = c.getColumnIndex(projection[0]);
                        c.moveToFirst();


                        String number = c.getString(column);
                        if (number != null) {
                            // Spaces are removed and a +91 prefix dropped: "+91 12345 67890"
                            // becomes "+911234567890" and then "1234567890". Other separators such
                            // as dashes stay and count toward the ten-character check.
                            number = number.trim().replaceAll(" ", "");
                            if (number.startsWith("+91")) {
                                number = number.substring(3);
                            }
                            // An empty result leaves the field as it was.
                            if (number.length() > 0) {
                                selectedPhoneNo = number;
                                myNumberView.setText(selectedPhoneNo);
                            }
                        }
                        } finally {
                            // Closing in finally releases the cursor even when reading the column
                            // throws.
                            c.close();
                        }
                    }
                } catch (Exception e) {
                    // Query or read errors are printed and the number field is left unchanged.
                    e.printStackTrace();
                }
        }
    }

    /**
     * Fills the top-selling list for circleId from plans, loading them from the cache when plans
     * is null; a blank circle id hides the list instead. The dialog is dismissed in both branches,
     * closing any progress dialog still open.
     */
    public void loadProductBestDeals(ArrayList<ProductPlan> plans, String circleId, String msisdn) {
        try {
            if (circleId != null && !circleId.trim().isEmpty()) {
                ListView listView = (ListView) findViewById(R.id.recharge_main_top_packs_list_id);
                if (plans == null) {
                    plans = getProductBestDeals(circleId, msisdn);
                }
                // The adapter gets the number currently in the field, not the msisdn argument.
                TopSellingPackListAdapter adpter = new TopSellingPackListAdapter(this, R.layout.row_product_plan, myNumberView.getText().toString(), plans);
                listView.setAdapter(adpter);
                // The list becomes visible even when plans is empty, as long as the circle id is
                // non-blank.
                mainListlayout.setVisibility(View.VISIBLE);
                TextView plansTitle = (TextView) findViewById(R.id.topselling_title);
                plansTitle.setText(Application.getString("top_selling_packs",R.string.top_selling_packs));
            } else {
                mainListlayout.setVisibility(View.GONE);
            }
            APIUtils.dismissDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads cached plans for circleId and msisdn from DBService and keeps only best deals: a plan
     * is dropped when getBestDeals is "NO" in any case or empty, while any other value, null
     * included, keeps it. A blank circle id, a missing wrapper or a null plan list give an empty
     * list; null is returned only if an exception occurs before any list is assigned, and an
     * exception during filtering returns the plans kept so far.
     */
    private ArrayList<ProductPlan> getProductBestDeals(String circleId, String msisdn) {
        ArrayList<ProductPlan> bestDeals = null;
        try {
            if (circleId != null && !circleId.trim().isEmpty()) {
                DBService db = DBService.getInstance(this);
                ProductPlanWrapper planswrapper = db.getProductPlanResponse(null, circleId, msisdn);
                if (planswrapper == null) {
                    bestDeals = new ArrayList<>();
                } else {
                    ArrayList<ProductPlan> plans = planswrapper.getProductPlans();
                    if (plans == null) {
                        bestDeals = new ArrayList<>();
                    } else {
                        bestDeals = new ArrayList<ProductPlan>();
                        for (ProductPlan plan : plans) {
                            if ("NO".equalsIgnoreCase(plan.getBestDeals()) || "".equalsIgnoreCase(plan.getBestDeals())) {
                                continue;
                            }
                            bestDeals.add(plan);
                        }
                    }
                }
            } else {
                bestDeals = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bestDeals;
    }
}
