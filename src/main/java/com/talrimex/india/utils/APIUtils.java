/*
 * Collects the static helpers the screens share: request parameters built from the "user"
 * preferences, a single tracked wait dialog, toolbar titles and key-based screen navigation, and
 * the parsers that turn API answers into model lists. Combined answers arrive as a "result" array
 * of sub-results, and getSubAPIResult indexes them by "subapi" so that the home, plans and
 * insurance flows can pick out their sections. The loaders run JsonTaskBase requests, cache
 * successful answers through DBService, and then update the calling screen. A "session_expired"
 * message in a failed answer leads to logout. optInForInsurance chains into a quiet home reload,
 * which re-caches the home answer after an opt-in.
 */
package com.talrimex.india.utils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.ProductPlanWrapper;
import com.talrimex.india.model.BalanceCheck;
import com.talrimex.india.model.Banner;
import com.talrimex.india.model.Carousel;
import com.talrimex.india.model.DnD;
import com.talrimex.india.model.ItemizedBill;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.Notification;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.model.PromoCode;
import com.talrimex.india.model.TransactionDetails;
import com.talrimex.india.model.UsageDetails;
import com.talrimex.india.model.Vas;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Home.HomeFragment;
import com.talrimex.india.screens.MyAccount.MyAccountActivity;
import com.talrimex.india.screens.Recharge.RechargeMainActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers of the screens: the common request parameters, the wait dialog, the page title,
 * the deep links between screens, and the parsing of the API answers.
 */
public class APIUtils {

    private static final String TAG = "APIUtils";
    public static final String HOME_API_URL = "https://www.operator.example/apiv7/mergecustomeraccount/homepageapi";
    public static final String PLANS_API_URL = "https://plans.example/apiv7/mergecustomeraccount/plansmerge";
    public static final String MY_ACCOUNT_API_URL = "https://www.operator.example/apiv7/mergecustomeraccount/myaccountapi";

    /**
     * Navigation keys to screen classes; setScreensMapping swaps in a whole new map, and until
     * then every key falls back to the home screen.
     */
    private static HashMap<String, Class> screensMapping = new HashMap<String, Class>();
    /**
     * The one wait dialog the helpers track; showing a new one dismisses this first, so at most
     * one is ever referenced.
     */
    private static ProgressDialog progressDialog;
    /**
     * Process-wide hand-over of the OTP field between screens; it holds whatever was set last
     * until replaced.
     */
    private static EditText currentOTPTextBox;
    /**
     * Plan picked on one screen and read on another; it stays set until overwritten.
     */
    private static ProductPlan currentProductPlan;

    // ---------------------------------------------------------------- session and request

    /**
     * The parameters every request carries, from the "user" preferences: the session (msidn,
     * session_token, customer_id) once logged in, and the device.
     */
    public static HashMap<String, String> getCommonParam(SharedPreferences prefs) {
        // Device fields are always present ("udid" is "" when unknown), while session keys are
        // added only when non-blank, so a logged-out user sends none of them.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_type", "android");
        params.put("platform", "mobile");
        params.put("language", Application.appLanguage);
        params.put("udid", prefs.getString("udid", ""));
        String[] sessionKeys = {"msidn", "session_token", "customer_id"};
        for (String key : sessionKeys) {
            String value = prefs.getString(key, null);
            if (value != null && value.trim().length() > 0) {
                params.put(key, value);
            }
        }
        return params;
    }

    /** circle_id, secrete_otp and the other fields of a verifymobilenumber answer */
    public static Map<String, String> getverifyMobResponse(JSONObject response) {
        // A null answer or one without a "result" object yields an empty map; otherwise each field
        // of "result" is stored as its string form.
        Map<String, String> map = new HashMap<String, String>();
        JSONObject result = response == null ? null : response.optJSONObject("result");
        if (result != null) {
            JSONArray names = result.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.optString(i);
                map.put(name, result.optString(name));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- dialogs and screens

    public static void showDialog(Context context, String title, String message, boolean cancelable) {
        // The previous dialog is closed first, so the static reference never loses track of a
        // dialog still on screen.
        dismissDialog();
        try {
            progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
        } catch (Exception e) {
            e.printStackTrace();
            // Showing fails, for example, on a context that is no longer valid; the reference is
            // cleared so a later dismiss has nothing to act on.
            progressDialog = null;
        }
    }

    public static void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss throws, so a broken dialog is not retried on every later call.
        progressDialog = null;
    }

    /** The screen's toolbar (R.id.toolbar, its back control first) with the given title. */
    public static Toolbar setPageTitle(final Activity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.page_title);
        titleView.setText(title);
        // Empties the toolbar's built-in title so only the custom page_title text shows; the
        // layout must contain R.id.toolbar holding R.id.page_title.
        toolbar.setTitle("");
        return toolbar;
    }

