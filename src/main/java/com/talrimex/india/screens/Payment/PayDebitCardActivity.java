/*
 * Collects and checks debit card details, then pays through one of two gateways chosen by the
 * "SELECTED_GATEWAY" extra. For "payu" (any case), onCreate reads the PayU hashes, params and
 * config from the Intent; a valid Pay click leads to checkForOneTapCheckout and then
 * processPayment, which builds post data and either opens PaymentsActivity for a result or starts
 * TaskUpdatePaymentTransactionStatusInfo. For any other value, CitrusClient supplies the card
 * schemes, and a valid Pay click reaches loadDCPayment, sometimes after sign-in and a card save,
 * which sends simpliPay a bill built from Intent extras. The gaytwayType field, set once in
 * onCreate, picks the branch in onClick and in the card popup handler.
 */
package com.talrimex.india.screens.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.PostParams.PaymentPostParams;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.screens.Payment.utils.TaskUpdatePaymentTransactionStatusInfo;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Utility;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * This class handles the business logic of payment with debit card screen
 */

public class PayDebitCardActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {

   /**
    * This field and the ones down to merchantTxnId are filled from Intent extras only on the
    * non-payu path in onCreate. loadDCPayment puts merchantTxnId, requestSignature,
    * merchantAccessKey, returnUrl and amountValue into the bill JSON.
    */
   private   String customParametersJSON;
    /**
     * Read from the "user" preferences on both paths. It defaults to an empty string, and
     * loadDCPayment sends it as "Discount".
     */
    private   String offerAmount;
    /**
     * Read from the "user" preferences and empty by default. processPayment sends it only when
     * both it and offerAmount are non-blank; loadDCPayment always sends it as "CouponCode".
     */
    private   String couponCode;
    /**
     * Amount shown in the header and sent in the bill's amount object with currency INR on the
     * non-payu path. It is also logged as the checkout amount there.
     */
    private   String amountValue;
    private   String returnUrl;
    private   String merchantAccessKey;
    private   String requestSignature;
    private   String amount;
    private   String merchantTxnId;
    /**
     * Made visible only when simpliPay reports success in loadDCPayment.
     */
    LinearLayout confirmationLayout;
    /**
     * Error labels that sit under the inputs. The Pay button checks and the text watchers show or
     * hide them, and onTouch hides the number and card-name errors again.
     */
    private TextView txtDebitCardNumberError,txtDebitCardExpiryError,txtDebitCardSavedLabelError,txtDebitCardRechargeAmount,selectDebitCardError,debitCardHolderNameError,txtDebitCardName;
    private EditText txtDebitCardHolderName,txtDebitCardMonth,txtDebitCardYear,txtDebitCardCVV,txtDebitCardNumber,debitCardSavedCardLabel;
    /**
     * Its visibility is the switch for the expiry and CVV checks in onClick: they run only while
     * it is VISIBLE. The popup handler hides it for one specific card name.
     */
    private LinearLayout layoutCardDetails;
    /**
     * Extras of the launching Intent. onBackPressed reads SCREEN_TYPE from it, so it must be set
     * before a back press, which onCreate does near its start.
     */
    private Bundle bundle;
    /**
     * The "user" preferences. They supply the coupon values and the common request params built
     * through APIUtils.getCommonParam.
     */
    SharedPreferences sp;
    /**
     * Gateway config passed in by the caller. processPayment stores the post-data result in it
     * before handing it to PaymentsActivity or the status task.
     */
    private PayuConfig payuConfig;
    /**
     * Forwarded as "transaction_id" and "TRANS_Id" to the next screen or task. The itemised status
     * request also uses it.
     */
    private String transactionId;
    /**
     * Forwarded with every payment follow-up on both gateways as "portal_transaction_id".
     */
    private String portalTransactionId;

    /**
     * PayU amount from "PAYMENT_AMOUNT". processPayment passes it on and the Pay click logs it.
     */
    private String rechargeAmount;
    /**
     * Filled asynchronously by the merchant-options request in onCreate and null until that
     * succeeds. The card-name popup builds no menu while it is null or empty.
     */
    private Set<CardOption.CardScheme> DebitCardSchemeSet;
    /**
     * Bank entries from the "debitcard" extra. A popup item's id is the index into this list.
     */
    private List<PaymentDetails> cardList;
    private CheckBox saveDebitCard;
    /**
     * Expiry caption. It is hidden and shown together with layoutCardDetails.
     */
    private TextView txtExpiry,txtDebitCardPayableAmount;
    /**
     * Value "MyAccItemised" (any case) selects the itemised flow: processPayment opens
     * PaymentsActivity and a simpliPay success queries the itemised status.
     */
    private String screenType;
    /**
     * Supplies the card number, expiry and CVV checks on the PayU path only. It is created only
     * when the gateway is "payu".
     */
    private PayuUtils payuUtils;
    private Typeface normal;
    /**
     * Read from "selected_mobile_no" on both paths. It is used as the fallback "msidn", for the
     * gateway sign-in, and to build the CitrusUser.
     */
    private String selectedMobileNumber;
    private TextView rechargeDebitPaymentButton;
    private ImageView pg_back;
    private Context context;
    /**
     * Carries the payment hash that processPayment copies into mPaymentParams.
     */
    private PayuHashes mPayuHashes;
    /**
     * Filled in several steps: onClick sets store-card and card name, checkForOneTapCheckout may
     * change the card name, and processPayment adds the card fields before building post data.
     */
    private PaymentParams mPaymentParams;
    /**
     * Rebuilt on each processPayment call. A getCode() of 0 means the result holds data to post;
     * any other code means the result is a message shown as a toast.
     */
    private PostData postData;
    /**
     * Stays -1 until checkForOneTapCheckout sets it to 1 (Yes) or 0 (No, or card not saved).
     * processPayment then passes it to setEnableOneClickPayment, so processPayment must run only
     * after that choice.
     */
    private int enableOneTapCheckout = -1;
    private boolean isOneTapEnable;
    /**
     * Overwritten from the "SELECTED_GATEWAY" extra in onCreate. Later code calls equalsIgnoreCase
     * on it, so it must not be null.
     */
    private String gaytwayType = "";

