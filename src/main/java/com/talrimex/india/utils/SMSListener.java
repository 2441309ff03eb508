/*
 * Handles incoming SMS broadcasts and extracts a six-character OTP from messages that match one
 * fixed template. The OTP is written into the EditText that APIUtils returns as the current OTP
 * box. Processing stops at the first message whose OTP is delivered, and every other message is
 * logged.
 */
package com.talrimex.india.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.EditText;

import com.talrimex.india.constant.Constants;

import java.util.Arrays;

public class SMSListener extends BroadcastReceiver {
    private SharedPreferences preferences;

    public void onReceive(Context context, Intent intent) {
        Log.i("SMSRECEIVER", "**************************");
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            try {
                // The "pdus" extra holds one raw PDU byte array per message part. If it is
                // missing, the loop throws, and the catch below logs the error.
                for (Object createFromPdu : (Object[]) intentExtras.get("pdus")) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) createFromPdu);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    String senderNum = phoneNumber;
                    String message = currentMessage.getDisplayMessageBody();
                    String otpString = getOTP(phoneNumber, message);
                    // When no OTP is found or no OTP box is set, execution falls through to the
                    // log line and the loop moves to the next PDU.
                    if (otpString != null) {
                        EditText otpEditText = APIUtils.getCurrentOTPTextBox();
                        if (otpEditText != null) {
                            otpEditText.setText(otpString);
                            return;
                        }
                    }
                    Log.e("SMSRECEIVER", "Received SMS: " + message + ", Sender: " + senderNum);
                }
            } catch (Exception e) {
                Log.e("SMSRECEIVER", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * The sender is not used in the match, and Constants.senders is sorted in place on every call.
     * Example: "Dear Customer Your OTP is:123456 and it will be valid upto next 15 min." matches
     * both the prefix and the suffix. The prefix is 26 characters long, so substring(26, 32)
     * returns "123456".
     */
    private String getOTP(String senderNum, String message) {
        Arrays.sort(Constants.senders);
        if (message.trim().startsWith("Dear Customer Your OTP is:") && message.trim().endsWith("and it will be valid upto next 15 min.")) {
            return message.substring("Dear Customer Your OTP is:".length(), "Dear Customer Your OTP is:".length() + 6);
        }
        return null;
    }
}
