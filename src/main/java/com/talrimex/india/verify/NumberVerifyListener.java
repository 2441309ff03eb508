package com.talrimex.india.verify;

import java.util.HashMap;

/**
 * Receives the result of a mobile number verification.
 */
public interface NumberVerifyListener {

	public void onVerifyNumberSuccess(HashMap<String, String> response);

	public void onVerifyNumberFail(HashMap<String, String> error);

}