    /**
     * To set cards according to scheme
     */
    ArrayList<CardOption.CardScheme> list;


    /**
     * Reads the extras into fields for the chosen gateway, binds views, applies the typeface and
     * texts, and attaches the click, touch, focus, check and text listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debit_card);
        APIUtils.registerActivityEvent(PayDebitCardActivity.this, "Pay by Debit Card");

        // All setup sits in one try. If any step throws, for example because extras are missing,
        // the rest of the setup is skipped and only the stack trace is printed.
        try{
         Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("enter_card_details",R.string.enter_card_details));
        setSupportActionBar(toolbar);
            // The toolbar's first child acts as the back button. It reuses onBackPressed, so the
            // caller receives the same cancelled result.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        context = this;
        // One typeface from the app assets is applied to every label, input and button set up
        // below.
        normal = Typeface.createFromAsset(context.getAssets(), "fonts/TelenorFont/Telenor_1.otf");

        confirmationLayout=(LinearLayout) findViewById(R.id.confirmationLayout);
        bundle = getIntent().getExtras();
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing "SELECTED_GATEWAY" extra makes the next comparison throw on null. The outer
        // catch then ends setup.
        gaytwayType = bundle.getString("SELECTED_GATEWAY");

        if(gaytwayType.equalsIgnoreCase("payu")) {

            // These parcelables must be supplied by the launching screen. processPayment
            // dereferences mPayuHashes, mPaymentParams and payuConfig without null checks.
            mPayuHashes = bundle.getParcelable("payu_hashes");
            mPaymentParams = bundle.getParcelable("payment_params");
            payuConfig = bundle.getParcelable("payuConfig");

            cardList = getIntent().getParcelableArrayListExtra("debitcard");
            payuUtils = new PayuUtils();
            rechargeAmount = bundle.getString("PAYMENT_AMOUNT");
            screenType = bundle.getString("SCREEN_TYPE");
            transactionId = bundle.getString("transaction_id");
            portalTransactionId = bundle.getString("portal_transaction_id");

            txtDebitCardRechargeAmount = (TextView) findViewById(R.id.txtDebitCardRechargeAmount);
            // The label's text from the layout and the PayU amount are passed to
            // Utility.changeRechargeAmount, and its result replaces the label.
            txtDebitCardRechargeAmount.setText(Utility.changeRechargeAmount(txtDebitCardRechargeAmount.getText().toString(), bundle.getString("PAYMENT_AMOUNT")));

        }
        else {

            // Asynchronous request. Until success arrives, DebitCardSchemeSet is null and tapping
            // the card-name field shows no menu. On error a toast shows the message and the set
            // stays null.
            CitrusClient.getInstance(this).getMerchantPaymentOptions(new ResponseCallback<MerchantPaymentOption>() {
                @Override
                public void success(MerchantPaymentOption merchantPaymentOption) {
                    DebitCardSchemeSet= merchantPaymentOption.getDebitCardSchemeSet();
                }

                @Override
                public void error(CitrusError e) {
                    Log.d("List", "tttt");
                    Toast.makeText(PayDebitCardActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

            // Bill inputs that loadDCPayment later places into the payment JSON. "amountValue"
            // also feeds the header amount below.
            screenType = bundle.getString("SCREEN_TYPE");
            merchantTxnId = bundle.getString("merchantTxnId");
            amount = bundle.getString("amount");
            transactionId = bundle.getString("transaction_id");
            portalTransactionId = bundle.getString("portal_transaction_id");
            requestSignature = bundle.getString("requestSignature");
            merchantAccessKey = bundle.getString("merchantAccessKey");
            returnUrl = bundle.getString("returnUrl");
            amountValue = bundle.getString("amountValue");
            portalTransactionId = bundle.getString("portal_transaction_id");
            customParametersJSON = bundle.getString("customParametersJSON");

            txtDebitCardRechargeAmount = (TextView) findViewById(R.id.txtDebitCardRechargeAmount);
            txtDebitCardRechargeAmount.setText(Utility.changeRechargeAmount(txtDebitCardRechargeAmount.getText().toString(),amountValue));
            selectedMobileNumber = bundle.getString("selected_mobile_no");
        }
        // Read again after both branches, so the number is set whichever gateway was chosen.
        selectedMobileNumber = bundle.getString("selected_mobile_no");
        couponCode = sp.getString("coupon_code", "");
        offerAmount = sp.getString("offer_amount", "");
        txtDebitCardName = (TextView) findViewById(R.id.txtDebitCardName);
        layoutCardDetails= (LinearLayout) findViewById(R.id.layoutCardDetails);
        txtExpiry= (TextView) findViewById(R.id.txtExpiry);
        // Pan mode shifts the window so the focused field stays above the soft keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TextView redirect_3d = (TextView) findViewById(R.id.redirect_3d);
           redirect_3d.setText(Application.getString("payment_gateway_redirection",R.string.payment_gateway_redirection));
            txtDebitCardPayableAmount = (TextView) findViewById(R.id.txtDebitCardPayableAmount);
        txtDebitCardPayableAmount.setText(Application.getString("total_payable_amt",R.string.total_payable_amt));
        txtDebitCardHolderName=(EditText) findViewById(R.id.txtDebitCardHolderName);
        layoutCardDetails= (LinearLayout) findViewById(R.id.layoutCardDetails);
        saveDebitCard= (CheckBox) findViewById(R.id.saveDebitCard);
        rechargeDebitPaymentButton = (TextView) findViewById(R.id.rechargeDebitPaymentButton);
        rechargeDebitPaymentButton.setText(Application.getString("pay_now",R.string.pay_now));
        txtDebitCardCVV = (EditText) findViewById(R.id.txtDebitCardCVV);
        txtDebitCardMonth = (EditText) findViewById(R.id.txtDebitCardMonth);
        txtDebitCardYear = (EditText) findViewById(R.id.txtDebitCardYear);
        txtDebitCardNumber = (EditText) findViewById(R.id.txtDebitCardNumber);

            debitCardSavedCardLabel = (EditText) findViewById(R.id.debitCardSavedCardLabel);
            debitCardSavedCardLabel.setHint(Application.getString("add_label_text",R.string.add_label_text));
            TextView card_details = (TextView) findViewById(R.id.card_detail);
            card_details.setText(Application.getString("card_details",R.string.card_details));


            selectDebitCardError =(TextView) findViewById(R.id.selectDebitCardError);
            debitCardHolderNameError=(TextView) findViewById(R.id.debtCardHolderNameError);
            txtDebitCardNumberError=(TextView) findViewById(R.id.txtDebitCardNumberError);
            txtDebitCardExpiryError=(TextView) findViewById(R.id.txtDebitCardExpiryError);
            txtDebitCardSavedLabelError=(TextView) findViewById(R.id.txtDebitCardSavedLabelError);
            txtExpiry=(TextView) findViewById(R.id.txtExpiry);
            layoutCardDetails= (LinearLayout) findViewById(R.id.layoutCardDetails);

            txtDebitCardRechargeAmount.setTypeface(normal);
            txtDebitCardPayableAmount.setTypeface(normal);
        txtDebitCardName.setTypeface(normal);
        txtDebitCardName.setText(Application.getString("select_debit_card",R.string.select_debit_card));
        txtDebitCardHolderName.setTypeface(normal);
        txtDebitCardHolderName.setHint(Application.getString("card_holder_name_text",R.string.card_holder_name_text));

            saveDebitCard.setTypeface(normal);
            rechargeDebitPaymentButton.setTypeface(normal);
            txtDebitCardCVV.setTypeface(normal);
            txtDebitCardMonth.setTypeface(normal);
            txtDebitCardYear.setTypeface(normal);
            txtDebitCardNumber.setTypeface(normal);
            debitCardSavedCardLabel.setTypeface(normal);
            selectDebitCardError.setTypeface(normal);
            debitCardHolderNameError.setTypeface(normal);
            txtDebitCardNumberError.setTypeface(normal);
            txtDebitCardExpiryError.setTypeface(normal);
            txtDebitCardSavedLabelError.setTypeface(normal);
            txtExpiry.setTypeface(normal);

            txtExpiry.setText(Application.getString("expiry_date",R.string.expiry_date));

            // Text fields use the touch listener, which clears their error state. The card-name
            // field also takes clicks that open the bank or scheme menu.
            txtDebitCardName.setOnClickListener(this);
            txtDebitCardMonth.setOnTouchListener(this);
            // When focus leaves the month field, validateMonth pads a single digit, e.g. "7"
            // becomes "07". This keeps it long enough for the two-character month check.
            txtDebitCardMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMonth();
                    }
                }
            });
            txtDebitCardYear.setOnTouchListener(this);
            txtDebitCardCVV.setOnTouchListener(this);
            txtDebitCardNumber.setOnTouchListener(this);
            txtDebitCardName.setOnTouchListener(this);
            txtDebitCardNumber.setHint(Application.getString("xxxx",R.string.enter_card_details));
            rechargeDebitPaymentButton.setOnClickListener(this);
            // The saved-card caption is parsed as HTML so its markup renders in the checkbox
            // label.
            saveDebitCard.setText(Html.fromHtml(Application.getString("savedCard", R.string.savedCard)));
        // Ticking shows the label input that the Pay button then requires. Unticking hides both
        // the input and its error, so a stale label error cannot remain visible.
        saveDebitCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    debitCardSavedCardLabel.setVisibility(View.VISIBLE);
                    debitCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                }
                else
                {
                    debitCardSavedCardLabel.setVisibility(View.GONE);
                    txtDebitCardSavedLabelError.setVisibility(View.GONE);
                }
            }
        });



        // The holder name is rechecked on every keystroke. While it is invalid the error shows and
        // requestFocus keeps the cursor in that field.
        txtDebitCardHolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!Utility.isCardHolderNameValid(s.toString().trim())) {
                    debitCardHolderNameError.setVisibility(View.VISIBLE);
                    debitCardHolderNameError.setText(Application.getString("card_holder_text",R.string.card_holder_text));
                    txtDebitCardHolderName.requestFocus();
                    txtDebitCardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                } else {

                    debitCardHolderNameError.setVisibility(View.GONE);
                    txtDebitCardHolderName.setBackgroundResource(R.drawable.grey_edit_text);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Once the month holds two characters, focus jumps to the year.
        txtDebitCardMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() ==2) {

                    txtDebitCardYear.requestFocus();
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Once the year holds four characters, focus jumps to the CVV. Four is also the minimum
        // length the Pay check accepts.
        txtDebitCardYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().trim().length() ==4) {

                    txtDebitCardCVV.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        } catch (Exception e) {

            e.printStackTrace();}



    }

    @Override
    protected void onPause() {
        super.onPause();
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
     * To call the click event
     */
    @Override
    public void onClick(View view) {

        Log.d("Log", "log");
        try {

            // Two views lead here: the card-name field opens the chooser menu, and the Pay button
            // runs the validation chain for the active gateway.
            switch (view.getId()) {
                // Builds a fresh popup on each tap, from the PayU bank list or the scheme set,
                // depending on the gateway.
                case R.id.txtDebitCardName:
                    PopupMenu menu = null;

                    if (gaytwayType.equalsIgnoreCase("payu")){

                        try {
                        // The bank menu is built only when there is at least one entry. Each
                        // item id is that entry's index in cardList, which onMenuItemClick uses to
                        // find the bank.
                        if (cardList != null && cardList.size() > 0) {
                             menu = new PopupMenu(PayDebitCardActivity.this, txtDebitCardName);
                            for (int i = 0; i < cardList.size(); i++)
                                menu.getMenu().add(0, i, 0, cardList.get(i).getBankName());
                        }
                        } catch (Exception e) {
                        e.printStackTrace();
                        }

                    } else {
                        // DebitCardSchemeSet is filled asynchronously by getMerchantPaymentOptions
                        // in onCreate. Until that succeeds with at least one scheme, no menu is
                        // built.
                        if (DebitCardSchemeSet != null && DebitCardSchemeSet.size() > 0) {
                            menu = new PopupMenu(PayDebitCardActivity.this, txtDebitCardName);
                            // The set is copied into a list on every tap. This keeps the list
                            // order matched to the item ids used in the click handler.
                            list = new ArrayList<CardOption.CardScheme>(
                                    DebitCardSchemeSet);

                            for (int i = 0; i < list.size(); i++)
                                menu.getMenu().add(0, i, 0, list.get(i).getName().toUpperCase());

                        }

                    }
                    // No data yet, or an empty list, leaves the field unchanged with no popup.
                    if (menu == null) {
                        break;
                    }
                    menu.show();
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The item id indexes back into cardList or list. If the chosen name
                            // contains the fixed card label, the card-detail inputs and expiry
                            // caption are hidden, and the later expiry and CVV checks are skipped
                            // because they test that visibility.
                            if(gaytwayType.equalsIgnoreCase("payu")) {
                                txtDebitCardName.setText(cardList.get(item.getItemId()).getBankName());
                                if (txtDebitCardName.getText().toString().trim().contains("State Bank Maestro Cards")) {
                                    layoutCardDetails.setVisibility(View.GONE);
                                    txtExpiry.setVisibility(View.GONE);

                                }
                                else
                                {
                                    layoutCardDetails.setVisibility(View.VISIBLE);
                                    txtExpiry.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                // The stored text is the upper-cased scheme name, the same text
                                // the menu displayed.
                                txtDebitCardName.setText(list.get(item.getItemId()).getName().toUpperCase());
                                if (txtDebitCardName.getText().toString().trim().contains("State Bank Maestro Cards")) {
                                    layoutCardDetails.setVisibility(View.GONE);
                                    txtExpiry.setVisibility(View.GONE);

                                }
                                else
                                {
                                    layoutCardDetails.setVisibility(View.VISIBLE);
                                    txtExpiry.setVisibility(View.VISIBLE);
                                }
                            }
                            return true;
                        }
                    });
                    break;

                // Runs the checks in a fixed order and stops at the first failure, which shows its
                // error and either returns or skips the rest in an else branch. Payment starts
                // only after every check passes.
                case R.id.rechargeDebitPaymentButton:



                    if (gaytwayType.equalsIgnoreCase("payu")) {

                        // If the field still shows its default "select" text, no card was picked.
                        // The error shows and the else branch, which holds every later step, is
                        // skipped.
                        if (txtDebitCardName.getText().toString().trim().equalsIgnoreCase(Application.getString("select_debit_card",R.string.select_debit_card))) {
                            selectDebitCardError.setVisibility(View.VISIBLE);
                            selectDebitCardError.setText(Application.getString("error_card_name",R.string.error_card_name));
                            txtDebitCardName.setBackgroundResource(R.drawable.white_edit_text_error);
                        } else {
                            selectDebitCardError.setVisibility(View.GONE);
                            txtDebitCardName.setBackgroundResource(R.drawable.grey_edit_text);

                            // An empty name and an invalid name are separate checks on PayU, but
                            // both show the same error text.
                            if (txtDebitCardHolderName.getText().toString().trim().length() == 0) {
                                debitCardHolderNameError.setVisibility(View.VISIBLE);
                                debitCardHolderNameError.setText(Application.getString("error_card_holder_name",R.string.error_card_holder_name));
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;
                            } else {
                                debitCardHolderNameError.setVisibility(View.GONE);
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            if (!Utility.isCardHolderNameValid(txtDebitCardHolderName.getText().toString().trim())) {

                                debitCardHolderNameError.setVisibility(View.VISIBLE);
                                debitCardHolderNameError.setText(Application.getString("error_card_holder_name",R.string.error_card_holder_name));
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;

                            } else {
                                debitCardHolderNameError.setVisibility(View.GONE);
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            if (txtDebitCardNumber.getText().toString().trim().length() == 0) {

                                txtDebitCardNumberError.setVisibility(View.VISIBLE);
                                txtDebitCardNumberError.setText(Application.getString("error_card_holder_num",R.string.error_card_holder_num));
                                txtDebitCardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;
                            } else {
                                txtDebitCardNumberError.setVisibility(View.GONE);
                                txtDebitCardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            // A failing PayU card-number check shows the error. All remaining
                            // steps sit in the else branch, so they are skipped.
                            if (!payuUtils.validateCardNumber(txtDebitCardNumber.getText().toString().trim())) {

                                txtDebitCardNumberError.setVisibility(View.VISIBLE);
                                txtDebitCardNumberError.setText(Application.getString("error_card_holder_num",R.string.error_card_holder_num));
                                txtDebitCardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                            } else {

                                // A month of zero or one characters is rejected, e.g. "5" before
                                // padding. A value above 12 is rejected too, e.g. "13". A
                                // non-numeric month makes parseInt throw, the outer catch absorbs
                                // it, and the click then does nothing.
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    String month = txtDebitCardMonth.getText().toString();
                                    if (month == null || txtDebitCardMonth.getText().toString().length() <= 1) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_month",R.string.error_card_month));
                                        txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    }
                                    else
                                    {
                                        int monthNum = Integer.parseInt(month);
                                        if (monthNum > 12) {

                                            txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                            txtDebitCardExpiryError.setText(Application.getString("error_card_month",R.string.error_card_month));
                                            txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                            return;
                                        } else {

                                            txtDebitCardExpiryError.setVisibility(View.GONE);
                                            txtDebitCardMonth.setBackgroundResource(R.drawable.grey_edit_text);
                                        }
                                    }
                                }

                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    // The year must have at least four characters, e.g. "25" is
                                    // rejected and "2025" passes on to the expiry check.
                                    if (txtDebitCardYear.getText().toString().length() < 4) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_year",R.string.error_card_year));
                                        txtDebitCardYear.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    } else {

                                        txtDebitCardExpiryError.setVisibility(View.GONE);
                                        txtDebitCardYear.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                }
                                /**
                                 * Card expiry date validation
                                 */
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    // The month and year are parsed again here.
                                    // payuUtils.validateExpiry decides whether the card has
                                    // already expired.
                                    if (!payuUtils.validateExpiry(Integer.parseInt(txtDebitCardMonth.getText().toString().trim()), Integer.parseInt(txtDebitCardYear.getText().toString().trim()))) {
                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_expiry",R.string.error_card_expiry));
                                        txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                        txtDebitCardMonth.requestFocus();
                                        return;
                                    }
                                }
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    // At least three CVV characters are required before the
                                    // gateway's CVV check runs.
                                    if (txtDebitCardCVV.getText().toString().length() < 3) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_cvv_number",R.string.error_cvv_number));
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    } else {

                                        txtDebitCardExpiryError.setVisibility(View.GONE);
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                }

                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    // The card number is passed along with the CVV, so the check
                                    // can depend on the card type.
                                    if (!payuUtils.validateCvv(txtDebitCardNumber.getText().toString().trim(), txtDebitCardCVV.getText().toString().trim())) {


                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_cvv_number",R.string.error_cvv_number));
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.white_edit_text_error);

                                        return;
                                    }
                                }

