/*
 * Exercises linking a mobile number to an account, both with and without an OTP. It also covers
 * the user-management flow that changes and verifies a signed-in user's mobile number. Each step
 * passes an Outcome and reads value() or error(). The OTP that PaymentServer issued for a number
 * is read back with PaymentServer.otp to complete verification. Within each test the steps depend
 * on running in the order shown.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.response.CitrusResponse;

import org.junit.Test;

import stub.payment.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LinkUserTest extends Sdk {

    private static final String RETURN = "https://app.example/return";
    private static final String CALLBACK = "https://app.example/otp-callback";

    @Test
    public void linkUserWithAndWithoutOtp() {
        Outcome<LinkUserExtendedResponse> link = new Outcome<>();
        client.linkUserAccount("9811111111", RETURN, link);
        // The response from linkUserAccount is the context that both linkUserWithOtp and linkUser
        // take afterwards.
        LinkUserExtendedResponse linked = link.value();
        Outcome<CitrusResponse> wrongOtp = new Outcome<>();
        client.linkUserWithOtp("000000", RETURN, CALLBACK, linked, wrongOtp);
        assertEquals("Invalid OTP.", wrongOtp.error());
        Outcome<CitrusResponse> withOtp = new Outcome<>();
        // The same linked response is reused after the failed attempt above. Only the OTP that
        // PaymentServer issued produces a full-scope token.
        client.linkUserWithOtp(PaymentServer.otp("9811111111"), RETURN, CALLBACK, linked, withOtp);
        withOtp.value();
        assertNotNull(client.getFullScopeToken());

        Outcome<CitrusResponse> withoutOtp = new Outcome<>();
        // Linking without an OTP leaves no full-scope token, yet the balance call below still
        // succeeds and reports 0.00.
        client.linkUser(linked, "9811111111", withoutOtp);
        withoutOtp.value();
        assertNull(client.getFullScopeToken());
        Outcome<Amount> balance = new Outcome<>();
        client.getWalletBalance(balance);
        assertEquals("0.00", balance.value().getValue());
    }

    @Test
    public void userManagementOtp() {
        Outcome<CitrusUMResponse> unknown = new Outcome<>();
        // Before any change the number is unknown, and the answer's text starts with R-404. After
        // verification further down, the same check starts with R-200.
        client.checkUm("9822222222", unknown);
        assertTrue(unknown.value().toString().startsWith("R-404"));

        signIn("9876543210");
        Outcome<CitrusUMResponse> change = new Outcome<>();
        // getUmResponse starts the change to the new number for the signed-in user, and requestOtp
        // asks for the code again. verifyUm then needs PaymentServer's code for that number, after
        // which getUser reports the number as verified.
        client.getUmResponse(CALLBACK, "9822222222", change);
        change.value();
        Outcome<CitrusUMResponse> resend = new Outcome<>();
        client.requestOtp("9822222222", CALLBACK, resend);
        resend.value();
        Outcome<CitrusUMResponse> wrong = new Outcome<>();
        client.verifyUm(RETURN, "000000", CALLBACK, wrong);
        assertEquals("Invalid OTP.", wrong.error());
        Outcome<CitrusUMResponse> verified = new Outcome<>();
        client.verifyUm(RETURN, PaymentServer.otp("9822222222"), CALLBACK, verified);
        verified.value();
        Outcome<CitrusUser> user = new Outcome<>();
        client.getUser(user);
        assertTrue(user.value().isMobileVerified());
        assertEquals("9822222222", user.value().getMobileNo());
        Outcome<CitrusUMResponse> known = new Outcome<>();
        client.checkUm("9822222222", known);
        assertTrue(known.value().toString().startsWith("R-200"));
    }
}