    public static void setScreensMapping(HashMap<String, Class> mapping) {
        screensMapping = mapping;
    }

    /**
     * Opens the screen registered under the key, with the extras given. An unknown key opens the
     * home screen.
     */
    public static void redirectToDeepLink(Activity activity, String key, boolean finishCurrent, HashMap<String, String> extras) {
        // The key is trimmed before lookup, so surrounding spaces still match; a null or unmapped
        // key opens HomeActivity.
        Class screen = key == null ? null : screensMapping.get(key.trim());
        Intent intent = new Intent(activity, screen != null ? screen : HomeActivity.class);
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        activity.startActivity(intent);
        if (finishCurrent) {
            // finish comes after startActivity, so the new screen is already launched when the
            // current one closes.
            activity.finish();
        }
    }

    public static void registerActivityEvent(Activity activity, String screenName) {
        // Both the activity and fragment variants report the same screen view through
        // Util.sendScreenView.
        Util.sendScreenView(activity, screenName);
    }

    public static void registerFragmentEvent(Activity activity, String screenName) {
        Util.sendScreenView(activity, screenName);
    }

    public static void setCurrentOTPTextBox(EditText editText) {
        currentOTPTextBox = editText;
    }

    public static EditText getCurrentOTPTextBox() {
        return currentOTPTextBox;
    }

    public static void setCurrentProductPlan(ProductPlan plan) {
        currentProductPlan = plan;
    }

    public static ProductPlan getCurrentProductPlan() {
        return currentProductPlan;
    }

    // ---------------------------------------------------------------- answers with sub-APIs

