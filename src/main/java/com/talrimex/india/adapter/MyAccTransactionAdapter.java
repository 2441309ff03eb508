/*
 * Lists past transactions as rows showing date, amount and pack type, with a popup for the pack's
 * benefit text and a buy button that starts a recharge request for one fixed number. getView
 * inflates a fresh row on every call and wires both click handlers to the TransactionDetails at
 * that position, so each handler uses its own row's data. The buy handler builds request
 * parameters from the "user" SharedPreferences, adds the amount, number, page key and plan id, and
 * hands them to TaskVerifyRechargeAmount.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.TransactionDetails;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccTransactionAdapter extends ArrayAdapter {
    private Activity activity;
    private ArrayList<TransactionDetails> transList;
    /**
     * Mobile number sent with every recharge request from this adapter; it is the same for all
     * rows.
     */
    private String numberToBeCharged;

    public MyAccTransactionAdapter(Activity activity, int pack_text, ArrayList<TransactionDetails> transactionList, String number) {
        // The layout id goes only to the superclass; getView inflates its own row layout, and
        // getCount reads transList rather than the superclass's item store.
        super(activity, pack_text);
        this.activity = activity;
        this.transList = transactionList;
        this.numberToBeCharged = number;
    }

    public int getCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return transList == null ? 0 : transList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            final TransactionDetails transactionDetails = transList.get(position);
            // A new row is inflated on every call and the passed-in view is not reused, so no
            // listener or button state from an earlier position carries into this row.
            view = LayoutInflater.from(activity).inflate(R.layout.row_tr, parent, false);

            TextView dateV = (TextView) view.findViewById(R.id.tr_date_value_id);
            dateV.setText(transactionDetails.getDate());

            TextView amtV = (TextView) view.findViewById(R.id.tr_amt_id);
            amtV.setText(transactionDetails.getAmount());

            Button buyV = (Button) view.findViewById(R.id.tr_details_buy_btn_id);
            buyV.setText(Application.getString("buy", R.string.buy));

            TextView packV = (TextView) view.findViewById(R.id.tr_pack_id);
            packV.setText(transactionDetails.getType());

            // The underline marks the pack text as tappable; tapping it opens the details dialog
            // built below.
            packV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            packV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog alertDialog = new Dialog(activity, R.style.CustomDialogTheme);
                    alertDialog.setContentView(R.layout.dialog_nav_access_alert);
                    alertDialog.setCanceledOnTouchOutside(true);

                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView tvCall = (TextView) alertDialog.findViewById(R.id.call_id);
                    Button btnOk = (Button) alertDialog.findViewById(R.id.alert_ok_button);
                    btnOk.setText(Application.getString("ok", R.string.ok));
                    TextView alertTitle = (TextView) alertDialog.findViewById(R.id.title_dialog_id);
                    alertTitle.setText(Application.getString("details", R.string.details));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    // An empty benefit shows the localized "no detail found" text instead of the
                    // benefit.
                    if (transactionDetails.getBenefit().isEmpty()) {
                        tvCall.setText(Application.getString("no_detail_found", R.string.no_detail_found));
                    } else {
                        // Non-English languages show the Hindi benefit when available
                        if (Application.appLanguage.equalsIgnoreCase("en")) {
                            tvCall.setText(transactionDetails.getBenefit());
                        } else {
                            String hindi = transactionDetails.getBenefitHindi();
                            // When the Hindi benefit is empty the default benefit is shown; for
                            // example, language "hi" with an empty Hindi benefit shows the default
                            // text.
                            String benefit = hindi.isEmpty() ? transactionDetails.getBenefit() : hindi;
                            tvCall.setText(benefit);
                        }
                    }

                    alertDialog.show();
                }
            });
            buyV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Analytics calls are wrapped so that a tracking failure does not stop the
                    // recharge request below.
                    try {
                        Util.trackProductEvent(activity,
                                "My Accounts Transaction Details", "Click on Buy button Rs : " + transactionDetails.getAmount(), "Buy");
                        Util.logAddToCart(activity,
                                "" + transactionDetails.getAmount(), "Buy button");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String planAmount = transactionDetails.getAmount();
                    Log.i("MyAccTransactionAdapter", "%%%%%%%%%%%%%%%%%%%% Mobile Info :: " + numberToBeCharged + "::" + planAmount);
                    // Mode 0 is Context.MODE_PRIVATE. getCommonParam builds the base map from
                    // these preferences, and the row keys put below replace any base entries with
                    // the same names.
                    SharedPreferences prefs = activity.getSharedPreferences("user", 0);
                    HashMap<String, String> params = APIUtils.getCommonParam(prefs);
                    params.put("recharge_amount", planAmount);
                    params.put("selected_mobile_no", numberToBeCharged);
                    params.put("page_key", "past_trans");
                    params.put("plan_id", transactionDetails.getPlanId());
                    // The same params map goes to both the constructor and execute, along with the
                    // endpoint and the integer 2.
                    TaskVerifyRechargeAmount taskVerifyRechargeAmount = new TaskVerifyRechargeAmount(activity, prefs, params);
                    taskVerifyRechargeAmount.execute("https://api.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
                }
            });

            // Only an isActive value of exactly "no" disables and dims the button to half opacity;
            // the comparison is case-sensitive, so "No" or null leave it enabled.
            if ("no".equals(transactionDetails.getIsActive())) {
                buyV.setEnabled(false);
                buyV.setAlpha((float) 0.5);
            } else {
                buyV.setEnabled(true);
                buyV.setAlpha((float) 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
