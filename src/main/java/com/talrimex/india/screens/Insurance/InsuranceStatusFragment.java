/*
 * Shows a life-insurance status screen that picks one of two layouts when its view is created. The
 * insured layout is built from the cached home-page API response. The opt-in layout lets the user
 * pick one of the customer numbers that onCreate loads from the local database. The insured layout
 * formats recharge and cover amounts, opens the nominee editor for a result, and restarts
 * InsuranceActivity with action "n", which makes onCreateView skip the insured check. Both the
 * nominee result and the opt-in button call APIUtils.optInForInsurance, but only the opt-in call
 * passes this fragment as listener, so only it reaches takeActionOnAPIResponse.
 */
package com.talrimex.india.screens.Insurance;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ChooseInsuranceNumberAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.InsuranceInfo;
import com.talrimex.india.model.InsuranceNominee;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.screens.Dialog.GenericDialog;
import com.talrimex.india.utils.APIResponseListener;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.ResponseHandler;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both listener interfaces are implemented, but only takeActionOnAPIResponse does anything;
 * takeActionOnResponse is empty.
 */
public class InsuranceStatusFragment extends Fragment implements APIResponseListener, ResponseHandler {

    private OnFragmentInteractionListener mListener;

    private InsuranceInfo insuranceInfo;
    private MyAccount chosenAccount;
    /**
     * Request code for the nominee editor; onActivityResult acts only when the returned code
     * matches it.
     */
    private final int EDIT_NOMINEE = 1000;
    /**
     * Number chosen in the picker dialog; it stays null until a row is tapped, and the opt-in
     * button refuses to send while it is null.
     */
    String itemValue;
    /**
     * Set in onCreateView before either layout is built; inflateViewInsured calls equalsIgnoreCase
     * on it, so that method must only run after this field is assigned.
     */
    private String screenSize;
    /**
     * Static, so it is shared by every instance; newInstance overwrites it and onDestroy clears it
     * only when it still matches this fragment's activity.
     */
    private static InsuranceActivity insuranceActivity;
    /**
     * Static so the last chosen number carries over to later instances; it is handed to the picker
     * adapter together with the list.
     */
    private static String selectedMobileNumber = "";
    /**
     * Static list rebuilt by each onCreate; the picker dialog and its row click handler both index
     * into it, so rows and entries must stay in the same order.
     */
    private static ArrayList<String> numberList;

