/*
 * Login step screen for a one-time code. It reads the user, the allowed login type and an entry
 * flag from its arguments, and hands every action to an OtpEntryListener that the host sets. A
 * submitted code goes to onOtpEntered when the user's mobile is verified and to
 * onVerifyMobileRequested otherwise. Sending a code also goes through the listener, whose callback
 * writes the outcome into the message text. Unless the entry flag is set, a code is requested as
 * soon as the view is created.
 */
package com.belretia.sdk.login.contactdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.library.R;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.login.AvailableLoginType;
import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.response.CitrusError;

/**
 * Login step where the user types the code sent to their mobile. For a verified mobile the code
 * logs the user in; for one not yet verified it verifies the number. Opened without going
 * straight to entry, the step first has the code sent.
 */
public class OtpEntryFragment extends LoginStepFragment {

    /**
     * The host's side of this step; the fragment's own code makes no network calls.
     */
    public interface OtpEntryListener {
        void onSendOtp(CitrusUser user, ResponseCallback<SendOTPResponse> callback);

        void onOtpEntered(String otp);

        void onVerifyMobileRequested(String verificationCode);

        void onPasswordOptionSelected(AvailableLoginType loginType);
    }

    private OtpEntryListener listener;
    private TextView messageText;

    /**
     * The three inputs are stored as fragment arguments, so onCreateView can still read them after
     * the system recreates the fragment.
     */
    public static OtpEntryFragment newInstance(CitrusUser user, AvailableLoginType loginType, boolean gotoEntryScreen) {
        OtpEntryFragment fragment = new OtpEntryFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_CITRUS_USER", user);
        args.putSerializable("INTENT_EXTRA_AVAILABLE_LOGIN_TYPE", loginType);
        args.putBoolean("INTENT_EXTRA_GOTO_ENTRY", gotoEntryScreen);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OtpEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_otp_entry, container, false);
        final CitrusUser user = getArguments().getParcelable("INTENT_EXTRA_CITRUS_USER");
        final AvailableLoginType loginType = (AvailableLoginType) getArguments().getSerializable("INTENT_EXTRA_AVAILABLE_LOGIN_TYPE");
        final EditText otpText = (EditText) view.findViewById(R.id.edit_otp);
        messageText = (TextView) view.findViewById(R.id.txt_otp_message);
        view.findViewById(R.id.btn_send_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp(user);
            }
        });
        view.findViewById(R.id.btn_submit_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpText.getText().toString().trim();
                // The code is trimmed first, so a field holding only spaces counts as empty; an
                // empty code or a missing listener makes the tap do nothing.
                if (listener == null || otp.length() == 0) {
                    return;
                }
                // Clears any earlier message before the new attempt, so a stale error is not left
                // showing.
                messageText.setText("");
                if (user.isMobileVerified()) {
                    listener.onOtpEntered(otp);
                } else {
                    listener.onVerifyMobileRequested(otp);
                }
            }
        });
        View usePassword = view.findViewById(R.id.txt_use_password);
        // The password link appears only for LOGIN_WITH_MOTP_OR_PASSWORD; for any other type it is
        // GONE and takes no space.
        usePassword.setVisibility(loginType == AvailableLoginType.LOGIN_WITH_MOTP_OR_PASSWORD ? View.VISIBLE : View.GONE);
        usePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPasswordOptionSelected(loginType);
                }
            }
        });
        // setListener must be called before the view is created; otherwise this first sendOtp
        // returns without sending. With the flag set to true, no code is sent here and the user
        // starts at entry.
        if (!getArguments().getBoolean("INTENT_EXTRA_GOTO_ENTRY")) {
            sendOtp(user);
        }
        return view;
    }

    private void sendOtp(CitrusUser user) {
        if (listener == null) {
            return;
        }
        listener.onSendOtp(user, new ResponseCallback<SendOTPResponse>() {
            @Override
            public void success(SendOTPResponse response) {
                if (messageText != null) {
                    messageText.setText(R.string.sdk_otp_sent);
                }
            }

            @Override
            public void error(CitrusError error) {
                // A failed send is shown through the same MOTP error path as a wrong code.
                onPasswordError(PasswordType.MOTP, error);
            }
        });
    }

    @Override
    public void onPasswordError(PasswordType passwordType, CitrusError error) {
        if (messageText != null) {
            messageText.setText(error.getMessage());
        }
    }
}
