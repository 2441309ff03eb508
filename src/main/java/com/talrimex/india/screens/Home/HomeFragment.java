/*
 * Builds the home screen from one home-API JSON string passed in the arguments bundle.
 * APIUtils.getSubAPIResult splits it into named sub-results, and onCreateView fills the numbers
 * list, best offers, favourites, tiles and floating menu, then the unread badge and texts. Best
 * offers, favourites and notifications come from DBService, not from the JSON. The floating menu
 * view sits in a static field, so static callers can check and close it without a fragment
 * reference.
 */
package com.talrimex.india.screens.Home;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.BestOffersAdapter;
import com.talrimex.india.adapter.FavAdapter;
import com.talrimex.india.adapter.MyAccountAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.ProductPlanWrapper;
import com.talrimex.india.model.FavoriteTransaction;
import com.talrimex.india.model.FloatingAction;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.model.Notification;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.model.SequenceTile;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The logged-in home dashboard, built from the home API's answer: the customer's numbers with
 * their balance, the best offers for the primary number, the favourite transactions, the tiles in
 * their sequence, and the floating action menu.
 */
public class HomeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the home JSON that onCreateView reads back.
     */
    private static final String ARG_HOME_JSON = "home_json";
    /** the floating action menu of the fragment on screen, for HomeActivity's back key */
    private static View fabMenu;

    /**
     * Root of the inflated layout, null until onCreateView runs, which is why updateViews checks
     * it.
     */
    private View parentView;

    /**
     * The JSON travels in the arguments rather than a field, so a fragment the framework recreates
     * still gets it.
     */
    public static HomeFragment newInstance(String homeJson) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOME_JSON, homeJson);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isExpanded() {
        // With no menu registered, the answer is false.
        return fabMenu != null && fabMenu.getVisibility() == View.VISIBLE;
    }

    public static void withdrawFABMenu() {
        // Does nothing when no menu is registered.
        if (fabMenu != null) {
            fabMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Sections are looked up by name below. A name missing from the map gives null, which each
        // section handles.
        HashMap<String, MyAccountSectionWrapper> subs = APIUtils.getSubAPIResult(getArguments().getString(ARG_HOME_JSON));
        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        DBService db = DBService.getInstance(getActivity());

        // Starts empty, so the adapter and getPrimaryAccount get a list even when the numbers
        // section is absent.
        List<MyAccount> numbers = new ArrayList<MyAccount>();
        MyAccountSectionWrapper numbersSection = subs.get("getcustomernumbers");
        if (numbersSection != null && numbersSection.getApiResult() != null) {
            numbers = APIUtils.getCustomerNumbers(numbersSection.getApiResult());
        }
        setList(R.id.home_numbers_list, new MyAccountAdapter(getActivity(), numbers), false);

        MyAccount primary = APIUtils.getPrimaryAccount(numbers);
        // Without a primary number, the msidn saved in the "user" preferences stands in, or "" if
        // none was saved.
        String msidn = primary != null ? primary.getMobile() : prefs.getString("msidn", "");
        // The saved circle_id is used both when there is no primary number and when its circle id
        // is null or empty.
        String circleId = primary != null && primary.getCircleId() != null && primary.getCircleId().length() > 0
                ? primary.getCircleId() : prefs.getString("circle_id", "");
        setList(R.id.home_best_offers_list, new BestOffersAdapter(getActivity(), getBestOffers(db, circleId, msidn), msidn), true);

        ArrayList<FavoriteTransaction> favourites = db.getFavoriteTransactions(null);
        // A null favourites list becomes an empty adapter list and hides the title. An empty but
        // non-null list keeps the title visible.
        setList(R.id.home_fav_list, new FavAdapter(favourites == null ? new ArrayList<FavoriteTransaction>() : favourites, getActivity()), false);
        parentView.findViewById(R.id.home_fav_title).setVisibility(favourites == null ? View.GONE : View.VISIBLE);

        // A missing tiles or floating section makes the method show no tiles, or hide the button.
        showTiles(inflater, subs.get("getsequencetiles"));
        showFloatingActions(inflater, subs.get("getfloatingbuttons"));
        showUnreadCount(db.getNotificationList());
        // Runs after parentView is assigned, so its null check passes here.
        updateViews();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Another fragment may have registered its own menu since. Comparing root views clears the
        // static only while it still shares this fragment's root.
        if (fabMenu != null && fabMenu.getRootView() == parentView.getRootView()) {
            fabMenu = null;
        }
    }

    /** Re-applies the texts in the current language. */
    public void updateViews() {
        if (parentView == null) {
            // Before onCreateView there are no views to update.
            return;
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // With a blank saved name, only the greeting shows, with no trailing space.
        String name = prefs.getString("name", "");
        ((TextView) parentView.findViewById(R.id.home_welcome)).setText(
                Application.getString("home_hello", R.string.home_hello) + (name.trim().length() > 0 ? " " + name : ""));
        ((TextView) parentView.findViewById(R.id.home_numbers_title)).setText(Application.getString("my_numbers", R.string.my_numbers));
        ((TextView) parentView.findViewById(R.id.home_best_offers_title)).setText(Application.getString("best_offers", R.string.best_offers));
        ((TextView) parentView.findViewById(R.id.home_fav_title)).setText(Application.getString("fav_tran_text", R.string.fav_tran_text));
    }

    private void setList(int id, RecyclerView.Adapter adapter, boolean horizontal) {
        RecyclerView list = (RecyclerView) parentView.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        // Each list is kept out of a scrolling parent's nested scroll.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    private List<ProductPlan> getBestOffers(DBService db, String circleId, String msidn) {
        List<ProductPlan> offers = new ArrayList<ProductPlan>();
        ProductPlanWrapper wrapper = db.getProductPlanResponse(null, circleId, msidn);
        if (wrapper != null && wrapper.getProductPlans() != null) {
            for (ProductPlan plan : wrapper.getProductPlans()) {
                // Only plans whose best-deals flag is "yes", in any case, count, and they keep the
                // wrapper's order.
                if ("yes".equalsIgnoreCase(plan.getBestDeals())) {
                    offers.add(plan);
                }
            }
        }
        // The title is hidden when no plan qualifies, though the list still gets an empty adapter.
        parentView.findViewById(R.id.home_best_offers_title).setVisibility(offers.isEmpty() ? View.GONE : View.VISIBLE);
        return offers;
    }

    /** The tiles in the numeric order of their "seq". */
    private void showTiles(LayoutInflater inflater, MyAccountSectionWrapper section) {
        LinearLayout tilesView = (LinearLayout) parentView.findViewById(R.id.home_tiles);
        // A missing section, result or "tilesList" array leaves the tile list empty and the
        // container unchanged.
        JSONArray list = section == null || section.getApiResult() == null ? null : section.getApiResult().optJSONArray("tilesList");
        List<SequenceTile> tiles = new ArrayList<SequenceTile>();
        for (int i = 0; list != null && i < list.length(); i++) {
            tiles.add(new SequenceTile(list.optJSONObject(i)));
        }
        // Sorts by seq(). For example, sequences "2", " 1 " and "x" order as 1, 2, then "x" last.
        // Collections.sort is stable, so tiles with equal numbers keep the server's order.
        Collections.sort(tiles, new Comparator<SequenceTile>() {
            @Override
            public int compare(SequenceTile a, SequenceTile b) {
                return seq(a) - seq(b);
            }
        });
        // Tile texts take the language at build time, and updateViews does not redo them.
        boolean hindi = "hi".equalsIgnoreCase(Application.appLanguage);
        for (final SequenceTile tile : tiles) {
            View tileView = inflater.inflate(R.layout.row_home_tile, tilesView, false);
            ((TextView) tileView.findViewById(R.id.tile_title)).setText(text(hindi, tile.getTitleHindi(), tile.getTitle()));
            ((TextView) tileView.findViewById(R.id.tile_body)).setText(text(hindi, tile.getBodyTextHindi(), tile.getBodyText()));
            final TextView detail = (TextView) tileView.findViewById(R.id.tile_detail);
            detail.setText(text(hindi, tile.getBodySubTextHindi(), tile.getBodySubText()));
            Button action = (Button) tileView.findViewById(R.id.tile_action);
            action.setText(text(hindi, tile.getActionTagHindi(), tile.getActionTag()));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tileAction = tile.getAction();
                    // "info" shows or hides the detail text in place, and "recharge" and "buy" map
                    // to fixed deep links, all ignoring case. Any other action, null included,
                    // goes to redirectToDeepLink unchanged.
                    if ("info".equalsIgnoreCase(tileAction)) {
                        detail.setVisibility(detail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    } else if ("recharge".equalsIgnoreCase(tileAction)) {
                        APIUtils.redirectToDeepLink(getActivity(), "RECHGANY", false, null);
                    } else if ("buy".equalsIgnoreCase(tileAction)) {
                        APIUtils.redirectToDeepLink(getActivity(), "PROMOCODE", false, null);
                    } else {
                        APIUtils.redirectToDeepLink(getActivity(), tileAction, false, null);
                    }
                }
            });
            tilesView.addView(tileView);
        }
    }

    private static int seq(SequenceTile tile) {
        try {
            // A null sequence throws NullPointerException and an unparsable one
            // NumberFormatException. Both are caught, so such tiles sort last.
            return Integer.parseInt(tile.getSequence().trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private static String text(boolean hindi, String hindiText, String text) {
        // Hindi text is used only in Hindi mode and when it is not blank. A Hindi title of "  "
        // falls back to the English one.
        return hindi && hindiText != null && hindiText.trim().length() > 0 ? hindiText : text;
    }

    /** The floating action button opens a menu of deep links. */
    private void showFloatingActions(LayoutInflater inflater, MyAccountSectionWrapper section) {
        final LinearLayout menu = (LinearLayout) parentView.findViewById(R.id.home_fab_menu);
        View fab = parentView.findViewById(R.id.home_fab);
        JSONArray list = section == null || section.getApiResult() == null ? null : section.getApiResult().optJSONArray("floating_list");
        boolean hindi = "hi".equalsIgnoreCase(Application.appLanguage);
        for (int i = 0; list != null && i < list.length(); i++) {
            final FloatingAction action = new FloatingAction();
            // Entries whose fromJsonObject call returns false get no menu row.
            if (!action.fromJsonObject(list.optJSONObject(i))) {
                continue;
            }
            TextView entry = (TextView) inflater.inflate(R.layout.row_home_fab, menu, false);
            entry.setText(text(hindi, action.getFloating_hindi(), action.getFloatingname()));
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu first, so it is not left open on return.
                    withdrawFABMenu();
                    APIUtils.redirectToDeepLink(getActivity(), action.getAction(), false, null);
                }
            });
            menu.addView(entry);
        }
        // With no rows the button is hidden, but the menu is still registered below, so isExpanded
        // follows its visibility.
        fab.setVisibility(menu.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // Replaces any menu a previous HomeFragment registered.
        fabMenu = menu;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE, the two states isExpanded and withdrawFABMenu
                // use.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** The unread notifications' count on the home toolbar. */
    private void showUnreadCount(ArrayList<Notification> notifications) {
        int unread = 0;
        // A null list counts as zero unread.
        if (notifications != null) {
            for (Notification notification : notifications) {
                if ("unread".equalsIgnoreCase(notification.getStatus())) {
                    unread++;
                }
            }
        }
        // The badge lives in the activity's layout, so it is looked up there. A host without it is
        // skipped.
        TextView count = (TextView) getActivity().findViewById(R.id.noti_count);
        if (count != null) {
            count.setText(String.valueOf(unread));
            // INVISIBLE rather than GONE keeps the badge's space in the toolbar when the count is
            // zero.
            count.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
