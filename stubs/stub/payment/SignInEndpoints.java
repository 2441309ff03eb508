/*
 * Stand-in, not app code: the sign-in and user-management paths of the payment SDK's server
 * (PaymentServer): tokens, find-user and login, OTPs, mobile verification, linking, profile.
 */
package stub.payment;

import org.json.JSONObject;

import java.util.Map;

import static stub.payment.PaymentServer.User;
import static stub.payment.PaymentServer.fail;
import static stub.payment.PaymentServer.findUser;
import static stub.payment.PaymentServer.issueToken;
import static stub.payment.PaymentServer.newOtp;
import static stub.payment.PaymentServer.otps;
import static stub.payment.PaymentServer.pendingVerifications;
import static stub.payment.PaymentServer.user;

/**
 * Answers the sign-in and user-management paths from PaymentServer's in-memory users, tokens and
 * OTPs, under the lock PaymentServer's route holds; a path it does not know gives null, so that
 * PaymentServer tries its payment paths next.
 */
final class SignInEndpoints {

    private SignInEndpoints() {
    }

    static String answer(String method, String path, Map<String, String> headers, JSONObject request) throws Exception {
        if (path.equals("/oauth/token")) {
            return token(request).toString();
        }
        if (path.equals("/oauth/logout")) {
            return "true";
        }
        if (path.equals("/service/um/login")) {
            PaymentServer.token(headers);
            if (!PaymentServer.MERCHANT_ID.equals(request.optString("signinId"))
                    || !PaymentServer.MERCHANT_APP_ID.equals(request.optString("signinSecret"))) {
                return result("R-401", "Unknown merchant.").toString();
            }
            return login(request).toString();
        }
        if (path.equals("/service/um/otp/send")) {
            newOtp(request.optString("identity"));
            return um("R-200", "OTP sent to your " + request.optString("otpType") + ".");
        }
        if (path.equals("/service/um/mobile/resend")) {
            PaymentServer.token(headers);
            User user = findUser(request.optString("identity"));
            if (user == null || user.mobile == null) {
                throw fail(400, "No such user.");
            }
            newOtp(user.mobile);
            return um("R-200", "Verification code sent.").replace("}", ",\"otpResponseCode\":\"R-200\"}");
        }
        if (path.equals("/service/um/mobile/update")) {
            User user = user(headers, false);
            String mobile = request.optString("mobile");
            if (mobile.equals(user.mobile) && user.mobileVerified) {
                return new JSONObject().put("responseCode", 0).put("responseMessage", "Mobile already verified.").toString();
            }
            user.mobile = mobile;
            user.mobileVerified = false;
            newOtp(mobile);
            return new JSONObject().put("responseCode", 1).put("responseMessage", "Verification code sent.").toString();
        }
        if (path.equals("/service/um/mobile/verify")) {
            User user = user(headers, false);
            checkOtp(user.mobile, request.optString("verificationCode"));
            user.mobileVerified = true;
            return um("R-200", "Mobile verified.");
        }
        if (path.equals("/service/um/check")) {
            return findUser(request.optString("mobile")) != null ? um("R-200", "Registered user.") : um("R-404", "Not registered.");
        }
        if (path.equals("/service/um/otp/request") || path.equals("/service/um/mobile/change")) {
            User user = user(headers, path.endsWith("change"));
            String mobile = request.optString("mobile");
            if (path.endsWith("change")) {
                user.mobile = mobile;
                user.mobileVerified = false;
            }
            pendingVerifications.put(request.optString("callbackUrl"), new String[]{user.uuid, mobile});
            newOtp(mobile);
            return um("R-200", "OTP sent.");
        }
        if (path.equals("/service/um/otp/verify")) {
            String[] pending = pendingVerifications.get(request.optString("callbackUrl"));
            if (pending == null) {
                throw fail(400, "No verification is waiting.");
            }
            checkOtp(pending[1], request.optString("otp"));
            pendingVerifications.remove(request.optString("callbackUrl"));
            User user = PaymentServer.users.get(pending[0]);
            user.mobile = pending[1];
            user.mobileVerified = true;
            return um("R-200", "Mobile verified.");
        }
        if (path.equals("/service/um/link")) {
            String mobile = request.optString("mobile");
            User user = findUser(mobile);
            if (user == null) {
                user = PaymentServer.newUser(null, mobile);
            }
            newOtp(mobile);
            return new JSONObject().put("responseCode", "R-200").put("responseMessage", "OTP sent.")
                    .put("linkUserUUID", user.uuid).put("linkUserMobile", mobile).toString();
        }
        if (path.startsWith("/service/um/link/") && method.equals("DELETE")) {
            User user = user(headers, true);
            if (!path.endsWith("/" + user.uuid)) {
                throw fail(400, "Not your account.");
            }
            for (java.util.Iterator<PaymentServer.Token> i = PaymentServer.tokens.values().iterator(); i.hasNext(); ) {
                if (i.next().user == user) {
                    i.remove();
                }
            }
            return "Account unlinked.";
        }
        if (path.equals("/service/v2/profile/me")) {
            return user(headers, false).toJSON().toString();
        }
        if (path.equals("/service/v2/profile/me/key")) {
            return "KEY-" + Integer.toHexString(user(headers, false).uuid.hashCode());
        }
        return null;
    }

