/*
 * Shows a list of recharge plans, one row per ProductPlan, and starts a recharge request when a
 * row is tapped. onBindViewHolder fills in the amount, benefit text and validity, and stores the
 * plan on the row container as its tag. The click listener reads the plan back from that tag and
 * passes it to initiateRecharge. initiateRecharge records the plan with APIUtils, builds a request
 * map from the "user" preferences plus plan and device values, logs tracking events, and hands the
 * map to TaskVerifyRechargeAmount. The context given to the constructor must be an Activity,
 * because initiateRecharge casts it to one.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BestOffersAdapter extends RecyclerView.Adapter<BestOffersAdapter.BestOffersViewHolder> {

    /**
     * The constructor replaces this with its argument, which may be null; getItemCount treats null
     * as zero rows.
     */
    private List<ProductPlan> lstProducts = Collections.emptyList();
    private Context context = null;
    String numberToBeCharged = null;
    /**
     * Loaded once per adapter in the constructor and read by every BestOffersViewHolder, which can
     * reach it because the holder is an inner class.
     */
    Typeface tBold = null;

    public BestOffersAdapter(Context context, List<ProductPlan> lstProducts, String numberToBeCharged) {
        this.context = context;
        this.lstProducts = lstProducts;
        this.numberToBeCharged = numberToBeCharged;
        tBold = Typeface.createFromAsset(context.getAssets(), "fonts/TelenorFont/Telenor-Bold_1.otf");
    }

    @Override
    public BestOffersAdapter.BestOffersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_best_offer_for_number, viewGroup, false);

        return new BestOffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BestOffersAdapter.BestOffersViewHolder holder, int position) {
        ProductPlan plan = lstProducts.get(position);
        // The plan travels with the view as its tag, so the click handler gets the plan the row is
        // currently bound to, not one captured when the listener was created.
        holder.container.setTag(lstProducts.get(position));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductPlan plan = (ProductPlan) view.getTag();
                initiateRecharge(plan);
            }
        });

        holder.tvProductValue.setText("\u20b9 " + plan.getPlanAmount());

        String plan_benefit = plan.getPlanBenefit();
        // Hindi text replaces the default benefit only when the app language is "hi" and the
        // plan's Hindi benefit is non-empty; otherwise the default text is kept.
        if (Application.appLanguage.equalsIgnoreCase("hi") && !plan.getHindiBenefit().isEmpty()) {
            plan_benefit = plan.getHindiBenefit();
        }

        String validity = plan.getValidity();
        // A null, blank, "NO" or "NA" validity (the last two compared ignoring case) hides the
        // line. INVISIBLE rather than GONE keeps the space the validity line takes up.
        if (validity == null || validity.trim().isEmpty() || "NO".equalsIgnoreCase(validity) || "NA".equalsIgnoreCase(validity)) {
            holder.tvValidity.setVisibility(View.INVISIBLE);
        } else {
            holder.tvValidity.setText(Application.getString("validity", R.string.validity) + ":" + validity);
            holder.tvValidity.setVisibility(View.VISIBLE);
        }

        holder.tvBenefit.setText(plan_benefit);
    }

    @Override
    public int getItemCount() {
        return lstProducts != null ? lstProducts.size() : 0;
    }

    public class BestOffersViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductValue;
        public TextView tvBenefit;
        public TextView tvValidity;
        public LinearLayout container;

        public BestOffersViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_row_container);
            tvProductValue = (TextView) itemView.findViewById(R.id.tv_plan_amount);
            tvProductValue.setTypeface(tBold);

            tvBenefit = (TextView) itemView.findViewById(R.id.tv_plan_benefit);
            tvValidity = (TextView) itemView.findViewById(R.id.tv_plan_validity);

        }
    }

    private void initiateRecharge(ProductPlan plan) {
        try {
            APIUtils.setCurrentProductPlan(plan);

            // Mode 0 is Context.MODE_PRIVATE. These same "user" preferences feed the common
            // parameters and are passed on to the task.
            SharedPreferences user_data = context.getSharedPreferences("user", 0);
            HashMap params = APIUtils.getCommonParam(user_data);

            params.put("plan_id", plan.getPlanId());
            params.put("recharge_amount", plan.getPlanAmount());
            params.put("selected_mobile_no", numberToBeCharged);
            params.put("access_token", APIUtils.getPayTMLinkedOrNot("access_token", context));
            // circle_id is sent only when a non-blank id is stored under "current_circle_id".
            String circleId = user_data.getString("current_circle_id", "");
            if (circleId != null && circleId.trim().length() > 0) {
                params.put("circle_id", circleId);
            }
            // msidn and selected_mobile_no fall back to each other. If the common parameters lack
            // msidn, it takes the number being charged. If that number is empty,
            // selected_mobile_no takes msidn. Example: numberToBeCharged "" with msidn already in
            // the common map sends that msidn as selected_mobile_no.
            if (!params.containsKey("msidn")) {
                params.put("msidn", numberToBeCharged);
            }

            if (TextUtils.isEmpty(numberToBeCharged) && params.containsKey("msidn")) {
                params.put("selected_mobile_no", params.get("msidn"));
            }

            // A package-name lookup failure only drops app_version; the request still goes ahead.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                params.put("app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the context is not an Activity, this cast throws ClassCastException. The outer
            // catch swallows it and no request is sent.
            Util.trackProductEvent(((Activity) context), "View Plan Screen : " + plan.getCategoryName(), "Click Buy Button Rs :" + plan.getPlanAmount() + " " + plan.getCategoryName(), "Buy");
            Util.logAddToCart(context, plan.getPlanAmount() + "", "Buy");


            params.put("android_version", Build.VERSION.RELEASE);
            params.put("page_key", "plans");


            // The task receives the same params map that is also passed to execute.
            TaskVerifyRechargeAmount taskVerifyRechargeAmount = new TaskVerifyRechargeAmount((Activity) context, user_data, params);
            taskVerifyRechargeAmount.execute("https://api.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
