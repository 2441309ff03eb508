/*
 * Lists value-added services with product, rate and renewal date, and gives each row an underlined
 * "Deactivate" link. Tapping it sends the service's option value, the mobile number and the common
 * parameters from the "user" preferences through a JsonTaskBase request. A "true" status, in any
 * case, shows VASDeactivateFragment. Any other status shows the server message, or a default text,
 * as a toast. The context must be an Activity, because the success path casts it to reach the
 * FragmentManager.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.Vas;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VASAdapter extends ArrayAdapter {
    Context context;
    ArrayList<Vas> vasList;
    String mobileNo;

    /**
     * The superclass gets no items, so vasList alone drives getCount and getView.
     */
    public VASAdapter(Context context, int textViewResourceId, ArrayList<Vas> vasList, String mobileNo) {
        super(context, textViewResourceId);
        this.context = context;
        this.vasList = vasList;
        this.mobileNo = mobileNo;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // vas is final so that the click listener captures this row's service.
        final Vas vas = vasList.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.row_vas, parent, false);
        try{
            ((TextView) rowView.findViewById(R.id.vas_product_value_id)).setText(vas.getProduct());
            ((TextView) rowView.findViewById(R.id.vas_rate_value_id)).setText(vas.getRate());
            ((TextView) rowView.findViewById(R.id.vas_ren_date_value_id)).setText(vas.getRenewal_date());
            final TextView vas_activate_value_id = (TextView) rowView.findViewById(R.id.vas_activate_value_id);
            vas_activate_value_id.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The link label is a fixed English string, not one read through
            // Application.getString.
            vas_activate_value_id.setText("Deactivate");
            vas_activate_value_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deactivateVas(vas.getOption_value());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return rowView;
    }


    @Override
    public int getCount() {
        return vasList == null ? 0 : vasList.size();
    }


    /**
     * Builds the request from the common preference parameters, the adapter's mobile number and
     * the given option value, and runs it asynchronously. The response is handled in
     * onTaskComplete.
     */
    private void deactivateVas(String option_value) {
        try{
            SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            HashMap<String, String> param = APIUtils.getCommonParam(sharedPreferences);
            param.put("selected_mobile_no", mobileNo);
            param.put("option_value", option_value);
            // Logs the full request map as JSON under the tag "VASList".
            Log.i("VASList", "Diactivate VAS Parameter: " + new JSONObject(param).toString());
            new JsonTaskBase() {
                @Override
                protected void onTaskComplete(JSONObject json) {
                    // optString returns "" for a missing status, which counts as failure. For
                    // example, "TRUE" succeeds, while "false" or no status goes to the toast.
                    String status = json.optString("status");
                    json.optString("message");
                    if ("true".equalsIgnoreCase(status)) {
                        VASDeactivateFragment.newInstance(context)
                                .show(((Activity) context).getFragmentManager(), "Dialog Fragment");
                    } else {
                        // The fallback text is used only when the response has no message value.
                        Toast.makeText(context, json.optString("message", "Unable to process your request. Please try again later."),
                                Toast.LENGTH_SHORT).show();
                        // Failures are logged under the tag "DnDList".
                        Log.e("DnDList", "DnD Update onTaskComplete error- " + json.optString("message"));
                    }
                }

            }.execute("https://www.carrier.example/apiv7/customeraccount/deactivatevasservice",
                    2, param);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static class VASDeactivateFragment extends DialogFragment {

        /**
         * Static, so every instance shares it and the last newInstance call wins. It is cleared
         * when the dialog is destroyed; the layout is inflated from getActivity().
         */
        static Context mContext;

        /**
         * Stores the context in the static field and returns a fragment created with no arguments.
         */
        public static VASDeactivateFragment newInstance(Context context) {
            mContext = context;
            return new VASDeactivateFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog itself is built on getActivity(), and the layout is inflated from it too.
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            try{
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(R.layout.dialog_vas_deactivate, null);
                // The dialog window gets a transparent background, so the window draws nothing of
                // its own behind the inflated layout.
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(view);
                TextView okBtn = (TextView) view.findViewById(R.id.alert_ok_button);
                okBtn.setText(Application.getString("ok", R.string.ok));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button only dismisses the dialog and starts nothing further.
                        dialog.dismiss();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            return dialog;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mContext = null;
        }
    }
}