    /** The sub-results of a combined answer ("result" array), by their "subapi" name. */
    public static HashMap<String, MyAccountSectionWrapper> getSubAPIResult(String response) {
        // Malformed JSON is logged, and the entries found so far (none for unparseable input) are
        // returned. A sub-result without "subapi" is stored under "", and a repeated name keeps
        // the last one.
        HashMap<String, MyAccountSectionWrapper> map = new HashMap<String, MyAccountSectionWrapper>();
        try {
            JSONArray subResults = new JSONObject(response).optJSONArray("result");
            for (int i = 0; subResults != null && i < subResults.length(); i++) {
                JSONObject sub = subResults.optJSONObject(i);
                if (sub != null) {
                    map.put(sub.optString("subapi"), new MyAccountSectionWrapper(sub));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // ---------------------------------------------------------------- home

    /**
     * Loads the home API for the number: the answer is cached by DBService with the numbers and
     * notifications it holds, and the home screen shows it. Mode 2 shows the wait dialog; mode 0
     * refreshes quietly.
     */
    public static void getHomeDetails(final Activity activity, final DBService db, final String msidn, Map<String, String> params, final int mode) {
        new JsonTaskBase() {
            @Override
            protected void onPreExecute() {
                // activity may be null (the quiet reload after an insurance opt-in passes null);
                // then neither the dialog nor the fragment update happens.
                if (mode == 2 && activity != null) {
                    showDialog(activity, Application.getString("plz_wait", R.string.plz_wait),
                            Application.getString("loading_acc_details", R.string.loading_acc_details), false);
                }
            }

            @Override
            protected void onTaskComplete(JSONObject response) {
                if (mode == 2) {
                    dismissDialog();
                }
                // Success requires status "true" (case ignored); any failure leaves the cached
                // home answer as it was.
                if (response == null || !"true".equalsIgnoreCase(response.optString("status"))) {
                    if (response != null && "session_expired".equalsIgnoreCase(response.optString("message").trim())) {
                        // logout does nothing for a null activity, so a quiet reload cannot send
                        // the user to login.
                        logout(activity);
                    }
                    return;
                }
                String json = response.toString();
                // The answer is cached before the view is built, so the database already holds
                // what the fragment shows.
                saveHomeDetails(activity, db, json);
                if (activity instanceof HomeActivity && !activity.isFinishing()) {
                    try {
                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        transaction.replace(R.id.container_body, HomeFragment.newInstance(json), "homeFragment");
                        // The callback can arrive after the activity saved its state;
                        // commitAllowingStateLoss avoids the exception a plain commit would throw
                        // then.
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(HOME_API_URL, 2, params);
    }

    /** Caches a home answer and the numbers, customer info and notifications it holds. */
    static void saveHomeDetails(Context context, DBService db, String json) {
        // The whole answer is stored with the current time; the sections below then update the
        // tables and preferences derived from it.
        db.updateHomePageResponse(null, json, new Date());
        HashMap<String, MyAccountSectionWrapper> subs = getSubAPIResult(json);
        MyAccountSectionWrapper numbers = subs.get("getcustomernumbers");
        if (numbers != null && numbers.getApiResult() != null) {
            List<MyAccount> accounts = getCustomerNumbers(numbers.getApiResult());
            // An empty or missing number list keeps the stored numbers; otherwise CUST_NUMBERS is
            // cleared and refilled, so it mirrors the latest list.
            if (!accounts.isEmpty()) {
                db.getWritableDatabase().delete("CUST_NUMBERS", null, null);
                db.insertCustomerNumbers(null, accounts);
            }
        }
        MyAccountSectionWrapper info = subs.get("getcustomerinfo");
        if (info != null && info.getApiResult() != null && context != null) {
            JSONObject customer = info.getApiResult().optJSONObject("customer_info");
            if (customer != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                String name = customer.optString("customer_name");
                // A blank name keeps the stored one, while the email is always overwritten, even
                // with "".
                if (name.trim().length() > 0) {
                    editor.putString("name", name);
                }
                editor.putString("email", customer.optString("customer_email"));
                editor.commit();
            }
        }
        MyAccountSectionWrapper insurance = subs.get("getinsurancedetails");
        // is_insured becomes "y" only when getInsuranceInfo finds "yes"; a section with a null
        // result gives "n". This and the customer info above are skipped when context is null.
        if (insurance != null && context != null) {
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                    .putString("is_insured", getInsuranceInfo(insurance.getApiResult()) != null ? "y" : "n").commit();
        }
        MyAccountSectionWrapper notifications = subs.get("getnotificationslist");
        if (notifications != null && notifications.getApiResult() != null) {
            db.updateNotification(getNotificationList(notifications.getApiResult()));
        }
    }

    /** The numbers of a getcustomernumbers result ("number_list"). */
    public static List<MyAccount> getCustomerNumbers(JSONObject result) {
        List<MyAccount> accounts = new ArrayList<MyAccount>();
        // Missing fields become "" through optString, so no setter receives null.
        for (JSONObject item : items(result, "number_list")) {
            MyAccount account = new MyAccount();
            account.setMobile(item.optString("number"));
            account.setCircle(item.optString("circle"));
            account.setCircleId(item.optString("circle_id"));
            account.setBal(item.optString("balance"));
            account.setType(item.optString("type"));
            account.setDataBalance(item.optString("data_balance"));
            accounts.add(account);
        }
        return accounts;
    }

    /** The primary number of the list, else its first. */
    public static MyAccount getPrimaryAccount(List<MyAccount> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        // The first entry typed "primary" (case ignored) wins; with none, the first in list order
        // is used.
        for (MyAccount account : accounts) {
            if ("primary".equalsIgnoreCase(account.getType())) {
                return account;
            }
        }
        return accounts.get(0);
    }

    /** The notifications of a notification list result ("notification_list"). */
    public static ArrayList<Notification> getNotificationList(JSONObject result) {
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        for (JSONObject item : items(result, "notification_list")) {
            Notification notification = new Notification();
            // Items that Notification.fromJsonObject rejects are left out.
            if (notification.fromJsonObject(item)) {
                notifications.add(notification);
            }
        }
        return notifications;
    }

    /** The carousel banners of a getcarasoule result ("carousel_list"). */
    public static List<Carousel> getCarousel(JSONObject result) {
        List<Carousel> carousels = new ArrayList<Carousel>();
        for (JSONObject item : items(result, "carousel_list")) {
            Carousel carousel = new Carousel();
            carousel.setBannerName(item.optString("bannername"));
            carousel.setHindiBanner(item.optString("banner_hindi"));
            carousel.setAction(item.optString("action"));
            carousel.setOfferText(item.optString("offer_text"));
            carousel.setRechargeCount(item.optString("recharge_count"));
            carousels.add(carousel);
        }
        return carousels;
    }

    /** Clears the session and goes back to the login screen. */
    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        // Only the login flag and session keys are removed; msidn, udid and the profile fields
        // stay, so getCommonParam still sends msidn afterwards.
        editor.remove("loggedIn");
        editor.remove("session_token");
        editor.remove("customer_id");
        editor.commit();
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP removes the screens above an existing HomeActivity instead of stacking another
        // home screen on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    // ---------------------------------------------------------------- plans

    /**
     * Loads the plans of a circle (categories, all plans and the exclusive ones), stores them with
     * DBService and hands them to the screen that asked: the plans screen or the recharge screen.
     */
    public static void getProductPlans(final Activity activity, final DBService db, final String circleId, final String msisdn, Map<String, String> params) {
        if (circleId != null && circleId.trim().length() > 0) {
            // This writes into the caller's params map; a blank circle id is not sent at all.
            params.put("circle_id", circleId);
        }
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                ProductPlanWrapper wrapper = null;
                if (response != null && "true".equalsIgnoreCase(response.optString("status"))) {
                    wrapper = parseProductPlans(response.toString());
                    db.updateProductPlanResponse(null, wrapper, circleId, msisdn);
                    // The wrapper is read back from DBService, so the screen gets the stored form
                    // of the plans rather than the freshly parsed object.
                    wrapper = db.getProductPlanResponse(null, circleId, msisdn);
                }
                if (activity instanceof ProductPlansActivity) {
                    // On failure the plans screen gets an empty list and no banner, so it can
                    // still leave its loading state.
                    ArrayList<ProductPlan> plans = wrapper == null ? new ArrayList<ProductPlan>() : wrapper.getProductPlans();
                    ((ProductPlansActivity) activity).loadProductPlans(plans, wrapper == null ? null : wrapper.getBannar());
                } else if (activity instanceof RechargeMainActivity) {
                    ((RechargeMainActivity) activity).loadProductBestDeals(null, circleId, msisdn);
                } else {
                    // Any other screen only has the wait dialog closed.
                    dismissDialog();
                }
            }
        }.execute(PLANS_API_URL, 2, params);
    }

    /**
     * The plans of a plans answer, each with its category; the exclusive plans under the category
     * "Exclusive Offers". A plan_id stands once in each category.
     */
    static ProductPlanWrapper parseProductPlans(String json) {
        HashMap<String, MyAccountSectionWrapper> subs = getSubAPIResult(json);
        ArrayList<ProductPlan> plans = new ArrayList<ProductPlan>();
        Map<String, Boolean> seen = new HashMap<String, Boolean>();
        // The full list is added first and the exclusive list second, with one shared seen map.
        // Keys combine plan id and category, so plan 42 under "Data" and again under "Exclusive
        // Offers" is kept twice, while a second 42 under "Data" is dropped.
        addPlans(plans, seen, subs.get("getallplanslist"), null);
        addPlans(plans, seen, subs.get("getaexclusiveplanslist"), "Exclusive Offers");
        ProductPlanWrapper wrapper = new ProductPlanWrapper();
        wrapper.setProductPlans(plans);
        wrapper.setLastSyncTime(new Date());
        MyAccountSectionWrapper banner = subs.get("getbanner");
        // The banner is set only when the answer holds a "banner" object that
        // Banner.fromJsonObject accepts.
        if (banner != null && banner.getApiResult() != null && banner.getApiResult().optJSONObject("banner") != null) {
            Banner bannar = new Banner();
            if (bannar.fromJsonObject(banner.getApiResult().optJSONObject("banner"))) {
                wrapper.setBannar(bannar);
            }
        }
        return wrapper;
    }

    private static void addPlans(ArrayList<ProductPlan> plans, Map<String, Boolean> seen, MyAccountSectionWrapper sub, String category) {
        // A missing sub-result or a null result produces no items.
        for (JSONObject item : items(sub == null ? null : sub.getApiResult(), "plan_list")) {
            ProductPlan plan = new ProductPlan();
            if (!plan.fromJsonObject(item)) {
                continue;
            }
            // A null category keeps the category the plan parsed from its own JSON.
            if (category != null) {
                plan.setCategoryName(category);
            }
            String key = plan.getPlanId() + "|" + plan.getCategoryName();
            if (!seen.containsKey(key)) {
                seen.put(key, Boolean.TRUE);
                plans.add(plan);
            }
        }
    }

    /** The plans by category name, in the order the categories first appear. */
    public static Map<String, ArrayList<ProductPlan>> getPlansMap(ArrayList<ProductPlan> plans) {
        Map<String, ArrayList<ProductPlan>> map = new LinkedHashMap<String, ArrayList<ProductPlan>>();
        if (plans == null) {
            return map;
        }
        for (ProductPlan plan : plans) {
            // Plans with no category are grouped under "". The LinkedHashMap keeps categories in
            // first-seen order, and each list keeps the input order.
            String category = plan.getCategoryName() == null ? "" : plan.getCategoryName();
            ArrayList<ProductPlan> list = map.get(category);
            if (list == null) {
                list = new ArrayList<ProductPlan>();
                map.put(category, list);
            }
            list.add(plan);
        }
        return map;
    }

    // ---------------------------------------------------------------- recharge and payment

    /**
     * The promo codes of a getpromocodes result ("promocode_list": promo_code, validity,
     * offer_text, offer_text_hindi, title).
     */
    public static ArrayList<PromoCode> getPromoCodesList(JSONObject result) {
        ArrayList<PromoCode> promoCodes = new ArrayList<PromoCode>();
        // Each promo code is filled field by field, with "" for missing keys.
        for (JSONObject item : items(result, "promocode_list")) {
            PromoCode promoCode = new PromoCode();
            promoCode.code = item.optString("promo_code");
            promoCode.validity = item.optString("validity");
            promoCode.offerDetails = item.optString("offer_text");
            promoCode.hindiDetails = item.optString("offer_text_hindi");
            promoCode.pageTitle = item.optString("title");
            promoCodes.add(promoCode);
        }
        return promoCodes;
    }

    /** The linked PayTM wallet's value under the key (e.g. its "access_token"), "" when none is linked. */
    public static String getPayTMLinkedOrNot(String key, Context context) {
        // Reads the "user" preferences directly; "" signals that no value is stored under the key.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, "");
    }

    // ---------------------------------------------------------------- my account

    /**
     * Loads the my-account API for the number (balance, DND, usage, transactions, itemised bills,
     * VAS): the answer is cached by DBService under the number and the screen rebuilds its tabs.
     */
    public static void getMyAccountDetails(final MyAccountActivity activity, final DBService db, final String mobile, Map<String, String> params) {
        // Writes the selected number into the caller's params map, so the same map must not be
        // reused for another number.
        params.put("selected_mobile_no", mobile);
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                if (response != null && "true".equalsIgnoreCase(response.optString("status"))) {
                    // Only a successful answer replaces the cache entry for the number.
                    db.updateMyAccountResponse(null, mobile, response.toString(), new Date());
                } else if (response != null && "session_expired".equalsIgnoreCase(response.optString("message").trim())) {
                    // An expired session closes the dialog and logs out, returning before any view
                    // refresh.
                    dismissDialog();
                    logout(activity);
                    return;
                }
                // Reached on success and on other failures alike; the screen is handed db and the
                // number either way.
                activity.refreshMyAccountView(db, mobile);
            }
        }.execute(MY_ACCOUNT_API_URL, 2, params);
    }

    /**
     * The named list in an answer's result, or an empty list when the answer has no result or the
     * result has no such list.
     */
    public static JSONArray resultList(JSONObject answer, String listName) {
        // answer must be non-null; the fresh empty array returned on a miss is not attached to the
        // answer.
        JSONObject result = answer.optJSONObject("result");
        JSONArray list = result == null ? null : result.optJSONArray(listName);
        return list == null ? new JSONArray() : list;
    }

    /** The items of a list in a sub-result, none when the result or the list is missing. */
    private static List<JSONObject> items(JSONObject result, String listName) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        // Entries that are not JSON objects are skipped, so [{"a":1}, "x", null] gives one item.
        JSONArray list = result == null ? null : result.optJSONArray(listName);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i) != null) {
                items.add(list.optJSONObject(i));
            }
        }
        return items;
    }