                                /**
                                 * one tap checkout
                                 */
                                if (saveDebitCard.isChecked()) {
                                    mPaymentParams.setStoreCard(1);
                                    if (debitCardSavedCardLabel.getText().toString().trim().length() == 0) {

                                        txtDebitCardSavedLabelError.setVisibility(View.VISIBLE);
                                        txtDebitCardSavedLabelError.setText(Application.getString("add_label",R.string.add_label));
                                        debitCardSavedCardLabel.setBackgroundResource(R.drawable.white_edit_text_error);
                                        debitCardSavedCardLabel.requestFocus();
                                        return;
                                    } else {

                                        txtDebitCardSavedLabelError.setVisibility(View.GONE);
                                        mPaymentParams.setCardName(debitCardSavedCardLabel.getText().toString().trim());
                                        debitCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                } else {

                                    txtDebitCardSavedLabelError.setVisibility(View.GONE);
                                    mPaymentParams.setCardName(txtDebitCardHolderName.getText().toString().trim());
                                }


                                // Analytics has its own try, so a tracking failure cannot stop the
                                // payment step that follows.
                                try {
                                    Util.trackProductEvent(PayDebitCardActivity.this, "Debit Card Screen ", "Click on PAY now Button Rs : " + rechargeAmount, "Pay Now");
                                    Util.logBeginCheckout(this, rechargeAmount, "Pay Now");

                                } catch (Exception e) {
                                    e.printStackTrace();}

                                // Asks about one-tap checkout when the card is being saved, then
                                // runs processPayment.
                                checkForOneTapCheckout();

                            }
                        }
                    }
                    else {



                        // Same order as the PayU chain, but with local checks: a minimum of 12
                        // characters for the number and this class's validateExpiry for the date.
                        if (txtDebitCardName.getText().toString().trim().equalsIgnoreCase(Application.getString("select_debit_card",R.string.select_debit_card))) {
                            selectDebitCardError.setVisibility(View.VISIBLE);
                            selectDebitCardError.setText(Application.getString("error_card_name",R.string.error_card_name));
                            txtDebitCardName.setBackgroundResource(R.drawable.white_edit_text_error);
                        } else {
                            selectDebitCardError.setVisibility(View.GONE);
                            txtDebitCardName.setBackgroundResource(R.drawable.grey_edit_text);

                            if (txtDebitCardHolderName.getText().toString().trim().length() == 0) {
                                debitCardHolderNameError.setVisibility(View.VISIBLE);
                                // For the empty-name case this branch uses the live-validation
                                // text instead of the PayU chain's empty-name message.
                                debitCardHolderNameError.setText(Application.getString("card_holder_text",R.string.card_holder_text));
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;
                            } else {
                                debitCardHolderNameError.setVisibility(View.GONE);
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            if (!Utility.isCardHolderNameValid(txtDebitCardHolderName.getText().toString().trim())) {

                                debitCardHolderNameError.setVisibility(View.VISIBLE);
                                debitCardHolderNameError.setText(Application.getString("error_card_holder_name",R.string.error_card_holder_name));
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;

                            } else {
                                debitCardHolderNameError.setVisibility(View.GONE);
                                txtDebitCardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            if (txtDebitCardNumber.getText().toString().trim().length() == 0) {

                                txtDebitCardNumberError.setVisibility(View.VISIBLE);
                                txtDebitCardNumberError.setText(Application.getString("error_card_holder_num",R.string.error_card_holder_num));
                                txtDebitCardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                                return;
                            } else {
                                txtDebitCardNumberError.setVisibility(View.GONE);
                                txtDebitCardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                            }
                            // Only the length is checked, e.g. 11 digits fails and 12 or more pass
                            // on to the expiry fields. The failure shows its error and the else
                            // branch is skipped.
                            if (txtDebitCardNumber.getText().toString().trim().length() < 12) {

                                txtDebitCardNumberError.setVisibility(View.VISIBLE);
                                txtDebitCardNumberError.setText(Application.getString("error_card_holder_num",R.string.error_card_holder_num));
                                txtDebitCardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                            } else {

                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    String month = txtDebitCardMonth.getText().toString();
                                    if (month == null || txtDebitCardMonth.getText().toString().length() <= 1) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_month",R.string.error_card_month));
                                        txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    }
                                    else
                                    {
                                        int monthNum = Integer.parseInt(month);
                                        if (monthNum > 12) {

                                            txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                            txtDebitCardExpiryError.setText(Application.getString("error_card_month",R.string.error_card_month));
                                            txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                            return;
                                        } else {

                                            txtDebitCardExpiryError.setVisibility(View.GONE);
                                            txtDebitCardMonth.setBackgroundResource(R.drawable.grey_edit_text);
                                        }
                                    }
                                }
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    if (txtDebitCardYear.getText().toString().length() < 4) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_year",R.string.error_card_year));
                                        txtDebitCardYear.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    } else {

                                        txtDebitCardExpiryError.setVisibility(View.GONE);
                                        txtDebitCardYear.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                }
                                /**
                                 * Card expiry date validation
                                 */
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    // Uses the local validateExpiry below. It rejects a month
                                    // outside 1 to 12, a year that is not four digits, or a date
                                    // before the current month.
                                    if (!validateExpiry(Integer.parseInt(txtDebitCardMonth.getText().toString().trim()), Integer.parseInt(txtDebitCardYear.getText().toString().trim()))) {
                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_card_expiry",R.string.error_card_expiry));
                                        txtDebitCardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                        txtDebitCardMonth.requestFocus();
                                        return;
                                    }
                                }
                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    if (txtDebitCardCVV.getText().toString().length() < 3) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_cvv_number",R.string.error_cvv_number));
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    } else {

                                        txtDebitCardExpiryError.setVisibility(View.GONE);
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                }

                                if (layoutCardDetails.getVisibility() == View.VISIBLE) {
                                    if (txtDebitCardCVV.getText().toString().trim().length() < 3) {

                                        txtDebitCardExpiryError.setVisibility(View.VISIBLE);
                                        txtDebitCardExpiryError.setText(Application.getString("error_cvv_number",R.string.error_cvv_number));
                                        txtDebitCardCVV.setBackgroundResource(R.drawable.white_edit_text_error);
                                        return;
                                    }
                                }

                                // The client is fetched before the save decision and shared by
                                // both payment routes below.
                                CitrusClient citrusClient = Application.citrusClient(PayDebitCardActivity.this);

                                // When saving, an empty label returns early. Otherwise the app
                                // signs in with the mobile number, the card is saved, and
                                // loadDCPayment runs only from the save's success callback.
                                if (saveDebitCard.isChecked()) {

                                    if (debitCardSavedCardLabel.getText().toString().trim().length() == 0) {

                                        txtDebitCardSavedLabelError.setVisibility(View.VISIBLE);
                                        txtDebitCardSavedLabelError.setText(Application.getString("add_label",R.string.add_label));
                                        debitCardSavedCardLabel.setBackgroundResource(R.drawable.white_edit_text_error);
                                        debitCardSavedCardLabel.requestFocus();
                                        return;
                                    } else {
                                        // the card is saved for the signed-in SDK user
                                        Application.citrusSignIn(PayDebitCardActivity.this, selectedMobileNumber, new Runnable() {
                                            @Override
                                            public void run() {
                                                citrusClient.savePaymentOption(new DebitCardOption(txtDebitCardHolderName.getText().toString().trim(), txtDebitCardNumber.getText().toString().trim(), txtDebitCardCVV.getText().toString().trim(), Month.getMonth(txtDebitCardMonth.getText().toString().trim()), Year.getYear(txtDebitCardYear.getText().toString().trim())),
                                                        new ResponseCallback<CitrusResponse>() {
                                                            @Override
                                                            public void success(CitrusResponse whitelistPaymentResponse) {
                                                                loadDCPayment(citrusClient);

                                                            }

                                                            @Override
                                                            public void error(CitrusError error) {

                                                            }
                                                        });
                                            }
                                        });
                                        // Runs right after sign-in is started, without waiting for
                                        // the asynchronous save or payment.
                                        txtDebitCardSavedLabelError.setVisibility(View.GONE);
                                        debitCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                                    }
                                } else {
                                    // Without saving, payment starts at once, and then the label
                                    // error is cleared.
                                    loadDCPayment(citrusClient);

                                    txtDebitCardSavedLabelError.setVisibility(View.GONE);
                                }


                                // Logs the non-payu amount. Like the PayU branch, it sits in its
                                // own try so tracking cannot break the click.
                                try {
                                    Util.trackProductEvent(PayDebitCardActivity.this, "Debit Card Screen ", "Click on PAY now Button Rs : " + amountValue, "Pay Now");
                                    Util.logBeginCheckout(this, amountValue, "Pay Now");
                                } catch (Exception e) {
                                    e.printStackTrace();}
                            }
                        }

                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            }
    }

    /**
     * To make card payment
     */
    private void processPayment() {
        // Copies the hash and the trimmed inputs into mPaymentParams, with gateway code "CC" and
        // the one-tap flag chosen earlier. PaymentPostParams then builds postData. Code 0 stores
        // the result in payuConfig and moves on; any other code shows the result as a toast.
        try {
            mPaymentParams.setHash(mPayuHashes.getPaymentHash());
            postData = null;
            mPaymentParams.setCardNumber(txtDebitCardNumber.getText().toString().trim());
            mPaymentParams.setNameOnCard(txtDebitCardHolderName.getText().toString().trim());
            mPaymentParams.setExpiryMonth(txtDebitCardMonth.getText().toString().trim());
            mPaymentParams.setExpiryYear(txtDebitCardYear.getText().toString().trim());
            mPaymentParams.setCvv(txtDebitCardCVV.getText().toString().trim());
            mPaymentParams.setPg("CC");
            mPaymentParams.setEnableOneClickPayment(enableOneTapCheckout);
            // Registers this activity with the Payu library before the post parameters are built.
            Payu.setInstance(PayDebitCardActivity.this);
            postData = new PaymentPostParams(mPaymentParams, "CC").getPaymentPostParams();
            SharedPreferences preferences = getSharedPreferences("user",Context.MODE_PRIVATE);
            // The itemised flow opens PaymentsActivity with request code 100, and its result comes
            // back through onActivityResult. Every other screen type starts the status-update
            // task.
            if (screenType!=null&&screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    HashMap<String,String> params = APIUtils.getCommonParam(preferences);
                    Intent intent = new Intent(PayDebitCardActivity.this, PaymentsActivity.class);

                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("SCREEN_TYPE", screenType);
                    intent.putExtra("TRANS_Id", transactionId);
                    intent.putExtra("PAYMENT_AMOUNT", rechargeAmount);
                    // "msidn" is added only when the stored common params lack one, so an existing
                    // value is kept.
                    if (params.get("msidn") == null) {
                        intent.putExtra("msidn",selectedMobileNumber);
                    }
                    intent.putExtra("selected_mobile_no", selectedMobileNumber);
                    intent.putExtra("transaction_id", transactionId);
                    intent.putExtra("portal_transaction_id", portalTransactionId);
                    startActivityForResult(intent, 100);
                }
                else {
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
                }
            } else {
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    HashMap<String,String> params = APIUtils.getCommonParam(preferences);
                    // The common params are extended with the transaction identifiers and the
                    // gateway name. "payment_type" is dropped before the task posts them.
                    params.put("selected_mobile_no", selectedMobileNumber);
                    params.put("transaction_id", transactionId);
                    params.put("portal_transaction_id", portalTransactionId);
                    params.put("pg_name", "PayU");
                    params.remove("payment_type");
                    Bundle bundle = new Bundle();
                    bundle.putString("SCREEN_TYPE", screenType);
                    bundle.putString("TRANS_Id", transactionId);
                    bundle.putString("PAYMENT_AMOUNT", rechargeAmount);
                    bundle.putString("selected_mobile_number", selectedMobileNumber);
                    if (params.get("msidn") == null) {
                        params.put("msidn", selectedMobileNumber);
                        bundle.putString("msidn", selectedMobileNumber);
                    }
                    bundle.putString("portal_transaction_id", portalTransactionId);
                    // Coupon fields are sent only when both the code and the amount are non-blank.
                    // For example, a coupon with an empty offer amount sends neither.
                    if (couponCode != null && couponCode.trim().length() > 0 && offerAmount != null && offerAmount.trim().length() > 0) {
                        params.put("coupon_code", couponCode);
                        params.put("offer_amount", offerAmount);
                    }

                    // The task receives the params, a bundle mirroring the intent extras above,
                    // and payuConfig. It posts to the transaction status endpoint.
                    TaskUpdatePaymentTransactionStatusInfo paymentTransactionStatusInfo = new TaskUpdatePaymentTransactionStatusInfo(PayDebitCardActivity.this, bundle, payuConfig,"");
                    paymentTransactionStatusInfo.execute("https://app.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo", 2, params);


                }
                else {
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();}
    }

    /**
     * Handles only request code 100 from PaymentsActivity. It forwards that activity's resultCode
     * to this screen's caller, adds SCREEN_TYPE, and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 100) {
                // A null Intent gets a replacement with "result" and "BACK" extras marking a
                // back-press cancel, so the caller still receives extras.
                if (data == null) {
                    data = new Intent(context, PaymentSuccessActivity.class);
                    data.putExtra("result", "Transaction canceled due to back pressed!");
                    data.putExtra("BACK", "cancelled");
                    data.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, data);
                } else {
                    data.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, data);
                }
                finish();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on focus loss and on every touch of the watched views. The hasFocus test keeps it from
     * rewriting the month while the user is typing in it.
     */
    public void validateMonth(){
        EditText month = txtDebitCardMonth;
        // Padding happens only when the month field does not have focus. For example,
        // "5" becomes "05" and "12" is left unchanged.
        if(!month.hasFocus()){
            if(month.getText().toString().trim().length() == 1){
                month.setText("0"+month.getText().toString());
            }
        }
    }

    /**
     * To handle touch events
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every touch first pads the month, so leaving it by touching another field also completes
        // a single digit.
        validateMonth();

        switch (v.getId()) {

            // Touching the card-name field clears its error styling before the popup click handler
            // runs.
            case R.id.txtDebitCardName:
                txtDebitCardName.setBackgroundResource(R.drawable.grey_edit_text);
                selectDebitCardError.setVisibility(View.GONE);
                break;

            case R.id.txtDebitCardNumber:
                txtDebitCardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                txtDebitCardNumberError.setVisibility(View.GONE);
                break;

            // Clears the EditText's own error popup. The red backgrounds set by the Pay checks
            // stay until the next successful check.
            case R.id.txtDebitCardMonth:
                txtDebitCardMonth.setError(null);
                break;

            case R.id.txtDebitCardYear:
                txtDebitCardYear.setError(null);
                break;

            case R.id.txtDebitCardCVV:
                txtDebitCardCVV.setError(null);
                break;

        }

        // Returning false leaves the event unconsumed, so focus, cursor placement and the click
        // listener still work.
        return false;
    }

    /**
     * On back press of device
     */
    @Override
    public void onBackPressed() {

        // The caller receives RESULT_CANCELED with a "BACK" marker and the original SCREEN_TYPE,
        // then the screen closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCREEN_TYPE",bundle.getString("SCREEN_TYPE"));
        resultIntent.putExtra("BACK", "BACK");
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Make payment
     */
    private void checkForOneTapCheckout() {
        try {
            // Yes sets the one-tap flag to 1 and reapplies the saved label as the card name. No
            // sets it to 0 and keeps store-card at 1. Either choice then calls processPayment.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            enableOneTapCheckout = 1;
                            mPaymentParams.setCardName(debitCardSavedCardLabel.getText().toString().trim());
                            processPayment();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            enableOneTapCheckout = 0;
                            processPayment();
                            break;
                    }
                }
            };
            // The dialog appears only when the card is being saved. Otherwise one-tap and
            // store-card are both set to 0 and payment proceeds at once.
            if (saveDebitCard.isChecked()) {
                new AlertDialog.Builder(context).setMessage(Application.getString("do_you_want_text_onetap",R.string.do_you_want_text_onetap)).setPositiveButton("Yes", onClickListener).setNegativeButton("No", onClickListener).show();
            } else {
                enableOneTapCheckout = 0;
                mPaymentParams.setStoreCard(0);
                processPayment();
            }

        } catch (Exception e) {
            e.printStackTrace();}
    }

    /**
     * validate expiry date of debit card
     */

    public boolean validateExpiry(int expMonth, int expYear) {

        boolean flag;
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. For example, if the current month is 6 of
        // year Y, then 5/Y fails, 6/Y passes, and any month of Y+1 passes. A year typed as "0999"
        // parses to 999, which has three digits, so it is rejected.
        if (expMonth < 1 || expMonth > 12 || String.valueOf(expYear).length() != 4 || calendar.get(Calendar.YEAR) > expYear
                || (calendar.get(Calendar.YEAR) == expYear && ((calendar.get(Calendar.MONTH) + 1) > expMonth))) {
            flag = false;
        } else {
            flag = true;
        }

        return flag;

    }


    /**
     * Needs the card fields already checked by onClick. A null client falls back to
     * CitrusClient.getInstance, and an invalid card only shows a toast.
     */
    public void loadDCPayment(CitrusClient citrusClient) {
        if (citrusClient == null) {
            citrusClient = CitrusClient.getInstance(context);
        }
        try {
            String name = txtDebitCardHolderName.getText().toString().trim();
            String month = txtDebitCardMonth.getText().toString().trim();
            String year = txtDebitCardYear.getText().toString().trim();
            String cvv = txtDebitCardCVV.getText().toString().trim();
            String debitCardNumber = txtDebitCardNumber.getText().toString().trim();
            CardOption card = new DebitCardOption(name, debitCardNumber, cvv, Month.getMonth(month), Year.getYear(year));

            // The SDK's validateCard is the final gate. When it fails, no save or payment request
            // is sent.
            if (card.validateCard()) {
                // The card is submitted to savePaymentOption here as well. The payment below is
                // not chained to this call's callbacks.
                citrusClient.savePaymentOption(new DebitCardOption(name, debitCardNumber, cvv, Month.getMonth(month), Year.getYear(year)),
                        new ResponseCallback<CitrusResponse>() {
                            @Override
                            public void success(CitrusResponse whitelistPaymentResponse) {

                            }

                            @Override
                            public void error(CitrusError error) {
                            }
                        });
                final DebitCardOption debitCard = new DebitCardOption(name, debitCardNumber, cvv, Month.getMonth(month), Year.getYear(year));
                // The bill JSON is assembled from the fields read in onCreate. The return URL is
                // used as both returnUrl and notifyUrl, and the amount object pairs amountValue
                // with "INR".
                JSONObject obj=new JSONObject();
                obj.put("merchantTxnId",merchantTxnId);
                obj.put("requestSignature",requestSignature);
                obj.put("merchantAccessKey",merchantAccessKey);

                obj.put("returnUrl",returnUrl);
                obj.put("notifyUrl",returnUrl);

                JSONObject amount=new JSONObject();
                amount.put("value", amountValue);
                amount.put("currency", "INR");
                obj.putOpt("amount",amount);

                // The custom parameters carry the platform, the coupon values from preferences and
                // a fixed non-itemised flag.
                JSONObject customParameters=new JSONObject();
                customParameters.put("platform", "mobile");
                customParameters.put("CouponCode", couponCode);
                customParameters.put("itemized", "false");
                customParameters.put("Discount", offerAmount);
                obj.put("customParameters",customParameters);
                String jsonString=obj.toString();


                // The bill string is parsed by PaymentBill.fromJSON. The user is built from the
                // mobile number, with an email formed by adding a fixed domain to it.
                final PaymentType.PGPayment pgPayment = new PaymentType.PGPayment(PaymentBill.fromJSON
                        (jsonString), debitCard, new CitrusUser(selectedMobileNumber+"@app.example", selectedMobileNumber));

                // Lets the SDK read the OTP automatically during card authentication.
                citrusClient.enableAutoOtpReading(true);
                citrusClient.simpliPay(pgPayment, new ResponseCallback<TransactionResponse>() {
                    @Override
                    public void success(TransactionResponse transactionResponse) {
                        // On success the confirmation panel appears and status params are built
                        // with an "msidn" fallback. Non-itemised screens fetch transaction
                        // details; the itemised screen runs ItimisedPaymentStatuss against its
                        // status endpoint.
                        confirmationLayout.setVisibility(View.VISIBLE);
                        HashMap<String, String> params = APIUtils.getCommonParam(sp);
                        if (params.get("msidn") == null) {
                            params.put("msidn", selectedMobileNumber);
                        }
                        params.put("selected_mobile_no", selectedMobileNumber);
                        params.put("portal_transaction_id", portalTransactionId);
                        if(!"MyAccItemised".equalsIgnoreCase(screenType)){
                            Util.fetchTransactionDetails(PayDebitCardActivity.this,params);
                        }else{
                            Util.ItimisedPaymentStatuss paymentStatus = new Util.ItimisedPaymentStatuss(PayDebitCardActivity.this, selectedMobileNumber, portalTransactionId, transactionId, amountValue);
                            paymentStatus.execute("https://app.example/apiv7/customeraccount/getitemisedtransactiondetail", 2, params);
                        }

                    }

                    @Override
                    public void error(CitrusError error) {
                        // Any SDK error opens PaymentFailureActivity and closes this screen
                        // without setting a result for the caller.
                        Intent failureIntent = new Intent(PayDebitCardActivity.this, PaymentFailureActivity.class);
                        startActivity(failureIntent);
                        finish();
                    }
                });
            } else Toast.makeText(this, "Please enter the valid card details", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();}
    }
}
