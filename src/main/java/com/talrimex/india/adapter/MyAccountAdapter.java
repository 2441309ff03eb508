/*
 * Binds a RecyclerView of saved mobile numbers, each showing the number, its balance and a
 * recharge button that opens a deep link carrying the number and circle. Every row uses one
 * layout; rows whose type is "ADD_NEW_NUMBER" are blanked and lose their click handler. The
 * parameter map is built only when the button is tapped, from the MyAccount captured at bind time.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.MyAccount;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.HashMap;
import java.util.List;

public class MyAccountAdapter extends RecyclerView.Adapter<MyAccountAdapter.MyAccountNumbersViewHolder> {

    List<MyAccount> myAccountNumbers;
    Activity myaccountActivity;
    /**
     * Compared case-insensitively with MyAccount.getType() to choose the blank row treatment.
     */
    private final String TYPE_ADD_NEW = "ADD_NEW_NUMBER";

    public MyAccountAdapter(Activity activity, List<MyAccount> numbers) {
        this.myaccountActivity = activity;
        this.myAccountNumbers = numbers;
    }


    /**
     * Holds the row's views, looked up once when the holder is created so binding does not repeat
     * findViewById.
     */
    public class MyAccountNumbersViewHolder extends RecyclerView.ViewHolder {
        TextView phoneNumber;
        TextView balValue;
        ImageView mob_icon;
        Button buyButton;
        TextView subTextLabel;

        public MyAccountNumbersViewHolder(View itemView) {
            super(itemView);
            balValue = (TextView) itemView.findViewById(R.id.bal_value_id);
            phoneNumber = (TextView) itemView.findViewById(R.id.row_text_acc_no_id);
            buyButton = (Button) itemView.findViewById(R.id.btn_acc);
            mob_icon=(ImageView)itemView.findViewById(R.id.mob_icon);
            subTextLabel = (TextView) itemView.findViewById(R.id.subText_my_acc_list_row_id);
        }
    }


    @Override
    public void onBindViewHolder(MyAccountNumbersViewHolder holder, final int position) {
        try {
            if (myAccountNumbers != null && !myAccountNumbers.isEmpty()) {
                final MyAccount myAccount = myAccountNumbers.get(position);
                if (!TYPE_ADD_NEW.equalsIgnoreCase(myAccount.getType())) {
                    holder.phoneNumber.setText(myAccount.getMobile());
                    String bal = myAccount.getBal();
                    // A balance is shown only when it is non-null and, after trimming, not "NaN",
                    // not "null" in any case, and not empty; for example " null " shows the rupee
                    // sign with dashes. The displayed text is the untrimmed value.
                    if (bal != null && !bal.trim().equals("NaN") && !bal.trim().equalsIgnoreCase("null") && !bal.trim().isEmpty()) {
                        holder.balValue.setText("\u20B9 "+myAccount.getBal());
                    } else {
                        bal = "\u20B9 ---";
                        holder.balValue.setText(bal);
                    }
                    holder.buyButton.setText(Application.getString("recharge_now", R.string.recharge_now));
                    holder.subTextLabel.setText(Application.getString("bal", R.string.bal));
                    holder.buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each value is sent under two keys, such as "mobno" and
                            // "myaccountmobile" for the number; the "" + prefix turns a null value
                            // into the text "null".
                            String mobileNumber = myAccount.getMobile();
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("myaccountmobile", mobileNumber);
                            params.put("mobno", ""+mobileNumber);
                            params.put("circleId", ""+myAccount.getCircleId());
                            params.put("circle_id", ""+myAccount.getCircleId());
                            params.put("source","rechargeany");
                            params.put("reliable","yes");
                            Util.trackProductEvent(myaccountActivity, "Recharge Home - My Account", "Click on Recharge Button", "Recharge Initiated");
                            Util.logViewItem(myaccountActivity,"Recharge Initiated");
                            // The params go through APIUtils to the "PROMOCODE" deep-link target.
                            APIUtils.redirectToDeepLink(myaccountActivity, "PROMOCODE",false,params);
                        }
                    });
                    // Positions 1 to 4 get their own icon; position 0 and positions past 4 keep
                    // whatever icon the view already has, which for a recycled holder can be one
                    // set by an earlier binding.
                    if (position==1){
                        holder.mob_icon.setImageResource(R.drawable.mob_icon2);
                    }
                    if (position==2){
                        holder.mob_icon.setImageResource(R.drawable.mob_icon3);
                    }
                    if (position==3){
                        holder.mob_icon.setImageResource(R.drawable.mob_icon4);
                    }
                    if (position==4){
                        holder.mob_icon.setImageResource(R.drawable.mob_icon5);
                    }
                } else {
                    // The add-new row clears both texts and removes the listener, so a recycled
                    // holder does not keep an earlier number's recharge action.
                    holder.phoneNumber.setText("");
                    holder.balValue.setText("");
                    holder.buyButton.setOnClickListener(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyAccountAdapter.MyAccountNumbersViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemViewHeader = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_accounts, viewGroup, false);
        MyAccountNumbersViewHolder headerViewHolder = new MyAccountNumbersViewHolder(itemViewHeader);
        return headerViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows; otherwise the list size.
        return (myAccountNumbers != null && myAccountNumbers.size() > 0) ? myAccountNumbers.size() : 0;
    }
}