    /**
     * The packs of a getcustomerbalancenew result: voice, SMS and data, each with its packs
     * (*_datapack) then its rate benefits (*_prp). A pack with no pack_type takes its section's name.
     */
    public static ArrayList<BalanceCheck> getBalanceCheckList(JSONObject result) {
        ArrayList<BalanceCheck> packs = new ArrayList<BalanceCheck>();
        // Each pair is the key prefix and the default label. For "voice", packs are read from
        // voice_balance.voice_datapack and then voice_balance.voice_prp.
        String[][] sections = {{"voice", "Voice"}, {"sms", "SMS"}, {"data", "Data"}};
        for (String[] section : sections) {
            JSONObject balance = result == null ? null : result.optJSONObject(section[0] + "_balance");
            List<JSONObject> items = items(balance, section[0] + "_datapack");
            items.addAll(items(balance, section[0] + "_prp"));
            for (JSONObject item : items) {
                BalanceCheck pack = new BalanceCheck();
                // optString with a fallback: an item without pack_type gets its section label,
                // such as "Voice".
                pack.setType(item.optString("pack_type", section[1]));
                pack.setPack(item.optString("activated_pack"));
                pack.setPack_details(item.optString("pack_details"));
                pack.setValidity(item.optString("validity"));
                // Keys such as "benifit_left" are read exactly as the answer spells them, so
                // renaming them here would lose the value.
                pack.setBenefit(item.optString("benifit_left"));
                packs.add(pack);
            }
        }
        return packs;
    }

