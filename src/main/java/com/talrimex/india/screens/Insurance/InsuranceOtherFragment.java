/*
 * Builds the page at position 1 of the insurance pager: two labeled rows whose buttons open
 * InsuranceFAQActivity and InsuranceHowToClaimActivity. newInstance stores the given activity in a
 * static field shared by every instance. That field is used only as the context for the
 * screen-view report and is cleared in onDestroy when it still points at this fragment's host.
 */
package com.talrimex.india.screens.Insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.BalanceCheck;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class InsuranceOtherFragment extends Fragment {

    private static ArrayList<BalanceCheck> balList;
    static Activity insuranceActivity;

    private static MyAccountSectionWrapper wrapper;

    public static InsuranceOtherFragment newInstance(Activity act) {
        InsuranceOtherFragment f = new InsuranceOtherFragment();
        // Each call overwrites the shared reference, so the most recent caller wins.
        insuranceActivity = act;

        return f;
    }

    /**
     * Fragments need a public no-argument constructor because the framework uses it to recreate
     * them. Such recreation skips newInstance, which is why onCreateView falls back to
     * getActivity.
     */
    public InsuranceOtherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing only on a match leaves in place a reference that another activity set.
        if (insuranceActivity == getActivity()) {
            insuranceActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater LayoutInflater_, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater_.inflate(R.layout.fragment_insurance_other, container, false);
        ((TextView)view.findViewById(R.id.faq)).setText(Application.getString("faq",R.string.faq));
        Button faq = (Button) view.findViewById(R.id.btn_faq);
        faq.setText(Application.getString("select",R.string.select));
        try {
            // Failures in reporting are caught so the buttons below are still wired.
            Util.sendScreenView(insuranceActivity != null ? insuranceActivity : getActivity(), "InsuranceOther");
        }catch (Exception e){
            e.printStackTrace();
        }
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity is used rather than startActivityForResult, so the canceled result
                // these activities set is not delivered here.
                Intent insuranceFaqIntent = new Intent(getActivity(),InsuranceFAQActivity.class);
                startActivity(insuranceFaqIntent);
            }
        });
        ((TextView)view.findViewById(R.id.claim)).setText(Application.getString("how_to_claim",R.string.how_to_claim));
        Button claim = (Button) view.findViewById(R.id.btn_how_to_claim);
        claim.setText(Application.getString("select", R.string.select));
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InsuranceHowToClaimActivity.class);
                startActivity(intent);

            }
        });
        return view;
    }
}
