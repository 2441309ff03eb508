package com.belretia.sdk.login;

import com.belretia.sdk.response.CitrusError;

/**
 * What LoginHelper reports the login's progress to.
 */
public interface LoginApiView {
    void onLoginError(PasswordType passwordType, CitrusError citrusError);

    void onShowLoginScreen(FindUserResponse userResponse);

    void sendError(CitrusError citrusError);

    void sendResponse();
}