    /** The usage records of a getmyusagesdetails result ("usages_list"). */
    public static ArrayList<UsageDetails> getUsageList(JSONObject result) {
        ArrayList<UsageDetails> usages = new ArrayList<UsageDetails>();
        for (JSONObject item : items(result, "usages_list")) {
            // Keys, including "duratin", match the answer as sent, and the arguments follow the
            // constructor's order.
            usages.add(new UsageDetails(item.optString("date"), item.optString("type"), item.optString("duratin"), item.optString("amount")));
        }
        return usages;
    }

    /** The past recharges of a getpasttransaction result ("transactions"). */
    public static ArrayList<TransactionDetails> getTransactionList(JSONObject result) {
        ArrayList<TransactionDetails> transactions = new ArrayList<TransactionDetails>();
        for (JSONObject item : items(result, "transactions")) {
            // The seven values are passed in the constructor's positional order; swapping two
            // strings would compile but mislabel the fields.
            transactions.add(new TransactionDetails(item.optString("transaction_date"), item.optString("pack_type"),
                    item.optString("recharge_amount"), item.optString("benefit"), item.optString("benefit_hindi"),
                    item.optString("plan_id"), item.optString("is_active")));
        }
        return transactions;
    }

    /** The value added services of a getvaslist result ("vas_list"). */
    public static ArrayList<Vas> getVasList(JSONObject result) {
        ArrayList<Vas> services = new ArrayList<Vas>();
        for (JSONObject item : items(result, "vas_list")) {
            // Positional arguments: name, rate, renewal date, option value.
            services.add(new Vas(item.optString("product_name"), item.optString("rate"), item.optString("renewal_date"), item.optString("option_value")));
        }
        return services;
    }

