package com.belretia.sdk.login.contactdetails;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belretia.sdk.login.PasswordType;
import com.belretia.sdk.response.CitrusError;

/**
 * One step of the login dialog. While the edit-details screen lies over it the step is hidden.
 */
public abstract class LoginStepFragment extends Fragment {

    /** Shows a login error on this step. */
    public void showError(PasswordType passwordType, CitrusError error) {
        onPasswordError(passwordType, error);
    }

    public abstract void onPasswordError(PasswordType passwordType, CitrusError error);

    public void onHostPaused() {
        if (getView() != null) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    public void onHostDetached() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
