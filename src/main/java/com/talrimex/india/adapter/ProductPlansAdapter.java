/*
 * Binds a RecyclerView of recharge plans, each showing amount, benefit text, validity, an optional
 * best-deal badge and a buy button. Each bind sets the visibility of the badge, the validity and
 * the button in every branch, so recycled holders do not keep settings from an earlier plan. A buy
 * tap stores the plan through APIUtils.setCurrentProductPlan. It then assembles request parameters
 * from the "user" SharedPreferences plus the plan, number, circle, token and version data, and
 * starts TaskVerifyRechargeAmount.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ProductPlansAdapter extends RecyclerView.Adapter<ProductPlansAdapter.ProductPlansViewHolder> {

    private ArrayList<ProductPlan> plansList;
    private Activity activity;
    /**
     * Number charged by every buy tap from this adapter; it also fills "msidn" when the common
     * parameters lack it.
     */
    private String numberToBeCharged;

    public ProductPlansAdapter(ArrayList<ProductPlan> planList, Activity activity, String numberToBeCharged) {
        this.plansList = planList;
        this.activity = activity;
        this.numberToBeCharged = numberToBeCharged;
    }

    @Override
    public ProductPlansViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_plan, parent, false);

        // The adapter's Activity becomes the holder's context.
        return new ProductPlansViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(final ProductPlansViewHolder _holder, final int position) {
        try {
            if (plansList != null && plansList.size() > 0) {
                final ProductPlan productPlan = plansList.get(position);
                // The badge shows only when bestDeals equals "yes" in any case; INVISIBLE keeps
                // the badge's space in the layout.
                if (!"yes".equalsIgnoreCase(productPlan.getBestDeals())) {
                    _holder.planBestDeal.setVisibility(View.INVISIBLE);
                } else {
                    _holder.planBestDeal.setVisibility(View.VISIBLE);
                    // Hindi locale uses its own badge image
                    int resId = "hi".equalsIgnoreCase(Application.appLanguage) ? R.drawable.best_offers : R.drawable.best_deal;
                    _holder.planBestDeal.setImageResource(resId);
                }

                // The amount is shown after a rupee sign, for example "₹ 199".
                _holder.amountView.setText("\u20B9 "+productPlan.getPlanAmount());
                String planBenefitToShow = productPlan.getPlanBenefit();
                // The Hindi benefit replaces the default only when the language is "hi" and the
                // Hindi text is non-empty; language "hi" with an empty Hindi benefit shows the
                // default text.
                if (Application.appLanguage.equalsIgnoreCase("hi") && !productPlan.getHindiBenefit().isEmpty()) {
                    planBenefitToShow = productPlan.getHindiBenefit();
                }
                _holder.planView.setText(planBenefitToShow);
                String vUrl = productPlan.getValidity();
                // Validity shows when it is non-null, non-blank and not "NO" in any case; "28
                // days" becomes "(" + label + ":28 days)", while "no" hides it.
                if (vUrl != null && !vUrl.trim().isEmpty() && !"NO".equalsIgnoreCase(vUrl)) {
                    _holder.planValifity.setText("(" + Application.getString("validity", R.string.validity) + ":" + vUrl + ")");
                    _holder.planValifity.setVisibility(View.VISIBLE);
                } else {
                    _holder.planValifity.setVisibility(View.INVISIBLE);
                }

                //if category is equal to special offer then we should not show validity below the amount field
                if("Special Offers".equalsIgnoreCase(productPlan.getCategoryName())){
                    _holder.planValifity.setVisibility(View.INVISIBLE);
                }
                // FRC plans can only be bought when marked as buyable
                if("FRC".equalsIgnoreCase(productPlan.getCategoryName())){
                    // For these plans canBuy must equal "yes" ignoring case; "Yes" shows the
                    // button, while null or "no" hide it.
                    if(!"yes".equalsIgnoreCase(productPlan.getCanBuy())){
                        _holder.buyButton.setVisibility(View.INVISIBLE);
                    } else {
                        _holder.buyButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    _holder.buyButton.setVisibility(View.VISIBLE);
                }


                _holder.buyButton.setText(Application.getString("buy", R.string.buy));
                _holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Block repeated taps for two seconds
                        _holder.buyButton.setClickable(false);
                        // The Handler is created on the thread running onClick, the main thread,
                        // so the re-enable runs there after 2000 ms and acts on this holder's
                        // button even if the holder is rebound meanwhile.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _holder.buyButton.setClickable(true);
                            }
                        }, 2000);
                        // The plan is stored through APIUtils before the request starts.
                        APIUtils.setCurrentProductPlan(productPlan);
                        SharedPreferences prefs = activity.getSharedPreferences("user", 0);
                        HashMap<String, String> params = APIUtils.getCommonParam(prefs);
                        params.put("plan_id", productPlan.getPlanId());
                        params.put("recharge_amount", productPlan.getPlanAmount());
                        params.put("selected_mobile_no", numberToBeCharged);
                        // The token value comes from APIUtils, looked up under the key
                        // "access_token".
                        params.put("access_token", APIUtils.getPayTMLinkedOrNot("access_token", activity));
                        String circleId = prefs.getString("current_circle_id", "");
                        // The circle id is added only when the stored preference is non-blank;
                        // otherwise any circle_id from the common parameters stays.
                        if (circleId != null && circleId.trim().length() > 0) {
                            params.put("circle_id", circleId);
                        }
                        // An "msidn" supplied by getCommonParam is kept; only a missing one is
                        // filled with the number being charged.
                        if (!params.containsKey("msidn")) {
                            params.put("msidn", numberToBeCharged);
                        }
                        try {
                            // If the package lookup fails, the app_version key is left out and the
                            // request still goes ahead.
                            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                            String version = pInfo.versionName;
                            params.put("app_version", version);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Util.trackProductEvent(activity,
                                "View Plan Screen : "+productPlan.getCategoryName(), "Click Buy Button Rs :" + productPlan.getPlanAmount()+" "+productPlan.getCategoryName(), "Buy");
                        Util.logAddToCart(activity,
                                "" + productPlan.getPlanAmount(), "Buy");
                        // The Android OS release string, such as "9".
                        params.put("android_version", Build.VERSION.RELEASE);
                        //page key for plans
                        params.put("page_key","plans");
                        // The same params map goes to both the constructor and execute, along with
                        // the endpoint and the integer 2.
                        TaskVerifyRechargeAmount taskVerifyRechargeAmount = new TaskVerifyRechargeAmount(activity, prefs, params);
                        taskVerifyRechargeAmount.execute("https://api.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows; otherwise the list size.
        return (plansList != null && plansList.size() > 0) ? plansList.size() : 0;
    }

    /**
     * Caches the row's views; mContext is the adapter's Activity.
     */
    public static class ProductPlansViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView amountView;
        TextView planView;
        Button buyButton;
        TextView planValifity;
        ImageView planBestDeal;
        Context mContext;

        public ProductPlansViewHolder(View itemView, Context context) {
            super(itemView);
            try {
                amountView = (TextView) itemView.findViewById(R.id.pp_amount);
                planView = (TextView) itemView.findViewById(R.id.bal_check_pack_details_field);
                buyButton = (Button) itemView.findViewById(R.id.rchg_main_plan_buy_button_id);
                planValifity = (TextView) itemView.findViewById(R.id.plan_validity);
                planBestDeal = (ImageView) itemView.findViewById(R.id.plan_best_deal);
                mContext = context;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == buyButton.getId()) {
                int position = getLayoutPosition();
            }
        }
    }
}
