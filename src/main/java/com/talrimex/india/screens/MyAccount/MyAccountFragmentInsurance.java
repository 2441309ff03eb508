/*
 * Shows the user's insurance figures and lets them edit the insurance nominee. newInstance parses
 * an InsuranceInfo from the wrapper's API result into a static field, and onCreateView reads that
 * field. That field is shared by every instance, so newInstance must run before the view is built,
 * and the latest call wins for all instances. The four amounts and the nominee link are filled
 * only when the opt-in status is "yes". A nominee edit goes out to NomineeDetailsActivity and
 * comes back through onActivityResult, which sends the new nominee to the server. The recharge
 * button records analytics and then opens the "PROMOCODE" deep link.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.InsuranceInfo;
import com.talrimex.india.model.InsuranceNominee;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.screens.Insurance.NomineeDetailsActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.HashMap;

public class MyAccountFragmentInsurance extends Fragment
{
    /**
     * Static, so a later newInstance call replaces it for every live instance of this fragment.
     */
    private static MyAccountSectionWrapper wrapper;
    private static String TAG = "MyAccountFragmentInsurance";
    static Activity act;
    /**
     * Only replaced when newInstance gets a non-null wrapper. Otherwise the value parsed by an
     * earlier call stays in place, and it starts out null.
     */
    private static InsuranceInfo insuranceInfo;
    private InsuranceNominee nominee;
    /**
     * Request code for the nominee screen. onActivityResult only handles results that carry this
     * code.
     */
    private static final int EDIT_NOMINEE=1000;
    public static MyAccountFragmentInsurance newInstance(MyAccountSectionWrapper w, Activity a) {
        wrapper = w;
        MyAccountFragmentInsurance fragment = new MyAccountFragmentInsurance();
        act = a;
        // A null wrapper leaves insuranceInfo as it was, so the screen can show data from a
        // previous call.
        if(wrapper!=null) {
            insuranceInfo = APIUtils.getInsuranceInfo(wrapper.getApiResult());
        }
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Analytics failures are caught so that they never stop the view from being inflated.
        try{
            Util.sendScreenView(act, "MyAccountInsurance");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        View RootView = inflater.inflate(R.layout.fragment_my_account_insurance_details, container, false);


        // One catch covers all view setup. If any step throws, the steps after it are skipped, but
        // the inflated view is still returned.
        try{

            TextView rechageDoneView = (TextView) RootView.findViewById(R.id.rechage_done);
            TextView rchrg_doneValView = (TextView) RootView.findViewById(R.id.rechage_done_value);
            rechageDoneView.setHint(Application.getString("recharge_done",R.string.recharge_done));
            ((TextView) RootView.findViewById(R.id.avg_recharge)).setHint(Application.getString("rchrg_target",R.string.rchrg_target));
            ((TextView) RootView.findViewById(R.id.rchrg_target)).setHint(Application.getString("recharge_pn",R.string.recharge_pn));
            ((TextView) RootView.findViewById(R.id.insurance_cover)).setHint(Application.getString("insurance_cover",R.string.insurance_cover));
            TextView edit_nominee = (TextView) RootView.findViewById(R.id.edit_nominee);

            // The edit link is optional in the layout, so every use of it is guarded against null.
            if(edit_nominee!=null)
                edit_nominee.setText(Html.fromHtml(Application.getString("edit_nominee",R.string.edit_nominee)));

             // The status is trimmed and compared case-insensitively, so " YES " passes. Null or
             // any other status leaves the amounts and the nominee link unset.
             if(insuranceInfo!=null && insuranceInfo.getOptInStatus()!=null && insuranceInfo.getOptInStatus().trim().equalsIgnoreCase("yes")) {

                 TextView avg_rchrg_valuetv = (TextView) RootView.findViewById(R.id.avg_recharge_value);
                 // "" and "0" are tested before parseInt, so an empty value shows N/A instead of
                 // throwing. A negative value also shows N/A. Any other value is shown as rupee
                 // sign, space, raw text, e.g. "150" becomes "₹ 150". A decimal value is compared
                 // as a number, and a value that is not a number also shows N/A.
                 if (insuranceInfo.getAverageRechargeValue().equalsIgnoreCase("") || insuranceInfo.getAverageRechargeValue().equalsIgnoreCase("0") || isNegativeOrInvalid(insuranceInfo.getAverageRechargeValue()))
                     avg_rchrg_valuetv.setText("N/A");
                 else
                     avg_rchrg_valuetv.setText("\u20B9" + " " + insuranceInfo.getAverageRechargeValue());

                 TextView rchrg_target_valuetv = (TextView) RootView.findViewById(R.id.rchrg_target_value);

                 if (insuranceInfo.getRechargePending().equalsIgnoreCase("") || insuranceInfo.getRechargePending().equalsIgnoreCase("0") || isNegativeOrInvalid(insuranceInfo.getRechargePending()))
                     rchrg_target_valuetv.setText("N/A");
                 else
                     rchrg_target_valuetv.setText("\u20B9" + " " + insuranceInfo.getRechargePending());

                 TextView insurance_cover = (TextView) RootView.findViewById(R.id.insurance_cover_value);
                 if (insuranceInfo.getInsuranceCover().equalsIgnoreCase("") || insuranceInfo.getInsuranceCover().equalsIgnoreCase("0") || isNegativeOrInvalid(insuranceInfo.getInsuranceCover()))
                     insurance_cover.setText("N/A");
                 else
                     insurance_cover.setText("\u20B9" + " " + insuranceInfo.getInsuranceCover());

                 // Worked cases for this rule: "-5" and "abc" show N/A, while "12.5" shows "₹
                 // 12.5". "0.0" is not the exact text "0" and is not negative, so it shows "₹
                 // 0.0".
                 if (insuranceInfo.getRechargeDone().equalsIgnoreCase("") || insuranceInfo.getRechargeDone().equalsIgnoreCase("0") || isNegativeOrInvalid(insuranceInfo.getRechargeDone()))
                     rchrg_doneValView.setText("N/A");
                 else
                     rchrg_doneValView.setText("\u20B9" + " " + insuranceInfo.getRechargeDone());

                 if (edit_nominee != null)
                     edit_nominee.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {

                             // The whole InsuranceInfo is passed to the nominee screen so that it
                             // can show the current details.
                             Intent intent = new Intent(getActivity(), NomineeDetailsActivity.class);
                             intent.putExtra("InsuranceInfo",insuranceInfo);
                             // This is the fragment's own startActivityForResult, so the result
                             // comes back to this fragment's onActivityResult with EDIT_NOMINEE.
                             startActivityForResult(intent, EDIT_NOMINEE);
                         }
                     });
             }

            Button recharge_btn = (Button)RootView.findViewById(R.id.btn__recharge);
            recharge_btn.setText(Application.getString("recharge_now",R.string.recharge_now));
            recharge_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // Tracking runs in its own try, so a failure there still lets the redirect
                        // below run.
                        Util.trackProductEvent(getActivity(),"My Accounts Your Insurance Details","Click on Recharge Now Button","Recharge Initiated ");
                        Util.logViewItem(getActivity(),"Recharge Initiated");
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }


                    APIUtils.redirectToDeepLink(getActivity(),"PROMOCODE",false,null);
                }
            });
            ((TextView)RootView.findViewById(R.id.insu_note)).setText(Application.getString("insu_note", R.string.insu_note));

        }catch (Exception e) {
            e.printStackTrace();
        }
        return RootView;
    }

    /**
     * Non-numeric text makes parseDouble throw, and that counts as invalid. For example, "-1"
     * returns true, "abc" returns true and "20" returns false.
     */
    private static boolean isNegativeOrInvalid(String value) {
        try {
            return Double.parseDouble(value) < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case EDIT_NOMINEE:
                // -1 is Activity.RESULT_OK. Cancelled or other results are ignored.
                if (resultCode == -1) {
                    try{
                        Bundle bundle = data.getExtras();
                        // The nominee is read back from the "InsuranceNominee" extra and stored
                        // both in this instance and in the shared insuranceInfo.
                        nominee=(InsuranceNominee)bundle.getSerializable("InsuranceNominee");
                        insuranceInfo.setNominee(nominee);
                        if(nominee!=null) {
                            {
                                // The request starts from the common parameters built from the
                                // "user" preferences, and the nominee's name, mobile and relation
                                // are added to it.
                                HashMap<String, String> params = APIUtils.getCommonParam(getActivity().getSharedPreferences("user", 0));
                                params.put("nomineeName", nominee.getName());
                                params.put("nomineeMobile", nominee.getMobile());
                                params.put("nomineeRelation", nominee.getRelation());
                                // This flag goes with the nominee fields to the same
                                // optInForInsurance call used for opting in.
                                params.put("nomineeFlag", "saveNomineeOnly");

                                // A progress dialog with the "please wait" and "updating info"
                                // texts is shown before the request is sent.
                                APIUtils.showDialog(getActivity(), Application.getString("plz_wait",R.string.plz_wait), Application.getString("updating_info",R.string.updating_info), false);
                                APIUtils.optInForInsurance(params,null);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * The lifecycle overrides here only call super and add no behaviour.
     */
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
}
