/*
 * Adapter for a searchable area picker: each row shows an area name, with a check mark on the area
 * whose id matches selectedAreaId. Its filter narrows the list by prefix. The first filtering
 * copies the current data into mOriginalValues, each filter pass works on a copy of that snapshot,
 * and publishResults swaps the result into data, which getView, getCount and getItem all read.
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
import com.talrimex.india.model.Area;

import java.util.ArrayList;

public class AreaListAdapter extends ArrayAdapter<Area> implements Filterable {
    private final Context context;
    ArrayList<Area> data;
    String selectedAreaId;
    /**
     * Rows come from data, not from ArrayAdapter's own storage, and the filter later replaces data
     * with its results.
     */
    public AreaListAdapter(Context context, ArrayList<Area> data, String selectedAreaId) {

        super(context, R.layout.row_dialog_generic_store_layout, R.id.row_name_value_id, data);
        this.context = context;
        this.data = data;
        this.selectedAreaId = selectedAreaId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // LayoutInflator to call external Layout_XML
        LayoutInflater inflater = LayoutInflater.from(context);
        final View row = inflater.inflate(R.layout.row_dialog_generic_store_layout, parent, false);
        TextView genericNameValue = (TextView) row.findViewById(R.id.row_name_value_id);
        genericNameValue.setText(data.get(position).getAreaName());

        ImageView imageView = (ImageView) row.findViewById(R.id.checked_image_id);
        // The id match ignores case; a null selectedAreaId matches no row, so no check mark is
        // shown.
        if(data.get(position).getAreaId().equalsIgnoreCase(selectedAreaId))
        {
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public int getCount() {

        return data == null ? 0 : data.size();
    }

    @Override
    public Area getItem(int position) {
        return data.get(position);
    }

    private ArrayFilter mFilter;
    /**
     * The full list is taken on the first filtering and kept after that, so widening the prefix
     * again brings back areas that an earlier, narrower filter removed.
     */
    private ArrayList<Area> mOriginalValues;

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (this) {
                    mOriginalValues = new ArrayList<Area>(data);
                }
            }

            // A null or empty prefix returns a copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Area> list;
                synchronized (this) {
                    list = new ArrayList<Area>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<Area> values;
                synchronized (this) {
                    values = new ArrayList<Area>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<Area> newValues = new ArrayList<Area>();

                for (int i = 0; i < count; i++) {
                    final Area value = values.get(i);
                    // Matching ignores case, because both the name and the prefix are lowercased.
                    final String valueText = value.getAreaName().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // When the whole name does not start with the prefix, each space-separated
                        // word is tried: prefix ga matches north gate through the word gate, while
                        // te matches neither. The break stops one area being added twice.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Then match against each word of the value
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // data is replaced even by an empty result; zero results call notifyDataSetInvalidated
            // and any other count calls notifyDataSetChanged, so the list redraws from the new
            // data.
            data = (ArrayList<Area>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
