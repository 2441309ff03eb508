/*
 * Shows the account's usage records in a ListView with a header row, or an empty-state message
 * when there are none. newInstance parses the usage list from the wrapper's API result into a
 * static field, and onCreateView reads that field when it decides what to show. Because the field
 * is static, the latest newInstance call sets the data for every instance. onDestroy clears the
 * shared activity reference only if it still points at this fragment's own activity.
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
import com.talrimex.india.adapter.UsageListAdapter;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.UsageDetails;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class MyAccountFragmentUsage extends Fragment {

    private static final String TAG = "MYACCOUNT USAGE";
    /**
     * Starts as an empty list, so a view built before any data arrives shows the empty state.
     */
    private static ArrayList<UsageDetails> usageList = new ArrayList<UsageDetails>();
    private static MyAccountSectionWrapper wrapper;
    static Activity act;

    public static MyAccountFragmentUsage newInstance(MyAccountSectionWrapper w, Activity a) {
        wrapper = w;
        act = a;
        MyAccountFragmentUsage fragment = new MyAccountFragmentUsage();

        try {
            if (wrapper != null)
                usageList = APIUtils.getUsageList(wrapper.getApiResult());
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            Util.sendScreenView(getActivity(), "MyAccountUsage");
        } catch(Exception ex){
            ex.printStackTrace();
        }

        // Inflate the layout for this fragment
        View RootView = inflater.inflate(R.layout.fragment_my_account_usage, container, false);

        try {
            ListView usageListView = (ListView) RootView.findViewById(R.id.usage_listview_id);

            // The header is added before setAdapter, an order that older platform versions require
            // for ListView headers.
            View view=LayoutInflater.from(getActivity()).inflate(R.layout.header_usage,null);
            usageListView.addHeaderView(view);

            LinearLayout layout = (LinearLayout) RootView.findViewById(R.id.usage_list);
            TextView noUsage =(TextView)RootView.findViewById(R.id.no_usage);
            // The column labels are set only when there is data to show. A null or empty list
            // hides the list area.
            if(usageList!=null && usageList.size()>0) {
                ((TextView)RootView.findViewById(R.id.usage_date_field_id)).setText(Application.getString("date",R.string.date));
                ((TextView)RootView.findViewById(R.id.usage_type_field_id)).setText(Application.getString("type",R.string.type));
                ((TextView)RootView.findViewById(R.id.usage_duration_field_id)).setText(Application.getString("duration",R.string.duration));
                ((TextView)RootView.findViewById(R.id.usage_amt_field_id)).setText(Application.getString("amount",R.string.amount));
                    layout.setVisibility(View.VISIBLE);
                    noUsage.setVisibility(View.GONE);
                    UsageListAdapter usageAdapter = new UsageListAdapter(getActivity(), R.layout.row_usage, usageList);
                    usageListView.setAdapter(usageAdapter);
                    // A new adapter has just been attached, so these calls force the rows to
                    // redraw with the current list.
                    usageListView.invalidateViews();
                    usageListView.refreshDrawableState();
                    usageAdapter.notifyDataSetChanged();

            }
            else {
                layout.setVisibility(View.GONE);
                noUsage.setVisibility(View.VISIBLE);
                // A non-null wrapper with no records gets the "no_usage_detail" text. With no
                // wrapper, the layout's default text stays.
                if(wrapper!=null) {
                    noUsage.setText(Application.getString("no_usage_detail", R.string.no_usage_detail));
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return RootView;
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
        // The reference is cleared only when it still holds this fragment's activity. That way, an
        // activity set by a newer newInstance call is kept.
        if (act == getActivity()) {
            act = null;
        }
        super.onDestroy();
    }
}
