/*
 * Shows one tab of plans as a vertical RecyclerView fed to ProductPlansAdapter together with the
 * number to be charged. newInstance puts the page, title, number and each plan's JSON string into
 * the arguments Bundle, and also sets the fields directly. onCreate reads them back from the
 * Bundle, rebuilding every plan through fromJsonString, so a fragment recreated from its arguments
 * gets the same list. onCreateView then binds whatever list onCreate left.
 */
package com.talrimex.india.screens.ViewPlans;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.ProductPlansAdapter;
import com.talrimex.india.model.ProductPlan;

import java.util.ArrayList;
import java.util.Iterator;

public class TabFragment extends Fragment {
    private String title;
    private String numberToBeCharged;
    private int page;
    private ArrayList<ProductPlan> productPlans;

    /**
     * Returns the title chosen in newInstance, which may be the Hindi category rather than the
     * group key.
     */
    public String getPageTitle() {
        System.out.println("page_title" + title);
        return title;
    }

    /**
     * The title parameter is reassigned inside, so the stored title can differ from the one passed
     * in.
     */
    public static TabFragment newInstance(int page, String title, ArrayList<ProductPlan> mProductPlans, String numberToBeCharged) {

        TabFragment fragmentFirst = new TabFragment();
        try {


            Bundle args = new Bundle();
            args.putInt("page_id", page);
            args.putString("numberToBeCharged", numberToBeCharged);
            if (mProductPlans != null && mProductPlans.size() > 0) {

                Iterator<ProductPlan> iterator = mProductPlans.iterator();
                ProductPlan plan;
                // Starts as the group key and stays so unless the Hindi rule below replaces it.
                String category = title;
                ArrayList<String> mPlansSerial = new ArrayList<>();
                boolean isHindiSet = false;
                while (iterator.hasNext()) {
                    plan = iterator.next();
                    mPlansSerial.add(plan.getJsonString());
                    // in Hindi the first plan's Hindi category becomes the title
                    if (Application.appLanguage.equalsIgnoreCase("hi") && !isHindiSet) {
                        isHindiSet = true;
                        if (!plan.getCategoryHindi().isEmpty()) {
                            category = plan.getCategoryHindi();
                            isHindiSet = true;
                        }
                    }

                }
                // For a null or empty list no "plans" key is written, and onCreate then keeps
                // whatever productPlans already holds.
                args.putStringArrayList("plans", mPlansSerial);
                title = category;
            }
            System.out.println("page_title" + title);
            args.putString("page_title", title);
            fragmentFirst.setArguments(args);
            // Set directly as well as in the arguments; onCreate overwrites them from the Bundle.
            fragmentFirst.page = page;
            fragmentFirst.title = title;
            fragmentFirst.productPlans = mProductPlans;
            fragmentFirst.numberToBeCharged = numberToBeCharged;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragmentFirst;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Missing values give page 0 and a null title or number.
            page = getArguments().getInt("page_id", 0);
            title = getArguments().getString("page_title");
            numberToBeCharged = getArguments().getString("numberToBeCharged");
            ArrayList<String> mPlansSerial = (ArrayList) getArguments().getStringArrayList("plans");

            if (mPlansSerial != null && mPlansSerial.size() > 0) {
                ProductPlan productPlan;
                Iterator<String> iterator = mPlansSerial.iterator();
                ArrayList<ProductPlan> mProductPlans = new ArrayList<ProductPlan>();
                while (iterator.hasNext()) {
                    productPlan = new ProductPlan();
                    // Each JSON string is parsed into a new ProductPlan, keeping the original
                    // order.
                    productPlan.fromJsonString(iterator.next());
                    mProductPlans.add(productPlan);
                }
                // Replaces the list given to newInstance with copies rebuilt from JSON.
                productPlans = mProductPlans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Inflate the view for the fragment based on layout XML

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View oView = null;
        try {
            oView = inflater.inflate(
                    R.layout.fragment_product_plan_tab,
                    container, false);

            RecyclerView mDrawerList = (RecyclerView) oView.findViewById(
                    R.id.product_plans_drawerList_id);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mDrawerList.setLayoutManager(mLayoutManager);
            Log.i("Prod Plan TabFragment", "************ "+(productPlans != null ? productPlans.size() : 0));
            // productPlans can be null when no plans were passed, and is handed to the adapter as
            // it is.
            ProductPlansAdapter productplanAdapter = new ProductPlansAdapter(productPlans, getActivity(), numberToBeCharged);

            mDrawerList.setAdapter(productplanAdapter);
            productplanAdapter.notifyDataSetChanged();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Null when inflation threw, since the exception is only printed.
        return oView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
