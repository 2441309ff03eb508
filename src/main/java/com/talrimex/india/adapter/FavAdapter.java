/*
 * Lists favorite recharge transactions in a RecyclerView and lets the user start a recharge for
 * one of them. Each row shows the amount and mobile number. The row's buy button sends that
 * favorite's amount and number to a recharge verification task. The view-details link opens a
 * dialog with the benefit text and its own buy-now button, which sends the request only when the
 * "msidn" preference is non-blank. onCreateViewHolder must hand each holder the activity before
 * any click, because the click handlers read preferences and build tasks from it. Every started
 * request sets GlobalVariables.come_from_fav_transaction to 1.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.model.FavoriteTransaction;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds FavoriteTransaction items to DataObjectHolder rows inflated from row_fav_transaction. All
 * click handlers are created in onBindViewHolder, so they close over the adapter's activity and
 * list.
 */
public class FavAdapter extends RecyclerView.Adapter<FavAdapter.DataObjectHolder>{


    private static String LOG_TAG = "FavoriteRecyclerViewAdapterLogs";
    /**
     * Shared list reference that may be null. onBindViewHolder and getItemCount check it before
     * use, and click handlers read it again at click time.
     */
    private ArrayList<FavoriteTransaction> mDataset;
    /**
     * The activity this adapter was created with. Each holder receives it in onCreateViewHolder.
     */
    private Activity activity;

    /**
     * Row holder that caches the row's views. Its activity field is empty after construction and
     * is filled by onCreateViewHolder.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder  {

        TextView favAmount,mobileNumber,viewdetails ;
        String mobileNumberForRecharge;
        Button buy;
        /**
         * Set by onCreateViewHolder right after construction. The constructor's click listener
         * reads it only when clicked, by which time it is set.
         */
        Activity activity;

