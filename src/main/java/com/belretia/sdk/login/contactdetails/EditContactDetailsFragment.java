/*
 * Login step screen where the user enters a changed email and mobile number. The continue button
 * stays disabled until the mobile field holds exactly ten characters. A tap hands both raw strings
 * to the registered listener, and the listener is also told when the fragment detaches.
 */
package com.belretia.sdk.login.contactdetails;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretia.library.R;
import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.response.CitrusError;

public class EditContactDetailsFragment extends LoginStepFragment {
    /**
     * Optional; while it is null, taps and detach are simply not reported. Set it through
     * setListener, since newInstance does not.
     */
    private EditContactDetailsFragment.ContactDetailsListener listener;

    public static EditContactDetailsFragment newInstance() {
        EditContactDetailsFragment fragment = new EditContactDetailsFragment();
        return fragment;
    }

    public EditContactDetailsFragment() {
    }

    public void setListener(EditContactDetailsFragment.ContactDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the host adds it to the
        // container.
        View view = inflater.inflate(R.layout.edit_contact_details_layout, container, false);
        final AppCompatButton continueButton = (AppCompatButton) view.findViewById(R.id.btn_get_me_started_with_edited_details);
        final AppCompatEditText emailText = (AppCompatEditText) view.findViewById(R.id.edit_change_email);
        final AppCompatEditText mobileText = (AppCompatEditText) view.findViewById(R.id.edit_change_mobile);
        mobileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            // The button is enabled only while the mobile number has exactly 10 characters.
            @Override
            public void afterTextChanged(Editable editable) {
                // Only length is checked, not content: "12345abcde" enables the button, while a
                // nine- or eleven-character entry disables it.
                if (!TextUtils.isEmpty(editable) && editable.length() == 10) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }

            }
        });
        // Disabled at the start because the watcher reacts only to later edits, so the button
        // stays off until the user types.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The email is never checked here and may be empty; both values are passed on
                // exactly as typed.
                String email = emailText.getText().toString();
                String mobile = mobileText.getText().toString();
                if (EditContactDetailsFragment.this.listener != null) {
                    EditContactDetailsFragment.this.listener.onContactDetailsEdited(email, mobile);
                }

            }
        });
        View brandingView = view.findViewById(R.id.img_wallet_branding);
        // Consumes clicks on the branding image without doing anything.
        brandingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
            }
        });
        return view;
    }

    /**
     * This step does nothing with password errors.
     */
    @Override
    public void onPasswordError(PasswordType passwordType, CitrusError error) {
    }

    @Override
    public void onDetach() {
        // The listener is notified after the superclass handles detach, so it can react to the
        // step going away.
        super.onDetach();
        if (this.listener != null) {
            this.listener.onFragmentDetached();
        }

    }

    public interface ContactDetailsListener {
        void onContactDetailsEdited(String email, String mobile);

        void onFragmentDetached();
    }
}
