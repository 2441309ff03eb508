/*
 * Shows favorite recharge transactions in an ArrayAdapter-backed list, with the same row and
 * dialog behavior as the RecyclerView version. getView inflates a fresh row for every call and
 * wires two handlers. The buy button reads its position back from the view tag and sends that
 * favorite's amount and number to the recharge verification task. The view-details link opens a
 * dialog whose buy-now button sends the request only when the "msidn" preference is non-blank.
 * Every started request sets GlobalVariables.come_from_fav_transaction to 1, and getCount reads
 * the size of the stored list each time it is called.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.model.FavoriteTransaction;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ArrayAdapter over FavoriteTransaction rows. Preferences in the row buy handler come from
 * context, while the dialogs and tasks use activity.
 */
public class FavsAdapter extends ArrayAdapter<FavoriteTransaction>
{

    Context context;
    ArrayList<FavoriteTransaction> restorentTypes;
    Activity activity ;

    public FavsAdapter(Context context, Activity activity, ArrayList<FavoriteTransaction> portalList) {
        // The superclass gets the same list and row layout. getView and getCount still work from
        // restorentTypes directly.
        super(context, R.layout.row_fav_transaction, portalList);
        this.context = context;
        this.restorentTypes = portalList;
        this.activity = activity ;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates and wires a new row view.
        View rowView = inflater.inflate(R.layout.row_fav_transaction,parent, false);



        try {

            TextView txtAmount = (TextView) rowView.findViewById(R.id.tv_fav_amt);
            final TextView favAmount = txtAmount;

            final TextView txtmobileNumber = (TextView) rowView.findViewById(R.id.number_id);
            final TextView mobileNumber = txtmobileNumber;


            TextView viewDetails = (TextView) rowView.findViewById(R.id.viewdetails_id);

            mobileNumber.setText(restorentTypes.get(position).getMobileNumber());
            // The number's text color is set to black in code rather than taken from the layout.
            mobileNumber.setTextColor(Color.BLACK);


            // Builds the amount label from the rupee sign and the amount, for example "₹ 50" for
            // an amount of 50.
            favAmount.setText("₹ " + restorentTypes.get(position).getAmount());

            Button buyButton = (Button) rowView.findViewById(R.id.btn_tr_buy);
            // The position is stored on the button and read back on click. It holds the same value
            // as the position captured by this getView call.
            buyButton.setTag(position);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getTag returns an Object, and the cast auto-unboxes the stored Integer.
                    final int position = (int) v.getTag();

                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", 0);
                    HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);


                    FavoriteTransaction transaction = restorentTypes.get(position);


                    // This path does not check for a stored "msidn" before sending, unlike the
                    // dialog's buy-now button.
                    if (transaction != null) {


                        String amount = "" + transaction.getAmount();
                        sharedPreferences.getString("msidn", "");

                        // The amount is sent as a string, built above by concatenating it onto an
                        // empty string.
                        commonParam.put("recharge_amount", amount);


                        commonParam.put("selected_mobile_no", restorentTypes.get(position).getMobileNumber());


                        TaskVerifyRechargeAmount async = new TaskVerifyRechargeAmount(activity, sharedPreferences, commonParam);
                        async.execute(
                                "https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, commonParam);
                        // Remember that the recharge flow was started from a favorite transaction
                        GlobalVariables.come_from_fav_transaction = 1;


                    }
                }
            });

                String viewDetailsText = Application.getString("viewDetails",R.string.viewDetails);


            // The label is parsed as HTML so that markup in the translated string renders as
            // styled text.
            Spanned result = android.text.Html.fromHtml(viewDetailsText);
            viewDetails.setText(result);
            viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);

                    final FavoriteTransaction favoriteTransaction = restorentTypes.get(position);


                    LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
                    View customView = inflater.inflate(R.layout.dialog_fav_tr, null);

                    TextView benefit = (TextView) customView.findViewById(R.id.transaction_details);
                    String benefitText = favoriteTransaction.getBenefit();
                    // The Hindi benefit text is used only when the app language equals "hi",
                    // ignoring case, and the Hindi text is non-empty. Otherwise the default
                    // benefit is shown.
                    if("hi".equalsIgnoreCase(Application.appLanguage) && favoriteTransaction.getBenefitHindi().length() > 0){
                        benefitText = favoriteTransaction.getBenefitHindi();
                    }
                    benefit.setText(benefitText+"");

                    TextView price = (TextView) customView.findViewById(R.id.title_rupee);
                    price.setText(""+favoriteTransaction.getAmount());

                    alertDialog.setView(customView);
                    // The dialog is created before the back, buy-now and close handlers are set,
                    // because each of them dismisses it.
                    final android.support.v7.app.AlertDialog dialog = alertDialog.create();

                    TextView back = (TextView)customView.findViewById(R.id.back_button_id);
                    back.setText(Application.getString("go_back",R.string.go_back));

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    String.valueOf(restorentTypes.get(position).getAmount());




                    TextView buy = (TextView)customView.findViewById(R.id.buy_button_id);
                    buy.setText(Application.getString("buy_now",R.string.buy_now));
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            SharedPreferences sharedPreferences = activity.getSharedPreferences("user", 0);
                            HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);
                            String mobileNumber = "";


                            // Unlike the row button, this path sends the amount without converting
                            // it to a string first.
                            commonParam.put("recharge_amount", favoriteTransaction.getAmount());

                            mobileNumber = sharedPreferences.getString("msidn", "");

                            // The request is sent only when "msidn" is non-blank after trimming.
                            // The dialog is dismissed below either way.
                            if (mobileNumber != null && mobileNumber.trim().length() > 0) {


                                commonParam.put("selected_mobile_no", favoriteTransaction.getMobileNumber());


                                TaskVerifyRechargeAmount async = new TaskVerifyRechargeAmount(activity, sharedPreferences, commonParam);
                                async.execute(
                                        "https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, commonParam);
                                // Remember that the recharge flow was started from a favorite transaction
                                GlobalVariables.come_from_fav_transaction = 1;


                            }
                            dialog.dismiss();
                        }

                    });

                    customView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           dialog.dismiss();
                        }
                    });


                    // A transparent window background lets the dialog layout's own background show
                    // instead of the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // A tap outside the dialog does not close it. The back, close and buy-now
                    // views dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }
            });
        }
        catch (Exception ex){
            // Any exception while filling or wiring the row is printed, and the possibly
            // incomplete row is still returned.
            ex.printStackTrace();
        }
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are left to the superclass, which uses the layout given to the
        // constructor.
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount()
    {
        // The count is read from the stored list on every call, so it reflects the list's current
        // size.
        int arr = restorentTypes.size();
        return arr;
    }

}