    /** The DND options of a getdndlist result ("dnd_list"), each "active" or not. */
    public static ArrayList<DnD> getDnDList(JSONObject result) {
        ArrayList<DnD> options = new ArrayList<DnD>();
        for (JSONObject item : items(result, "dnd_list")) {
            // The "status" string is passed as it comes; it is not turned into a boolean here.
            options.add(new DnD(item.optString("description"), item.optString("option_value"), item.optString("status")));
        }
        return options;
    }

    /** The itemised bills of a getitemisedbill result ("bill_list"). */
    public static ArrayList<ItemizedBill> getItemizedList(JSONObject result) {
        ArrayList<ItemizedBill> bills = new ArrayList<ItemizedBill>();
        for (JSONObject item : items(result, "bill_list")) {
            // Positional arguments: bill id, then period start and end.
            bills.add(new ItemizedBill(item.optString("bill_id"), item.optString("bill_from"), item.optString("bill_to")));
        }
        return bills;
    }

    // ---------------------------------------------------------------- numbers and profile

    // ---------------------------------------------------------------- notifications

    // ---------------------------------------------------------------- insurance

    public static final String INSURANCE_OPT_IN_URL = "https://www.insurance-portal.example/apiv7/registration/insuranceoptin";

    /**
     * The insurance of a getinsurancedetails result (is_insured, opt_in_status, average_recharge,
     * recharge_done, recharge_pending, insurance_cover and nominee {name, mobile, relation}); null
     * when there is none or the customer is not insured.
     */
    public static com.talrimex.india.model.InsuranceInfo getInsuranceInfo(JSONObject result) {
        // Only "yes" (trimmed, case ignored) counts, so "Yes " passes but "y" or a missing field
        // gives null.
        if (result == null || !"yes".equalsIgnoreCase(result.optString("is_insured").trim())) {
            return null;
        }
        com.talrimex.india.model.InsuranceInfo info = new com.talrimex.india.model.InsuranceInfo();
        info.setIsInsured(result.optString("is_insured"));
        info.setOptInStatus(result.optString("opt_in_status"));
        info.setAverageRechargeValue(result.optString("average_recharge"));
        info.setRechargeDone(result.optString("recharge_done"));
        info.setRechargePending(result.optString("recharge_pending"));
        info.setInsuranceCover(result.optString("insurance_cover"));
        JSONObject nomineeJson = result.optJSONObject("nominee");
        // A nominee is attached only when its name is non-blank; otherwise the info has no
        // nominee.
        if (nomineeJson != null && nomineeJson.optString("name").trim().length() > 0) {
            com.talrimex.india.model.InsuranceNominee nominee = new com.talrimex.india.model.InsuranceNominee();
            nominee.setName(nomineeJson.optString("name"));
            nominee.setMobile(nomineeJson.optString("mobile"));
            nominee.setRelation(nomineeJson.optString("relation"));
            info.setNominee(nominee);
        }
        return info;
    }

