/*
 * Shows the result screen after a successful payment and fills it from intent extras and the
 * "user" preferences. It decides which save buttons, offer banner, promo, coupon and invoice views
 * appear, and reports the purchase to analytics. onCreate calls initUi partway through setup,
 * because initUi binds the views and sets rechargeType, mainBalance and msidn that the rest of
 * onCreate and updateBalance read. Every registered click goes through one onClick switch, which
 * covers saving a favourite, opening the invoice, the rating and feedback flow that posts to the
 * server, and going home. Both the back path and the home button edit cached preference entries
 * and then call updateBalance, which stores the balance locally and returns to HomeActivity.
 */
package com.talrimex.india.screens.Payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.DebugLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered with this is handled by onClick
 * according to its id.
 */
public class PaymentSuccessActivity extends AppCompatActivity implements View.OnClickListener {
    private static String recharge_amount_text;
    private TextView rechargeAmount;
    private TextView rechargeSuccessTransactionId;
    /**
     * Set in initUi from the "payment_type" extra, so it is null when that extra is absent, which
     * is why each use checks for null first.
     */
    private String rechargeType = "";
    /**
     * mainBalance and msidn are what updateBalance writes to the local database; initUi fills them
     * from different extras depending on whether the recharge is prepaid.
     */
    private String mainBalance = "";
    private String msidn = "";
    private LinearLayout rechargeSuccessNewBalanceLayout;
    private LinearLayout back_to_home_Linear;
    private LinearLayout ratingL;
    private LinearLayout feedbackL;
    private LinearLayout thankyouL;
    private LinearLayout ps_section_promo_applied;
    private TextView rechargeSuccessMobileNumber;
    private String selected_mobile_number = "";
    private TextView btnSave;
    private TextView btnSave2;
    private TextView rechargeSuccessNewBalance;
    private ActionBar actionBar;
    private TextView gotoHome;
    private EditText feedbackTextV;
    private CheckBox chkSaveTransaction;
    /**
     * Last value from the rating bar; it stays 0 until the user rates, and the submit button
     * treats anything below 1 as no selection.
     */
    private float mRatingNumber = 0;
    private RatingBar psRatingBar;
    private Context context;
    Typeface normal, normal1;
    /**
     * These three copies are captured near the end of the main setup in onCreate and are read
     * later by the feedback post, the favourite insert and the analytics calls.
     */
    private String prortalTransactionId = "";
    private String rechargeValue = "";
    private String rechargeMobile = "";
    private String offerImage;
    RelativeLayout layout_banner;
    private ImageView payment_success_banner_id;
    private String couponCode = null;
    ImageView ps_imgSmiley;
    String productcategory = "";
    private RelativeLayout feedbackSection;
    private ImageView feedbackSectionClose;

