/*
 * Lists the account's transactions in a ListView under localized date, pack and amount headers.
 * newInstance parses the transaction list from the wrapper's API result and stores it, along with
 * the mobile number, in static fields. onCreateView passes both to MyAccTransactionAdapter, which
 * builds the rows. Because the fields are static, the most recent newInstance call decides what
 * every instance shows.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.MyAccTransactionAdapter;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.TransactionDetails;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class MyAccountFragmentTransactions extends Fragment {

    private static final String TAG = "MYACCOUNT FAV TRANSACTION";
    /**
     * Starts out null. It is set by parsing, or reset to an empty list when parsing throws.
     */
    private static ArrayList<TransactionDetails> transDetailList;
    /**
     * Passed on to the adapter together with the list. It is updated on every newInstance call,
     * including when parsing fails.
     */
    private static String mobileNo;
    private static MyAccountSectionWrapper wrapper;
    static Activity act;
    
    public static MyAccountFragmentTransactions newInstance(MyAccountSectionWrapper w, String mobileNo, Activity a) {
        MyAccountFragmentTransactions fragment = new MyAccountFragmentTransactions();
        wrapper = w;
        act = a;
        // A null wrapper keeps the previous list. If parsing throws, the list is cleared and
        // mobileNo is still updated.
        try {
            if (wrapper != null)
                transDetailList = APIUtils.getTransactionList(wrapper.getApiResult());
            MyAccountFragmentTransactions.mobileNo = mobileNo;
        } catch (Exception ex) {
            ex.printStackTrace();
            transDetailList = new ArrayList<TransactionDetails>();
            MyAccountFragmentTransactions.mobileNo = mobileNo;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            Util.sendScreenView(getActivity(), "MyAccountTransactions");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Inflate the layout for this fragment
        View RootView = inflater.inflate(R.layout.fragment_my_account_transactions, container, false);

        try {
            ((TextView)RootView.findViewById(R.id.date_header)).setText(Application.getString("date",R.string.date));
            ((TextView)RootView.findViewById(R.id.pack_header)).setText(Application.getString("pack",R.string.pack));
            ((TextView)RootView.findViewById(R.id.amount_header)).setText(Application.getString("amount",R.string.amount));
            ListView transListView = (ListView) RootView.findViewById(R.id.tr_listview_id);

            // The adapter receives the list and number from the latest newInstance call. Any
            // exception here is caught, and the bare layout is returned.
            MyAccTransactionAdapter transAdapter = new MyAccTransactionAdapter(getActivity(), R.layout.row_tr, transDetailList, mobileNo);
            transListView.setAdapter(transAdapter);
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
    public void onDetach() {
        super.onDetach();
        // Drops the static activity reference when the fragment detaches.
        act = null;
    }
}
