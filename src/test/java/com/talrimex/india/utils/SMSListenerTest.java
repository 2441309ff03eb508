/*
 * Builds raw SMS-DELIVER PDUs and broadcasts them as SMS_RECEIVED, then checks what the login
 * screen's OTP field shows. After the mobile number is typed, the test waits until the stub server
 * has recorded an OTP for it. A message with another code in the same wording must leave the field
 * empty, while the one with the recorded code must fill it. Each broadcast is followed by idling
 * the main looper so the receiver has run before the check.
 */
package com.talrimex.india.utils;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** The OTP SMS fills the login screen's OTP field. */
@RunWith(RobolectricTestRunner.class)
public class SMSListenerTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** a GSM SMS-DELIVER PDU from 121 with the text in the 7-bit default alphabet (plain ASCII letters) */
    private static byte[] pdu(String text) {
        byte[] head = {0x00, 0x04, 0x03, (byte) 0x81, 0x21, (byte) 0xF1, 0x00, 0x00, 0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00};
        // Seven-bit characters are packed into bytes with no gaps, so n characters need (n*7+7)/8
        // bytes: for example, 10 characters take 70 bits and (70+7)/8 = 9 bytes, which follow the
        // header and one length byte.
        byte[] pdu = new byte[head.length + 1 + (text.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        // For the 7-bit alphabet the user-data length counts characters, not bytes.
        pdu[head.length] = (byte) text.length();
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i*7 of the user data; for example, i = 3 gives bit 21,
            // which is byte 2 of the data at offset 5.
            int bit = i * 7, at = head.length + 1 + bit / 8, c = text.charAt(i);
            // The character's low bits go into the top of this byte, and the cast drops whatever
            // shifts past bit 7.
            pdu[at] |= (byte) (c << (bit % 8));
            // At offset 0 or 1 all seven bits fit in this byte; at offsets 2 to 7 the high bits
            // spill into the next byte, so offset 5 puts c >> 3 there.
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return pdu;
    }

    private static void receive(String text) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(text)}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOtpSmsFillsTheLoginField() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        View login = fragment(home, "loginFragment").getView();
        ((EditText) login.findViewById(R.id.enter_mobi_no)).setText("9000000001");
        // The test polls because the OTP only exists once the screen has asked the server for it
        // after the number was entered.
        waitUntil(() -> OperatorState.otpFor("9000000001") != null);
        EditText otp = (EditText) login.findViewById(R.id.enter_otp_id);

        receive("Your OTP is:111111 and it will be valid upto next 15 min.");
        assertEquals("", otp.getText().toString());
        String code = OperatorState.otpFor("9000000001");
        receive("Dear Customer Your OTP is:" + code + " and it will be valid upto next 15 min.");
        assertEquals(code, otp.getText().toString());
    }
}
