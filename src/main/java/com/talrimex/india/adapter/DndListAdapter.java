/*
 * Lists DnD options, each with its description and a tappable underlined label that turns the
 * option on or off for mobileNo. The option's status decides both the label and the action sent:
 * "active" gives the deactivate label and action, and any other status gives the activate ones. A
 * tap shows a wait dialog and calls updateDndStatus, which posts the request through JsonTaskBase.
 * On completion it dismisses the wait dialog, then shows a message dialog on success or a toast on
 * failure.
 */
package com.talrimex.india.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.DnD;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.JsonTaskBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DndListAdapter extends ArrayAdapter {
    ArrayList<DnD> data;
    Context context;
    String mobileNo;

    public DndListAdapter(Context context, int resource, ArrayList<DnD> data, String mobileNo) {
        // No list reaches the superclass; getCount and getView use data.
        super(context, resource);
        this.data = data;
        this.context = context;
        this.mobileNo = mobileNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.row_dnd_layout, parent, false);

        try {
            TextView mType = (TextView) customView.findViewById(R.id.dnd_description);
            TextView mTitle = (TextView) customView.findViewById(R.id.dnd_status);
            // Declared final so the click listener can read this option's value.
            final DnD dnd = data.get(position);
            mType.setText(dnd.getDescription());
            String title = "active".equalsIgnoreCase(dnd.getStatus()) ? Application.getString("dnd_deactivate", R.string.dnd_deactivate): Application.getString("dnd_activate", R.string.dnd_activate);
            final String action = "active".equalsIgnoreCase(dnd.getStatus()) ? "deactivate": "activate";
            SpannableString content = new SpannableString(title);
            // The underline spans the first action.length() characters: 10 for "deactivate", 8 for
            // "activate". A shorter label is underlined in full.
            content.setSpan(new UnderlineSpan(), 0, Math.min(action.length(), title.length()), 0);
            mTitle.setText(content);
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wait dialog shown here is dismissed in onTaskComplete on either outcome.
                    APIUtils.showDialog(context, Application.getString("plz_wait", R.string.plz_wait), "", false);
                    updateDndStatus(dnd.getOptionValue(), action);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }

        return customView;
    }

    @Override
    public int getCount() {
        return data == null ? 0: data.size();
    }

    private void updateDndStatus(String optionValue, String action){
        // circle_id comes from the "circle_id" preference key and is sent as an empty string when
        // none is stored.
        SharedPreferences user_data = context.getSharedPreferences("user", 0);
        HashMap params = APIUtils.getCommonParam(user_data);
        try {
            params.put("circle_id", user_data.getString("circle_id", ""));
            params.put("selected_mobile_no", this.mobileNo);
            params.put("dnd_status", action);
            params.put("option_value", optionValue);
            // Logs the full parameter map as JSON at info level.
            Log.i("DnDList", "Update DND Parameter: "+ new JSONObject(params).toString());
            new JsonTaskBase(){
                @Override
                protected void onTaskComplete(JSONObject result) {
                    // optString returns an empty string for a missing key, so a missing status
                    // counts as failure.
                    String status = result.optString("status");
                    String message = result.optString("message");
                    APIUtils.dismissDialog();
                    // Success means the status string is "true", ignoring case. The server message
                    // is then shown in a dialog that only its OK button closes, because touches
                    // outside it are disabled.
                    if ("true".equalsIgnoreCase(status)) {
                        final Dialog alertdialog = new Dialog(context, R.style.CustomDialogTheme);
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vas_deactivate, null);
                        alertdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        alertdialog.setContentView(dialogView);

                        TextView mTitle = (TextView) alertdialog.findViewById(R.id.title_dialog_id);
                        TextView mMessage = (TextView) alertdialog.findViewById(R.id.otp_message_id);
                        mTitle.setText(Application.getString("telenor", R.string.telenor));
                        mMessage.setText(message);

                        TextView mOk = (TextView) dialogView.findViewById(R.id.alert_ok_button);
                        mOk.setText(Application.getString("ok", R.string.ok));
                        mOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertdialog.dismiss();
                            }
                        });

                        alertdialog.show();
                        alertdialog.setCanceledOnTouchOutside(false);
                    } else {
                        // Falls back to a fixed text when the response has no message.
                        Toast.makeText(context, result.optString("message", "Unable to process your request. Please try again later."), Toast.LENGTH_SHORT).show();
                        Log.e("DnDList", "DnD Update onTaskComplete error- "+ result.optString("message"));
                    }
                }
            }.execute("https://api.carrier.example/apiv7/customeraccount/updatedndstatus", 2, params);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
