/*
 * Collects credit card details and pays through one of two gateway SDKs, chosen by the
 * SELECTED_GATEWAY extra: PayU when it equals "payu" ignoring case, and CitrusClient otherwise.
 * onCreate reads that gateway's extras into fields and sets up text watchers that detect the card
 * scheme, set the expected number length and move focus from number to month, year and CVV. The
 * pay button runs a chain of field checks in onClick. On the PayU path it goes through
 * checkForOneTapCheckout to processPayment, which builds PayU post data and then either opens
 * PaymentsActivity for a result or starts a status-update task. The other path calls
 * loadDCPayment, which builds a bill and pays with simpliPay, and results come back through
 * onActivityResult or the SDK callbacks.
 */
package com.talrimex.india.screens.Payment;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.Payu;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.PostParams.PaymentPostParams;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.screens.Payment.utils.TaskUpdatePaymentTransactionStatusInfo;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;
import com.talrimex.india.utils.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the pay button and its own touch listener for the six input
 * fields, so onClick and onTouch dispatch on view id. Most fields are set in onCreate, and the
 * payment methods depend on that having finished.
 */
public class PayCreditCardActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private EditText cardNumber, cardHolderName, cardMonth, cardYear, cardCvv, creditCardSavedCardLabel;
    private CheckBox saveCard;
    private Animation shake;
    /**
     * Error labels under the inputs. cardExpiryError is shared by the month, year and CVV checks,
     * so only the latest expiry or CVV message is visible at a time.
     */
    private TextView card_numError, cardHolderNameError, cardExpiryError,  savedCardLabelError,rechargePaymentButton;
    /**
     * Expected digit count for the typed number, set by the number watcher once at least four
     * characters are present. It stays 0 until then, and the non-PayU length check in onClick
     * compares against it.
     */
    private int card_length = 0;
    private Bundle bundle;
    /**
     * gaytwayType decides the branch in onCreate and onClick. cardName is the scheme set by the
     * number watcher, and the non-PayU CVV check allows four CVV digits only when it is "American
     * Express".
     */
    private String rechargeAmount, transactionId, portalTransactionId, couponCode, offerAmount, screenType, gaytwayType = "", cardName = "";
    private PayuConfig payuConfig;
    private PaymentParams mPaymentParams;
    private PayuHashes mPayuHashes;
    private PostData postData;
    private PayuUtils payuUtils;

    /**
     * Values that only the non-PayU branch of onCreate reads from the extras. loadDCPayment copies
     * them into the JSON bill.
     */
    private String merchantTxnId, amount, requestSignature, merchantAccessKey, returnUrl;
    private String amountValue;
    private String customParametersJSON;
    /**
     * Stays -1 until checkForOneTapCheckout sets it to 1 or 0. processPayment passes it to
     * setEnableOneClickPayment.
     */
    private int enableOneTapCheckout = -1;
    private String selectedMobileNumber;

    private Context context;
    private Typeface normal;
    private TextView pg_header_text;
    private ImageView pg_back;
    private TextView txtCreditCardRechargeAmount;
    private TextView txtCreditCardPayableAmount;
    private TextView txtCreditCardExpiry;
    private TextView txtCreditCardRedirectionMessage;
    PayCreditCardActivity payCreditCardActivity;
    /**
     * Filled asynchronously by the merchant payment options callback in the non-PayU branch. It
     * stays null if that call fails or has not returned yet.
     */
    Set<CardOption.CardScheme> CreditCardSchemeSet;

    /**
     * Made visible only in the simpliPay success callback of loadDCPayment.
     */
    LinearLayout confirmationLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_credit_card);


        APIUtils.registerActivityEvent(this, "Pay by Credit Card");

        // Every setup step runs inside this one try. An exception at any step is printed and the
        // steps after it never run, which leaves later views and listeners unset.
        try {

            Toolbar toolbarTop = APIUtils.setPageTitle(PayCreditCardActivity.this, Application.getString("enter_card_details", R.string.enter_card_details));
            setSupportActionBar(toolbarTop);
            // A click on the toolbar's first child goes through onBackPressed, so it returns the
            // same RESULT_CANCELED intent as the hardware back key.
            toolbarTop.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            context = this;
            // The font loaded here is applied to the input, label and button views further down.
            normal = Typeface.createFromAsset(context.getAssets(), "fonts/TelenorFont/Telenor_1.otf");
            bundle = getIntent().getExtras();
            // Reads the gateway name from the extras. A missing extras bundle or gateway value
            // throws here, and the surrounding catch absorbs it.
            gaytwayType = bundle.getString("SELECTED_GATEWAY");

            confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);

            // PayU branch: the hashes, payment params and config arrive as parcelables.
            // processPayment and checkForOneTapCheckout use them without checking for null.
            if (gaytwayType.equalsIgnoreCase("payu")) {
                rechargeAmount = bundle.getString("PAYMENT_AMOUNT");
                screenType = bundle.getString("SCREEN_TYPE");
                transactionId = bundle.getString("transaction_id");
                portalTransactionId = bundle.getString("portal_transaction_id");
                selectedMobileNumber = bundle.getString("selected_mobile_no");

                // Fetch Intent Parameters
                mPayuHashes = bundle.getParcelable("payu_hashes");
                mPaymentParams = bundle.getParcelable("payment_params");
                payuConfig = bundle.getParcelable("payuConfig");
                txtCreditCardRechargeAmount = (TextView) findViewById(R.id.txtCreditCardRechargeAmount);
                // Rewrites the amount label from its layout text and the PAYMENT_AMOUNT extra. The
                // other branch does the same with amountValue.
                txtCreditCardRechargeAmount.setText(Utility.changeRechargeAmount(txtCreditCardRechargeAmount.getText().toString(), rechargeAmount));
                payuUtils = new PayuUtils();

            } else {

                // Asks the SDK for the merchant's payment options without waiting for the answer.
                // The rest of onCreate goes on at once, and the callback later stores the credit
                // card scheme set.
                CitrusClient.getInstance(PayCreditCardActivity.this).getMerchantPaymentOptions(new ResponseCallback<MerchantPaymentOption>() {
                    @Override
                    public void success(MerchantPaymentOption merchantPaymentOption) {
                        CreditCardSchemeSet  = merchantPaymentOption.getCreditCardSchemeSet();
                    }

                    @Override
                    public void error(CitrusError error) {
                       // A failed lookup is only logged, so CreditCardSchemeSet stays null.
                       Log.d("List","tttt");
                    }
                });
                screenType = bundle.getString("SCREEN_TYPE");

                merchantTxnId = bundle.getString("merchantTxnId");
                amount = bundle.getString("amount");
                requestSignature = bundle.getString("requestSignature");
                merchantAccessKey = bundle.getString("merchantAccessKey");
                returnUrl = bundle.getString("returnUrl");
                amountValue = bundle.getString("amountValue");
                transactionId = bundle.getString("transaction_id");
                customParametersJSON = bundle.getString("customParametersJSON");
                portalTransactionId = bundle.getString("portal_transaction_id");
                txtCreditCardRechargeAmount = (TextView) findViewById(R.id.txtCreditCardRechargeAmount);
                txtCreditCardRechargeAmount.setText(Utility.changeRechargeAmount(txtCreditCardRechargeAmount.getText().toString(), amountValue));
                selectedMobileNumber = bundle.getString("selected_mobile_no");
            }
            // Coupon code and offer amount default to "" when absent. processPayment forwards them
            // only when both are non-empty, while loadDCPayment always puts them into the custom
            // parameters.
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            couponCode = sharedPreferences.getString("coupon_code", "");
            offerAmount = sharedPreferences.getString("offer_amount", "");

            rechargePaymentButton = (TextView) findViewById(R.id.rechargeCreditPaymentButton);
            rechargePaymentButton.setText(Application.getString("pay_now", R.string.pay_now));
            shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            saveCard = (CheckBox) findViewById(R.id.saveCreditCard);
            saveCard.setText(Html.fromHtml(Application.getString("savedCard", R.string.savedCard)));
            cardNumber = (EditText) findViewById(R.id.txtCreditCardNumber);
            creditCardSavedCardLabel = (EditText) findViewById(R.id.creditCardSavedCardLabel);
            creditCardSavedCardLabel.setHint(Application.getString("add_label_text", R.string.add_label_text));
            cardHolderName = (EditText) findViewById(R.id.txtCreditCardHolderName);
            card_numError = (TextView) findViewById(R.id.txtCreditCardNumberError);
            cardHolderNameError = (TextView) findViewById(R.id.creditCardHolderNameError);
            cardExpiryError = (TextView) findViewById(R.id.txtCreditCardExpiryError);
            savedCardLabelError = (TextView) findViewById(R.id.txtCreditCardSavedLabelError);
            txtCreditCardExpiry = (TextView) findViewById(R.id.txtCreditCardExpiry);

            cardMonth = (EditText) findViewById(R.id.txtCreditCardMonth);
            cardYear = (EditText) findViewById(R.id.txtCreditCardYear);
            cardCvv = (EditText) findViewById(R.id.txtCreditCardCVV);
            txtCreditCardRedirectionMessage = (TextView) findViewById(R.id.txtCreditCardRedirectionMessage);
            txtCreditCardRedirectionMessage.setText(Application.getString("payment_gateway_redirection", R.string.payment_gateway_redirection));
            txtCreditCardPayableAmount = (TextView) findViewById(R.id.txtCreditCardPayableAmount);
            txtCreditCardPayableAmount.setText(Application.getString("total_payable_amt", R.string.total_payable_amt));
            cardNumber.setHint(Application.getString("xxxx", R.string.enter_card_details));
            cardHolderName.setTypeface(normal);
            cardHolderName.setHint(Application.getString("card_holder_name_text", R.string.card_holder_name_text));
            cardHolderNameError.setTypeface(normal);
            cardNumber.setTypeface(normal);
            card_numError.setTypeface(normal);
            txtCreditCardExpiry.setTypeface(normal);
            txtCreditCardExpiry.setText(Application.getString("expiry_date",R.string.expiry_date));
            cardMonth.setTypeface(normal);
            cardYear.setTypeface(normal);
            cardCvv.setTypeface(normal);
            saveCard.setTypeface(normal);
            txtCreditCardRedirectionMessage.setTypeface(normal);
            rechargePaymentButton.setTypeface(normal);
            txtCreditCardPayableAmount.setTypeface(normal);
            txtCreditCardRechargeAmount.setTypeface(normal);


            // Runs on every edit of the card number. It maps the text to a scheme through
            // Utility.GetCardName, sets card_length for that scheme, and moves focus to the month
            // once the typed length equals card_length.
            cardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With fewer than four characters, cardName and card_length keep their
                    // previous values, and only the focus checks below run.
                    if (s.length() >= 4) {
                        long du = 0;
                        try {
                            // du holds the whole typed number, not just its prefix. If parsing
                            // fails, du stays 0 and the field is cleared, which re-enters this
                            // watcher with empty text.
                            du = Long.parseLong(s.toString().trim());
                        } catch (Exception e) {
                            cardNumber.setText("");
                        }
                        // Only the six scheme names tested here are accepted. American Express,
                        // JCB, Maestro and MasterCard need an exact case-insensitive match, while
                        // Diners Club and Visa need only to appear in the name.
                        if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("American Express")) {
                            cardName = "American Express";
                        } else if (Utility.GetCardName(s.toString().trim()).contains("Diners Club")) {
                            cardName = "Diners Club";
                        } else if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("JCB")) {
                            cardName = "JCB";
                        } else if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("Maestro")) {
                            cardName = "Maestro";
                        } else if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("MasterCard")) {
                            cardName="MasterCard";
                        } else if (Utility.GetCardName(s.toString().trim()).contains("Visa")) {
                            cardName="Visa";
                        } else {
                            // An unrecognised scheme clears cardName and shows the number error,
                            // then returns before card_length is recomputed.
                            cardName = "";
                            card_numError.setVisibility(View.VISIBLE);
                            card_numError.setText(Application.getString("error_card_number", R.string.error_card_number));
                            cardNumber.requestFocus();
                            cardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                            return;
                        }

                        // Expected card number length from the scheme and the number's prefix
                        if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("American Express")
                                || Utility.GetCardName(s.toString().trim()).contains("Diners Club")
                                || Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("JCB")) {
                            // For the American Express, Diners Club and JCB group, the range and
                            // equality tests compare the whole parsed value, so they only match
                            // while exactly four digits are typed. For example, "3530" gives 16
                            // and "2131" gives 15. The prefix tests apply at any length: "3612"
                            // gives 14 from "36", "3011" gives 14 from 301 in 300 to 305, "3714"
                            // gives 15 from "37", and anything else gives 16.
                            if (3528 <= du && du <= 3589) {
                                card_length = 16;

                            } else if (du == 2131 || du == 1800) {
                                card_length = 15;
                            } else if (String.valueOf(du).substring(0, 2).equalsIgnoreCase("36")
                                    || String.valueOf(du).substring(0, 2).equalsIgnoreCase("38")) {
                                card_length = 14;
                            } else if (Integer.parseInt(String.valueOf(du).substring(0, 3)) >= 300 && Integer.parseInt(String.valueOf(du).substring(0, 3)) <= 305) {
                                card_length = 14;

                            } else if (String.valueOf(du).substring(0, 2).equalsIgnoreCase("34") ||
                                    String.valueOf(du).substring(0, 2).equalsIgnoreCase("37")) {
                                card_length = 15;
                            } else {
                                card_length = 16;
                            }

                        } else if (Utility.GetCardName(s.toString().trim()).equalsIgnoreCase("Maestro")) {
                            // Maestro numbers are expected to be 19 digits long. Every other
                            // recognised scheme, MasterCard and Visa included, falls to 16.
                            card_length = 19;
                        } else {
                            card_length = 16;
                        }
                    }

                    // Focus jumps to the month only when the typed length equals card_length. For
                    // example, 15 characters with card_length 16 keep focus in the number field.
                    if (s.length() == 14 && card_length == 14) {
                        cardMonth.requestFocus();
                    } else if (s.length() == 15 && card_length == 15) {
                        cardMonth.requestFocus();

                    } else if (s.length() == 16 && card_length == 16) {
                        cardMonth.requestFocus();

                    } else if (s.length() == 19 && card_length == 19) {
                        cardMonth.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Of the focus requests made in onCreate, the holder name request further down is the
            // last one.
            cardMonth.requestFocusFromTouch();
            cardMonth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // After two month characters, focus moves to the year. Editing back to one
                    // character does not move it back.
                    if (s.length() == 2) {
                        cardYear.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            cardHolderName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Validates the holder name on every keystroke with
                    // Utility.isCardHolderNameValid, so an invalid name shows its error and keeps
                    // focus while the user types.
                    if (!Utility.isCardHolderNameValid(s.toString().trim())) {
                        cardHolderNameError.setVisibility(View.VISIBLE);
                        cardHolderNameError.setText(Application.getString("card_holder_text", R.string.card_holder_text));
                        cardHolderName.requestFocus();
                        cardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                    } else {
                        cardHolderNameError.setVisibility(View.GONE);
                        cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            cardYear.requestFocusFromTouch();
            cardYear.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A four-character year moves focus to the CVV, which matches the exact length
                    // that onClick requires for the year.
                    if (s.length() == 4) {
                        cardCvv.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            cardCvv.requestFocusFromTouch();
            // The pay button and all six input fields route to this activity's onClick and
            // onTouch.
            rechargePaymentButton.setOnClickListener(this);
            cardNumber.setOnTouchListener(this);
            cardMonth.setOnTouchListener(this);
            cardYear.setOnTouchListener(this);
            creditCardSavedCardLabel.setOnTouchListener(this);
            cardCvv.setOnTouchListener(this);
            cardHolderName.setOnTouchListener(this);
            cardHolderName.requestFocus();
            saveCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The label field is shown only while the save-card box is checked. Unchecking
                    // it also hides any label error left from an earlier attempt.
                    if (b == true) {
                        creditCardSavedCardLabel.setVisibility(View.VISIBLE);
                        creditCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                    } else {
                        creditCardSavedCardLabel.setVisibility(View.GONE);
                        savedCardLabelError.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports pause and resume to the AppsFlyer SDK. onStart and onResume both report a
        // resume.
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
     * Parses the month and rejects only values above 12, so "00" and "0" pass. A non-numeric month
     * throws NumberFormatException, which reaches the caller's catch.
     */
    public boolean isMonthValid(String month) {
        Log.i("", "Month Entered: "+ month);
        int integralMonth = Integer.parseInt(month);
        Log.i("", "Integral Value: "+ month);
        if(integralMonth > 12) {
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                // Checks run in a fixed order and stop at the first failure, which shows one
                // message. The order is: holder name empty, holder name format, number at least 13
                // characters, month at least 2 characters, month not above 12, isMonthValid
                // month check, year exactly 4 characters, CVV at least 3 characters. After that,
                // PayU checks the number, expiry and CVV.
                case R.id.rechargeCreditPaymentButton:
                    // PayU path. Each step clears the previous field's error styling before the
                    // next check, so after a failure only the failing field is marked.
                    if (gaytwayType.equalsIgnoreCase("payu")) {
                        if (cardHolderName.getText().toString().trim().length() == 0) {
                            cardHolderNameError.setVisibility(View.VISIBLE);
                            cardHolderNameError.setText(Application.getString("card_holder_text", R.string.card_holder_text));
                            cardHolderName.requestFocus();
                            cardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                        } else {
                            cardHolderNameError.setVisibility(View.GONE);
                            cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);

                            if (!Utility.isCardHolderNameValid(cardHolderName.getText().toString().trim())) {
                                cardHolderNameError.setVisibility(View.VISIBLE);
                                cardHolderNameError.setText(Application.getString("card_holder_text", R.string.card_holder_text));
                                cardHolderName.requestFocus();
                                cardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                            } else {
                                cardHolderNameError.setVisibility(View.GONE);
                                cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);

                                if (cardNumber.getText().toString().trim().length() < 13) {
                                    card_numError.setVisibility(View.VISIBLE);
                                    card_numError.setText(Application.getString("error_card_number", R.string.error_card_number));
                                    cardNumber.requestFocus();
                                    cardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                                } else {
                                    card_numError.setVisibility(View.GONE);
                                    cardNumber.setBackgroundResource(R.drawable.grey_edit_text);

                                    String month = cardMonth.getText().toString();
                                    // Needs at least two characters, so a single digit such as "5"
                                    // fails and months must be typed as "05". An empty field also
                                    // fails here.
                                    if (month == null || cardMonth.getText().toString().length() <= 1) {
                                        cardExpiryError.setVisibility(View.VISIBLE);
                                        cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                        cardMonth.requestFocus();
                                        cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                    } else {
                                          // Parsing a non-numeric month such as "ab" throws, and
                                          // the outer catch prints the exception, so no error
                                          // label is shown.
                                          if(Integer.parseInt(month)>12)
                                          {
                                              cardExpiryError.setVisibility(View.VISIBLE);
                                              cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                              cardMonth.requestFocus();
                                              cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                          }
                                          else {
                                              cardExpiryError.setVisibility(View.GONE);
                                              cardMonth.setBackgroundResource(R.drawable.grey_edit_text);


                                              if (!isMonthValid(cardMonth.getText().toString().trim())) {

                                                  cardExpiryError.setVisibility(View.VISIBLE);
                                                  cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                                  cardMonth.requestFocus();
                                                  cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                              } else {
                                                  cardExpiryError.setVisibility(View.GONE);
                                                  cardMonth.setBackgroundResource(R.drawable.grey_edit_text);

                                                  if (cardYear.getText().toString().length() != 4) {
                                                      cardExpiryError.setVisibility(View.VISIBLE);
                                                      cardExpiryError.setText(Application.getString("error_card_year", R.string.error_card_year));
                                                      cardYear.setBackgroundResource(R.drawable.white_edit_text_error);
                                                      cardYear.requestFocus();
                                                  } else {
                                                      cardExpiryError.setVisibility(View.GONE);
                                                      cardYear.setBackgroundResource(R.drawable.grey_edit_text);

                                                      if (cardCvv.getText().toString().length() < 3) {
                                                          cardExpiryError.setVisibility(View.VISIBLE);
                                                          cardExpiryError.setText(Application.getString("error_cvv_number", R.string.error_cvv_number));
                                                          cardCvv.requestFocus();
                                                          cardCvv.setBackgroundResource(R.drawable.white_edit_text_error);
                                                      } else {
                                                          cardExpiryError.setVisibility(View.GONE);
                                                          cardCvv.setBackgroundResource(R.drawable.grey_edit_text);

                                                          // After the local checks, PayuUtils checks the
                                                          // number, then the month and year as integers, then
                                                          // the CVV together with the number. The first
                                                          // failure marks its field and stops.
                                                          boolean isCardValid = payuUtils.validateCardNumber(cardNumber.getText().toString().trim());
                                                          if (!isCardValid) {
                                                              card_numError.setVisibility(View.VISIBLE);
                                                              card_numError.setText(Application.getString("error_card_number", R.string.error_card_number));
                                                              cardNumber.requestFocus();
                                                              cardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                                                          } else if (!payuUtils.validateExpiry(
                                                                  Integer.parseInt(cardMonth.getText().toString().trim())
                                                                  , Integer.parseInt(cardYear.getText().toString().trim()))) {
                                                              cardExpiryError.setVisibility(View.VISIBLE);
                                                              cardExpiryError.setText(Application.getString("error_card_expiry", R.string.error_card_expiry));
                                                              cardMonth.requestFocus();
                                                              cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                                          } else if (!payuUtils.validateCvv(cardNumber.getText().toString().trim(),
                                                                  cardCvv.getText().toString().trim())) {
                                                              cardExpiryError.setVisibility(View.VISIBLE);
                                                              cardExpiryError.setText(Application.getString("error_cvv_number", R.string.error_cvv_number));
                                                              cardCvv.requestFocus();
                                                              cardCvv.setBackgroundResource(R.drawable.white_edit_text_error);
                                                          } else {
                                                              // With save-card checked, an empty label stops the
                                                              // flow at the break below, which leaves the whole
                                                              // switch. Otherwise the label becomes the stored
                                                              // card name, or the holder name is used when the
                                                              // card is not being saved.
                                                              if (saveCard.isChecked()) {
                                                                  mPaymentParams.setStoreCard(1);
                                                                  if (creditCardSavedCardLabel.getText().toString().trim().length() == 0) {
                                                                      savedCardLabelError.setVisibility(View.VISIBLE);
                                                                      creditCardSavedCardLabel.setBackgroundResource(R.drawable.white_edit_text_error);
                                                                      creditCardSavedCardLabel.requestFocus();
                                                                      savedCardLabelError.setText(Application.getString("add_label", R.string.add_label));
                                                                      break;
                                                                  } else {
                                                                      savedCardLabelError.setVisibility(View.GONE);
                                                                      creditCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                                                                      mPaymentParams.setCardName(creditCardSavedCardLabel.getText().toString().trim());
                                                                  }
                                                              } else {
                                                                  creditCardSavedCardLabel.setVisibility(View.GONE);
                                                                  mPaymentParams.setCardName(cardHolderName.getText().toString().trim());
                                                              }

                                                              // Tracking runs in its own try, so a tracking
                                                              // failure is printed and checkForOneTapCheckout
                                                              // still runs.
                                                              try {
                                                                  Util.trackProductEvent(PayCreditCardActivity.this, "Credit Card Screen ", "Click on PAY now Button Rs : " + rechargeAmount, "Pay Now");
                                                                  Util.logBeginCheckout(PayCreditCardActivity.this, rechargeAmount, "Pay Now");
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                              }
                                                              checkForOneTapCheckout();
                                                          }
                                                      }
                                                  }
                                              }
                                          }
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-PayU path: the same chain of holder name, number, month, year and
                        // CVV checks as above, followed by extra length, month range and CVV
                        // length checks before loadDCPayment.
                        if (cardHolderName.getText().toString().trim().length() == 0) {
                            cardHolderNameError.setVisibility(View.VISIBLE);
                            cardHolderNameError.setText(Application.getString("card_holder_text", R.string.card_holder_text));
                            cardHolderName.requestFocus();
                            cardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                        } else {
                            cardHolderNameError.setVisibility(View.GONE);
                            cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);

                            if (!Utility.isCardHolderNameValid(cardHolderName.getText().toString().trim())) {
                                cardHolderNameError.setVisibility(View.VISIBLE);
                                cardHolderNameError.setText(Application.getString("card_holder_text", R.string.card_holder_text));
                                cardHolderName.requestFocus();
                                cardHolderName.setBackgroundResource(R.drawable.white_edit_text_error);
                            } else {
                                cardHolderNameError.setVisibility(View.GONE);
                                cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);

                                if (cardNumber.getText().toString().trim().length() < 13) {
                                    card_numError.setVisibility(View.VISIBLE);
                                    card_numError.setText(Application.getString("error_card_number", R.string.error_card_number));
                                    cardNumber.requestFocus();
                                    cardNumber.setBackgroundResource(R.drawable.white_edit_text_error);
                                } else {
                                    card_numError.setVisibility(View.GONE);
                                    cardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                                    String month = cardMonth.getText().toString();
                                    if (month == null|| cardMonth.getText().toString().length() <= 1) {
                                        cardExpiryError.setVisibility(View.VISIBLE);
                                        cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                        cardMonth.requestFocus();
                                        cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                    } else {
                                        if(Integer.parseInt(month)>12)
                                        {
                                            cardExpiryError.setVisibility(View.VISIBLE);
                                            cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                            cardMonth.requestFocus();
                                            cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                        }
                                        else
                                        {
                                            cardExpiryError.setVisibility(View.GONE);
                                            cardMonth.setBackgroundResource(R.drawable.grey_edit_text);

                                            if (!isMonthValid(cardMonth.getText().toString().trim())) {
                                                cardExpiryError.setVisibility(View.VISIBLE);
                                                cardExpiryError.setText(Application.getString("error_card_month", R.string.error_card_month));
                                                cardMonth.requestFocus();
                                                cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);
                                            } else {
                                                cardExpiryError.setVisibility(View.GONE);
                                                cardMonth.setBackgroundResource(R.drawable.grey_edit_text);

                                                if (cardYear.getText().toString().length() != 4) {
                                                    cardExpiryError.setVisibility(View.VISIBLE);
                                                    cardExpiryError.setText(Application.getString("error_card_year", R.string.error_card_year));
                                                    cardYear.setBackgroundResource(R.drawable.white_edit_text_error);
                                                    cardYear.requestFocus();
                                                } else {
                                                    cardExpiryError.setVisibility(View.GONE);
                                                    cardYear.setBackgroundResource(R.drawable.grey_edit_text);

                                                    if (cardCvv.getText().toString().length() < 3) {
                                                        cardExpiryError.setVisibility(View.VISIBLE);
                                                        cardExpiryError.setText(Application.getString("error_cvv_number", R.string.error_cvv_number));
                                                        cardCvv.requestFocus();
                                                        cardCvv.setBackgroundResource(R.drawable.white_edit_text_error);
                                                    } else {
                                                        cardExpiryError.setVisibility(View.GONE);
                                                        cardCvv.setBackgroundResource(R.drawable.grey_edit_text);

                                                        // On this gateway the number must have at least 16
                                                        // characters or exactly the scheme's length, and the
                                                        // CVV is checked further down to be at most 4
                                                        // characters for American Express and 3 otherwise.
                                                        if (cardNumber.getText().toString().trim().length() < 16
                                                                && cardNumber.getText().toString().trim().length() != card_length) {
                                                            // Reached when the number is shorter than 16 and
                                                            // differs from card_length. For example, a 15-digit
                                                            // number that started "37" passes because
                                                            // card_length is 15, while a 14-digit number with
                                                            // card_length 16 fails.
                                                            card_numError.setVisibility(View.VISIBLE);
                                                            card_numError.setText(Application.getString("error_card_number", R.string.error_card_number));
                                                            cardNumber.requestFocus();
                                                            cardNumber.setBackgroundResource(R.drawable.white_edit_text_error);

                                                        } else if (Integer.parseInt(cardMonth.getText().toString().trim()) < 1
                                                                || Integer.parseInt(cardMonth.getText().toString().trim()) > 12) {
                                                            cardExpiryError.setVisibility(View.VISIBLE);
                                                            cardExpiryError.setText(Application.getString("error_card_expiry", R.string.error_card_expiry));
                                                            cardMonth.requestFocus();
                                                            cardMonth.setBackgroundResource(R.drawable.white_edit_text_error);

                                                        } else if (cardCvv.getText().toString().trim().length() > ("American Express".equals(cardName) ? 4 : 3)) {
                                                            // The earlier check requires at least three CVV
                                                            // characters. So a Visa CVV must be exactly 3
                                                            // characters, and an American Express CVV 3 or 4.
                                                            cardExpiryError.setVisibility(View.VISIBLE);
                                                            cardExpiryError.setText(Application.getString("error_cvv_number", R.string.error_cvv_number));
                                                            cardCvv.requestFocus();
                                                            cardCvv.setBackgroundResource(R.drawable.white_edit_text_error);

                                                        } else {
                                                            // Unlike the PayU path, this branch only checks that
                                                            // a label was entered. It does not put the label
                                                            // into any payment parameters.
                                                            if (saveCard.isChecked()) {
                                                                if (creditCardSavedCardLabel.getText().toString().trim().length() == 0) {
                                                                    savedCardLabelError.setVisibility(View.VISIBLE);
                                                                    creditCardSavedCardLabel.setBackgroundResource(R.drawable.white_edit_text_error);
                                                                    creditCardSavedCardLabel.requestFocus();
                                                                    savedCardLabelError.setText(Application.getString("add_label", R.string.add_label));
                                                                    break;
                                                                } else {
                                                                    savedCardLabelError.setVisibility(View.GONE);
                                                                    creditCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                                                                }
                                                            } else {
                                                                creditCardSavedCardLabel.setVisibility(View.GONE);
                                                            }
                                                            try {
                                                                Util.trackProductEvent(PayCreditCardActivity.this, "Credit Card Screen ", "Click on PAY now Button Rs : " + amountValue, "Pay Now");
                                                                Util.logBeginCheckout(PayCreditCardActivity.this, amountValue, "Pay Now");
                                                                // loadDCPayment shares this try with the tracking
                                                                // calls, so an exception thrown by either tracking
                                                                // call skips the payment call.
                                                                loadDCPayment();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // checkForOneTapCheckout runs afterwards only when
                                                            // mPaymentParams, which is filled only when the PayU
                                                            // branch of onCreate ran, is present.
                                                            if (mPaymentParams != null) {
                                                                checkForOneTapCheckout();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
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
     * Converts the typed card into PayU post data. It needs mPaymentParams, mPayuHashes and
     * payuConfig from the PayU branch of onCreate. Any exception is printed, and the screen stays
     * as it is.
     */
    private void processPayment() {
        try {
            // The payment hash comes from the parcel passed in. The card fields, the payment
            // gateway code "CC" and the one-tap flag are then copied onto the same params object
            // before the post data is built.
            mPaymentParams.setHash(mPayuHashes.getPaymentHash());
            postData = null;
            // lets convert payment details to post data to be sent to gateway servers
            mPaymentParams.setCardNumber(cardNumber.getText().toString().trim());
            mPaymentParams.setNameOnCard(cardHolderName.getText().toString().trim());
            mPaymentParams.setExpiryMonth(cardMonth.getText().toString().trim());
            mPaymentParams.setExpiryYear(cardYear.getText().toString().trim());
            mPaymentParams.setCvv(cardCvv.getText().toString().trim());
            mPaymentParams.setPg("CC");
            mPaymentParams.setEnableOneClickPayment(enableOneTapCheckout);
            Payu.setInstance(this);
            PaymentPostParams merchantHashParams = new PaymentPostParams(mPaymentParams, "CC");
            // PaymentPostParams turns the params into post data. Its code is 0 when the data was
            // built, and its result then holds the post body that payuConfig carries forward.
            postData = merchantHashParams.getPaymentPostParams();

            payuConfig.setData(postData.getResult());
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            // The itemised screen hands off to PaymentsActivity and waits for a result. Every
            // other screen type starts a background status-update task instead.
            if (screenType != null && screenType.trim().equalsIgnoreCase("MyAccItemised")) {
                // In the itemised branch a non-zero code shows the message in a toast, with no
                // navigation.
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    HashMap<String, String> commonParams = APIUtils.getCommonParam(sharedPreferences);
                    Intent intent = new Intent(PayCreditCardActivity.this, PaymentsActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("SCREEN_TYPE", screenType);
                    intent.putExtra("TRANS_Id", transactionId);
                    intent.putExtra("PAYMENT_AMOUNT", rechargeAmount);
                    // The msidn extra is added only when the common params from shared preferences
                    // lack it, with the selected mobile number used as the fallback.
                    if (commonParams.get("msidn") == null) {
                        intent.putExtra("msidn", selectedMobileNumber);
                    }
                    intent.putExtra("selected_mobile_no", selectedMobileNumber);
                    intent.putExtra("transaction_id", transactionId);
                    intent.putExtra("portal_transaction_id", portalTransactionId);
                    // Request code 100 is the one onActivityResult matches, and this is the only
                    // place in this activity that starts an activity for a result.
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
                }
            } else {
                if (postData.getCode() == 0) {
                    HashMap<String, String> commonParams = APIUtils.getCommonParam(sharedPreferences);
                    commonParams.put("selected_mobile_no", selectedMobileNumber);
                    commonParams.put("transaction_id", transactionId);
                    commonParams.put("portal_transaction_id", portalTransactionId);
                    commonParams.put("pg_name", "PayU");
                    // The common params are turned into the status-update request: the transaction
                    // ids and "PayU" as the gateway name are added, and any stored payment_type is
                    // removed.
                    commonParams.remove("payment_type");

                    Bundle bundle = new Bundle();
                    bundle.putString("SCREEN_TYPE", screenType);
                    bundle.putString("TRANS_Id", transactionId);
                    bundle.putString("PAYMENT_AMOUNT", rechargeAmount);
                    bundle.putString("selected_mobile_number", selectedMobileNumber);
                    if (commonParams.get("msidn") == null) {
                        commonParams.put("msidn", selectedMobileNumber);
                        bundle.putString("msidn", selectedMobileNumber);
                    }
                    bundle.putString("portal_transaction_id", portalTransactionId);
                    // Coupon fields are sent only when both the code and the offer amount are
                    // non-empty after trimming. For example, a saved code with an empty amount
                    // sends neither.
                    if (couponCode != null && couponCode.trim().length() > 0 &&
                            offerAmount != null && offerAmount.trim().length() > 0) {
                        commonParams.put("coupon_code", couponCode);
                        commonParams.put("offer_amount", offerAmount);
                    }
                    // The task receives this activity, the bundle built above and the PayU config.
                    // It is executed with the common params as the request body.
                    TaskUpdatePaymentTransactionStatusInfo executeServiceProcess =
                            new TaskUpdatePaymentTransactionStatusInfo(PayCreditCardActivity.this,
                                    bundle, payuConfig, "");
                    executeServiceProcess.execute("https://www.operator.example/apiv7/rechargenumber/quickupdatetransactionstatusinfo",
                            2, commonParams);
                } else {
                    Toast.makeText(this, postData.getResult(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touching a field clears its error label and restores the grey background. The month,
        // year and CVV fields all clear the shared expiry error.
        switch (view.getId()) {

            case R.id.txtCreditCardHolderName:
                cardHolderNameError.setVisibility(View.GONE);
                cardHolderName.setBackgroundResource(R.drawable.grey_edit_text);
                break;
            case R.id.txtCreditCardNumber:
                card_numError.setVisibility(View.GONE);
                cardNumber.setBackgroundResource(R.drawable.grey_edit_text);
                break;

            case R.id.txtCreditCardMonth:
                cardExpiryError.setVisibility(View.GONE);
                cardMonth.setBackgroundResource(R.drawable.grey_edit_text);
                break;


            case R.id.txtCreditCardYear:
                cardExpiryError.setVisibility(View.GONE);
                cardYear.setBackgroundResource(R.drawable.grey_edit_text);
                break;

            case R.id.txtCreditCardCVV:
                cardExpiryError.setVisibility(View.GONE);
                cardCvv.setBackgroundResource(R.drawable.grey_edit_text);
                break;
            case R.id.creditCardSavedCardLabel:
                creditCardSavedCardLabel.setBackgroundResource(R.drawable.grey_edit_text);
                savedCardLabelError.setVisibility(View.GONE);
                break;
        }
        // Returning false leaves the touch unconsumed, so the field still gets its normal focus
        // and cursor handling.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Handles the PaymentsActivity result from processPayment. Without data, it builds a
            // cancelled result for PaymentSuccessActivity. With data, it adds the screen type and
            // passes the intent on. Either way the child's resultCode is forwarded and this screen
            // finishes.
            if (requestCode == 100) {
                if (data == null) {
                    Intent intent = new Intent(context, PaymentSuccessActivity.class);
                    intent.putExtra("result", "Transaction cancelled due to back pressed by you!");
                    intent.putExtra("BACK", "cancelled");
                    intent.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, intent);
                } else {
                    data.putExtra("SCREEN_TYPE", screenType);
                    setResult(resultCode, data);
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED to the caller with the screen type and a BACK marker, and starts
        // no payment.
        Intent searchIntent = new Intent();
        searchIntent.putExtra("SCREEN_TYPE", screenType);
        searchIntent.putExtra("BACK", "BACK");
        setResult(RESULT_CANCELED, searchIntent);
        finish();
    }

    /**
     * Decides whether the card is stored for one-tap checkout, then calls processPayment. When
     * save-card is checked, processPayment runs only from a dialog button, so dismissing the
     * dialog without choosing starts no payment.
     */
    private void checkForOneTapCheckout() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            enableOneTapCheckout = 1;
                            // "Yes" stores the card under the typed label. "No" keeps the card
                            // name that onClick already set.
                            mPaymentParams.setCardName(creditCardSavedCardLabel.getText().toString().trim());
                            processPayment();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            enableOneTapCheckout = 0;
                            processPayment();
                            break;
                    }
                }
            };

            if (saveCard.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // show() does not wait for an answer, so setStoreCard(1) runs right away while the
                // dialog is open, and both buttons leave that value in place.
                builder.setMessage("Do you want to save your card for One Tap Checkout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                mPaymentParams.setStoreCard(1);
            } else {
                // With save-card unchecked, the card is neither stored nor enabled for one-tap
                // checkout, and payment starts at once.
                enableOneTapCheckout = 0;
                mPaymentParams.setStoreCard(0);
                processPayment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks a month and year against the current date. It rejects a month outside 1 to 12, a year
     * that is not four digits, any earlier year, and an earlier month of the current year.
     * Calendar months count from 0, hence the +1: in month 5 of year Y, month 4 of Y is rejected
     * and month 5 of Y is accepted.
     */
    public boolean validateExpiry(int month, int year) {
        boolean valid = true;
        Calendar cal = Calendar.getInstance();
        if ((month < 1 || month > 12) || String.valueOf(year).length() != 4) valid = false;
        else if (cal.get(Calendar.YEAR) > year || (cal.get(Calendar.YEAR) == year && (cal.get(Calendar.MONTH) + 1) > month))
            valid = false;
        return valid;
    }


    /**
     * Pays through CitrusClient with the typed card. It validates the card locally first, then
     * builds a PaymentBill from the fields read in onCreate and sends it with simpliPay. The
     * result arrives asynchronously in the callbacks below.
     */
    public void loadDCPayment() {
        final CitrusClient citrusClient = CitrusClient.getInstance(context);
        try {
            final String holderName, month, year, cvv, number;
            holderName = cardHolderName.getText().toString().trim();
            month = cardMonth.getText().toString().trim();
            year = cardYear.getText().toString().trim();
            cvv = cardCvv.getText().toString().trim();
            number = cardNumber.getText().toString().trim();

            // The card is wrapped as a DebitCardOption and must pass validateCard. If it fails, no
            // request is sent and only a toast appears.
            CardOption debitCardOption = new DebitCardOption(holderName, number, cvv, Month.getMonth(month), Year.getYear(year));
            boolean validDebitCard = debitCardOption.validateCard();
            if (validDebitCard ) {
                 DebitCardOption debitCardOption1 = new DebitCardOption(holderName, number, cvv, Month.getMonth(month), Year.getYear(year));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("merchantTxnId", merchantTxnId);
                jsonObject.put("requestSignature", requestSignature);
                jsonObject.put("merchantAccessKey", merchantAccessKey);
                jsonObject.put("returnUrl", returnUrl);
                // The notify URL is set to the same value as the return URL.
                jsonObject.put("notifyUrl", returnUrl);

                JSONObject amountJson = new JSONObject();
                amountJson.put("value", amountValue);
                // The amount is sent as the amountValue string with the currency fixed to INR.
                amountJson.put("currency", "INR");
                jsonObject.putOpt("amount", amountJson);

                JSONObject customParamsJson = new JSONObject();
                customParamsJson.put("platform", "mobile");
                // Coupon code and discount are sent as they came from shared preferences, which is
                // "" when nothing was stored.
                customParamsJson.put("CouponCode", couponCode);
                customParamsJson.put("itemized", "false");
                customParamsJson.put("Discount", offerAmount);

                jsonObject.put("customParameters", customParamsJson);

                String jsonStringParam = jsonObject.toString();
                PaymentBill bill = PaymentBill.fromJSON(jsonStringParam);

                 // The payer is identified by the selected mobile number, both as the mobile value
                 // and as the local part of an email-style identifier.
                 PaymentType.PGPayment  pgPayment = new PaymentType.PGPayment(bill,debitCardOption1,
                        new CitrusUser(selectedMobileNumber+"@operator.example",selectedMobileNumber));
                Log.d("pgPayment",pgPayment.toString());
                // The callbacks run after simpliPay answers, so the checks in onClick have already
                // returned by then.
                citrusClient.simpliPay(pgPayment, new ResponseCallback<TransactionResponse>() {
                    @Override
                    public void success(TransactionResponse transactionResponse) {
                        // On success, the confirmation layout is shown and common params are built
                        // with the mobile number and portal transaction id. A fallback msidn is
                        // added only when none is stored.
                        confirmationLayout.setVisibility(View.VISIBLE);

                         HashMap<String, String> commonParams = APIUtils.getCommonParam(getSharedPreferences("user",
                                 Context.MODE_PRIVATE));
                         if (commonParams.get("msidn") == null) {
                             commonParams.put("msidn", selectedMobileNumber);
                         }
                         commonParams.put("selected_mobile_no", selectedMobileNumber);
                         commonParams.put("portal_transaction_id", portalTransactionId);
                         // Non-itemised screens fetch transaction details through Util. The
                         // itemised screen instead runs an itemised payment status task with the
                         // transaction ids and amount.
                         if (!"MyAccItemised".equalsIgnoreCase(screenType)) {
                             Util.fetchTransactionDetails(PayCreditCardActivity.this, commonParams);
                         } else {
                             Util.ItimisedPaymentStatuss executeServiceProcess =
                                     new Util.ItimisedPaymentStatuss(PayCreditCardActivity.this, selectedMobileNumber,portalTransactionId,transactionId,amountValue);
                             executeServiceProcess.execute("https://www.operator.example/apiv7/customeraccount/getitemisedtransactiondetail",
                                     2, commonParams);
                         }

                    }

                    // An error whose status is named FAILED opens the failure screen and finishes
                    // this one. Any other status only shows the SDK message and leaves the form
                    // open for another try.
                    @Override
                    public void error(CitrusError error) {
                        // Handle transaction related errors
                        if (error.getStatus().name().equals("FAILED")) {
                            Intent intent = new Intent(PayCreditCardActivity.this, PaymentFailureActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(PayCreditCardActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        Log.d("Log", error.toString());
                    }
                });
            } else {
                // Shown when DebitCardOption.validateCard rejects the typed details. Nothing is
                // sent in that case.
                Toast.makeText(this, "Please Enter The Valid card Details", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    }
