/*
 * Shows an editable mobile number, prefilled from the fragment arguments, and passes whatever the
 * user has typed to a listener when the verify button is tapped. newInstance stores the number
 * under a bundle key that onCreate reads back. onCreateView prefills the field and wires the
 * button, and onDetach clears both the listener and the stored number. The listener comes only
 * from setListener, not from the host in onAttach, so it must be set again after a detach for taps
 * to reach anyone.
 */
package com.belretia.sdk.login.contactdetails;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretia.library.R;
import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.response.CitrusError;

public class MobileVerificationFragment extends LoginStepFragment {

    private OnNumberSubmitListener listener = null;
    private AppCompatEditText mobileNumberField = null;
    private AppCompatButton verifyButton = null;
    private String mobileNumber = null;

    public MobileVerificationFragment() {
        //empty public constructor needed for fragment
    }

    public static MobileVerificationFragment newInstance(final String mobileNo) {
        final MobileVerificationFragment fragment = new MobileVerificationFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; fragment arguments survive recreation of
        // the fragment, while its fields do not.
        args.putString("INTENT_EXTRA_MOBILE_NO", mobileNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPasswordError(final PasswordType passwordType, final CitrusError error) {
        //nothing to do as this is not where call is initiated
    }

    /**
     * @param listener {@link OnNumberSubmitListener}
     */
    public void setListener(final OnNumberSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment built with the plain constructor has no arguments, which leaves mobileNumber
        // null; onCreateView then treats it like an empty number.
        if (getArguments() != null) {
            this.mobileNumber = getArguments().getString("INTENT_EXTRA_MOBILE_NO");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_mobile_verification, container, false);
        this.mobileNumberField = (AppCompatEditText) view.findViewById(R.id.edit_mobile_no_for_verification);
        this.verifyButton = (AppCompatButton) view.findViewById(R.id.btn_verify_number_screen_next);
        this.verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps are dropped silently while no listener is set. The text is read at tap
                // time, so any edits after the prefill are what gets sent, possibly an empty
                // string.
                if (MobileVerificationFragment.this.listener != null) {
                    final String number = MobileVerificationFragment.this.mobileNumberField.getText().toString();
                    MobileVerificationFragment.this.listener.onNumberSubmitted(number);
                }
            }
        });

        // Only a non-empty number is prefilled; otherwise the field is set to empty text.
        if (!TextUtils.isEmpty(this.mobileNumber)) {
            this.mobileNumberField.setText(this.mobileNumber);
        } else {
            this.mobileNumberField.setText("");
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        this.mobileNumber = null;
    }

    /**
     * Receives the mobile number entered by the user.
     */
    public interface OnNumberSubmitListener {
        void onNumberSubmitted(final String number);
    }
}
