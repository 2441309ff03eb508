/*
 * Login step screen for a password. It reads the user and the allowed login type from its
 * arguments and hands every action to a PasswordLoginListener set by the host. Tapping login
 * passes the typed password on, and the forgot-password link is passed through. When OTP login is
 * also allowed, a link switches to it with the user and type. Errors come back through
 * onPasswordError and are shown below the field.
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
import com.belretia.sdk.login.AvailableLoginType;
import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.response.CitrusError;

/**
 * Login step where the user types their password. A user who may also log in with an OTP is
 * offered that instead.
 */
public class PasswordLoginFragment extends LoginStepFragment {

    public interface PasswordLoginListener {
        void onPasswordEntered(String password);

        void onForgotPasswordClicked();

        void onMobileLoginSelected(CitrusUser user, AvailableLoginType loginType);
    }

    private PasswordLoginListener listener;
    private TextView errorText;

    /**
     * Arguments carry the user and login type, so both are still there when the system recreates
     * the fragment.
     */
    public static PasswordLoginFragment newInstance(CitrusUser user, AvailableLoginType loginType) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        Bundle args = new Bundle();
        args.putParcelable("INTENT_EXTRA_CITRUS_USER", user);
        args.putSerializable("INTENT_EXTRA_AVAILABLE_LOGIN_TYPE", loginType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PasswordLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_login, container, false);
        final CitrusUser user = getArguments().getParcelable("INTENT_EXTRA_CITRUS_USER");
        final AvailableLoginType loginType = (AvailableLoginType) getArguments().getSerializable("INTENT_EXTRA_AVAILABLE_LOGIN_TYPE");
        final EditText passwordText = (EditText) view.findViewById(R.id.edit_password);
        errorText = (TextView) view.findViewById(R.id.txt_password_error);
        view.findViewById(R.id.btn_login_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the OTP step, the password is not trimmed, so spaces count as part of it.
                // An empty field or a missing listener makes the tap do nothing.
                String password = passwordText.getText().toString();
                if (listener != null && password.length() > 0) {
                    errorText.setText("");
                    listener.onPasswordEntered(password);
                }
            }
        });
        view.findViewById(R.id.txt_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgotPasswordClicked();
                }
            }
        });
        View useOtp = view.findViewById(R.id.txt_use_otp);
        // Shown only for LOGIN_WITH_MOTP_OR_PASSWORD, so a user limited to passwords never sees
        // the OTP link.
        useOtp.setVisibility(loginType == AvailableLoginType.LOGIN_WITH_MOTP_OR_PASSWORD ? View.VISIBLE : View.GONE);
        useOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMobileLoginSelected(user, loginType);
                }
            }
        });
        return view;
    }

    @Override
    public void onPasswordError(PasswordType passwordType, CitrusError error) {
        // errorText is set in onCreateView, so an error reported before the view exists is dropped
        // instead of shown.
        if (errorText != null) {
            errorText.setText(error.getMessage());
        }
    }
}
