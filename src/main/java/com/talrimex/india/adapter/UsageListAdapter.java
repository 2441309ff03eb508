/*
 * Shows UsageDetails rows, placing each entry's date, duration, amount and type into its own
 * TextView of a freshly inflated row. Rows come only from usageList, which the constructor
 * replaces with the caller's list. The ArrayAdapter superclass holds nothing.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.model.UsageDetails;

import java.util.ArrayList;

public class UsageListAdapter extends ArrayAdapter {
    Context context;
    /**
     * The empty list set here is replaced by the constructor argument, so only the caller's list
     * is ever read.
     */
    ArrayList<UsageDetails> usageList = new ArrayList<>();

    public UsageListAdapter(Context context, int textViewResourceId, ArrayList<UsageDetails> usageDetailsArrayList) {
        super(context, textViewResourceId);
        this.context = context;
        this.usageList = usageDetailsArrayList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is fetched before inflation. There is no try block here, so any exception
        // reaches the list view.
        final UsageDetails usageDetails = usageList.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is ignored.
        View rowView = inflater.inflate(R.layout.row_usage, parent, false);
        ((TextView) rowView.findViewById(R.id.usage_date_value_id)).setText(usageDetails.getDate());
        ((TextView) rowView.findViewById(R.id.usage_duration_value_id)).setText(usageDetails.getDuration());
        ((TextView) rowView.findViewById(R.id.usage_amt_value_id)).setText(usageDetails.getAmount());
        ((TextView) rowView.findViewById(R.id.usage_type_value_id)).setText(usageDetails.getType());
        return rowView;
    }


    @Override
    public int getCount() {
        // The count follows usageList, so changes to the caller's list appear after a notify call.
        return usageList.size();
    }


}