       public DataObjectHolder(View view) {
            super(view);
           try {
               favAmount = (TextView) view.findViewById(R.id.tv_fav_amt);
               mobileNumber = (TextView) view.findViewById(R.id.number_id);
               viewdetails = (TextView) view.findViewById(R.id.viewdetails_id);

              buy = (Button) view.findViewById(R.id.btn_tr_buy);

              // Default buy handler for a freshly built holder. onBindViewHolder replaces it with
              // its own listener whenever it binds a row, and rows are bound only when the list
              // has items.
              buy.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {


                      // The payment screen is launched before the verification request is
                      // prepared, so it opens even when the "msidn" check below fails.
                      view.getContext().startActivity(new Intent(view.getContext(), PaymentOptionsActivity.class));

                      SharedPreferences sharedPreferences = activity.getSharedPreferences("user", 0);
                      HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);
                      String mobileNumber = "";


                      commonParam.put("recharge_amount", DataObjectHolder.this.favAmount);

                      mobileNumber = sharedPreferences.getString("msidn", "");

                      // The request goes out only when a non-blank "msidn" is stored. For example,
                      // a value of "  " trims to length 0 and nothing is sent.
                      if (mobileNumber != null && mobileNumber.trim().length() > 0) {

                          commonParam.put("selected_mobile_no", mobileNumberForRecharge);


                          TaskVerifyRechargeAmount async = new TaskVerifyRechargeAmount(activity, sharedPreferences, commonParam);
                          async.execute(
                                  "https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, commonParam);
                          // Remember that the recharge flow was started from a favorite transaction
                          GlobalVariables.come_from_fav_transaction = 1;


                      }

                  }
              });


           }
           catch (Exception ex){
               // Any failure while looking up views or wiring the listener is printed, and the
               // holder is still returned.
               ex.printStackTrace();
           }
        }




    }

    /**
     * Stores the activity for this adapter. The list reference is kept as is, so later changes to
     * the caller's list show up here.
     */
    public FavAdapter(ArrayList<FavoriteTransaction> myDataset,Activity activity) {
        // Both fields are kept as given. The activity is later copied into each holder and used
        // for preferences, dialogs and tasks.
        this.activity = activity;
        mDataset = myDataset ;
    }

   @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_fav_transaction, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        // Must happen before the holder is returned, because the holder's click listener depends
        // on this activity.
        dataObjectHolder.activity = activity;
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        try {
            // When the list is null or empty nothing is bound. That case does not arise in
            // practice, because getItemCount then reports 0 rows.
            if (mDataset != null && !mDataset.isEmpty()) {


                // Builds the amount label from the rupee sign and the amount, for example "₹ 199"
                // for an amount of 199.
                holder.favAmount.setText("₹ " + mDataset.get(position).getAmount());
                holder.mobileNumber.setText(mDataset.get(position).getMobileNumber());

                holder.buy.setText(Application.getString("buy", R.string.buy));
                // Replaces the constructor's listener. The click reads the item at the position
                // captured when this row was bound.
                holder.buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences sharedPreferences = activity.getSharedPreferences("user", 0);
                        HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);


                        FavoriteTransaction transaction = mDataset.get(position);


                        // Unlike the dialog's buy-now path, this path does not require a stored
                        // "msidn" before sending the request.
                        if (transaction != null) {


                            String amount = "" + transaction.getAmount();
                            sharedPreferences.getString("msidn", "");

                            // The amount is sent as a string here, converted above by
                            // concatenating it onto an empty string.
                            commonParam.put("recharge_amount", amount);


                            commonParam.put("selected_mobile_no", mDataset.get(position).getMobileNumber());


                            TaskVerifyRechargeAmount async = new TaskVerifyRechargeAmount(activity, sharedPreferences, commonParam);
                            async.execute(
                                    "https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, commonParam);
                            // Remember that the recharge flow was started from a favorite transaction
                            GlobalVariables.come_from_fav_transaction = 1;


                        }
                    }
                });
                String viewDetails = Application.getString("viewDetails", R.string.viewDetails);
                // The label is parsed as HTML so that markup in the translated string shows as
                // styled text.
                Spanned result = Html.fromHtml(viewDetails);

                holder.viewdetails.setText(result);

                holder.viewdetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built on the activity, while its content view is inflated
                        // from the application context below.
                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);

                        final FavoriteTransaction favoriteTransaction = mDataset.get(position);


                        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
                        View customView = inflater.inflate(R.layout.dialog_fav_tr, null);

                        TextView benefit = (TextView) customView.findViewById(R.id.transaction_details);
                        String benefitText = favoriteTransaction.getBenefit();
                        // The Hindi benefit text is used only when the app language is "hi",
                        // compared case-insensitively, and the Hindi text is non-empty. For
                        // example, language "HI" with empty Hindi text still shows the default
                        // benefit.
                        if ("hi".equalsIgnoreCase(Application.appLanguage) && favoriteTransaction.getBenefitHindi().length() > 0) {
                            benefitText = favoriteTransaction.getBenefitHindi();
                        }
                        benefit.setText(benefitText + "");

                        TextView price = (TextView) customView.findViewById(R.id.title_rupee);
                        price.setText("" + favoriteTransaction.getAmount());

                        alertDialog.setView(customView);
                        // The dialog is created before the back, buy-now and close handlers are
                        // set, because each of them dismisses this dialog.
                        final android.support.v7.app.AlertDialog dialog = alertDialog.create();

                        TextView back = (TextView) customView.findViewById(R.id.back_button_id);
                        back.setText(Application.getString("go_back", R.string.go_back));


                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        String.valueOf(mDataset.get(position).getAmount());


                        TextView buy = (TextView) customView.findViewById(R.id.buy_button_id);
                        buy.setText(Application.getString("buy_now", R.string.buy_now));
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                SharedPreferences sharedPreferences = activity.getSharedPreferences("user", 0);
                                HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);
                                String mobileNumber = "";


                                // This path sends the amount in its original type, unlike the row
                                // button, which sends it as a string.
                                commonParam.put("recharge_amount", favoriteTransaction.getAmount());

                                mobileNumber = sharedPreferences.getString("msidn", "");

                                if (mobileNumber != null && mobileNumber.trim().length() > 0) {


                                    commonParam.put("selected_mobile_no", favoriteTransaction.getMobileNumber());


                                    TaskVerifyRechargeAmount async = new TaskVerifyRechargeAmount(activity, sharedPreferences, commonParam);
                                    async.execute(
                                            "https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, commonParam);
                                    // Remember that the recharge flow was started from a favorite transaction
                                    GlobalVariables.come_from_fav_transaction = 1;


                                }
                                // The dialog closes whether or not the "msidn" check let the
                                // request go out.
                                dialog.dismiss();
                            }

                        });

                        customView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        // A transparent window background lets the custom layout's own background
                        // and shape show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // A tap outside the dialog does not close it. The back, close and buy-now
                        // views dismiss it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    }
                });
            }

        }
        catch(Exception ex){
            // Any exception during binding is printed, which can leave the row only partly filled.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so onBindViewHolder is never asked to bind rows in
        // that case.
        if(mDataset != null && mDataset.size() > 0)
            return mDataset.size();
        else
            return 0;
    }

}
