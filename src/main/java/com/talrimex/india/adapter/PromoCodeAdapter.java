/*
 * Shows customer number strings in dialog rows and puts a visible check image on the row whose
 * text matches the selected number, ignoring case. getCount and getView read the list given to the
 * constructor, and the ArrayAdapter superclass is built with no items, so only these overrides
 * supply rows.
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

public class PromoCodeAdapter extends ArrayAdapter {
    private final Context context;
    String selectedNumer;
    ImageView check;
    ArrayList<String> circle;
    ArrayList<String> customernumbers;

    public PromoCodeAdapter(Context context, int textViewResourceId, ArrayList<String> customernumbers, String numnber, ArrayList<String> cir) {
        super(context, textViewResourceId);
        this.context = context;
        this.customernumbers = customernumbers;
        this.selectedNumer = numnber;
        this.circle = cir;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the number string. Callers that
        // want the text must index the list they passed in.
        return position;
    }

    @Override
    public int getCount() {
        return customernumbers != null ? customernumbers.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        View rowView = inflater.inflate(R.layout.row_dialog_choose_no_layout, parent, false);
        try {
            TextView valueTv = (TextView) rowView.findViewById(R.id.row_state_value_id);
            String no = customernumbers.get(position);
            valueTv.setText(no);
            // check is overwritten on every call, so after a list is drawn it holds the image of
            // whichever row was built last.
            check = (ImageView) rowView.findViewById(R.id.checked_image_id);
            // A null selection leaves every check hidden. Otherwise exactly the rows equal to it,
            // ignoring case, show the check, so duplicate numbers are all checked.
            if (selectedNumer != null) {
                if (selectedNumer.equalsIgnoreCase(no)) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }
            } else {
                check.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        return rowView;
    }

}
