/*
 * Shows a one-button message dialog with a caller-supplied title and body, and reports the OK
 * press through a ResponseHandler. newInstance stores the notifier, its context and both texts in
 * fields that onCreateDialog reads later. Because the instance is retained, onDestroyView detaches
 * the dialog's dismiss message so that recreating the view does not end the fragment.
 */
package com.talrimex.india.screens.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.utils.ResponseHandler;

public class GenericDialog extends DialogFragment {
    private String dialogTitle = null;
    private String dialogBody = null;
    Context mContext;
    private
    ResponseHandler dialogResponseNotifier=null;
    /**
     * Arguments are kept in fields of the returned instance, which is retained across
     * configuration changes. The notifier must be non-null because its context is read here.
     */
    public static GenericDialog newInstance(ResponseHandler dialogResponseNotifier,  String dialogTitle, String dialogBody) {
        GenericDialog genericDialog = new GenericDialog();
        genericDialog.dialogResponseNotifier = dialogResponseNotifier;
        genericDialog.mContext =  dialogResponseNotifier.getContext();
        genericDialog.dialogTitle = dialogTitle;
        genericDialog.dialogBody = dialogBody;
        genericDialog.setRetainInstance(true);
        return genericDialog;
    }

    @Override
    public void onDestroyView() {
        // When a retained fragment's view is destroyed on a configuration change, its dialog goes
        // too; clearing the dismiss message stops that teardown from being reported as a dismissal
        // that would remove the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(),R.style.CustomDialogTheme);
        try {
            // The view is inflated with the notifier's context from newInstance, while the dialog
            // itself is built on the hosting activity.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_generic_msg, null);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            ((TextView) view.findViewById(R.id.dialog_title)).setText(dialogTitle);
            ((TextView) view.findViewById(R.id.dialog_body)).setText(dialogBody);
            TextView ok_button = (TextView) view.findViewById(R.id.alert_ok_button);
            ok_button.setText(Application.getString("ok", R.string.ok));

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the notifier runs, so the callback acts with the
                    // dialog already gone.
                    dialog.dismiss();
                    dialogResponseNotifier.takeActionOnResponse();
                }
            });
        } catch (Exception e) {
            // A failure while filling the view is only logged, and the dialog is still returned,
            // possibly without content.
            e.printStackTrace();
        }

        return dialog;
    }

}