    public InsuranceStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment InsuranceStatusFragment.
     */
    public static InsuranceStatusFragment newInstance(InsuranceActivity insuranceAct) {
        // The fragment is built with no arguments; the activity is kept in the static field
        // instead, so each call replaces the one stored by the previous call.
        InsuranceStatusFragment fragment = new InsuranceStatusFragment();

        insuranceActivity = insuranceAct;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<MyAccount> accountArrayList;
        try {
            // Reads all saved customer accounts; only their mobile numbers are kept for the
            // picker.
            accountArrayList = DBService.getInstance(getActivity()).getCustomerNumbers(null);
            // The list is created before the null check, so a null result from the database leaves
            // an empty picker. If the query throws first, the static list keeps whatever an
            // earlier instance built, or stays null.
            numberList = new ArrayList<>();

            if (accountArrayList != null) {
                for (MyAccount myAccount : accountArrayList) {
                    String msisdn = myAccount.getMobile();
                    numberList.add(msisdn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences sPreferences;
        View view = null;
        // Starts false and becomes true only when the cached details parse to a non-null
        // InsuranceInfo, so any missing or failed data leads to the opt-in layout.
        boolean isInsured = false;

        try {

            sPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            try{
                // Analytics failures are caught here so they cannot stop the view from being
                // built.
                Util.sendScreenView(getActivity(), "InsuranceStatus");
            }catch(Exception  e){
                e.printStackTrace();
            }
            int screenLayout = getResources().getConfiguration().screenLayout;
            // To get the screenLayout, we need to mask out other bits
            // using Configuration.SCREENLAYOUT_SIZE_MASK
            screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
            // Only the size bits are compared; for example an extra-large screen falls to the
            // default text, which inflateViewInsured treats like large and shows the two-line link
            // for.
            switch (screenLayout) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenSize = "Small screen";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenSize = "Normal screen";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSize = "Large screen";
                    break;
                default:
                    screenSize = "Screen size is neither large, normal or small";
            }

            String fromNotification = getActivity().getIntent().getStringExtra("action");
            // The click-here handlers set action "n" when they restart the activity, so this
            // branch skips the insured check and the user always gets the opt-in form, even if
            // already insured.
            if (fromNotification != null && fromNotification.trim().equalsIgnoreCase("n")) {

            } else {
                // The preference must be "y" after trimming, ignoring case, so " Y " counts; a
                // missing key gives "" and leaves isInsured false.
                String isInsuredValue = sPreferences.getString("is_insured", "");
                if (isInsuredValue != null && isInsuredValue.trim().equalsIgnoreCase("y")) {
                    // Any exception in this chain, such as a missing cached response, is caught at
                    // the end of the method and the fragment returns a null view.
                    String apiResult = DBService.getInstance(getActivity()).getHomePageResponse(null).getRespone();
                    // Only the sub-result stored under "getinsurancedetails" is used; if it is
                    // absent, insuranceInfo is not reassigned.
                    MyAccountSectionWrapper insuranceDataIn = (MyAccountSectionWrapper) APIUtils.getSubAPIResult(apiResult).get("getinsurancedetails");
                    if (insuranceDataIn != null) {
                        InsuranceInfo insuranceInfoT = APIUtils.getInsuranceInfo(insuranceDataIn.getApiResult());
                        insuranceInfo = insuranceInfoT;
                    }
                    if (insuranceInfo != null) {
                        isInsured = true;
                    }
                }
            }
            if (isInsured) {
                view = inflateViewInsured(inflater, container);
            } else {
                view = inflateViewNotInsured(inflater, container);
            }
        } catch (Exception e) {
            // On any failure the fragment has no view instead of a partly built one.
            view = null;
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Fills the insured layout. Labels come from Application.getString with a key and a resource
     * id, and the four amount fields are filled from insuranceInfo.
     */
    public View inflateViewInsured(LayoutInflater inflater, ViewGroup container) {
        View view;
        SharedPreferences sPreferences;
        sPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.fragment_insurance_already_added, container, false);
        try {
            final TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(Application.getString("insu_details_text", R.string.insu_details_text));
            TextView lblMyNumber = (TextView) view.findViewById(R.id.lbl_my_number);
            if (lblMyNumber != null) {
                // Shows the number stored under "msidn" in the "user" preferences, or an empty
                // label if it is missing.
                lblMyNumber.setText(sPreferences.getString("msidn", ""));
            }
            TextView tvAvgRecharge = (TextView) view.findViewById(R.id.avg_recharge);
            tvAvgRecharge.setText(Application.getString("rchrg_target", R.string.rchrg_target));

            final TextView tvAvgRechargeValue = (TextView) view.findViewById(R.id.avg_recharge_value);
            final TextView tvRechargeDone = (TextView) view.findViewById(R.id.rechage_done);
            final TextView tvRechargeDoneValue = (TextView) view.findViewById(R.id.rechage_done_value);
            tvRechargeDone.setHint(Application.getString("recharge_done", R.string.recharge_done));

            TextView tvRchrgTarget = (TextView) view.findViewById(R.id.rchrg_target);
            tvRchrgTarget.setText(Application.getString("recharge_pn", R.string.recharge_pn));

            final TextView tvRchrgTargetValue = (TextView) view.findViewById(R.id.rchrg_target_value);

            TextView tvInsurnaceCover = (TextView) view.findViewById(R.id.insurance_cover);
            tvInsurnaceCover.setText(Application.getString("insurance_cover", R.string.insurance_cover));

            final TextView tvInsurnaceCoverValue = (TextView) view.findViewById(R.id.insurance_cover_value);

            Button btnRecharge = (Button) view.findViewById(R.id.btn__recharge_now);
            btnRecharge.setText(Application.getString("recharge_now", R.string.recharge_now));

            final TextView tvClickHereDouble = (TextView) view.findViewById(R.id.insrance_click_here);
                // Html.fromHtml lets markup in the "click_here" string render as styled text.
                tvClickHereDouble.setText(Html.fromHtml(Application.getString("click_here", R.string.click_here)));

            final TextView tvClickHereSingle = (TextView) view.findViewById(R.id.insrance_click_here2);
                tvClickHereSingle.setText(Html.fromHtml(Application.getString("click_here", R.string.click_here)));

            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Util.trackProductEvent(getActivity(),
                                "Telenor Life Insurance",
                                "Click on Recharge Now Button",
                                "Recharge Initiated ");
                        Util.logViewItem(getActivity(), "Recharge Initiated");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The recharge button only logs analytics and then follows the "PROMOCODE"
                    // deep link; a failure in the analytics calls does not stop the redirect.
                    APIUtils.redirectToDeepLink(getActivity(), "PROMOCODE", false, null);
                }
            });
            // Without insurance details, only the static labels and the recharge button are set
            // up; no values, nominee editing or links are wired.
            if (insuranceInfo != null) {
                insuranceInfo.getNominee();

                if (tvAvgRechargeValue != null) {
                    String avgReValue = insuranceInfo.getAverageRechargeValue();
                    // Empty, "0" and negative values show "N/A"; "150" shows "₹ 150". A decimal
                    // value is compared as a number, and a value that is not a number also shows
                    // "N/A".
                    if(!avgReValue.equalsIgnoreCase("") && !avgReValue.equalsIgnoreCase("0") && !isNegativeOrInvalid(avgReValue))
                        tvAvgRechargeValue.setText("\u20B9 " + insuranceInfo.getAverageRechargeValue());
                    else
                        tvAvgRechargeValue.setText("N/A");
                }
                if (tvRchrgTargetValue != null) {
                    String rchrgPending = insuranceInfo.getRechargePending();
                    // Same rule as the average value: for example "-20" or "abc" shows "N/A",
                    // while "300" shows "₹ 300".
                    if(!rchrgPending.equalsIgnoreCase("") && !rchrgPending.equalsIgnoreCase("0") && !isNegativeOrInvalid(rchrgPending))
                        tvRchrgTargetValue.setText("\u20B9 " + insuranceInfo.getRechargePending());
                    else
                        tvRchrgTargetValue.setText("N/A");
                }
                if (tvInsurnaceCoverValue != null) {
                    String value = insuranceInfo.getInsuranceCover();
                    // The "0" check is a text match, so "0.0" passes it, parses to zero, which is
                    // not negative, and shows "₹ 0.0".
                    if(!value.equalsIgnoreCase("") && !value.equalsIgnoreCase("0") && !isNegativeOrInvalid(value))
                        tvInsurnaceCoverValue.setText("\u20B9 " + insuranceInfo.getInsuranceCover());
                    else
                        tvInsurnaceCoverValue.setText("N/A");
                }
                if (tvInsurnaceCoverValue != null) {
                    String rchrgDone = insuranceInfo.getRechargeDone();
                    // Same display rule applied to the recharge-done amount.
                    if(!rchrgDone.equalsIgnoreCase("") && !rchrgDone.equalsIgnoreCase("0") && !isNegativeOrInvalid(rchrgDone))
                        tvRechargeDoneValue.setText("\u20B9 " + insuranceInfo.getRechargeDone());
                    else
                        tvRechargeDoneValue.setText("N/A");
                }

                TextView tvNote = (TextView) view.findViewById(R.id.note);
                tvNote.setText(Application.getString("insu_note", R.string.insu_note));

                TextView tvRegister = (TextView) view.findViewById(R.id.registerlifeinsu);
                tvRegister.setText(Application.getString("registerlifeinsu", R.string.registerlifeinsu));
                TextView tvEditNominee = (TextView) view.findViewById(R.id.edit_nominee);
                tvEditNominee.setText(Html.fromHtml(Application.getString("edit_nominee", R.string.edit_nominee)));
                if (tvEditNominee != null) {
                    tvEditNominee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Util.trackProductEvent(getActivity(),
                                        "Telenor Life Insurance",
                                        "Click on Edit Nominees",
                                        "Edit Nominees");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Intent intent1 = new Intent(getActivity(), NomineeDetailsActivity.class);
                            // The editor receives the current details and sends the edited nominee
                            // back under "InsuranceNominee", which onActivityResult reads.
                            intent1.putExtra("InsuranceInfo", insuranceInfo);
                            // Started from the fragment rather than the activity, so the result is
                            // delivered to this fragment's onActivityResult with EDIT_NOMINEE.
                            startActivityForResult(intent1, EDIT_NOMINEE);
                        }
                    });
                }

                // Small and normal screens show the one-line link; every other size, including the
                // default text, shows the other link view.
                if (screenSize.equalsIgnoreCase("Small screen") || screenSize.equalsIgnoreCase("Normal screen")) {
                    tvClickHereSingle.setVisibility(View.VISIBLE);
                    tvClickHereDouble.setVisibility(View.GONE);
                } else {
                    tvClickHereSingle.setVisibility(View.GONE);
                    tvClickHereDouble.setVisibility(View.VISIBLE);
                }

                if (tvClickHereDouble != null) {
                    tvClickHereDouble.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current activity is finished first, then InsuranceActivity is
                            // started with action "n" and FLAG_ACTIVITY_CLEAR_TOP, so onCreateView
                            // in this fragment goes straight to the opt-in form.
                            getActivity().finish();
                            Intent intent1 = new Intent(getActivity(), InsuranceActivity.class);
                            intent1.putExtra("InsuranceInfo", insuranceInfo);
                            intent1.putExtra("action", "n");
                            getActivity().startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        }
                    });
                }
                if (tvClickHereSingle != null) {
                    tvClickHereSingle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same restart as the other link, for the view shown on small and
                            // normal screens.
                            getActivity().finish();
                            Intent intent1 = new Intent(getActivity(), InsuranceActivity.class);
                            intent1.putExtra("InsuranceInfo", insuranceInfo);
                            intent1.putExtra("action", "n");
                            getActivity().startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the opt-in form. Tapping the number field opens a picker, and only the picked value
     * in itemValue is sent, not any text typed into the field.
     */
    public View inflateViewNotInsured(LayoutInflater inflater, ViewGroup container) {
        View view;
        final SharedPreferences sPreferences;
        sPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.fragment_insurance_get_insured, container, false);
        try {
            final EditText etMobNo = (EditText) view.findViewById(R.id.enter_mobi_no);
            etMobNo.setHint(Application.getString("mobile_num", R.string.mobile_num));
            final TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(Application.getString("ent_mob_num_text", R.string.ent_mob_num_text));

            etMobNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View dialogView = layoutInflater.inflate(R.layout.dialog_select_relation, null);
                    TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
                    tvDialogTitle.setText(Application.getString("select_your_no", R.string.select_your_no));
                    ListView numbersList = (ListView) dialogView.findViewById(R.id.relationship_list_id);
                    // The adapter gets the shared number list and the last chosen number.
                    ChooseInsuranceNumberAdapter adapter = new ChooseInsuranceNumberAdapter(getActivity(), R.layout.row_dialog_choose_no_layout, numberList, selectedMobileNumber);
                    numbersList.setAdapter(adapter);
                    dialog.setContentView(dialogView);
                    // Touches outside the dialog do not dismiss it; a row tap or the close button
                    // does.
                    dialog.setCanceledOnTouchOutside(false);
                    numbersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.i("InsuranceStatusFragment", "onItemClick clicked listview selected");
                            // The row position indexes numberList directly, so the adapter must
                            // show entries in list order.
                            itemValue = numberList.get(position);
                            etMobNo.setText(itemValue);
                            // Stored statically so the next picker, in this instance or a new one,
                            // receives the same choice.
                            selectedMobileNumber = itemValue;
                            dialog.dismiss();
                        }
                    });
                    dialogView.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // A transparent window background lets the custom dialog layout set its own
                    // shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
            final Button btnOptIn = (Button) view.findViewById(R.id.opt_in_btn_id);
            btnOptIn.setText(Application.getString("opt_in", R.string.opt_in));
            btnOptIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemValue is null until a row has been picked; in that case a toast asks for
                    // a number and no request is sent.
                    if (itemValue != null) {
                        // Common request parameters are built from the "user" preferences, and the
                        // picked number is added as selected_mobile_no.
                        HashMap<String, String> hashMap = APIUtils.getCommonParam(sPreferences);
                        hashMap.put("selected_mobile_no", itemValue);
                        APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("updating_info", R.string.updating_info), false);
                        // This fragment is passed as listener, so the server reply arrives in
                        // takeActionOnAPIResponse.
                        APIUtils.optInForInsurance(hashMap, InsuranceStatusFragment.this);
                    } else {
                        Toast.makeText(getActivity(), Application.getString("plz_select_mob", R.string.plz_select_mob), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Forwards the uri to the host only while attached; after onDetach this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface makes attachment fail with a
            // ClassCastException that names the host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached host.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_NOMINEE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // If no result intent or extras come back, the exception is caught below
                        // and nothing is sent.
                        InsuranceNominee insuranceNominee = (InsuranceNominee) data.getExtras().getSerializable("InsuranceNominee");
                        // The nominee is stored before the null check, so a null result clears the
                        // local nominee, but only a non-null one is sent.
                        insuranceInfo.setNominee(insuranceNominee);
                        if (insuranceNominee != null) {
                            SharedPreferences sPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                            HashMap<String, String> hashMap = APIUtils.getCommonParam(sPreferences);
                            hashMap.put("nomineeName", insuranceNominee.getName());
                            hashMap.put("nomineeMobile", insuranceNominee.getMobile());
                            hashMap.put("nomineeRelation", insuranceNominee.getRelation());
                            // The same opt-in call is reused with nomineeFlag "saveNomineeOnly".
                            // The listener is null, so this fragment shows no result dialog for
                            // it.
                            hashMap.put("nomineeFlag", "saveNomineeOnly");
                            APIUtils.showDialog(getActivity(), Application.getString("plz_wait", R.string.plz_wait), Application.getString("updating_info", R.string.updating_info), false);
                            APIUtils.optInForInsurance(hashMap, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    @Override
    public void takeActionOnResponse() {

    }

    @Override
    public void takeActionOnAPIResponse(String[] respone) {
        try {
            // The default insurance text is used when the response array is empty; otherwise the
            // first element is shown.
            String msg = Application.getString("insurance_text", R.string.insurance_text);
            if (respone.length > 0) {
                msg = respone[0];
            }
            String telenorTitle = Application.getString("telenor", R.string.telenor);
            // The dialog is created with this fragment passed in, along with the title and
            // message.
            GenericDialog frag = GenericDialog.newInstance(this, telenorTitle, msg);

            // The activity's platform FragmentManager is used to show the dialog under the tag
            // "Insurance Nominee".
            final FragmentManager fm = getActivity().getFragmentManager();
            frag.show(fm, "Insurance Nominee");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDestroy() {
        // Clears the static activity only if it still points to this fragment's activity, so an
        // activity stored by a later newInstance is kept.
        if (insuranceActivity == getActivity()) {
            insuranceActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true for text that is not a number or parses below zero. For example, "-5" and "abc"
     * give true, while "12.5" and "0" give false.
     */
    private static boolean isNegativeOrInvalid(String value) {
        try {
            return Double.parseDouble(value) < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
