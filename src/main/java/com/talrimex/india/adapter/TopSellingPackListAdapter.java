/*
 * Renders ProductPlan rows with benefit text, validity, amount and a best-deal badge, and starts a
 * recharge verification when a row's buy button is tapped. Text and badge choices follow
 * Application.appLanguage: with "hi", the Hindi benefit and an alternate badge image are used. The
 * buy handler records analytics and stores the plan through APIUtils.setCurrentProductPlan. It
 * then builds a request from the common parameters in the "user" preferences plus the plan and
 * mobile number, and hands it to TaskVerifyRechargeAmount.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class TopSellingPackListAdapter extends ArrayAdapter {
    private Activity activity;
    private ArrayList<ProductPlan> mPlansBestDeals;
    private String TAG = "TopSellingPackListAdapter";
    private String mobileNumberToBeCharged;

    public TopSellingPackListAdapter(Activity activity, int textViewResourceId, String selectedNumber, ArrayList<ProductPlan> planBestDeals) {
        super(activity, textViewResourceId);
        this.activity = activity;
        // The plan list is kept here and the superclass receives none, so getCount and getView
        // read only mPlansBestDeals.
        this.mPlansBestDeals = planBestDeals;
        this.mobileNumberToBeCharged = selectedNumber;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            rowView = LayoutInflater.from(activity).inflate(R.layout.row_product_plan, parent, false);
            // The inner try means a failure while filling the fields still returns the inflated
            // row, partly filled.
            try {
                TextView amount = (TextView) rowView.findViewById(R.id.pp_amount);
                Button buyBtn = (Button) rowView.findViewById(R.id.rchg_main_plan_buy_button_id);
                TextView description = (TextView) rowView.findViewById(R.id.bal_check_pack_details_field);
                TextView validity = (TextView) rowView.findViewById(R.id.plan_validity);
                final ImageView bestDeal = (ImageView) rowView.findViewById(R.id.plan_best_deal);
                final ProductPlan productPlan = mPlansBestDeals.get(position);

                String plan_benefit = productPlan.getPlanBenefit();

                // The Hindi benefit replaces the default only when the language is "hi" and the
                // Hindi text is non-empty.
                if(Application.appLanguage.equalsIgnoreCase("hi"))
                    if(!productPlan.getHindiBenefit().isEmpty())
                        plan_benefit = productPlan.getHindiBenefit();

                description.setText(plan_benefit);
                String validity_time = "N/A";
                // Validity shows "N/A" unless the value is non-null, non-empty and not the text
                // "NaN" in any case. For example, "28 days" is shown as given, while "nan" becomes
                // "N/A".
                if(productPlan.getValidity() != null && !productPlan.getValidity().isEmpty() && !productPlan.getValidity().equalsIgnoreCase("NaN"))
                    validity_time = productPlan.getValidity();
                validity.setText(validity_time);
                // The amount string is shown after a currency sign and a space.
                amount.setText("\u20B9 " + productPlan.getPlanAmount());
                // The badge shows only when getBestDeals equals "yes" in any case. A null value
                // hides it.
                if (productPlan.getBestDeals() != null && productPlan.getBestDeals().equalsIgnoreCase("yes")) {
                    bestDeal.setVisibility(View.VISIBLE);
                    if ("hi".equalsIgnoreCase(Application.appLanguage))
                        bestDeal.setImageResource(R.drawable.best_offers);
                    else
                        bestDeal.setImageResource(R.drawable.best_deal);
                } else {
                    bestDeal.setVisibility(View.GONE);
                }

                buyBtn.setText(Application.getString("buy", R.string.buy));
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Analytics failures are caught here, so an exception from tracking does
                        // not stop the recharge request below.
                        try {
                            Util.trackProductEvent(activity, "Exclusive Offer Page", "Exclusive Offer Buy Button Click Rs :" + productPlan.getPlanAmount(), "Recharge Initiated ");
                            Util.logViewItem(activity, "Recharge Initiated");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The chosen plan is recorded through APIUtils before the request starts.
                        APIUtils.setCurrentProductPlan(productPlan);
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("user",
                                Activity.MODE_PRIVATE);
                        HashMap<String, String> param = APIUtils.getCommonParam(sharedPreferences);
                        param.put("recharge_amount", productPlan.getPlanAmount());
                        param.put("selected_mobile_no", mobileNumberToBeCharged);
                        // msidn is added only when getCommonParam did not already supply it, so a
                        // value from preferences takes precedence over the selected number.
                        if (!param.containsKey("msidn")) {
                            param.put("msidn", mobileNumberToBeCharged);
                        }
                        param.put("plan_id", productPlan.getPlanId());
                        param.put("page_key", "plans");
                        // The same parameter map goes to the task's constructor and also as an
                        // execute argument.
                        new TaskVerifyRechargeAmount(activity, sharedPreferences, param)
                                .execute("https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr",
                                        2, param);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();

            }

        } catch (Exception e) {
            // If inflation itself fails, convertView is returned instead, and it may be null.
            rowView = convertView;
            e.printStackTrace();

        }
        return rowView;
    }




    @Override
    public int getCount() {
        return mPlansBestDeals == null ? 0 : mPlansBestDeals.size();
    }

}
