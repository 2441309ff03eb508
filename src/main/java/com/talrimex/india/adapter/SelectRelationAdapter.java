/*
 * Lists a fixed set of eight relation labels and shows a check on the row whose label equals the
 * selected relation, ignoring case. Each label is read through Application.getString with a key
 * and a fallback string resource. The same array backs getCount, getView and getAllRelation, so a
 * position from getItem indexes directly into getAllRelation's result.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;

public class SelectRelationAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * The labels are resolved once, when the adapter is created, and later calls to
     * Application.getString do not change them.
     */
    String[] relations = {Application.getString("others", R.string.others), Application.getString("father", R.string.father), Application.getString("mother", R.string.mother), Application.getString("hw", R.string.husband_wife), Application.getString("son", R.string.son), Application.getString("daughter", R.string.daughter), Application.getString("brother", R.string.brother), Application.getString("sister", R.string.sister)};
    String selectedRelation;
    ImageView check;

    public SelectRelationAdapter(Context context, int textViewResourceId, String number) {
        super(context, textViewResourceId);
        this.context = context;
        // The constructor parameter named number carries the relation label that each row is
        // compared against.
        this.selectedRelation = number;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the label.
        return position;
    }

    @Override
    public int getCount() {
        return relations != null ? relations.length : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.row_dialog_generic_store_layout, parent, false);
        try {
            TextView valueTv = (TextView) rowView.findViewById(R.id.row_name_value_id);
            String relation = relations[position];
            valueTv.setText(relation);
            check = (ImageView) rowView.findViewById(R.id.checked_image_id);
            if (selectedRelation != null) {
                // A null selection leaves every row unchecked. Otherwise the match is on the
                // displayed label text, not on the key.
                if (selectedRelation.equalsIgnoreCase(relation)) {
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


    /**
     * Returns the adapter's own array rather than a copy, so writing into it changes what the rows
     * display.
     */
    public String[] getAllRelation() {
        return relations;
    }
}
