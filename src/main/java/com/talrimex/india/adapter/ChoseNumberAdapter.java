/*
 * Fills a list with phone numbers, one inflated row each, and marks with a check image the number
 * that matches selectedNumer ignoring case. The row count and row text come from customernumbers,
 * not from the ArrayAdapter's internal list. That internal list stays empty because the
 * constructor passes none.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.india.R;

import java.util.ArrayList;

public class ChoseNumberAdapter extends ArrayAdapter {

    private final Context context;
    ArrayList<String> customernumbers;

    String selectedNumer;
    ImageView check;

    public ChoseNumberAdapter(Context context, int layout, ArrayList<String> customernumbers, String selectedNumer){
        // Only the context and layout reach the superclass; getCount supplies the size.
        super(context, layout);
        this.context = context;
        this.customernumbers = customernumbers;
        this.selectedNumer = selectedNumer;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.row_dialog_choose_no_layout, parent, false);
        try {
            TextView mMobilieNumber = (TextView) rowView.findViewById(R.id.row_state_value_id);
            String mobile = customernumbers.get(position);
            mMobilieNumber.setText(mobile);
            check = ((ImageView) rowView.findViewById(R.id.checked_image_id));
            if (selectedNumer != null) {
                if (selectedNumer.equalsIgnoreCase(mobile)) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
            }else{
                check.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // Zero rows when the list is null.
        return null == customernumbers ? 0 : customernumbers.size();
    }
}