    private static String um(String code, String message) throws Exception {
        return result(code, message).toString();
    }

    private static JSONObject result(String code, String message) throws Exception {
        return new JSONObject().put("responseCode", code).put("responseMessage", message);
    }

    private static void checkOtp(String identity, String otp) throws Exception {
        if (otp == null || otp.isEmpty() || !otp.equals(otps.get(identity))) {
            throw fail(400, "Invalid OTP.");
        }
    }

    private static JSONObject token(JSONObject request) throws Exception {
        if (!PaymentServer.MERCHANT_ID.equals(request.optString("client_id"))
                || !PaymentServer.MERCHANT_APP_ID.equals(request.optString("client_secret"))) {
            throw fail(400, "Invalid client.");
        }
        String grant = request.optString("grant_type");
        if (grant.equals("implicit")) {
            return issueToken(null, false);
        }
        // An OAuth 2.0 password grant normally requires the server to check the credentials it is
        // given; this stub reads only the username and never the password or OTP, and it signs in
        // any username, adding a new user for one it does not know.
        if (grant.equals("password") || grant.equals("onetimepass")) {
            // sign-in gives a token for the number it is given
            String username = request.optString("username");
            if (username.isEmpty()) {
                throw fail(400, "A mobile number is needed.");
            }
            User user = findUser(username);
            return issueToken(user != null ? user : PaymentServer.newUser(null, username), true);
        }
        if (grant.equals("refresh_token")) {
            PaymentServer.Token old = PaymentServer.refreshTokens.remove(request.optString("refresh_token"));
            if (old == null) {
                throw fail(400, "Invalid refresh token.");
            }
            return issueToken(old.user, old.full);
        }
        if (grant.equals("link_user")) {
            User user = PaymentServer.users.get(request.optString("uuid"));
            if (user == null) {
                throw fail(400, "No such user.");
            }
            if (request.has("otp")) {
                checkOtp(user.mobile, request.optString("otp"));
                return issueToken(user, true);
            }
            if (!request.optString("mobile").equals(user.mobile)) {
                throw fail(400, "The number is not the user's.");
            }
            return issueToken(user, false);
        }
        throw fail(400, "Unsupported grant type.");
    }

    /** Find-user, and login with a password, an OTP or a device token. */
    private static JSONObject login(JSONObject request) throws Exception {
        String type = request.optString("requestType");
        if (type.equals("FIND_USER")) {
            String email = request.optString("email");
            String mobile = request.optString("mobile");
            if (email.isEmpty() && mobile.isEmpty()) {
                return result("R-400", "Email or mobile is needed.");
            }
            User user = findUser(mobile.isEmpty() ? email : mobile);
            if (user == null) {
                user = PaymentServer.newUser(email.isEmpty() ? null : email, mobile.isEmpty() ? null : mobile);
            }
            String loginType = user.password == null ? "LOGIN_WITH_MOTP"
                    : user.mobileVerified ? "LOGIN_WITH_MOTP_OR_PASSWORD" : "LOGIN_WITH_EOTP_OR_PASSWORD";
            return result("0", "User found.").put("user", user.toJSON()).put("availableLoginType", loginType)
                    .put("limitedScopeToken", issueToken(user, false)).put("requestedMobile", mobile);
        }
        User user = PaymentServer.users.get(request.optString("uuid"));
        if (user == null) {
            return result("R-404", "No such user.");
        }
        if (type.equals("DEVICE_LOGIN")) {
            if (user.deviceToken == null || !user.deviceToken.equals(request.optString("deviceAccessToken"))
                    || !user.deviceId.equals(request.optString("deviceIdentifier"))) {
                return result("R-401", "This device cannot log the user in.");
            }
        } else {
            String password = request.optString("password");
            boolean good = request.optString("passwordType").equals("PASSWORD")
                    ? password.equals(user.password)
                    : !password.isEmpty() && (password.equals(otps.get(user.mobile)) || password.equals(otps.get(user.email)));
            if (!good) {
                return result("R-401", request.optString("passwordType").equals("PASSWORD") ? "Incorrect password." : "Incorrect OTP.");
            }
            user.deviceId = request.optString("deviceId");
            user.deviceToken = PaymentServer.id("DT");
        }
        return result("0", "Logged in.").put("user", user.toJSON()).put("fullScopeToken", issueToken(user, true))
                .put("deviceToken", new JSONObject().put("deviceIdentifier", user.deviceId).put("accessToken", user.deviceToken));
    }
}
