/*
 * RecyclerView adapter that renders one balance entry per row, with labels localized through
 * Application.getString and values inserted as HTML with a bold label and dark grey text.
 * onBindViewHolder chooses between two layouts by entry type: a Rate Benefit entry shows its pack
 * details, and any other entry shows its remaining benefit and validity.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.BalanceCheck;

import java.util.ArrayList;

public class BalanceCheckAdapter extends RecyclerView.Adapter<BalanceCheckAdapter.ViewHolder> {
    Context context;
    ArrayList<BalanceCheck> productPlans = new ArrayList<BalanceCheck>();

    /**
     * The caller's list replaces the default empty one; getItemCount reads it directly, so it must
     * not be null.
     */
    public BalanceCheckAdapter(ArrayList<BalanceCheck> productPlans) {
        this.productPlans = productPlans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_account_balance_check, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BalanceCheck balanceCheck = productPlans.get(position);
        // The type match ignores case, so rate benefit takes this branch too.
        if(balanceCheck.getType().equalsIgnoreCase("Rate Benefit"))
        {
            viewHolder.iconTextView.setText(balanceCheck.getType());
            viewHolder.packValue.setText(balanceCheck.getPack());
            viewHolder.validityValue.setText(balanceCheck.getValidity());
            // Each value is wrapped in HTML: a_pack gives a bold label followed by the type in
            // #333333 text, and Html.fromHtml turns that into styled text.
            String packLeftStr = "<b>" + Application.getString("a_pack", R.string.a_pack) + " : </b> <font color='#333333'>" + balanceCheck.getType() + "</font>";
            String packValueStr = "<b>" + Application.getString("pack_v", R.string.pack_v) + " : </b> <font color='#333333'>" + balanceCheck.getPack_details() + "</font>";

            viewHolder.benefit_field.setText(Html.fromHtml(packValueStr));
            // packValue ends up showing the labelled type; the plain pack text set earlier does
            // not remain.
            viewHolder.packValue.setText(Html.fromHtml(packLeftStr));
            // Validity is hidden here; because rows are recycled, the other branch has to make
            // these views visible again.
            viewHolder.validityValue.setVisibility(View.GONE);
            viewHolder.validityText.setVisibility(View.GONE);
            viewHolder.benefitValue.setText("");
            viewHolder.benefitValue.setVisibility(View.GONE);

        }
        else {
            viewHolder.iconTextView.setText(balanceCheck.getType());
            viewHolder.packValue.setText(balanceCheck.getPack());
            viewHolder.validityValue.setText(balanceCheck.getValidity());
            // Made visible explicitly because this holder may have been used for a Rate Benefit
            // row that hid these views.
            viewHolder.validityText.setVisibility(View.VISIBLE);
            String packLeftStr = "<b>" + Application.getString("a_pack", R.string.a_pack) + " : </b> <font color='#333333'>" + balanceCheck.getType() + "</font>";
            String packValueStr = "<b>" + Application.getString("benefit_left", R.string.benefit_left) + " : </b> <font color='#333333'>" + balanceCheck.getBenefit() + "</font>";

            viewHolder.packValue.setText(Html.fromHtml(packLeftStr));
            viewHolder.validityText.setText(Application.getString("validity", R.string.validity) + " : ");
            viewHolder.benefit_field.setText(Html.fromHtml(packValueStr));
            viewHolder.validityValue.setVisibility(View.VISIBLE);
            // benefitValue is hidden in both branches; the remaining benefit is shown in
            // benefit_field instead.
            viewHolder.benefitValue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return productPlans.size();
    }

    /**
     * Holds the row's text views, looked up once per inflated row so binding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView iconTextView;
        TextView packValue;
        TextView validityValue;
        TextView benefitValue;
        TextView validityText;
        TextView benefit_field;

        public ViewHolder(View itemView) {
            super(itemView);
            iconTextView = (TextView) itemView.findViewById(R.id.bal_check_icon_text_id);
            packValue = (TextView) itemView.findViewById(R.id.packs_value_id);
            validityValue = (TextView) itemView.findViewById(R.id.validity_value_id);
            benefitValue = (TextView) itemView.findViewById(R.id.benefit_value_id);
            validityText = (TextView) itemView.findViewById(R.id.validity_field);
            benefit_field = (TextView) itemView.findViewById(R.id.benefit_field);
        }

    }

}
