/*
 * Builds the value-added-services tab of the account screen. newInstance parses the API result
 * from the wrapper into the static vasList and stores the mobile number and activity in static
 * fields. onCreateView later reads those statics to fill a list or show an empty message. Because
 * the data lives in static fields and not in the fragment's arguments, newInstance must run before
 * the view is created, and the latest call's values are seen by every instance.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.VASAdapter;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.Vas;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class MyAccountFragmentVAS extends Fragment {
    private static final String TAG = "MYACCOUNT VAS";

    /**
     * Static and set by newInstance, which only checks it for null before parsing.
     */
    private static MyAccountSectionWrapper wrapper;

    /**
     * Shared by all instances and replaced on each newInstance call with a non-null wrapper; a
     * null wrapper keeps the previous list.
     */
    public static ArrayList<Vas> vasList = new ArrayList<>();

    /**
     * Set only when the wrapper is non-null, so a call with a null wrapper leaves the number from
     * an earlier call in place.
     */
    static String mobileNo;
    static Activity act;

    public static MyAccountFragmentVAS newInstance(MyAccountSectionWrapper wrapper, String mobile, Activity activity) {
        MyAccountFragmentVAS fragment = new MyAccountFragmentVAS();
        MyAccountFragmentVAS.act = activity;
        // A parse failure is printed and swallowed, so the fragment is still returned, with
        // vasList holding whatever it held before.
        try {
            MyAccountFragmentVAS.wrapper = wrapper;

            if (MyAccountFragmentVAS.wrapper != null) {
                vasList = APIUtils.getVasList(wrapper.getApiResult());
                mobileNo = mobile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    public MyAccountFragmentVAS() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account_vas, container, false);
        try {
            // A failure here is only printed, so the view is still built.
            Util.sendScreenView(getActivity(), "MyAccountVAS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView listView = null;
        try {
            listView = (ListView) rootView.findViewById(R.id.vas_listview_id);
            LinearLayout mainVasLayout = (LinearLayout) rootView.findViewById(R.id.mainvasLayout);
            TextView vasMessage = (TextView) rootView.findViewById(R.id.vasmessage);

            // A null or empty list takes the else branch, which hides the table layout and shows
            // only the localized "not using any VAS" message.
            if (vasList != null && vasList.size() > 0) {
                mainVasLayout.setVisibility(View.VISIBLE);
                vasMessage.setVisibility(View.GONE);

                // Each row uses row_vas, and the adapter receives the mobile number stored by
                // newInstance along with the list.
                listView.setAdapter(new VASAdapter(getActivity(), R.layout.row_vas, vasList, mobileNo));
                TextView productHeading = (TextView) rootView.findViewById(R.id.product_header);
                TextView rateHeader = (TextView) rootView.findViewById(R.id.rate_header);
                TextView renewalHeader = (TextView) rootView.findViewById(R.id.renewal_header);
                productHeading.setText(Application.getString("product", R.string.product));
                rateHeader.setText(Application.getString("rate", R.string.rate));
                renewalHeader.setText(Application.getString("renewal", R.string.renewal));
            } else {
                mainVasLayout.setVisibility(View.GONE);
                vasMessage.setVisibility(View.VISIBLE);
                vasMessage.setText(Application.getString("not_using_any_vas", R.string.not_using_any_vas));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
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
        // Clears the static activity only if it is this fragment's own host, so an activity stored
        // by a later newInstance call is not wiped.
        if (act == getActivity()) {
            act = null;
        }
        super.onDestroy();
    }
}
