/*
 * Acts as one shared entry point that turns app calls into requests on a set of per-environment
 * API clients, and wraps most of them in an access-token step. init2 has to run first: it builds
 * every client, opens the shared preferences and signs the user out when the stored environment
 * differs from the new one. Most public methods get a full-scope or limited-scope token from the
 * account manager through fetchToken and validateToken, which refreshes an expired token, and only
 * then call the matching client inside the token callback. Results and errors reach the caller
 * through notifySuccess and notifyError, which drop them when the callback is null. destroy
 * releases the clients and nulls their fields, so init2 has to run again before further use.
 */
package com.belretia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.StructResponse;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.CitrusAccount;
import com.belretia.sdk.login.LoginClient;
import com.belretia.sdk.login.TokenType;
import com.belretia.sdk.network.BillingClient;
import com.belretia.sdk.network.BinServiceClient;
import com.belretia.sdk.network.CitrusBasePgClient;
import com.belretia.sdk.network.DynamicPricingPgClient;
import com.belretia.sdk.network.PaymentOptionApi;
import com.belretia.sdk.network.SubscriptionApi;
import com.belretia.sdk.network.TokenUtils;
import com.belretia.sdk.network.UserApi;
import com.belretia.sdk.network.WalletPgClient;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.profile.UserProfile;
import com.belretia.sdk.profile.Wallet;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;

import org.json.JSONException;

import java.util.List;

public class CitrusClient {

    /**
     * volatile, so the double-checked locking in getInstance never lets another thread see a
     * reference to a partly built instance.
     */
    private static volatile CitrusClient instance = null;

    /**
     * Each client field below stays null until init2 assigns it, and destroy sets it back to null.
     * A method that dereferences one before init2 or after destroy throws NullPointerException.
     */
    private PaymentOptionApi paymentOptionApi;
    private CitrusBasePgClient cardLookupApi;
    private WalletPgClient walletApi;
    private UserApi userApi;
    private BinServiceClient binApi;
    private BillingClient billApi;
    private DynamicPricingPgClient dynamicPricingApi;
    private SubscriptionApi subscriptionApi;
    private LoginClient loginClient;
    private ApiExecutor apiExecutor;
    /**
     * Whether a bank's OTP page may be filled in from the SMS. Payments here go to the gateway
     * without a bank page, so the setting is only kept.
     */
    private boolean autoOtpReading = false;
    /**
     * Compared with the value stored under the "environment" key in checkEnvironment. init2
     * replaces the NONE default before that comparison, and destroy sets it to null.
     */
    private Environment environment = Environment.NONE;

    /**
     * Set once by the constructor, from the context passed to the first getInstance call. Every
     * client factory in init2 and cancelAllRequests uses it.
     */
    private Context context = null;
    /**
     * Null until init2 opens it, so checkEnvironment must not run before init2.
     */
    private SharedPreferences prefs = null;
    /**
     * Holds the stored accounts and their tokens. fetchToken and getFullScopeToken read from it,
     * the sign-in and link paths add to it, and signOut clears it.
     */
    private BaseAccountManager accountManager = null;
    private final String prefsName = "APPS_PREFS";

    private static final String TAG = CitrusClient.class.getSimpleName();

    /**
     * Private so that instances only come from getInstance. The account manager is obtained here,
     * once, and the instance keeps it for its whole life.
     */
    private CitrusClient(Context context) {
        this.context = context;
        this.accountManager = BaseAccountManager.getManager(this.context);
    }

    /**
     * The first check skips locking once the instance exists. The second check, made under the
     * class lock, stops two racing threads from building two instances. Only the first caller's
     * context is used; later arguments are ignored.
     */
    public static CitrusClient getInstance(Context context) {
        if (instance == null) {
            synchronized (CitrusClient.class) {
                if (instance == null) {
                    instance = new CitrusClient(context);
                }
            }
        }

        return instance;
    }

    /**
     * Called only from getWalletPaymentOptions, which hands over the user taken from a fetched
     * wallet profile.
     */
    private void saveUser(CitrusUser user) {
        userApi.saveUser(user);
    }

    /**
     * A null callback is allowed and the error is dropped. signOut(null) in checkEnvironment and
     * getUser(null) after sign-in steps rely on this.
     */
    private <T> void notifyError(ResponseCallback<T> callback, CitrusError e) {
        if (callback != null) {
            callback.error(e);
        }
    }

    /**
     * Counterpart of notifyError: a null callback silently discards the result.
     */
    private <T> void notifySuccess(ResponseCallback<T> callback, T success) {
        if (callback != null) {
            callback.success(success);
        }
    }

