/*
 * Handles the server's answer to a recharge-amount check and decides where the user goes next. The
 * constructor puts the Activity and the request params into static fields. The nested DFragment
 * and other classes read them through getParams and getStatus, and every later response overwrites
 * the stored status. On success, redirection_page selects the route: the payment options screen, a
 * plan chooser dialog, or an informational dial-text dialog. On failure, a session-expired dialog
 * returns the user home. Any other failure message appears as a toast and opens the plans screen.
 */
package com.talrimex.india.screens.Payment.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ProductPlanChoiceAdapter;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskVerifyRechargeAmount extends JsonTaskBase {

    /**
     * These are static so DFragment's click handlers and the static getters can reach them.
     * Constructing a new task replaces them for every reader.
     */
    private static Activity context;
    private static HashMap params;
    private static String status;
    private ProgressDialog mDialog;
    private String TAG = TaskVerifyRechargeAmount.class.getSimpleName();
    private android.content.SharedPreferences sharedPreferences;


    public TaskVerifyRechargeAmount(Activity context, android.content.SharedPreferences sharedPreferences, HashMap params) {
        TaskVerifyRechargeAmount.context = context;
        TaskVerifyRechargeAmount.params = params;
        this.sharedPreferences = sharedPreferences;

    }

    /**
     * Returns the params of the most recently constructed task, not of a particular instance.
     */
    public static HashMap getParams() {
        return params;
    }

    /**
     * Holds the status string of the last completed response. It is null until one arrives.
     */
    public static String getStatus() {
        return status;
    }


    @Override
    protected void onPreExecute() {
        // The loading dialog is shown only when params were supplied.
        if (params != null)
            APIUtils.showDialog(context, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading", R.string.loading), false);
    }

    @Override
    protected void onTaskComplete(JSONObject objData) {
        APIUtils.dismissDialog();

        try {
            Log.i(TAG, "In verify recharge response " + objData.toString());
            // The status is stored statically before any branching. A missing key gives "", which
            // takes the failure branch.
            status = objData.optString("status");
            String message = objData.optString("message");
            if ("true".equalsIgnoreCase(status)) {
                JSONObject result = objData.optJSONObject("result");
                String redirection_page = result.optString("redirection_page");
                String ussedDialText = result.optString("ussed_dial_text");
                // A blank or missing redirection_page is treated as "payment". Comparisons trim
                // and ignore case, so " Payment " also opens the payment options.
                if (redirection_page == null || redirection_page.trim().length() == 0 || redirection_page.trim().equalsIgnoreCase("payment")) {
                    JSONObject plan_info = result.optJSONObject("plan_info");
                    JSONObject transactionInfo = result.optJSONObject("transaction_info");
                    ProductPlan item = new ProductPlan();
                    // The parsed plan is registered through APIUtils.setCurrentProductPlan before
                    // the next screen starts.
                    item.fromJsonObject(plan_info);
                    APIUtils.setCurrentProductPlan(item);

                    Intent intent = new Intent(context, PaymentOptionsActivity.class);
                    intent.putExtra("amount", plan_info.optString("plan_amount"));
                    intent.putExtra("planid", plan_info.optString("plan_id"));
                    intent.putExtra("validity", plan_info.optString("validity_days"));
                    intent.putExtra("benefit", plan_info.optString("plan_benefit"));
                    intent.putExtra("money_type", plan_info.optString("money_type"));
                    intent.putExtra("allowed_prepaid", plan_info.optString("allowed_prepaid"));
                    intent.putExtra("allowBank", plan_info.optString("allowBank"));
                    // Plan details come from plan_info and transaction ids from transaction_info.
                    // Each holds its own allowBank, so the transaction's copy is sent as
                    // "allowBankwithTr".
                    intent.putExtra("transaction_id", transactionInfo.optString("transaction_id"));
                    intent.putExtra("portal_transaction_id", transactionInfo.optString("portal_transaction_id"));
                    intent.putExtra("show_low_bal_popup", transactionInfo.optString("show_low_bal_popup"));
                    intent.putExtra("allowBankwithTr", transactionInfo.optString("allowBank"));
                    intent.putExtra("gateway_type", result.optString("gateway_type"));
                    intent.putExtra("pop_message", transactionInfo.optString("message"));
                    // page_key is forwarded only when the request carried it.
                    if (params.containsKey("page_key"))
                        intent.putExtra("page_key", (String) params.get("page_key"));
                    // The selected number is sent under both "msidn" and "selected_mobile_no".
                    intent.putExtra("msidn", (String) params.get("selected_mobile_no"));
                    intent.putExtra("selected_mobile_no", (String) params.get("selected_mobile_no"));
                    String selectedCircle = (String) params.get("circle_id");
                    // circleId is added only when the request's circle_id is present and not
                    // blank.
                    if (selectedCircle != null && selectedCircle.trim().length() > 0) {
                        intent.putExtra("circleId", selectedCircle);
                    }
                    context.startActivity(intent);
                    Log.i(TAG, "***************** Sending the params :: " + new JSONObject(params).toString());
                } else if (redirection_page.trim().equalsIgnoreCase("popup")) {
                    APIUtils.dismissDialog();
                    ArrayList<ProductPlan> planList = new ArrayList<>();
                    try {
                        // The parse loop sits inside its own try block. If entry 2 of 5 fails,
                        // entries 0 and 1 are kept and the chooser opens with those two.
                        JSONArray planlist = result.getJSONArray("plan_list");
                        for (int i = 0; i < planlist.length(); i++) {
                            ProductPlan item = new ProductPlan();
                            item.fromJsonObject(planlist.getJSONObject(i));
                            planList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The amount shown in the chooser header is the request's recharge_amount,
                        // not a value from the response. Any error while showing the chooser is
                        // swallowed.
                        DFragment dialogFragment = DFragment.newInstance(context, planList, (String) params.get("recharge_amount"));
                        dialogFragment.show(context.getFragmentManager(), "Dialog Fragment");
                    } catch (Exception ex) {
                    }
                } else if (redirection_page.trim().equalsIgnoreCase("recharge")) {
                    // The "recharge" route only informs the user: it shows ussed_dial_text, and OK
                    // closes the dialog with no navigation.
                    final Dialog alertdialog = new Dialog(context, R.style.CustomDialogTheme);
                    View v = LayoutInflater.from(context).inflate(R.layout.dialog_vas_deactivate, null);
                    alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertdialog.setContentView(v);
                    TextView dialogTitle = (TextView) alertdialog.findViewById(R.id.title_dialog_id);
                    TextView dialogText = (TextView) alertdialog.findViewById(R.id.otp_message_id);
                    dialogTitle.setText(Application.getString("telenor", R.string.telenor));
                    dialogText.setText(ussedDialText);
                    TextView alert_ok_button = (TextView) v.findViewById(R.id.alert_ok_button);
                    alert_ok_button.setText(Application.getString("ok", R.string.ok));
                    alert_ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertdialog.dismiss();
                        }
                    });

                    alertdialog.show();
                }
            } else {
                Log.e(TAG, "TaskVerifyRechargeAmount onTaskComplete " + objData.optString("message") + ", plan does not exist");
                // Matched case-insensitively against the message. Its OK button clears back to
                // HomeActivity and finishes the current activity.
                if (message.equalsIgnoreCase("session_expired")) {
                    final Dialog alertdialog = new Dialog(context, R.style.CustomDialogTheme);
                    View v = LayoutInflater.from(context).inflate(R.layout.dialog_vas_deactivate, null);
                    alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertdialog.setContentView(v);
                    TextView dialogTitle = (TextView) alertdialog.findViewById(R.id.title_dialog_id);
                    TextView dialogText = (TextView) alertdialog.findViewById(R.id.otp_message_id);
                    dialogTitle.setText(Application.getString("session_expired_title", R.string.session_expired_title));
                    dialogText.setText(Application.getString("session_expired", R.string.session_expired));
                    TextView alert_ok_button = (TextView) v.findViewById(R.id.alert_ok_button);
                    alert_ok_button.setText(Application.getString("ok", R.string.ok));
                    alert_ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertdialog.dismiss();
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            context.finish();
                        }
                    });

                    alertdialog.show();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    // These preferences are read from the activity's own "user" store. The default
                    // "" means msidn is never null here.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", 0);
                    String msidn = sharedPreferences.getString("msidn", "");
                    Intent intent = new Intent(context, ProductPlansActivity.class);
                    // The source is "login" when loggedIn is absent or msidn is blank. For
                    // example, loggedIn set with msidn "" still gives "login". Otherwise the
                    // number and circle go along as the home source's extras.
                    if (sharedPreferences.getString("loggedIn", null) == null || msidn == null || msidn.trim().length() == 0) {
                        intent.putExtra("source", "login");
                    } else {
                        intent.putExtra("source", "home");
                        // String concatenation turns a missing params entry into the text "null".
                        intent.putExtra("mobno_selected", "" + params.get("selected_mobile_no"));
                        intent.putExtra("circle_id_sec", "" + params.get("circle_id"));
                    }
                    intent.putExtra("mobno", "" + params.get("selected_mobile_no"));
                    // The plans screen starts in a new task via FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose among the plans returned for the "popup" route. The context, plans and
     * amount live in static fields set by newInstance, not in fragment arguments. Its handlers
     * also read the enclosing task's static context and params.
     */
    public static class DFragment extends DialogFragment {
        private static Context mContext;
        private static ArrayList<ProductPlan> productPlanList;
        private static String amount;

        /**
         * Each call overwrites the shared static fields before returning a new fragment, so the
         * most recent call decides what any instance shows.
         */
        public static DFragment newInstance(Context context, ArrayList<ProductPlan> planList, String amt) {
            mContext = context;
            productPlanList = planList;
            amount = amt;
            return new DFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored after the app's process ended, the plans and the task are gone with it:
            // the chooser closes instead of being built without them.
            if (productPlanList == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog is themed on the hosting activity, while the layout is inflated from the
            // context stored by newInstance.
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_product, null);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(v);
            TextView dialogTitle = (TextView) v.findViewById(R.id.dialog_title);
            TextView dialog_amount = (TextView) v.findViewById(R.id.pymt_amount_id);
            dialogTitle.setText(Application.getString("sel_product", R.string.sel_product));
            dialog_amount.setText(amount);
            View cm = v.findViewById(R.id.id_close);
            cm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView alert_proceed_button = (TextView) v.findViewById(R.id.btn_proceed);
            alert_proceed_button.setText(Application.getString("proceed", R.string.proceed));
            alert_proceed_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selection is read from ProductPlanChoiceAdapter's static getter and
                        // registered as the current plan. Any exception in this handler is
                        // printed, and the chooser stays open.
                        ProductPlan item = ProductPlanChoiceAdapter.getCurrentlySelectedProductPlan();

                        APIUtils.setCurrentProductPlan(item);
                        // Only when both bank and prepaid payment are "no" does the plan get no
                        // payment screen. Its code is shown instead, and OK closes both the alert
                        // and the chooser.
                        if (item.getAllowedBank().equalsIgnoreCase("no") && item.getAllowedPrepaid().equalsIgnoreCase("no")) {
                            final Dialog alertdialog = new Dialog(context, R.style.CustomDialogTheme);
                            View alertView = LayoutInflater.from(context).inflate(R.layout.dialog_vas_deactivate, null);
                            alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            alertdialog.setContentView(alertView);
                            TextView dialogTitle = (TextView) alertdialog.findViewById(R.id.title_dialog_id);
                            TextView dialogText = (TextView) alertdialog.findViewById(R.id.otp_message_id);
                            dialogTitle.setText(Application.getString("telenor", R.string.telenor));
                            dialogText.setText(item.getUssedCode());
                            TextView alert_ok_button = (TextView) alertView.findViewById(R.id.alert_ok_button);
                            alert_ok_button.setText(Application.getString("ok", R.string.ok));
                            alert_ok_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertdialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            alertdialog.show();
                        } else {
                            // The "popup" extra marks entry through the chooser. Unlike the direct
                            // payment route, no transaction ids or gateway type are forwarded, and
                            // circleId is put even when absent.
                            Intent intent = new Intent(context, PaymentOptionsActivity.class);
                            intent.putExtra("amount", item.getPlanAmount());
                            intent.putExtra("planid", item.getPlanId());
                            intent.putExtra("validity", item.getValidity());
                            intent.putExtra("benefit", item.getPlanBenefit());
                            intent.putExtra("money_type", item.getMoneyType());
                            intent.putExtra("allowed_prepaid", item.getAllowedPrepaid());
                            intent.putExtra("allowBank", item.getAllowedBank());
                            intent.putExtra("popup", "popup");
                            intent.putExtra("msidn", (String) params.get("selected_mobile_no"));
                            intent.putExtra("selected_mobile_no", (String) params.get("selected_mobile_no"));
                            intent.putExtra("circleId", (String) params.get("circle_id"));
                            if (params.containsKey("page_key"))
                                intent.putExtra("page_key", (String) params.get("page_key"));
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The list is bound to the stored plans through ProductPlanChoiceAdapter in a vertical
            // LinearLayoutManager built on the task's context.
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.product_plan_list);
            LinearLayoutManager llm = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(llm);
            ProductPlanChoiceAdapter adapter = new ProductPlanChoiceAdapter(productPlanList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return dialog;
        }
    }

}
