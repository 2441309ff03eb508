/*
 * Shows product plans as single-choice rows, each with its benefit text, validity and a tick image
 * marking the selected plan. Selection is kept in static fields, so
 * getCurrentlySelectedProductPlan returns the chosen plan without a reference to the adapter.
 * Binding sets each tick by comparing the row position with lastCheckedPos. A tap on either the
 * tick or the benefit text moves the tick to that row, stores the position and records the plan.
 * The first row is the default selection.
 */
package com.talrimex.india.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.ProductPlan;

import java.util.List;

public class ProductPlanChoiceAdapter extends RecyclerView.Adapter<ProductPlanChoiceAdapter.ViewHolder> {
    /**
     * This static state is shared by every instance and outlives the adapter. Creating an instance
     * resets the selected position to the first row.
     */
    private static ImageView lastChecked = null;
    /**
     * Adapter position of the selected row; because binding compares each position with it, it
     * decides which row shows the tick after scrolling or recycling.
     */
    private static int lastCheckedPos = 0;

    /**
     * Set while the selected row is bound and on each tap; it stays null until the selected row
     * has been bound at least once.
     */
    private static ProductPlan currentlySelectedProductPlan = null;

    public static ProductPlan getCurrentlySelectedProductPlan() {
        return currentlySelectedProductPlan;
    }

    private List<ProductPlan> productPlans;

    /**
     * The list is not checked for null here; getItemCount treats a null list as empty.
     */
    public ProductPlanChoiceAdapter(List<ProductPlan> plans) {

        productPlans = plans;
        lastCheckedPos = 0;

    }

    @Override
    public ProductPlanChoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // create a new view
        View rowItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_product_option,
                null);
        // create ViewHolder
        ProductPlanChoiceAdapter.ViewHolder viewHolder = new ProductPlanChoiceAdapter.ViewHolder(rowItemView);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ProductPlanChoiceAdapter.ViewHolder viewHolder, final int i) {
        try{
            // The last row hides bottomview and every other row shows it; with 3 plans, only
            // position 2 hides it.
            if(i == getItemCount()-1) {
                viewHolder.bottomview.setVisibility(View.GONE);
            } else {
                viewHolder.bottomview.setVisibility(View.VISIBLE);
            }
            if (productPlans != null && productPlans.size() > 0) {
                StringBuilder productDetailsFeatures=new StringBuilder();
                // Only language "hi" uses the Hindi benefit, even when it is empty; a null benefit
                // is appended as the text "null".
                if("hi".equalsIgnoreCase(Application.appLanguage)){
                    productDetailsFeatures.append(productPlans.get(i).getHindiBenefit());
                }else{
                    productDetailsFeatures.append(productPlans.get(i).getPlanBenefit());
                }

                // With benefit "X" and validity "28 days", the text is "X", a newline, the
                // localized validity label, ": " and "28 days".
                productDetailsFeatures.append("\n").append(Application.getString("validity",R.string.validity)).append(": ")
                        .append(productPlans.get(i).getValidity());
                viewHolder.tvProductPlanBenefit.setText(productDetailsFeatures.toString());
                // The selected plan shows the tick; the first plan is selected by default
                if (i == lastCheckedPos) {
                    viewHolder.chkSelected.setImageResource(R.drawable.tick);
                    // Remembering the selected row's ImageView lets a later tap clear its tick
                    // directly without rebinding.
                    lastChecked = viewHolder.chkSelected;
                    currentlySelectedProductPlan = productPlans.get(i);
                } else {
                    viewHolder.chkSelected.setImageResource(R.drawable.empty_tick);
                    // If this recycled view was the remembered tick but now shows an unselected
                    // row, the link is dropped; otherwise a tap here would match lastChecked and
                    // be ignored.
                    if (lastChecked == viewHolder.chkSelected) {
                        lastChecked = null;
                    }
                }
                // The plan is stored as the tick view's tag.
                viewHolder.chkSelected.setTag(productPlans.get(i));

                // A tap on the tick that is already selected does nothing; otherwise this tick is
                // set, the previous one cleared, and the position and plan are recorded from the
                // index i captured at bind time.
                viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // User clicked
                        ImageView currentChecked = (ImageView)v.findViewById(R.id.chk_productplan_select);
                        ProductPlan myPlan = (ProductPlan)currentChecked.getTag();
                        if (lastChecked != (ImageView) currentChecked) {
                            ///Update current Planholder

                            currentChecked.setImageResource(R.drawable.tick);
                            if (lastChecked != null) {
                                lastChecked.setImageResource(R.drawable.empty_tick);
                            }
                            lastChecked = currentChecked;
                            lastCheckedPos = i;
                            currentlySelectedProductPlan = productPlans.get(i);

                        }
                    }
                });


                // Tapping the benefit text selects the row exactly as tapping its tick does.
                viewHolder.tvProductPlanBenefit.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        viewHolder.chkSelected.setImageResource(R.drawable.tick);
                        ImageView currentChecked = viewHolder.chkSelected;
                        ProductPlan myPlan = (ProductPlan)currentChecked.getTag();
                        if (lastChecked != (ImageView)viewHolder.chkSelected) {
                            ///Update current Plan
                            viewHolder.chkSelected.setImageResource(R.drawable.tick);
                            if (lastChecked != null) {
                                lastChecked.setImageResource(R.drawable.empty_tick);
                            }
                            lastChecked = currentChecked;
                            lastCheckedPos = i;
                            currentlySelectedProductPlan = productPlans.get(i);
                        }
                    }

                });

            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {

        // A null list gives zero rows.
        return productPlans == null ? 0 : productPlans.size();
    }

    /**
     * Returns the same list reference the adapter binds from.
     */
    public List<ProductPlan> getStudentist() {
        return productPlans;
    }

    /**
     * Caches the row's views for binding; an exception during lookup is printed and leaves the
     * remaining fields null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProductPlanBenefit;
        public ImageView chkSelected;
        public View bottomview;

        public RelativeLayout lt;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                lt = (RelativeLayout) itemView
                        .findViewById(R.id.tweet);
                tvProductPlanBenefit = ((TextView) itemView.findViewById(R.id.tv_product_benefit));
                chkSelected = ((ImageView) itemView.findViewById(R.id.chk_productplan_select));
                bottomview = (View) itemView.findViewById(R.id.bottomview);


            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }
}
