/*
 * Lists phone numbers in a dialog row layout and shows a check image beside the one equal,
 * ignoring case, to the selected number. Rows come from customernumbers rather than from the
 * ArrayAdapter's own list, which the constructor leaves empty. That is why getCount and getView
 * both read that field.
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

public class ChooseInsuranceNumberAdapter extends ArrayAdapter {
    private final Context context;
    ArrayList<String> customernumbers;

    String selectedNumer;
    ImageView check;

    public ChooseInsuranceNumberAdapter(Context context, int layout, ArrayList<String> customernumbers, String selectedNumer){
        // No list is handed to the superclass, so getCount below must supply the row count.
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
                if (selectedNumer.equalsIgnoreCase(mobile)){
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
        // A null list gives zero rows.
        return null == customernumbers ? 0 : customernumbers.size();
    }
}