    /**
     * Reads the stored token of the given type and passes it to validateToken. A present,
     * unexpired token goes straight back to the callback, an expired one is refreshed and a
     * missing one becomes an error.
     */
    private synchronized void fetchToken(final TokenType type, final ResponseCallback<AccessToken> callback) {
        AccessToken accessToken = this.accountManager.getToken(type);
        validateToken(accessToken, callback);
    }

    /**
     * A success counts only when the returned account carries a full-scope token. Only then is it
     * added to the account manager. A null account, or one without that token, is reported as a
     * failure even though the server call itself succeeded.
     */
    private synchronized void signIn(String phoneNo, String code, LoginType loginType, final ResponseCallback<CitrusResponse> callback) {
        userApi.signIn(phoneNo, code, loginType, new ResponseCallback<CitrusAccount>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(CitrusAccount citrusAccount) {
                if (citrusAccount != null && citrusAccount.getFullScopeToken() != null) {
                    accountManager.addAccount(citrusAccount);

                    notifySuccess(callback, new CitrusResponse("User Signed In Successfully.", CitrusResponse.Status.SUCCESSFUL));
                } else {
                    notifyError(callback, new CitrusError("Unable to Sign In the User.", CitrusResponse.Status.FAILED));
                }

            }
        });
    }

    /**
     * Picks one of two lookups. A saved card (non-empty token) is looked up by token through
     * paymentOptionApi, and a plain card by the first six digits of its number through binApi.
     */
    private void fetchBinDetails(CardOption cardOption, final ResponseCallback<BinServiceResponse> callback) {
        if (null != cardOption) {
            String fullCardNumber = cardOption.getCardNumber();
            String secureToken = "";
            String linkedCardNumberBin = "";
            // The token has priority. When it is set, the card number is not read, so at most one
            // of secureToken and linkedCardNumberBin ends up non-empty.
            if (!TextUtils.isEmpty(cardOption.getToken())) {
                secureToken = cardOption.getToken();
            } else {
                // Strictly more than six digits are needed. "4111111111111111" gives "411111", but
                // a number of exactly six digits leaves the prefix empty, and the call ends in the
                // generic error further down.
                if (fullCardNumber.length() > 6) {
                    linkedCardNumberBin = fullCardNumber.substring(0, 6);
                }
            }

            // Any upstream error is replaced with the same generic message, so the caller never
            // sees the service's own error text.
            ResponseCallback<BinServiceResponse> binServiceResponseResponseCallback = new ResponseCallback<BinServiceResponse>() {
                @Override
                public void error(CitrusError error) {
                    notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
                }

                @Override
                public void success(BinServiceResponse binServiceResponse) {
                    notifySuccess(callback, binServiceResponse);
                }

            };
            if (!TextUtils.isEmpty(linkedCardNumberBin))
                binApi.fetchBinInfo(linkedCardNumberBin, binServiceResponseResponseCallback);
            else if (!TextUtils.isEmpty(secureToken)) {
                paymentOptionApi.fetchBinInfoByToken(secureToken, binServiceResponseResponseCallback);
            } else {
                notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
            }
        } else {
            notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * returns <MerchantPaymentOption> for current PaymentType
     */
    public synchronized MerchantPaymentOption getMerchantPaymentOption(PaymentType paymentType) {
        // Only the LoadMoney subtype selects the load-money options. Every other type, and a null
        // paymentType (instanceof is false for null), gets the gateway options.
        if (paymentType instanceof PaymentType.LoadMoney) {
            return paymentOptionApi.getLoadMoneyPaymentOption();   // returns <MerchantPaymentOption> for Load Money
        } else {
            return paymentOptionApi.getPgPaymentOption();
        }
    }

    String resolve(String relativeUri, String baseUrl) {
        return "";
    }

    /**
     * Checks in the SharedPreferences for earlier Environment value
     * if values are different signs the user out and saves the current environment
     */
    void checkEnvironment() {
        Environment earlierEnvironment = Environment.NONE;
        // With no stored key the earlier value stays NONE. A first init with NONE therefore keeps
        // the session, and a first init with any other environment signs the user out.
        if (prefs.contains("environment")) {
            // Environment.valueOf throws IllegalArgumentException when the stored string is not
            // the name of an Environment constant.
            earlierEnvironment = Environment.valueOf(prefs.getString("environment", "NONE"));
        }
        if (earlierEnvironment != this.environment) {
            CitrusLogger.d("saveSDKEnvironment(): ENVIRONMMENT MISMATCH, earlier = %s, new = %s, user Logging out", earlierEnvironment, this.environment);
            // Signing out first drops the account, its tokens and the cached payment options, so
            // tokens from one environment are not used in another. This uses paymentOptionApi and
            // userApi, which is why init2 builds them before calling here.
            signOut(null);
            // The new environment is saved only on a mismatch. apply writes asynchronously, so a
            // later read in the same process still sees the new value through the same preferences
            // object.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("environment", this.environment.name());
            editor.apply();
        } else {
            CitrusLogger.d("saveSDKEnvironment(): PREVIOUS AND CURRENT ENVIRONMENT IS SAME: " + earlierEnvironment);
        }
    }

    /**
     * Creating a subscription needs a full-scope token. A token failure reaches the caller with
     * the "login with full scope" message from requestFullScopeToken.
     */
    public void subscribe(final SubscriptionRequest request, final ResponseCallback<SubscriptionResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.subscribe(accessToken, request, callback);
            }

        });
    }

    /**
     * Unlike requestFullScopeToken, this passes a missing-token or refresh error through
     * unchanged.
     */
    public void getLimitedScopeToken(ResponseCallback<AccessToken> callback) {
        this.fetchToken(TokenType.LIMITED_SCOPE_TOKEN, callback);
    }

    /**
     * Checks whether the access token passed is valid for user or not. If it is valid then pass
     * the same to the merchant app if not then fetch the access token from the server with the
     * help of refresh token and then pass it on to SDK implementing apps.
     *
     * @param callback A function which invokes on the successfully validation of the users' session is
     *                 complete. The callback consist of valid access token.
     */
    public synchronized void validateToken(AccessToken token, ResponseCallback<AccessToken> callback) {
        // For an expired token, the refresh result goes directly to the caller's callback. This
        // method does not itself add the refreshed token to the account manager.
        if (token != null) {
            if (token.hasExpired()) {
                userApi.refreshToken(token.getRefreshToken(), callback);
            } else {
                notifySuccess(callback, token);
            }
        } else {
            // A null token means no account with this token type is stored, for example before any
            // sign-in or after signOut.
            callback.error(new CitrusError("Have you Signed In? Token not found!!!", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Full-scope token first, then the prepaid bill request. The inner callback only forwards
     * success and error, so the caller gets the subscription client's result unchanged.
     */
    public synchronized void createPrepaidBill(final Amount amount, final String returnUrl, final ResponseCallback<CitrusPrepaidBill> callback) {
        this.requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.createPrepaidBill(accessToken, amount, returnUrl, new ResponseCallback<CitrusPrepaidBill>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(CitrusPrepaidBill prepaidBill) {
                        notifySuccess(callback, prepaidBill);
                    }
                });
            }

        });
    }

    /**
     * The checks run in order before any token work. A null amount or an empty value gives "should
     * be not null or blank", and a value such as "0" or "-5" gives "greater than 0". Only a
     * positive amount like "10.00" reaches requestFullScopeToken.
     */
    public synchronized void makePayment(final Amount amount, final String merchantAccessKey, final String billingId, final ResponseCallback<PaymentResponse> callback) {
        if (amount == null || TextUtils.isEmpty(amount.getValue())) {
            notifyError(callback, new CitrusError("Amount should be not null or blank.", CitrusResponse.Status.FAILED));
        } else {
            // Zero and negative amounts stop here, without a network call.
            if (amount.getValueAsDouble() > 0) {
                this.requestFullScopeToken(new ResponseCallback<AccessToken>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(AccessToken accessToken) {
                        subscriptionApi.makePayment(accessToken, amount, merchantAccessKey, billingId, callback);

                    }
                });
            } else {
                notifyError(callback, new CitrusError("Amount should be greater than 0", CitrusResponse.Status.FAILED));
            }
        }
    }

    /**
     * info.validate() must pass first. After that, the amount gets the same null, blank and
     * positive checks as makePayment before a full-scope token is requested.
     */
    public synchronized void cashout(final CashoutInfo info, final ResponseCallback<PaymentResponse> callback) {
        if (info == null || !info.validate()) {
            notifyError(callback, new CitrusError("Please make sure amount, accountNo, accountHolderName and ifscCode are not null or empty.", CitrusResponse.Status.FAILED));
        } else {
            Amount amount = info.getAmount();
            if (amount == null || TextUtils.isEmpty(amount.getValue())) {
                notifyError(callback, new CitrusError("Amount should be not null or blank.", CitrusResponse.Status.FAILED));
            } else {
                // Example: info with amount "0" passes validate() in this flow only if validate
                // allows it, and then stops here with "greater than 0" instead of reaching the
                // cashout call.
                if (amount.getValueAsDouble() > 0) {
                    this.requestFullScopeToken(new ResponseCallback<AccessToken>() {
                        @Override
                        public void error(CitrusError error) {
                            notifyError(callback, error);
                        }

                        @Override
                        public void success(AccessToken accessToken) {
                            subscriptionApi.cashout(accessToken, info, callback);
                        }
                    });
                } else {
                    notifyError(callback, new CitrusError("Amount should be greater than 0", CitrusResponse.Status.FAILED));
                }
            }
        }
    }

    /**
     * The returned account is added as is, without the full-scope-token check that signIn makes,
     * and success is reported right away.
     */
    public void linkUser(LinkUserExtendedResponse response, String phoneNo, final ResponseCallback<CitrusResponse> callback) {
        userApi.linkUser(response, phoneNo, new ResponseCallback<CitrusAccount>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(CitrusAccount citrusAccount) {
                accountManager.addAccount(citrusAccount);
                notifySuccess(callback, new CitrusResponse("User Signed In Successfully.", CitrusResponse.Status.SUCCESSFUL));
            }
        });
    }

    /**
     * Same flow as subscribe and modifySubscription: a full-scope token, then the subscription
     * client call, with the client's result passed straight to the callback.
     */
    public void updateSubscription(final UpdateSubscriptionRequest request, final ResponseCallback<SubscriptionResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.updateSubscription(accessToken, request, callback);
            }
        });
    }

    /**
     * No token step. The parameter named paymentBill holds the request type and is forwarded with
     * the bill to the pricing client.
     */
    public synchronized void getDynamicPricing(DynamicPricingRequestType paymentBill, PaymentBill bill, ResponseCallback<DynamicPricingResponse> callback) {
        dynamicPricingApi.requestDynamicPricing(paymentBill, bill, callback);
    }

    /**
     * The pricing client also receives billApi, together with the order amount string, and runs
     * the request from there.
     */
    public synchronized void getDynamicPricingForOrder(DynamicPricingRequestType paymentBill, String orderAmount, ResponseCallback<DynamicPricingResponse> callback) {
        dynamicPricingApi.requestDynamicPricingForBill(billApi, paymentBill, orderAmount, callback);
    }

    public synchronized void getBinDetails(CardOption paymentOption, ResponseCallback<BinServiceResponse> callback) {
        this.fetchBinDetails(paymentOption, callback);
    }

    /**
     * A null option fails at once. A CardOption must pass validateForSaveCard, and its failure
     * reasons become the error text. Any other PaymentOption subtype goes straight to the
     * limited-scope token and the save call.
     */
    public synchronized void saveCard(final PaymentOption paymentOption, final ResponseCallback<CitrusResponse> callback) {
        if (paymentOption != null) {
            if (paymentOption instanceof CardOption && !((CardOption) paymentOption).validateForSaveCard()) {
                notifyError(callback, new CitrusError(((CardOption) paymentOption).getCardValidityFailureReasonsForSaveCard(), CitrusResponse.Status.FAILED));
            } else {
                getLimitedScopeToken(new ResponseCallback<AccessToken>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(AccessToken accessToken) {
                        paymentOptionApi.saveCard(accessToken, paymentOption, callback);
                    }
                });
            }
        } else {
            notifyError(callback, new CitrusError("PaymentOption is null.", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Limited-scope token, then the user details request with returnUrl. The details reach the
     * caller as a String.
     */
    public synchronized void getUserDetails(final String returnUrl, final ResponseCallback<String> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(final CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                userApi.fetchUserDetails(accessToken, returnUrl, callback);
            }
        });
    }

    /**
     * Forwarded to the billing client without a token step.
     */
    public synchronized void createPaymentBill(String phoneNo, Amount amount, String redirectUrl, ResponseCallback<PaymentBill> callback) {
        billApi.fetchBill(phoneNo, amount, redirectUrl, callback);
    }

    public synchronized void linkUserAccount(String phoneNo, String returnUrl, ResponseCallback<LinkUserExtendedResponse> callback) {
        userApi.linkUserAccount(phoneNo, returnUrl, callback);
    }

    void ignore(String string, String populate, String routers) {
        return;
    }

    /**
     * Forwarded to userApi without a token step.
     */
    public synchronized void verifyUm(String returnUrl, String otp, String callbackUrl, ResponseCallback<CitrusUMResponse> callback) {
        userApi.verifyUm(returnUrl, otp, callbackUrl, callback);
    }

    /**
     * After the account is stored, getUser(null) starts a user refresh whose result is discarded.
     * Success is reported at once, without waiting for that refresh.
     */
    public void linkUserWithOtp(String otp, String returnUrl, String callbackUrl, LinkUserExtendedResponse response, final ResponseCallback<CitrusResponse> callback) {
        userApi.linkUserWithOtp(otp, returnUrl, callbackUrl, response, new ResponseCallback<CitrusAccount>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(CitrusAccount citrusAccount) {
                accountManager.addAccount(citrusAccount);
                getUser(null);
                notifySuccess(callback, new CitrusResponse("User Signed In Successfully.", CitrusResponse.Status.SUCCESSFUL));
            }
        });
    }

    /**
     * Initializes the API clients with the merchant details and the {@link Environment}
     *
     * @param environment - {@link Environment}
     * @param signUpId    - merchant sigup id
     * @param signUpType  - merchant type
     * @param vanityUrl   - merchant vanity url
     * @param appId       - merchant app id
     */
    public synchronized void init2(final String signUpId, final String signUpType,
                                   final String vanityUrl, final String appId, final String version,final Environment environment) {
        // The TokenUtils instance is discarded and re-initialised with the merchant values passed
        // here, so a repeated init2 call replaces the earlier values.
        TokenUtils.deleteInstance();
        TokenUtils.getInstance(context).init(signUpId,signUpType,vanityUrl,appId,version);

        // Every client is created with the same context and environment, and these assignments
        // replace any clients from an earlier init2 or set them again after destroy.
        loginClient = LoginClient.getInstance(context, environment);
        paymentOptionApi = PaymentOptionApi.getInstance(context, environment);
        cardLookupApi = CitrusBasePgClient.getInstance(context, environment);
        walletApi = WalletPgClient.getInstance(context, environment);
        userApi = UserApi.getInstance(context, environment);
        binApi = BinServiceClient.getInstance(context, environment);
        billApi = BillingClient.getInstance(context, environment);
        dynamicPricingApi = DynamicPricingPgClient.getInstance(context, environment);
        subscriptionApi = SubscriptionApi.getInstance(context, environment);
        apiExecutor = ApiExecutor.getInstance(context);
        // create a shared preferences for apis
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Assigned before checkEnvironment, because that method compares this field with the
        // stored value.
        this.environment=environment;
        checkEnvironment();
    }

    /**
     * Returns the stored token without checking expiry or refreshing it. The result is null when
     * no full-scope account is stored.
     */
    public AccessToken getFullScopeToken() {
        return this.accountManager.getToken(TokenType.FULL_SCOPE_TOKEN);
    }

    /**
     * Request for Full scope token,
     * Once the token is received, SDk application gets notified through ResponseCallback
     * callback.
     */
    public void requestFullScopeToken(final ResponseCallback<AccessToken> callback) {
        this.fetchToken(TokenType.FULL_SCOPE_TOKEN, new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                CitrusError citrusError = new CitrusError("Please login with full scope to use this feature.", CitrusResponse.Status.FAILED);
                notifyError(callback, citrusError);
            }

            @Override
            public void success(AccessToken token) {
                notifySuccess(callback, token);
            }
        });
    }

    /**
     * The caller supplies the token. No stored token is looked up here.
     */
    public void fetchUserKey(AccessToken token, ResponseCallback<String> callback) {
        userApi.fetchUserKey(token, callback);
    }

    /**
     * Unlike cashout, info is not checked here; it goes to the subscription client once a
     * full-scope token is available.
     */
    public synchronized void confirmCashout(final CashoutInfo info, final ResponseCallback<CitrusResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.confirmCashout(accessToken, info, callback);
            }
        });
    }

    /**
     * Same flow as updateSubscription, but calls the client's modifySubscription.
     */
    public void modifySubscription(final UpdateSubscriptionRequest request, final ResponseCallback<SubscriptionResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.modifySubscription(accessToken, request, callback);
            }
        });
    }

    /**
     * Unlike fetchBinDetails, a saved card (non-empty token) is refused with its own message. A
     * plain card's first six digits go to an authenticated lookup that first gets a session token
     * from userApi. The prefix is final so that the inner callback can capture it.
     */
    public void getCardBin(CardOption cardOption, final ResponseCallback<BinServiceResponse> callback) {
        if (null != cardOption) {
            String fullCardNumber = cardOption.getCardNumber();
            String secureToken = "";
            final String cardBin;
            if (!TextUtils.isEmpty(cardOption.getToken())) {
                secureToken = cardOption.getToken();
                cardBin = "";
            } else {
                // As in fetchBinDetails, strictly more than six digits are needed. Otherwise the
                // prefix stays empty and the generic error follows.
                if (fullCardNumber.length() > 6) {
                    cardBin = fullCardNumber.substring(0, 6);
                } else {
                    cardBin = "";
                }
            }

            // Upstream lookup errors are again replaced with the generic message, but an error
            // getting the session token reaches the caller unchanged.
            final ResponseCallback<BinServiceResponse> binServiceResponseResponseCallback = new ResponseCallback<BinServiceResponse>() {
                @Override
                public void error(CitrusError error) {
                    notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
                }

                @Override
                public void success(BinServiceResponse binServiceResponse) {
                    notifySuccess(callback, binServiceResponse);
                }

            };
            if (!TextUtils.isEmpty(cardBin)) {
                this.userApi.getSessionToken(new ResponseCallback<AccessToken>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(final AccessToken accessToken) {
                        binApi.fetchAuthBinInfo(accessToken, cardBin, binServiceResponseResponseCallback);
                    }
                });
            }

            else if (!TextUtils.isEmpty(secureToken)) {
                notifyError(callback, new CitrusError("This API does not support saved payment options.", CitrusResponse.Status.FAILED));
            } else {
                notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
            }

        } else {
            notifyError(callback, new CitrusError("Unable to get BIN Details", CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Limited-scope token, then paymentOptionApi resolves the details for the given option.
     */
    public synchronized void getPaymentDetails(final PaymentOption paymentOption, final ResponseCallback<OptionDetails> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                paymentOptionApi.getPaymentDetails(accessToken, paymentOption, callback);
            }
        });
    }

    /**
     * Full-scope token, then the unlink call. On success getUser(null) starts a user refresh whose
     * result is discarded, and the unlink result is passed on right away.
     */
    public synchronized void unlinkUserAccount(final String id, final ResponseCallback<String> callback) {
        this.requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                userApi.unlinkUserAccount(accessToken, id, new ResponseCallback<String>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(String s) {
                        getUser(null);
                        notifySuccess(callback, s);
                    }
                });
            }

        });
    }

    @Deprecated
    public synchronized void signInWithPassword(String code, String redirectUrl, ResponseCallback<CitrusResponse> callback) {
        this.signIn(code, redirectUrl, LoginType.password, callback);
    }

    public void reset() {
    }

    /**
     * Limited-scope token, then userApi fetches the user. The callback may be null, as in the
     * internal refresh calls after linking or unlinking.
     */
    public synchronized void getUser(final ResponseCallback<CitrusUser> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                userApi.fetchUser(accessToken, callback);
            }
        });
    }

    /**
     * Limited-scope token, then the delete request for the given option, forwarded as is.
     */
    public synchronized void deleteCard(final PaymentOption paymentOption, final ResponseCallback<CitrusResponse> callback) {
        getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                paymentOptionApi.deleteCard(accessToken, paymentOption, callback);

            }
        });
    }

    /**
     * Forwarded to userApi without a token step.
     */
    public synchronized void checkUm(String phoneNo, ResponseCallback<CitrusUMResponse> callback) {
        userApi.checkUm(phoneNo, callback);
    }

    /**
     * Uses the one-time-password login type. A success again needs an account with a full-scope
     * token.
     */
    public synchronized void signInWithOneTimePassword(String phoneNo, String callbackUrl, ResponseCallback<CitrusResponse> callback) {
        this.signIn(phoneNo, callbackUrl, LoginType.onetimepass, callback);
    }


    /**
     * Returns what userApi currently holds, without a token step or callback.
     */
    public CitrusUser getCurrentUser() {
        return userApi.getUser();
    }


    /**
     * The account manager and the cached payment options are cleared before the server call. So
     * even when the server reports a failure or false, the local session is already gone.
     */
    public synchronized void signOut(final ResponseCallback<CitrusResponse> callback) {

        this.accountManager.signOut();
        paymentOptionApi.resetSavedOptions();
        paymentOptionApi.resetCache();
        userApi.signOut(new ResponseCallback<Boolean>() {
            @Override
            public void error(CitrusError error) {
                CitrusError citrusError = new CitrusError("Failed to logout.", CitrusResponse.Status.FAILED);
                notifyError(callback, citrusError);
            }

            @Override
            public void success(Boolean loggedOut) {
                // Only true counts as a success. false is reported with the same message as a
                // failed call.
                if (loggedOut) {
                    CitrusResponse citrusResponse = new CitrusResponse("User Logged Out Successfully.", CitrusResponse.Status.SUCCESSFUL);
                    notifySuccess(callback, citrusResponse);
                } else {
                    CitrusError citrusError = new CitrusError("Failed to logout.", CitrusResponse.Status.FAILED);
                    notifyError(callback, citrusError);
                }
            }
        });
    }

    /**
     * Limited-scope token, then the saved option is deleted through paymentOptionApi.
     */
    public synchronized void deleteSavedOption(final PaymentOption paymentOption, final ResponseCallback<CitrusResponse> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                paymentOptionApi.deleteSavedOption(accessToken, paymentOption, callback);
            }
        });
    }

    /**
     * No token step. paymentOptionApi builds a request from the url, and the shared executor runs
     * it against that client.
     */
    public synchronized void callCustomApi(String url, final ResponseCallback<StructResponse> callback) {
        ApiRequest apiRequest = paymentOptionApi.createCustomApiRequest(url);
        apiExecutor.executeCustomObjectApi(paymentOptionApi, apiRequest, callback);
    }

    /**
     * Limited-scope token, then the OTP request for phoneNo with callbackUrl.
     */
    public synchronized void requestOtp(final String phoneNo, final String callbackUrl, final ResponseCallback<CitrusUMResponse> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                userApi.requestOtp(accessToken, phoneNo, callbackUrl, callback);
            }
        });
    }

    /**
     * Gets the executor from the context rather than the apiExecutor field, so it does not depend
     * on init2 having set that field.
     */
    public void cancelAllRequests() {
        ApiExecutor.getInstance(context).cancelAllApiRequests();
    }

    /**
     * Limited-scope token, then the balance comes back as an Amount from the subscription client.
     */
    public synchronized void getWalletBalance(final ResponseCallback<Amount> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }
            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.getWalletBalance(accessToken, callback);
            }
        });
    }

    public synchronized void fetchSecret(String url, ResponseCallback<String> callback) {
        cardLookupApi.makePayment(url, callback);
    }

    /**
     * Full-scope token, then the response is fetched. On success getUser(null) refreshes the user,
     * its result is discarded, and the response is passed on.
     */
    public synchronized void getUmResponse(final String otpCallBackUrl, final String phone, final ResponseCallback<CitrusUMResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                userApi.getUmResponse(accessToken, otpCallBackUrl, phone, new ResponseCallback<CitrusUMResponse>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(CitrusUMResponse citrusUMResponse) {
                        getUser(null);
                        notifySuccess(callback, citrusUMResponse);
                    }
                });
            }

        });
    }

    /**
     * Not synchronized, and it needs init2 to have run, since every client is dereferenced before
     * it is nulled. The account manager, prefs and apiExecutor are left as they are, so stored
     * accounts survive destroy.
     */
    public void destroy() {
        paymentOptionApi.destroy();
        cardLookupApi.destroy();
        walletApi.destroy();
        userApi.destroy();
        binApi.destroy();
        billApi.destroy();
        dynamicPricingApi.destroy();
        subscriptionApi.destroy();
        loginClient.destroy();
        paymentOptionApi = null;
        cardLookupApi = null;
        walletApi = null;
        userApi = null;
        binApi = null;
        billApi = null;
        dynamicPricingApi = null;
        subscriptionApi = null;
        loginClient = null;
        environment = null;
    }

    /**
     * Full-scope token, then the stored cashout details are fetched from the subscription client.
     */
    public synchronized void getCashoutInfo(final ResponseCallback<CashoutInfo> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.getCashoutInfo(accessToken, callback);
            }
        });
    }

    /**
     * Full-scope token, then walletApi.charge is called with returnUrl. The result reaches the
     * caller as a Wallet.
     */
    public synchronized void getWallet(final String returnUrl, ResponseCallback<Wallet> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                walletApi.charge(accessToken, returnUrl, callback);
            }

        });
    }

    /**
     * No token step. Options come straight from paymentOptionApi.
     */
    public synchronized void getMerchantPaymentOptions(ResponseCallback<MerchantPaymentOption> callback) {
        paymentOptionApi.fetchMerchantPaymentOptions(callback);
    }

    public synchronized void getWalletById(String returnUrl, ResponseCallback<Wallet> callback) {
        walletApi.cancelPayment(returnUrl, callback);
    }

    /**
     * No token step, like getMerchantPaymentOptions, but it fetches the stored options.
     */
    public synchronized void getStoredPaymentOptions(ResponseCallback<MerchantPaymentOption> callback) {
        paymentOptionApi.fetchStoredPaymentOptions(callback);
    }

    /**
     * Full-scope token, then the subscription with this id.
     */
    public void getSubscription(final String id, ResponseCallback<SubscriptionResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.getSubscription(accessToken, id, callback);
            }

        });
    }

    /**
     * The merchant options fetch runs first, but its result is not passed on. Both of its outcomes
     * continue to getWalletPaymentOptions, which gets its own token again, so the caller only ever
     * gets the wallet's options or that call's error.
     */
    public synchronized void getPaymentOptions(final ResponseCallback<List<PaymentOption>> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                paymentOptionApi.fetchMerchantPaymentOptions(new ResponseCallback<MerchantPaymentOption>() {
                    @Override
                    public void error(CitrusError error) {
                        getWalletPaymentOptions(callback);
                    }

                    @Override
                    public void success(MerchantPaymentOption merchantPaymentOption) {
                        getWalletPaymentOptions(callback);
                    }
                });
            }
        });
    }


    /**
     * Limited-scope token, then a wallet fetch whose profile gives both the user to save and the
     * options to return.
     */
    public synchronized void getWalletPaymentOptions(final ResponseCallback<List<PaymentOption>> callback) {
        this.getLimitedScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                // The wallet fetch takes an Amount. This method always sends a fixed "1" and never
                // takes one from the caller.
                Amount amount = new Amount("1");
                walletApi.fetchWallet(amount, accessToken, new ResponseCallback<UserProfile>() {
                    @Override
                    public void error(CitrusError error) {
                        notifyError(callback, error);
                    }

                    @Override
                    public void success(UserProfile profile) {
                        // A null profile becomes an error. Otherwise the user is saved before the
                        // options are returned.
                        if (profile != null) {
                            saveUser(profile.getUser());
                            notifySuccess(callback, profile.getPaymentOptions());
                        } else {
                            notifyError(callback, new CitrusError("Unable to fetch wallet", CitrusResponse.Status.FAILED));
                        }
                    }

                });
            }

        });
    }


    /**
     * Full-scope token, then the list of subscriptions.
     */
    public void getSubscriptionList(ResponseCallback<SubscriptionResponse> callback) {
        requestFullScopeToken(new ResponseCallback<AccessToken>() {
            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }

            @Override
            public void success(AccessToken accessToken) {
                subscriptionApi.getSubscriptionList(accessToken, callback);
            }

        });
    }

    /**
     * No stored token is read. userApi supplies the session token directly, which getCardBin also
     * relies on.
     */
    public synchronized void getSessionToken(ResponseCallback<AccessToken> callback) {
        userApi.getSessionToken(callback);
    }

    /**
     * Only sets the flag.
     */
    public void enableAutoOtpReading(boolean enable) {
        this.autoOtpReading = enable;
    }

    /**
     * Pays a merchant's bill with a card or a bank through the payment gateway. A transaction the
     * gateway does not report as successful ends in an error with the gateway's message.
     */
    public synchronized void simpliPay(PaymentType.PGPayment payment, final ResponseCallback<TransactionResponse> callback) {
        // The request body is built before any network call, so a payment that cannot be
        // serialised fails at once with no request sent.
        String request;
        try {
            request = payment.toJSON().toString();
        } catch (JSONException | RuntimeException e) {
            // no payment, or a bill that did not parse
            notifyError(callback, new CitrusError("The payment has no bill, payment option or user.", CitrusResponse.Status.FAILED));
            return;
        }
        // No token step. The serialised payment is sent through the card lookup client, and its
        // raw String reply is parsed below.
        cardLookupApi.makePayment(request, new ResponseCallback<String>() {
            @Override
            public void success(String answer) {
                // fromJSON may return null, for example for a reply it cannot read, and that case
                // is handled like a failed transaction.
                TransactionResponse response = TransactionResponse.fromJSON(answer);
                if (response != null && response.isSuccessful()) {
                    notifySuccess(callback, response);
                } else {
                    // The gateway's message is used when present. A null response or a null
                    // message falls back to "Transaction failed.".
                    String message = response == null || response.getMessage() == null ? "Transaction failed." : response.getMessage();
                    notifyError(callback, new CitrusError(message, CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                notifyError(callback, error);
            }
        });
    }

    /**
     * Same validation and limited-scope token flow as saveCard, since it only delegates.
     */
    public void savePaymentOption(PaymentOption paymentOption, ResponseCallback<CitrusResponse> callback) {
        saveCard(paymentOption, callback);
    }

    /** The user's saved payment options. */
    public void getWallet(ResponseCallback<List<PaymentOption>> callback) {
        // Unlike getWallet(String, ...), which charges through walletApi with a full-scope token,
        // this returns the wallet's payment options using a limited-scope token.
        getWalletPaymentOptions(callback);
    }

}
