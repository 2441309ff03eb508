/*
 * Shows State objects by name, checks the row whose id equals selectedStateId ignoring case, and
 * filters the list by name prefix. On its first run the filter copies data into mOriginalValues.
 * Each filter result then replaces data, which getView, getCount and getItem all read. The list
 * passed to the ArrayAdapter superclass is not touched by filtering.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.model.State;

import java.util.ArrayList;

public class StateListAdapter extends ArrayAdapter<State> implements Filterable {
    /**
     * The empty default is replaced by the constructor. A null value makes equalsIgnoreCase return
     * false, so no row is checked.
     */
    String selectedStateId = "";
    ArrayList<State> data;
    private final Context context;


    public StateListAdapter(Context context, ArrayList<State> data, String selectedStateId) {
        super(context, R.layout.row_dialog_generic_store_layout, R.id.row_name_value_id, data);
        this.context = context;
        this.data = data;
        this.selectedStateId = selectedStateId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.row_dialog_generic_store_layout, parent, false);
        try {
            TextView valueTv = (TextView) rowView.findViewById(R.id.row_name_value_id);
            valueTv.setText(data.get(position).getStateName());
            ImageView check = (ImageView) rowView.findViewById(R.id.checked_image_id);
            // The comparison uses the state id, not the displayed name, so two states with the
            // same name are told apart.
            if (data.get(position).getStateId().equalsIgnoreCase(selectedStateId)) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rowView;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public State getItem(int position) {
        return data.get(position);
    }

    private StateListAdapter.ArrayFilter mFilter;
    /**
     * Copied once, from data as it was at the first filter call, and never refreshed. Every later
     * filter starts from that first list.
     */
    private ArrayList<State> mOriginalValues;

    @Override
    public Filter getFilter() {
        // Created lazily and then reused for every later getFilter call.
        if (mFilter == null) {
            mFilter = new StateListAdapter.ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                // The lock is the filter instance itself.
                synchronized (this) {
                    mOriginalValues = new ArrayList<State>(data);
                }
            }

            // A null or empty prefix restores a full copy of the snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<State> list;
                synchronized (this) {
                    list = new ArrayList<State>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive, and a state matches if its whole name or any
                // space-separated word starts with the prefix. For example, "pra" matches
                // "Arunachal Pradesh" through the word "pradesh". "arunachal p" matches only
                // through the whole-name check, because single words never contain a space.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<State> values;
                synchronized (this) {
                    values = new ArrayList<State>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<State> newValues = new ArrayList<State>();

                for (int i = 0; i < count; i++) {
                    final State value = values.get(i);
                    final String valueTextBrand = value.getStateName().toLowerCase();
                    boolean isFound = false;
                    if (valueTextBrand.startsWith(prefixString.toLowerCase())) {
                        isFound = true;
                    } else {
                        // split(" ") breaks on single spaces only, so a double space yields an
                        // empty word, and an empty word matches no non-empty prefix.
                        final String[] words = valueTextBrand.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                isFound = true;
                                break;
                            }
                        }
                    }

                    if (isFound) {
                        newValues.add(value);
                    }
                }


                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // data becomes the filter's list. A count of 0 invalidates the data set, and any other
            // count triggers a normal refresh.
            data = (ArrayList<State>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