    /**
     * Opts the customer in for the insurance or, with nomineeFlag "saveNomineeOnly", saves the
     * nominee sent. On success the "user" preference is_insured becomes "y" and the home answer is
     * loaded again, so the insurance screens show the new state. The listener, if any, gets the
     * answer's message.
     */
    public static void optInForInsurance(HashMap<String, String> params, final APIResponseListener listener) {
        new JsonTaskBase() {
            @Override
            protected void onTaskComplete(JSONObject response) {
                // The dialog is closed on every outcome, before the listener runs.
                dismissDialog();
                if (response != null && "true".equalsIgnoreCase(response.optString("status"))) {
                    // Application.mContext is used because no activity is passed in, which lets
                    // the callback run after the calling screen is gone.
                    SharedPreferences prefs = Application.mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                    // Set here directly because the reload below passes a null context to
                    // saveHomeDetails, which then skips the preference updates.
                    prefs.edit().putString("is_insured", "y").commit();
                    String msidn = prefs.getString("msidn", "");
                    HashMap<String, String> homeParams = getCommonParam(prefs);
                    homeParams.put("selected_mobile_no", msidn);
                    // Mode 0 with a null activity only refreshes the database cache, with no
                    // dialog, view change or logout.
                    getHomeDetails(null, DBService.getInstance(Application.mContext), msidn, homeParams, 0);
                }
                if (listener != null) {
                    // A null answer gives the listener an empty array; otherwise one element, the
                    // message or "" when the answer has none.
                    listener.takeActionOnAPIResponse(response == null ? new String[0] : new String[]{response.optString("message")});
                }
            }
        }.execute(INSURANCE_OPT_IN_URL, 2, params);
    }
}
