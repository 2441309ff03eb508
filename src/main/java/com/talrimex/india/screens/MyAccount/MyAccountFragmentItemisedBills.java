/*
 * Shows the itemised bills parsed from the account wrapper, or an empty-state message when there
 * are none. A Buy button starts the purchase through an email dialog. The dialog asks for an email
 * address. With the new-address field blank, an existing profile email is accepted. A typed
 * address must match an email pattern and then replaces the existing one. After validation the
 * dialog closes and GetGaytway is run with the number to charge, the wrapper's item amount, the
 * chosen email and the common request parameters. newInstance writes static fields that
 * onCreateView and the dialog read, so it must run first, and its latest call applies to all
 * instances.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ItemizedListadapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.CustomerProfile;
import com.talrimex.india.model.ItemizedBill;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MyAccountFragmentItemisedBills extends Fragment {
    private static MyAccountSectionWrapper mswrapper;
    private static String TAG = "MyAccountFragmentItemisedBills";
    /**
     * Public and static, so the list is shared across instances. It is replaced only when
     * newInstance gets a non-null wrapper, and it starts out as an empty list.
     */
    public static ArrayList<ItemizedBill> itemizedList = new ArrayList<>();
    TextView tvExistingEmail;
    /**
     * Set from the customer profile when the dialog opens, or overwritten by a validated new
     * address. The final value is the email passed to the payment call.
     */
    String existingEmailID = null;
    static Activity act;
    /**
     * Mobile number given to newInstance. It is used as the selected number for payment, and as
     * msidn when the preferences lack one.
     */
    private static String numberToBeCharged;

    public static MyAccountFragmentItemisedBills newInstance(MyAccountSectionWrapper w, String mobileNo, Activity a) {
        MyAccountFragmentItemisedBills fragment = new MyAccountFragmentItemisedBills();

        mswrapper = w;
        act = a;
        // A null wrapper keeps whatever list an earlier call produced.
        if (mswrapper != null)
            itemizedList = APIUtils.getItemizedList(mswrapper.getApiResult());

        numberToBeCharged = mobileNo;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            Util.sendScreenView(getActivity(), "MyAccountItemisedBills");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        final HashMap<String, String> itemizedBillsData = APIUtils.getCommonParam(getContext().getSharedPreferences("user", 0));
        itemizedBillsData.put("selected_mobile_no", itemizedBillsData.get("msidn"));
        itemizedBillsData.put("transaction_id", "");
        itemizedBillsData.put("payment_type", "bank");

        // Inflate the layout for this fragment
        View RootView = inflater.inflate(R.layout.fragment_my_account_itemised_bills, container, false);


        try {
            Button btn_buy = (Button) RootView.findViewById(R.id.btn_it_buy);
            ListView itemizedlist = (ListView) RootView.findViewById(R.id.itemized_listview_id);
            LinearLayout layout = (LinearLayout) RootView.findViewById(R.id.itemized_bills_list);
            ((TextView) RootView.findViewById(R.id.info_text_it_bill)).setText(Application.getString("buy_itemised", R.string.buy_itemised));
            ((TextView) RootView.findViewById(R.id.body_text_it_bills_id)).setText(Application.getString("itemized_text", R.string.itemized_text));
            ((TextView) RootView.findViewById(R.id.info_text_view_saved_bill)).setText(Application.getString("view_saved_bill", R.string.view_saved_bill));


            TextView noItemisedBill = (TextView) RootView.findViewById(R.id.no_itemised_bills);
            noItemisedBill.setText(Application.getString("no_itemised_bills", R.string.no_itemised_bills));
            // The list is shown only when it is non-null and non-empty. Otherwise the list area is
            // hidden and the message view takes its place.
            if (itemizedList != null && itemizedList.size() > 0) {
                layout.setVisibility(View.VISIBLE);
                noItemisedBill.setVisibility(View.GONE);
                ItemizedListadapter itemizedListadapter = new ItemizedListadapter(getActivity(), R.layout.row_my_account_itemized, itemizedList);
                itemizedlist.setAdapter(itemizedListadapter);
            } else {
                layout.setVisibility(View.GONE);
                noItemisedBill.setVisibility(View.VISIBLE);
                // With a null wrapper the generic "no_itemised_bills" text stays. When data came
                // back but held no bills, the "no_itemized_bill" text is shown instead.
                if (mswrapper != null) {
                    noItemisedBill.setText(Application.getString("no_itemized_bill", R.string.no_itemized_bill));
                }
            }
            btn_buy.setText(Application.getString("buy_now", R.string.buy_now));

            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Util.trackProductEvent(getActivity(),"My Accounts Itemized Bills","Click on Buy Now Button","Buy");
                        Util.logAddToCart(getActivity(),"50","Buy");
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }

                    // Tracking failures are caught above, so the dialog always opens on a tap.
                    showDialogForEmailAndGoToPayment();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
            return RootView;
    }

    private void showDialogForEmailAndGoToPayment() {

        // The profile is read from the local database each time the dialog opens.
        DBService dbService = DBService.getInstance(getActivity());
        final CustomerProfile customerProfile = dbService.getCustomerProfile(null);
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        try {
            final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_itemized_email, null);
            View emailIDLayout = dialogView.findViewById(R.id.email_idLayout);
            View divider = dialogView.findViewById(R.id.dividerLayout);

            ((TextView) dialogView.findViewById(R.id.title_dialog_id)).setText(Application.getString("email_id", R.string.email_id));
            dialog.setContentView(dialogView);
            tvExistingEmail = (TextView) emailIDLayout.findViewById(R.id.existing_email_id);

            // existingEmailID is only overwritten when a profile exists. With no profile, an
            // address accepted in an earlier dialog of this instance is still used.
            if (customerProfile != null) {
                existingEmailID = customerProfile.getEmails();
            }
            // A null or whitespace-only address hides the existing-email row and its divider,
            // leaving only the new-address field.
            if (existingEmailID == null || existingEmailID.trim().isEmpty()) {
                emailIDLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                emailIDLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                tvExistingEmail.setText(existingEmailID);
            }

            Button okButton = (Button) dialogView.findViewById(R.id.ok_button_id);
            okButton.setText(Application.getString("ok", R.string.ok));

            final EditText txtEmailId = (EditText) dialogView.findViewById(R.id.new_email_address);
            txtEmailId.setHint(Application.getString("new_email_id", R.string.new_email_id));
            // Tapping the new-address field only changes the icons and the colour of the existing
            // address. It does not affect which email is sent.
            txtEmailId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageView) dialogView.findViewById(R.id.check_icon_email)).setVisibility(View.GONE);
                    ((ImageView) dialogView.findViewById(R.id.email_icon)).setImageResource(R.drawable.ic_checked);
                    tvExistingEmail.setTextColor(Color.parseColor("#EEEEEE"));
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvNewEmail = (TextView) dialogView.findViewById(R.id.new_email_address);
                    String newEmail = tvNewEmail.getText().toString();

                    // Reaching this branch means the new-address field is empty.
                    if (tvNewEmail == null || (tvNewEmail != null && tvNewEmail.getText().toString().length() <= 0)) {
                        // no new address typed: an existing address is enough
                        if (existingEmailID != null && !existingEmailID.trim().isEmpty()) {
                            // Empty statement: an existing address is kept and the code continues
                            // to the payment request.
                            ;
                        } else {
                            Toast.makeText(getActivity(), Application.getString("plzenter_valid_email", R.string.plzenter_valid_email), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        final String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
                        Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

                        if (!(EMAIL_PATTERN.matcher(newEmail).matches())) {
                            Toast.makeText(getActivity(), Application.getString("plzenter_valid_email", R.string.plzenter_valid_email), Toast.LENGTH_LONG).show();
                            return;
                        } else{
                            // The typed address replaces the existing one for this payment and for
                            // later openings of the dialog in this instance.
                            existingEmailID = newEmail;

                        }
                    }
                    // Every failed check returns before this line, so invalid input keeps the
                    // dialog open with only a toast.
                    dialog.dismiss();
                    try {
                        HashMap<String, String> commonParam = APIUtils.getCommonParam(getContext().getSharedPreferences("user", 0));
                        // Falls back to the number given to newInstance when the stored
                        // preferences have no msidn.
                        if (commonParam.get("msidn") == null) {
                            commonParam.put("msidn", numberToBeCharged);
                        }
                        // The number from newInstance is always the selected number for the
                        // charge, whatever msidn holds.
                        commonParam.put("selected_mobile_no", numberToBeCharged);
                        // The amount comes from the wrapper, and the email is the one settled by
                        // the checks above.
                        GetGaytway getGaytway = new GetGaytway(getActivity(), numberToBeCharged, mswrapper.getItemAmount(), existingEmailID);
                        getGaytway.execute("https://www.operator.example/apiv7/customeraccount/getitemisedpaymentinfo", 2, commonParam);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Closing only dismisses the dialog. No payment request is made.
            dialogView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A transparent window background lets the layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The dialog is shown even if the setup above threw partway.
        dialog.show();
    }

        @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static activity reference when this fragment is destroyed.
        act = null;
    }

}
