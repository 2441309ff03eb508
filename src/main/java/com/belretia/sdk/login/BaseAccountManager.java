package com.belretia.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretia.sdk.analytics.AnalyticsEvent;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.login.magiclogin.MagicAccountManager;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * Keeps the signed-in account in private preferences, so a session outlives the process.
 */
public class BaseAccountManager {

    protected final SharedPreferences prefs;
    protected final Gson gson = new Gson();
    private final Context context;

    protected BaseAccountManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("citrus_account", Context.MODE_PRIVATE);
    }

    /** The manager in use: one that also remembers accounts for login without a password. */
    public static BaseAccountManager getManager(Context context) {
        return new MagicAccountManager(context);
    }

    public void addAccount(CitrusAccount account) {
        prefs.edit().putString("account", gson.toJson(account)).apply();
    }

    /** null when no one is signed in. */
    public AccessToken getToken(TokenType type) {
        String json = prefs.getString("account", null);
        CitrusAccount account = json == null ? null : gson.fromJson(json, CitrusAccount.class);
        if (account == null) {
            return null;
        }
        return type == TokenType.FULL_SCOPE_TOKEN ? account.getFullScopeToken() : account.getLimitedScopeToken();
    }

    public void signOut() {
        prefs.edit().remove("account").apply();
    }

    /** An id made once for this installation. */
    public String getDeviceIdForMagicLogin() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String getAppInfo() {
        return "|" + context.getPackageName();
    }

    /** Login events go to the log. */
    public void recordAndSubmitEvent(AnalyticsEvent event) {
        CitrusLogger.i("%s", event);
    }
}
