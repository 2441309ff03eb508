/*
 * Lists the server calls as enum constants, each holding a path, an HTTP method and the class an
 * object reply is parsed into. A request is built from a constant, and each %s in the path is
 * filled in order from its path parameters. The caller's base URL goes in front, and the grouping
 * comments say which base URL each group is meant for. A null class marks calls whose reply is
 * read as raw JSON or text. An empty path marks calls whose whole URL is set on the request
 * afterwards.
 */
package com.belretia.sdk.network;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.OptionDetails;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.StructResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;

import static com.belretia.sdk.network.HttpMethod.DELETE;
import static com.belretia.sdk.network.HttpMethod.GET;
import static com.belretia.sdk.network.HttpMethod.POST;
import static com.belretia.sdk.network.HttpMethod.PUT;

/**
 * The service's calls: path relative to the calling client's base URL ("%s" for path parameters),
 * method, and the class an object answer is read into (null where the client reads JSON or text).
 */
public enum Api {
    // sign-in and user management, Environment.getBaseUrl
    GET_SIGNUP_TOKEN("/oauth/token", POST, AccessToken.class),
    /**
     * Shares its path, method and reply class with GET_SIGNUP_TOKEN; only the constant differs.
     */
    SIGNIN_TOKEN("/oauth/token", POST, AccessToken.class),
    SIGNOUT("/oauth/logout", POST, Boolean.class),
    /**
     * No reply class, so the caller reads this login reply as JSON itself.
     */
    UM_SIGNIN_GETTOKEN("/service/um/login", POST, null),
    UM_SEND_ONE_TIME_PASSWORD("/service/um/otp/send", POST, CitrusUMResponse.class),
    UM_UPDATE_MOBILE("/service/um/mobile/update", POST, UpdateMobileResponse.class),
    UM_VERIFY_MOBILE("/service/um/mobile/verify", POST, VerifyMobileResponse.class),
    UM_RESEND_MOBILE_VERIFICATION_CODE("/service/um/mobile/resend", POST, SendOTPResponse.class),
    UM_CHECK("/service/um/check", POST, CitrusUMResponse.class),
    UM_REQUEST_OTP("/service/um/otp/request", POST, CitrusUMResponse.class),
    UM_VERIFY_OTP("/service/um/otp/verify", POST, CitrusUMResponse.class),
    UM_CHANGE_MOBILE("/service/um/mobile/change", POST, CitrusUMResponse.class),
    LINK_USER("/service/um/link", POST, LinkUserExtendedResponse.class),
    /**
     * Its one %s is filled from a path parameter; with no class, the reply is not parsed into an
     * object.
     */
    UNLINK_USER("/service/um/link/%s", DELETE, null),
    GET_PROFILE("/service/v2/profile/me", GET, CitrusUser.class),
    GET_USER_KEY("/service/v2/profile/me/key", GET, null),
    // payment options
    MERCHANT_PAYMENT_OPTIONS("/service/v1/merchant/pgsetting/%s", GET, null),
    SAVE_PAYMENT_OPTION("/service/v2/profile/me/payment", PUT, CitrusResponse.class),
    DELETE_SAVED_OPTION("/service/v2/profile/me/payment/%s", DELETE, CitrusResponse.class),
    /**
     * Takes two path parameters. PaymentOptionApi.deleteCard passes the last four digits and the
     * scheme name, so 1111 and a scheme named X give /service/v2/profile/me/payment/1111:X.
     */
    DELETE_CARD("/service/v2/profile/me/payment/%s:%s", DELETE, CitrusResponse.class),
    PAYMENT_DETAILS("/service/v2/profile/me/payment/%s", GET, OptionDetails.class),
    BIN_BY_TOKEN("/service/v1/binbytoken/%s", GET, null),
    /**
     * Empty path: PaymentOptionApi.createCustomApiRequest sets the caller's path as the relative
     * URL, and the reply is read into StructResponse.
     */
    CUSTOM_API("", GET, StructResponse.class),
    // wallet, prepaid bills, cashout and subscriptions
    PREPAID_BILL("/service/v2/prepayment/load", POST, CitrusPrepaidBill.class),
    PREPAID_PAY("/service/v2/prepayment/pay", POST, PaymentResponse.class),
    WALLET_BALANCE("/service/v2/prepayment/balance", GET, Amount.class),
    CASHOUT("/service/v2/prepayment/cashout", POST, PaymentResponse.class),
    CASHOUT_INFO("/service/v2/prepayment/cashoutinfo", GET, CashoutInfo.class),
    SAVE_CASHOUT_INFO("/service/v2/prepayment/cashoutinfo", PUT, CitrusResponse.class),
    SUBSCRIBE("/service/v2/subscription", POST, SubscriptionResponse.class),
    /**
     * Same path as SUBSCRIBE; GET lists where POST creates, so the method alone picks the call.
     */
    SUBSCRIPTION_LIST("/service/v2/subscription", GET, SubscriptionResponse.class),
    GET_SUBSCRIPTION("/service/v2/subscription/%s", GET, SubscriptionResponse.class),
    /**
     * UPDATE_SUBSCRIPTION (PUT) and MODIFY_SUBSCRIPTION (POST) share their path with
     * GET_SUBSCRIPTION; only the method tells the three apart.
     */
    UPDATE_SUBSCRIPTION("/service/v2/subscription/%s", PUT, SubscriptionResponse.class),
    MODIFY_SUBSCRIPTION("/service/v2/subscription/%s", POST, SubscriptionResponse.class),
    // BIN service, Environment.getBinServiceURL / getAuthBinURL
    BIN_GET_INFO("/binservice/v2/bin/%s", GET, null),
    AUTH_BIN_INFO("/binservice/v2/authbin/%s", GET, null),
    // payment gateway, Environment.getBaseCitrusUrl / getDynamicPricingBaseUrl
    CITRUSBASE_NEW_MAKE_PAYMENT("/service/moto/authorize/struct/payment", POST, null),
    /**
     * Its one %s is filled from a path parameter, under the dynamic-pricing base URL.
     */
    DYNAMIC_PRICING_PERFORM("/dynamicpricing/%s/perform", POST, null),
    // the merchant's own bill URL, set whole as the relative URL
    GET_BILL("", GET, null),
    // wallet gateway, Environment.getWalletPGBaseUrl
    WALLET_PG_FETCH_CONSUMER_PROFILE("/wallet-pg/profile", POST, null),
    WALLET_PG_CHARGE("/wallet-pg/charge", POST, null),
    WALLET_PG_CANCEL_PAYMENT("/wallet-pg/cancel", POST, null);

    private final String path;
    private final HttpMethod method;
    private final Class<?> clazz;

    Api(String path, HttpMethod method, Class<?> clazz) {
        this.path = path;
        this.method = method;
        this.clazz = clazz;
    }

    public String getPath() {
        return path;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
