/*
 * Shows itemized bills as rows with their from and to values, and lets the user have a bill
 * emailed. The row's email button opens a dialog that shows the customer profile email when one is
 * stored and accepts an alternate address. On OK, an alternate address is checked against an email
 * pattern, and the chosen address is sent with the bill id through ItemisedBillMailerTask. The
 * dialog, the chosen address and the dialog's text views live in adapter-wide fields that each
 * opened dialog overwrites. The task reads those fields after the request finishes, so its toast
 * depends on the dialog opened last.
 */
package com.talrimex.india.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.CustomerProfile;
import com.talrimex.india.model.ItemizedBill;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ItemizedListadapter extends ArrayAdapter {
    Context context;
    Dialog dialog;
    ArrayList<ItemizedBill> itemizedList ;
    /**
     * The superclass gets only the layout id and no items. Rows and the count come from
     * itemizedList instead.
     */
    public ItemizedListadapter(Context context, int textViewResourceId,ArrayList<ItemizedBill> list) {
        super(context, textViewResourceId);
        itemizedList=list;
        this.context=context;
    }
    /**
     * Address sent with the mail request. It is set from a non-blank profile email or from a valid
     * alternate address, and cleared when the profile email is blank.
     */
    String defaultEmailAddress =null;
    /**
     * Alternate address field of the most recently opened dialog. The mailer task compares it with
     * defaultEmailAddress.
     */
    EditText tvAlternateEmailAddress;
    TextView tvExistingEmail ;
    String emailID;

    @Override
    public int getCount() {
        return itemizedList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemizedBill bill =itemizedList.get(position);
        // A new row is inflated on every call, and convertView is not reused.
        View rowView =  LayoutInflater.from(getContext()).inflate(R.layout.row_my_account_itemized, parent, false);


        try {
            final TextView tvFrom,tvTo;

            tvFrom = (TextView) rowView.findViewById(R.id.itemized_from_value_id);
            tvFrom.setText(bill.getFrom() );

            tvTo = (TextView) rowView.findViewById(R.id.itemized_to_value_id);
            tvTo.setText(bill.getTo());

            Button button= (Button)rowView.findViewById(R.id.btn_itemized_email_id);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The profile is loaded from the local database on each click, so the dialog
                    // shows the email stored at that moment.
                    DBService dbService = DBService.getInstance(context);

                    CustomerProfile customerProfile = dbService.getCustomerProfile(null);

                    // Replaces the dialog field. The OK handler and the mailer task dismiss
                    // whichever dialog was opened last.
                    dialog = new Dialog(context, R.style.CustomDialogTheme);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    final View dialogView = inflater.inflate(R.layout.dialog_itemized_email, null);
                  final   View emailLayout= dialogView.findViewById(R.id.email_idLayout);
                    final View dividerLayout= dialogView.findViewById(R.id.dividerLayout);
                    dialog.setContentView(dialogView);
                    dialog.setCanceledOnTouchOutside(false);

                    tvExistingEmail = (TextView) emailLayout.findViewById(R.id.existing_email_id);
                    // emailID is reset on each open. defaultEmailAddress is cleared when the
                    // profile email is blank, and is otherwise set by a non-blank profile email or
                    // a valid alternate address.
                    emailID = null;
                    if (customerProfile != null) {

                        emailID = customerProfile.getEmails();
                    }
                    // When the email is null or blank, the existing-email section and its divider
                    // are hidden, so only the alternate field is offered.
                    if (emailID != null && !emailID.trim().isEmpty()) {
                        defaultEmailAddress = emailID;
                        emailLayout.setVisibility(View.VISIBLE);
                        dividerLayout.setVisibility(View.VISIBLE);
                        tvExistingEmail.setText(defaultEmailAddress);

                    } else {
                        defaultEmailAddress = null;
                        emailLayout.setVisibility(View.GONE);
                        dividerLayout.setVisibility(View.GONE);
                    }
                    Button okButton = (Button) dialogView.findViewById(R.id.ok_button_id);
                    tvAlternateEmailAddress = (EditText) dialogView.findViewById(R.id.new_email_address);
                    // Tapping the alternate field greys out the existing email and swaps the check
                    // and email icons.
                    tvAlternateEmailAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageView)dialogView.findViewById(R.id.check_icon_email)).setVisibility(View.GONE);
                            ((ImageView)dialogView.findViewById(R.id.email_icon)).setImageResource(R.drawable.ic_checked);
                            tvExistingEmail.setTextColor(Color.parseColor("#EEEEEE"));

                        }



                    });

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Boolean flag = true;

                            // A typed alternate address takes priority over the profile address
                            // whenever the field is visible and non-empty.
                            if(tvAlternateEmailAddress != null && tvAlternateEmailAddress.getVisibility() == View.VISIBLE &&
                                    tvAlternateEmailAddress.getText().toString().length() > 0) {
                                //check for alternate assign to email and validate
                                String emailID = tvAlternateEmailAddress.getText().toString();
                                Pattern pattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
                                Matcher matcher = pattern.matcher(emailID);
                                // matches() requires the whole input to fit. An invalid entry
                                // leaves defaultEmailAddress unchanged and keeps the dialog open.
                                flag = matcher.matches();
                                if(flag)
                                    defaultEmailAddress = tvAlternateEmailAddress.getText().toString();
                                else
                                    Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_LONG).show();
                            } else {
                                // With no alternate address typed, the profile address must exist.
                                // Otherwise the request is blocked and a toast is shown.
                                if(defaultEmailAddress == null || defaultEmailAddress.trim().isEmpty()) {
                                    flag = false;       //means invalid
                                    Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_LONG).show();
                                }

                            }


                            // The request starts only after validation passes, and the dialog
                            // closes at once without waiting for the response.
                            if(flag) {
                                SharedPreferences sharedPreferences = context.getSharedPreferences("user", 0);
                                HashMap commonParam = APIUtils.getCommonParam(sharedPreferences);
                                commonParam.put("bill_id",bill.getId());
                                commonParam.put("email_id",defaultEmailAddress);
                                ItemisedBillMailerTask async = new ItemisedBillMailerTask();
                                async.execute("https://www.carrier.example/apiv7/customeraccount/senditemisedbill", 2, commonParam);
                                dialog.dismiss();
                            }


                        }
                    });

                    dialogView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });




                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();

                }
            });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return rowView;
    }



    /**
     * Inner task that reads the adapter's dialog and email fields when the response arrives, not
     * when the request was made.
     */
    class ItemisedBillMailerTask extends JsonTaskBase {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before the request, and onTaskComplete dismisses it
            // first.
            APIUtils.showDialog(context, Application.getString("plz_wait", R.string.plz_wait),"",false);
        }

        @Override
        protected void onTaskComplete(JSONObject result) {
            try {
                APIUtils.dismissDialog();

                // optString yields an empty string for a missing key, and only a status equal to
                // "true", ignoring case, counts as success. If result is null, the call throws
                // after the progress dialog has already been dismissed, and the catch prints the
                // error.
                String status=result.optString("status");
                String  message =result.optString("message");
                if ("true".equalsIgnoreCase(status)){
                    // The fixed thank-you text appears when the sent address equals the typed
                    // alternate address, ignoring case. When the profile address was used with an
                    // empty field, the comparison with "" fails and the server's message is shown
                    // instead.
                    if(defaultEmailAddress.equalsIgnoreCase(tvAlternateEmailAddress.getText().toString())) {
                        Toast.makeText(context, "Thank you. Itemized bill has been sent to your e-mail ID.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                      // Runs only on success and dismisses the current dialog field, which the OK
                      // handler has normally closed already.
                      dialog.dismiss();

                }


            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
