/*
 * Shows the exclusive offer plans for the user's saved circle in a list. onCreate sets up the
 * toolbar with a back action, reads the circle and number from the "user" preferences and passes
 * them to loadExclusiveOffers. That method fetches the plans from the local database through
 * getProductExclusiveOffers and binds them to a TopSellingPackListAdapter. A loading dialog opened
 * during the fetch is closed once the list has been set.
 */
package com.talrimex.india.screens.Home;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.TopSellingPackListAdapter;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.ProductPlanWrapper;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;

public class ExclusiveActivity extends AppCompatActivity {

    private String TAG ="ExclusiveActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        APIUtils.registerActivityEvent(this , "View Exclusive Offers");

        Toolbar toolBar;
        try {


                toolBar = APIUtils.setPageTitle(this, Application.getString("exclusive_offer", R.string.exclusive_offer));
                setSupportActionBar(toolBar);
            // The toolbar's first child is treated as the back button, so tapping it acts like the
            // system back key.
            toolBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Both values are null when they have not been saved yet; a null or blank circle skips
            // loading the list.
            SharedPreferences shr = getSharedPreferences("user", MODE_PRIVATE);
            String circle_id = shr.getString("circle_id", null);
            String msidn = shr.getString("msidn", null);
            loadExclusiveOffers(msidn,circle_id);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void loadExclusiveOffers(String msidn,String circleId)
    {
        try{

            // A blank or missing circle leaves the list without an adapter, but the loading dialog
            // is still dismissed below.
            if (!(circleId == null || circleId.trim().isEmpty())) {
                // The screen reuses the notification layout, so the offers go into its
                // notification list view.
                ListView notificationListView = (ListView) findViewById(R.id.notification_list_id);
                ArrayList<ProductPlan> exclusiveOffers = getProductExclusiveOffers(circleId);

                TopSellingPackListAdapter productPlansListAdapter = new TopSellingPackListAdapter(this, R.layout.row_product_plan, msidn, exclusiveOffers);
                notificationListView.setAdapter(productPlansListAdapter);
                productPlansListAdapter.notifyDataSetChanged();
            }

            // Closes the loading dialog opened inside getProductExclusiveOffers, and only after
            // the adapter has been set.
            APIUtils.dismissDialog();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private ArrayList<ProductPlan> getProductExclusiveOffers(String circle) {
        ArrayList<ProductPlan> productPlans = null;

        if(circle == null || circle.trim().isEmpty()){
            productPlans = new ArrayList<>();
        } else {

            DBService dbService = DBService.getInstance(this);
            // Reads the stored plans in the "Exclusive Offers" category for this circle from the
            // local database, with no first argument.
            ProductPlanWrapper productPlanResponse = dbService.getExclusivePlanResponse(null,"Exclusive Offers",circle);

            APIUtils.showDialog(this, Application.getString("plz_wait", R.string.plz_wait), Application.getString("loading_prodplan", R.string.loading_prodplan), false);

            // Plans are taken only when the response holds a non-empty list of exclusive plans.
            if (productPlanResponse != null && productPlanResponse.getExclusivePlans() != null && productPlanResponse.getExclusivePlans().size() > 0) {
                productPlans = productPlanResponse.getExclusivePlans();
            }
        }
        return productPlans;
    }
}
