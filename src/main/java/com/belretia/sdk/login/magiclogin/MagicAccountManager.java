package com.belretia.sdk.login.magiclogin;

import android.content.Context;

import com.belretia.sdk.login.BaseAccountManager;
import com.belretia.sdk.login.CitrusAccount;

/**
 * Also keeps, by user, each account that came with a device token, so that user's next login can
 * use it. Signing out does not forget them.
 */
public class MagicAccountManager extends BaseAccountManager {

    public MagicAccountManager(Context context) {
        super(context);
    }

    @Override
    public void addAccount(CitrusAccount account) {
        super.addAccount(account);
        if (account != null && account.getDeviceToken() != null && account.getUser() != null) {
            prefs.edit().putString("magic_" + account.getUser().getUuid(), gson.toJson(account)).apply();
        }
    }

    public CitrusAccount getAccountWithUUID(String uuid) {
        String json = prefs.getString("magic_" + uuid, null);
        return json == null ? null : gson.fromJson(json, CitrusAccount.class);
    }
}
