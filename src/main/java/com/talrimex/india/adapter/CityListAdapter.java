/*
 * Displays City items in a dialog list, ticks the one whose id matches selectedCityId, and filters
 * the list by a typed prefix. The first filter call copies the list into mOriginalValues, so every
 * later query runs against the full set. publishResults then replaces data with the matches, and
 * getView, getCount and getItem all read from data. A city matches when its whole name, or any
 * space-separated word in it, starts with the prefix, ignoring case.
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
import com.talrimex.india.model.City;

import java.util.ArrayList;

public class CityListAdapter extends ArrayAdapter<City> implements Filterable {
    private final Context context;
    ArrayList<City> data;
    private static final String TAG = "LogsStoreActivyt";

    String selectedCityId;

    public CityListAdapter(Context context, ArrayList<City> list, String selectedCityId){
        // The list also goes to the superclass, but display, count and lookup use data, which the
        // filter later replaces.
        super(context, R.layout.row_dialog_generic_store_layout, R.id.row_name_value_id, list);
        this.context = context;
        this.data = list;
        this.selectedCityId = selectedCityId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View rowView = inflater.inflate(R.layout.row_dialog_generic_store_layout, parent, false);

        try {
            TextView textView = (TextView) rowView.findViewById(R.id.row_name_value_id);
            textView.setText(data.get(position).getCityName());

            ImageView iv = (ImageView) rowView.findViewById(R.id.checked_image_id);

            // The ids are compared ignoring case. A null selectedCityId matches no city, so no
            // tick is shown.
            if (data.get(position).getCityId().equalsIgnoreCase(selectedCityId)){
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // data can be null after a filter whose results carried no values; the count is then zero.
        return null == data ? 0 : data.size();
    }

    @Override
    public City getItem(int position) {
        return data.get(position);
    }


    /**
     * Created lazily by getFilter and reused for every query.
     */
    private CityListAdapter.ArrayFilter mFilter;

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CityListAdapter.ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Copied from data on the first filter call, while data still holds the full list; every later
     * query filters this copy.
     */
    private ArrayList<City> mOriginalValues;
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            try {
                // The locks are on the filter object. performFiltering runs on a worker thread,
                // while publishResults runs on the UI thread.
                if (mOriginalValues == null) {
                    synchronized (this) {
                        mOriginalValues = new ArrayList<City>(data);
                    }
                }


                // An empty or null prefix returns a copy of the full list.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<City> list;
                    synchronized (this) {
                        list = new ArrayList<City>(mOriginalValues);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<City> values;
                    synchronized (this) {
                        values = new ArrayList<City>(mOriginalValues);
                    }

                    final int count = values.size();
                    final ArrayList<City> newValues = new ArrayList<City>();

                    for (int i = 0; i < count; i++) {
                        final City item = values.get(i);
                        // Example: prefix "del" against "New Delhi". "new delhi" does not start
                        // with "del", so it is split into "new" and "delhi". "delhi" matches, and
                        // the break adds the city only once.
                        final String valueText = item.getCityName().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString.toLowerCase())) {
                            newValues.add(item);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            //Start at index 0, in case valueText starts with space(s)
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(item);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
            }catch(Exception ex){
                // If filtering throws, the partly built results are returned, and their values may
                // be null.
                ex.printStackTrace();
            }
            return results;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                data = (ArrayList<City>) results.values;
                // A non-empty result redraws the list; an empty one invalidates it.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
