/*
 * Static helpers for the payment flow. The Paytm dialogs collect a number or an OTP, or confirm a
 * linked wallet, and hand those values to methods of PaymentOptionsActivity, so their context must
 * be that activity. Analytics helpers send Google Analytics hits through the Application's
 * trackers and log Firebase events, and two helpers post a notification or schedule an alarm for
 * StaticnotificationService. Two JsonTaskBase subclasses read transaction-status JSON in
 * onTaskComplete and open a success or failure screen, and most helpers wrap their work in
 * try/catch and only print what fails.
 */
package com.talrimex.india.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.screens.Payment.ItemisedPaymentSuccessActivity;
import com.talrimex.india.screens.Payment.PaymentFailureActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.Payment.PaymentSuccessActivity;
import com.talrimex.india.screens.service.StaticnotificationService;

import java.util.HashMap;

import org.json.JSONObject;

public class Util {


    /**
     * Shows a short toast with the given message.
     *
     * @param ctx
     * @param msg
     */
    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a dialog prefilled with mobileNumber in which the user confirms the wallet number.
     * Send OTP passes the text to PaymentOptionsActivity.PYTM, so context must be that activity.
     * Any exception while building or showing the dialog is printed and no dialog appears.
     */
    public static void showPaytmNumberDialog(final Context context, String mobileNumber) {
        try {
            final Dialog dialog = new TransparentDialog(context, R.style.MDialog);
            dialog.setContentView(R.layout.paytm_number_dialog);

            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText(Application.getString("link_paytm_wallet", R.string.link_paytm_wallet));

            TextView message = (TextView) dialog.findViewById(R.id.message);
            message.setText(Application.getString("send_otp_msg", R.string.send_otp_msg));


            TextView enterText = (TextView) dialog.findViewById(R.id.enter_regis_number);
            enterText.setText(Application.getString("enter_reg_paytm_number", R.string.enter_reg_paytm_number));

            final EditText numberEdittextView = (EditText) dialog.findViewById(R.id.numberEdittextView);
            numberEdittextView.setText(mobileNumber);
            final Button cancle = (Button) dialog.findViewById(R.id.cancle);
            final Button sendOTP = (Button) dialog.findViewById(R.id.sendOTP);

            // The label is upper-cased after lookup, so the button shows the localized text in
            // capitals whatever case the string resource uses.
            String sendOTPText = Application.getString("send_otp", R.string.send_otp).toUpperCase();
            sendOTP.setText(sendOTPText);
            // Back presses and outside touches no longer close the dialog, so only Cancel or a
            // successful Send OTP dismisses it.
            dialog.setCancelable(false);

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sendOTP.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String number = numberEdittextView.getEditableText().toString();
                    // Empty input and input shorter than 10 characters get the same message. Only
                    // the length is checked, so "98765" is rejected while any text of 10 or more
                    // characters, digits or not, is passed on.
                    if (number.equals("")) {
                        Util.showToast(context, Application.getString("plz_enter_valid_no", R.string.plz_enter_valid_no));
                    } else if (number.length() < 10) {
                        Toast.makeText(context, Application.getString("plz_enter_valid_no", R.string.plz_enter_valid_no), Toast.LENGTH_SHORT).show();
                    } else {
                        ((PaymentOptionsActivity) context).PYTM(number);


                        // The dialog closes only after the number has been handed to the activity;
                        // rejected input leaves it open for correction.
                        dialog.dismiss();
                    }
                }

            });

            APIUtils.dismissDialog();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable dialog for the OTP sent to number. Resend asks
     * PaymentOptionsActivity.REPYTM for a new code and closes this dialog. Validate passes the
     * typed OTP, secret_key, number and this dialog itself to validateOtp and does not dismiss it
     * here, so that method decides when the dialog closes.
     */
    public static void showPaytmOtpDialog(final Context context, final String secret_key, final String number) {
        try {
            final Dialog dialog = new TransparentDialog(context, R.style.MDialog);
            dialog.setContentView(R.layout.paytm_otp_dialog);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText(Application.getString("link_paytm_wallet", R.string.link_paytm_wallet));

            TextView enterOTP = (TextView) dialog.findViewById(R.id.enter_otp);
            enterOTP.setText(Application.getString("enter_otp_text", R.string.enter_otp_text));
            title.setText(Application.getString("link_paytm_wallet", R.string.link_paytm_wallet));

            // Despite its name, this field holds the OTP input view, not the phone number.
            final EditText numberEdittextView = (EditText) dialog.findViewById(R.id.otpEdittextView);
            final Button cancle = (Button) dialog.findViewById(R.id.cancle);
            final Button reSendOTP = (Button) dialog.findViewById(R.id.resendOTP);
            String reSendText = Application.getString("resend_otp", R.string.resend_otp).toUpperCase();
            reSendOTP.setText(reSendText);
            final Button validate = (Button) dialog.findViewById(R.id.validate);
            String vailidText = Application.getString("validate_otp", R.string.validate_otp).toUpperCase();
            validate.setText(vailidText);
            dialog.setCancelable(false);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            reSendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ((PaymentOptionsActivity) context).REPYTM(number);
                    // Resending closes this dialog, so a repeated OTP entry needs a new call to
                    // this method.
                    dialog.dismiss();
                }
            });
            validate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String otpPin = numberEdittextView.getEditableText().toString();
                    // Only an empty entry is rejected here; any other text, whatever its length,
                    // goes to validateOtp.
                    if (otpPin.equals("")) {
                        Util.showToast(context, Application.getString("plzentr_otpt", R.string.plzentr_otpt));
                    } else {
                        ((PaymentOptionsActivity) context).validateOtp(otpPin, secret_key, number, dialog);
                    }
                }

            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows message in a non-cancelable error dialog and picks the visibility of the title and
     * Paytm logo from message first, then from failureFor. The first matching branch wins, and an
     * unmatched pair keeps the layout's defaults. A null message passes the first check but throws
     * at the second, so the catch leaves no dialog shown.
     */
    public static void showPaytmErrorDialog(final Context context, String message, String failureFor) {
        try {
            final Dialog dialog = new TransparentDialog(context, R.style.MDialog);
            dialog.setContentView(R.layout.paytm_error);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText(Application.getString("oops", R.string.oops));
            ImageView image = (ImageView) dialog.findViewById(R.id.logoPaytm);
            TextView paytmErrorTitel = (TextView) dialog.findViewById(R.id.paytemErrorTitel);
            final TextView error_Message = (TextView) dialog.findViewById(R.id.error_messageId);
            if ("It seems you are not connected to the internet. Please try again when you have a working internet connection."
                    .equalsIgnoreCase(message)) {
                // The offline message hides the title and makes the logo invisible; INVISIBLE
                // keeps the logo's space in the layout, unlike GONE.
                paytmErrorTitel.setVisibility(View.GONE);
                image.setVisibility(View.INVISIBLE);
            } else if (message.equalsIgnoreCase("Session expired. Please register again.")) {
                // The session-expired message hides only the title and leaves the logo as laid
                // out.
                paytmErrorTitel.setVisibility(View.GONE);
            } else if ("NumberValidation".equalsIgnoreCase(failureFor)) {
                // Number-validation failures show both the title and the logo, even if the layout
                // hides them by default.
                paytmErrorTitel.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if ("capturePayment".equalsIgnoreCase(failureFor)) {
                paytmErrorTitel.setVisibility(View.GONE);
                image.setVisibility(View.INVISIBLE);
            }
            // Cancel and Go Back do the same thing here: both only dismiss the dialog.
            final Button cancle = (Button) dialog.findViewById(R.id.cancle);
            final Button goBack = (Button) dialog.findViewById(R.id.goBack);
            String goBackText = Application.getString("go_back", R.string.go_back);
            goBack.setText(goBackText);
            dialog.setCancelable(false);
            error_Message.setText(message);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirms that the wallet is linked. Cancel and OK both dismiss the dialog and then pass
     * balance, responseCode, access_token and number to PaymentOptionsActivity.setPayTMBalance, so
     * the values reach the activity whichever button is pressed.
     */
    public static void showPaytmLinkedDialog(final Context context, final String balance, final String responseCode, final String access_token, final String number) {
        try {
            final Dialog dialog = new TransparentDialog(context, R.style.MDialog);
            dialog.setContentView(R.layout.paytm_linked);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText(Application.getString("link_paytm_wallet", R.string.link_paytm_wallet));

            TextView message = (TextView) dialog.findViewById(R.id.message);
            message.setText(Application.getString("paytm_link_success", R.string.paytm_link_success));
            final Button cancle = (Button) dialog.findViewById(R.id.cancle);
            final Button button = (Button) dialog.findViewById(R.id.linkeoK);
            String linkText = Application.getString("ok", R.string.ok);
            button.setText(linkText);
            dialog.setCancelable(false);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((PaymentOptionsActivity) context).setPayTMBalance(balance, responseCode, access_token, number);
                }
            });
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((PaymentOptionsActivity) context).setPayTMBalance(balance, responseCode, access_token, number);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tags the default tracker with screenName before sending, so the HitBuilders.c hit built here
     * carries that name. Failures such as a non-Application application class are printed and
     * nothing is sent.
     */
    public static void sendScreenView(Activity activity, String screenName) {
        try {
            Tracker tracker = ((Application) activity.getApplication()).getDefaultTracker();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.c().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends one hit built by HitBuilders.a from productId, productName and category on the
     * default tracker. Only then does category choose an extra ecommerce hit on the tracker from
     * getTracker: "Recharge Initiated" sends a product-detail view, "BUY" an add action, and any
     * other value sends nothing more.
     */
    public static void trackProductEvent(Activity activity, String productId, String productName, String category) {
        try {
            ((Application) activity.getApplication()).getDefaultTracker()
                    .send(new HitBuilders.a()
                            .m(productId)
                            .n(productName)
                            .o(category)
                            .build());

            // A null category reaches this check after the first hit has already been sent, and
            // the exception ends in the catch.
            if (category.equalsIgnoreCase("Recharge Initiated")) {
                // Two Product objects with the same fields: one is listed as an impression under
                // "Related Products", the other as the product whose detail is viewed, both at
                // position 1.
                Product promoProductIdentifier = new Product()
                        .setId(productId)
                        .setName(productName)
                        .setCategory(category)
                        .setPosition(1);
                Product productToView = new Product()
                        .setId(productId)
                        .setName(productName)
                        .setCategory(category)
                        .setPosition(1);
                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

                HitBuilders.c builder = new HitBuilders.c()
                        .addImpression(promoProductIdentifier, "Related Products")
                        .addProduct(productToView)
                        .setProductAction(productAction);

                Tracker tracker = ((Application) activity.getApplication()).getTracker();
                tracker.setScreenName("Product View");
                tracker.send(builder.build());

            } else if (category.equalsIgnoreCase("BUY")) {
                // In this branch the fields are filled differently from the branch above: name
                // takes productId, variant takes productName, id takes category (always some case
                // of "BUY" here), and price is fixed at 5 with quantity 1.
                Product promoAd = new Product()
                        .setName(productId)
                        .setPrice(5)
                        .setVariant(productName)
                        .setId(category)
                        .setQuantity(1);

                ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

                Tracker tracker = ((Application) activity.getApplication()).getTracker();
                HitBuilders.c builder = new HitBuilders.c()
                        .addProduct(promoAd)
                        .setProductAction(productAction);
                tracker.setScreenName("Add to Cart");
                tracker.send(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a checkout-step-1 hit with one product whose price comes from amount and whose
     * checkout option is couponCode. For example, amount "199" gives a price of 199.0. A null or
     * non-numeric amount throws before anything is sent, and the catch only prints it.
     */
    public static void trackCheckout(Activity activity, String amount, String productId, String productName, String category, String couponCode) {

        try {

            Product product = new Product().setId(productId)
                    .setName(productName)
                    .setCategory(category)
                    .setPrice(Double.parseDouble(amount.trim()))
                    .setQuantity(1);


            ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                    .setCheckoutStep(1)
                    .setCheckoutOptions(couponCode);

            HitBuilders.c builder = new HitBuilders.c()
                    .addProduct(product)
                    .setProductAction(productAction);

            Tracker tracker = ((Application) activity.getApplication()).getTracker();
            tracker.setScreenName("CheckOut");
            tracker.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Firebase VIEW_ITEM event with a fixed item id of "1", plan_name as the item name and
     * content type "Text".
     */
    public static void logViewItem(Context context, String plan_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, plan_name);//product name
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs ADD_TO_CART with the amount stored as a string, exactly as passed, under the PRICE key.
     */
    public static void logAddToCart(Context context, String rechargeAamount, String plan_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.PRICE, rechargeAamount);//purchase amount
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, plan_name);//product name
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as logAddToCart but logged as BEGIN_CHECKOUT, with the content type in lower
     * case "text".
     */
    public static void logBeginCheckout(Context context, String rechargeAamount, String plan_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.PRICE, rechargeAamount);//purchase amount
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, plan_name);//product detail
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds transactionId to the price, plan and content-type fields and logs the whole set as
     * ECOMMERCE_PURCHASE.
     */
    public static void logEcommercePurchase(Context context, String rechargeAamount, String transactionId, String plan_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);//transaction id
            bundle.putString(FirebaseAnalytics.Param.PRICE, rechargeAamount);//purchase amount
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, plan_name);//product detail
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a CitrusTranDetails task against a fixed transaction-detail URL with method code 2
     * and valuePairs. The response is handled in CitrusTranDetails.onTaskComplete, which opens the
     * success or failure screen from context.
     */
    public static void fetchTransactionDetails(Context context, HashMap<String, String> valuePairs) {

        new CitrusTranDetails(context).execute("https://www.api-host.example/apiv7/rechargenumber/quickgettransactiondetail", 2, valuePairs);
    }

    /**
     * Sends a purchase hit for one product. Unlike the other tracking helpers, nothing here is
     * caught, so a null or non-numeric amount throws to the caller. For example, category "Mobile"
     * and amount "199" give product name "Mobile 199" and a price and revenue of 199.0, both keyed
     * to portal_transid.
     */
    public static void trackTransactionSuccess(Activity activity, String amount, String couponCode, String portal_transid, String productCategory) {


        Product product = new Product()
                .setId(portal_transid)
                .setName(productCategory + " " + amount)
                .setCategory(productCategory)
                .setBrand("Carrier")
                .setPrice(Double.parseDouble(amount))
                .setCouponCode(couponCode)
                .setQuantity(1);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(portal_transid)
                .setTransactionAffiliation("Carrier APP")
                .setTransactionRevenue(Double.parseDouble(amount))
                .setTransactionCouponCode(couponCode);

        HitBuilders.c builder = new HitBuilders.c()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker tracker = ((Application) activity.getApplication()).getTracker();
        tracker.setScreenName("Transaction Success");
        tracker.send(builder.build());
    }


    /**
     * Task whose onTaskComplete turns the transaction-detail JSON into a screen change. It needs
     * context to start PaymentSuccessActivity or PaymentFailureActivity.
     */
    static class CitrusTranDetails extends JsonTaskBase {


        Context context;

        public CitrusTranDetails(Context context) {
            this.context = context;
        }

        @Override
        protected void onTaskComplete(JSONObject jsonObject) {
            try {
                // This runs first inside the try, so it happens whatever the response contains.
                APIUtils.dismissDialog();
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");
                // Success requires all of these: status "true", a "result" object, a
                // "transactionDetial" object inside it and recharge_status "success", each
                // compared case-insensitively. Any other combination falls to one of the failure
                // branches, and all of them open PaymentFailureActivity with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if ("true".equalsIgnoreCase(status)) {
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result != null) {
                        JSONObject transactionDetial = result.optJSONObject("transactionDetial");
                        if (transactionDetial != null) {
                            String rechargeStatus = transactionDetial.optString("recharge_status");
                            if ("success".equalsIgnoreCase(rechargeStatus)) {

                                String offerRecharge = transactionDetial.optString("offer_recharge_amount");
                                String offerTitle = transactionDetial.optString("offer_title");

                                Intent intent = new Intent(context, PaymentSuccessActivity.class);
                                intent.putExtra("payment_type", "other");
                                intent.putExtra("recharge_amount", transactionDetial.optString("recharge_amount"));
                                intent.putExtra("order_id", transactionDetial.optString("order_id"));
                                // These are two separate extras: "offerImage" is always "no",
                                // while "offer_image" carries the response value.
                                intent.putExtra("offerImage", "no");
                                intent.putExtra("offer_image", transactionDetial.optString("offer_image"));
                                intent.putExtra("mainBalance", transactionDetial.optString("mainBalance"));
                                intent.putExtra("msidn", transactionDetial.optString("msidn"));
                                // optString returns "" for a missing key, so no COUPON_CODE extra
                                // is added when the response has no coupon or an empty one.
                                if (!transactionDetial.optString("coupon_code").equalsIgnoreCase(""))
                                    intent.putExtra("COUPON_CODE", transactionDetial.optString("coupon_code"));

                                intent.putExtra("status", "true");
                                // The same msidn value is sent under both "msidn" and
                                // "selected_mobile_no".
                                intent.putExtra("selected_mobile_no", transactionDetial.optString("msidn"));
                                intent.putExtra("productcategory", transactionDetial.optString("productCategory"));
                                context.startActivity(intent);
                            } else if (rechargeStatus.equalsIgnoreCase("failure")) {
                                Intent intent = new Intent(context, PaymentFailureActivity.class);
                                // CLEAR_TOP brings back an existing PaymentFailureActivity from
                                // the back stack and removes the activities above it, instead of
                                // stacking another copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, PaymentFailureActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, PaymentFailureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, PaymentFailureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, PaymentFailureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Posts an auto-cancelling notification with the default sound, vibration and lights, tinted
     * app_blue, that opens intent when tapped. Request code 1 with FLAG_UPDATE_CURRENT replaces
     * the extras of a matching earlier PendingIntent with this intent's. The fixed notification id
     * 1 makes each call replace the previous notification instead of adding another.
     */
    public static void showNotification(Activity parent, Context context, Intent intent, String message) {
        try {
            int color = context.getResources().getColor(R.color.app_blue);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.newgcm)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setContentTitle("Carrier")
                            .setContentText(message)
                            .setColor(color)
                            .setAutoCancel(true);
            // parent is used only to create the PendingIntent; resources, the builder and the
            // NotificationManager all come from context.
            PendingIntent contentIntent = PendingIntent.getActivity(parent, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, mBuilder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves isBrowse as "Yes" in the "user" preferences with a synchronous commit, then schedules
     * StaticnotificationService to start by an RTC_WAKEUP alarm that can wake the device.
     */
    public static void startStaticNotificationAlarm(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("isBrowse", "Yes");
        editor.commit();
        Intent i = new Intent(context, StaticnotificationService.class);

        // Request code 0 with the same service intent produces a matching PendingIntent on every
        // call, which lets cancel find an alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // replace any pending alarm with a single one a little over two minutes from now
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 128571L, pendingIntent);
    }


    /**
     * Status task for an itemised payment. It keeps the number, portal and gateway transaction ids
     * and amount from the constructor so they can be forwarded as extras. context must be an
     * Activity, because it is finished after either result screen starts.
     */
    public static class ItimisedPaymentStatuss extends JsonTaskBase {

        String portal_transaction_id;
        String transaction_id;
        String rechargeAmount;
        String selected_mobile_number;
        Context context;

        public ItimisedPaymentStatuss(Context context, String selected_mobile_number, String portal_transaction_id, String transaction_Id, String rechargeAmount) {

            this.context = context;
            this.selected_mobile_number = selected_mobile_number;
            this.portal_transaction_id = portal_transaction_id;
            this.transaction_id = transaction_Id;
            this.rechargeAmount = rechargeAmount;
        }

        /**
         * Status "true" leads to reading result.item_trans_details. A missing result or details
         * object throws, and the catch leaves the user on the current screen. Any other status
         * only shows the server message in a toast.
         */
        @Override
        protected void onTaskComplete(JSONObject jsonObject) {
            try {
                String status = jsonObject.optString("status");
                String errMsg = jsonObject.optString("message");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject result = jsonObject.optJSONObject("result");
                    JSONObject item_trans_details = result.optJSONObject("item_trans_details");
                    String paymentType = item_trans_details.optString("payment_type");
                    String paymentGatewayId = item_trans_details.optString("payment_gateway_id");
                    String bankRefNo = item_trans_details.optString("BankRefNo");
                    String cardCategory = item_trans_details.optString("card_category");
                    String statusCode = item_trans_details.optString("status_code");
                    String statusMessage = item_trans_details.optString("status_message");
                    String order_status = item_trans_details.optString("order_status");

                    String invoiceUrl = null;
                    // invoiceUrl stays null when the key is absent, and the extra is added further
                    // down only when it is non-empty.
                    if (item_trans_details.has("invoice_url")) {
                        invoiceUrl = item_trans_details.optString("invoice_url");
                    }
                    // Compared after trimming and ignoring case, so " Success " counts as success.
                    // Any other value, including "", opens the failure screen.
                    if (order_status != null && order_status.trim().equalsIgnoreCase("success")) {
                        HashMap<String, String> hashMap = APIUtils.getCommonParam(context.getSharedPreferences("user", Context.MODE_PRIVATE));
                        hashMap.put("selected_mobile_no", selected_mobile_number);
                        hashMap.put("portal_transaction_id", portal_transaction_id);
                        // msidnMissing records whether the common parameters lacked an msidn, and
                        // the same flag later decides whether the selected number is also sent as
                        // an "msidn" extra.
                        boolean msidnMissing = hashMap.get("msidn") == null;
                        if (msidnMissing) {
                            hashMap.put("msidn", selected_mobile_number);
                        }
                        Intent intent = new Intent(context, ItemisedPaymentSuccessActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("recharge_amount", rechargeAmount);
                        intent.putExtra("selected_mobile_no", selected_mobile_number);
                        intent.putExtra("portal_transaction_id", portal_transaction_id);
                        intent.putExtra("transaction_id", transaction_id);
                        intent.putExtra("payment_type", paymentType);
                        intent.putExtra("payment_gateway_id", paymentGatewayId);
                        // The gateway name is fixed as "Citrus", whatever payment_gateway_id the
                        // response gives.
                        intent.putExtra("payment_gateway_name", "Citrus");
                        intent.putExtra("bank_ref_no", bankRefNo);
                        intent.putExtra("card_category", cardCategory);
                        intent.putExtra("status_code", statusCode);
                        intent.putExtra("status_message", statusMessage);
                        intent.putExtra("order_status", order_status);
                        if (invoiceUrl != null && !TextUtils.isEmpty(invoiceUrl)) {
                            intent.putExtra("invoiceUrl", invoiceUrl);
                        }
                        if (msidnMissing) {
                            intent.putExtra("msidn", selected_mobile_number);
                        }

                        // The new screen starts before the current activity finishes, so back
                        // navigation does not return to the payment screen.
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        Intent intent = new Intent(context, PaymentFailureActivity.class);
                        intent.putExtra("status", "false");
                        intent.putExtra("portal_transaction_id", portal_transaction_id);
                        // The failure screen gets the number under "selected_mobile_number", while
                        // the success screen gets it under "selected_mobile_no", so each receiver
                        // must read its own key.
                        intent.putExtra("selected_mobile_number", selected_mobile_number);
                        intent.putExtra("recharge_amount", rechargeAmount);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                } else {
                    // No navigation happens on this path, so the user stays on the current screen
                    // with only the message.
                    Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Every exception, including one from a missing JSON object or from casting
                // context to Activity, is only printed.
                e.printStackTrace();

            }
        }
    }
}
