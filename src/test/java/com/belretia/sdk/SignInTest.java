/*
 * Drives one signed-in session of the SDK client from start to end: session token, OTP sign-in,
 * user lookups, token refresh and sign-out. Each call gets a fresh Outcome, which the test then
 * reads with value() for a result or error() for a message. Every step relies on the client state
 * that the steps before it left behind.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.response.CitrusResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends Sdk {


    @Test
    public void signInTokensAndSignOut() {
        Outcome<AccessToken> session = new Outcome<>();
        client.getSessionToken(session);
        assertTrue(session.value().getHeaderAccessToken().startsWith("Bearer "));

        Outcome<CitrusResponse> signedIn = new Outcome<>();
        client.signInWithOneTimePassword("9876543210", "https://app.example/otp", signedIn);
        assertEquals("User Signed In Successfully.", signedIn.value().getMessage());
        Outcome<CitrusUser> user = new Outcome<>();
        client.getUser(user);
        assertEquals("9876543210", user.value().getMobileNo());
        assertEquals(user.value(), client.getCurrentUser());
        Outcome<String> details = new Outcome<>();
        client.getUserDetails("https://app.example/r", details);
        assertTrue(details.value().contains("\"mobile\":\"9876543210\""));

        AccessToken token = client.getFullScopeToken();
        Outcome<AccessToken> refreshed = new Outcome<>();
        // An expires_in of 0 makes the rebuilt token already due, so validateToken has to use its
        // refresh token and hand back a new header.
        client.validateToken(AccessToken.fromJSON("{\"refresh_token\":\"" + token.getRefreshToken() + "\",\"expires_in\":0}"), refreshed);
        assertNotEquals(token.getHeaderAccessToken(), refreshed.value().getHeaderAccessToken());
        Outcome<AccessToken> refreshedAgain = new Outcome<>();
        client.validateToken(AccessToken.fromJSON("{\"refresh_token\":\"" + token.getRefreshToken() + "\",\"expires_in\":0}"), refreshedAgain);
        // Passing the same refresh token a second time fails, so the test expects each refresh
        // token to be accepted once.
        assertEquals("Invalid refresh token.", refreshedAgain.error());

        Outcome<CitrusResponse> signedOut = new Outcome<>();
        client.signOut(signedOut);
        assertEquals("User Logged Out Successfully.", signedOut.value().getMessage());
        // Sign-out drops the stored full-scope token, which is why getUser then fails with the
        // not-signed-in message.
        assertNull(client.getFullScopeToken());
        Outcome<CitrusUser> noUser = new Outcome<>();
        client.getUser(noUser);
        assertEquals("Have you Signed In? Token not found!!!", noUser.error());
    }
}