    /**
     * Read from the "paymentType" extra, a different key from the "payment_type" extra that initUi
     * reads into rechargeType.
     */
    private String paymentType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_payment_success);
        APIUtils.registerActivityEvent(PaymentSuccessActivity.this, "Payment Successful");
        // All view setup shares this one try block, so an exception at any step is logged and the
        // remaining steps are skipped; the analytics block below runs in its own try and still
        // executes.
        try {

            Toolbar myToolbar = APIUtils.setPageTitle(this,Application.getString("title_activity_recharge", R.string.title_activity_recharge));
            setSupportActionBar(myToolbar);
            // The toolbar's first child acts as the navigation control and runs onBackPressed, so
            // it gets the same preference cleanup and return home as the back key.
            myToolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            payment_success_banner_id = (ImageView) findViewById(R.id.payment_success_bannerid);
            layout_banner = (RelativeLayout) findViewById(R.id.layoutbanner);
            ps_imgSmiley = (ImageView) findViewById(R.id.ps_imgSmiley);
                normal = Typeface.createFromAsset(this.getAssets(), "fonts/TelenorFont/Telenor_1.otf");
                normal1 = Typeface.createFromAsset(this.getAssets(), "fonts/TelenorFont/Telenor_1.otf");
                // Stored for updateBalance, which builds its HomeActivity intent from this
                // context.
                context = this;
                final View nh_remainingBalaance = findViewById(R.id.vw_remaining_balance);
                String str_remaining_balance = getIntent().getStringExtra("remaining_balance");
                SharedPreferences prefs = this.getSharedPreferences("user", Context.MODE_PRIVATE);
                couponCode = prefs.getString("coupon_code", "");

                selected_mobile_number = getIntent().getStringExtra("selected_mobile_no");

                productcategory = getIntent().getStringExtra("productcategory");

                // This must run before the lines below, which use gotoHome, the save buttons, the
                // mobile number view and rechargeType, all of which initUi assigns.
                initUi();
                    // The remaining-balance row is shown only when the extra is non-blank and
                    // parses as a number. For example, "12.50" shows it, a blank or missing value
                    // hides it, and "abc" throws, so the row keeps its layout default.
                    if (str_remaining_balance != null && str_remaining_balance.trim().length() > 0) {
                        try{
                            Double d =  Double.parseDouble(str_remaining_balance);
                            nh_remainingBalaance.setVisibility(View.VISIBLE);
                        }catch (Exception e) {

                        }

                    } else {
                        nh_remainingBalaance.setVisibility(View.GONE);
                    }

                gotoHome.setTypeface(normal);

                String rechargeAmountText = getIntent().getStringExtra("recharge_amount");
                offerImage = getIntent().getStringExtra("offer_image");

                // rechargeType comes from initUi, which has already shown this layout for prepaid,
                // so this repeats the same choice.
                if (rechargeType != null && rechargeType.equalsIgnoreCase("prepaid"))
                    rechargeSuccessNewBalanceLayout.setVisibility(View.VISIBLE);


                rechargeSuccessMobileNumber.setTypeface(normal1);
                // This replaces the number initUi took from preferences with the
                // selected_mobile_no extra, which can be null.
                rechargeSuccessMobileNumber.setText(selected_mobile_number);
                rechargeSuccessNewBalance.setTypeface(normal1);

            TextView ps_transactionNumberLabel = (TextView) findViewById(R.id.ps_transactionNumberLabel);
            ps_transactionNumberLabel.setText(Application.getString("transaction_number", R.string.transaction_number));

            TextView ps_mobileNumberLabel = (TextView) findViewById(R.id.ps_mobileNumberLabel);
            ps_mobileNumberLabel.setText(Application.getString("tele_num", R.string.tele_num));

            TextView ps_rechargeAmountLabel = (TextView) findViewById(R.id.ps_rechargeAmountLabel);
            ps_rechargeAmountLabel.setText(Application.getString("rech_amt", R.string.rech_amt));

            TextView ps_rechargeNewAmountLabel = (TextView) findViewById(R.id.ps_rechargeNewAmountLabel);
            ps_rechargeNewAmountLabel.setText(Application.getString("remaining_bal", R.string.remaining_bal));

            TextView ps_promocode_applied_label = (TextView) findViewById(R.id.ps_promocode_applied_label);
            ps_promocode_applied_label.setText(Application.getString("promo_code_succ", R.string.promo_code_succ));


            TextView happy_message = (TextView) findViewById(R.id.happy_message);
            happy_message.setText(Application.getString("happy_transaction", R.string.happy_transaction));


            ps_section_promo_applied = (LinearLayout) findViewById(R.id.ps_section_promo_applied);

            TextView ps_promoCode = (TextView) findViewById(R.id.ps_promoCode);
            // The promo section changes only when the shared screen flag equals 3, and then only
            // if a non-blank coupon is stored. Otherwise the section keeps its layout default.
            if (GlobalVariables.telenorscreen == 3) {
                if (couponCode != null && couponCode.trim().length() > 0) {
                    ps_section_promo_applied.setVisibility(View.VISIBLE);
                    ps_promoCode.setText(couponCode);
                } else {
                    ps_section_promo_applied.setVisibility(View.GONE);
                }
            }


                // Removes a leading "amount=" prefix, so "amount=199" is shown as "199". A missing
                // extra throws here and the outer catch ends setup.
                if (rechargeAmountText.startsWith("amount=")) {
                    rechargeAmountText = rechargeAmountText.substring(7);
                }
                rechargeAmount.setTypeface(normal1);
                rechargeAmount.setText(rechargeAmountText);

                String transactionId = getIntent().getStringExtra("order_id");

                rechargeSuccessTransactionId.setText(transactionId);
                rechargeSuccessTransactionId.setTypeface(normal1);

                // Any non-empty value here hides both save buttons near the end of setup,
                // overriding the choices made between.
                String payment_type = getIntent().getStringExtra("paymentType");
                if(payment_type!=null)
                {
                    paymentType=payment_type;
                }

                prortalTransactionId = transactionId;
                rechargeValue = rechargeAmountText;
                rechargeMobile = selected_mobile_number;

            // Without an offer image the banner and btnSave2 are hidden and btnSave is shown. The
            // checkbox listener later toggles only btnSave.
            if (offerImage == null || offerImage.equalsIgnoreCase("")) {
                payment_success_banner_id.setVisibility(View.GONE);
                layout_banner.setVisibility(View.GONE);
                btnSave2.setVisibility(View.GONE);

                btnSave.setVisibility(View.VISIBLE);


            } else {
                String img_url = "https://api.example/apiv7/rechargenumber/quicksubmitprepaidtransactioninfo";
                if (!img_url.startsWith("https")) {
                    offerImage = offerImage.replace("https", "http");
                }
                // With an offer image the banner and btnSave2 are shown and btnSave is hidden,
                // while Picasso loads the image into the banner asynchronously.
                layout_banner.setVisibility(View.VISIBLE);
                payment_success_banner_id.setVisibility(View.VISIBLE);
                btnSave2.setVisibility(View.VISIBLE);

                btnSave.setVisibility(View.GONE);

                Picasso.with(PaymentSuccessActivity.this)
                        .load(offerImage)
                        .into(payment_success_banner_id);
            }


            // When no "loggedIn" key is stored, the checkbox, both save buttons and the banner are
            // hidden, and the favourite-origin flag is reset.
            String loggedIn = prefs.getString("loggedIn", null);
            if (loggedIn == null) {
                chkSaveTransaction.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnSave2.setVisibility(View.GONE);
                layout_banner.setVisibility(View.GONE);
                payment_success_banner_id.setVisibility(View.GONE);

                GlobalVariables.come_from_fav_transaction = 0;
            }

            // When the payment began from a favourite transaction, the saving controls and banner
            // are hidden. The flag is reset to 0 so the hiding applies only to this one arrival.
            if (GlobalVariables.come_from_fav_transaction == 1) {
                chkSaveTransaction.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnSave2.setVisibility(View.GONE);

                layout_banner.setVisibility(View.GONE);
                payment_success_banner_id.setVisibility(View.GONE);

                GlobalVariables.come_from_fav_transaction = 0;
            }
                // Checked last, so a non-empty paymentType hides both save buttons whatever the
                // branches above chose; the checkbox itself stays as set.
                if(payment_type!=null)
                {
                    if(!payment_type.equalsIgnoreCase("")) {
                        btnSave.setVisibility(View.GONE);
                        btnSave2.setVisibility(View.GONE);
                    }
                }
        }catch (Exception ex)
        {

            ex.printStackTrace();
        }

        // Kept in a separate try so tracking still runs after a failed setup, though the values
        // may still be their "" defaults. The tracked id joins portal id, number, "-" and
        // category, so "T1", "9876" and "topup" give "T19876-topup". The ecommerce log uses the
        // same id without the category suffix.
        try {
            Util.trackTransactionSuccess(PaymentSuccessActivity.this, rechargeValue, couponCode,
                    prortalTransactionId + selected_mobile_number + "-" + productcategory, productcategory);

            Util.logEcommercePurchase(PaymentSuccessActivity.this,rechargeValue,prortalTransactionId + selected_mobile_number,"Payment Success");
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
            // Screen pauses and resumes are reported to AppsFlyer from these lifecycle callbacks.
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
    }
    /**
     * Binds views, sets localized texts and registers listeners. It also derives rechargeType,
     * mainBalance and msidn, so it relies on selected_mobile_number already being read from the
     * intent, which onCreate does before calling it.
     */
    private void initUi() {

        try {
            gotoHome = (TextView) findViewById(R.id.ps_back_to_home_btn);
            /**
             * set language
             */
            gotoHome.setText(Application.getString("goBackToHome", R.string.goBackToHome));
            back_to_home_Linear = (LinearLayout) findViewById(R.id.back_to_home_Linear);

            /**
             * set language to the buttons
             */

            btnSave = (TextView) findViewById(R.id.ps_saveTransFevButton);
            // Both save buttons get the same text, and onCreate decides which of them is visible.
            btnSave2 = (TextView) findViewById(R.id.ps_saveTransFevButton2);

            btnSave.setText(Application.getString("save", R.string.save));

            btnSave2.setText(Application.getString("save", R.string.save));

            chkSaveTransaction = (CheckBox) findViewById(R.id.ps_saveTransFevLabel);

            /**
             * set language to the checkbox
             */
            chkSaveTransaction.setText(Application.getString("save_fav", R.string.save_fav));


            rechargeSuccessTransactionId = (TextView) findViewById(R.id.ps_rechargeSuccessTransactionId);
            rechargeAmount = (TextView) findViewById(R.id.ps_rechargeAmount);
            rechargeSuccessMobileNumber = (TextView) findViewById(R.id.ps_mobileNumber);
            rechargeSuccessNewBalanceLayout = (LinearLayout) findViewById(R.id.rechargeSuccessNewBalanceLayout);
            rechargeSuccessNewBalance = (TextView) findViewById(R.id.rechargeSuccessNewBalance);

            SharedPreferences prefs = this.getSharedPreferences("user", MODE_PRIVATE);

            // Needs btnSave and chkSaveTransaction, which are both bound above.
            addListenerOnChkIos();

            String customerNoIsSame = "";
            customerNoIsSame = "";

            if (customerNoIsSame.equalsIgnoreCase("yes")) {

                rechargeSuccessMobileNumber.setText(prefs.getString("app_tochange_msidn", ""));
            } else {
                // Whichever preference value lands here, onCreate later overwrites this text with
                // the selected_mobile_no extra.
                rechargeSuccessMobileNumber.setText(prefs.getString("temp_secondary_number", ""));
            }

            String transactionId = getIntent().getStringExtra("order_id");
            rechargeSuccessTransactionId.setText(transactionId);
            rechargeType = getIntent().getStringExtra("payment_type");
            // For prepaid, the balance comes from "remaining_balance" and the number from the
            // selected mobile number. Otherwise both come from the "mainBalance" and "msidn"
            // extras, which may be null and are passed to updateBalance as they are.
            if (rechargeType != null && rechargeType.equalsIgnoreCase("prepaid")) {
                rechargeSuccessNewBalanceLayout.setVisibility(View.VISIBLE);
                mainBalance = getIntent().getStringExtra("remaining_balance");
                msidn = selected_mobile_number;
                rechargeSuccessNewBalance.setText(mainBalance);

            } else {
                rechargeSuccessNewBalanceLayout.setVisibility(View.GONE);
                mainBalance = getIntent().getStringExtra("mainBalance");
                msidn = getIntent().getStringExtra("msidn");

            }


            // Both save buttons and the home row route to onClick in this class.
            btnSave.setOnClickListener(this);
            btnSave2.setOnClickListener(this);
            back_to_home_Linear.setOnClickListener(this);

            /*********** TextView for get show invoice functionality **********************/
            TextView tv_get_invoice = (TextView) findViewById(R.id.tv_get_invoice);
            tv_get_invoice.setOnClickListener(this);// This handled inside onClick method


            // Show invoice functionality
            if (getIntent().hasExtra("invoice_url")) {
                tv_get_invoice.setVisibility(View.VISIBLE);
            } else {
                tv_get_invoice.setVisibility(View.GONE);
            }

            LinearLayout pc_layout = (LinearLayout) findViewById(R.id.personalised_coupon);

            // The personalised coupon block is optional in the layout, so it is null-checked
            // before it is shown with the custom_coupon_code extra or hidden.
            if (pc_layout != null && getIntent().hasExtra("custom_coupon_code")) {
                pc_layout.setVisibility(View.VISIBLE);
                TextView tv_promo_code = (TextView) pc_layout.findViewById(R.id.promo_code_id);
                tv_promo_code.setText(getIntent().getStringExtra("custom_coupon_code"));
            } else {
                if (pc_layout != null)
                    pc_layout.setVisibility(View.GONE);
            }

            feedbackSection = (RelativeLayout) findViewById(R.id.ps_feedback_section);
            feedbackSectionClose = (ImageView) findViewById(R.id.ps_feedback_section_close);

            // The close icon is handled in onClick, which hides the feedback section.
            feedbackSectionClose.setOnClickListener(this);

            ratingL = (LinearLayout) findViewById(R.id.ps_selectStar);
            feedbackL = (LinearLayout) findViewById(R.id.ps_feedback);

            TextView feedbackTitle = (TextView) findViewById(R.id.ps_feedbackTitle);
            feedbackTitle.setText(Application.getString("happy_transaction_text", R.string.happy_transaction_text));

            thankyouL = (LinearLayout) findViewById(R.id.ps_thankyou);
            TextView thanksSmiley = (TextView) findViewById(R.id.ps_thanksSmiley);
            thanksSmiley.setText(Application.getString("thanksfeedback", R.string.thanksfeedback));

            TextView ps_submitRatingBtn = (TextView) findViewById(R.id.ps_submitRatingBtn);
            ps_submitRatingBtn.setText(Application.getString("submit_button", R.string.submit_button));

            ps_submitRatingBtn.setOnClickListener(this);

            TextView ps_submitFeedback = (TextView) findViewById(R.id.ps_submitFeedback);
            ps_submitFeedback.setOnClickListener(this);
            ps_submitFeedback.setText(Application.getString("submit_button", R.string.submit_button));

            feedbackTextV = (EditText) findViewById(R.id.ps_feedbackText);

            psRatingBar = (RatingBar) findViewById(R.id.ps_ratingBar);
            // Registered as a click target, but onClick has no case for the rating bar id, so taps
            // fall through the switch and do nothing.
            psRatingBar.setOnClickListener(this);

            psRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {

                    // Stores the rating for the submit button. Below Lollipop the progress
                    // drawable is tinted yellow explicitly.
                    mRatingNumber = rating;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        DrawableCompat.setTint(psRatingBar.getProgressDrawable(), getResources().getColor(R.color.yellow));
                    }
                }
            });

            TextView cupon_text = (TextView) findViewById(R.id.personalised_coupon_msg);
            if (cupon_text != null)
                cupon_text.setText(Application.getString("custom_coupon_congratulation", R.string.custom_coupon_congratulation));
            // This looks up the same view as tv_get_invoice and only sets its label.
            TextView tv_get_invoice_text = (TextView) findViewById(R.id.tv_get_invoice);
            if (tv_get_invoice_text != null)
                tv_get_invoice_text.setText(Application.getString("get_invoice", R.string.get_invoice));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     *    Handling the click event here. 
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id, and any exception from a handler is logged so the screen stays
        // open.
        try {
            switch (v.getId()) {

                // Both save buttons act alike: only when the checkbox is ticked, they insert a
                // favourite with the current product plan and the recharged number, then show a
                // toast.
                case R.id.ps_saveTransFevButton2:

                    if (chkSaveTransaction.isChecked()) {
                        DBService dBService = DBService.getInstance(PaymentSuccessActivity.this);
                        dBService.insertFavouriteTransaction(null, APIUtils.getCurrentProductPlan(), rechargeMobile);
                        Toast.makeText(PaymentSuccessActivity.this, Application.getString("fav_tran_text", R.string.fav_tran_text), Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.ps_saveTransFevButton:

                    if (chkSaveTransaction.isChecked()) {
                        DBService dBService = DBService.getInstance(PaymentSuccessActivity.this);
                        dBService.insertFavouriteTransaction(null, APIUtils.getCurrentProductPlan(), rechargeMobile);
                        Toast.makeText(PaymentSuccessActivity.this, Application.getString("fav_tran_text", R.string.fav_tran_text), Toast.LENGTH_LONG).show();
                    }

                    break;

                // Opens the invoice URL in a Custom Tab; without the extra it only logs.
                case R.id.tv_get_invoice:
                    if (getIntent().hasExtra("invoice_url")) {
                        String invoiceUrl = getIntent().getStringExtra("invoice_url");

                        redirectUsingCustomTab(invoiceUrl);
                    } else {
                        DebugLog.log("No invoice URL");

                    }
                    break;
                // The home button blanks the cached entries with "" and sets check_init to "yes",
                // whereas onBackPressed removes those keys. Both then call updateBalance.
                case R.id.back_to_home_Linear:

                    SharedPreferences.Editor editor = PaymentSuccessActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                    editor.putString("portal_transaction_id", "");

                    editor.putString("CUSTOMER_BALANCE_DASHBOARD", "");
                    editor.putString("CUSTOMER_PAST_TRANSACTION", "");
                    editor.putString("LATEST_OFFER", "");

                    editor.putString("check_init", "yes");

                    editor.apply();
                    updateBalance();

                    break;
                // Below 1 star a prompt is shown. From 1 up to under 4 the feedback form replaces
                // the stars, so 3.5 opens the form. At 4 or more the rating is posted with empty
                // feedback and the store page opens.
                case R.id.ps_submitRatingBtn:

                    if (mRatingNumber < 1) {
                        Toast.makeText(PaymentSuccessActivity.this, Application.getString("select_star_text", R.string.select_star_text), Toast.LENGTH_LONG).show();
                    } else {
                        if (mRatingNumber < 4) {

                            ratingL.setVisibility(View.GONE);
                            feedbackL.setVisibility(View.VISIBLE);
                        } else {

                            submitFeedbackTOServer(mRatingNumber, "");


                            Intent appstoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                            // These flags open the store page in its own document and task and
                            // keep it out of history.
                            appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // If no app handles the market scheme, the same listing is opened as a
                            // web page.
                            try {
                                this.startActivity(appstoreIntent);
                            } catch (ActivityNotFoundException anfe) {
                                this.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + this.getPackageName())));
                            }

                        }
                    }

                    break;
                // The feedback form is reached only through the rating path, so mRatingNumber is
                // at least 1 when it is posted here along with the typed text.
                case R.id.ps_submitFeedback:
                    ratingL.setVisibility(View.GONE);
                    feedbackL.setVisibility(View.GONE);
                    thankyouL.setVisibility(View.VISIBLE);
                    String feedbackContent = feedbackTextV.getText().toString();
                    submitFeedbackTOServer(mRatingNumber, feedbackContent);


                    break;
                case R.id.ps_feedback_section_close:

                    // INVISIBLE hides the section but keeps its space in the layout.
                    feedbackSection.setVisibility(View.INVISIBLE);

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a click listener to the save-transaction checkbox that shows the
     * save button when checked and hides it otherwise.
     */
    public void addListenerOnChkIos() {
        try {

            // Reacts to clicks rather than checked-state changes and toggles only btnSave, so
            // btnSave2 stays as onCreate set it.
            chkSaveTransaction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CheckBox checkBox = (CheckBox) v;

                    if (checkBox.isChecked()) {

                        btnSave.setVisibility(View.VISIBLE);

                    } else {

                        btnSave.setVisibility(View.GONE);
                    }

                }

            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends the app rating and feedback text for this transaction to the server.
     *
     * @param rattingNumber   selected star rating
     * @param feedbackContent feedback text entered by the user
     */
    private void submitFeedbackTOServer(float rattingNumber, String feedbackContent) {
        try {
            SharedPreferences pref1 = this.getSharedPreferences("user", MODE_PRIVATE);
            // Starts from the shared request parameters, then drops customer_id and session_token,
            // so the rating is sent without them.
            HashMap<String, String> postData = APIUtils.getCommonParam(pref1);


            postData.remove("customer_id");
            postData.remove("session_token");

            postData.put("selected_mobile_no", rechargeMobile);
            postData.put("msidn", rechargeMobile);

            // The float rating is rounded with Math.round, so 3.5 is sent as "4" and 2.4 as "2".
            postData.put("rating", "" + (Math.round(rattingNumber)));

            postData.put("feedback", feedbackContent);
            postData.put("portal_transaction_id", prortalTransactionId);
            postData.put("transaction_value", rechargeValue);
            // The response is ignored because onTaskComplete is empty.
            JsonTaskBase addFeedbackTaskHandler = new JsonTaskBase() {

                @Override
                protected void onTaskComplete(JSONObject jsonObj) {

                }

            };
            addFeedbackTaskHandler.execute("https://api.example/apiv7/mergecustomeraccount/saveapprating", 2, postData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call super. It removes the cached transaction and dashboard keys, including
     * check_init, and then updateBalance opens HomeActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {

        try {
            SharedPreferences.Editor editor = PaymentSuccessActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
            editor.remove("portal_transaction_id");
            editor.remove("transaction_id");
            editor.remove("CUSTOMER_BALANCE_DASHBOARD");
            editor.remove("CUSTOMER_PAST_TRANSACTION");
            editor.remove("LATEST_OFFER");

            editor.remove("check_init");

            editor.apply();


            updateBalance();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes mainBalance for msidn into the local database. It then starts HomeActivity with
     * CLEAR_TOP, so activities above it are cleared, and finishes this screen.
     */
    public void updateBalance() {
        DBService dbService = DBService.getInstance(this);
        SQLiteDatabase db = dbService.getWritableDatabase();
        dbService.updateCustomerBalance(db, msidn, mainBalance);
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the URL in a Chrome Custom Tab whose toolbar and secondary toolbar use the app's
     * primary color.
     */
    private void redirectUsingCustomTab(String redirectUrl) {


        Uri url = Uri.parse(redirectUrl);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(this, url);

    }
}
